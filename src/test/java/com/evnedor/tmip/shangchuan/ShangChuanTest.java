package com.evnedor.tmip.shangchuan;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		return UploadApi.added.stream().filter(m -> m.optString("Name").equals(name)).findFirst().get();
	}

	private byte[] stored(JSONObject video) throws Exception {
		return Files.readAllBytes(UploadApi.file(video.getString("videourl").replaceAll(".*/", "")).file.toPath());
	}

	@Test
	public void eachUploadSendsItsOwnVideoUnderTheUsersName() throws Exception {
		UploadSupport.logIn(app, "direct01");
		byte[] first = new byte[90 * 1024];
		new Random(1).nextBytes(first);
		File file = new File(app.getFilesDir(), "first.mp4");
		Files.write(file.toPath(), first);
		UploadSupport.decodable(file.getPath());
		Upload_file a = Robolectric.buildActivity(Upload_file.class, new Intent(app, Upload_file.class).putExtra("video_path", file.getPath())).setup().get();
		UploadSupport.chooseChannel(a);
		((EditText) a.findViewById(R.id.sp_name)).setText("第一段");
		((EditText) a.findViewById(R.id.edit_info)).setText("第一段简介");
		a.findViewById(R.id.upload).performClick();
		JSONObject video = added("第一段");
		assertEquals("direct01", video.getString("UserName"));
		assertArrayEquals(first, stored(video));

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
		Notification notification = new Notification(R.drawable.ic_launcher, "正在上传...", 0);
		notification.contentView = new RemoteViews(app.getPackageName(), R.layout.soft_update_notification_item);
		Upload_file.UserName = "big01";
		MyHandler handler = new MyHandler(tb.getId(), app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				notification, Arrays.asList(new DownLoadBean(path)), new UploadDataBean("大文件", "大文件简介", "ch01", "big01", ""));

		for (int sent : new int[] { 15000000, 30000000 }) {
			Message msg = Message.obtain(handler, MyHandler.REFRESH, sent, 30000000);
			msg.getData().putInt("cur_id", tb.getId());
			msg.getData().putInt("type", 2);
			msg.getData().putString("returnFileName", "20130501100000000123000.mp4");
			handler.handleMessage(msg);
			assertEquals(sent < 30000000 ? -1 : 1, dao.queryByID1(tb.getId() + "").get(0).getIsSubmit());
		}
		JSONObject video = added("大文件");
		assertEquals("big01", video.getString("UserName"));
		assertEquals("http://media.example/upload/video/20130501100000000123000.mp4", video.getString("videourl"));
	}
}
