package com.evnedor.tmip.photoutil;

import android.content.Context;
import android.widget.ImageView;

/** Loads avatars: the picture becomes the view's image (a CircularImage draws it round). */
public class RemoteImgGetAndSave2 {

	private Context context;

	public RemoteImgGetAndSave2(Context context) {
		this.context = context;
	}

	public void DisplayImages(String url, ImageView iv) {
		RemoteImgGetAndSave.show(context, url, iv, false);
	}
}
