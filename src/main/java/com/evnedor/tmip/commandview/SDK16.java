/*
 * Calls View.postOnAnimation, available from API 16, to run r on the next animation frame.
 */
package com.evnedor.tmip.commandview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 16版本以上使用
 */
@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
