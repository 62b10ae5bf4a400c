/*
 * Tests the channel screens against the stub backend's media.json. PinDao_Activity shows the
 * channel grid and starts Video_Act for a channel; Video_Act shows the two newest videos as a
 * featured pair under a pull header, the rest in rows of three, and a footer whose click fetches
 * more. Helpers compute the expected order from media.json and step Video_Act's handler so a fetch
 * completes before the looper delivers its result, which lets the tests assert both before and
 * after a load is handled. One test checks the older Video_Activity grid.
 */
package com.evnedor.tmip.pindao;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.posted;
import static com.evnedor.tmip.TestSupport.runWhile;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Channels: the channel grid, one channel's videos (Video_Act) and the older grid (Video_Activity). */
@RunWith(RobolectricTestRunner.class)
public class PinDaoTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** The names of a channel's videos, newest first. */
	static List<String> names(String chid) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			if (media.getJSONObject(i).getString("chid").equals(chid)) {
				l.add(media.getJSONObject(i));
			}
		}
		// UploadDate is compared as a plain string, descending, so this order matches time order
		// only while the stored dates compare as text in time order.
		l.sort((x, y) -> y.optString("UploadDate").compareTo(x.optString("UploadDate")));
		List<String> names = new ArrayList<String>();
		for (JSONObject m : l) {
			names.add(m.getString("Name"));
		}
		return names;
	}

	static String text(View row, int first, int second) {
		// The test compares the joined text of the two labels with a full name, so a name split
		// across both still matches.
		return ((TextView) row.findViewById(first)).getText().toString()
				+ ((TextView) row.findViewById(second)).getText();
	}

	/** Runs the looper up to the pull's task 2 s later, lets the fetch it starts finish, then waits for the condition. */
	static void afterPull(Video_Act videos, java.util.function.BooleanSupplier condition) {
		// The pull's delayed task must run first, since answered waits on the fetch that task
		// starts.
		runWhile(() -> posted(videos.handler));
		answered(videos.handler, 200, 500);
		waitFor(condition);
	}

	/** Starts the screen once its first fetch has finished (see TestSupport.answered), then waits until its rows show. */
	static Video_Act firstPage(Intent open) {
		// Only create runs here, so answered can wait on the first fetch before start, resume and
		// the rest of the lifecycle.
		ActivityController<Video_Act> c = Robolectric.buildActivity(Video_Act.class, open).create();
		answered(c.get().handler, 200, 500);
		Video_Act videos = c.start().postCreate(null).resume().visible().get();
		// relayout going GONE marks the first rows as shown.
		waitFor(() -> videos.findViewById(R.id.relayout).getVisibility() == View.GONE);
		return videos;
	}

	@Test
	public void aChannelShowsItsVideosAndPagesOn() throws Exception {
		PinDao_Activity channels = Robolectric.buildActivity(PinDao_Activity.class).setup().get();
		GridView grid = (GridView) channels.findViewById(R.id.gridview);
		// The stub serves three channels; polling waits for the asynchronous channel list.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.GONE, channels.findViewById(R.id.pb).getVisibility());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("新闻", ((TextView) first.findViewById(R.id.title)).getText().toString());
		grid.performItemClick(first, 0, 0);
		Intent open = shadowOf(channels).getNextStartedActivity();
		assertEquals(Video_Act.class.getName(), open.getComponent().getClassName());
		// The channel's id and name travel as the ID and Channel extras.
		assertEquals("ch01", open.getStringExtra("ID"));
		assertEquals("新闻", open.getStringExtra("Channel"));

		Video_Act videos = firstPage(open);
		List<String> names = names("ch01");
		// With ten or more videos the first page is full and one is left for the more request.
		assertTrue("ch01 needs 10 videos in media.json: 9 a first page, 1 more", names.size() >= 10);
		assertEquals("新闻", ((TextView) videos.findViewById(R.id.titlebar_title)).getText().toString());
		ListView list = (ListView) videos.findViewById(R.id.xv_list);
		// Worked count: the first page holds nine videos, the featured pair takes two, and the
		// remaining seven give (7 + 2) / 3 = 3 rows rounded up, so 2 + 3 + 1 = 6 positions.
		ListAdapter rows = list.getAdapter();
		// Position 0 is the pull header; the featured pair sits at 1.
		View featured = rows.getView(1, null, list);
		assertEquals(View.VISIBLE, featured.getVisibility());
		// the pull header, the featured pair, the rows of three (the last may hold fewer), the footer
		assertEquals(2 + (Math.min(names.size(), 9) - 2 + 2) / 3 + 1, rows.getCount());
		// The first row of three holds videos 2, 3 and 4 in newest-first order, so its middle cell
		// i2 opens video 3.
		View row = rows.getView(2, null, list);
		assertEquals(names.get(2), text(row, R.id.t1, R.id.c1));
		assertEquals(names.get(4), text(row, R.id.t3, R.id.c3));
		row.findViewById(R.id.i2).performClick();
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(names.get(3), video.getStringExtra("Title"));
		// Opening a video from a row must leave the featured pair as it was.
		assertFeatured(videos, featured, names);

		// more: the tenth video comes after the first nine, in a last row of two; the featured pair stays
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		// After the more request, the third row at position 4 holds videos 8 and 9; its second
		// cell gets the tenth.
		afterPull(videos, () -> text(list.getAdapter().getView(4, null, list), R.id.t2, R.id.c2).equals(names.get(9)));
		View last = list.getAdapter().getView(4, null, list);
		assertEquals(names.get(8), text(last, R.id.t1, R.id.c1));
		// An empty third cell is hidden by making its container INVISIBLE, which keeps the row's
		// layout.
		assertEquals(View.INVISIBLE, ((View) last.findViewById(R.id.i3).getParent()).getVisibility());
		assertFeatured(videos, list.getAdapter().getView(1, null, list), names);
	}

	/** The featured pair shows and opens the channel's two newest videos. */
	static void assertFeatured(Video_Act videos, View featured, List<String> names) {
		assertEquals(names.get(0), text(featured, R.id.t1, R.id.c1));
		assertEquals(names.get(1), text(featured, R.id.t2, R.id.c2));
		int[] cells = { R.id.i1, R.id.i2 };
		for (int i = 0; i < 2; i++) {
			featured.findViewById(cells[i]).performClick();
			assertEquals(names.get(i), shadowOf(videos).getNextStartedActivity().getStringExtra("Title"));
		}
	}

	@Test
	public void theOlderGridListsTheChannel() throws Exception {
		Intent intent = new Intent().putExtra("ID", "ch02");
		Video_Activity a = Robolectric.buildActivity(Video_Activity.class, intent).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.m_gridView);
		waitFor(() -> grid.getAdapter() != null);
		List<String> names = names("ch02");
		// The older grid shows at most ten videos.
		assertEquals(Math.min(names.size(), 10), grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals(names.get(1), ((TextView) cell.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.pbs).getVisibility());
	}

	@Test
	public void moreAtTheEndSaysThereIsNoMore() throws Exception {
		Video_Act videos = firstPage(new Intent().putExtra("ID", "ch03").putExtra("Channel", "体育"));
		ListView list = (ListView) videos.findViewById(R.id.xv_list);
		List<String> names = names("ch03");
		// ch03 has exactly four videos, so its first page is also its last.
		assertEquals(4, names.size());
		ListAdapter rows = list.getAdapter();
		// the pull header, the featured pair, one row of the two others, the footer
		assertEquals(4, rows.getCount());
		// Worked count: 2 + (4 - 2 + 2) / 3 + 1 = 4 positions.
		View row = rows.getView(2, null, list);
		// The two non-featured videos fill the first two cells of the only row.
		assertEquals(names.get(3), text(row, R.id.t2, R.id.c2));
		assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.i3).getParent()).getVisibility());
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		// An empty more answer leaves the rows as they were and only shows this toast.
		afterPull(videos, () -> "暂无更多数据。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());
		assertFeatured(videos, list.getAdapter().getView(1, null, list), names);
	}

	@Test
	public void moreChangesTheGridOnlyWhenItsAnswerIsHandled() throws Exception {
		Video_Act videos = firstPage(new Intent().putExtra("ID", "ch01").putExtra("Channel", "新闻"));
		// maps holds the data behind the rows; its size is the number of videos shown.
		int shown = videos.maps.size();
		videos.onLoadMore();
		runWhile(() -> posted(videos.handler));
		answered(videos.handler, 200, 500);
		// The fetch has finished but its message has not been handled, so the data must still be
		// unchanged.
		assertEquals(shown, videos.maps.size());
		// Once the looper handles the answer, the one remaining ch01 video is added.
		waitFor(() -> videos.maps.size() == shown + 1);
	}
}
