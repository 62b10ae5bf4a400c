/*
 * Drives ZhuantiListAct against the Backend started before each test, using the list helpers of
 * TuWenActivityTest to count rows, read row text, trigger load-more and click a row. open() builds
 * the activity with the topic's extras. The first test waits for a first page of ten rows, checks
 * that load-more appends one more, and checks that a click starts ZiXunDetailActivity with the
 * article's ids. The second test swaps the first-page route in the Backend's routes map for a
 * handler answering null. It restores the original handler in finally, so later tests get the
 * normal data.
 */
package com.evnedor.tmip.zhuanti;

import static com.evnedor.tmip.tuwen.TuWenActivityTest.click;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.fetched;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.loadMore;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.row;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.rows;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZhuantiListActTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static Activity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhuantiListAct.class).putExtra("ID", "n104")
				.putExtra("ProductID", "31").putExtra("Title", "春季赏花专题").putExtra("Other1", "")
				.putExtra("SmallPicUrl", "http://portal.example/upload/news/n104.png").putExtra("EID", "5104");
		return Robolectric.buildActivity(ZhuantiListAct.class, i).setup().get();
	}

	@Test
	public void listsTheTopicLoadsMoreAndOpensAnArticle() {
		Activity a = open();
		ListView lv = (ListView) a.findViewById(R.id.list_zhuanti);
		// Polls because the fetch is asynchronous; ten rows means the first page has arrived.
		TestSupport.waitFor(() -> rows(lv) == 10);
		assertEquals("海棠林海棠开了", text(row(lv, 2), R.id.news_title));
		assertEquals("海棠林的海棠进入盛花期。", text(row(lv, 2), R.id.news_content));

		// Load-more asks for the next page, and that page holds a single article, so the count
		// goes from 10 to 11.
		loadMore(lv);
		TestSupport.waitFor(() -> rows(lv) == 11);
		assertEquals("人民公园玉兰开了", text(row(lv, 12), R.id.news_title));

		// click returns the intent the row's tap started, so the target activity and its extras
		// can be checked without launching it.
		Intent article = click(a, lv, 12);
		assertEquals(ZiXunDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("t301", article.getStringExtra("ID"));
		assertEquals("253", article.getStringExtra("ProductID"));
		assertEquals("6301", article.getStringExtra("EID"));
	}

	@Test
	public void aLoadMoreOnAnEmptyListLoadsTheFirstPageAndAFailedRefreshKeepsTheRows() throws Exception {
		// Backend.start() returns the running server. Its private routes map, keyed as
		// path|action, is reached by reflection so that a single route can be replaced.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String first = "/interface/iindex.ashx|getshishixialadata";
		// put returns the handler it replaced, which is kept for restoring later.
		Backend.Handler served = routes.put(first, r -> null);
		try {
			ZhuantiListAct a = (ZhuantiListAct) open();
			ListView lv = (ListView) a.findViewById(R.id.list_zhuanti);
			fetched();
			// With the first page answering null, the list is still empty after the fetch has
			// settled.
			assertEquals(0, rows(lv));
			routes.put(first, served);
			// On an empty list, load-more fetches the first page rather than a second one, so
			// exactly ten rows appear.
			loadMore(lv);
			fetched();
			assertEquals(10, rows(lv));

			// The refresh is made to fail now that rows are present.
			routes.put(first, r -> null);
			a.onRefresh();
			// Idling the main looper for two seconds lets any delayed work queued by onRefresh run
			// before the rows are checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			fetched();
			// A failed refresh keeps the ten rows already shown instead of clearing them.
			assertEquals(10, rows(lv));
			assertEquals("海棠林海棠开了", text(row(lv, 2), R.id.news_title));
		} finally {
			// Always restored, even if an assertion fails, because the routes map belongs to the
			// shared Backend.
			routes.put(first, served);
		}
	}
}
