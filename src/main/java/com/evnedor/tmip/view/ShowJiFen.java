/*
 * Awards points for an action. A background thread queries the points service with the stored user
 * name and action type, then stores the returned increment and pending count in static fields. It
 * then messages a handler, which adds the increment to the saved Score, saves the pending count
 * and shows a toast. Constructing with a context starts the whole sequence.
 */
package com.evnedor.tmip.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加积分
 */
public class ShowJiFen {

	String url = "http://points.example/Interface_CB/IUserIntegral.ashx?cz=addNew&user=";
	String username;
	static int money;// 每次加的积分
	static int NoCompletedCount;// 积分未完成数
	String type;
	/**
	 * Static, so the toast uses the context of the most recently constructed instance.
	 */
	static Context context;
	private SharedPreferences sp;

	public ShowJiFen() {
	}

	public ShowJiFen(Context context, String type, SharedPreferences sp) {
		ShowJiFen.context = context;
		this.type = type;
		this.sp = sp;
		username = sp.getString("UserName", "");
		AddJiFen();
	}

	public void AddJiFen() {
		new Thread(new Runnable() {
			public void run() {
				// The url field is extended in place, so a second call on the same instance
				// appends another query to the first.
				url += username + "&FORAPP=1&type=" + type;
				String jsStr = NetWorkTool.GetJsonStrByURL(url);
				if (jsStr != null&&!jsStr.equals("")) {
					JSONObject json;
						try {
							json = new JSONObject(jsStr);
							money = Integer.parseInt(json.get("AddScore")
									.toString());
							NoCompletedCount = Integer.parseInt(json.get(
									"NoCompletedCount").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

					// Sent even when parsing failed, so the handler then uses whatever values the
					// static fields already held.
					handler.sendEmptyMessage(0x0b);
				}
			}
		}).start();
	}

	/**
	 * Created by a field initializer before the constructor body calls AddJiFen. It binds to the
	 * constructing thread's Looper, and handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x0b) {
				String Score = sp.getString("Score", "");
				SharedPreferences.Editor Editor = sp.edit();
				// Score must already hold an integer string. For example, a Score of 120 with
				// money of 5 saves 125.
				Editor.putString("Score", String.valueOf(Integer.parseInt(Score) + money));// 个人总积分
				Editor.putString("NoCompleted", NoCompletedCount + "");
				Editor.commit();
				if (money > 0) {
					show(money, context);
				}
			}
		};
	};

	public static void show(int money, Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_money);
		tv.setText("+" + money);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 180);
		toast.setView(v);// 设置view
		toast.show();
	}
}
