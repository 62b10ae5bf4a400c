/*
 * Drives the points feature against the stub backend. A registered user with 10 points triggers
 * ShowJiFen for an action, and the tests check the updated Score and NoCompleted preferences, the
 * server-side score and the "+5" toast, or that none of these change for an action worth nothing.
 * A third test opens JiFenBrowser_Activity and checks that its WebView loads the user's points
 * page and that its back, forward, refresh and home buttons act on the WebView shadow. All tests
 * share the USERINFO preferences, which logIn fills before anything reads them.
 */
package com.evnedor.tmip.jifen;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.ShowJiFen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * The app's USERINFO preferences, read and written by the code under test; logIn must run
	 * before ShowJiFen or the activity reads them.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// Runs before every test, so the stub backend is up before any request.
		Backend.start();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
	}

	private void logIn(String user) {
		// Registers the user on the backend first, so later lookups such as UserApi.find have an
		// account to find.
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=" + user + "&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		// commit writes synchronously, so the values are in place before the next line runs. Score
		// starts at 10 and NoCompleted empty; the tests measure change from these.
		sp.edit().putString("UserName", user).putString("Score", "10").putString("NoCompleted", "").commit();
	}

	@Test
	public void actionAddsItsPointsAndShowsThem() {
		logIn("points01");
		new ShowJiFen(RuntimeEnvironment.getApplication(), "11", sp);
		// The update arrives asynchronously, so the test polls: 10 starting points plus 5 for
		// action "11" gives "15".
		waitFor(() -> "15".equals(sp.getString("Score", "")));
		assertEquals("1", sp.getString("NoCompleted", ""));
		assertEquals(15, UserApi.find("points01").score);
		Toast t = ShadowToast.getLatestToast();
		// The toast uses a custom view; its tv_money label carries the points added.
		assertEquals("+5", ((TextView) t.getView().findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void actionWithoutPointsShowsNoToast() {
		logIn("points02");
		new ShowJiFen(RuntimeEnvironment.getApplication(), "99", sp);
		// NoCompleted is the value to wait on here, because Score is expected to stay at "10".
		waitFor(() -> "2".equals(sp.getString("NoCompleted", "")));
		assertEquals("10", sp.getString("Score", ""));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void pointsPageLoadsAndItsButtonsWork() {
		logIn("points03");
		JiFenBrowser_Activity a = Robolectric.buildActivity(JiFenBrowser_Activity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView w = shadowOf(web);
		String page = "http://app.example/Interface_CB/UserIntegralTask.aspx?userName=points03";
		assertEquals(page, w.getLastLoadedUrl());
		assertTrue(NetWorkTool.GetJsonStrByURL(page).contains("points03 的积分：10"));

		// A link on the page: the activity's client loads it in place; the view records both pages.
		String other = "http://app.example/Interface_CB/UserIntegralTask.aspx?userName=points03&view=duihuan";
		// Returning true means the client handled the URL itself; the next assertion shows it
		// loaded it in the same view.
		assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(web, other));
		assertEquals(other, w.getLastLoadedUrl());
		// Both pages are pushed into the shadow's history so back and forward have entries to move
		// to.
		w.pushEntryToHistory(page);
		w.pushEntryToHistory(other);
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(1, w.getGoBackInvocations());
		a.findViewById(R.id.btn_forward).performClick();
		assertEquals(1, w.getGoForwardInvocations());
		// A finished page hides detail_bottom; the refresh click below shows it again.
		w.getWebViewClient().onPageFinished(web, other);
		assertEquals(View.GONE, a.findViewById(R.id.detail_bottom).getVisibility());
		a.findViewById(R.id.btn_ref).performClick();
		assertEquals(1, w.getReloadInvocations());
		assertEquals(View.VISIBLE, a.findViewById(R.id.detail_bottom).getVisibility());
		// Reload leaves the last loaded URL unchanged; only home goes back to the first page.
		assertEquals(other, w.getLastLoadedUrl());
		a.findViewById(R.id.btn_home).performClick();
		assertEquals(page, w.getLastLoadedUrl());
	}
}
