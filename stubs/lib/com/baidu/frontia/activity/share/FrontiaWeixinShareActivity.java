/*
 * Stand-in for Baidu Frontia's WeChat share callback screen (not the real library): it takes the
 * callback intent through handleIntent() and closes.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	protected boolean handleIntent() {
		return getIntent() != null;
	}
}
