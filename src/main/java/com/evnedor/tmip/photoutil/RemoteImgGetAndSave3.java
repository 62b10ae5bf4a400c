package com.evnedor.tmip.photoutil;

import android.content.Context;
import android.widget.ImageView;

/** Loads news thumbnails into the view's background, through the shared cache. */
public class RemoteImgGetAndSave3 {

	private Context context;

	public RemoteImgGetAndSave3(Context context) {
		this.context = context;
	}

	public void DisplayImages(String url, ImageView iv) {
		RemoteImgGetAndSave.show(context, url, iv, true);
	}
}
