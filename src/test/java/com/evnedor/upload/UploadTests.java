package com.evnedor.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.evnedor.tmip.MainView.LocalActivityManagerSupport;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Test helpers for the upload screens. */
public final class UploadTests {

	private UploadTests() {
	}

	/** The upload queue's singletons keep the first test's database: each test starts afresh (and UploadMain hosts its tabs). */
	public static void resetDatabase() throws Exception {
		LocalActivityManagerSupport.enable();
		for (String name : new String[] { "com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao", "com.evnedor.tmip.zshangchuan.db.DabaseHelper" }) {
			Field obj = Class.forName(name).getDeclaredField("obj");
			obj.setAccessible(true);
			obj.set(null, null);
		}
	}

	public static void logIn(Context app, String user) {
		app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("ID", user + "-id").putString("UserName", user).commit();
	}

	/** What the device's decoder would find in the video at path: a 2 s clip with one frame for the thumbnail. */
	public static void decodable(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}
}
