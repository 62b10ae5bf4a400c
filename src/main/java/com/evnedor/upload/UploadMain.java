/*
 * Hosts one of two content activities in a TabHost: MyUploadActivity under the tag "ONE" or
 * XieGao_ChuanShuActivity under "TWO". The "SQ" extra picks the first tab. After that, the
 * visibility of myshc11 records which tab is showing: visible for "ONE" and gone for "TWO".
 * Tapping rela_ opens a popup with a single label for the other tab; tapping that label adds and
 * selects the tab and swaps the header texts and the upload button. The upload button opens
 * Upload_file, and the back view or Back key finishes the activity.
 */
package com.evnedor.upload;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnedor.tmip.R;

@SuppressWarnings("deprecation")
public class UploadMain extends TabActivity implements OnClickListener{
	
	Button bt =null;
    private PopupWindow popwindow;
    private RelativeLayout rela_;
    private RelativeLayout back;
    TextView textview;
    private TextView myshc11,myshc12;
    private TabHost mTabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.myupload_activity_layout_tabhost);
		myshc11=(TextView) findViewById(R.id.myshc11);
		myshc12=(TextView) findViewById(R.id.myshc12);
		bt =(Button) findViewById(R.id.shangchuan_button11);
		rela_=(RelativeLayout) findViewById(R.id.rela_);
		back=(RelativeLayout) findViewById(R.id.back);
		rela_.setOnClickListener(this);
		bt.setOnClickListener(this);
		back.setOnClickListener(this);
		// These defaults remain when "SQ" holds a value other than "TWO"; in that case no tab is
		// added.
		myshc12.setVisibility(View.GONE);
		myshc11.setVisibility(View.VISIBLE);
		mTabHost = getTabHost();
		String name=getIntent().getStringExtra("SQ");
		if(name==null){
			myshc12.setVisibility(View.GONE);
			myshc11.setVisibility(View.VISIBLE);
			bt.setVisibility(View.VISIBLE);
			 Intent intent = new Intent(this,MyUploadActivity.class); 
		    	mTabHost.addTab(mTabHost.newTabSpec("ONE")
		    			.setIndicator("ONE")
		    			.setContent(intent
		    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));//启动意图
		    	mTabHost.setCurrentTabByTag("ONE");
		}else{
			if(name.equals("TWO")&&name!=null){
				myshc12.setVisibility(View.VISIBLE);
				myshc11.setVisibility(View.GONE);
				bt.setVisibility(View.GONE);
				 Intent intent = new Intent(this,XieGao_ChuanShuActivity.class); 
					mTabHost.addTab(mTabHost.newTabSpec("TWO")
							.setIndicator("TWO")
							.setContent(intent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));//启动意图
					mTabHost.setCurrentTabByTag("TWO");
			}
		}
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.shangchuan_button11://底部上传按钮
				Intent intent= new Intent(this, Upload_file.class);
				startActivity(intent);
			break;
		case R.id.back://返回键
			finish();
			break;
		case R.id.rela_:
			// A visible myshc11 means tab "ONE" is current, so the popup offers the label that
			// leads to "TWO", and the other way round.
			int visibilty=myshc11.getVisibility();
            if(visibilty==View.VISIBLE){
            	initshow("我的上传");
            }else {
            	initshow("我的视频");
            }
			break;
		}

	}
	public void initshow(String name){// 创建popupWindow
        View view = LayoutInflater.from(this).inflate(R.layout.sc_xiala1,
                null);
        textview=(TextView) view.findViewById(R.id.myship);
        textview.setText(name);
        textview.setOnClickListener(new myclick());
        popwindow = new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                true);
        popwindow.setOutsideTouchable(true);
        // Setting a background together with outside touchability lets a touch outside the popup
        // dismiss it.
        popwindow.setBackgroundDrawable(new ColorDrawable());

        // The popup opens below myshc11, shifted 30 pixels to the right.
        popwindow.showAsDropDown(myshc11, 30, 0);
    }
	 class myclick implements OnClickListener{
	        public void onClick(View v){
	        	// Chooses the tab by the label text, so these strings must match the ones onClick
	        	// passes to initshow.
	        	if(textview.getText().equals("我的上传")){
	        		popwindow.dismiss();
	        		myshc12.setVisibility(View.VISIBLE);
		 			myshc11.setVisibility(View.GONE);
		 			bt.setVisibility(View.GONE);
		 			 Intent intent = new Intent(UploadMain.this,XieGao_ChuanShuActivity.class); 
		 	    	// A new tab is added on every switch; earlier tabs are not removed.
		 	    	mTabHost.addTab(mTabHost.newTabSpec("TWO")
		 	    			.setIndicator("TWO")
		 	    			.setContent(intent
		 	    			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));//启动意图
		 	    	mTabHost.setCurrentTabByTag("TWO");
	        	}else if(textview.getText().equals("我的视频")){
	        		popwindow.dismiss();
	        		myshc11.setVisibility(View.VISIBLE);
		 			myshc12.setVisibility(View.GONE);
		 			bt.setVisibility(View.VISIBLE);
		 			Intent intent = new Intent(UploadMain.this,MyUploadActivity.class); 
		 	    	mTabHost.addTab(mTabHost.newTabSpec("ONE")
		 	    			.setIndicator("ONE")
		 	    			.setContent(intent
		 	    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));//启动意图
		 	    	mTabHost.setCurrentTabByTag("ONE");
	        	}
	        }
	    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first DOWN event of the Back key finishes the activity, and the event is still
		// passed to the superclass afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
			}

		}
		return super.dispatchKeyEvent(event);
	}
	
}
