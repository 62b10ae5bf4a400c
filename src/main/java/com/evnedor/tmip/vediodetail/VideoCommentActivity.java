/*
 * Comment screen activity that only inflates its layout. It holds no state and wires no views.
 */
package com.evnedor.tmip.vediodetail;

import android.app.Activity;
import android.os.Bundle;

import com.evnedor.tmip.R;

/**
 * 视频评论界面
 * */
public class VideoCommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vediodetail_comments_layout);
	}
}
