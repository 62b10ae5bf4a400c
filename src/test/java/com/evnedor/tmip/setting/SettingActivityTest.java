/*
 * Checks the settings screen against its stored state and its actions: entry from the side menu,
 * the push and network toggles and the preferences they write, the cache size and clearing, the
 * version check and log out. The tests share SharedPreferences files by name with the screen. They
 * also share the static MainActivity.serverVersion, which setUp saves and tearDown restores so
 * that a change made by one test does not leak into the next.
 */
package com.evnedor.tmip.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.MainView.LocalActivityManagerSupport;
import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.soft.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its toggles, cache, update check and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private String serverVersion;

	@Before
	public void setUp() {
		Backend.start();
		serverVersion = MainActivity.serverVersion;
	}

	@After
	public void tearDown() {
		MainActivity.serverVersion = serverVersion;
	}

	/**
	 * The same files the screen reads, so values committed here are what it sees when it is built
	 * afterwards.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static ToggleButton toggle(SettingActivity a, int id) {
		return (ToggleButton) a.findViewById(id);
	}

	@Test
	public void sideMenuOpensSettingsWithStoredState() {
		// WIFISTATE 2 and tuisong 1 are the stored off states, so both toggles must show
		// unchecked.
		prefs("WIFIINFO").edit().putInt("WIFISTATE", 2).commit();
		prefs("TUISONG").edit().putInt("tuisong", 1).commit();
		LocalActivityManagerSupport.enable();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Position 7 of the side menu is the settings entry, and the start is recorded on the
		// application rather than on MainActivity.
		menu.performItemClick(null, 7, 7);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		assertEquals("设   置", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("天脉i拍V1.0.1", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
		assertFalse(toggle(a, R.id.btn_net).isChecked());
		assertFalse(toggle(a, R.id.btn_push).isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.btn_unlogin).getVisibility());
	}

	@Test
	public void pushToggleStartsAndStopsPushAndStoresIt() {
		prefs("TUISONG").edit().putInt("tuisong", 1).commit();
		// Push is stopped first, so the first click is a real start.
		MyApplication.mPush.stop();
		SettingActivity a = open();
		ToggleButton push = toggle(a, R.id.btn_push);

		// Checking writes 2 and starts push, and unchecking writes 1 and stops it. The tuisong 1
		// committed above makes the toggle start unchecked.
		push.performClick();
		assertTrue(push.isChecked());
		assertTrue(MyApplication.mPush.isStarted());
		assertEquals(2, prefs("TUISONG").getInt("tuisong", 0));

		push.performClick();
		assertFalse(push.isChecked());
		assertFalse(MyApplication.mPush.isStarted());
		assertEquals(1, prefs("TUISONG").getInt("tuisong", 0));
	}

	@Test
	public void networkToggleStoresItsState() {
		SettingActivity a = open();
		ToggleButton net = toggle(a, R.id.btn_net);
		// With no WIFISTATE stored, the network toggle starts checked. Turning it off stores 2 and
		// turning it on stores 1.
		assertTrue(net.isChecked());

		net.performClick();
		assertFalse(net.isChecked());
		assertEquals(2, prefs("WIFIINFO").getInt("WIFISTATE", 0));

		net.performClick();
		assertTrue(net.isChecked());
		assertEquals(1, prefs("WIFIINFO").getInt("WIFISTATE", 0));
	}

	@Test
	public void clearCacheAsksThenDeletesTheImageCache() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory() + "/D5MT_Photo_Cache");
		new File(cache, "sub").mkdirs();
		try (FileOutputStream picture = new FileOutputStream(new File(cache, "sub/a.img"))) {
			// 1572864 bytes is 1.5 × 1024 × 1024, which the size label shows as 1.5M. The file
			// sits in a subfolder, so the size must include nested files.
			picture.write(new byte[1572864]);
		}
		// A file in the app's private files folder, which the confirmed clear must delete too.
		File privateFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f.txt");
		new FileOutputStream(privateFile).close();
		SettingActivity a = open();
		assertEquals("1.5M", ((TextView) a.findViewById(R.id.clear_instore)).getText().toString());

		a.findViewById(R.id.rl_clear).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定删除所有的缓存吗？", shadowOf(ask).getMessage().toString());
		// Nothing is deleted while the dialog is only asking.
		assertTrue(cache.exists());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that work queued by the confirm runs before the toast and file checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(cache.exists());
		assertFalse(privateFile.exists());
		assertEquals(View.GONE, a.findViewById(R.id.clear_instore).getVisibility());
	}

	@Test
	public void measuringTheCacheMakesNoFileClosesWhatItReadsAndFormatsInAnyLocale() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory() + "/D5MT_Photo_Cache");
		// The cache folder must not exist yet, so the first opening measures an absent folder.
		assertFalse(cache.exists());
		open();
		// Measuring must not leave a plain file at the cache path. The loop below can only write
		// into the cache if it exists as a directory by then.
		assertFalse(cache.isFile());
		for (int i = 0; i < 200; i++) {
			new FileOutputStream(new File(cache, i + ".img")).close();
		}
		// Descriptors open before the second opening. With 200 files, growth of under 100 shows
		// the measuring does not keep one open per file it reads.
		int open = new File("/proc/self/fd").list().length;
		open();
		assertTrue(new File("/proc/self/fd").list().length - open < 100);

		try (FileOutputStream picture = new FileOutputStream(new File(cache, "a.img"))) {
			picture.write(new byte[1572864]);
		}
		Locale locale = Locale.getDefault();
		// German formatting writes a decimal comma, so 1.5M must come out with a point whatever
		// the default locale is. The old default is restored in finally so later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1.5M", ((TextView) open().findViewById(R.id.clear_instore)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void newerServerVersionOffersTheUpdateService() {
		// The screen shows version 1.0.1, so 1.0.2 is newer and must bring the update offer.
		MainActivity.serverVersion = "1.0.2";
		SettingActivity a = open();

		a.findViewById(R.id.rl_checkversion).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(a.getString(R.string.app_name), service.getStringExtra("app_name"));
	}

	@Test
	public void sameOrOlderServerVersionIsLatest() {
		// Equal, older, shorter, a two-digit last part and empty must all count as not newer than
		// 1.0.1. The server string is the assertion message, so a failure names its case.
		for (String server : new String[] { "1.0.1", "1.0.0", "1.0", "0.9.12", "" }) {
			MainActivity.serverVersion = server;
			SettingActivity a = open();
			a.findViewById(R.id.rl_checkversion).performClick();
			assertEquals(server, "已经是最新版本！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedService());
		}
	}

	@Test
	public void logOutClearsTheUserAndReturnsHome() {
		prefs("USERINFO").edit().putString("UserName", "tom").putString("ID", "7")
				.putString("NickName", "Tom").commit();
		SettingActivity a = open();
		View logout = a.findViewById(R.id.btn_unlogin);
		assertEquals(View.VISIBLE, logout.getVisibility());

		logout.performClick();
		// Log out empties the whole USERINFO file, hides its own button, starts MainActivity and
		// finishes the settings screen.
		assertTrue(prefs("USERINFO").getAll().isEmpty());
		assertEquals(View.GONE, logout.getVisibility());
		Intent home = shadowOf(a).getNextStartedActivity();
		assertNotNull(home);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
