/*
 * Tests the news feed: a two-page ad pager above a list of ten rows with a load-more footer, rows
 * that open the gallery, article or topic screen, and the caching of ads and the first page in
 * TUWEN_HUANCUN. The static helpers rows, row, text, loadMore, click, fetched and ran are shared
 * with the comment tests. Fetches run as AsyncTasks, so ran queues a marker task behind them on
 * the serial executor, and fetched then idles the main looper to deliver the answer.
 * startWithFirstPage swaps the first-page route to delay or blank its answer, then puts the
 * original back.
 */
package com.evnedor.tmip.tuwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.tuji.ProImagePagerActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.zhuanti.ZhuantiListAct;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TuWenActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** The rows of a list made of two header rows, the items and the load-more footer. */
	public static int rows(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// Counts only the wrapped adapter's items, so headers and footer are excluded. A list with
		// no adapter yet counts 0, which lets waitFor poll it before loading ends.
		return a == null || a.getWrappedAdapter() == null ? 0 : a.getWrappedAdapter().getCount();
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static View row(ListView lv, int position) {
		// Passing null builds a fresh row view on every call. Positions include the headers, so in
		// the feed position 2 is the first item.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Clicks the footer and lets the two-second delay pass. */
	public static void loadMore(ListView lv) {
		// The footer is the last adapter position; its content view is the part that takes the
		// click.
		row(lv, lv.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		// The load waits two seconds on the main looper, so the fake clock is advanced that far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	public static Intent click(Activity a, ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, 0);
		// Takes the started intent off the queue, so each click must be read before the next one.
		return shadowOf(a).getNextStartedActivity();
	}

	private Activity start(ViewPager[] pager) {
		Activity a = Robolectric.buildActivity(TuWenActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_command);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_ad);
		// The one-element array carries the ad pager back to the caller alongside the activity.
		pager[0] = vp;
		TestSupport.waitFor(() -> rows(lv) == 10 && vp.getAdapter() != null && vp.getAdapter().getCount() == 2);
		return a;
	}

	@Test
	public void feedShowsAdsAndRowsLoadsMoreAndCachesTheAds() {
		ViewPager[] vp = new ViewPager[1];
		Activity a = start(vp);
		ListView lv = (ListView) a.findViewById(R.id.lv_command);
		// The pager height is 160 dp converted to pixels and rounded; at density 1.5 that is 240
		// px.
		assertEquals(Math.round(160 * a.getResources().getDisplayMetrics().density), vp[0].getHeight());
		View newest = row(lv, 2);
		assertEquals("城市绿道全线贯通", text(newest, R.id.command_title));
		assertEquals("绿道全长六十公里。", text(newest, R.id.command_content));
		// The newest row has no channel badge; rows 8 and 10 carry the gallery and topic badges
		// checked below.
		assertNull(newest.findViewById(R.id.command_channel_img).getBackground());
		// The row picture loads asynchronously and ends up as a BitmapDrawable background.
		TestSupport.waitFor(() -> newest.findViewById(R.id.command_img).getBackground() instanceof BitmapDrawable);
		assertEquals("本市新增两条公交线路连接新", text(row(lv, 7), R.id.command_title));
		assertEquals(R.drawable.tj, shadowOf(row(lv, 8).findViewById(R.id.command_channel_img).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.zt, shadowOf(row(lv, 10).findViewById(R.id.command_channel_img).getBackground()).getCreatedFromResId());

		loadMore(lv);
		// The second page adds two items, 12 in all, so position 13 holds the twelfth item.
		TestSupport.waitFor(() -> rows(lv) == 12);
		assertEquals("地铁新线本周末开通，沿线站", text(row(lv, 13), R.id.command_title));

		SharedPreferences sp = a.getSharedPreferences("TUWEN_HUANCUN", Context.MODE_PRIVATE);
		// Once loaded, the ad data is stored as a JSON string; the ad title is looked for inside
		// it.
		assertTrue(sp.getString("tuwen_addata", "").contains("图说城市新变化"));
	}

	@Test
	public void rowsOpenGalleryArticleOrTopicAndAnAdOpensTheArticle() {
		ViewPager[] vp = new ViewPager[1];
		Activity a = start(vp);
		ListView lv = (ListView) a.findViewById(R.id.lv_command);

		// Position 8 is a gallery row. Its intent carries isPics "1", and the gallery shows "1/2"
		// for its two pictures, with title and summary joined by a newline.
		Intent gallery = click(a, lv, 8);
		assertEquals(ProImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("n106", gallery.getStringExtra("ID"));
		assertEquals("1", gallery.getStringExtra("isPics"));
		Activity g = Robolectric.buildActivity(ProImagePagerActivity.class, gallery).setup().get();
		assertEquals("1/2", ((TextView) g.findViewById(R.id.txtcount)).getText().toString());
		assertEquals("江边夜景组图\n江边灯光秀每晚七点开始。", ((TextView) g.findViewById(R.id.tvcontent)).getText().toString());

		// Position 2, a plain article, opens the detail screen with ProductID and EID extras, and
		// the title comes through to the title bar.
		Intent article = click(a, lv, 2);
		assertEquals(ZiXunDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("n112", article.getStringExtra("ID"));
		assertEquals("252", article.getStringExtra("ProductID"));
		assertEquals("5112", article.getStringExtra("EID"));
		Activity d = Robolectric.buildActivity(ZiXunDetailActivity.class, article).setup().get();
		assertEquals("城市绿道全线贯通", ((TextView) d.findViewById(R.id.titlebar_title)).getText().toString());

		// Position 10, a topic, opens the topic list with ProductID 31, which loads ten rows of
		// its own.
		Intent topic = click(a, lv, 10);
		assertEquals(ZhuantiListAct.class.getName(), topic.getComponent().getClassName());
		assertEquals("31", topic.getStringExtra("ProductID"));
		Activity t = Robolectric.buildActivity(ZhuantiListAct.class, topic).setup().get();
		assertEquals("城市公园赏花地点和花期汇总。", ((TextView) t.findViewById(R.id.tv_zhuanti_zhaiyao)).getText().toString().trim());
		ListView items = (ListView) t.findViewById(R.id.list_zhuanti);
		TestSupport.waitFor(() -> rows(items) == 10);

		((View) vp[0].getAdapter().instantiateItem(vp[0], 0)).performClick();
		// Clicking the first ad page opens the article screen like a row does, but with an empty
		// EID.
		Intent ad = shadowOf(a).getNextStartedActivity();
		assertEquals(ZiXunDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("n102", ad.getStringExtra("ID"));
		assertEquals("图说城市新变化", ad.getStringExtra("Title"));
		assertEquals("", ad.getStringExtra("EID"));
	}

	/** Waits for the list fetch started last: AsyncTask's serial executor runs tasks in order. */
	public static void fetched() throws Exception {
		// ran() only waits for the background work; idling the main looper afterwards delivers its
		// answer to the screen.
		ran();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the list fetch started last without running the main looper, where its answer waits. */
	public static void ran() throws Exception {
		// The marker task does nothing. Because the serial executor runs tasks one at a time in
		// the order queued, get() returns only after every earlier task has finished.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
	}

	/** Starts the screen online, its first page answered by answer(served), and waits for its fetch. */
	private static Activity startWithFirstPage(UnaryOperator<Backend.Handler> answer) throws Exception {
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		// Route key for the first page: lower-cased path and jsonType joined by a bar.
		String firstPage = "/interface/iindex.ashx|getshishixialadata";
		Backend.Handler served = routes.get(firstPage);
		// The handler to install is built from the one served now, so a wrapper can delay or pass
		// through the normal answer.
		routes.put(firstPage, answer.apply(served));
		try {
			Activity a = Robolectric.buildActivity(TuWenActivity.class).setup().get();
			// The first fetch is awaited inside try, so it is answered by the swapped handler
			// before finally restores the original, even if setup throws.
			fetched();
			return a;
		} finally {
			routes.put(firstPage, served);
		}
	}

	@Test
	public void anOnlineStartWithALongCacheEndsWithTheAnsweredFirstPageAlone() throws Exception {
		JSONArray page = new JSONArray(NetWorkTool.GetJsonStrByURL(
				"http://portal.example/Interface/IIndex.ashx?jsonType=getshishixialadata&CHID=&getNum=12"));
		JSONArray cache = new JSONArray();
		// The cached first page is the live page repeated a thousand times over.
		for (int i = 0; i < 1000 * page.length(); i++) {
			cache.put(page.get(i % page.length()));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("TUWEN_HUANCUN", Context.MODE_PRIVATE).edit()
				.putString("tuwen_dedata", cache.toString()).commit();
		ListView lv = (ListView) startWithFirstPage(served -> r -> {
			// The first-page answer is held back 300 ms; once it arrives, the list must show the
			// ten answered rows alone, not the large cache.
			Thread.sleep(300);
			return served.handle(r);
		}).findViewById(R.id.lv_command);
		assertEquals(10, rows(lv));
		assertEquals("城市绿道全线贯通", text(row(lv, 2), R.id.command_title));
		assertEquals("本市新增两条公交线路连接新", text(row(lv, 7), R.id.command_title));
	}

	@Test
	public void offlineTheCachedAdsAndLastFirstPageShowAndStayCached() throws Exception {
		ListView more = (ListView) start(new ViewPager[1]).findViewById(R.id.lv_command);
		loadMore(more);
		TestSupport.waitFor(() -> rows(more) == 12);
		// A second load-more runs to completion before the first page is blanked.
		loadMore(more);
		fetched();
		// A null first-page answer must leave the cached first page in place, because the offline
		// start below still shows it.
		startWithFirstPage(served -> r -> null);
		String ads = RuntimeEnvironment.getApplication().getSharedPreferences("TUWEN_HUANCUN", Context.MODE_PRIVATE)
				.getString("tuwen_addata", "");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the next screen starts offline and must fill both the pager and
		// the list from the cache.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = Robolectric.buildActivity(TuWenActivity.class).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_ad);
		ListView lv = (ListView) a.findViewById(R.id.lv_command);
		TestSupport.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2 && rows(lv) == 10);
		assertEquals("城市绿道全线贯通", text(row(lv, 2), R.id.command_title));
		// The offline start leaves the stored ad data unchanged.
		assertEquals(ads, a.getSharedPreferences("TUWEN_HUANCUN", Context.MODE_PRIVATE).getString("tuwen_addata", ""));
	}

	@Test
	public void aLoadMoreOnAnEmptyListLoadsTheFirstPage() throws Exception {
		// With the first page blanked the list stays empty; load-more then fetches the first page
		// instead of a second one, giving ten rows.
		ListView lv = (ListView) startWithFirstPage(served -> r -> null).findViewById(R.id.lv_command);
		assertEquals(0, rows(lv));
		loadMore(lv);
		fetched();
		assertEquals(10, rows(lv));
		assertEquals("城市绿道全线贯通", text(row(lv, 2), R.id.command_title));
	}

	@Test
	public void aLoadEndingAfterTheScreenIsLeftIsDropped() throws Exception {
		ActivityController<TuWenActivity> c = Robolectric.buildActivity(TuWenActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lv_command);
		TestSupport.waitFor(() -> rows(lv) == 10);
		loadMore(lv);
		// The load-more fetch has run, but its answer still waits on the main looper. Destroying
		// the screen first and idling afterwards delivers it late; the test passes if that throws
		// nothing.
		ran();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
