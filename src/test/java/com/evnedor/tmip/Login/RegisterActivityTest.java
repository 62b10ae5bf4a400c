/*
 * Drives RegisterActivity under Robolectric with the Backend answering. The fill() helper sets
 * every input and submits. Local rule failures show a toast at once, while server outcomes are
 * awaited. Some tests swap a Backend route to simulate no answer or a non-numeric score, and
 * always restore it. Other tests check the stored profile, the points toast, a taken name, and the
 * agreement link.
 */
package com.evnedor.tmip.Login;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.stub.Backend;
import com.evnedor.stub.UserApi;
import com.evnedor.tmip.R;
import com.evnedor.tmip.huodong.ChildBrowser_activity;
import com.evnedor.tmip.util.NetWorkTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * Each call builds a fresh activity and sets the name, both passwords, the phone number and
	 * the agreement box before clicking submit.
	 */
	private RegisterActivity fill(String user, String pwd, String again, String tel, boolean agree) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		((EditText) a.findViewById(R.id.password_again)).setText(again);
		((EditText) a.findViewById(R.id.telephone)).setText(tel);
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(agree);
		a.findViewById(R.id.register_submit).performClick();
		return a;
	}

	@Test
	public void registersShowsPointsAndLogsIn() {
		RegisterActivity a = fill("newuser1", "secret1", "secret1", "13912345678", true);
		waitFor(a::isFinishing);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		assertEquals("newuser1", sp.getString("UserName", ""));
		assertEquals("13912345678", sp.getString("Tel", ""));
		// The stored ID must match the id UserApi recorded for this name.
		assertEquals(UserApi.find("newuser1").id, sp.getString("ID", ""));
		assertEquals("10", sp.getString("Score", ""));
		// No email is typed on the form, so the stored value is one the app supplies; only its
		// start is fixed.
		assertTrue(sp.getString("Email", "").startsWith("appuser0071"));
		boolean points = false;
		// Runs through every toast shown so far. The points toast has a custom view, so its text
		// is read from tv_money; toasts without a view are skipped.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			points |= t.getView() != null && "+10".equals(((TextView) t.getView().findViewById(R.id.tv_money)).getText().toString());
		}
		assertTrue(points);
		// The latest toast is the success text, shown after the points toast.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPasswordWithQueryCharactersAndA181NumberRegister() {
		// A password holding '&', '+' and '#' would be cut or changed if sent raw in a query
		// string. UserApi's stored copy proves it arrived intact, and a number starting 181 passes
		// the phone check.
		RegisterActivity a = fill("newuser2", "pa&s+w#1", "pa&s+w#1", "18112345678", true);
		waitFor(a::isFinishing);
		assertEquals("pa&s+w#1", UserApi.find("newuser2").pwd);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAnswerFailsAndAScoreThatIsNoNumberStillLogsIn() throws Exception {
		// The routes map lives in the object Backend.start() returns. Keys are the lower-cased
		// path, then "|", then the request type.
		Map<String, Backend.Handler> routes = ReflectionHelpers.getField(Backend.start(), "routes");
		String reg = "/interface_cb/iuser.ashx|reg";
		Backend.Handler served = routes.get(reg);
		try {
			// The handler returns null, so registration gets no answer. The test expects the
			// failure toast, a closed progress dialog and a screen left open.
			routes.put(reg, r -> null);
			RegisterActivity lost = fill("newuser3", "secret1", "secret1", "13912345678", true);
			waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(lost.isFinishing());
			// Wraps the real answer and blanks the digits of addScore, turning "addScore":"10"
			// into "addScore":"". Login must still succeed.
			routes.put(reg, r -> served.handle(r).toString().replaceAll("\"addScore\":\"\\d+\"", "\"addScore\":\"\""));
			RegisterActivity a = fill("newuser3", "secret1", "secret1", "13912345678", true);
			waitFor(a::isFinishing);
			assertEquals(UserApi.find("newuser3").id, RuntimeEnvironment.getApplication()
					.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("ID", ""));
		} finally {
			// Restored in finally, so the swapped route does not outlive this test even when an
			// assertion fails.
			routes.put(reg, served);
		}
	}

	@Test
	public void eachFieldRuleHasItsMessage() {
		// Each row holds a name, password, repeat, phone and expected toast. Phones starting 129
		// and 154 are refused; 185 and 150 pass. The box stays unticked, so the last row, whose
		// fields all pass, reaches the agreement check. Names of 5 and 11 characters fall outside
		// 6-10.
		String[][] cases = {
				{ "", "secret1", "secret1", "13912345678", "请将必填信息填写完整！" },
				{ "abc12", "secret1", "secret1", "13912345678", "请确定用户名为6-10个字符！" },
				{ "abcdef12345", "secret1", "secret1", "13912345678", "请确定用户名为6-10个字符！" },
				{ "abcdef", "12345", "12345", "13912345678", "密码必须大于等于六个字符！" },
				{ "abcdef", "secret1", "secret2", "13912345678", "请确认两次密码输入一致！" },
				{ "abcdef", "secret1", "secret1", "12912345678", "手机号码格式不正确，请重新输入" },
				{ "abcdef", "secret1", "secret1", "15412345678", "手机号码格式不正确，请重新输入" },
				{ "abc_de", "secret1", "secret1", "18512345678", "请使用英文字母或数字作为用户名！" },
				{ "abcdef", "secret1", "secret1", "15012345678", "请选择阅读用户手册！" }, };
		for (String[] c : cases) {
			RegisterActivity a = fill(c[0], c[1], c[2], c[3], false);
			// The name serves as the assertion message to show which row failed. The toast is read
			// right after the click, so these checks run without waiting.
			assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void takenNameIsRefusedWithTheStatusText() {
		// Registers the name first with secret1. The final assertion shows the second attempt did
		// not overwrite that password.
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=taken01&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		RegisterActivity a = fill("taken01", "other12", "other12", "13912345678", true);
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("secret1", UserApi.find("taken01").pwd);
	}

	@Test
	public void agreementLinkOpensThePageViewer() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.xieyi).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ChildBrowser_activity.class.getName(), i.getComponent().getClassName());
		// Fetches the page passed in the PageUrl extra and checks that it holds the agreement
		// title.
		assertTrue(NetWorkTool.GetJsonStrByURL(i.getStringExtra("PageUrl")).contains("用户协议"));
	}
}
