/*
 * Tests the hot page: ReDianActivity fetches the most liked media from the stub backend's
 * getredian route, shows the top two in big head cells and the rest in rows of three, keeps the
 * answer in the REDIAN_HUANCUN preferences, and pages on through the list footer. Helpers compute
 * the expected order from media.json, simulate a pull-down gesture, step the activity's private
 * handler so a fetch ends before its result is delivered, and swap the backend's getredian handler
 * for a single start. The tests cover pictures appearing after a refresh, the cached page shown
 * offline, paging until the no-data toast, a one-item answer, row recycling, and a failed first
 * load followed by refreshes and an answer arriving after destroy.
 */
package com.evnedor.tmip.redian;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.posted;
import static com.evnedor.tmip.TestSupport.runWhile;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Hot page: GetReDian's most liked in two big cells, the rest in rows of three, cached. */
@RunWith(RobolectricTestRunner.class)
public class ReDianActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** The media names, most liked first (newest first among equals). */
	static List<String> mostLiked() throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			l.add(media.getJSONObject(i));
		}
		// List.sort is stable, so sorting by date first and then by digCount leaves entries with
		// equal like counts newest first.
		l.sort((x, y) -> y.optString("UploadDate").compareTo(x.optString("UploadDate")));
		// digCount is stored as a string and is parsed before comparing; the larger count comes
		// first.
		l.sort((x, y) -> Integer.parseInt(y.optString("digCount")) - Integer.parseInt(x.optString("digCount")));
		List<String> names = new ArrayList<String>();
		for (JSONObject m : l) {
			names.add(m.getString("Name"));
		}
		return names;
	}

	static String text(View v, int first, int second) {
		return ((TextView) v.findViewById(first)).getText().toString() + ((TextView) v.findViewById(second)).getText();
	}

	/** A finger pulling the list down by dy pixels and letting go. */
	static void pullDown(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at y = 10, then move and up at 10 + dy: a 400 px pull goes from 10 to 410.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	/**
	 * Runs the looper until the pull's task, 2 s later, has started the fetch; then lets the fetch
	 * thread, which changes the shown list's data, finish before the looper runs on.
	 */
	static void fetched(ReDianActivity a) {
		// The handler is private, so it is read by reflection.
		Handler handler = ReflectionHelpers.getField(a, "mHandler");
		runWhile(() -> posted(handler));
		answered(handler, ReDianActivity.LOADDATA_SUCCESS, ReDianActivity.LOADDATA_FAIL);
	}

	@Test
	public void hotVideosShowWithPicturesRefreshAndOpen() throws Exception {
		ReDianActivity a = Robolectric.buildActivity(ReDianActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitFor(() -> list.getAdapter() != null);
		// Position 0 is the pull header; position 1 is the head with the two big cells.
		View head = list.getAdapter().getView(1, null, list);
		List<String> names = mostLiked();
		assertEquals(names.get(0), text(head, R.id.head_txt_rl1_01, R.id.head_txt_rl1_02));
		assertEquals(names.get(1), text(head, R.id.head_txt_rl2_01, R.id.head_txt_rl2_02));
		// the rest of the five most liked, first in the rows of three (first six letters in _02)
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(names.get(2), text(row, R.id.txt_rl1_02, R.id.txt_rl01_01));
		assertEquals(names.get(4), text(row, R.id.txt_rl3_02, R.id.txt_rl3_01));
		// The first answer is kept in the preferences; the offline test depends on this cache.
		assertTrue(a.getSharedPreferences("REDIAN_HUANCUN", 0).getString("redian_data", "").contains(names.get(0)));

		// a pull down fetches again; the pictures, loaded meanwhile, now paint the cells
		pullDown(list, 400);
		// Steps the handler through the refresh that the pull starts.
		fetched(a);
		waitFor(() -> head.findViewById(R.id.head_rl01).getBackground() instanceof BitmapDrawable);
		waitFor(() -> list.getAdapter().getView(2, null, list).findViewById(R.id.rl1)
				.getBackground() instanceof BitmapDrawable);

		// The second big cell opens the second most liked video.
		head.findViewById(R.id.head_rl02).performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(names.get(1), video.getStringExtra("Title"));
	}

	@Test
	public void offlineTheCachedFirstPageShowsAfterALoadMore() throws Exception {
		ReDianActivity online = Robolectric.buildActivity(ReDianActivity.class).setup().get();
		ListView more = (ListView) online.findViewById(R.id.xlistview);
		waitFor(() -> more.getAdapter() != null);
		int count = more.getAdapter().getCount();
		// The footer click requests the next page; the count must grow before the network goes
		// away.
		more.getAdapter().getView(count - 1, null, more).findViewById(R.id.xlistview_footer_content).performClick();
		fetched(online);
		waitFor(() -> more.getAdapter().getCount() > count);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity manager report no connection to the next
		// screen.
		shadowOf(cm).setActiveNetworkInfo(null);

		ReDianActivity a = Robolectric.buildActivity(ReDianActivity.class).setup().get();
		// Idling the main looper delivers the toast and the cached data.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无网络连接,请稍后重试.", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		View head = list.getAdapter().getView(1, null, list);
		// With no network the head still shows the most liked name, taken from the cached answer.
		assertEquals(mostLiked().get(0), text(head, R.id.head_txt_rl1_01, R.id.head_txt_rl1_02));
	}

	@Test
	public void morePagesOnUntilThereIsNoMore() throws Exception {
		ReDianActivity a = Robolectric.buildActivity(ReDianActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		waitFor(() -> list.getAdapter() != null);
		// the pull header, the two big cells, the rows of three, the footer: all media in the end
		int rows = (mostLiked().size() - 2 + 2) / 3;
		// At most three more requests; the loop stops early once the no-data toast shows.
		for (int i = 0; i < 3 && !"暂无数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
			int count = list.getAdapter().getCount();
			list.getAdapter().getView(count - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
			fetched(a);
			waitFor(() -> list.getAdapter().getCount() > count || "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(2 + rows + 1, list.getAdapter().getCount());
	}

	/** Starts the screen with GetReDian answered by answer, then served again as it was. */
	static ActivityController<ReDianActivity> startAnswered(Backend.Handler answer) {
		// The routes map of the backend that Backend.start returns is private and is read by
		// reflection; the key below is the getredian entry in it.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String hot = "/interface/getinfo.ashx|getredian";
		// put returns the handler it replaces, which finally puts back even if setup throws.
		Backend.Handler served = routes.put(hot, answer);
		try {
			ActivityController<ReDianActivity> c = Robolectric.buildActivity(ReDianActivity.class).setup();
			ListView list = (ListView) c.get().findViewById(R.id.xlistview);
			// Either an adapter or a failure toast ends the wait, and only then is the route
			// restored, so the first fetch gets the swapped answer.
			waitFor(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
			return c;
		} finally {
			routes.put(hot, served);
		}
	}

	@Test
	public void oneItemFillsOnlyTheFirstCellAndARecycledRowShowsOnlyItsOwnNames() throws Exception {
		JSONObject first = Backend.data("media.json").getJSONObject(0);
		// The answer holds one mediaTop entry and an empty mediaButton array.
		ReDianActivity a = startAnswered(r -> new JSONArray().put(new JSONObject().put("mediaTop", new JSONArray().put(first))
				.put("mediaButton", new JSONArray())).toString()).get();
		ListView one = (ListView) a.findViewById(R.id.xlistview);
		View head = one.getAdapter().getView(1, null, one);
		assertEquals(first.getString("Name"), text(head, R.id.head_txt_rl1_01, R.id.head_txt_rl1_02));
		// With only one item the second big cell is hidden.
		assertEquals(View.INVISIBLE, head.findViewById(R.id.head_rl02).getVisibility());
		// Pull header, head and footer: no rows of three.
		assertEquals(2 + 1, one.getAdapter().getCount());

		// A second screen with the normal answer, for the recycling check.
		ListView list = (ListView) Robolectric.buildActivity(ReDianActivity.class).setup().get().findViewById(R.id.xlistview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		// the second row opens with an eight-letter name, the first with a six-letter one
		View row = list.getAdapter().getView(3, null, list);
		// Row 3 is built first and row 2 then bound into the same view, so any letters left from
		// the longer eight-letter name would show here.
		list.getAdapter().getView(2, row, list);
		assertEquals(mostLiked().get(2), text(row, R.id.txt_rl1_02, R.id.txt_rl01_01));
	}

	@Test
	public void aRefreshAfterAFailedFirstLoadShowsTheListAndAnAnswerAfterLeavingIsDropped() {
		ActivityController<ReDianActivity> c = startAnswered(r -> null);
		ListView list = (ListView) c.get().findViewById(R.id.xlistview);
		// A null answer ends the first load with this toast.
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		pullDown(list, 400);
		fetched(c.get());
		// A pull after the failure still fills the list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);

		pullDown(list, 400);
		fetched(c.get());
		// The second pull's fetch has finished but its answer is still queued, so destroying now
		// makes it arrive after the screen is gone.
		c.pause().stop().destroy();
		// Delivering that late answer must not throw; the test passes only if this idle completes.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
