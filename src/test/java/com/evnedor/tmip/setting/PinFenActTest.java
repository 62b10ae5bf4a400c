/*
 * Opens the rating screen from the settings row and checks its grid: seven markets in order, each
 * cell with its name and a logo background. It then checks that a tap sends a view intent for this
 * app's market page.
 */
package com.evnedor.tmip.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rating screen, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PinFenActTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void showsTheSevenMarketsAndATapOpensTheAppInAMarket() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_pingfen).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		PinFenAct a = Robolectric.buildActivity(PinFenAct.class, started).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.pf_gv);
		String[] names = { "91助手", "安卓市场", "机锋市场", "豌豆荚", "安智市场", "木蚂蚁", "沃商店" };
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// Cells are built straight from the adapter, so no layout pass is needed to read their
			// name and logo.
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv_pf)).getText().toString());
			Drawable logo = cell.findViewById(R.id.ig_pf).getBackground();
			assertNotNull(names[i], logo);
		}
		grid.performItemClick(null, 2, 2);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.evnedor.tmip", market.getDataString());
	}
}
