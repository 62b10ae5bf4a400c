/*
 * Drives LoginActivity under Robolectric with the Backend answering. A user is registered through
 * the register endpoint via NetWorkTool, then the login form is filled and submitted. The tests
 * check what lands in the USERINFO preferences, the toast, whether the screen closes, and the jump
 * to RegisterActivity.
 */
package com.evnedor.tmip.Login;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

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
public class LoginActivityTest {

	@Before
	public void setUp() {
		// Runs before every test, so the NetWorkTool calls from the test and from the activity
		// reach the Backend.
		Backend.start();
	}

	/**
	 * setup() takes the activity through create, start and resume. The method clicks submit and
	 * returns at once, so callers wait for the outcome.
	 */
	private LoginActivity submit(String user, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.ed_username)).setText(user);
		((EditText) a.findViewById(R.id.ed_password)).setText(pwd);
		a.findViewById(R.id.btn_login_submit).performClick();
		return a;
	}

	@Test
	public void registeredUserLogsInAndIsStored() {
		// Registers the account directly, so login has a known name and password. Score and
		// NoCompleted are not sent here, so the stored values must come from the login answer.
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=loginok1&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		LoginActivity a = submit("loginok1", "secret1");
		waitFor(a::isFinishing);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		assertEquals("loginok1", sp.getString("UserName", ""));
		assertEquals("13800000001", sp.getString("Tel", ""));
		assertEquals("10", sp.getString("Score", ""));
		assertEquals("2", sp.getString("NoCompleted", ""));
		// The ID is assigned by the server, so only its presence is checked.
		assertFalse(sp.getString("ID", "").isEmpty());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefused() {
		NetWorkTool.GetJsonStrByURL("http://api.example/interface_CB/IUser.ashx?type=reg&user=loginbad1&pwd=secret1&email=a@b.c&stid=56&tel=13800000001");
		LoginActivity a = submit("loginbad1", "wrong1");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login keeps the screen open and writes no UserName.
		assertFalse(a.isFinishing());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("UserName", ""));
	}

	@Test
	public void registerButtonLeadsToRegistration() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.btn_register).performClick();
		// The click only records the intent in the shadow; no RegisterActivity is created.
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
