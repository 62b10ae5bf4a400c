/*
 * Shows a favorites screen inside a TabActivity with a custom title bar, where three clickable
 * rows (re_4, re_2, re_3) act as tab selectors. A click highlights its matching label with colour
 * baise and background scbg, and resets the other two labels to huise with no background. It then
 * adds a tab whose content is an activity intent and switches to that tab by its tag. onCreate
 * must obtain the tab host before initWidget runs, because initWidget adds and selects the first
 * tab.
 */
package com.evnedor.tmip.shoucang;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnedor.tmip.R;

public class MySC_Tabhost extends TabActivity implements OnClickListener {
	private ImageButton titlebar_other;
	private ImageButton titleback;
	private TextView titltTitle;
	private RelativeLayout re_2, re_3, re_4;
	private TextView shipintxt, xinwentxt, tujitxt;
	private ImageView titlemore;
	private TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView, and its layout is installed
		// with setFeatureInt only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sctabhost);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);
		// initWidget uses tabhost, so this assignment has to come first.
		tabhost=getTabHost();
	
		initWidget();
	}

	private void initWidget() {
		titlebar_other = (ImageButton) findViewById(R.id.titlebar_other);
		titleback = (ImageButton) findViewById(R.id.titlebar_back);
		titltTitle = (TextView) findViewById(R.id.titlebar_title);
		// The title text view belongs to the custom title layout installed in onCreate.
		titltTitle.setText("收  藏");
		shipintxt = (TextView) findViewById(R.id.shipintxt);
		xinwentxt = (TextView) findViewById(R.id.xinwentxt);
		tujitxt = (TextView) findViewById(R.id.tujitxt);

		re_4=(RelativeLayout) findViewById(R.id.re_4);
		re_2 = (RelativeLayout) findViewById(R.id.re_2);
		re_3 = (RelativeLayout) findViewById(R.id.re_3);
		
		re_4.setOnClickListener(this);
		re_2.setOnClickListener(this);
		re_3.setOnClickListener(this);

		// The starting highlight matches the re_4 branch of onClick, so the screen opens looking
		// as if re_4 had been tapped.
		shipintxt.setTextColor(getResources().getColor(R.color.baise));
		shipintxt.setBackgroundResource(R.drawable.scbg);
		
		Intent intent=new Intent(this, ShouCangActivity.class);
		// Tag "1" is the same tag the re_4 branch uses, so both paths select the same tab by that
		// tag.
		tabhost.addTab(tabhost.newTabSpec("1").setIndicator("1").setContent(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
		tabhost.setCurrentTabByTag("1");
	}

	@Override
	public void onClick(View v) {
		// Each case follows the same order: restyle the three labels, add a tab, then select that
		// tab by the tag just given.
		switch (v.getId()) {
		case R.id.re_4:
			shipintxt.setTextColor(getResources().getColor(R.color.baise));
			shipintxt.setBackgroundResource(R.drawable.scbg);
			xinwentxt.setTextColor(getResources().getColor(R.color.huise));
			xinwentxt.setBackground(null);
			tujitxt.setTextColor(getResources().getColor(R.color.huise));
			tujitxt.setBackground(null);
			Intent intent4=new Intent(this, ShouCangActivity.class);
			tabhost.addTab(tabhost.newTabSpec("1").setIndicator("1").setContent(intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			tabhost.setCurrentTabByTag("1");
			break;
		case R.id.re_2:
			xinwentxt.setTextColor(getResources().getColor(R.color.baise));
			xinwentxt.setBackgroundResource(R.drawable.scbg);
			shipintxt.setTextColor(getResources().getColor(R.color.huise));
			shipintxt.setBackground(null);
			tujitxt.setTextColor(getResources().getColor(R.color.huise));
			tujitxt.setBackground(null);
			// re_2 is the one row that opens ShouCang_xinwenActivity.
			Intent intent=new Intent(this, ShouCang_xinwenActivity.class);
			tabhost.addTab(tabhost.newTabSpec("2").setIndicator("2").setContent(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			tabhost.setCurrentTabByTag("2");
			break;
		case R.id.re_3:
			tujitxt.setTextColor(getResources().getColor(R.color.baise));
			tujitxt.setBackgroundResource(R.drawable.scbg);
			xinwentxt.setTextColor(getResources().getColor(R.color.huise));
			xinwentxt.setBackground(null);
			shipintxt.setTextColor(getResources().getColor(R.color.huise));
			shipintxt.setBackground(null);
			// re_3 opens ShouCangActivity like re_4 does, but under tag "3", so the tab it selects
			// is separate from the one tagged "1".
			Intent intent2=new Intent(this, ShouCangActivity.class);
			tabhost.addTab(tabhost.newTabSpec("3").setIndicator("3").setContent(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
			tabhost.setCurrentTabByTag("3");
			break;
		default:
			break;
		}
	}

}
