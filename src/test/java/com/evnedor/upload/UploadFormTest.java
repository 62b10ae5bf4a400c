/*
 * Tests Upload_file, the form that queues a video manuscript, together with its video-source
 * dialog, channel popup and agreement checkbox. setUp starts the Backend, clears the upload
 * database singletons and logs in a fixed user. A video comes either from UploadSupport.record,
 * which runs the recorder activity and returns its result, or from pick(), which answers the
 * gallery intent with a content Uri served by the nested Videos provider. A complete submit
 * inserts an unsent row for the user and starts UploadMain on its queue tab. An incomplete one
 * gets a toast naming the first missing field. The last test replaces the channel route with a
 * handler answering null to make the fetch fail.
 */
package com.evnedor.upload;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UploadFormTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		UploadSupport.resetDatabase();
		UploadSupport.logIn(app, "xiegao01");
	}

	@Test
	public void recordedVideoIsQueuedAndOpensMyUploads() throws Exception {
		Upload_file a = Robolectric.buildActivity(Upload_file.class).setup().get();
		// record returns the recorded file's path, which the queued row must store.
		String path = UploadSupport.record(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sp_button).getVisibility());
		// The frame registered by decodable is 64 pixels wide, so the width of 120 checked here is
		// the form's own resized thumbnail.
		assertEquals(120, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sp_url)).getDrawable()).getBitmap().getWidth());
		String channel = UploadSupport.chooseChannel(a);
		((EditText) a.findViewById(R.id.sp_name)).setText("清晨的公园");
		((EditText) a.findViewById(R.id.edit_info)).setText("公园里晨练的人们");
		// check_ is the agreement box; without it ticked, the submit is refused, as the last toast
		// in eachMissingFieldIsNamed shows.
		a.findViewById(R.id.check_).performClick();
		a.findViewById(R.id.upload).performClick();

		List<Tb_GaoJian> queued = GaoJianDao.getInstance(app).queryByUserId("xiegao01-id");
		assertEquals(1, queued.size());
		assertEquals("清晨的公园", queued.get(0).getTitle());
		assertEquals(path, queued.get(0).getPath());
		assertEquals(channel, queued.get(0).getPindaoId());
		// -1 means queued and not yet sent, the state the queue screen picks up.
		assertEquals(-1, queued.get(0).getIsSubmit());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UploadMain.class.getName(), next.getComponent().getClassName());
		assertEquals("TWO", next.getStringExtra("SQ"));
		// The form finishes itself after handing over to UploadMain.
		assertTrue(a.isFinishing());

		UploadMain main = Robolectric.buildActivity(UploadMain.class, next).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.myshc12).getVisibility());
		// Robolectric does not start tab content, so the queue tab's intent is read from the tab
		// host and built by hand.
		Intent tab = UploadSupport.tabContent(main);
		assertEquals(XieGao_ChuanShuActivity.class.getName(), tab.getComponent().getClassName());
		Activity queue = Robolectric.buildActivity(XieGao_ChuanShuActivity.class, tab).setup().get();
		assertEquals(1, ((ListView) queue.findViewById(R.id.main)).getAdapter().getCount());
	}

	@Test
	public void eachMissingFieldIsNamed() throws Exception {
		Upload_file a = Robolectric.buildActivity(Upload_file.class).setup().get();
		a.findViewById(R.id.upload).performClick();
		assertEquals("视频名称不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.sp_name)).setText("清晨的公园");
		a.findViewById(R.id.upload).performClick();
		assertEquals("视频简介不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_info)).setText("公园里晨练的人们");
		a.findViewById(R.id.upload).performClick();
		assertEquals("请选择分类!", ShadowToast.getTextOfLatestToast());
		UploadSupport.chooseChannel(a);
		a.findViewById(R.id.upload).performClick();
		assertEquals("上传视频不能为空,请点击上传视频!", ShadowToast.getTextOfLatestToast());
		UploadSupport.record(a);
		a.findViewById(R.id.upload).performClick();
		assertEquals("未勾选协议", ShadowToast.getTextOfLatestToast());
		// No refused submit may leave a row behind.
		assertEquals(0, GaoJianDao.getInstance(app).queryByUserId("xiegao01-id").size());
	}

	/** The media store a picked video's Uri resolves through (the _data column holds its file). */
	public static class Videos extends ContentProvider {
		/**
		 * Set before each pick. The cursor returns it as its only value, and null models a Uri
		 * that has no file path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever projection the caller asks for, and its single row
			// holds one value, so it fits a one-column query such as _data.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "video/mp4";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks through the gallery the video whose file the media store names as path. */
	private static void pick(Activity a, String path) {
		Videos.path = path;
		// Registers the provider under the test.videos authority, the same one used in the content
		// Uri handed back below.
		Robolectric.setupContentProvider(Videos.class, "test.videos");
		a.findViewById(R.id.sp_url).performClick();
		// Item 2 of the source dialog is the gallery; record uses item 1 for the recorder.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("video/*", picker.intent.getType());
		// Delivers the picked Uri as the gallery's result, driving the form's onActivityResult.
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.videos/1")));
	}

	@Test
	public void pickedVideoGetsItsThumbnail() {
		String path = new File(app.getFilesDir(), "picked.mp4").getPath();
		// Registers metadata and a frame for the path so the form can build a thumbnail from it.
		UploadSupport.decodable(path);
		Upload_file a = Robolectric.buildActivity(Upload_file.class).setup().get();
		pick(a, path);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sp_button).getVisibility());
		assertEquals(120, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sp_url)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aPickedVideoWithoutFileOrThumbnailLeavesTheFormUsable() {
		Upload_file a = Robolectric.buildActivity(Upload_file.class).setup().get();
		pick(a, null);
		// A null path is reported by a toast, and the video button stays hidden.
		assertEquals("无法读取该视频的路径", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.sp_button).getVisibility());
		// A path with no registered metadata still reveals the button, so a missing thumbnail does
		// not block the form.
		pick(a, new File(app.getFilesDir(), "undecodable.mp4").getPath());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sp_button).getVisibility());
	}

	@Test
	public void channelsLoadOnTheTapAfterAFailedFetch() throws Exception {
		// The routes map is reached by reflection so that only the channel route is replaced.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String channels = "/interface/getinfo.ashx|getallchan";
		Backend.Handler served = routes.get(channels);
		routes.put(channels, r -> null);
		Upload_file a = Robolectric.buildActivity(Upload_file.class).setup().get();
		try {
			a.findViewById(R.id.sp_fenlei).performClick();
			// With the route failing, the tap's loading dialog must close rather than hang.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			routes.put(channels, served);
		}
		// a failure answer of that fetch that comes after its dialog closed stops no later tap's load
		ReflectionHelpers.<android.os.Handler>getField(a, "handler").sendEmptyMessage(222);
		// The next tap must still load the channels and let one be chosen.
		UploadSupport.chooseChannel(a);
	}
}
