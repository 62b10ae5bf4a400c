package com.evnedor.tmip.photoutil;

import java.io.File;

import android.content.Context;
import android.widget.ImageView;

/** Loads a remote picture as an ImageView's image, through the shared cache; clears folders. */
public class NormalImgLoader {

	private Context context;

	public NormalImgLoader(Context context) {
		this.context = context;
	}

	public void asyncloadImage(ImageView iv, String url) {
		RemoteImgGetAndSave.show(context, url, iv, false);
	}

	/** Deletes the folder at path with everything in it. */
	public void delFolder(String path) {
		delete(new File(path));
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				delete(child);
		}
		file.delete();
	}
}
