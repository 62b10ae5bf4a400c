/*
 * Shows the comments for one item, whose ID comes from the "ID" intent extra, in a pull-to-refresh
 * XListView, and lets a logged-in user post a new comment from a bottom popup. A load runs through
 * DataLoading, then LoadAsyncTask, whose background half picks a URL from refresh_flag and calls
 * getdatas to fill pinglun_Data and pingluncount; its UI half merges that page into
 * allpinglun_Data, which Myadapter renders. A post runs through MyPLListener, MyPingLunTask and
 * getResultData, and on success sends message 5555 to mhandler, which reloads the list.
 * refresh_flag is shared state set by onRefresh and onLoadMore and read by both halves of
 * LoadAsyncTask, so it must be set before DataLoading runs.
 */
package com.evnedor.tmip.tuwen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.CircularImage;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave2;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.ShowJiFen;
import com.evnedor.tmip.view.XListView;
import com.evnedor.tmip.zhuanti.MyPopPlViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingLunActivity extends Activity implements XListView.IXListViewListener {
	private Myadapter pinglulist_adpater;
	private XListView pinglun_list;
	private ProgressDialog pd;
	/**
	 * Holds only the page fetched by the latest load; getdatas appends to it and onPostExecute
	 * copies it into allpinglun_Data, the list the adapter actually shows.
	 */
	private List<Map<String, Object>> pinglun_Data;
	private List<Map<String, Object>> allpinglun_Data;
	private RemoteImgGetAndSave2 rgas;
	private SharedPreferences sp;
	private HonderPinglun hPinglun;
	private View view_title;
	private RelativeLayout rl_titlebar_back;
	private TextView titlebar_title;
	private EditText layout_news_pinglun;
	private TextView news_title;
	private TextView textviewtitle;
	/**
	 * First-page query; the item id is appended to form the full URL.
	 */
	private String url_getpinglun_dowm = "http://app-server.example/Interface_MY22/IComment.ashx?type=GetComment&rid=";
	/**
	 * Next-page query; the item id, "&cid=" and the ID of the last shown comment are appended.
	 */
	private String url_getpinglun_up = "http://app-server.example/Interface_MY22/IComment.ashx?type=GetCommentShangla&RID=";
	/**
	 * Overwritten by every load in doInBackground with the full URL that getdatas then requests.
	 */
	private String url_getpinglun = "http://app-server.example/Interface_MY22/IComment.ashx?type=GetComment&rid=";
	private String url_getpingluncount = "http://app-server.example/Interface_MY22/IComment.ashx?type=GetCommentCount&rid=";
	/**
	 * Shown in the title bar; it keeps its last parsed value when the count request fails.
	 */
	private String pingluncount = "0";
	private PopupWindow popupWindow;
	private View popupw_pinglun;
	private MyPopPlViewHolder mppvh;
	private String id;
	/**
	 * 0 replaces the whole list with the first page, as on the first load and on pull-down; 1
	 * appends the next page after the last shown comment.
	 */
	private int refresh_flag = 0;
	private String uname;
	private String userid;
	private String strtext;
	private String Econ = "";
	/**
	 * Holds the ID returned by the last post, or "-1" when the post failed.
	 */
	private String commentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pinglun);
		// init must run first because backListener and DataLoading use the views, lists and
		// adapter it creates.
		init();
		backListener();
		DataLoading();
	}

	public void init() {
		rgas = new RemoteImgGetAndSave2(this);
		// Read once and used in every request URL; getStringExtra gives null when the extra is
		// absent.
		id = getIntent().getStringExtra("ID");
		view_title = getLayoutInflater().inflate(R.layout.view_title, null);
		news_title = (TextView) findViewById(R.id.news_title);
		textviewtitle = (TextView) view_title.findViewById(R.id.textviewtitle);
		textviewtitle.setText(getIntent().getStringExtra("Title"));
		news_title.setText(getIntent().getStringExtra("Title"));
		allpinglun_Data = new ArrayList<Map<String, Object>>();
		pinglun_Data = new ArrayList<Map<String, Object>>();
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		pinglun_list = (XListView) findViewById(R.id.pinglun_list);
		// Both gestures are enabled, so the list calls onRefresh and onLoadMore on this activity.
		pinglun_list.setPullLoadEnable(true);
		pinglun_list.setPullRefreshEnable(true);
		pinglun_list.setXListViewListener(this);
		layout_news_pinglun = (EditText) findViewById(R.id.layout_news_pinglun);
		popupw_pinglun = getLayoutInflater().inflate(
				R.layout.pinglun_popupwindow, null);
		popupWindow = new PopupWindow(popupw_pinglun, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup's EditText can take keyboard input; the background drawable lets
		// a touch outside close the window.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		pd = new ProgressDialog(this);
		sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		// The popup views are bound once here, and the same holder serves every later post.
		initpwpl(popupw_pinglun, 1);
		layout_news_pinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchors the comment popup at the bottom of the root layout.
				popupWindow.showAtLocation(
						(View) findViewById(R.id.pinglun_xml),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});
		// Created now but attached to the list only in onPostExecute, once there is at least one
		// comment.
		pinglulist_adpater = new Myadapter(this);
	}

	public void backListener() {
		rl_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Looks up the popup's buttons, text field and header in the inflated view, stores them in
	 * mppvh and sets the header to the comment label.
	 */
	private void initpwpl(View v, int i) {
		mppvh = new MyPopPlViewHolder();
		mppvh.huifu_ll = (LinearLayout) v.findViewById(R.id.huifu_ll);
		mppvh.plpop_btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		mppvh.plpop_btn_submit = (Button) v.findViewById(R.id.btn_ok);
		mppvh.news_luntan_pinglun_shenfen = (TextView) v
				.findViewById(R.id.news_luntan_pinglun_shenfen);
		mppvh.plpop_edit_content = (EditText) v
				.findViewById(R.id.et_edit_content);
		// All three views share one listener type, which dispatches on the clicked view's id.
		mppvh.plpop_btn_cancel.setOnClickListener(new MyPLListener());
		mppvh.plpop_btn_submit.setOnClickListener(new MyPLListener());
		mppvh.huifu_ll.setOnClickListener(new MyPLListener());
		mppvh.news_luntan_pinglun_shenfen.setText("评 论");
	}

	/**
	 * Both close views just dismiss the popup; submit checks in order: network, then login, then
	 * content.
	 */
	private class MyPLListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Login state is read again on every click, so a login finished in LoginActivity
			// applies without restarting this screen.
			uname = sp.getString("UserName", "");
			userid = sp.getString("ID", "");
			switch (v.getId()) {
			case R.id.btn_cancel:
				popupWindow.dismiss();
				break;
			case R.id.huifu_ll:
				popupWindow.dismiss();
				break;
			case R.id.btn_ok:
				// Trimmed, so whitespace-only input encodes to an empty string and gets the "enter
				// content" toast; encoding keeps spaces or '&' from breaking the query string.
				strtext = mppvh.plpop_edit_content.getText().toString().trim();
				try {
					Econ = URLEncoder.encode(strtext, "UTF-8");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				boolean flag = NetWorkTool
						.checkNetWorkStatus(getApplicationContext());
				if (flag) {
					// An empty UserName means not logged in: the user is sent to LoginActivity and
					// the popup text is kept.
					if (uname.length() > 0) {
						if (Econ.length() > 0 && !Econ.equals("")) {
							// Sent as a GET whose query carries the item id, the encoded text and
							// the user id.
							String tempurl = "http://app-server.example/Interface_MY22/IComment.ashx?type=AddComment&Rid="
									+ id
									+ "&comment="
									+ Econ
									+ "&userId="
									+ userid;
							Log.i("url", "pinglun:" + tempurl);
							MyPingLunTask mplt = new MyPingLunTask();
							mplt.execute(tempurl);
						} else {
							Toast.makeText(getApplicationContext(), "请先输入内容！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请您先登录后再评论！",
								Toast.LENGTH_SHORT).show();
						Intent intent2 = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent2);
					}
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Runs on MyPingLunTask's background thread and reads the whole response in 512-byte chunks.
	 * It decodes the bytes with the platform default charset, parses them as one JSON object and
	 * returns its "ID".
	 */
	private String getResultData(String strurl) {
		try {
			URL url1 = new URL(strurl);
			URLConnection urlConnection = url1.openConnection();
			InputStream is = urlConnection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			int len;
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			is.close();
			bos.close();
			String s = new String(bos.toByteArray());
			JSONObject jsData = new JSONObject(s);
			commentId = jsData.getString("ID");
		} catch (Exception e) {
			e.printStackTrace();
			// A post that fails reads as the server's refusal, not as the last post's ID.
			commentId = "-1";
		}
		return commentId;
	}

	/**
	 * Does one list load: doInBackground runs the network requests off the main thread, and
	 * onPostExecute merges the page and rebinds the list on the main thread.
	 */
	public class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		private Context context; // 上下文对象
		private boolean IsFromServer = true; // 马上从服务端获取

		public LoadAsyncTask(Context context) {
			this.context = context;
		}

		public LoadAsyncTask(Context context, boolean IsFromServer) {
			this.context = context;
			this.IsFromServer = IsFromServer;
		}

		@Override
		protected String doInBackground(Integer... param) {
			if (refresh_flag == 1) {
				String last_id = "1015";
				// The cursor is the ID of the last shown comment; for example, with shown IDs 90,
				// 85 and 80 the URL ends "&cid=80". With an empty list the fixed default stands.
				if (allpinglun_Data != null && allpinglun_Data.size() > 0) {
					int lastp = allpinglun_Data.size() - 1;
					last_id = allpinglun_Data.get(lastp).get("ID").toString();
				}
				url_getpinglun = url_getpinglun_up + id + "&cid=" + last_id;
				Log.i("url_getpinglun::", url_getpinglun);
			} else if (refresh_flag == 0) {
				url_getpinglun = url_getpinglun_dowm + id;
			}
			// onDestroy nulls the lists; a load that starts or ends after it is dropped.
			if (pinglun_Data == null) {
				return "";
			}
			// Cleared so that after getdatas the list holds only this page.
			pinglun_Data.clear();
			getdatas();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (allpinglun_Data == null) {
				return;
			}
			// Pull-down discards everything shown and keeps just the fresh page.
			if (refresh_flag == 0) {
				// 下拉刷新
				if (allpinglun_Data != null) {
					allpinglun_Data.clear();
					for (int i = 0; i < pinglun_Data.size(); i++) {
						allpinglun_Data.add(pinglun_Data.get(i));
					}
				}
			} else if (refresh_flag == 1) {
				// 上拉加载更多
				if (pinglun_Data != null && pinglun_Data.size() > 0) {
					for (int i = 0; i < pinglun_Data.size(); i++) {
						allpinglun_Data.add(pinglun_Data.get(i));
					}
				}
			}
			// The title is updated even when nothing was loaded, using whatever count getdatas
			// last parsed.
			titlebar_title.setText("评 论(" + pingluncount + ")");
			// With no comments the adapter is not attached, so an empty first load leaves the list
			// blank.
			if (allpinglun_Data.size() > 0) {
				pinglun_list.setAdapter(pinglulist_adpater);
				pinglulist_adpater.notifyDataSetChanged();
				// Pull-down scrolls to the top. Load-more keeps the reader in place: with 20 shown
				// and 10 appended, the selection is 30 - 1 - 10 = 19, the last previously shown
				// row.
				if (refresh_flag == 0) {
					// 下拉刷新
					pinglun_list.setSelection(0);
				} else if (refresh_flag == 1) {
					// 上拉加载更多
					pinglun_list.setSelection(allpinglun_Data.size() - 1
							- pinglun_Data.size());
				}
			}
		}
	}

	class MyPingLunTask extends AsyncTask<String, Void, String> {
		/**
		 * The dialog stays up for the whole submit and is dismissed in onPostExecute.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("正在提交评论···");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return getResultData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				commentId = result;
				// "-1" comes either from the server or from getResultData's catch block, so both
				// cases show the failure toast and keep the typed text for a retry.
				if (commentId.equals("-1")) {
					Toast.makeText(getApplicationContext(), "评论失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				} else if (!commentId.equals("-1")) {
					// On success the popup closes, message 5555 reloads the comment list, and a
					// separate request reports integral for the user.
					new ShowJiFen(getApplicationContext(), "2", sp);
					Toast.makeText(getApplicationContext(), "评论成功！",
							Toast.LENGTH_SHORT).show();
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					mhandler.sendEmptyMessage(5555);
					// Runs on a plain thread because network calls are not allowed on the main
					// thread; a "true" answer goes through mhandler message 1 so the dialog is
					// dismissed on the main thread.
					new Thread(new Runnable() {
						public void run() {
							String strURL = "http://app-server.example/Interface_CB/IUserIntegral.ashx?cz=addNew&user="
									+ uname + "&FORAPP=1&type=2&integral=11";
							String Str_JSONArray = NetWorkTool.GetJsonStrByURL(strURL);
							if (Str_JSONArray != null
									&& !"".equals(Str_JSONArray)) {
								if ("true".equals(Str_JSONArray)) {
									mhandler.sendEmptyMessage(1);
								} else {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								}

							}
						}
					}).start();

					// Clearing the field only after success means the next popup opens empty.
					mppvh.plpop_edit_content.setText("");
					MobclickAgent.onEvent(PingLunActivity.this, "comment");
				}
			}
			if (pd.isShowing() || pd != null) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Created on the main thread, so its messages run there. Codes: 1 closes the dialog, 3333
	 * shows the network toast, 5555 reloads the list. onDestroy removes pending messages.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (pd.isShowing() || pd != null) {
					pd.dismiss();
				}
				break;
			case 3333:
				Toast.makeText(PingLunActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 5555:
				// The reload uses the current refresh_flag, so it replaces the list after a
				// pull-down and appends after a load-more.
				DataLoading();
				break;
			}
		}
	};

	/**
	 * Reads allpinglun_Data directly; that list only changes size in onPostExecute, on the main
	 * thread.
	 */
	class Myadapter extends BaseAdapter {
		Context context;

		public Myadapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return allpinglun_Data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and keep their views in a holder set as the tag;
			// recycled rows get the holder back from the tag.
			if (convertView == null) {
				hPinglun = new HonderPinglun();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pinglunlist_item, null);
				hPinglun.item_textView = (TextView) convertView
						.findViewById(R.id.item_textView);
				hPinglun.iv_user_headPortrait = (CircularImage) convertView
						.findViewById(R.id.iv_user_headPortrait);
				hPinglun.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				hPinglun.shijian_textView = (TextView) convertView
						.findViewById(R.id.tv_user_date);
				hPinglun.louceng_textView = (TextView) convertView
						.findViewById(R.id.tv_floor);
				convertView.setTag(hPinglun);
			} else {
				hPinglun = (HonderPinglun) convertView.getTag();
			}
			hPinglun.item_textView.setText(allpinglun_Data.get(position)
					.get("Content").toString());
			hPinglun.tv_user_name.setText(allpinglun_Data.get(position)
					.get("UserName").toString());
			// The floor label comes from the list position, so position 0 shows "1楼".
			hPinglun.louceng_textView.setText((position + 1) + "楼");
			hPinglun.shijian_textView.setText(allpinglun_Data.get(position)
					.get("AddTime").toString());
			String UserIcon = allpinglun_Data.get(position).get("UserIcon")
					.toString();
			// Reset to the default portrait first, so a recycled row does not show the previous
			// user's avatar while the remote image loads; an empty icon keeps the default.
			hPinglun.iv_user_headPortrait.setImageDrawable(getResources()
					.getDrawable(R.drawable.myself_portrait));
			if (UserIcon != null && !"".equals(UserIcon)) {
				rgas.DisplayImages(UserIcon, hPinglun.iv_user_headPortrait);
			}
			return convertView;
		}

	}

	/**
	 * Runs on LoadAsyncTask's background thread and makes two requests: the page at url_getpinglun
	 * into pinglun_Data, then the total count into pingluncount.
	 */
	public void getdatas() {
		String jsomstr = NetWorkTool.GetJsonStrByURL(url_getpinglun);
		if (jsomstr != null) {
			try {
				JSONArray jsa = new JSONArray(jsomstr);
				// A first element with ID "-1" leaves the page empty. An empty array makes
				// getJSONObject(0) throw, which the catch block absorbs with the same empty
				// result.
				JSONObject jsotemp = jsa.getJSONObject(0);
				if (pinglun_Data != null && !"-1".equals(jsotemp.get("ID").toString())) {
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject jobj = jsa.getJSONObject(i);
						HashMap<String, Object> pitem = new HashMap<String, Object>();
						// A missing key throws JSONException, which ends the loop; items already
						// added stay in pinglun_Data.
						pitem.put("ID", jobj.get("ID").toString());
						pitem.put("Content", jobj.get("Content").toString());
						pitem.put("AddTime", jobj.get("AddTime").toString());
						pitem.put("Pf", jobj.get("Pf").toString());
						pitem.put("UserName", jobj.get("UserName").toString());
						pitem.put("UserIcon", jobj.get("UserIcon").toString());
						pitem.put("rownum", jobj.get("rownum").toString());
						pitem.put("Top", jobj.get("Top").toString());
						pitem.put("IsProfessionalTop",
								jobj.get("IsProfessionalTop").toString());
						pitem.put("IsProfessionalApprove",
								jobj.get("IsProfessionalApprove").toString());
						String strjsonpl = jobj.get("SubComment").toString();
						JSONArray jsa2 = new JSONArray(strjsonpl);
						// An empty SubComment array throws here, which ends parsing of this item
						// and of every later one.
						jsa2.getJSONObject(0);
						if (!"-1".equals(jsotemp.get("ID").toString())) {
							HashMap<String, Object> pitem_zipinglun = new HashMap<String, Object>();
							for (int j = 0; j < jsa2.length(); j++) {
								pitem_zipinglun.put("ID", jobj.get("ID")
										.toString());
								pitem_zipinglun.put("Content",
										jobj.get("Content").toString());
								pitem_zipinglun.put("AddTime",
										jobj.get("AddTime").toString());
								pitem_zipinglun.put("Pf", jobj.get("Pf")
										.toString());
								pitem_zipinglun.put("UserName",
										jobj.get("UserName").toString());
								pitem_zipinglun.put("UserIcon",
										jobj.get("UserIcon").toString());
								pitem_zipinglun.put("rownum",
										jobj.get("rownum").toString());
								pitem_zipinglun.put("Top", jobj.get("Top")
										.toString());
								pitem_zipinglun.put("IsProfessionalTop",
										jobj.get("IsProfessionalTop")
												.toString());
								pitem_zipinglun.put("IsProfessionalApprove",
										jobj.get("IsProfessionalApprove")
												.toString());
							}
							pitem.put("SubComment", pitem_zipinglun);
						} else {
							pitem.put("SubComment", "");
						}
						pinglun_Data.add(pitem);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null body means the request failed; the toast is requested through mhandler
			// because this runs off the main thread.
			mhandler.sendEmptyMessage(3333);
		}
		// The count is requested whatever happened to the page request.
		String jsomstrgetcpunt = NetWorkTool
				.GetJsonStrByURL(url_getpingluncount + id);
		if (jsomstrgetcpunt == null) {
			mhandler.sendEmptyMessage(3333);
		} else {
			JSONObject jobj;
			try {
				jobj = new JSONObject(jsomstrgetcpunt);
				if (jobj != null) {
					pingluncount = jobj.get("Count").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLoadMore() {
		Log.i("*****", "上拉刷新");
		// The flag is set before the delayed load so LoadAsyncTask builds the next-page URL.
		refresh_flag = 1;
		// Posted on mhandler, so onDestroy cancels it if it has not yet run. onLoad stops the
		// spinners as soon as the task starts, not when it finishes.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(PingLunActivity.this)) {// 检测网络
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		Log.i("*****", "下拉刷新");
		// Setting 0 makes the next load replace the list with the first page.
		refresh_flag = 0;
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(PingLunActivity.this)) {// 检测网络
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		pinglun_list.stopRefresh();
		pinglun_list.stopLoadMore();
		// Stamps the current time as the refresh time shown in the list header.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		pinglun_list.setRefreshTime(FreshDate);
	}

	private void DataLoading() {
		// A new task is made for every load because an AsyncTask instance can run only once.
		LoadAsyncTask lat = new LoadAsyncTask(PingLunActivity.this);
		lat.execute(100);
	}

	protected void onResume() {
		super.onResume();
		// Starts the analytics page session; onPause closes it, so the two calls stay paired.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops delayed reloads and queued messages so none of them touch this activity after it
		// is destroyed.
		mhandler.removeCallbacksAndMessages(null);
		if (pinglun_Data != null) {
			pinglun_Data.clear();
			pinglun_Data = null;
		}
		if (allpinglun_Data != null) {
			allpinglun_Data.clear();
			allpinglun_Data = null;
		}
	}
}
