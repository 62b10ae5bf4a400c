/*
 * Lets a user register an account, then signs them in automatically and saves their profile.
 * Tapping submit runs a chain of field checks in onClick, and when all pass it builds the
 * registration query, shows the progress dialog and calls Register, which fetches the reply on a
 * worker thread. Worker threads do not touch views: they store results in fields (MSG, addScore,
 * loginbean) and post a numeric code to myhandler, which handles it on the main thread. Code 999
 * (registered) starts Login with the same credentials, and code 0 (logged in) writes the profile
 * to the USERINFO preferences and closes the screen. A touch outside the focused text box hides
 * the soft keyboard.
 */
package com.evnedor.tmip.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.huodong.ChildBrowser_activity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.ShowJiFen;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ProgressDialog prodialog;
	private RelativeLayout rl_titlebar_back;
	private TextView tv_title;
	private String registerUrl = "http://api.example/interface_CB/IUser.ashx?type=reg&user=";
	private Button btn_register_submit;
	private EditText ed_username;
	private EditText ed_telephone;
	private EditText ed_password;
	private EditText ed_password_again;
	private TextView xieyi;
	private CheckBox checkbox;
	/**
	 * URL is set by onClick, while MSG and addScore are set by the Register thread; each is
	 * assigned before the message that reads it is posted.
	 */
	private String URL = "";
	private String MSG = "";
	private String result = "";
	private int addScore = 0;
    private SharedPreferences sharedPreferences; 
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, the
	 * main thread, and every case may safely use views and toasts.
	 */
	private Handler myhandler = new Handler(){
	@SuppressWarnings("static-access")
	public void handleMessage(Message msg) {
		switch(msg.what){
		// 555 comes only from Login, after registration already succeeded, so the toast asks the
		// user to log in by hand.
		case 555:
			if (prodialog!=null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "注册成功，请重新登录", Toast.LENGTH_LONG).show();
			break;
		// 777 means the registration reply had no readable status, or the request or parsing
		// threw.
		case 777:
			if (prodialog!=null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_LONG).show();
			break;
		// Register sets addScore before posting 999, so the points toast shows the server's value.
		// The progress dialog is not dismissed here; it stays up through the follow-up login until
		// code 0 or 555 closes it.
		case 999:
			ShowJiFen jifen = new ShowJiFen();
			jifen.show(addScore, getApplicationContext());
			
			//开始请求登录接口，开始
			String username = ed_username.getText().toString().trim();  
			// Only the password is percent-encoded, just as onClick did for the registration
			// query, so login sends the same password string.
			String password = Uri.encode(ed_password.getText().toString().trim());  
			loginurl = "http://api.example/interface_CB/IUser.ashx?type=logon&user="+username+"&pwd="+password+"&forapp=1";  
			Login();  
			//开始请求登录接口，结束
			break;
		// 444 shows the server's own status text from MSG for any reply other than the success
		// text.
		case 444:
			if (prodialog!=null && prodialog.isShowing()) {
				prodialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), MSG, Toast.LENGTH_LONG).show();
			break;
		// Login posts 0 only after filling loginbean, so every getter here returns data from the
		// login reply; commit writes the preferences before the screen closes.
		case 0:
			sharedPreferences = getSharedPreferences("USERINFO",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ID", loginbean.getID());
			editor.putString("Tel", loginbean.getTel());
			editor.putString("Email", loginbean.getEmail());
			editor.putString("UserName", loginbean.getUserName());
			editor.putString("NickName", loginbean.getNickName());
			editor.putString("Score", loginbean.getScore());
			editor.putString("NoCompleted", loginbean.getNoCompletedCount());
			editor.putString("UserIcon", loginbean.getUserIcon());
			editor.commit();
			if (prodialog!=null && prodialog.isShowing()) {
				prodialog.dismiss();
				// Setting the dialog to null makes later cases skip dismissal, because each one
				// checks for null first.
				prodialog = null;
			}
			Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	};
	};
	/**
	 * Created once in initWedget, filled by the Login thread and read by case 0 of the handler.
	 */
	private LoginBean loginbean;
	/**
	 * Assigned in case 999 just before Login starts, and read by Login's thread.
	 */
	String loginurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt must come
		// after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_zhuce);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);
		initWedget();
		rl_titlebar_back.setOnClickListener(this);
		btn_register_submit.setOnClickListener(this);
	}

private void initWedget() {
	loginbean = new LoginBean();
	// Built once and reused; onClick shows it before each registration attempt.
	prodialog = new ProgressDialog(RegisterActivity.this);
	prodialog.setMessage("正在注册，请稍后···");
	rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
	tv_title = (TextView) findViewById(R.id.titlebar_title);
	tv_title.setText("注   册");
    checkbox = (CheckBox) findViewById(R.id.checkbox);
	ed_username = (EditText) findViewById(R.id.username);
	ed_password = (EditText) findViewById(R.id.password);
	ed_password_again = (EditText) findViewById(R.id.password_again);
	xieyi = (TextView) findViewById(R.id.xieyi);
	ed_telephone = (EditText) findViewById(R.id.telephone);
	btn_register_submit = (Button) findViewById(R.id.register_submit);
	// Opens the user agreement in the in-app browser activity, passing its title, type and page
	// address as extras.
	xieyi.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegisterActivity.this,
					ChildBrowser_activity.class);
			intent.putExtra("DIS", "天脉i拍用户协议");
			intent.putExtra("type", "register");
			intent.putExtra("PageUrl", "http://portal.example/reg.html");
			startActivity(intent);
		}
	});
}

@Override
public void onClick(View v) {
	switch(v.getId()){
	case R.id.rl_titlebar_back:
		finish();
		break;
	case R.id.register_submit:
		// Checks run in order on trimmed text; the first failing check shows its toast and nothing
		// is sent.
		if(ed_username.getText().toString().trim().length()>0&&ed_password.getText().toString().trim().length()>0&&ed_password_again.getText().toString().trim().length()>0&&ed_telephone.getText().toString().trim().length()>0){
			// Username length must be 6 to 10: "abc12" (5) fails, "abc123" (6) passes,
			// "abcdefghijk" (11) fails.
			if(ed_username.getText().toString().trim().length()>5 && ed_username.getText().toString().trim().length()<11){
				if(ed_password.getText().toString().trim().length()>5){
					if(ed_password.getText().toString().trim().equals(ed_password_again.getText().toString().trim())){
						if(isMobileNO(ed_telephone.getText().toString().trim())){
							if(checkUserName(ed_username.getText().toString().trim())){
								if(checkbox.isChecked()){
									String username = ed_username.getText().toString().trim();
									String password = Uri.encode(ed_password.getText().toString().trim());
									String confirmPwd = ed_password_again.getText().toString().trim();
									String telephone = ed_telephone.getText().toString().trim();
									UUID uuid = UUID.randomUUID(); 
									// A UUID string has 36 characters with four dashes; removing
									// them leaves 32 hex digits, and the first 9 form a random
									// part of the generated email, since the form has no email
									// field.
									String randomPart = uuid.toString().replaceAll("-", "").substring(0, 9);
									String Email = "appuser0071" + randomPart + "@126.com";
									String userName = username + "xjnc";
									URL = getUri(username, password, Email, telephone);  
									// 日志中隐藏密码
									Log.i("RegisterURL", URL.replace("&pwd=" + password + "&", "&pwd=***&"));
									// Only the dialog is shown here; the handler dismisses it when
									// the request ends.
									prodialog.show();
									Register();
								}else{
									Toast.makeText(getApplicationContext(), "请选择阅读用户手册！", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getApplicationContext(), "请使用英文字母或数字作为用户名！", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "手机号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "请确认两次密码输入一致！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码必须大于等于六个字符！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请确定用户名为6-10个字符！", 3).show();
			}
			
		}else{
			Toast.makeText(this, "请将必填信息填写完整！", Toast.LENGTH_LONG).show();
		}
		break;
	}
	
}

// 登录方法
private void Login() {
	// A valid ID fills every loginbean field before 0 is posted. An ID of "-1", a missing or
	// malformed reply, or any exception posts 555 instead.
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				String result = NetWorkTool.GetJsonStrByURL(loginurl);
				JSONArray jsonarray = new JSONArray(result);
				if (jsonarray != null && !jsonarray.equals("")) {
					JSONObject obj = jsonarray.getJSONObject(0);
					String ID = obj.getString("ID");
					if(ID!=null && !ID.equals("-1")){
						loginbean.setID(obj.getString("ID"));
						loginbean.setUserName(obj.getString("UserName"));
						loginbean.setEmail(obj.getString("Email"));
						loginbean.setTel(obj.getString("Tel"));
						loginbean.setNickName(obj.getString("uName"));
						loginbean.setUserIcon(obj.getString("userIcon"));
						loginbean.setScore(obj.getString("TotalScore"));
						loginbean.setNoCompletedCount(obj.getString("NoCompletedCount"));
						myhandler.sendEmptyMessage(0);
					}else{
						myhandler.sendEmptyMessage(555);
					}
				} else {
					myhandler.sendEmptyMessage(555);
				}
			} catch (Exception e) {
				myhandler.sendEmptyMessage(555);
			}
		}
	}).start();
}

private void Register() {
	// The reply must be a JSON array whose first object has CmsRegStatus. Only the exact success
	// text leads to 999 and any other text leads to 444; a missing key or a parse error throws and
	// leads to 777 through the catch.
	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				result = NetWorkTool.GetJsonStrByURL(URL);
				JSONArray jsonarray = new JSONArray(result);
				if (!jsonarray.equals("") && jsonarray != null) {
					JSONObject obj = jsonarray.getJSONObject(0);
					MSG = obj.get("CmsRegStatus").toString();
					Log.i("MSG", MSG);
					if(MSG!=null){
						if(MSG.equals("注册成功")){
							// optInt gives 0 when addScore is absent, so the points toast then
							// shows 0.
							addScore = obj.optInt("addScore");
							myhandler.sendEmptyMessage(999);
						}else{
							myhandler.sendEmptyMessage(444);
						}
					}else{
						myhandler.sendEmptyMessage(777);
					}
				} else {
					myhandler.sendEmptyMessage(777);
				}
			} catch (Exception e) {
				myhandler.sendEmptyMessage(777);
				e.printStackTrace();
			}

		}
		
	}).start();
}

// 得到请求的URL地址
private String getUri(String user, String password, String Email,
		String telephone) {
	// The password arrives already encoded from onClick; stid is sent as a fixed value.
	String URI = registerUrl + user + "&pwd=" + password + "&email="
			+ Email + "&stid=56&tel=" + telephone;
	// Masking needs "&" after the password, which holds because email follows it: with password
	// "abc123" the output contains "&pwd=***&email=".
	System.out.println(URI.replace("&pwd=" + password + "&", "&pwd=***&") + "@@@@@@@@@@");
	return URI;
}

// 校验用户名
public static boolean checkUserName(String userName) {
	// matches() must cover the whole string and + rejects an empty one, so "abc123" passes and
	// "user_1" fails on the underscore.
	String regex = "([a-z]|[A-Z]|[0-9])+";
	Pattern p = Pattern.compile(regex);
	Matcher m = p.matcher(userName);
	return m.matches();
}

// 验证手机号
public static boolean isMobileNO(String mobiles) {
	// Eleven digits: a prefix of 13, 14, 15, 17 or 18, one more digit, then eight digits. After 15
	// the class [^4,\D] allows any digit except 4, so "15912345678" passes and "15412345678"
	// fails.
	Pattern p = Pattern
			.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
	Matcher m = p.matcher(mobiles);
	System.out.println(m.matches() + "---");
	return m.matches();
}

/**
 * Runs a blocking HTTP GET on the caller's thread. It returns the body decoded as UTF-8, or an
 * empty string when the status is not 200 or the request throws.
 */
public String getFlag(String url) {
	String result = "";
	// HTTP Get Request
	HttpGet httpRequest = new HttpGet(url);
	try {
		HttpResponse response = new DefaultHttpClient().execute(httpRequest);
		if (response.getStatusLine().getStatusCode() == 200)
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
	} catch (Exception e) {
		e.printStackTrace();
	}
	System.out.println(result + "result@@@@@@@@@");
	return result;
}

/**
 * 根据返回的手机触摸坐标判断用户触屏点是否在正在使用的编辑框之外
 */
private boolean isShouldHideInput(View v, MotionEvent ev) {
	// Returns true only when the focused view is an EditText and the touch lies outside its
	// rectangle. The bounds are strict, so a touch exactly on an edge counts as outside; no focus,
	// or a focused view of another type, gives false.
	boolean ret = false;
	if (null == v) {
		return ret;
	}
	if (v instanceof EditText) {
		int[] leftTop = { 0, 0 };
		// Window coordinates match the event's coordinates here, because the activity receives
		// touches relative to its window's root view.
		v.getLocationInWindow(leftTop);

		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + v.getHeight();
		int right = left + v.getWidth();
		if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top
				&& ev.getY() < bottom)) {
			ret = true;
		}
	}
	return ret;

}

/**
 * 隐藏软盘 方法
 */
private void hideSoftInput(IBinder token) {
	// 如果token存在，也就是true。就执行下面的操作
	if (null != token) {
		// 实例化输入法控件
		InputMethodManager imm = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);
		// 通过控件去隐藏输入法，点击空白处就可以是输入法隐藏
		imm.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {

	// Only ACTION_DOWN is checked, so the test runs once per gesture.
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		// 拿到点击屏幕的坐标和控件的坐标，进行比较如果点击的不是输入框就隐藏输入法
		View v = getCurrentFocus();
		if (isShouldHideInput(v, ev)) {

			hideSoftInput(v.getWindowToken());
		}
	}
	// The event is always passed on, so hiding the keyboard does not stop the touched view from
	// getting the touch.
	return super.dispatchTouchEvent(ev);
}
}
