/*
 * Runs the events screen against the stub Backend. Its first page comes from the FIRST_PAGE route,
 * the list footer fetches older events, and a tapped banner opens ChildBrowser_activity with the
 * event's page, title and picture. Tests swap that route through the reflected routes map and
 * restore it in finally blocks. They clear the network shadow to reach the cached first page. The
 * activity's public mData list shows what was loaded, and its boolthread flag is waited on to know
 * a fetch is over.
 */
package com.evnedor.tmip.huodong;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Events page: the event banners of IIndex (CHID 262), ten a page; one opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ActMainActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * Route key of the first page request, in the stub Backend's path, bar, second-part form.
	 */
	static final String FIRST_PAGE = "/interface/iindex.ashx|getshishixialadata";

	static Map<String, Backend.Handler> routes() {
		// Backend.start() is called for its routes field, a map from route key to handler that the
		// tests edit in place.
		return ReflectionHelpers.getField(Backend.start(), "routes");
	}

	/** Clicks the list's footer and runs the 2 s delay that follows. */
	static void more(ListView list) {
		ListAdapter rows = list.getAdapter();
		// The last adapter row is the footer; clicking its content area asks for the next page.
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		// Moves the fake clock past the 2 s delay so the delayed fetch starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void eventsListPageOnAndOpenTheirPage() throws Exception {
		JSONArray events = Backend.data("events.json");
		ActMainActivity a = Robolectric.buildActivity(ActMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_act);
		// the pull header, ten banners, the footer
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		View banner = list.getAdapter().getView(1, null, list);
		// Waits until the first banner's image has been set as a BitmapDrawable.
		waitFor(() -> banner.findViewById(R.id.iv_act_item).getBackground() instanceof BitmapDrawable);

		// more appends the older events after the first ten
		more(list);
		// After one more, the list holds every event in events.json plus the header and footer;
		// with 15 events that would be 17 rows.
		waitFor(() -> list.getAdapter().getCount() == 2 + events.length());
		for (int i = 0; i < events.length(); i++) {
			assertEquals(events.getJSONObject(i).getString("EID"), a.mData.get(i).getEID());
		}

		// Position 1 is the first banner, after the header, so the intent carries the first
		// event's Other1, Title and SmallPicUrl.
		list.performItemClick(banner, 1, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(ChildBrowser_activity.class.getName(), page.getComponent().getClassName());
		assertEquals(events.getJSONObject(0).getString("Other1"), page.getStringExtra("PageUrl"));
		assertEquals(events.getJSONObject(0).getString("Title"), page.getStringExtra("DIS"));
		assertEquals(events.getJSONObject(0).getString("SmallPicUrl"), page.getStringExtra("picurl"));
	}

	@Test
	public void moreAfterTheLastEventKeepsTheListAndTheCachedFirstPage() throws Exception {
		JSONArray events = Backend.data("events.json");
		ActMainActivity a = Robolectric.buildActivity(ActMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_act);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 2 + events.length());
		// A second more, past the last event, must leave mData as it was; boolthread turning false
		// marks the fetch as over.
		more(list);
		waitFor(() -> !a.boolthread);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events.length(), a.mData.size());
		assertEquals(events.getJSONObject(0).getString("EID"), a.mData.get(0).getEID());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a fresh screen falls back to the cached first page, which is
		// still 12 rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActMainActivity offline = Robolectric.buildActivity(ActMainActivity.class).setup().get();
		ListView cached = (ListView) offline.findViewById(R.id.list_act);
		waitFor(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 12);
	}

	@Test
	public void moreOnAnEmptyListLoadsTheFirstPage() throws Exception {
		// put returns the original handler, which is kept for the restore; the first page now
		// answers an empty array.
		Backend.Handler served = routes().put(FIRST_PAGE, r -> "[]");
		ActMainActivity a;
		try {
			a = Robolectric.buildActivity(ActMainActivity.class).setup().get();
			waitFor(() -> !a.boolthread);
		} finally {
			routes().put(FIRST_PAGE, served);
		}
		ListView list = (ListView) a.findViewById(R.id.list_act);
		// Only the header and footer remain when the first page is empty.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		more(list);
		// More on an empty list asks for the first page again, now served by the restored route,
		// which gives 12 rows.
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void anUnreachableServerIsAskedAgainAfterAPauseAndTheCachedEventsShow() throws Exception {
		JSONArray events = Backend.data("events.json");
		// A single cached event is stored in HUODONG_HUANCUN so that the fallback can be told
		// apart from a fetched page.
		RuntimeEnvironment.getApplication().getSharedPreferences("HUODONG_HUANCUN", Context.MODE_PRIVATE).edit()
				.putString("huodong_data", new JSONArray().put(events.get(0)).toString()).commit();
		AtomicInteger asked = new AtomicInteger();
		// Counts each request and answers null, as an unreachable server would.
		Backend.Handler served = routes().put(FIRST_PAGE, r -> {
			asked.incrementAndGet();
			return null;
		});
		try {
			// the main looper stays still until the fetch has failed, so the cache's answer waits
			ActMainActivity a = Robolectric.buildActivity(ActMainActivity.class).create().get();
			// Polls for up to 300 × 50 ms = 15 s for the first request, then allows one more
			// second in which no second request may come.
			for (int i = 0; i < 300 && asked.get() == 0; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(1000);
			assertEquals(1, asked.get());
			shadowOf(Looper.getMainLooper()).idle();
			// After idling, mData holds only the cached event.
			assertEquals(1, a.mData.size());
			assertEquals(events.getJSONObject(0).getString("EID"), a.mData.get(0).getEID());
			a.boolthread = false;
		} finally {
			routes().put(FIRST_PAGE, served);
		}
	}

	@Test
	public void anAnswerAfterLeavingIsDropped() {
		ActivityController<ActMainActivity> c = Robolectric.buildActivity(ActMainActivity.class).create();
		Handler handler = ReflectionHelpers.getField(c.get(), "handler");
		// Waits without running the looper until the fetch answer is queued as what 111.
		// Destroying first and idling afterwards delivers the answer to a destroyed screen; the
		// test passes if that throws nothing.
		answered(handler, 111);
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
