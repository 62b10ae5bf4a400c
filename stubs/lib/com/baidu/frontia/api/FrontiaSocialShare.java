/*
 * Stand-in for Baidu Frontia's social share (not the real library): show() keeps a copy of the
 * content in the static list shared and then hands success to the caller's listener.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FrontiaSocialShare {

	public enum FrontiaTheme {
		DARK
	}

	/** Everything shared so far, oldest first. */
	public static final List<FrontiaSocialShareContent> shared = new ArrayList<FrontiaSocialShareContent>();

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
			final FrontiaSocialShareListener listener) {
		FrontiaSocialShareContent copy = new FrontiaSocialShareContent();
		copy.setTitle(content.getTitle());
		copy.setContent(content.getContent());
		copy.setLinkUrl(content.getLinkUrl());
		copy.setImageUri(content.getImageUri());
		shared.add(copy);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onSuccess();
			}
		});
	}
}
