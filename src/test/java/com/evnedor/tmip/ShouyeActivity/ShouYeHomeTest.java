/*
 * Drives the home page hosted in MainActivity against the stub Backend, whose routes map is
 * reached by reflection so single tests can swap in their own answers and put the originals back.
 * home() starts the whole main screen and waits for the full feed. startAnswering instead starts
 * the page alone behind routes that block on a latch, so a test decides when the fetch threads get
 * their answer. The helpers read sections, rows and texts through the list adapter, stepping past
 * header rows. checkFeed holds the feed expected from both the online start and the cached start.
 */
package com.evnedor.tmip.ShouyeActivity;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.evnedor.stub.Backend;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.MainView.LocalActivityManagerSupport;
import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.huodong.ChildBrowserActivityTest;
import com.evnedor.tmip.huodong.ChildBrowser_activity;
import com.evnedor.tmip.pindao.Video_Act;
import com.evnedor.tmip.toupiao.ToupiaoIndexAct;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home page (page "A" of MainActivity): feed, cache, what it opens, top bar. */
@RunWith(RobolectricTestRunner.class)
public class ShouYeHomeTest {

	@Before
	public void setUp() {
		// Runs before each test so the page's fetches have the stub Backend to answer them.
		Backend.start();
	}

	/** Starts MainActivity and returns its page "A" once the ads and the sections are shown. */
	private ShouYe_Activity home() {
		// Enabled before MainActivity is built, because the page is hosted as activity "A" of the
		// main screen's LocalActivityManager, which is read here from its private manager field.
		LocalActivityManagerSupport.enable();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalActivityManager manager = ReflectionHelpers.getField(main, "manager");
		ShouYe_Activity home = (ShouYe_Activity) manager.getActivity("A");
		// Five slides and four sections make the full feed that checkFeed expects; waitFor idles
		// the main looper between checks, so fetch results get handled.
		waitFor(() -> slides(home).getAdapter() != null && slides(home).getAdapter().getCount() == 5
				&& sections(home) == 4);
		return home;
	}

	private static ViewPager slides(ShouYe_Activity home) {
		return (ViewPager) home.findViewById(R.id.shouye_viewpager);
	}

	private static ListView list(ShouYe_Activity home) {
		return (ListView) home.findViewById(R.id.shouye_listview);
	}

	/** The number of sections (the list's rows besides its headers and footers). */
	private static int sections(ShouYe_Activity home) {
		ListView lv = list(home);
		// An adapter that is still null counts as no sections. Otherwise headers and footers are
		// subtracted: for example, 6 rows with one header and one footer give 4.
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ShouYe_Activity home, int section) {
		ListView lv = list(home);
		// The section index is shifted by the header count because the ListView's adapter counts
		// its header rows first; a null convertView builds a fresh row on each call.
		return lv.getAdapter().getView(section + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		// Pops the next started Intent, so each call sees a new one and gets null once none is
		// left; assertNull(started()) relies on this.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> target, Intent intent, String... extras) {
		assertEquals(target.getName(), intent.getComponent().getClassName());
		// extras alternates key and value, so it must have an even length. Each pair checks the
		// string extra under that key and uses the key as the failure message.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	@Test
	public void feedComesFromTheInterfacesAndIsShownFromTheCacheWhenOffline() {
		ShouYe_Activity home = home();
		checkFeed(home);
		// The first online start must have written the ads into the SHOUYE_HUANCUN preferences, so
		// an offline start has something to show.
		assertNotEquals("", home.getSharedPreferences("SHOUYE_HUANCUN", Context.MODE_PRIVATE)
				.getString("shouye_addata", ""));

		// a start whose fetches get no answer, handled before the cached feed's messages
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		// A copy of the original handlers lets the finally block restore every route even if the
		// wait fails.
		Map<String, Backend.Handler> served = new HashMap<String, Backend.Handler>(routes);
		// Every route now answers null, as a server that gives nothing back would.
		routes.replaceAll((k, h) -> r -> null);
		try {
			// Only create() runs, so the main looper does not handle the answers before the wait.
			// answered gets no message kinds here, so it waits until two messages of what 101 are
			// queued on myhandler, or until 15 s pass; then idle() handles them.
			ShouYe_Activity failed = Robolectric.buildActivity(ShouYe_Activity.class).create().get();
			Handler handler = ReflectionHelpers.getField(failed, "myhandler");
			answered(() -> TestSupport.queued(handler, 101) == 2, handler);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			routes.putAll(served);
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start must take its feed from the cache and show the
		// network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShouYe_Activity offline = home();
		checkFeed(offline);
		assertTrue(ShadowToast.showedToast("请检查网络!"));
	}

	/**
	 * Route keys are an interface path, a bar, and then a second part, which is empty for the ads
	 * route.
	 */
	private static final String ADS = "/interface/iads.ashx|", SECTIONS = "/interface/getinfo.ashx|getmediashouye";

	/** The routes startAnswering replaced, put back after the test, when the page's fetches have asked. */
	private final Map<String, Backend.Handler> replaced = new HashMap<String, Backend.Handler>();

	@After
	public void restoreRoutes() {
		// Runs after every test; when a test replaced nothing, putAll adds nothing.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		routes.putAll(replaced);
	}

	/** Starts the home page alone, its ads and sections answered by answer(served) once release is counted down. */
	private ActivityController<ShouYe_Activity> startAnswering(CountDownLatch release,
			UnaryOperator<Backend.Handler> answer) {
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		for (String key : new String[] { ADS, SECTIONS }) {
			// putIfAbsent keeps the first, original handler, so calling startAnswering twice in
			// one test never records a wrapper as the handler to restore.
			replaced.putIfAbsent(key, routes.get(key));
			// answer receives the current handler, so a test can serve its own text or edit what
			// the original would return.
			Backend.Handler h = answer.apply(routes.get(key));
			// The wrapper blocks the fetch thread on release before answering. A latch of 0
			// therefore answers at once, and a latch of 1 holds the answer until the test counts
			// it down.
			routes.put(key, r -> {
				release.await();
				return h.handle(r);
			});
		}
		// setup() takes the page through create, start, resume and visible, so with a latch of 0
		// the answer may already be handled when this returns.
		return Robolectric.buildActivity(ShouYe_Activity.class).setup();
	}

	@Test
	public void anEmptyAnswerLeavesTheCachedSlidesAndSectionsWhole() {
		// home() runs first only to fill the cache with the full feed.
		home();
		CountDownLatch release = new CountDownLatch(1);
		// Once released, both routes answer an empty JSON array.
		ShouYe_Activity home = startAnswering(release, served -> r -> "[]").get();
		// Before release, the four sections can only have come from the cache.
		assertEquals(4, sections(home));
		Handler handler = ReflectionHelpers.getField(home, "myhandler");
		release.countDown();
		// Waits for the two 101 messages sent by the released fetches, then handles them; the
		// sections and the slides behind them must survive the empty answer.
		answered(() -> TestSupport.queued(handler, 101) == 2, handler);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, sections(home));
		List<View> views = ReflectionHelpers.getField(home, "viewpager_views");
		// Slide 2 still opens its video with the cached ID and title.
		views.get(2).performClick();
		assertOpens(VideoMainActivity.class, started(), "ID", "1005", "Title", "街头吉他弹唱");
	}

	@Test
	public void aFocusLineTheAnswerNoLongerHasOpensNothing() {
		home();
		// A latch of 0 never blocks. The answer is the original feed with the second entry of the
		// first object's jsonResource removed, when that key is present.
		ShouYe_Activity home = startAnswering(new CountDownLatch(0), served -> r -> {
			JSONArray all = new JSONArray(served.handle(r).toString());
			JSONObject first = all.getJSONObject(0);
			if (first.has("jsonResource")) {
				first.getJSONArray("jsonResource").remove(1);
			}
			return all;
		}).get();
		// One focus line left in XinwenDatas shows that the edited answer has been taken.
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(home, "XinwenDatas")).size() == 1);
		list(home).findViewById(R.id.txt_jinrijindian_02).performClick();
		// The second focus line's view still exists in the list but has no data behind it, so
		// clicking it must start nothing.
		assertNull(started());
	}

	@Test
	public void aSectionWithoutVideosShowsAnEmptyGridInAReusedRow() {
		// Appends a fifth section that has a channel but an empty medias array.
		ShouYe_Activity home = startAnswering(new CountDownLatch(0), served -> r -> {
			JSONArray all = new JSONArray(served.handle(r).toString());
			return all.put(new JSONObject().put("chid", "ch09").put("chName", "空").put("medias", new JSONArray()));
		}).get();
		waitFor(() -> sections(home) == 5);
		ListView lv = list(home);
		// Builds the row of section 1, which has videos, then hands it to getView for the empty
		// section 4 as its convertView. This checks that reuse replaces both the title and the
		// grid's adapter.
		View reused = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), null, lv);
		lv.getAdapter().getView(4 + lv.getHeaderViewsCount(), reused, lv);
		assertEquals("空", text(reused, R.id.item_title));
		assertEquals(0, ((GridView) reused.findViewById(R.id.shouye_gridview)).getAdapter().getCount());
	}

	@Test
	public void backAsksFirstAndOnlyLeaveQuits() {
		ShouYe_Activity home = Robolectric.buildActivity(ShouYe_Activity.class).setup().get();
		// Both down and up are sent, since one back press arrives as these two key events.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// The first back press only shows the confirm dialog, so the page stays open.
		assertFalse(home.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出", shadowOf(ask).getMessage().toString());
		// The positive button is the choice to leave, and it finishes the page.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aDestroyedHomeTakesNoLateAnswerNorSlideTurn() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// served -> served keeps the original answers but still holds them behind the latch, so
		// the fetches answer only after destroy.
		ActivityController<ShouYe_Activity> started = startAnswering(release, served -> served);
		Handler handler = ReflectionHelpers.getField(started.get(), "myhandler");
		started.pause().stop().destroy();
		release.countDown();
		// Waits until the late answers are queued as messages of what 111 and 222, two in all. It
		// then sleeps 5.5 s, longer than the slideshow's 5 s first delay, and idles. There is no
		// assertion: the test passes when handling these after destroy throws nothing.
		answered(() -> TestSupport.queued(handler, 111) + TestSupport.queued(handler, 222) == 2, handler);
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void checkFeed(ShouYe_Activity home) {
		// the caption names the slide shown (the slideshow advances every 3 s after 5 s)
		String[] ads = { "春季社区活动报名开始", "地铁新线本周末开通", "街头吉他弹唱", "体育", "最美街拍投票" };
		// The caption is looked up by the slide currently shown, because the slideshow may have
		// turned during the waits.
		assertEquals(ads[slides(home).getCurrentItem()], text(list(home), R.id.txt_shouye_ad));
		assertEquals("地铁新线本周末开通，沿线站点一览", text(list(home), R.id.txt_jinrijindian_01));
		assertEquals("图说城市新变化：十年街景对比", text(list(home), R.id.txt_jinrijindian_02));
		// section 0: no title, the three most liked; then one titled section per channel
		View first = row(home, 0);
		assertEquals(View.GONE, first.findViewById(R.id.ll_title).getVisibility());
		GridView grid = (GridView) first.findViewById(R.id.shouye_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("海边日落延时", text(grid.getAdapter().getView(0, null, grid), R.id.shouye_item_name));
		String[] channels = { "新闻", "娱乐", "体育" };
		for (int i = 1; i <= 3; i++) {
			View row = row(home, i);
			assertEquals(channels[i - 1], text(row, R.id.item_title));
			assertEquals(i == 1 ? 9 : 4, ((GridView) row.findViewById(R.id.shouye_gridview)).getAdapter().getCount());
		}
	}

	@Test
	public void slidesFocusLinesSectionsAndTopBarOpenTheirScreens() {
		ShouYe_Activity home = home();
		List<View> views = ReflectionHelpers.getField(home, "viewpager_views");
		// viewpager_views holds one view per slide; clicking each one shows which screen and
		// extras that slide leads to.
		views.get(0).performClick();
		Intent page = started();
		assertOpens(ChildBrowser_activity.class, page, "PageUrl", "http://ads.example/upload/ad/201.html",
				"DIS", "春季社区活动报名开始");
		// The opened page is really built and shared, to check that the slide's caption and
		// picture become the share's title and image.
		FrontiaSocialShareContent shared = ChildBrowserActivityTest
				.share(Robolectric.buildActivity(ChildBrowser_activity.class, page).setup().get());
		assertEquals("春季社区活动报名开始", shared.getTitle());
		assertEquals("http://ads.example/upload/ad/201.png", shared.getImageUri().toString());
		views.get(1).performClick();
		assertOpens(ZiXunDetailActivity.class, started(), "ID", "n101", "ProductID", "252", "Title", "地铁新线本周末开通",
				"SmallPicUrl", "http://ads.example/upload/ad/202.png", "Other1", "新线全长二十公里，沿线新增六座车站。", "EID", "");
		views.get(2).performClick();
		assertOpens(VideoMainActivity.class, started(), "ID", "1005", "Title", "街头吉他弹唱");
		views.get(3).performClick();
		assertOpens(Video_Act.class, started(), "ID", "ch03", "Channel", "体育");
		views.get(4).performClick();
		assertOpens(ToupiaoIndexAct.class, started(), "AlbumID", "a01");

		// The second focus line opens the same detail screen as a news slide, here with an empty
		// SmallPicUrl.
		list(home).findViewById(R.id.txt_jinrijindian_02).performClick();
		assertOpens(ZiXunDetailActivity.class, started(), "ID", "n102", "ProductID", "252", "Title",
				"图说城市新变化：十年街景对比", "SmallPicUrl", "", "Other1", "同一街角十年前后的照片对比。", "EID", "");

		View row = row(home, 1);
		row.findViewById(R.id.item_more).performClick();
		assertOpens(Video_Act.class, started(), "ID", "ch01", "Channel", "新闻");
		GridView grid = (GridView) row.findViewById(R.id.shouye_gridview);
		// performItemClick at position 0 stands for a tap on the grid's first video.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertOpens(VideoMainActivity.class, started(), "ID", "1004", "Title", "夜市里的手艺人");
		// section 0 has no channel: its "more" opens nothing
		row(home, 0).findViewById(R.id.item_more).performClick();
		assertNull(started());

		home.findViewById(R.id.chehua).performClick();
		// menu is a static field of MainActivity, so the side menu's state can be read from here.
		assertTrue(MainActivity.menu.isMenuShowing());
		// Entries of the side menu, found through the page, open the login screen and the play
		// history screen.
		home.findViewById(R.id.center_myselfcenter).performClick();
		assertOpens(LoginActivity.class, started());
		home.findViewById(R.id.mybofanglishi_enter).performClick();
		assertOpens(BoFangHistoryActivity.class, started());
	}
}
