/*
 * Drives the feedback screen through Robolectric against the stub backend. One test reaches the
 * screen from the settings with a stored user and checks what the opinion interface receives. The
 * other runs each input rule and checks that nothing is sent. Both read the size of
 * SettingApi.opinions first, so they count only what their own clicks added.
 */
package com.evnedor.tmip.setting;

import static com.evnedor.tmip.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnedor.stub.Backend;
import com.evnedor.stub.SettingApi;
import com.evnedor.tmip.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback: reached from the settings, checked, sent to the opinion interface. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void sentFeedbackIsStoredAndThanked() {
		// The stored user supplies the ID, nickname and phone that the sent opinion must carry,
		// and Tel is also what the phone field starts with.
		RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit()
				.putString("ID", "7").putString("UserName", "tom").putString("NickName", "小明")
				.putString("Tel", "13812345678").commit();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_feedback).performClick();
		// The click on the feedback row only records the start, and the feedback screen is built
		// from the intent it recorded.
		Intent started = shadowOf(settings).getNextStartedActivity();
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, started).setup().get();
		EditText phone = (EditText) a.findViewById(R.id.uphone);
		assertEquals("13812345678", phone.getText().toString());
		int before = SettingApi.opinions.size();

		((EditText) a.findViewById(R.id.setFeedback_etText)).setText(" 播放很流畅 & 好用 ");
		a.findViewById(R.id.setFeedback_publish).performClick();

		// The send finishes after the click returns, so the thank-you view becomes visible later.
		// Once it does, the form and the publish button must both be hidden.
		waitFor(() -> a.findViewById(R.id.setFeedback_show).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.rl_feedback_content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.setFeedback_publish).getVisibility());
		assertEquals(before + 1, SettingApi.opinions.size());
		Map<String, String> sent = SettingApi.opinions.get(before);
		assertEquals("7", sent.get("UID"));
		assertEquals("小明", sent.get("username"));
		assertEquals("13812345678", sent.get("phone"));
		assertEquals("播放很流畅 & 好用", sent.get("content"));
	}

	@Test
	public void eachRuleStopsTheSendWithItsMessage() {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) a.findViewById(R.id.setFeedback_etText);
		EditText phone = (EditText) a.findViewById(R.id.uphone);
		assertEquals("", phone.getText().toString());
		int before = SettingApi.opinions.size();
		// Each case is content, phone and expected toast: blank content with a valid phone, a
		// phone of one space, then a number starting 12, one of ten digits and one of twelve
		// digits.
		String[][] cases = { { "  ", "13812345678", "请输入您的宝贵意见" },
				{ "好", " ", "请输入您联系方式以便我们联系" },
				{ "好", "12812345678", "手机号码格式不正确" },
				{ "好", "1381234567", "手机号码格式不正确" },
				{ "好", "138123456789", "手机号码格式不正确" } };
		for (String[] c : cases) {
			content.setText(c[0]);
			phone.setText(c[1]);
			a.findViewById(R.id.setFeedback_publish).performClick();
			// The phone text is the assertion message, so a failure names its case.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_feedback_content).getVisibility());
		assertEquals(before, SettingApi.opinions.size());
	}
}
