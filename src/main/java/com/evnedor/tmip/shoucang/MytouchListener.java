package com.evnedor.tmip.shoucang;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;

import com.evnedor.tmip.R;

/**
 * Shows a row's delete buttons on a left swipe and hides them on a right swipe. Only the down and
 * up positions are compared.
 */
public class MytouchListener implements OnTouchListener {
	private SlideListView listview;
	private int downPosition = 0;
	private Button buttonsc;
	private Button buttonls;
	private int downX, upX, downY, upY;
	private View view;
	private Rect rect = new Rect();

	public MytouchListener(SlideListView listview) {
		this.listview = listview;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			// getPosition reads downX and downY, so it must run after they are set. Subtracting the
			// first visible position turns the adapter position into a child index.
			downPosition = getPosition();
			// 需要获取点击的view对象
			view = listview.getChildAt(downPosition
					- listview.getFirstVisiblePosition());
			// with no visible rows there is no view and so no buttons
			buttonsc = view == null ? null : (Button) view.findViewById(R.id.btn_delete);
			buttonls = view == null ? null : (Button) view.findViewById(R.id.btn_deletelishi);
			result = false;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			// 左滑一定的距离
			if ((upX - downX) < -15) {// 左滑显示
				if (buttonsc != null) {
					buttonsc.setVisibility(View.VISIBLE);
				}
				if (buttonls != null) {
					buttonls.setVisibility(View.VISIBLE);
				}
				result = true;
			} else if ((upX - downX) > 15) {// 右滑
				if (buttonsc != null) {
					buttonsc.setVisibility(View.GONE);
				}
				if (buttonls != null) {
					buttonls.setVisibility(View.GONE);
				}
				result = true;
			}
			break;
		}
		return result;

	}

	// 获取点击的item位置
	private int getPosition() {
		int childCount = listview.getChildCount();// 获取屏幕可见项
		int[] listViewCoords = new int[2];
		listview.getLocationOnScreen(listViewCoords);
		// 触点相对手机屏幕位置 - ListView相对手机屏幕位置= 触点相对ListView位置
		int x = downX - listViewCoords[0];
		int y = downY - listViewCoords[1];
		int position = 0;
		for (int i = 0; i < childCount; i++) {
			View child = listview.getChildAt(i);
			child.getHitRect(rect);
			position = listview.getPositionForView(child);// 获取指定view对象position
			// If no child contains the point, the last visible child's position is kept, or 0 when
			// there are no children.
			if (rect.contains(x, y)) {
				break;
			}
		}
		return position;
	}

}
