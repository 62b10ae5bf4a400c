/*
 * Collects a feedback message and a phone number, validates them, and sends them to a feedback
 * service as query parameters of a GET request. Stored user info from the "USERINFO" preferences
 * supplies the nickname and user ID and pre-fills the phone field. onClick validates the input and
 * calls pub. pub shows a progress dialog and runs the request on a worker thread. The reply is
 * turned into code 1 or 2 for the handler, which dismisses the dialog and updates the screen.
 */
package com.evnedor.tmip.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.myself.GetLoginStatus;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_publish;
	private EditText et_text;
	private LinearLayout show;
	private AlertDialog.Builder dialog;
	private SharedPreferences sp = null;
	private String uname = "";
	private String userid;
	private String content = "";
	private String uphone = "";
	private EditText et_phone;
	private ProgressDialog progressDialog;
	private RelativeLayout rl_feedback_content;
	private LinearLayout ll_loading_feedback_info;
	private ListView lv_feedback;
	private ImageView iv_reload_feedback;

	/**
	 * Every message first dismisses the progress dialog opened in pub. Code 1 replaces the form
	 * with the confirmation panel and hides the publish button; code 2 leaves the form so the user
	 * can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				rl_feedback_content.setVisibility(View.GONE);
				show.setVisibility(View.VISIBLE);
				tv_publish.setVisibility(View.GONE);
				break;
			case 2:
				Toast.makeText(FeedBackActivity.this, "提交失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_feedback);
		// If nothing is stored, the nickname falls back to "未注册用户" and both the ID and the phone
		// default to empty strings.
		sp = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
		uname = sp.getString("NickName", "未注册用户");
		userid = sp.getString("ID", "");
		uphone = sp.getString("Tel", "");

		iv_back = (ImageView) this.findViewById(R.id.setFeedback_back);
		tv_publish = (TextView) this.findViewById(R.id.setFeedback_publish);
		et_text = (EditText) this.findViewById(R.id.setFeedback_etText);
		show = (LinearLayout) this.findViewById(R.id.setFeedback_show);
		rl_feedback_content = (RelativeLayout) this
				.findViewById(R.id.rl_feedback_content);
		ll_loading_feedback_info = (LinearLayout) this
				.findViewById(R.id.ll_loading_feedback_info);
		iv_reload_feedback = (ImageView) this
				.findViewById(R.id.iv_reload_feedback);

		et_phone = (EditText) this.findViewById(R.id.uphone);
		et_phone.setText(uphone);
		iv_back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示!");
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent ifs; each click matches at most one id.
		if (v.getId() == R.id.setFeedback_back) {
			finish();
		}
		if (v.getId() == R.id.setFeedback_publish) {

			content = et_text.getText().toString().trim();
			uphone = et_phone.getText().toString().trim();
			if (content.length() == 0) {
				toast("请输入您的宝贵意见");
			} else if (uphone.length() == 0) {
				toast("请输入您联系方式以便我们联系");
			} else {
				// The number must be exactly 11 digits: a 1, then a digit from 3 to 8, then nine
				// more. For example, 13812345678 matches, while 12812345678 fails on the second
				// digit and a 10-digit number fails on length.
				String check = "^[1][3-8]\\d{9}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(uphone);
				if (matcher.matches()) {
					// The message is URL-encoded once, here on the UI thread, and pub puts the
					// field into the query as is. The phone needs no encoding because it passed
					// the digits-only pattern.
					content = URLEncoder.encode(content);
					// If the input method is active, the soft keyboard is toggled before sending.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 键盘打开
					if (imm.isActive()) {
						// 切换软键盘
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					pub();
				} else {
					toast("手机号码格式不正确");
				}
			}
		}
	}

	private void pub() {
		// The dialog is shown before the worker starts and is dismissed only by the handler.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在连接服务器,请稍后.....");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = getInfo();
				info = URLEncoder.encode(info);
				String strurl = "http://opinion.example/Interface/IOpinion.ashx?type=addOpinion";
				String uid = "&UID=";
				String username = "&username=";
				String phone = "&phone=";
				String content = "&content=";
				// The local variable content, which is the parameter name, shadows the field, so
				// the encoded message is read through FeedBackActivity.this.content. The nickname
				// is encoded here, while the user ID goes in unencoded.
				String URL = strurl + uid + userid + username
						+ URLEncoder.encode(uname) + phone
						+ uphone + content + FeedBackActivity.this.content;
				GetLoginStatus gls = new GetLoginStatus(FeedBackActivity.this);
				String reply = gls.getFlag(URL);
				Log.i("FeedbackActivity", "URL" + URL);
				Log.i("FeedbackActivity", "temp" + reply);
				// Only a reply equal to "True", in any letter case, counts as success; every other
				// reply posts code 2.
				if (reply.equalsIgnoreCase("True")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private String getInfo() {
		// 手机型号
		return Build.MODEL;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Shared short-toast helper used by the validation messages.
	 */
	private void toast(String msg) {
		Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

}
