package com.evnedor.tmip.MainView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static Class<?> startedBy(Runnable click) {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		click.run();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName(), false,
				MainActivityTest.class.getClassLoader()) == null ? null : classOf(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void startShowsFivePagesAndTabsSwapImages() {
		MainActivity activity = start();
		assertEquals(5, MainActivity.viewpager.getAdapter().getCount());
		int[] pageViews = { R.id.shouye_listview, R.id.pull_linear, R.id.xlistview, R.id.list_act, R.id.lv_command };
		for (int i = 0; i < 5; i++) {
			assertNotNull(activity.list.get(i).findViewById(pageViews[i]));
		}
		int[] tabs = { R.id.rl_button_first, R.id.rl_button_second, R.id.rl_button_third, R.id.rl_button_forth,
				R.id.rl_button_fifth };
		int[] images = { R.id.button_first, R.id.button_second, R.id.button_third, R.id.button_forth,
				R.id.button_fifth };
		int[] normal = { R.drawable.shouye_btn_bg, R.drawable.pindao_btn_bg, R.drawable.redian_btn_bg,
				R.drawable.huodong_btn_bg, R.drawable.tuwen_btn_bg };
		int[] pressed = { R.drawable.shouye_btn_pressed, R.drawable.pingdao_pressed, R.drawable.redian_btn_pressed,
				R.drawable.huodong_btn_pressed, R.drawable.tuwen_btn_pressed };
		for (int t : new int[] { 2, 4, 1, 3, 0 }) {
			activity.findViewById(tabs[t]).performClick();
			TestSupport.waitFor(() -> true);
			assertEquals(t, MainActivity.viewpager.getCurrentItem());
			for (int i = 0; i < 5; i++) {
				assertEquals(i == t ? pressed[i] : normal[i], backgroundOf(activity.findViewById(images[i])));
			}
		}
	}
}
