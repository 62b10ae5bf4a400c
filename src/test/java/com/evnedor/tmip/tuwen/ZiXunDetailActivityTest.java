/*
 * Opens the article detail screen with the extras a feed row passes, and checks its title, the
 * page its web view loads, and the comment, favourite and share buttons. Favourites are checked
 * through ShouCang_XinXiDao, and shares through the last entry of FrontiaSocialShare.shared.
 */
package com.evnedor.tmip.tuwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.stub.Backend;
import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZiXunDetailActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void showsTheArticleAndLeadsToCommentsFavouriteAndShare() throws Exception {
		PingLunActivityTest.logIn("zx_user");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZiXunDetailActivity.class).putExtra("ID", "n103")
				.putExtra("ProductID", "252").putExtra("Title", "老街改造进行时").putExtra("Other1", "老街改造首期工程已过半。")
				.putExtra("SmallPicUrl", "http://portal.example/upload/news/n103.png").putExtra("EID", "5103");
		Activity a = Robolectric.buildActivity(ZiXunDetailActivity.class, i).setup().get();
		assertEquals("老街改造进行时", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
		// The address the web view loaded is fetched again to check the article body, so that
		// address is the article page itself.
		String url = shadowOf((WebView) a.findViewById(R.id.detail_webview)).getLastLoadedUrl();
		assertTrue(NetWorkTool.GetJsonStrByURL(url).contains("青石板路面"));

		a.findViewById(R.id.newsDe_layout_pinglun).performClick();
		// The comment screen gets the article's ID and title.
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(PingLunActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("n103", comments.getStringExtra("ID"));
		assertEquals("老街改造进行时", comments.getStringExtra("Title"));

		ShouCang_XinXiDao dao = new ShouCang_XinXiDao(a);
		a.findViewById(R.id.newsDe_layout_shoucang).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The stored favourite's ColId comes from the ProductID extra, 252.
		assertEquals("252", dao.getBytag("").get(0).getColId());
		a.findViewById(R.id.newsDe_layout_shoucang).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertNull(dao.getByRID("n103"));

		a.findViewById(R.id.newsDe_layout_fenxiang).performClick();
		// The share result is posted to the main looper; idling runs it before the shared entry is
		// read.
		shadowOf(a.getMainLooper()).idle();
		FrontiaSocialShareContent shared = FrontiaSocialShare.shared.get(FrontiaSocialShare.shared.size() - 1);
		// The shared link is the same address the web view loaded.
		assertEquals(url, shared.getLinkUrl());
		assertNotNull(shared.getImageUri());
		assertTrue(ShadowToast.showedToast("分享成功！"));
	}
}
