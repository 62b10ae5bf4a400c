/*
 * Searches from ShouYe_Activity's box into SearchActivity with the Backend answering. The tests
 * cover row contents and formatting, opening a video, empty and unmatched terms, the history kept
 * by SearchHistoryDAO, and the suggestion list with its clear row. They also check that shown rows
 * stay until a new answer arrives. Every test begins with search(). handler() reads the private
 * myHandler that answered() is given.
 */
package com.evnedor.tmip.ShouyeActivity;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.dao.SearchHistoryDAO;
import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Video search from the home box, its results, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Opens SearchActivity as the home search box does, and waits for the first search to end. */
	private SearchActivity search(String term) {
		// The term is padded with spaces. After the search action the box is empty, and
		// SearchActivity shows the term trimmed.
		ShouYe_Activity home = Robolectric.buildActivity(ShouYe_Activity.class).setup().get();
		AutoCompleteTextView box = (AutoCompleteTextView) home.findViewById(R.id.ed_search);
		box.setText(" " + term + " ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("", box.getText().toString());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities, so this one is built from the recorded
		// intent.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The first search's progress dialog must close before the results are read.
		answered(() -> !ShadowDialog.getLatestDialog().isShowing(), handler(activity), 123, 222);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/** The handler the search thread answers to, after changing the list's data off the main thread. */
	private static Handler handler(SearchActivity a) {
		// Private field, read by reflection.
		return ReflectionHelpers.getField(a, "myHandler");
	}

	private static ListView results(SearchActivity a) {
		return (ListView) a.findViewById(R.id.search_list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types the term and presses the search button. */
	private static void searchAgain(SearchActivity a, String term) {
		((TextView) a.findViewById(R.id.search_content)).setText(term);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void homeSearchListsTheMatchesAndAResultOpensTheVideo() {
		SearchActivity a = search("吉他");
		assertEquals("搜  索", text(a.getWindow().getDecorView(), R.id.titlebar_title));
		// The title bar is 44 dp converted with the display density and rounded; at density 1.0
		// that is 44 px.
		assertEquals(Math.round(44 * a.getResources().getDisplayMetrics().density),
				((View) a.getWindow().getDecorView().findViewById(R.id.titlebar_title).getParent()).getHeight());
		assertEquals("吉他", text(a.getWindow().getDecorView(), R.id.search_content));
		ListView list = results(a);
		ListAdapter rows = list.getAdapter();
		// Adapter count minus header and footer leaves one match. getView(1) reads the row after
		// the header.
		assertEquals(1, rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = rows.getView(1, null, list);
		assertEquals("街头吉他弹唱", text(row, R.id.search_item_title));
		assertEquals("2分13秒", text(row, R.id.tv_time));
		assertEquals("lina_2013", text(row, R.id.tv_yanyuan));
		assertEquals("12", text(row, R.id.num_ding_s));
		// The row's ID and title travel as extras to VideoMainActivity.
		list.performItemClick(row, 1, 0);
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1005", video.getStringExtra("ID"));
		assertEquals("街头吉他弹唱", video.getStringExtra("Title"));
	}

	@Test
	public void emptyTermAsksForOneAndNoMatchSaysSoAndEndsTheProgress() {
		SearchActivity a = search("吉他");
		// An empty term is refused with a toast before any request.
		searchAgain(a, "");
		assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());

		searchAgain(a, "不存在的视频");
		// The progress dialog shows while the unmatched search runs and closes when its empty
		// answer arrives, leaving no rows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		answered(handler(a), 123, 222);
		waitFor(() -> "未搜索到匹配项！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		ListView list = results(a);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void searchedTermsAreOfferedAndClearedAfterConfirming() {
		SearchActivity a = search("吉他");
		searchAgain(a, "日落");
		answered(handler(a), 123, 222);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		SearchHistoryDAO dao = new SearchHistoryDAO(a);
		// History lists the terms in the order they were searched.
		assertEquals(Arrays.asList("吉他", "日落"), dao.selectAll());

		AutoCompleteTextView box = (AutoCompleteTextView) a.findViewById(R.id.search_content);
		ListAdapter offered = box.getAdapter();
		// Two terms plus a last row whose final child is the clear control.
		assertEquals(3, offered.getCount());
		assertEquals("吉他", text(offered.getView(0, null, null), R.id.tv_search_key));
		LinearLayout last = (LinearLayout) offered.getView(2, null, null);
		TextView clear = (TextView) last.getChildAt(last.getChildCount() - 1);
		assertEquals("清空历史记录", clear.getText().toString());

		clear.performClick();
		// Idling the main looper runs what the click queued, before the dialog is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清空记录", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, dao.selectAll().size());
		// Clearing empties the box's suggestions as well as the stored history.
		assertEquals(0, box.getAdapter().getCount());
	}

	@Test
	public void historyKeepsNoBlankOrRepeatedTermAndNoKeepsIt() {
		SearchActivity a = search("吉他");
		// A blank term and a repeated term are each searched. Neither is added to the history.
		searchAgain(a, "   ");
		answered(handler(a), 123, 222);
		waitFor(() -> "未搜索到匹配项！".equals(ShadowToast.getTextOfLatestToast()));
		searchAgain(a, "吉他");
		answered(handler(a), 123, 222);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		SearchHistoryDAO dao = new SearchHistoryDAO(a);
		assertEquals(Arrays.asList("吉他"), dao.selectAll());

		AutoCompleteTextView box = (AutoCompleteTextView) a.findViewById(R.id.search_content);
		// With one term stored, the clear row sits at index 1.
		LinearLayout last = (LinearLayout) box.getAdapter().getView(1, null, null);
		last.getChildAt(last.getChildCount() - 1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The negative button keeps the history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("吉他"), dao.selectAll());
	}

	@Test
	public void aNewSearchLeavesTheShownRowsUntilItsAnswerComes() throws Exception {
		SearchActivity a = search("吉他");
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String key = "/interface/getinfo.ashx|getmediasousuo";
		Backend.Handler served = routes.get(key);
		// asked tells the test the request reached the handler. answer holds the reply back, so
		// the list can be checked while the new search is pending.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		routes.put(key, r -> {
			asked.countDown();
			answer.await();
			return served.handle(r);
		});
		try {
			searchAgain(a, "日落");
			asked.await();
			ListView list = results(a);
			assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			// The route is restored before the held handler is released. The lambda still answers
			// through the served handler it captured.
			routes.put(key, served);
			answer.countDown();
		}
		answered(handler(a), 123, 222);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Once the answer arrives, the new match replaces the old row.
		assertEquals("海边日落延时", text(results(a).getAdapter().getView(1, null, results(a)), R.id.search_item_title));
	}

	@Test
	public void resultRowsFoldHoursIntoMinutesAndCutLongUserNames() {
		SearchActivity a = search("决胜局");
		ListView list = results(a);
		View row = list.getAdapter().getView(1, null, list);
		// Minutes are not capped at 59: the row shows 65 minutes and 7 seconds.
		assertEquals("65分7秒", text(row, R.id.tv_time));
		// A long user name is cut to its first ten characters followed by three dots.
		assertEquals("sunshine_p...", text(row, R.id.tv_yanyuan));
		assertEquals(View.GONE, row.findViewById(R.id.num_cai_s).getVisibility());
	}
}
