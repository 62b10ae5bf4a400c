/*
 * Stand-in for the Baidu Frontia service (share, sign-in and push; not the real library):
 * only the members the app calls. Sharing succeeds at once and is kept in
 * FrontiaSocialShare.shared; the push service only keeps whether it is started.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

	private static FrontiaSocialShare socialShare;
	private static FrontiaPush push;

	public static boolean init(Context context, String apiKey) {
		return apiKey != null && apiKey.length() > 0;
	}

	public static FrontiaSocialShare getSocialShare() {
		if (socialShare == null) {
			socialShare = new FrontiaSocialShare();
		}
		return socialShare;
	}

	public static FrontiaPush getPush() {
		if (push == null) {
			push = new FrontiaPush();
		}
		return push;
	}
}
