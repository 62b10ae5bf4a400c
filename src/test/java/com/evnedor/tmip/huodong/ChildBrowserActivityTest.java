/*
 * Opens the page viewer with chosen extras and checks what it loads, what it shares and how it
 * handles links. Every screen opens on the same PAGE through open(). share() presses the share
 * button and returns the entry this press added to FrontiaSocialShare.shared; ShouYeHomeTest uses
 * this helper too. The points test registers a fresh user through the stub user interface and
 * stores the name and score in the USERINFO preferences. It then follows the score the server
 * grants into those preferences and into the toast.
 */
package com.evnedor.tmip.huodong;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;

import org.apache.cordova.WebViewPlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The page viewer: loads the page, shares it (points when logged in), sends SMS links. */
@RunWith(RobolectricTestRunner.class)
public class ChildBrowserActivityTest {

	static final String PAGE = "http://news.example/huodong/event1.html";

	@Before
	public void setUp() {
		Backend.start();
	}

	static ChildBrowser_activity open(Intent extras) {
		// PageUrl is always set to PAGE, replacing any value already in extras.
		return Robolectric.buildActivity(ChildBrowser_activity.class, extras.putExtra("PageUrl", PAGE)).setup().get();
	}

	public static FrontiaSocialShareContent share(ChildBrowser_activity a) {
		// shared is a static list that grows by one per share, so the entry at the old size is the
		// one this click made.
		int before = FrontiaSocialShare.shared.size();
		a.findViewById(R.id.btn_share).performClick();
		// The share may not be recorded at once, so the test waits for the list to grow, then
		// idles to run whatever the share posts back.
		waitFor(() -> FrontiaSocialShare.shared.size() > before);
		shadowOf(Looper.getMainLooper()).idle();
		return FrontiaSocialShare.shared.get(before);
	}

	@Test
	public void sharingThePageAwardsPointsToTheUser() throws Exception {
		// The nanoTime suffix gives each run its own user name to register.
		String user = "sharer" + System.nanoTime();
		NetWorkTool.GetJsonStrByURL("http://userinfo.example/interface_CB/IUser.ashx?cz=reg&user=" + user + "&pwd=123456");
		int score = UserApi.find(user).score;
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		// The stored Score is the baseline that the share must change.
		sp.edit().putString("UserName", user).putString("Score", String.valueOf(score)).commit();

		ChildBrowser_activity a = open(new Intent().putExtra("DIS", "春季大赛").putExtra("picurl", "http://news.example/huodong/event1.png"));
		assertEquals("活动详情", ((TextView) a.findViewById(R.id.title_title)).getText().toString());
		assertEquals(PAGE, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());

		FrontiaSocialShareContent shared = share(a);
		// without a tittle extra the share is titled with the app name and DIS
		assertTrue(shared.getTitle().endsWith("春季大赛"));
		assertEquals(PAGE, shared.getLinkUrl());
		assertTrue(ShadowToast.showedToast("分享成功！"));
		// The award arrives later; once the stored score differs, it must equal the server's new
		// score.
		waitFor(() -> !sp.getString("Score", "").equals(String.valueOf(score)));
		int added = UserApi.find(user).score - score;
		assertTrue(added > 0);
		assertEquals(String.valueOf(score + added), sp.getString("Score", ""));
		// The latest toast has a custom view whose tv_money shows the points added, with a plus
		// sign.
		TextView money = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_money);
		assertEquals("+" + added, money.getText().toString());
	}

	@Test
	public void theShareCarriesTheEventsTitleAndText() {
		ChildBrowser_activity a = open(new Intent().putExtra("tittle", "活动").putExtra("CONTENT", "内容")
				.putExtra("picurl", ""));
		FrontiaSocialShareContent shared = share(a);
		assertEquals("活动", shared.getTitle());
		assertEquals("内容", shared.getContent());
		assertEquals(PAGE, shared.getLinkUrl());
	}

	@Test
	public void aTypeExtraHidesTheShareButton() {
		ChildBrowser_activity a = open(new Intent().putExtra("type", "register"));
		assertEquals(View.GONE, a.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void anSmsLinkOpensTheComposer() {
		ChildBrowser_activity a = open(new Intent());
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The WebViewClient is called directly with a customsms link: the part after customsms: up
		// to the semicolon is the number, and the percent-encoded body arrives decoded as
		// sms_body.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "customsms:10690000;body:%E6%8A%A5%E5%90%8D");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690000", sms.getDataString());
		assertEquals("报名", sms.getStringExtra("sms_body"));

		// a link with a number but no body part
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "customsms:10690000");
		// Without a body part, sms_body is an empty string rather than absent.
		sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:10690000", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aPageOpenedWithoutTitleOrPictureIsShared() {
		FrontiaSocialShareContent shared = share(open(new Intent()));
		// With no extras, the share falls back to a fixed title.
		assertEquals("天脉i拍", shared.getTitle());
		assertEquals(PAGE, shared.getLinkUrl());
	}

	@Test
	public void comingBackKeepsThePageTheUserOpened() {
		ActivityController<ChildBrowser_activity> c = Robolectric.buildActivity(ChildBrowser_activity.class,
				new Intent().putExtra("PageUrl", PAGE)).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webview);
		String next = "http://news.example/huodong/event2.html";
		// The client is told of a second page; pausing and resuming must not reload PAGE over it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		c.pause().resume();
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aTouchWorksOnAWebViewWithoutTheOldPrivateFields() {
		WebViewPlus web = new WebViewPlus(RuntimeEnvironment.getApplication());
		// A down then an up event on a bare WebViewPlus; the test passes when neither throws.
		web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		web.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
