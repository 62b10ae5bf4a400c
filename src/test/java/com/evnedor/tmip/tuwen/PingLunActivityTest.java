/*
 * Exercises the comment screen: posting behind login and text checks, a newest-first list with
 * load-more, and dropping a load that ends after the screen is gone. The static helpers logIn,
 * send and COMMENTS are reused by the gallery, article and video tests, so the USERINFO state
 * written here is what those screens read. Posts and fetches finish off the main thread, so
 * assertions poll with TestSupport.waitFor or wait on the AsyncTask serial executor.
 */
package com.evnedor.tmip.tuwen;

import static com.evnedor.tmip.tuwen.TuWenActivityTest.loadMore;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.row;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.rows;
import static com.evnedor.tmip.tuwen.TuWenActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedor.stub.Backend;
import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.TestSupport;
import com.evnedor.tmip.util.NetWorkTool;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class PingLunActivityTest {

	/**
	 * Base of the comment endpoint; callers append the action and its parameters, e.g. COMMENTS +
	 * "GetComment&rid=n105".
	 */
	public static final String COMMENTS = "http://app-server.example/Interface_MY22/IComment.ashx?type=";

	@Before
	public void setUp() {
		Backend.start();
	}

	/** Registers the user on the stand-in and fills USERINFO as the login screen does; answers the user's ID. */
	public static String logIn(String user) throws Exception {
		// Registration comes before logon so that the logon has an account to answer for. Each
		// test passes its own user name.
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=" + user + "&pwd=pw&email=e&tel=1");
		JSONObject o = new JSONArray(NetWorkTool.GetJsonStrByURL(
				"http://api.example/interface_CB/IUser.ashx?type=logon&user=" + user + "&pwd=pw")).getJSONObject(0);
		// The keys UserName, ID and Score are the ones the screens read. Score takes the logon's
		// TotalScore, so later rises can be compared against it.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).edit().putString("UserName", user)
				.putString("ID", o.getString("ID")).putString("Score", o.getString("TotalScore")).commit();
		return o.getString("ID");
	}

	/** Types the text into the open comment popup and presses its send button. */
	public static void send(String text) {
		// Works on the popup the application showed most recently, so the comment popup must have
		// been opened just before this call.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_edit_content)).setText(text);
		popup.findViewById(R.id.btn_ok).performClick();
	}

	private Activity open(String id) {
		return start(id).get();
	}

	private static ActivityController<PingLunActivity> start(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PingLunActivity.class).putExtra("ID", id)
				.putExtra("Title", "标题" + id);
		// Returns the controller rather than the activity, so callers can later drive pause, stop
		// and destroy themselves.
		return Robolectric.buildActivity(PingLunActivity.class, i).setup();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString();
	}

	@Test
	public void postingAddsTheCommentUnderTheUserWithPoints() throws Exception {
		logIn("pl_user");
		Activity a = open("n105");
		ListView lv = (ListView) a.findViewById(R.id.pinglun_list);
		// The title holds the comment count; "评 论(0)" means the empty list has finished loading.
		TestSupport.waitFor(() -> title(a).equals("评 论(0)"));
		assertEquals("标题n105", ((TextView) a.findViewById(R.id.news_title)).getText().toString());
		a.findViewById(R.id.layout_news_pinglun).performClick();
		// The text is padded with spaces; both the row and the stored comment are expected
		// trimmed.
		send(" 说得好 ");
		TestSupport.waitFor(() -> rows(lv) == 1 && title(a).equals("评 论(1)"));
		assertTrue(ShadowToast.showedToast("评论成功！"));
		// Position 1 is the first comment: the list has one header at position 0, as the
		// twelve-comment test below confirms with positions 1 to 12.
		View r = row(lv, 1);
		assertEquals("说得好", text(r, R.id.item_textView));
		assertEquals("pl_user", text(r, R.id.tv_user_name));
		assertEquals("1楼", text(r, R.id.tv_floor));
		JSONObject stored = new JSONArray(NetWorkTool.GetJsonStrByURL(COMMENTS + "GetComment&rid=n105")).getJSONObject(0);
		assertEquals("pl_user", stored.getString("UserName"));
		assertEquals("说得好", stored.getString("Content"));
		SharedPreferences sp = a.getSharedPreferences("USERINFO", 0);
		// The score is written back after the post, asynchronously, so the check polls until the
		// parsed value exceeds 10.
		TestSupport.waitFor(() -> Integer.parseInt(sp.getString("Score", "")) > 10);
	}

	@Test
	public void postingNeedsLoginAndTextAndReportsARefusal() throws Exception {
		Activity a = open("n109");
		a.findViewById(R.id.layout_news_pinglun).performClick();
		send("你好");
		// Without a login the send is refused with a toast and LoginActivity is started.
		assertEquals("请您先登录后再评论！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		logIn("pl_user2");
		// Whitespace alone is treated as empty, because the text is trimmed before it is checked.
		send("   ");
		assertEquals("请先输入内容！", ShadowToast.getTextOfLatestToast());

		a.getSharedPreferences("USERINFO", 0).edit().putString("ID", "no-such-id").commit();
		send("你好");
		TestSupport.waitFor(() -> "评论失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused post stored nothing: the empty comment list answers the marker
		// [{"ID":"-1"}].
		assertEquals("[{\"ID\":\"-1\"}]", NetWorkTool.GetJsonStrByURL(COMMENTS + "GetComment&rid=n109"));
	}

	@Test
	public void listsTenNewestAndLoadsOlderComments() throws Exception {
		String uid = logIn("pl_user3");
		for (int i = 1; i <= 12; i++) {
			// Twelve comments are added; the text is URL-encoded because it is not ASCII.
			NetWorkTool.GetJsonStrByURL(COMMENTS + "AddComment&Rid=n110&comment=" + URLEncoder.encode("第" + i + "条", "UTF-8")
					+ "&userId=" + uid);
		}
		Activity a = open("n110");
		ListView lv = (ListView) a.findViewById(R.id.pinglun_list);
		// The first page holds ten rows, newest first, while the title shows the total of 12.
		TestSupport.waitFor(() -> rows(lv) == 10 && title(a).equals("评 论(12)"));
		assertEquals("第12条", text(row(lv, 1), R.id.item_textView));
		loadMore(lv);
		TestSupport.waitFor(() -> rows(lv) == 12);
		// After load-more, position 12 holds the oldest comment, and its floor is 12 because
		// floors count from 1 at the newest.
		assertEquals("第1条", text(row(lv, 12), R.id.item_textView));
		assertEquals("12楼", text(row(lv, 12), R.id.tv_floor));
	}

	@Test
	public void aPostThatFailsAfterOneThatCameIsReportedAsFailed() throws Exception {
		logIn("pl_user4");
		Activity a = open("n111");
		a.findViewById(R.id.layout_news_pinglun).performClick();
		send("第一条");
		TestSupport.waitFor(() -> ShadowToast.showedToast("评论成功！"));
		// The backend's route table is reached by reflection. Keys are the lower-cased path and
		// action joined by a bar.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String add = "/interface_my22/icomment.ashx|addcomment";
		// put returns the handler it replaces; it is kept so that finally can restore it for later
		// tests. The new handler answers null.
		Backend.Handler served = routes.put(add, r -> null);
		try {
			a.findViewById(R.id.layout_news_pinglun).performClick();
			send("第二条");
			// The first post's success toast already exists, so waiting for the failure text as
			// the latest toast shows that the second post was reported on its own.
			TestSupport.waitFor(() -> "评论失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			routes.put(add, served);
		}
	}

	@Test
	public void aLoadEndingAfterTheScreenIsLeftIsDropped() throws Exception {
		ActivityController<PingLunActivity> c = start("n105");
		// onRefresh starts a fetch. The handler's posted messages are run until none remain, and
		// ran() waits for the background task. The screen is then destroyed and the looper idled,
		// so the late answer reaches a screen that is gone; the test passes if that throws
		// nothing.
		c.get().onRefresh();
		Handler h = ReflectionHelpers.getField(c.get(), "mhandler");
		TestSupport.runWhile(() -> TestSupport.posted(h));
		TuWenActivityTest.ran();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
