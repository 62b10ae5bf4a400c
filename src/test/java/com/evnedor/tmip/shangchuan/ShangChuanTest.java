/*
 * Exercises video upload against the stub upload API in two ways. One is the form path, which
 * sends a chosen file under the logged-in user. The other drives MyHandler directly with
 * hand-built progress messages. Each test starts from an emptied upload database: manuscripts are
 * read back through GaoJianDao, and what reached the server is read through UploadApi.added and
 * the stored files.
 */
package com.evnedor.tmip.shangchuan;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.RemoteViews;

import com.evnedor.stub.Backend;
import com.evnedor.stub.UploadApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;
import com.evnedor.upload.UploadSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShangChuanTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		UploadSupport.resetDatabase();
	}

	/** The video added through mediaadd under this name, once it is there. */
	private JSONObject added(String name) {
		waitFor(() -> UploadApi.added.stream().anyMatch(m -> m.optString("Name").equals(name)));
		// Looked up again after the wait, because the condition only says whether a match exists.
		return UploadApi.added.stream().filter(m -> m.optString("Name").equals(name)).findFirst().get();
	}

	private byte[] stored(JSONObject video) throws Exception {
		// The stored name is the videourl after its last slash, since .* is greedy:
		// .../upload/video/20130501100000000123000.mp4 gives 20130501100000000123000.mp4.
		return Files.readAllBytes(UploadApi.file(video.getString("videourl").replaceAll(".*/", "")).file.toPath());
	}

	/** The upload form opened on the video at file, its channel chosen and its name and introduction typed. */
	private Upload_file form(File file, String name) throws Exception {
		Upload_file a = Robolectric.buildActivity(Upload_file.class, new Intent(app, Upload_file.class).putExtra("video_path", file.getPath())).setup().get();
		UploadSupport.chooseChannel(a);
		((EditText) a.findViewById(R.id.sp_name)).setText(name);
		((EditText) a.findViewById(R.id.edit_info)).setText(name + "简介");
		return a;
	}

	/** The handler following the manuscript tb through its files. */
	private MyHandler handler(Tb_GaoJian tb, String user, String... paths) {
		Notification notification = new Notification(R.drawable.ic_launcher, "正在上传...", 0);
		notification.contentView = new RemoteViews(app.getPackageName(), R.layout.soft_update_notification_item);
		// UserName is static on Upload_file, so each call overwrites whatever an earlier form or
		// test set.
		Upload_file.UserName = user;
		List<DownLoadBean> files = new ArrayList<DownLoadBean>();
		// One DownLoadBean per path, in the order given, so the handler meets the manuscript's
		// files in that order.
		for (String path : paths) {
			files.add(new DownLoadBean(path));
		}
		return new MyHandler(tb.getId(), app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				notification, files, new UploadDataBean(tb.getTitle(), tb.getContent(), "ch01", user, ""));
	}

	private static Message sent(MyHandler handler, Tb_GaoJian tb, int bytes, int length) {
		// arg1 carries the bytes sent and arg2 the file's length. The data names the manuscript by
		// id, along with type 2 and the file name the server returned, from which the registered
		// video URL is built.
		Message msg = Message.obtain(handler, MyHandler.REFRESH, bytes, length);
		msg.getData().putInt("cur_id", tb.getId());
		msg.getData().putInt("type", 2);
		msg.getData().putString("returnFileName", "20130501100000000123000.mp4");
		return msg;
	}

	@Test
	public void eachUploadSendsItsOwnVideoUnderTheUsersName() throws Exception {
		UploadSupport.logIn(app, "direct01");
		// 90 KB of seeded random bytes, so the stored copy can be compared byte for byte.
		byte[] first = new byte[90 * 1024];
		new Random(1).nextBytes(first);
		File file = new File(app.getFilesDir(), "first.mp4");
		Files.write(file.toPath(), first);
		UploadSupport.decodable(file.getPath());
		Upload_file a = form(file, "第一段");
		a.findViewById(R.id.upload).performClick();
		JSONObject video = added("第一段");
		assertEquals("direct01", video.getString("UserName"));
		assertArrayEquals(first, stored(video));

		// A second recording made on the same form. Its upload must send this file, not the first
		// one again.
		String second = UploadSupport.record(a);
		((EditText) a.findViewById(R.id.sp_name)).setText("第二段");
		a.findViewById(R.id.upload).performClick();
		assertArrayEquals(Files.readAllBytes(new File(second).toPath()), stored(added("第二段")));
	}

	@Test
	public void aFileOver21MBCompletesAtItsLastByte() throws Exception {
		String path = new File(app.getFilesDir(), "big.mp4").getPath();
		GaoJianDao dao = GaoJianDao.getInstance(app);
		dao.insert(new Tb_GaoJian("big01-id", "大文件", "新闻", "大文件简介", "2", "2013-05-01 10:00:00", -1, path, "0", 0, "ch01", 1, null));
		Tb_GaoJian tb = dao.query().get(0);
		MyHandler handler = handler(tb, "big01", path);

		// 30000000 bytes is past 21 MB. At 15000000 of 30000000 the manuscript stays at -1, and
		// only the last byte marks it 1 and registers the video.
		for (int sent : new int[] { 15000000, 30000000 }) {
			handler.handleMessage(sent(handler, tb, sent, 30000000));
			assertEquals(sent < 30000000 ? -1 : 1, dao.queryByID1(tb.getId() + "").get(0).getIsSubmit());
		}
		JSONObject video = added("大文件");
		assertEquals("big01", video.getString("UserName"));
		assertEquals("http://media.example/upload/video/20130501100000000123000.mp4", video.getString("videourl"));
	}

	@Test
	public void aVideoWithoutThumbnailOrExtensionIsSent() throws Exception {
		UploadSupport.logIn(app, "direct02");
		// No extension and no decodable call, so no thumbnail can be made, yet the send must still
		// finish with isSubmit 1.
		File file = new File(Files.createTempDirectory("clips").toFile(), "clip");
		Files.write(file.toPath(), new byte[2048]);
		form(file, "无后缀").findViewById(R.id.upload).performClick();
		waitFor(() -> GaoJianDao.getInstance(app).query().get(0).getIsSubmit() == 1);
	}

	@Test
	public void aFailedSendIsReportedAndItsNotificationRemoved() throws Exception {
		UploadSupport.logIn(app, "direct03");
		File file = new File(app.getFilesDir(), "third.mp4");
		Files.write(file.toPath(), new byte[1024]);
		UploadSupport.decodable(file.getPath());
		// Sends fail while the file server is down, and the finally turns it back on even if an
		// assertion fails.
		UploadSupport.fileServerDown(true);
		try {
			form(file, "第三段").findViewById(R.id.upload).performClick();
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

			// A manuscript of two files whose second cannot be sent
			ShadowToast.reset();
			GaoJianDao dao = GaoJianDao.getInstance(app);
			dao.insert(new Tb_GaoJian("direct03-id", "两段", "新闻", "两段简介", "2", "2013-05-01 10:00:00", -1, file.getPath() + ";" + file.getPath(), "0", 0, "ch01", 1, null));
			Tb_GaoJian tb = dao.query().get(0);
			MyHandler handler = handler(tb, "direct03", file.getPath(), file.getPath());
			// The first file reports complete at 1024 of 1024 and the second cannot be sent. The
			// toasts were reset first, so this wait needs a new failure toast rather than the
			// earlier one.
			handler.handleMessage(sent(handler, tb, 1024, 1024));
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			UploadSupport.fileServerDown(false);
		}
		// Both failures must leave no notification behind.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
