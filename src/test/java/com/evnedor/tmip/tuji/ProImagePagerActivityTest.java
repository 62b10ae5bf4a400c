/*
 * Drives the picture-gallery screen under Robolectric against the backend that setUp starts, and
 * checks paging, the comment counter, comment posting, favourites and sharing. Each test builds
 * the screen through open(), which passes the gallery extras, including three comma-separated
 * picture addresses. Login state lives in the USERINFO preferences, which
 * PingLunActivityTest.logIn fills. Answers from the network come back asynchronously, so those
 * results are polled with TestSupport.waitFor instead of being asserted at once.
 */
package com.evnedor.tmip.tuji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShare;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.stub.Backend;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.tuwen.PingLunActivity;
import com.evnedor.tmip.tuwen.PingLunActivityTest;
import com.evnedor.tmip.util.NetWorkTool;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProImagePagerActivityTest {

	/**
	 * Three comma-separated addresses; the pager makes one page per address, so the page count of
	 * 3 and the "1/3" label follow from this value. A stored favourite must also equal this whole
	 * string.
	 */
	static final String PICS = "http://portal.example/upload/news/n102_1.png,http://portal.example/upload/news/n102_2.png,"
			+ "http://portal.example/upload/news/n102_3.png";

	@Before
	public void setUp() {
		Backend.start();
	}

	private Activity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProImagePagerActivity.class).putExtra("PicsUrl", PICS)
				.putExtra("ID", "n102").putExtra("Title", "图说城市新变化：十年街景对比").putExtra("Other1", "同一街角十年前后的照片对比。")
				.putExtra("SmallPicUrl", "http://portal.example/upload/news/n102.png").putExtra("isPics", "1");
		// setup() runs create, start and resume, so the views exist and the first loads have begun
		// when open() returns.
		return Robolectric.buildActivity(ProImagePagerActivity.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesPicturesCommentsFavouritesAndShares() throws Exception {
		String uid = PingLunActivityTest.logIn("tj_user");
		// One comment is added before the screen opens, so the title-bar counter must read 1 once
		// the count has loaded.
		NetWorkTool.GetJsonStrByURL(PingLunActivityTest.COMMENTS + "AddComment&Rid=n102&comment=first&userId=" + uid);
		Activity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3", text(a, R.id.txtcount));
		TestSupport.waitFor(() -> text(a, R.id.titlebar_gentie).equals("跟帖(1)"));
		// instantiateItem builds the page at index 1, the second picture, directly, so its image
		// load can be watched without swiping. The wait needs both a drawable and a hidden loading
		// indicator.
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		PhotoView photo = (PhotoView) page.findViewById(R.id.image);
		TestSupport.waitFor(() -> photo.getDrawable() != null && page.findViewById(R.id.loading).getVisibility() == View.GONE);
		// The counter is the position plus one over the page count: index 2 of 3 gives "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.txtcount));

		// The comment entry reacts to a raw touch-down rather than a click, so an ACTION_DOWN at
		// (0,0) is dispatched to it.
		a.findViewById(R.id.tuji_pinglun).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		PingLunActivityTest.send("好看");
		// The comment screen starts only after the post is answered, hence the wait on peek;
		// getNextStartedActivity then takes that intent off the queue.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(PingLunActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("n102", comments.getStringExtra("ID"));
		// GetComment lists the newest comment first, so the comment just posted sits at index 0,
		// ahead of "first".
		assertEquals("好看", new JSONArray(NetWorkTool.GetJsonStrByURL(PingLunActivityTest.COMMENTS + "GetComment&rid=n102"))
				.getJSONObject(0).getString("Content"));

		ShouCang_XinXiDao dao = new ShouCang_XinXiDao(a);
		// The first click stores the gallery as a favourite with its full picture list. The second
		// click removes it, so getByRID then answers null.
		a.findViewById(R.id.shoucang_pic_bt).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PICS, dao.getByRID("n102").getPicsUrl());
		a.findViewById(R.id.shoucang_pic_bt).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(dao.getByRID("n102"));

		a.findViewById(R.id.newsDe_layout_fenxiang).performClick();
		// The share result is posted to the main looper; idling runs it before the last shared
		// entry is read.
		shadowOf(a.getMainLooper()).idle();
		assertEquals("http://weishi.example//share/shares.aspx?id=n102",
				FrontiaSocialShare.shared.get(FrontiaSocialShare.shared.size() - 1).getLinkUrl());
		assertTrue(ShadowToast.showedToast("分享成功！"));
		assertNotNull(NetWorkTool.GetJsonStrByURL("http://weishi.example//share/shares.aspx?id=n102"));
	}

	@Test
	public void favouriteNeedsLoginAndAFavouriteShowsOnReopening() throws Exception {
		// No user is logged in here, so the favourite click shows the login toast and starts
		// LoginActivity instead of storing anything.
		Activity a = open();
		a.findViewById(R.id.shoucang_pic_bt).performClick();
		assertEquals("请您先登录后再收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A favourite for n102 is written straight into the database. The next screen must
		// therefore show the filled favourite icon when it opens, and a click must remove it even
		// though the logged-in user differs from the stored owner.
		new ShouCang_XinXiDao(a).addTuJi("n102", "t", "1", PICS, "", "", "someone");
		Activity b = open();
		assertEquals(R.drawable.shoucang11, shadowOf(b.findViewById(R.id.imageView3).getBackground()).getCreatedFromResId());
		PingLunActivityTest.logIn("tj_user2");
		b.findViewById(R.id.shoucang_pic_bt).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedCommentIsToldAndClosesTheProgressDialog() throws Exception {
		PingLunActivityTest.logIn("tj_user3");
		// The stored ID is replaced with one the backend does not know, so the post is refused.
		// The test then needs both the failure toast and a dismissed progress dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).edit().putString("ID", "no-such-id").commit();
		Activity a = open();
		a.findViewById(R.id.tuji_pinglun).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		PingLunActivityTest.send("好看");
		TestSupport.waitFor(() -> "评论失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
