/*
 * The home screen shows an ad slideshow and a two-line focus-news strip in a list header, and
 * below them a list in which each row is a titled grid of media items. onCreate first parses any
 * JSON cached in SharedPreferences, then, when the network is up, fetches both feeds on worker
 * threads. Each parser builds new lists and posts them to myhandler, which copies them into the
 * shared fields on the main thread and caches fresh JSON. A Timer posts to a second handler that
 * advances the slideshow. Clicks on ads, focus items, grid items and "more" buttons open other
 * activities with values taken from the parsed maps.
 */
package com.evnedor.tmip.ShouyeActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.huodong.ChildBrowser_activity;
import com.evnedor.tmip.myself.MySelfCenterActivity;
import com.evnedor.tmip.photoutil.NormalImgLoader;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.pindao.Video_Act;
import com.evnedor.tmip.shouye.view.XListView;
import com.evnedor.tmip.toupiao.ToupiaoIndexAct;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.evnedor.tmip.view.CustomProgressDialog;
import com.evnedor.tmip.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class ShouYe_Activity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	private AutoCompleteTextView ed_search;
	private RelativeLayout rl_cehua;
	private XListView lv_shouye;
	private MyAdapter myAdapter;
	private ImageButton btn_enter_myself;
	private ImageButton btn_enter_jilu;
	private String state = "";
	private ViewPager viewpager;
	private List<View> viewpager_views;
	private LayoutInflater inflater, itemInflater;
	private NormalImgLoader nil;
	private TextView txt_shouye_ad;
	private TextView txt_jinrijindian_01, txt_jinrijindian_02;
	private AdPagerAdapter ad_adapter;
	/**
	 * Section headers, one per section after the first; header k belongs to list row k + 1.
	 */
	private List<Map<String, String>> chid_headdata;
	/**
	 * AdDatas and XinwenDatas are created once in initWedget and refilled only by handler case
	 * 111, so click listeners that read them at click time see the latest content.
	 */
	private List<Map<String, Object>> AdDatas, XinwenDatas, allDatas;
	/**
	 * One list of media maps per list row. onDestroy sets it to null, and myhandler then drops any
	 * late message.
	 */
	private List<List<Map<String, Object>>> allVideoDatas;
	/**
	 * Slideshow page the timer moved to last; starts at 0 and wraps in the 777 handler.
	 */
	private int adPageIndex = 0;
	/**
	 * The two feed endpoints, read on worker threads by getAdDatas and getVideoDatas.
	 */
	private String AdUrl = "http://ads.example/interface/IAds.ashx?channelID=252&stid=55";
	private String VedioUrl = "http://media.example/interface/GetInfo.ashx?type=GetMediaShouYe&defaultTop=9&ChannelID=b60b918f-c6bc-424d-850a-fe5e147309eb&forapp=1";
	private CustomProgressDialog pd;
	/**
	 * sp is reopened on each click to read USERINFO; sp_huancun holds the cached feeds under the
	 * keys shouye_addata and shouye_videodata.
	 */
	private SharedPreferences sp, sp_huancun;
	private String str_seach = "";
	private PopWindow_search popwindow;
	/**
	 * isHuanCun is true while the shown lists came from the SharedPreferences cache. The fetch
	 * threads reset it to false before parsing when an answer came, so handler cases 111 and 222
	 * write the fresh JSON back and cached JSON is never saved again.
	 */
	private boolean isHuanCun = false, isOnCreate = false;
	RemoteImgGetAndSave RIA;
	/**
	 * Kept as fields because handler cases 111 and 222 save these strings after the parse has
	 * posted its result.
	 */
	private String StrJson_Ad, StrJson_Video;// 广告图片json及整个界面json
	/**
	 * Created in startOnScroll and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouye_layout);
		chid_headdata = new ArrayList<Map<String, String>>();
		allVideoDatas = new ArrayList<List<Map<String, Object>>>();
		// initWedget must run before the cached ads are parsed, because the handler fills AdDatas and
		// XinwenDatas, which are created there, with what JieXiAdDatas parses.
		initWedget();

		// Cached JSON is parsed before any fetch so the screen has content right away; an empty
		// stored string means nothing was cached.
		sp_huancun = getSharedPreferences("SHOUYE_HUANCUN", MODE_PRIVATE);
		String str_ad = sp_huancun.getString("shouye_addata", "");
		String str_video = sp_huancun.getString("shouye_videodata", "");
		// Messages posted while parsing here are queued on the main looper and handled only after
		// onCreate returns, so every view and the slideshow timer exist by then.
		if (str_ad != null && !str_ad.equals("")) {
			isHuanCun = true;
			try {
				JieXiAdDatas(str_ad);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (str_video != null && !str_video.equals("")) {
			isHuanCun = true;
			JieXiVideoDatas(str_video);
		}

		// Offline start shows a toast through 555; content parsed from the cache stays shown.
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			getAdDatas();
			getVideoDatas();
		} else {
			myhandler.sendEmptyMessage(555);
		}
		rl_cehua.setOnClickListener(this);
		btn_enter_jilu.setOnClickListener(this);
		btn_enter_myself.setOnClickListener(this);
		ed_search.setThreshold(1);
		// The search key hides the keyboard, opens SearchActivity with the trimmed text as
		// "str_seach" and clears the field. Both branches return false, so the event is not marked
		// as consumed.
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.toggleSoftInput(
								InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

					Intent intent = new Intent(ShouYe_Activity.this,
							SearchActivity.class);
					intent.putExtra("str_seach",
							ed_search.getText().toString().trim());
					ed_search.setText("");
					startActivity(intent);

					return false;
				} else {
					return false;
				}
			}
		});

		// The slideshow timer starts even when no ads are loaded yet; the 777 handler copes with
		// an empty page list.
		startOnScroll();
		isOnCreate = true;

	}

	/**
	 * Parses the home JSON array into grid sections. Element 0 becomes the first section and has
	 * no header. Every later element adds one header (chid, chName) and one section. On success
	 * allVideoDatas therefore holds one more entry than chid_headdata, and header k belongs to
	 * section k + 1. This runs on the main thread for cached data and on a worker thread for
	 * fetched data, so the parsed lists go to myhandler, which puts them in place of the shown ones.
	 */
	private void JieXiVideoDatas(String result) {

		List<Map<String, String>> temphead_data = new ArrayList<Map<String, String>>();
		List<List<Map<String, Object>>> temp_allVideoData = new ArrayList<List<Map<String, Object>>>();
		if (result != null && !"".equals(result)) {
			try {
				JSONArray array = new JSONArray(result);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						if (i > 0) {
							Map<String, String> head_map = new HashMap<String, String>();
							// get throws JSONException for a missing key. Then 101 is sent and
							// nothing is posted, so one bad section drops the whole parse and the
							// shown lists stay unchanged.
							String chid = object.get("chid").toString();
							String chName = object.get("chName").toString();
							head_map.put("chid", chid);
							head_map.put("chName", chName);
							temphead_data.add(head_map);
						}

						// medias is turned back into a string and parsed again as its own array.
						String medias = object.get("medias").toString();
						JSONArray mediaArray = new JSONArray(medias);
						List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < mediaArray.length(); j++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject object_top = mediaArray.getJSONObject(j);
							// Each media object must carry all thirteen keys; values are stored as
							// strings whatever their JSON type.
							String ID = object_top.get("ID").toString();
							String data = object_top.get("data").toString();
							String Detail = object_top.get("Detail").toString();
							String ID2 = object_top.get("ID2").toString();
							String UploadDate = object_top.get("UploadDate")
									.toString();
							String UserName = object_top.get("UserName")
									.toString();
							String Name = object_top.get("Name").toString();
							String ImageUrl = object_top.get("ImageUrl")
									.toString();
							String mediourl = object_top.get("mediourl")
									.toString();
							String videourl = object_top.get("videourl")
									.toString();
							String IsPublic = object_top.get("IsPublic")
									.toString();
							String fileSize = object_top.get("fileSize")
									.toString();
							String digCount = object_top.get("digCount")
									.toString();
							map.put("ID", ID);
							map.put("data", data);
							map.put("Detail", Detail);
							map.put("ID2", ID2);
							map.put("UploadDate", UploadDate);
							map.put("UserName", UserName);
							map.put("Name", Name);
							map.put("ImageUrl", ImageUrl);
							map.put("mediourl", mediourl);
							map.put("videourl", videourl);
							map.put("IsPublic", IsPublic);
							map.put("fileSize", fileSize);
							map.put("digCount", digCount);
							listmap.add(map);
						}
						temp_allVideoData.add(listmap);

					}
					// 222 hands the sections to the handler, which replaces the lists, attaches the
					// adapter and caches the JSON on the main thread.
					myhandler.obtainMessage(222,
							new Object[] { temphead_data, temp_allVideoData })
							.sendToTarget();

				} else {
					// An empty top-level array counts as a failure, so the cached sections stay on
					// screen.
					myhandler.sendEmptyMessage(101);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(101);
			}
		} else {
			// A null or empty result, as from a failed fetch, also ends in 101.
			myhandler.sendEmptyMessage(101);
		}
	}

	private void getVideoDatas() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. The raw string is kept in StrJson_Video so case 222
				// can cache it.
				StrJson_Video = NetWorkTool.GetJsonStrByURL(VedioUrl);
				// Only a real answer clears isHuanCun. A null answer leaves it as it was, and the
				// parse then reports 101.
				if (StrJson_Video != null) {
					isHuanCun = false;
				}
				JieXiVideoDatas(StrJson_Video);

			}
		}).start();
	}

	/**
	 * Parses the ad response, reading only element 0. Its Adjson array fills the slideshow list
	 * and its jsonResource array fills the focus-news list; both are built apart and handed over in
	 * message 111, so the shown ones change on the main thread alone. It throws JSONException on
	 * malformed input or a missing key, and both callers catch it.
	 */
	private void JieXiAdDatas(String result) throws JSONException {

		List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> xinwen = new ArrayList<Map<String, Object>>();

		JSONArray array = new JSONArray(result);
		if (array != null && array.length() > 0) {
			JSONObject object = array.getJSONObject(0);
			if (object != null && !object.equals("")) {
				// 滚动条内容
				String Adjson = object.getString("Adjson");
				if (Adjson != null && !Adjson.equals("")) {
					JSONArray array_ad = new JSONArray(Adjson);
					// An empty or missing slideshow list sends 101 (a failure toast), yet parsing
					// goes on, so message 111 still follows with an empty ads list.
					if (array_ad != null && array_ad.length() > 0) {
						for (int i = 0; i < array_ad.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject Object_Ad = array_ad.getJSONObject(i);
							String ID = Object_Ad.get("ID").toString();
							String ADName = Object_Ad.get("ADName").toString();
							String ImgUrl = Object_Ad.get("ImgUrl").toString();
							String LinkUrl = Object_Ad.get("LinkUrl")
									.toString();
							String Remark = Object_Ad.get("Remark").toString();
							String StID = Object_Ad.get("StID").toString();
							String ADType = Object_Ad.get("ADType").toString();
							String AppCode = Object_Ad.get("AppCode")
									.toString();
							// isQuBie is read later by the slideshow click handler to choose which
							// screen an ad opens.
							String chid = Object_Ad.get("chid").toString();
							String isQuBie = Object_Ad.get("isQuBie")
									.toString();
							String Other1 = Object_Ad.get("Other1").toString();

							map.put("ID", ID);
							map.put("ADName", ADName);
							map.put("ImgUrl", ImgUrl);
							map.put("LinkUrl", LinkUrl);
							map.put("Remark", Remark);
							map.put("StID", StID);
							map.put("ADType", ADType);
							map.put("AppCode", AppCode);
							map.put("chid", chid);
							map.put("isQuBie", isQuBie);
							map.put("Other1", Other1);
							ads.add(map);

						}
					} else {
						myhandler.sendEmptyMessage(101);
					}

				} else {
					myhandler.sendEmptyMessage(101);
				}

				// 今日焦点
				String jsonResource = object.getString("jsonResource");
				JSONArray array_vedio = new JSONArray(jsonResource);
				if (array_vedio != null && array_vedio.length() > 0) {
					for (int j = 0; j < array_vedio.length(); j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject object_vedio = array_vedio.getJSONObject(j);
						String ID = object_vedio.get("ID").toString();
						String EID = object_vedio.get("EID").toString();
						String Title = object_vedio.get("Title").toString();
						String Col1 = object_vedio.get("Col1").toString();
						String ColId = object_vedio.get("ColId").toString();
						String Other1 = object_vedio.get("Other1").toString();
						String Other2 = object_vedio.get("Other2").toString();
						String Other3 = object_vedio.get("Other3").toString();
						String col2 = object_vedio.get("col2").toString();
						String col3 = object_vedio.get("col3").toString();
						String col4 = object_vedio.get("col4").toString();
						String col5 = object_vedio.get("col5").toString();
						String col6 = object_vedio.get("col6").toString();
						String mpagenum = object_vedio.get("mpagenum")
								.toString();
						String SourceForm = object_vedio.get("SourceForm")
								.toString();
						String UserName = object_vedio.get("UserName")
								.toString();
						String PicName = object_vedio.get("PicName").toString();
						String CREATEDATE = object_vedio.get("CREATEDATE")
								.toString();

						map.put("ID", ID);
						map.put("EID", EID);
						map.put("Title", Title);
						map.put("Col1", Col1);
						map.put("ColId", ColId);
						map.put("Other1", Other1);
						map.put("Other2", Other2);
						map.put("Other3", Other3);
						map.put("col2", col2);
						map.put("col3", col3);
						map.put("col4", col4);
						map.put("col5", col5);
						map.put("col6", col6);
						map.put("mpagenum", mpagenum);
						map.put("SourceForm", SourceForm);
						map.put("UserName", UserName);
						map.put("PicName", PicName);
						map.put("CREATEDATE", CREATEDATE);
						xinwen.add(map);

					}
				}

				myhandler.obtainMessage(111, new Object[] { ads, xinwen })
						.sendToTarget();
			} else {
				myhandler.sendEmptyMessage(101);
			}

		} else {
			myhandler.sendEmptyMessage(101);
		}
	}

	// 请求图集json
	private void getAdDatas() {
		// Any exception in fetch or parse, including a JSONException from JieXiAdDatas, is turned
		// into 101 on this worker thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StrJson_Ad = NetWorkTool.GetJsonStrByURL(AdUrl);
					if (StrJson_Ad != null) {
						isHuanCun = false;
					}
					JieXiAdDatas(StrJson_Ad);

				} catch (Exception e) {
					myhandler.sendEmptyMessage(101);

				}

			}
		}).start();

	}

	private void initWedget() {
		// The progress dialog is created once and reused; myhandler dismisses it when it is
		// showing.
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(this);
			pd.setMessage("正在加载...");
		}
		AdDatas = new ArrayList<Map<String, Object>>();
		XinwenDatas = new ArrayList<Map<String, Object>>();
		rl_cehua = (RelativeLayout) findViewById(R.id.chehua);
		ed_search = (AutoCompleteTextView) findViewById(R.id.ed_search);
		ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		lv_shouye = (XListView) findViewById(R.id.shouye_listview);
		// This activity receives the list's refresh callbacks: onRefresh, onLoadMore and Rechange.
		lv_shouye.setXListViewListener(this);
		lv_shouye.initHEAD();
		lv_shouye.setPullRefreshEnable(true);
		// Load-more is off, which matches the empty onLoadMore.
		lv_shouye.setPullLoadEnable(false);
		btn_enter_myself = (ImageButton) findViewById(R.id.center_myselfcenter);
		btn_enter_jilu = (ImageButton) findViewById(R.id.mybofanglishi_enter);

		inflater = LayoutInflater.from(ShouYe_Activity.this);
		// The header holds the slideshow pager, its caption and the two focus texts. It is added
		// before any adapter is set on the list; the adapter is attached later, in case 222.
		View headView = inflater.inflate(R.layout.shouye_headview_layout, null);
		viewpager = (ViewPager) headView.findViewById(R.id.shouye_viewpager);
		txt_shouye_ad = (TextView) headView.findViewById(R.id.txt_shouye_ad);
		txt_jinrijindian_01 = (TextView) headView
				.findViewById(R.id.txt_jinrijindian_01);
		txt_jinrijindian_02 = (TextView) headView
				.findViewById(R.id.txt_jinrijindian_02);

		viewpager_views = new ArrayList<View>();
		// Case 111 refills viewpager_views and then sets this adapter on the pager.
		ad_adapter = new AdPagerAdapter(viewpager_views);

		lv_shouye.addHeaderView(headView);
		myAdapter = new MyAdapter();

		nil = new NormalImgLoader(this);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// USERINFO is read on every click; an empty UserName sends the personal-center button to
		// the login screen.
		sp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		String name = sp.getString("UserName", "");
		switch (v.getId()) {
		// 左侧侧滑栏显示
		case R.id.chehua:
			// Toggles the side menu through MainActivity's static menu field.
			MainActivity.menu.toggle();
			break;
		// 我的个人中心
		case R.id.center_myselfcenter:
			if (name == null || name.equals("")) {
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MySelfCenterActivity.class);
				startActivity(intent);
			}

			break;
		// 播放记录
		case R.id.mybofanglishi_enter:
			Intent intent = new Intent(getApplicationContext(),
					BoFangHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * One list row per section of allVideoDatas. Each row holds a header bar and a grid fed by its
	 * own ItemAdapter.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allVideoDatas == null ? 0 : allVideoDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allVideoDatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				itemInflater = LayoutInflater.from(getApplicationContext());
				convertView = itemInflater.inflate(R.layout.shouye_listview_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.ll_title);
				holder.btn_more = (Button) convertView
						.findViewById(R.id.item_more);
				holder.gridview = (MyGridView) convertView
						.findViewById(R.id.shouye_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 has no header. Row k > 0 shows the name of header k - 1.
			if (position == 0) {
				holder.ll.setVisibility(View.GONE);
			} else {
				// With no headers, a recycled row keeps whatever header visibility and title it
				// showed before.
				if (chid_headdata != null && chid_headdata.size() > 0) {
					holder.ll.setVisibility(View.VISIBLE);
					holder.title.setText(chid_headdata.get(position - 1).get(
							"chName").toString());
				}
			}

			// Every section, one with no items too, gives the reused row's grid its own adapter.
			if (allVideoDatas != null) {
				Log.i("allVideoDatas.get(position)", allVideoDatas.get(position)
						.toString());
				holder.gridview.setAdapter(new ItemAdapter(allVideoDatas
						.get(position), ShouYe_Activity.this));
			}
			// New listeners are made on every bind so a recycled row's button and grid act on its
			// current position.
			holder.btn_more.setOnClickListener(new myMoreClick(position));
			holder.gridview
					.setOnItemClickListener(new myOnItemClickListener(position));
			return convertView;
		}
	}

	/**
	 * Holds the four row views in the row's tag, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView title;
		LinearLayout ll;
		Button btn_more;
		MyGridView gridview;
	}

	// 返回键 退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Returning true consumes the key, so the activity ends only
		// through the dialog's positive button, which calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否要退出");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the keyboard of the window that owns the token; a null token does nothing.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns true only when v is an EditText and the touch falls outside its window-space box.
	 * Example: at left 10, top 100, width 200, height 40, a touch at x 250 gives true. Edges count
	 * as outside because the checks are strict.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// For a null view or one that is not an EditText, nothing is hidden.
		return false;
	}

	// 给所有更多按钮添加点击事件，跳转至一栏列表
	class myMoreClick implements View.OnClickListener {
		int position;

		public myMoreClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (position - 1 < chid_headdata.size() && position > 0) {

				Intent intent = new Intent(getApplicationContext(),
						Video_Act.class);
				intent.putExtra("ID",
						chid_headdata.get(position - 1).get("chid"));
				intent.putExtra("Channel",
						chid_headdata.get(position - 1).get("chName"));
				startActivity(intent);
			}

		}

	}

	// 点击视频事件
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {
		int position;

		public myOnItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int itemPosition,
				long arg3) {
			// position picks the section and itemPosition the item inside that section's grid.
			if (position < allVideoDatas.size()) {

				// The item's ID and its Name are passed as ID and Title.
				Intent intent = new Intent(getApplicationContext(),
						VideoMainActivity.class);
				intent.putExtra("ID", allVideoDatas.get(position).get(itemPosition)
						.get("ID").toString());
				intent.putExtra("Title", allVideoDatas.get(position).get(itemPosition)
						.get("Name").toString());
				Log.i("跳转ID", allVideoDatas.get(position).get(itemPosition).get("ID")
						.toString());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The slideshow timer stops, and lists and JSON strings are released when the activity is
		// destroyed.
		super.onDestroy();
		// Cancelling stops new 777 messages; a message already queued meets the null check in the
		// slideshow handler.
		timer.cancel();
		if (AdDatas != null) {
			AdDatas.clear();
			AdDatas = null;
		}

		if (viewpager_views != null) {
			viewpager_views.clear();
			viewpager_views = null;
		}
		if (chid_headdata != null) {
			chid_headdata.clear();
			chid_headdata = null;
		}
		if (allVideoDatas != null) {
			allVideoDatas.clear();
			allVideoDatas = null;
		}
		if (StrJson_Ad != null) {
			StrJson_Ad = null;
		}
		if (StrJson_Video != null) {
			StrJson_Video = null;
		}

	}

	/**
	 * Runs on the main thread. Codes: 101 fetch or parse failed, 111 ads parsed, 222 sections
	 * parsed, 555 offline. The progress dialog is dismissed for every code; an answer that comes
	 * after onDestroy has released the lists is dropped.
	 */
	private Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed even for messages that are dropped below.
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			if (allVideoDatas == null) {
				return;
			}
			switch (msg.what) {
			case 101:
				Toast.makeText(ShouYe_Activity.this.getApplicationContext(),
						"获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case 111:
				if (!isHuanCun) {
					SharedPreferences.Editor editor = sp_huancun.edit();
					editor.putString("shouye_addata", StrJson_Ad);
					editor.commit();
				}
				// JieXiAdDatas packs the ads first and the focus items second.
				Object[] parsed = (Object[]) msg.obj;
				// The lists are cleared and refilled, not replaced, so listeners that read AdDatas
				// and XinwenDatas at click time see the new content.
				AdDatas.clear();
				AdDatas.addAll((List<Map<String, Object>>) parsed[0]);
				XinwenDatas.clear();
				XinwenDatas.addAll((List<Map<String, Object>>) parsed[1]);
				// Old listeners are removed first, so a text whose item is gone after a refresh
				// opens nothing.
				txt_jinrijindian_01.setOnClickListener(null);
				txt_jinrijindian_02.setOnClickListener(null);

				// The two focus texts show the first two items and open them. With only one item,
				// the second text keeps its previous content but opens nothing.
				if (XinwenDatas.size() > 0) {
					txt_jinrijindian_01.setText(XinwenDatas.get(0).get("Title")
							.toString());
					if (XinwenDatas.size() > 1) {
						txt_jinrijindian_02.setText(XinwenDatas.get(1).get("Title")
								.toString());
					}
					txt_jinrijindian_01.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ShouYe_Activity.this,
									ZiXunDetailActivity.class);
							intent.putExtra("ID", XinwenDatas.get(0).get("ID")
									.toString());
							intent.putExtra("ProductID", XinwenDatas.get(0)
									.get("ColId").toString());
							intent.putExtra("Title", XinwenDatas.get(0)
									.get("Title").toString());
							intent.putExtra("SmallPicUrl", "");
							intent.putExtra("Other1", XinwenDatas.get(0)
									.get("Other1").toString());
							intent.putExtra("EID", "");
							startActivity(intent);

						}
					});
					if (XinwenDatas.size() > 1) {
						txt_jinrijindian_02.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(ShouYe_Activity.this,
										ZiXunDetailActivity.class);
								intent.putExtra("ID", XinwenDatas.get(1).get("ID")
										.toString());
								intent.putExtra("ProductID", XinwenDatas.get(1)
										.get("ColId").toString());
								intent.putExtra("Title", XinwenDatas.get(1)
										.get("Title").toString());
								intent.putExtra("SmallPicUrl", "");
								intent.putExtra("Other1", XinwenDatas.get(1)
										.get("Other1").toString());
								intent.putExtra("EID", "");
								startActivity(intent);

							}
						});
					}
				}

				// Pages are rebuilt from scratch, one ImageView per ad, in ad order.
				viewpager_views.clear();
				for (int i = 0; i < AdDatas.size(); i++) {
					// j is captured so each page's click reads its own ad from AdDatas at click
					// time.
					final int j = i;
					ImageView iv = new ImageView(ShouYe_Activity.this);
					final String ImgUrl = AdDatas.get(i).get("ImgUrl")
							.toString();
					final String Type = AdDatas.get(i).get("isQuBie")
							.toString();

					// An ad without an image URL gets a placeholder page that has no click
					// listener.
					if (ImgUrl != null && ImgUrl != ""
							&& !ImgUrl.equalsIgnoreCase("")) {
						try {
							iv.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							nil.asyncloadImage(iv, ImgUrl);// 网络请求
						} catch (Exception e) {
							e.printStackTrace();
							iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ls));
						}

						iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// isQuBie picks the target: "1" news detail with LinkUrl as ID,
								// "0" browser page with Other1 as PageUrl, "2" video detail, "3"
								// channel list, "4" ToupiaoIndexAct with AlbumID. Any other value
								// opens nothing.
								if (Type.equals("1")) {

									Intent intent = new Intent(
											ShouYe_Activity.this,
											ZiXunDetailActivity.class);
									intent.putExtra("ID", AdDatas.get(j)
											.get("LinkUrl").toString());
									intent.putExtra("ProductID", AdDatas.get(j)
											.get("chid").toString());
									intent.putExtra("Title", AdDatas.get(j)
											.get("ADName").toString());
									intent.putExtra("SmallPicUrl", AdDatas
											.get(j).get("ImgUrl").toString());
									intent.putExtra("Other1", AdDatas.get(j)
											.get("Remark").toString());
									intent.putExtra("EID", "");
									startActivity(intent);

								} else if (Type.equals("0")) {

									Intent intent = new Intent(
											ShouYe_Activity.this,
											ChildBrowser_activity.class);
									intent.putExtra("PageUrl", AdDatas.get(j)
											.get("Other1").toString());
									intent.putExtra("DIS", AdDatas.get(j)
											.get("ADName").toString());
									intent.putExtra("tittle", AdDatas.get(j)
											.get("ADName").toString());
									intent.putExtra("picurl", AdDatas.get(j)
											.get("ImgUrl").toString());
									startActivity(intent);

								} else if (Type.equals("2")) {

									Intent intent = new Intent(
											ShouYe_Activity.this,
											VideoMainActivity.class);
									intent.putExtra("ID", AdDatas.get(j)
											.get("ID").toString());
									intent.putExtra("Title", AdDatas.get(j)
											.get("ADName").toString());
									startActivity(intent);

								} else if (Type.equals("3")) {

									Intent intent = new Intent(
											ShouYe_Activity.this,
											Video_Act.class);
									intent.putExtra("ID", AdDatas.get(j)
											.get("ID").toString());
									intent.putExtra("Channel", AdDatas.get(j)
											.get("ADName").toString());
									startActivity(intent);

								} else if (Type.equals("4")) {

									Intent intent = new Intent(
											ShouYe_Activity.this,
											ToupiaoIndexAct.class);
									intent.putExtra("AlbumID", AdDatas.get(j)
											.get("ID").toString());
									startActivity(intent);

								}

							}
						});
					} else {

						iv.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.ls));
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					viewpager_views.add(iv);
				}
				// Setting the adapter again makes the pager build its pages from the refilled
				// list.
				viewpager.setAdapter(ad_adapter);
				// The caption starts at the first ad; onPageSelected updates it after that.
				if (AdDatas.size() > 0) {
					txt_shouye_ad.setText(AdDatas.get(0).get("ADName")
							.toString());
				}
				viewpager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							// state表示 页面的状态，0：静止，1：拖拽，2：拖拽后某一个页面被选择
							@Override
							public void onPageScrollStateChanged(int arg0) {

							}

							// 当页面滚动时被调用
							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							// 页面被选择时调用
							@Override
							public void onPageSelected(int position) {
								// 索引超出图片数量时取余数
								if (position > viewpager_views.size() - 1) {
									// Example: with 3 pages, position 4 becomes 1.
									position = position % viewpager_views.size();
								}
								// Guards against a page count larger than the ad count.
								if (position < AdDatas.size()) {
									txt_shouye_ad.setText(AdDatas.get(position)
											.get("ADName").toString());
								}
							}
						});

				break;
			case 222:
				if (!isHuanCun) {
					SharedPreferences.Editor editor = sp_huancun.edit();
					editor.putString("shouye_videodata", StrJson_Video);
					editor.commit();
				}
				// JieXiVideoDatas packs the headers first and the sections second.
				Object[] sections = (Object[]) msg.obj;
				chid_headdata.clear();
				chid_headdata.addAll((List<Map<String, String>>) sections[0]);
				allVideoDatas.clear();
				allVideoDatas.addAll((List<List<Map<String, Object>>>) sections[1]);
				// The adapter is attached only when there is at least one section; with none, the
				// list keeps its current state.
				if (allVideoDatas.size() > 0) {
					lv_shouye.setAdapter(myAdapter);
					myAdapter.notifyDataSetChanged();
					myAdapter.notifyDataSetInvalidated();

				}
				break;
			case 555:
				Toast.makeText(ShouYe_Activity.this.getApplicationContext(),
						"请检查网络!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	private void startOnScroll() {
		// 创建一个Handler
		Handler handler = new Handler() {
			// 重写dispatchMessage() 方法，在UI线程运行
			@Override
			public void dispatchMessage(Message msg) {

				// dispatchMessage is overridden in place of handleMessage, and the handler belongs
				// to the main thread it was created on, so the pager is moved on the UI thread.
				switch (msg.what) {
				case 777:
					// A message sent just before onDestroy cancelled the timer finds no pages.
					if (viewpager_views == null) {
						break;
					}
					// Wraps after the last page: with 3 pages, adPageIndex goes 0, 1, 2, 0, and so on.
					if (adPageIndex == viewpager_views.size() - 1) {
						adPageIndex = -1;
					}
					adPageIndex++;
					// A smooth move fires onPageSelected, which updates the caption.
					viewpager.setCurrentItem(adPageIndex, true);
					break;

				}
			}
		};

		// First advance after 5000 ms, then every 3000 ms, until onDestroy cancels the timer.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so it only posts a message and never
				// touches the pager.
				handler.sendEmptyMessage(777);
			}
		}, 5000, 3000);

	}

	/**
	 * Cleared on the first refresh made while the network is up.
	 */
	private boolean isFirst = true;

	// 刷新
	@Override
	public void onRefresh() {
		// "down" marks a refresh; the handler replaces the lists on every parse all the same.
		state = "down";
		// Clearing isHuanCun makes the next 111 or 222 message save its JSON to the cache.
		isHuanCun = false;
		// After 2000 ms, on the main thread, onLoad closes the refresh header.
		myhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(ShouYe_Activity.this)) {
					if (isFirst) {
						isFirst = false;
					}
				}

				onLoad();

			}
		}, 2000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
	}

	/**
	 * Stops both list indicators, stamps the refresh time as "yyyy-MM-dd HH:mm:ss" in local time
	 * and sets MainActivity's static isShouye_Refresh flag.
	 */
	private void onLoad() {
		lv_shouye.stopRefresh();
		lv_shouye.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		lv_shouye.setRefreshTime(FreshDate);
		MainActivity.isShouye_Refresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng's onResume and onPause calls are paired so the analytics library can time each
		// visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void Rechange() {
		myhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

}
