/*
 * Checks the personal centre screen against the stub backend: the profile name and points read
 * from USERINFO, the record count in each list row, which screen each row opens, the avatar flow
 * from gallery pick through crop to upload, and the nickname edit popup. Each test first calls
 * logIn, which both creates the account on the backend and fills the preferences the screen reads
 * when it starts. Setup marks external storage as mounted, which the avatar test relies on when it
 * checks the saved picture file. Counts and uploads arrive asynchronously, so the tests poll with
 * waitFor before asserting.
 */
package com.evnedor.tmip.myself;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.bofanglishi.HistoryDetailBeen;
import com.evnedor.tmip.bofanglishi.HistoryDetailDao;
import com.evnedor.tmip.jifen.JiFenBrowser_Activity;
import com.evnedor.tmip.setting.SettingActivity;
import com.evnedor.tmip.shoucang.SCMain;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.upload.UploadMain;
import com.evnedor.upload.Upload_file;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MySelfCenterActivityTest {

	/**
	 * The USERINFO preferences the activity reads; logIn fills them before the activity is built.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		Backend.start();
		// The avatar test checks for a file under the external storage directory, which needs a
		// mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
	}

	/** Registers and logs the user in as LoginActivity does. */
	private void logIn(String user) throws Exception {
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=" + user + "&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		// The ID comes from the account just registered, so registration must come first. Empty
		// NickName and UserIcon stand for a user who has set neither.
		sp.edit().putString("ID", UserApi.find(user).id).putString("UserName", user).putString("Email", "a@b.c")
				.putString("Tel", "13800000001").putString("NickName", "").putString("Score", "10")
				.putString("NoCompleted", "2").putString("UserIcon", "").commit();
	}

	private String rowText(ListView list, int row) {
		// Record row n sits at adapter position n + 1 because position 0 holds something else; the
		// click loop below uses the same offset.
		View v = list.getAdapter().getView(row + 1, null, list);
		return ((TextView) v.findViewById(R.id.jilu)).getText().toString();
	}

	@Test
	public void showsProfileAndCountsAndEachRowOpensItsScreen() throws Exception {
		logIn("centre01");
		sp.edit().putString("NickName", "小明").commit();
		// The first media entry in the stub's media.json becomes a server-side favourite for this
		// user.
		String media = Backend.data("media.json").getJSONObject(0).getString("ID");
		NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mediapackadd&forapp=1&UserName=centre01&ID=" + media);
		// A local favourite saved through the DAO; with the server one, the favourites row should
		// count two records.
		new ShouCang_XinXiDao(RuntimeEnvironment.getApplication()).addNew("r1", "新闻", "c1", "", "", "e1", "centre01");
		HistoryDetailBeen h = new HistoryDetailBeen();
		h.setPackID(media);
		h.setTitle("t");
		h.setTime("01:00");
		new HistoryDetailDao(RuntimeEnvironment.getApplication()).add(h);

		MySelfCenterActivity a = Robolectric.buildActivity(MySelfCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myself_listview);
		// Polling on row 3 waits for the asynchronous favourites count: one server record plus one
		// local record gives two.
		waitFor(() -> rowText(list, 3).equals("共2条记录"));
		assertEquals("小明", ((TextView) a.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("积分：10", ((TextView) a.findViewById(R.id.user_jifen)).getText().toString());
		// Row 2 counts the single history entry added above.
		assertEquals("共1条记录", rowText(list, 2));
		assertEquals("共2条记录", rowText(list, 5));
		// Row 0 counts the user's own media; a newly registered user has none.
		assertEquals("暂无记录", rowText(list, 0));

		// One expected screen per row from position 1 on; two rows both open
		// JiFenBrowser_Activity.
		Class<?>[] targets = { UploadMain.class, Upload_file.class, BoFangHistoryActivity.class, SCMain.class,
				JiFenBrowser_Activity.class, JiFenBrowser_Activity.class, SettingActivity.class };
		for (int i = 0; i < targets.length; i++) {
			// Position and id are offset by one, as in rowText.
			list.performItemClick(null, i + 1, i + 1);
			assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void myVideosCountTheUsersMedia() throws Exception {
		JSONArray media = Backend.data("media.json");
		// The owner of the first media entry; counting every entry with the same UserName gives
		// the number the my-videos row must show.
		String owner = media.getJSONObject(0).getString("UserName");
		int n = 0;
		for (int i = 0; i < media.length(); i++) {
			n += owner.equals(media.getJSONObject(i).getString("UserName")) ? 1 : 0;
		}
		logIn(owner);
		MySelfCenterActivity a = Robolectric.buildActivity(MySelfCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myself_listview);
		final String expected = "共" + n + "条记录";
		// For example, if three entries carry the owner's name, the row must read "共3条记录".
		waitFor(() -> rowText(list, 0).equals(expected));
		// The owner has no favourites, so row 3 counts zero.
		assertEquals("共0条记录", rowText(list, 3));
	}

	@Test
	public void chosenPictureIsUploadedSavedAndShown() throws Exception {
		logIn("avatar01");
		MySelfCenterActivity a = Robolectric.buildActivity(MySelfCenterActivity.class).setup().get();
		a.findViewById(R.id.myself_portrait).performClick();
		// The portrait click opens a PopupWindow rather than an activity, so the test takes the
		// application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.photos_dialog_local_picture).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// The host's gallery and crop answer as they would on a device.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Once the picked picture's result is handled, the screen asks for a crop with the camera
		// crop action.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop answer returns its picture as a Bitmap under the "data" extra; any solid 72 by
		// 72 bitmap serves.
		Bitmap picture = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		waitFor(() -> "上传头像成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The icon URL stored locally must equal the one the backend saved for the account.
		String icon = sp.getString("UserIcon", "");
		assertEquals(UserApi.find("avatar01").icon, icon);
		// The upload reached the backend: its icons map holds an entry under the URL's path.
		assertNotNull(UserApi.icons.get(Uri.parse(icon).getPath()));
		// The picture is also written to external storage under a file name StringUtil derives
		// from the URL.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "vshixj/photo/" + StringUtil.getIconName(icon)).exists());
		assertTrue(((ImageView) a.findViewById(R.id.myself_portrait)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void nicknamePopupChangesTheNickname() throws Exception {
		logIn("nick0001");
		MySelfCenterActivity a = Robolectric.buildActivity(MySelfCenterActivity.class).setup().get();
		// With NickName empty in the preferences, the screen shows this placeholder text.
		assertEquals("用户昵称", ((TextView) a.findViewById(R.id.user_nickname)).getText().toString());
		a.findViewById(R.id.user_nickname).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.txt_nickname)).setText("新的昵称");
		popup.findViewById(R.id.submit_nickname).performClick();
		// The change is saved asynchronously, so the test polls the preferences before checking
		// the server, the label and the toast.
		waitFor(() -> "新的昵称".equals(sp.getString("NickName", "")));
		assertEquals("新的昵称", UserApi.find("nick0001").nickName);
		assertEquals("新的昵称", ((TextView) a.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}
}
