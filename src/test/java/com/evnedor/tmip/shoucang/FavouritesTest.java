/*
 * Covers the favourites screens against the stub user API. It checks the SCMain popup and
 * MySC_Tabhost switching between video and news tabs, the video favourites list fetched from the
 * server, opened and deleted, the news favourites kept in ShouCang_XinXiDao, and two older DAOs.
 * The video tests read the activity's handler, progress dialog and SCData rows by reflection,
 * because the fetch and delete threads hand their results to that handler. The tests pace those
 * answers with answered and runWhile.
 */
package com.evnedor.tmip.shoucang;

import static com.evnedor.tmip.TestSupport.answered;
import static com.evnedor.tmip.TestSupport.longPress;
import static com.evnedor.tmip.TestSupport.runWhile;
import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnedor.dao.ShouCangDao;
import com.evnedor.dao.ShouCangPicDao;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	private void logIn(String user) {
		// Registers the user on the stub backend and stores the name as the logged-in user, so the
		// fetches below have a server-side user to ask about.
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=" + user + "&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putString("UserName", user).commit();
	}

	private void confirmDelete(ListView list) {
		// Calls the long-click listener directly on row 0, then confirms the dialog it raised.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The screen the current tab shows (Robolectric's TabHost keeps the specs and starts no child). */
	private static String currentContent(android.app.TabActivity a) {
		return shadowOf(shadowOf(a.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void scMainSwitchesBetweenVideoAndNewsFavourites() {
		logIn("scmain01");
		SCMain a = Robolectric.buildActivity(SCMain.class).setup().get();
		// Video favourites, tag ONE, show first. The popup entry names the other tab and switches
		// to it, and its text changes with the tab.
		assertEquals("ONE", a.getTabHost().getCurrentTabTag());
		assertEquals(ShouCangActivity.class.getName(), currentContent(a));
		a.findViewById(R.id.rela_).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView choice = (TextView) popup.getContentView().findViewById(R.id.shipsc);
		assertEquals("新闻收藏", choice.getText().toString());
		choice.performClick();
		assertEquals("TWO", a.getTabHost().getCurrentTabTag());
		assertEquals(ShouCang_xinwenActivity.class.getName(), currentContent(a));
		// The two header views swap: myshc12 shows and myshc11 hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.myshc12).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.myshc11).getVisibility());

		a.findViewById(R.id.rela_).performClick();
		choice = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shipsc);
		assertEquals("视频收藏", choice.getText().toString());
		choice.performClick();
		assertEquals("ONE", a.getTabHost().getCurrentTabTag());
	}

	@Test
	public void videoFavouritesListOpenAndDelete() throws Exception {
		logIn("packs001");
		// Row 1 of media.json is added as the user's only pack, so the list must hold exactly that
		// one row, titled with its Name.
		JSONObject media = Backend.data("media.json").getJSONObject(1);
		NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mediapackadd&forapp=1&UserName=packs001&ID=" + media.getString("ID"));
		ShouCangActivity a = Robolectric.buildActivity(ShouCangActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_shoucang);
		// the fetch and the delete threads hand their changes to the handler
		Handler handler = ReflectionHelpers.getField(a, "handler");
		answered(() -> list.getAdapter().getCount() == 1, handler, 333, 111);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals(media.getString("Name"), ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

		// Tapping the row opens VideoMainActivity on the media's ID.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(media.getString("ID"), play.getStringExtra("ID"));

		confirmDelete(list);
		ProgressDialog deleting = ReflectionHelpers.getField(a, "pd");
		runWhile(() -> !deleting.isShowing());
		answered(handler, 888, 666);
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The delete reached the server: no pack is left for the user and the list is empty.
		assertEquals(0, UserApi.packsOf("packs001").size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void videoFavouriteLongPressOnlyAsksAndADeleteChangesTheListOnItsAnswer() throws Exception {
		logIn("packs003");
		// Rows 1 and 2 of media.json become the user's two packs.
		for (int i = 1; i <= 2; i++) {
			NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mediapackadd&forapp=1&UserName=packs003&ID="
					+ Backend.data("media.json").getJSONObject(i).getString("ID"));
		}
		ShouCangActivity a = Robolectric.buildActivity(ShouCangActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_shoucang);
		Handler handler = ReflectionHelpers.getField(a, "handler");
		answered(() -> list.getAdapter().getCount() == 2, handler, 333, 111);
		waitFor(() -> list.getChildCount() == 2);
		// A long press only raises the confirm dialog, and nothing is deleted until it is
		// confirmed.
		assertNull(longPress(list, 0));

		// the first favourite was already removed elsewhere, so the server refuses its delete
		List<Map<String, Object>> rows = ReflectionHelpers.getField(a, "SCData");
		NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=mediapackdel&forapp=&packId=" + rows.get(0).get("PackID"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ProgressDialog deleting = ReflectionHelpers.getField(a, "pd");
		runWhile(() -> !deleting.isShowing());
		waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused delete the progress dialog is closed and the row stays.
		assertFalse(deleting.isShowing());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runWhile(() -> !deleting.isShowing());
		answered(handler, 888, 666);
		// while the answer waits the adapter still counts what the list was told, or a layout throws
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// Two rows, one refused and one removed, leave one.
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void newsFavouriteLongPressOnlyAsksToDelete() {
		new ShouCang_XinXiDao(app).addNew("n3", "第三条新闻", "col3", "", "内容三", "e3", "someone");
		ShouCang_xinwenActivity a = Robolectric.buildActivity(ShouCang_xinwenActivity.class).setup().get();
		assertNull(longPress((ListView) a.findViewById(R.id.listview_shoucang), 0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void touchDownOnAnEmptySlideListShowsNoButtons() {
		// Must not throw: a touch down at 5,5 on a list with no children.
		new SlideListView(app).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void noVideoFavouritesSaysSo() {
		logIn("packs002");
		Robolectric.buildActivity(ShouCangActivity.class).setup();
		waitFor(() -> "亲！你还没任何收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newsFavouritesListOpenAndDelete() {
		ShouCang_XinXiDao dao = new ShouCang_XinXiDao(app);
		dao.addNew("n1", "第一条新闻", "col1", "", "<p>核心提示：内容一</p>", "e1", "someone");
		dao.addNew("n2", "第二条新闻", "col2", "", "内容二", "e2", "someone");
		// An album is saved alongside the two news items, and the news list shows only the two
		// news items.
		dao.addTuJi("p1", "图集", "1", "", "", "", "someone");
		ShouCang_xinwenActivity a = Robolectric.buildActivity(ShouCang_xinwenActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_shoucang);
		assertEquals(2, list.getAdapter().getCount());

		// Row order is not fixed, so the row showing the first news item is found by its title.
		int first = ((TextView) list.getChildAt(0).findViewById(R.id.command_title)).getText().toString().equals("第一条新闻") ? 0 : 1;
		list.performItemClick(list.getChildAt(first), first, first);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZiXunDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen gets the news ID, its column as ProductID, and its EID.
		assertEquals("n1", open.getStringExtra("ID"));
		assertEquals("col1", open.getStringExtra("ProductID"));
		assertEquals("e1", open.getStringExtra("EID"));

		confirmDelete(list);
		// Idled so that work posted by the confirm runs before the counts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// One row remains under each tag, so the delete removed a news row and left the album.
		assertEquals(1, dao.getBytag("").size());
		assertEquals(1, dao.getBytag("1").size());
	}

	@Test
	public void tabScreenOpensWithItsThreeTabs() {
		logIn("tabs0001");
		MySC_Tabhost a = Robolectric.buildActivity(MySC_Tabhost.class).setup().get();
		assertEquals("收  藏", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
		// Tab 1 starts selected. Tab 3 also shows ShouCangActivity, and selecting it changes the
		// two label colours.
		assertEquals("1", a.getTabHost().getCurrentTabTag());
		assertEquals(ShouCangActivity.class.getName(), currentContent(a));
		a.findViewById(R.id.re_2).performClick();
		assertEquals(ShouCang_xinwenActivity.class.getName(), currentContent(a));
		a.findViewById(R.id.re_3).performClick();
		assertEquals("3", a.getTabHost().getCurrentTabTag());
		assertEquals(ShouCangActivity.class.getName(), currentContent(a));
		assertEquals(app.getResources().getColor(R.color.baise), ((TextView) a.findViewById(R.id.tujitxt)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.huise), ((TextView) a.findViewById(R.id.shipintxt)).getCurrentTextColor());
	}

	@Test
	public void olderDaosStoreAndReadTheirRows() {
		ShouCangDao news = new ShouCangDao(app);
		assertTrue(news.add("news7", "prod7") > 0);
		// In the news table, column 1 holds the product id passed to add. In the picture table,
		// column 2 holds the file name.
		Cursor c = news.getByNewsTD("news7");
		assertTrue(c.moveToFirst());
		assertEquals("prod7", c.getString(1));
		assertEquals(1, news.getAll().getCount());
		ShouCangPicDao pics = new ShouCangPicDao(app);
		assertTrue(pics.add("someone", "pic.jpg") > 0);
		c = pics.getAll();
		assertTrue(c.moveToFirst());
		assertEquals("pic.jpg", c.getString(2));
	}
}
