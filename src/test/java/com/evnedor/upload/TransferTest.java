/*
 * Exercises the manuscript upload queue end to end. The parts are the rows in GaoJianDao's
 * database, the XieGao_ChuanShuActivity screen that sends them, the Backend's upload socket on
 * port 8787, and UploadApi, which records received files and the video entries added afterwards.
 * setUp clears the DAO and database-helper singletons so each test starts on an empty database.
 * queue() logs the user in, writes a video of seeded pseudo-random bytes and inserts an unsent
 * row, as Upload_file would. Tests wait for the row's submit flag to turn 1 and compare the
 * server's copy with the local file byte for byte. One test forces a failure by redirecting the
 * upload port; another resumes an upload left half-finished and logged in UploadLogService.
 */
package com.evnedor.upload;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.stub.UploadApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbdao.UploadLogService;
import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		UploadSupport.resetDatabase();
	}

	/** A manuscript queued as Upload_file queues it, with a video of this many bytes. */
	private Tb_GaoJian queue(String user, String title, int size) throws Exception {
		// The user id becomes user plus "-id", the same value passed to Tb_GaoJian below.
		app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("ID", user + "-id").putString("UserName", user).commit();
		byte[] video = new byte[size];
		// Seeding Random with the size makes the file content repeatable for a given size.
		new Random(size).nextBytes(video);
		File file = new File(app.getFilesDir(), title + ".mp4");
		Files.write(file.toPath(), video);
		// The -1 in the submit position marks the row as queued but not sent; the later waits look
		// for it to become 1.
		Tb_GaoJian tb = new Tb_GaoJian(user + "-id", title, "新闻", title + "简介", "2", "2013-05-01 10:00:00", -1, file.getPath(), "0", 0, "ch01", 1, null);
		GaoJianDao.getInstance(app).insert(tb);
		return tb;
	}

	/**
	 * Builds row 0 fresh from the adapter rather than reading a visible child, so the label
	 * reflects the current data.
	 */
	private TextView status(XieGao_ChuanShuActivity a) {
		ListView list = (ListView) a.findViewById(R.id.main);
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status);
	}

	@Test
	public void savedManuscriptIsSentAndShowsInMyVideos() throws Exception {
		Tb_GaoJian tb = queue("chuanshu01", "海边日落", 180 * 1024);
		// With the uploadfile flag set to start, the queue sends without a tap; the resume test
		// leaves it unset and has to press the row's button.
		app.getSharedPreferences("uploadfile", Context.MODE_PRIVATE).edit().putString("start", "start").commit();

		// SQ=TWO opens the queue tab. Robolectric keeps that tab's intent without starting it, so
		// the tab activity is built from it separately.
		UploadMain main = Robolectric.buildActivity(UploadMain.class, new Intent(app, UploadMain.class).putExtra("SQ", "TWO")).setup().get();
		XieGao_ChuanShuActivity a = Robolectric.buildActivity(XieGao_ChuanShuActivity.class, UploadSupport.tabContent(main)).setup().get();
		waitFor(() -> GaoJianDao.getInstance(app).queryByID1(tb.getId() + "").get(0).getIsSubmit() == 1);
		assertEquals("已上传", status(a).getText().toString());

		// The last added entry's videourl ends with the stored file name. Stripping everything up
		// to the last slash gives the key that UploadApi.file expects.
		waitFor(() -> UploadApi.added.size() > 0 && UploadApi.added.get(UploadApi.added.size() - 1).optString("Name").equals("海边日落"));
		String name = UploadApi.added.get(UploadApi.added.size() - 1).getString("videourl").replaceAll(".*/", "");
		assertArrayEquals(Files.readAllBytes(new File(tb.getPath()).toPath()), Files.readAllBytes(UploadApi.file(name).file.toPath()));

		// A plain UploadMain's current tab is the user's videos, where the sent manuscript now has
		// to appear.
		UploadMain videos = Robolectric.buildActivity(UploadMain.class).setup().get();
		MyUploadActivity mine = Robolectric.buildActivity(MyUploadActivity.class, UploadSupport.tabContent(videos)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listvew);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_miaoshu);
		assertEquals("海边日落", title.getText().toString());
	}

	@Test
	public void manuscriptIsFoundByItsSaveDate() throws Exception {
		queue("chuanshu03", "湖面晨雾", 1024);
		// queryBydate matches the exact save timestamp that queue() stores.
		assertEquals("湖面晨雾", GaoJianDao.getInstance(app).queryBydate("2013-05-01 10:00:00").get(0).getTitle());
	}

	@Test
	public void aFailedSendIsReportedAndCanBeStartedAgain() throws Exception {
		Tb_GaoJian tb = queue("chuanshu04", "雨后街道", 60 * 1024);
		app.getSharedPreferences("uploadfile", Context.MODE_PRIVATE).edit().putString("start", "start").commit();
		// Sends uploads to port 1 so they fail. It is reset in finally so that a timed-out wait
		// cannot leave later tests unreachable.
		UploadSupport.fileServerDown(true);
		XieGao_ChuanShuActivity a;
		try {
			a = Robolectric.buildActivity(XieGao_ChuanShuActivity.class).setup().get();
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			UploadSupport.fileServerDown(false);
		}
		// After the failure the row is back to waiting and no notification remains.
		assertEquals("等待上传", status(a).getText().toString());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		((ListView) a.findViewById(R.id.main)).getChildAt(0).findViewById(R.id.btn_upload).performClick();
		// With the port restored, the tap on the row's upload button sends the same row.
		waitFor(() -> GaoJianDao.getInstance(app).queryByID1(tb.getId() + "").get(0).getIsSubmit() == 1);
	}

	@Test
	public void interruptedUploadResumesWhereTheServerStopped() throws Exception {
		Tb_GaoJian tb = queue("chuanshu02", "山间小路", 120 * 1024);
		byte[] video = Files.readAllBytes(new File(tb.getPath()).toPath());
		// An earlier attempt that stopped after 40000 bytes and logged its source id.
		String sourceid;
		// Speaks the upload protocol by hand: a header with the length, file name, type and an
		// empty sourceid starts a new upload.
		try (Socket s = new Socket("127.0.0.1", 8787)) {
			OutputStream out = s.getOutputStream();
			out.write(("Content-Length=" + video.length + ";filename=first.mp4;fileType=2;sourceid=\r\n").getBytes());
			byte[] reply = new byte[200];
			String line = new String(reply, 0, s.getInputStream().read(reply));
			// Takes the text between the first '=' and the first ';' of the reply, so a reply
			// starting "sourceid=7;" gives "7".
			sourceid = line.substring(line.indexOf('=') + 1, line.indexOf(';'));
			// Only 40000 of the 122880 bytes are written before the socket closes, leaving a
			// partial file on the server.
			out.write(video, 0, 40000);
		}
		// Waiting for the server to hold exactly 40000 bytes fixes the point where the resume must
		// start.
		waitFor(() -> UploadApi.uploads.get(sourceid).file.length() == 40000);
		// Logging the source id against the manuscript id and file path lets the next send resume
		// instead of starting over.
		new UploadLogService(app).save(tb.getId() + "", sourceid, new DownLoadBean(tb.getPath()));

		XieGao_ChuanShuActivity a = Robolectric.buildActivity(XieGao_ChuanShuActivity.class).setup().get();
		assertEquals("等待上传", status(a).getText().toString());
		((ListView) a.findViewById(R.id.main)).getChildAt(0).findViewById(R.id.btn_upload).performClick();
		waitFor(() -> GaoJianDao.getInstance(app).queryByID1(tb.getId() + "").get(0).getIsSubmit() == 1);

		UploadApi.Upload up = UploadApi.uploads.get(sourceid);
		// starts lists each offset the server began writing at: 0 for the first attempt and 40000
		// for the resumed one, so the first 40000 bytes were not sent again.
		assertEquals(Arrays.asList(0L, 40000L), up.starts);
		assertArrayEquals(video, Files.readAllBytes(up.file.toPath()));
		// Once the send succeeds, the log entry for this manuscript is gone.
		assertTrue(new UploadLogService(app).getBindId(tb.getId() + "", new DownLoadBean(tb.getPath())) == null);
		waitFor(() -> UploadApi.added.size() > 0 && UploadApi.added.get(UploadApi.added.size() - 1).optString("Name").equals("山间小路"));
	}
}
