package com.evnedor.upload;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.qd.recorder.FFmpegRecorderActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Test helpers for the upload screens. */
public final class UploadSupport {

	private UploadSupport() {
	}

	/** The upload queue's singletons keep the first test's database: each test starts afresh. */
	public static void resetDatabase() throws Exception {
		for (String name : new String[] { "com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao", "com.evnedor.tmip.zshangchuan.db.DabaseHelper" }) {
			Field obj = Class.forName(name).getDeclaredField("instance");
			obj.setAccessible(true);
			obj.set(null, null);
		}
	}

	/** The intent of the tab the TabActivity shows (Robolectric's TabHost keeps it without starting it). */
	public static Intent tabContent(TabActivity a) {
		return shadowOf(shadowOf(a.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Points the upload at a closed port (the file server out of reach), or back at the stand-in's. */
	public static void fileServerDown(boolean down) {
		if (down) {
			System.setProperty("tmip.upload.port", "1");
		} else {
			System.clearProperty("tmip.upload.port");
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

	/** Taps the image, records with the recorder and hands its result back. */
	public static String record(Activity a) {
		a.findViewById(R.id.sp_url).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FFmpegRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
		ShadowActivity recorder = shadowOf(Robolectric.buildActivity(FFmpegRecorderActivity.class, started.intent).setup().get());
		String path = recorder.getResultIntent().getStringExtra("path");
		decodable(path);
		shadowOf(a).receiveResult(started.intent, recorder.getResultCode(), recorder.getResultIntent());
		return path;
	}

	/** Opens the channel popup and picks the first channel of getallchan (media.json's first); returns its ID. */
	public static String chooseChannel(Activity a) throws Exception {
		JSONObject first = Backend.data("media.json").getJSONObject(0);
		a.findViewById(R.id.sp_fenlei).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView channels = (ListView) popup.getContentView().findViewById(R.id.zhufu_chooselist);
		assertEquals(first.getString("chName"), ((TextView) channels.getAdapter().getView(0, null, channels)).getText().toString());
		channels.performItemClick(null, 0, 0);
		assertEquals(first.getString("chName"), ((EditText) a.findViewById(R.id.sp_fenlei)).getText().toString());
		return first.getString("chid");
	}
}
