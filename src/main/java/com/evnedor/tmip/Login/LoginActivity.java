/*
 * A screen for logging in with a user name and password. Pressing submit checks both fields, shows
 * a progress dialog and starts Login on a worker thread. Login queries the logon URL and fills
 * loginbean from the first JSON object of the reply. It then sends myhandler one of three codes: 0
 * for success, 555 for a wrong password and 777 for a network or parse failure. On the main
 * thread, the handler closes the dialog and reports the result. On success it also copies the user
 * into the USERINFO preferences and closes the screen.
 */
package com.evnedor.tmip.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * This dialog is shown before each request and dismissed by the handler, whatever code
	 * arrives.
	 */
	private ProgressDialog prodialog;
	private RelativeLayout rl_titlebar_back;
	private TextView tv_title;
	private EditText ed_username;
	private EditText ed_password;
	private Button btn_login_submit;
	private Button btn_register;
	/**
	 * The worker thread fills this bean completely before it sends code 0. The handler reads it
	 * only in that case.
	 */
	private LoginBean loginbean;
	/**
	 * The URL ends at user=. Login appends the encoded name, then &pwd=, the encoded password and
	 * &forapp=1.
	 */
	private String loginurl = "http://api.example/interface_CB/IUser.ashx?type=logon&user=";
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing first means that every outcome, even an unknown code, removes the dialog.
			if (prodialog != null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// The field values are stored as strings. NickName holds the reply's uName field,
				// and Score holds TotalScore.
				SharedPreferences.Editor editor = getSharedPreferences("USERINFO",
						Activity.MODE_PRIVATE).edit();
				editor.putString("ID", loginbean.getID());
				editor.putString("Tel", loginbean.getTel());
				editor.putString("Email", loginbean.getEmail());
				editor.putString("UserName", loginbean.getUserName());
				editor.putString("NickName", loginbean.getNickName());
				editor.putString("Score", loginbean.getScore());
				editor.putString("NoCompleted", loginbean.getNoCompletedCount());
				editor.putString("UserIcon", loginbean.getUserIcon());
				// commit writes synchronously, so the saved user is on disk before finish runs.
				editor.commit();
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 555:
				Toast.makeText(getApplicationContext(), "用户名或密码错误！", Toast.LENGTH_LONG).show();
				break;
			case 777:
				Toast.makeText(getApplicationContext(), "登录失败，请检查网络！", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView. Otherwise Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dengluzhuce);
		// The title layout can only be set after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);
		loginbean = new LoginBean();
		prodialog = new ProgressDialog(this);
		prodialog.setMessage("正在登录，请稍后···");
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("登   录");
		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
		btn_register = (Button) findViewById(R.id.btn_register);
		rl_titlebar_back.setOnClickListener(this);
		btn_login_submit.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			// Closing this screen means that going back from the register screen skips the login
			// form.
			finish();
			break;
		case R.id.btn_login_submit:
			String username = ed_username.getText().toString().trim();
			String password = ed_password.getText().toString().trim();
			// Whitespace-only input counts as empty after trim, so no request is made.
			if (username.length() == 0 || password.length() == 0) {
				Toast.makeText(this, "请输入用户名和密码！", Toast.LENGTH_LONG).show();
				break;
			}
			prodialog.show();
			Login(username, password);
			break;
		}
	}

	// 登录方法，应答与RegisterActivity的登录相同
	private void Login(final String username, final String password) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both values are URL-encoded as UTF-8. For example, "a b" becomes "a+b", so
					// spaces and & cannot break the query string.
					String result = NetWorkTool.GetJsonStrByURL(loginurl + URLEncoder.encode(username, "UTF-8")
							+ "&pwd=" + URLEncoder.encode(password, "UTF-8") + "&forapp=1");
					// A null or empty reply is treated as a network failure.
					if (result == null || result.equals("")) {
						myhandler.sendEmptyMessage(777);
						return;
					}
					// Only the first array element is read. An empty array or a missing field
					// throws, which leads to 777.
					JSONObject obj = new JSONArray(result).getJSONObject(0);
					// A server ID of "-1" means the credentials were refused.
					if (obj.getString("ID").equals("-1")) {
						myhandler.sendEmptyMessage(555);
						return;
					}
					loginbean.setID(obj.getString("ID"));
					loginbean.setUserName(obj.getString("UserName"));
					loginbean.setEmail(obj.getString("Email"));
					loginbean.setTel(obj.getString("Tel"));
					loginbean.setNickName(obj.getString("uName"));
					loginbean.setUserIcon(obj.getString("userIcon"));
					loginbean.setScore(obj.getString("TotalScore"));
					loginbean.setNoCompletedCount(obj.getString("NoCompletedCount"));
					myhandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myhandler.sendEmptyMessage(777);
				}
			}
		}).start();
	}
}
