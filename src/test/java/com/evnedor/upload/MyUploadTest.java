/*
 * Tests MyUploadActivity, the list of the logged-in user's uploaded videos, and checks that
 * VedioEditActivity builds. Each test starts the Backend and logs in with UploadSupport.logIn,
 * which writes the user into the USERINFO preferences. The first test derives its expected rows
 * from the Backend's media.json by filtering on UserName, so its assertions follow that data file
 * rather than fixed counts. It then checks a row's text, waits for the row image to load, and
 * checks that a row click starts VideoMainActivity with that video's ID and name. A user with no
 * entries in the data gets a toast instead.
 */
package com.evnedor.upload;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyUploadTest {

	private Context app;

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsTheUsersVideosWithImagesAndOpensOne() throws Exception {
		// Expected rows are the media.json entries whose UserName matches the logged-in user, kept
		// in file order.
		List<JSONObject> expected = new ArrayList<JSONObject>();
		JSONArray media = Backend.data("media.json");
		for (int i = 0; i < media.length(); i++) {
			if (media.getJSONObject(i).getString("UserName").equals("wangfang")) {
				expected.add(media.getJSONObject(i));
			}
		}
		UploadSupport.logIn(app, "wangfang");
		MyUploadActivity a = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listvew);
		// The count is only read once an adapter is present, which gives the asynchronous fetch
		// time to finish.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(expected.size(), list.getAdapter().getCount());
		// Row 1 lines up with expected.get(1) only if the list keeps the data's order.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(expected.get(1).getString("Name"), ((TextView) row.findViewById(R.id.text_miaoshu)).getText().toString());
		assertEquals(expected.get(1).getString("chName"), ((TextView) row.findViewById(R.id.tv_yanyuan)).getText().toString());
		// The play count is shown as TotalView followed by a fixed suffix.
		assertEquals(expected.get(1).getString("TotalView") + "次播放", ((TextView) row.findViewById(R.id.num_play)).getText().toString());
		// The image loads asynchronously and ends up as the ImageView's background rather than its
		// image drawable, hence the polling on getBackground.
		waitFor(() -> ((ImageView) row.findViewById(R.id.imgview)).getBackground() instanceof BitmapDrawable);

		// performItemClick fires the list's item listener just as a tap on position 1 would.
		list.performItemClick(row, 1, 0);
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoMainActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(expected.get(1).getString("ID"), video.getStringExtra("ID"));
		assertEquals(expected.get(1).getString("Name"), video.getStringExtra("Title"));
	}

	@Test
	public void userWithoutVideosIsToldThereAreNone() {
		UploadSupport.logIn(app, "nobody01");
		Robolectric.buildActivity(MyUploadActivity.class).setup();
		// Polls because the empty-result toast can only appear after the fetch returns.
		waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editScreenOpens() {
		VedioEditActivity a = Robolectric.buildActivity(VedioEditActivity.class).setup().get();
		// Exactly one child under the content root shows that the layout was inflated.
		assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
	}
}
