/*
 * Builds the video screen with Robolectric and checks it end to end: the title bar shows its
 * title, the grid's adapter holds four cells whose last one carries its own title and episode
 * text, and a click on the title bar's back area finishes the activity.
 */
package com.evnedor.tmip.ShouyeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnedor.tmip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShipinActivityTest {

	@Test
	public void opensWithItsTitleBarAndGridOfFour() {
		ShipinActivity a = Robolectric.buildActivity(ShipinActivity.class).setup().get();
		assertEquals("视频", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gv_shipin);
		assertEquals(4, grid.getAdapter().getCount());
		// Position 3 is the fourth cell, and a null convertView makes the adapter build a fresh
		// cell rather than reuse one.
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("第四个视频", ((TextView) cell.findViewById(R.id.tv_shipin_item_title)).getText().toString());
		assertEquals("第四集", ((TextView) cell.findViewById(R.id.tv_shipin_item_content)).getText().toString());
		a.findViewById(R.id.rl_titlebar_back).performClick();
		assertTrue(a.isFinishing());
	}
}
