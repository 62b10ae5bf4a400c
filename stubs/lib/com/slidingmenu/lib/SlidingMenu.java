/*
 * Stand-in for the SlidingMenu UI library (not the real library): a small working side menu
 * with only the members the app calls. attachToActivity(activity, SLIDING_CONTENT) moves the
 * activity's content view into this layout; setMenu puts the menu layout behind it on the left.
 * The menu opens by toggle() or by dragging the content to the right (from anywhere with
 * TOUCHMODE_FULLSCREEN, from the left margin with TOUCHMODE_MARGIN) and closes by dragging back
 * or tapping the content that stays in view.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private final int touchSlop;
	private final int marginWidth;
	private float downX, downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behind.setPadding(0, 0, offset, 0);
	}

	/** As in the library: the menu is as wide as the screen less the behind offset. */
	public void setBehindWidth(int width) {
		setBehindOffset(getResources().getDisplayMetrics().widthPixels - width);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		above.addView(content);
		if (content.getBackground() == null) {
			above.setBackgroundColor(0xffffffff);
		}
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		behind.addView(View.inflate(getContext(), layoutResId, null), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void slideTo(float x) {
		above.setTranslationX(x);
		behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		float open = menuWidth() == 0 ? 0 : x / menuWidth();
		behind.setAlpha(1 - fadeDegree * (1 - open));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// With the menu open, a touch on the content still in view belongs to the menu.
			return menuShowing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (menuShowing ? dx < 0 : dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN
						|| downX <= marginWidth)) {
					dragging = true;
				}
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float base = menuShowing ? menuWidth() : 0;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				slideTo(Math.max(0, Math.min(menuWidth(), base + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging || above.getTranslationX() < menuWidth() / 2f) {
				showContent();
			} else {
				showMenu();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			slideTo(base);
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
