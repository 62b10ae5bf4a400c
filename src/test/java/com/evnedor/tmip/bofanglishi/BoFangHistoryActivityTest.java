/*
 * Checks the play history screen against HistoryDetailDao. Rows added through the DAO before the
 * screen is built are listed newest first, and a tap resumes the video at the saved time converted
 * to milliseconds. A long press asks before deleting one row, and the title bar's other button
 * asks before clearing them all. The DAO is also checked on its own, for the row ids it reports
 * and for keeping one entry per video.
 */
package com.evnedor.tmip.bofanglishi;

import static com.evnedor.tmip.TestSupport.longPress;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoFangHistoryActivityTest {
	private HistoryDetailDao dao;

	@Before
	public void setUp() {
		Backend.start();
		// A new DAO over the application context for each test; its rows are what the screen
		// lists.
		dao = new HistoryDetailDao(RuntimeEnvironment.getApplication());
	}

	private long add(String id, String title, String img, String time) {
		HistoryDetailBeen b = new HistoryDetailBeen();
		b.setPackID(id);
		b.setTitle(title);
		b.setImgUrl(img);
		b.setTime(time);
		// Returns the row id the DAO reports for the insert.
		return dao.add(b);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsResumesDeletesAndClears() {
		add("1001", "城市早间新闻", "http://media.example/upload/img/1001.png", "00:30");
		add("1002", "雨后的老街", "", "01:02:03");
		BoFangHistoryActivity a = Robolectric.buildActivity(BoFangHistoryActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview_bofanglishi);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		// 1002 was added last yet sits at position 0, so the list is newest first.
		assertEquals("雨后的老街", text(first, R.id.bofanglishi_title));
		assertEquals("观看至01:02:03", text(first, R.id.bofanglishi_time));
		// An entry with an empty image URL shows the ls drawable as its background.
		assertEquals(R.drawable.ls, shadowOf(((ImageView) first.findViewById(R.id.bofanglishi_imageView)).getBackground()).getCreatedFromResId());
		View second = lv.getAdapter().getView(1, null, lv);
		assertEquals("城市早间新闻", text(second, R.id.bofanglishi_title));
		ImageView image = (ImageView) second.findViewById(R.id.bofanglishi_imageView);
		// With a URL, the image arrives later, so the test waits for a background to appear.
		waitFor(() -> image.getBackground() != null);

		lv.performItemClick(first, 0, 0);
		Intent resume = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals("1002", resume.getStringExtra("ID"));
		assertEquals("雨后的老街", resume.getStringExtra("Title"));
		// 01:02:03 is 1×3600 + 2×60 + 3 = 3723 s, passed on as "3723000" ms in a string extra.
		assertEquals("3723000", resume.getStringExtra("Position"));

		// The long-click listener is called directly, and confirm then accepts the delete dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, first, 0, 0);
		confirm();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1001", dao.getAll().get(0).getPackID());

		a.findViewById(R.id.titlebar_other).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, dao.getAll().size());
		confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, dao.getAll().size());
		a.findViewById(R.id.titlebar_other).performClick();
		// When the list is empty, the clear button only shows a toast.
		assertEquals("播放记录为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressOnlyAsksToDelete() {
		add("1005", "清晨的渡口", "", "00:05");
		BoFangHistoryActivity a = Robolectric.buildActivity(BoFangHistoryActivity.class).setup().get();
		// longPress returns the next started screen; null means the press only raised the delete
		// dialog.
		assertNull(longPress((ListView) a.findViewById(R.id.listview_bofanglishi), 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addReportsItsRowAndGetAllKeepsTheNewestPerVideo() {
		long first = add("1003", "地铁新线试运行", "", "00:10");
		long second = add("1003", "地铁新线试运行", "", "02:40");
		assertTrue(first > 0);
		// Consecutive inserts get consecutive row ids, even for the same video.
		assertEquals(first + 1, second);
		assertEquals(1, dao.getAll().size());
		// getAll keeps only the newest entry of a repeated video, so 02:40 is the time left.
		assertEquals("02:40", dao.getAll().get(0).getTime());
	}

	@Test
	public void minutesSecondsEntryResumesInMilliseconds() {
		add("1004", "夜市里的手艺人", "", "12:30");
		BoFangHistoryActivity a = Robolectric.buildActivity(BoFangHistoryActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview_bofanglishi);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// 12:30 is read as minutes and seconds: 12×60 + 30 = 750 s, or 750000 ms.
		assertEquals("750000", shadowOf(a).getNextStartedActivity().getStringExtra("Position"));
	}
}
