/*
 * Tests the voting screens against the stub video API. It covers the album list and its link to an
 * album's grid, paging that grid by pulling up, voting with its repeat limit and login rule,
 * opening a video, the vote-count format, and an answer arriving after the screen is gone. Vote
 * counts are read from VideoApi before and after each action, so checks compare against the stub's
 * own state. The grid's data changes only when a fetch's answer is handled, so the tests hand
 * answers to the handler and then wait.
 */
package com.evnedor.tmip.toupiao;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.runWhile;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.stub.VideoApi;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.util.StringUtils;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.evnedor.tmip.view.PullToRefreshViewFood;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToupiaoTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * An empty name is how votingNeedsLogin stands for being logged out.
	 */
	private static void logIn(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
				.putString("UserName", user).commit();
	}

	private static ToupiaoIndexAct album(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToupiaoIndexAct.class);
		intent.putExtra("AlbumID", id);
		return Robolectric.buildActivity(ToupiaoIndexAct.class, intent).setup().get();
	}

	private static void pullUp(ToupiaoIndexAct a) {
		a.onFooterRefresh((PullToRefreshViewFood) a.findViewById(R.id.pullview_food));
		// up to the delayed load and then that task alone, so its answer is not handled here too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/** The handler the fetch thread answers to, after changing the grid's data off the main thread. */
	private static Handler handler(ToupiaoIndexAct a) {
		return ReflectionHelpers.getField(a, "handler");
	}

	@Test
	public void listsAlbumsAndOpensOne() {
		TouPiaoZhuanJi_Activity a = Robolectric.buildActivity(TouPiaoZhuanJi_Activity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list_toupiao_zhuanti);
		// The stub has two albums: row 1 is checked by its title, and row 0 carries AlbumID a01.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("投票", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("运动达人投票", text(lv.getAdapter().getView(1, null, lv), R.id.toupiao_zhuanji_name));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ToupiaoIndexAct.class.getName(), intent.getComponent().getClassName());
		assertEquals("a01", intent.getStringExtra("AlbumID"));
	}

	@Test
	public void showsPagesVotesAndOpensVideo() throws Exception {
		logIn("voter_one");
		ToupiaoIndexAct a = album("a01");
		GridView gv = (GridView) a.findViewById(R.id.gv_toupiao);
		// Album a01 fills a first page of 10 cells, and cell 0 is media 1001.
		waitFor(() -> gv.getAdapter().getCount() == 10);
		View cell = gv.getAdapter().getView(0, null, gv);
		assertEquals("城市早间新闻", text(cell, R.id.tv_title));
		String before = VideoApi.media("1001").getString("digCount");
		// The count label is the stub's digCount with the vote unit appended.
		assertEquals(before + "票", text(cell, R.id.tp_nums));

		pullUp(a);
		// the page fetched changes the grid's data only when its answer is handled
		answered(handler(a), 111, 333);
		// Still 10 right after the answer is handed over. The second page's 2 extra cells appear
		// later, making 12, and the next pull up adds nothing and says so.
		assertEquals(10, gv.getAdapter().getCount());
		waitFor(() -> gv.getAdapter().getCount() == 12);
		assertEquals("羽毛球双打决胜局", text(gv.getAdapter().getView(11, null, gv), R.id.tv_title));
		pullUp(a);
		waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, gv.getAdapter().getCount());

		// The cell built before paging is clicked again, so this votes for media 1001.
		cell.findViewById(R.id.toupiao_zan).performClick();
		String after = String.valueOf(Integer.parseInt(before) + 1);
		// the vote's answer reloads the first page, which replaces the grid's data when it is handled
		answered(handler(a), 444, 555, 666);
		runWhile(() -> handler(a).hasMessages(444));
		answered(handler(a), 111, 333);
		waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(after, VideoApi.media("1001").getString("digCount"));
		waitFor(() -> text(gv.getAdapter().getView(0, null, gv), R.id.tp_nums).equals(after + "票"));

		// A second vote on the same video straight away is refused, and the server count stays at
		// after.
		cell.findViewById(R.id.toupiao_zan).performClick();
		waitFor(() -> "10分钟内不可再投此视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(after, VideoApi.media("1001").getString("digCount"));

		// Cell 2's image opens the video with its ID and title.
		gv.getAdapter().getView(2, null, gv).findViewById(R.id.iv_toupiao_img).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1003", intent.getStringExtra("ID"));
		assertEquals("地铁新线试运行", intent.getStringExtra("Title"));
	}

	@Test
	public void votingNeedsLogin() throws Exception {
		// With an empty user name, the vote click goes to LoginActivity and the count is
		// unchanged.
		logIn("");
		ToupiaoIndexAct a = album("a02");
		GridView gv = (GridView) a.findViewById(R.id.gv_toupiao);
		waitFor(() -> gv.getAdapter().getCount() == 4);
		String before = VideoApi.media("1009").getString("digCount");
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.toupiao_zan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, VideoApi.media("1009").getString("digCount"));
	}

	@Test
	public void voteCountsFromTenThousandShowInWan() {
		assertEquals("9999", StringUtils.intFormat("9999"));
		// 12345 / 10000 = 1.2345, shown with one decimal as 1.2 followed by the ten-thousand unit,
		// while 9999 stays as it is.
		assertEquals("1.2万", StringUtils.intFormat("12345"));
	}

	@Test
	public void anAnswerAfterLeavingIsDropped() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToupiaoIndexAct.class).putExtra("AlbumID", "a01");
		// Only created, not started. The answer is queued, the activity destroyed, and the looper
		// then idled, so the answer reaches a destroyed screen and must not throw.
		ActivityController<ToupiaoIndexAct> c = Robolectric.buildActivity(ToupiaoIndexAct.class, intent).create();
		answered(handler(c.get()), 111, 333);
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
