/*
 * Starts MainActivity under Robolectric after LocalActivityManagerSupport.enable(), with the
 * Backend started once for the class. The tests cover the five pager pages and tab images, the
 * side menu logged out and logged in, swipe-to-open, the version prompt and update download, and
 * page lifecycle following the host. started() drains recorded intents and reports the one a click
 * produces. rows() counts list rows without the pull header and footer. drag() performs a
 * horizontal swipe.
 */
package com.evnedor.tmip.MainView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.jifen.JiFenBrowser_Activity;
import com.evnedor.tmip.myself.MySelfCenterActivity;
import com.evnedor.tmip.setting.SettingActivity;
import com.evnedor.tmip.shoucang.SCMain;
import com.evnedor.tmip.soft.UpdateService;
import com.evnedor.tmip.toupiao.TouPiaoZhuanJi_Activity;
import com.evnedor.upload.UploadMain;
import com.evnedor.upload.Upload_file;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void backend() {
		// Static @BeforeClass, so one start serves every test here.
		Backend.start();
	}

	private static MainActivity start() {
		// Must come before buildActivity. It patches a static flag once and returns early on later
		// calls.
		LocalActivityManagerSupport.enable();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen the click starts, or null. */
	private static String started(Runnable click) {
		Application app = RuntimeEnvironment.getApplication();
		// The empty body keeps popping, because each getNextStartedActivity call removes what it
		// returns. The read after the click then sees only what the click started.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		click.run();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The rows of a page's list, its pull header and footer left out. */
	private static int rows(AdapterView<?> list) {
		if (list.getAdapter() == null) {
			return 0;
		}
		// For example, seven adapter items with one header and one footer give five rows.
		int n = list.getAdapter().getCount();
		if (list instanceof ListView) {
			n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		}
		return n;
	}

	private static void drag(View view, float fromX, float toX) {
		// Down, ten moves, then up, all at mid height. Each move adds 10 ms and a tenth of the
		// distance, so 150 to 300 passes 165, 180 … 300, and the up comes at t+120.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void startShowsFivePagesAndTabsSwapImages() {
		MainActivity activity = start();
		// The window has no title bar.
		assertNull(activity.getWindow().getDecorView().findViewById(android.R.id.title));
		// viewpager and menu are static fields, read through the class.
		assertEquals(5, MainActivity.viewpager.getAdapter().getCount());
		// activity.list holds the page views in pager order. Each page must contain its marker
		// view; page 1's marker is pull_linear, while its list checked below is gridview.
		int[] pageViews = { R.id.shouye_listview, R.id.pull_linear, R.id.xlistview, R.id.list_act, R.id.lv_command };
		for (int i = 0; i < 5; i++) {
			assertNotNull(activity.list.get(i).findViewById(pageViews[i]));
		}
		// each page lists what the stand-in serves for it
		int[] lists = { R.id.shouye_listview, R.id.gridview, R.id.xlistview, R.id.list_act, R.id.lv_command };
		for (int i = 0; i < 5; i++) {
			AdapterView<?> list = (AdapterView<?>) activity.list.get(i).findViewById(lists[i]);
			// Each list fills after its own load, so the test waits for at least one row.
			TestSupport.waitFor(() -> rows(list) > 0);
		}
		int[] tabs = { R.id.rl_button_first, R.id.rl_button_second, R.id.rl_button_third, R.id.rl_button_forth,
				R.id.rl_button_fifth };
		int[] images = { R.id.button_first, R.id.button_second, R.id.button_third, R.id.button_forth,
				R.id.button_fifth };
		int[] normal = { R.drawable.shouye_btn_bg, R.drawable.pindao_btn_bg, R.drawable.redian_btn_bg,
				R.drawable.huodong_btn_bg, R.drawable.tuwen_btn_bg };
		int[] pressed = { R.drawable.shouye_btn_pressed, R.drawable.pingdao_pressed, R.drawable.redian_btn_pressed,
				R.drawable.huodong_btn_pressed, R.drawable.tuwen_btn_pressed };
		// Visits the tabs out of order, ending on home, so every click changes page.
		for (int tab : new int[] { 2, 4, 1, 3, 0 }) {
			activity.findViewById(tabs[tab]).performClick();
			TestSupport.waitFor(() -> true);
			assertEquals(tab, MainActivity.viewpager.getCurrentItem());
			int[] shown = new int[5], expected = new int[5];
			for (int i = 0; i < 5; i++) {
				// getCreatedFromResId gives the drawable behind each tab image. Only the current
				// tab may show its pressed drawable.
				shown[i] = shadowOf(activity.findViewById(images[i]).getBackground()).getCreatedFromResId();
				expected[i] = i == tab ? pressed[i] : normal[i];
			}
			assertArrayEquals(expected, shown);
		}
	}

	@Test
	public void sideMenuLoggedOutSendsGatedEntriesToLogin() {
		MainActivity activity = start();
		assertFalse(MainActivity.menu.isMenuShowing());
		activity.list.get(0).findViewById(R.id.chehua).performClick();
		assertTrue(MainActivity.menu.isMenuShowing());
		assertTrue(activity.findViewById(R.id.menu_list).isShown());
		// With no USERINFO, the nick placeholder shows and the score, money and task views are
		// hidden.
		assertEquals("点击设置昵称", ((TextView) activity.findViewById(R.id.txt_nick)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.money_count).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.money).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.renwu).getVisibility());
		assertEquals("天脉i拍1.0.1", ((TextView) activity.findViewById(R.id.banben)).getText().toString());

		ListView entries = (ListView) activity.findViewById(R.id.menu_list);
		// opens[i - 1] is what menu position i opens. When logged out, positions 1, 4, 5 and 6
		// lead to LoginActivity, while 2, 3 and 7 open their own screens.
		Class<?>[] opens = { LoginActivity.class, BoFangHistoryActivity.class, TouPiaoZhuanJi_Activity.class,
				LoginActivity.class, LoginActivity.class, LoginActivity.class, SettingActivity.class };
		for (int i = 1; i <= 7; i++) {
			final int position = i;
			assertEquals("entry " + i, opens[i - 1].getName(),
					started(() -> entries.performItemClick(entries.getChildAt(position), position, position)));
		}
		assertEquals(LoginActivity.class.getName(), started(() -> activity.findViewById(R.id.menu_head).performClick()));
	}

	@Test
	public void sideMenuLoggedInShowsProfileAndOpensOwnScreens() {
		// Commits the profile before start, so the menu is built from it.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
				.putString("UserName", "13800000001").putString("NickName", "小明").putString("Score", "120")
				.putString("NoCompleted", "3").commit();
		MainActivity activity = start();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.txt_nick)).getText().toString());
		assertEquals("120", ((TextView) activity.findViewById(R.id.money_count)).getText().toString());
		assertTrue(activity.findViewById(R.id.money).getVisibility() == View.VISIBLE);
		// The task line is built from NoCompleted.
		assertEquals("3个任务未完成", ((TextView) activity.findViewById(R.id.renwu)).getText().toString());

		ListView entries = (ListView) activity.findViewById(R.id.menu_list);
		// Entries 2 and 3 stay null because only positions 1, 4, 5 and 6 are clicked. Those are
		// the ones that sent a logged-out user to login.
		Class<?>[] opens = { SCMain.class, null, null, Upload_file.class, UploadMain.class,
				JiFenBrowser_Activity.class };
		for (int i : new int[] { 1, 4, 5, 6 }) {
			final int position = i;
			assertEquals("entry " + i, opens[i - 1].getName(),
					started(() -> entries.performItemClick(entries.getChildAt(position), position, position)));
		}
		assertEquals(MySelfCenterActivity.class.getName(),
				started(() -> activity.findViewById(R.id.menu_head).performClick()));
	}

	@Test
	public void swipeOpensMenuFromAnywhereOnHomeButOnlyFromTheEdgeElsewhere() {
		MainActivity activity = start();
		View content = activity.findViewById(android.R.id.content);
		// On the home page a drag from mid screen opens the menu, and a drag back to the left
		// closes it.
		drag(content, 150, 300);
		assertTrue(MainActivity.menu.isMenuShowing());
		drag(content, 300, 50);
		assertFalse(MainActivity.menu.isMenuShowing());

		// On the third tab the same mid-screen drag does nothing; one starting at x=5 opens the
		// menu.
		activity.findViewById(R.id.rl_button_third).performClick();
		TestSupport.waitFor(() -> true);
		drag(content, 150, 300);
		assertFalse(MainActivity.menu.isMenuShowing());
		drag(content, 5, 300);
		assertTrue(MainActivity.menu.isMenuShowing());
	}

	@Test
	public void newerVersionShowsServerTextAndUpdateDownloadsIt() throws Exception {
		MainActivity activity = start();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must equal updatetext from the first entry of version.json.
		JSONObject offered = Backend.data("version.json").getJSONObject(0);
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		assertEquals(offered.getString("updatetext"), shadowOf(dialog).getMessage().toString());

		// Confirming starts UpdateService and finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Runs the service with the intent MainActivity sent. It is then expected to start a
		// package-archive view of the file it downloaded.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] install = new Intent[1];
		// The one-slot array lets the lambda store the intent it found.
		TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must match the Backend's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Backend.dataDir(), offered.getString("file")).toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	/** The update prompt's message after a start whose version check gets the reply, or null for none. */
	private static String promptFor(String reply) throws Exception {
		// Swaps the version route to return the reply. Resetting ShadowAlertDialog keeps an
		// earlier dialog from being read.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String key = "/interface/iversioninfo.ashx|version";
		Backend.Handler served = routes.get(key);
		routes.put(key, r -> reply);
		ShadowAlertDialog.reset();
		try {
			start();
			// An empty task on the serial executor. get() returns only after tasks queued before
			// it have run, including any AsyncTask the start queued there. Idling the main looper
			// then delivers their results.
			FutureTask<Void> after = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(after);
			after.get();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored before the dialog is read, so later starts get the real answer.
			routes.put(key, served);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aShortVersionReplyStillPromptsAndAnOlderOrEmptyOneDoesNot() throws Exception {
		// The reply is pipe-separated. Three parts with no fourth text part still prompt with a
		// default message, and the second part becomes downURL. Version 0.9.12 is older than the
		// 1.0.1 shown in the menu, and an empty reply gives no prompt.
		assertEquals("发现新版本,建议立即更新使用", promptFor("1.0.2|http://app.example/download/tmip-1.0.2.apk|0"));
		assertEquals("http://app.example/download/tmip-1.0.2.apk", MainActivity.downURL);
		assertNull(promptFor("0.9.12|http://app.example/download/tmip-0.9.12.apk|1|旧版"));
		assertNull(promptFor(""));
	}

	@Test
	public void pagesResumePauseAndEndWithTheWindow() throws Exception {
		LocalActivityManagerSupport.enable();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The private manager holds the pages under the ids A to E.
		LocalActivityManager manager = ReflectionHelpers.getField(main.get(), "manager");
		String[] ids = { "A", "B", "C", "D", "E" };
		for (String id : ids) {
			// All five pages are resumed, not just the one shown.
			assertTrue(id, manager.getActivity(id).isResumed());
		}
		main.pause();
		for (String id : ids) {
			assertFalse(id, manager.getActivity(id).isResumed());
		}
		main.resume();
		assertTrue(manager.getActivity("A").isResumed());
		// The pages are collected before destroy so they can be checked afterwards.
		Activity[] pages = new Activity[ids.length];
		for (int i = 0; i < ids.length; i++) {
			pages[i] = manager.getActivity(ids[i]);
		}
		main.pause().stop().destroy();
		for (Activity page : pages) {
			assertTrue(page.getLocalClassName(), page.isDestroyed());
		}
		// what the pages started before they ended finishes without harm
		Thread.sleep(6000);
		// The sleep is real time for background work the pages started. The idle then runs
		// whatever that work posted back, and must not throw.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
