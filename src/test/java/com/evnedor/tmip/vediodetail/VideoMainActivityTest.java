/*
 * Tests the video screen: a VideoView above a content area that hosts a detail part and a comment
 * part, the like, share and favourite buttons, and the play history written on pause. open() waits
 * until a video address is set on the view, which happens only after the detail has loaded. logIn
 * writes USERINFO directly. register also creates the account and uses the ID its logon answers,
 * for tests whose server calls check the user.
 */
package com.evnedor.tmip.vediodetail;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.stub.VideoApi;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.bofanglishi.HistoryDetailBeen;
import com.evnedor.tmip.bofanglishi.HistoryDetailDao;
import com.evnedor.tmip.util.NetWorkTool;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

	@Before
	public void setUp() {
		Backend.start();
		com.evnedor.tmip.MainView.LocalActivityManagerSupport.enable();
	}

	private ActivityController<VideoMainActivity> open(String id, String title, String position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMainActivity.class);
		intent.putExtra("ID", id);
		intent.putExtra("Title", title);
		// Position is optional. Without it playback starts at 0; with it the video starts at that
		// offset in milliseconds, as resumesAtPosition checks.
		if (position != null) {
			intent.putExtra("Position", position);
		}
		ActivityController<VideoMainActivity> c = Robolectric.buildActivity(VideoMainActivity.class, intent).setup();
		VideoView vv = (VideoView) c.get().findViewById(R.id.vv_video);
		// The address is set asynchronously, so open() returns only after the detail answer has
		// been handled.
		waitFor(() -> shadowOf(vv).getVideoURIString() != null);
		return c;
	}

	/** The window of a part (0 VideoDetailActivity, 1 VideoCommentActivity) hosted in the content area. */
	private static View part(VideoMainActivity a, int index) {
		// Children of the content area in the order added: 0 is the detail part, 1 the comment
		// part.
		return ((android.view.ViewGroup) a.findViewById(R.id.rl_video_details_content)).getChildAt(index);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void logIn(String user, String id) {
		// Only UserName and ID are written, so nothing is checked with the server here.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
				.putString("UserName", user).putString("ID", id).commit();
	}

	@Test
	public void showsDetailAndPlaysItsAddress() {
		VideoMainActivity a = open("1003", "地铁新线试运行", null).get();
		View root = part(a, 0);
		assertEquals("地铁新线试运行", text(root, R.id.tv_video_details_name));
		assertEquals("2013-03-12 11:30:00", text(root, R.id.tv_video_details_date));
		assertEquals("新闻", text(root, R.id.tv_video_details_type));
		assertEquals("地铁新线试运行：新闻频道网友上传的视频。", text(root, R.id.tv_video_details_introduce));
		assertEquals(View.VISIBLE, root.findViewById(R.id.sl_video_details_content).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ll_loadingbar).getVisibility());
		VideoView vv = (VideoView) a.findViewById(R.id.vv_video);
		assertEquals("http://media.example/upload/video/1003.mp4", shadowOf(vv).getVideoURIString());
		// Without a Position extra, playback starts at position 0.
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		assertEquals(0, vv.getCurrentPosition());
	}

	/** Registers the user on the stand-in and logs in with the ID its logon answers. */
	private static void register(String user) throws Exception {
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=" + user + "&pwd=pw123456&email=v@example.com&tel=13900000001");
		JSONObject logon = new JSONArray(NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=logon&user=" + user + "&pwd=pw123456&forapp=1")).getJSONObject(0);
		logIn(user, logon.getString("ID"));
	}

	@Test
	public void listsAndAddsComments() throws Exception {
		register("video_commenter");
		VideoMainActivity a = open("1007", "周末亲子烘焙", null).get();
		RadioButton pinglun = (RadioButton) a.findViewById(R.id.rbtn_pinglun);
		// The comment tab shows the comment part; its label carries the comment count once loaded.
		pinglun.performClick();
		ListView lv = (ListView) part(a, 1).findViewById(R.id.lv_video_comment_content);
		assertTrue(lv.isShown());
		waitFor(() -> pinglun.getText().toString().equals("评论(0)"));
		// The hint for an empty list is visible before the first post and hidden after it.
		assertEquals(View.VISIBLE, part(a, 1).findViewById(R.id.tv_no_video_comment).getVisibility());

		a.findViewById(R.id.iv_video_pinglun).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		((EditText) pw.getContentView().findViewById(R.id.et_edit_content)).setText("烤得真香");
		pw.getContentView().findViewById(R.id.btn_ok).performClick();
		// This list has no header, so the first comment is at position 0, unlike on the comment
		// screen.
		waitFor(() -> lv.getAdapter().getCount() == 1 && pinglun.getText().toString().equals("评论(1)"));
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(pw.isShowing());
		// Nickname and content share one text view, with the content at the end.
		assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.tv_comment_item_nickname_and_content).endsWith("烤得真香"));
		assertEquals(View.GONE, part(a, 1).findViewById(R.id.tv_no_video_comment).getVisibility());
	}

	@Test
	public void commentNeedsLoginAndText() {
		logIn("", "");
		VideoMainActivity a = open("1001", "城市早间新闻", null).get();
		a.findViewById(R.id.iv_video_pinglun).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_edit_content)).setText("好");
		pop.findViewById(R.id.btn_ok).performClick();
		assertEquals("请您先登录后再评论！", ShadowToast.getTextOfLatestToast());
		// This login screen is started through the application rather than the activity, so it is
		// read from the application's shadow.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		logIn("someone", "1");
		((EditText) pop.findViewById(R.id.et_edit_content)).setText("   ");
		pop.findViewById(R.id.btn_ok).performClick();
		assertEquals("请先输入内容！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsThePlayInHistoryWithThePositionReached() {
		ActivityController<VideoMainActivity> c = open("1005", "街头吉他弹唱", null);
		((VideoView) c.get().findViewById(R.id.vv_video)).seekTo(75400);
		c.pause().stop().destroy();
		ActivityController<VideoMainActivity> c2 = open("1012", "羽毛球双打决胜局", null);
		((VideoView) c2.get().findViewById(R.id.vv_video)).seekTo(3723000);
		// Pausing alone is enough to write the second entry; the first screen was fully destroyed.
		c2.pause();

		List<HistoryDetailBeen> list = new HistoryDetailDao(RuntimeEnvironment.getApplication()).getAll();
		assertEquals(2, list.size());
		// History lists the latest play first.
		assertEquals("1012", list.get(0).getPackID());
		assertEquals("01:02:03", list.get(0).Time);
		assertEquals("1005", list.get(1).getPackID());
		assertEquals("街头吉他弹唱", list.get(1).Title);
		assertEquals("01:15", list.get(1).Time);
		assertEquals("http://media.example/upload/img/1005.png", list.get(1).ImgUrl);
	}

	@Test
	public void unknownVideoFailsAndLeavesNoHistory() {
		ActivityController<VideoMainActivity> c = Robolectric.buildActivity(VideoMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoMainActivity.class).putExtra("ID", "9999").putExtra("Title", "无")).setup();
		// An unknown ID shows the failure toast. The loading bar stays visible, and pausing writes
		// no history entry.
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		c.pause();
		assertEquals(View.VISIBLE, part(c.get(), 0).findViewById(R.id.ll_loadingbar).getVisibility());
		assertEquals(0, new HistoryDetailDao(RuntimeEnvironment.getApplication()).getAll().size());
	}

	@Test
	public void resumesAtPosition() {
		VideoMainActivity a = open("1002", "雨后的老街", "75000").get();
		VideoView vv = (VideoView) a.findViewById(R.id.vv_video);
		assertEquals(75000, vv.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
	}

	@Test
	public void likesSharesAndKeepsTheVideo() throws Exception {
		String user = "video_fan";
		register(user);
		// The server's score is copied into USERINFO so that a change after sharing can be
		// detected.
		int score = UserApi.find(user).score;
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		sp.edit().putString("Score", String.valueOf(score)).commit();
		VideoMainActivity a = open("1008", "海边日落延时", null).get();
		TextView count = (TextView) a.findViewById(R.id.txt_zancount);
		int likes = Integer.parseInt(VideoApi.media("1008").getString("digCount"));
		assertEquals(String.valueOf(likes), count.getText().toString());
		a.findViewById(R.id.ib_zan).performClick();
		// A like raises the shown count and the server's digCount by one, and starts an animation
		// on the +1 view.
		waitFor(() -> count.getText().toString().equals(String.valueOf(likes + 1)));
		assertEquals(String.valueOf(likes + 1), VideoApi.media("1008").getString("digCount"));
		assertNotNull(a.findViewById(R.id.zan_and_one).getAnimation());

		// The size before the click is the index the new share entry will get.
		int shares = FrontiaSocialShare.shared.size();
		a.findViewById(R.id.fx).performClick();
		// Sharing awards points: the stored Score changes to the server's new value, which must
		// exceed the starting one.
		waitFor(() -> !sp.getString("Score", "").equals(String.valueOf(score)));
		FrontiaSocialShareContent shared = FrontiaSocialShare.shared.get(shares);
		assertEquals("海边日落延时", shared.getTitle());
		assertEquals("http://media.example/upload/video/1008.mp4", shared.getLinkUrl());
		assertEquals("http://media.example/upload/img/1008.png", shared.getImageUri().toString());
		assertTrue(ShadowToast.showedToast("分享成功！"));
		assertEquals(String.valueOf(UserApi.find(user).score), sp.getString("Score", ""));
		assertTrue(UserApi.find(user).score > score);

		a.findViewById(R.id.btn_sc).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite is kept on the server; the user's media-pack list answers it first.
		JSONObject pack = new JSONArray(NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mymediapack&forapp=1&UserName=" + user)).getJSONObject(0);
		assertEquals("1008", pack.getString("ID"));
		assertEquals("海边日落延时", pack.getString("Title"));
	}

	@Test
	public void likeAndFavouriteNeedLoginAndLikeOnceInTenMinutes() {
		logIn("", "");
		VideoMainActivity a = open("1006", "猫咪追逐毛线球", null).get();
		a.findViewById(R.id.ib_zan).performClick();
		// A like without login starts LoginActivity from the activity; the favourite shows a toast
		// and starts it from the application.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_sc).performClick();
		assertEquals("请您先登录后再收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		logIn("video_voter", "1");
		TextView count = (TextView) a.findViewById(R.id.txt_zancount);
		String shown = count.getText().toString();
		a.findViewById(R.id.ib_zan).performClick();
		waitFor(() -> !count.getText().toString().equals(shown));
		String once = count.getText().toString();
		// A second like straight after the first is refused with the ten-minute toast, and the
		// count keeps the value from the first like.
		a.findViewById(R.id.ib_zan).performClick();
		waitFor(() -> "10分钟内不可再投此视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(once, count.getText().toString());
	}
}
