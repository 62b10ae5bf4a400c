/*
 * Video detail screen that inflates its layout and attaches a linear animation to the loading
 * image on creation. clearAnim reverses that state: it stops the animation, hides the loading bar
 * and reveals the content scroll view.
 */
package com.evnedor.tmip.vediodetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnedor.tmip.R;

public class VideoDetailActivity extends Activity {
	
	private TextView tv_video_details_name;
	private TextView tv_video_details_date;
	private ScrollView sl_video_details_content;
	private TextView tv_video_details_introduce;
	private TextView tv_video_details_type;
	private LinearLayout ll_loadingbar;
	private ImageView iv_loadingbar;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vediotails_layout);
		
		iv_loadingbar = (ImageView) findViewById(R.id.iv_loadingbar);
		
		Animation anim = initAnim(this);
		if (anim != null) {
			iv_loadingbar.setAnimation(anim);
		}
		
		
	}
	
	
	/**
	 * 加载动画 
	 */
	private Animation initAnim(Context context) {
		Animation  operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.revolve);
		// A linear interpolator keeps the speed constant, so the motion does not ease in and out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		return operatingAnim;
	}
	
	
	
	/**
	 * Only iv_loadingbar is checked for null. ll_loadingbar and sl_video_details_content must also
	 * be assigned before this runs, or the visibility calls throw.
	 */
	private void clearAnim() {
		if(iv_loadingbar != null){
			iv_loadingbar.clearAnimation();
			ll_loadingbar.setVisibility(View.GONE);
			sl_video_details_content.setVisibility(View.VISIBLE);
		}
	}
}
