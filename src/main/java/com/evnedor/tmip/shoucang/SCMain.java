/*
 * Shows a favorites screen without a title bar, holding one of two tab contents: ShouCangActivity
 * under tag "ONE" or ShouCang_xinwenActivity under tag "TWO". Exactly one of the labels myshc11
 * and myshc12 is visible at a time, and it names the content shown. The launching intent's "SQ"
 * extra picks the starting tab. Tapping rela_ opens a popup offering the other kind, and tapping
 * the popup's text runs myclick, which swaps the labels and adds and selects the matching tab. The
 * back key opens MainActivity, and onResume and onPause report to MobclickAgent.
 */
package com.evnedor.tmip.shoucang;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.umeng.analytics.MobclickAgent;

public class SCMain extends TabActivity implements OnClickListener {
	private RelativeLayout back, rela_;
	private TabHost mTabHost;
	private TextView myshc12, myshc11;
	private ImageView scxlxl;
	TextView textview;
	private PopupWindow popwindow;
	Button bt = null;

	/**
	 * Chooses the branch by the text initshow put into textview, so it reads the popup created by
	 * the latest initshow call.
	 */
	class myclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (textview.getText().equals("新闻收藏")) {
				// The popup is dismissed before the labels swap, so the choice menu closes
				// whichever branch runs.
				popwindow.dismiss();
				myshc12.setVisibility(View.VISIBLE);
				myshc11.setVisibility(View.GONE);
				myshc12.setText("新闻收藏");
				Intent tab2 = new Intent(SCMain.this,
						ShouCang_xinwenActivity.class);
				mTabHost.addTab(mTabHost
						.newTabSpec("TWO")
						.setIndicator("TWO")
						.setContent(
								tab2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				mTabHost.setCurrentTabByTag("TWO");
			} else if (textview.getText().equals("视频收藏")) {
				popwindow.dismiss();
				myshc11.setVisibility(View.VISIBLE);
				myshc12.setVisibility(View.GONE);
				myshc11.setText("视频收藏");
				Intent tab1 = new Intent(SCMain.this, ShouCangActivity.class);
				mTabHost.addTab(mTabHost
						.newTabSpec("ONE")
						.setIndicator("ONE")
						.setContent(
								tab1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
				mTabHost.setCurrentTabByTag("ONE");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myupload_activity_layout_tabhost);

		myshc11 = (TextView) findViewById(R.id.myshc11);
		myshc11.setText("视频收藏");
		myshc12 = (TextView) findViewById(R.id.myshc12);
		scxlxl = (ImageView) findViewById(R.id.scxlxl);
		// bt is hidden but still gets this listener; onClick has no case for its id, so a click on
		// it does nothing.
		bt = (Button) findViewById(R.id.shangchuan_button11);
		bt.setVisibility(View.GONE);
		rela_ = (RelativeLayout) findViewById(R.id.rela_);
		back = (RelativeLayout) findViewById(R.id.back);
		rela_.setOnClickListener(this);
		bt.setOnClickListener(this);
		back.setOnClickListener(this);
		myshc12.setVisibility(View.GONE);
		myshc11.setVisibility(View.VISIBLE);
		mTabHost = getTabHost();
		// With no "SQ" extra, the video tab "ONE" is shown. With "TWO", the news tab is shown. Any
		// other value adds no tab.
		String sq = getIntent().getStringExtra("SQ");
		if (sq == null) {
			myshc12.setVisibility(View.GONE);
			myshc11.setVisibility(View.VISIBLE);
			myshc11.setText("视频收藏");

			Intent tab1 = new Intent(SCMain.this, ShouCangActivity.class);
			mTabHost.addTab(mTabHost
					.newTabSpec("ONE")
					.setIndicator("ONE")
					.setContent(
							tab1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			mTabHost.setCurrentTabByTag("ONE");

		} else {
			// sq is already known to be non-null in this branch, so equals is the check that
			// decides.
			if (sq.equals("TWO") && sq != null) {
				myshc12.setText("新闻收藏");
				myshc12.setVisibility(View.VISIBLE);
				myshc11.setVisibility(View.GONE);
				Intent tab2 = new Intent(SCMain.this,
						ShouCang_xinwenActivity.class);
				mTabHost.addTab(mTabHost
						.newTabSpec("TWO")
						.setIndicator("TWO")
						.setContent(
								tab2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
				mTabHost.setCurrentTabByTag("TWO");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rela_:
			// While the video label shows, the popup offers news; otherwise it offers video.
			if (myshc11.getVisibility() == View.VISIBLE) {
				initshow("新闻收藏");
			} else {
				initshow("视频收藏");
			}
			break;
		}
	}

	/**
	 * Each call inflates a new sc_xiala view and PopupWindow and overwrites the textview and
	 * popwindow fields that myclick later reads.
	 */
	public void initshow(String textcontent) {
		// PopuWindow是一般是提供一个功能选择或详细信息框
		View view = LayoutInflater.from(this).inflate(R.layout.sc_xiala, null);
		textview = (TextView) view.findViewById(R.id.shipsc);
		textview.setText(textcontent);
		textview.setOnClickListener(new myclick());
		popwindow = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// The popup is given a background so that touches outside it can dismiss it.
		popwindow.setBackgroundDrawable(new ColorDrawable());
		// 点击菜单外的部分消失
		popwindow.setOutsideTouchable(true);
		// Drops down 30 pixels right of myshc11's left edge.
		popwindow.showAsDropDown(myshc11, 30, 0);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the first down event of the back key (repeat count 0) opens MainActivity and
		// finishes. The event still goes on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				Intent intent=new Intent(SCMain.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause for session
		// tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
