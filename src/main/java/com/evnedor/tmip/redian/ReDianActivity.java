/*
 * Shows a list of video entries fetched as JSON from one endpoint, with the first two entries in a
 * two-tile list header and the rest laid out three to a grid row. Both the SharedPreferences cache
 * and each network response pass through JieXieData. It turns the mediaTop and mediaButton arrays
 * into maps and posts them to mHandler. On the main thread, the handler merges them into allData,
 * caches a fresh response, fills the header and attaches or refreshes the adapter. The isXiaLa
 * mode (0 first load, 1 refresh, 2 load-more) is read by the URL builder, the parser and the
 * handler, so it must still hold when a request's answer arrives. Tapping any tile opens
 * VideoMainActivity with that entry's ID and Name.
 */
package com.evnedor.tmip.redian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.listview.XListView;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点
 */
public class ReDianActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Raw body of the latest network response, written by getData's worker thread; it stays null
	 * until the first response arrives, and the handler writes it to the cache only after a first
	 * load or refresh.
	 */
	private String Str_JSon;
	/**
	 * Entries on screen: indices 0 and 1 fill the two header tiles, index 2 onward fills the grid
	 * rows three at a time; onDestroy sets it to null.
	 */
	private List<Map<String, Object>> allData;
	private XListView xListView;
	/**
	 * Base endpoint; getData appends the query parameters for the current mode.
	 */
	private static String URL = "http://api.example/Interface/Getinfo.ashx?type=GetReDian";
	private RelativeLayout rl_titlebar_back, head_rl01, head_rl02;
	private TextView head_txt_rl1_01, head_txt_rl1_02, head_txt_rl2_01,
			head_txt_rl2_02, head_txt_rl1_zan, head_txt_rl2_zan;

	private RemoteImgGetAndSave RIGAS;
	private MyAdapter myAdapter;
	private List<ImageView> listImg;
	private String refreshTimeString;
	private MainActivity main;
	private SharedPreferences sp_redian;
	/**
	 * Batch built by the latest JieXieData call; each call creates a new list and hands it to the
	 * handler as the message object.
	 */
	private List<Map<String, Object>> tempallData;
	/**
	 * True while the batch being parsed came from the SharedPreferences cache; the handler reads
	 * it to decide whether to write Str_JSon back to the cache.
	 */
	private boolean isHuanCun_ReDian = false;
	private boolean isonCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redian_layout);
		RIGAS = new RemoteImgGetAndSave(this);
		allData = new ArrayList<Map<String, Object>>();
		main = new MainActivity();
		initWedget();
		// The cached response is parsed at once so entries can show before the network answers;
		// when the key is absent the default is returned and this step is skipped.
		sp_redian = getSharedPreferences("REDIAN_HUANCUN", 0);
		String str_json = sp_redian.getString("redian_data", "");
		if (str_json != null && !str_json.equals("")) {
			isHuanCun_ReDian = true;
			JieXieData(str_json);
		}
		// A fresh request is started whenever a network is available, even if cached entries were
		// shown; otherwise only the no-network toast is queued.
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			getData();
		} else {
			mHandler.sendEmptyMessage(NO_NETWORK);
		}
		isonCreate = true;
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the header view that holds the two top tiles and registers this activity for
	 * pull-to-refresh and load-more; the adapter is created here but attached only by the handler
	 * once data arrives.
	 */
	private void initWedget() {
		View view = getLayoutInflater().inflate(R.layout.redian_headview, null);
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving this page switches MainActivity's shared pager back to page 0 and
				// restores the two tab button backgrounds; onKeyDown does the same for the back
				// key.
				MainActivity.viewpager.setCurrentItem(0);
				MainActivity.button_huodong
						.setBackgroundResource(R.drawable.huodong_btn_bg);
				MainActivity.button_shouye
						.setBackgroundResource(R.drawable.shouye_btn_pressed);
			}
		});
		xListView = (XListView) findViewById(R.id.xlistview);
		head_rl01 = (RelativeLayout) view.findViewById(R.id.head_rl01);
		head_rl02 = (RelativeLayout) view.findViewById(R.id.head_rl02);
		head_txt_rl1_01 = (TextView) view.findViewById(R.id.head_txt_rl1_01);
		head_txt_rl1_02 = (TextView) view.findViewById(R.id.head_txt_rl1_02);

		head_txt_rl2_01 = (TextView) view.findViewById(R.id.head_txt_rl2_01);
		head_txt_rl2_02 = (TextView) view.findViewById(R.id.head_txt_rl2_02);

		head_txt_rl1_zan = (TextView) view.findViewById(R.id.head_zan_num1);
		head_txt_rl2_zan = (TextView) view.findViewById(R.id.head_zan_num2);

		// The header is inflated unattached and becomes the list's first row, above the grid rows
		// the adapter supplies.
		xListView.addHeaderView(view);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		myAdapter = new MyAdapter();
	}

	/**
	 * View references for one grid row of three tiles, stored as the row view's tag so a recycled
	 * row skips the findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout rl1, rl2, rl3;
		TextView txt_rl1_01, txt_rl1_02, txt_rl2_01, txt_rl2_02, txt_rl3_01,
				txt_rl3_02;
		TextView txt_rl1_zan, txt_rl2_zan, txt_rl3_zan;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rows count the entries after the two header items, three per row, rounded up: 8
			// entries give (8-2)/3 = 2 rows, 9 give 7/3+1 = 3, and two or fewer give 0.
			int count = 0;
			if (allData.size() > 2) {
				if (allData.size() <= 5) {
					count = 1;
				}
				if ((allData.size() - 2) % 3 == 0) {
					count = (allData.size() - 2) / 3;
				} else if ((allData.size() - 2) % 3 != 0) {
					count = (allData.size() - 2) / 3 + 1;
				}
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself rather than an entry map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row p shows entries 3p+2, 3p+3 and 3p+4, so row 0 holds indices 2-4 and row 1 holds
			// 5-7; each tile is filled only when its index is below allData.size().
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.redian_xlistview_adapter, null);
				holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				holder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
				holder.rl3 = (RelativeLayout) convertView.findViewById(R.id.rl3);

				holder.txt_rl1_01 = (TextView) convertView
						.findViewById(R.id.txt_rl01_01);
				holder.txt_rl1_02 = (TextView) convertView
						.findViewById(R.id.txt_rl1_02);
				holder.txt_rl2_01 = (TextView) convertView
						.findViewById(R.id.txt_rl2_01);
				holder.txt_rl2_02 = (TextView) convertView
						.findViewById(R.id.txt_rl2_02);
				holder.txt_rl3_01 = (TextView) convertView
						.findViewById(R.id.txt_rl3_01);
				holder.txt_rl3_02 = (TextView) convertView
						.findViewById(R.id.txt_rl3_02);

				holder.txt_rl1_zan = (TextView) convertView
						.findViewById(R.id.zan_num1);
				holder.txt_rl2_zan = (TextView) convertView
						.findViewById(R.id.zan_num2);
				holder.txt_rl3_zan = (TextView) convertView
						.findViewById(R.id.zan_num3);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// (p+1)*3 <= size holds exactly when index 3p+2 exists; the two later tiles are hidden
			// here and shown again below only if their entries exist, so a recycled row never
			// keeps tiles from an earlier use.
			if ((position+1) * 3 <= allData .size()) {

				// DisplayImages is handed a throwaway ImageView, and whatever background that view
				// holds when the call returns is copied onto the tile.
				ImageView iv = new ImageView(ReDianActivity.this);
				String imgurl1 = allData.get((position+1) * 3 - 1).get("ImageUrl")
						.toString();
				if (imgurl1 != null && !imgurl1.equals("")) {
					RIGAS.DisplayImages(imgurl1, iv);
					holder.rl1.setBackground(iv.getBackground());
				} else {
					holder.rl1.setBackgroundResource(R.drawable.head_default_bg);
				}
				holder.txt_rl1_zan.setText(allData.get((position+1) * 3 - 1)
						.get("digCount").toString());
				String name1 = allData.get((position+1) * 3 - 1).get("Name")
						.toString();
				// Names longer than seven characters are split: the first six go to the _02 line
				// and the rest to _01, so a ten-character name shows as 6 + 4; names of seven or
				// fewer sit whole on _02 and _01 is cleared.
				if (name1.length() > 7) {
					holder.txt_rl1_02.setText(name1.subSequence(0, 6));
					holder.txt_rl1_01.setText(name1.substring(6));
				} else {
					holder.txt_rl1_02.setText(name1);
					holder.txt_rl1_01.setText("");
				}
				holder.rl2.setVisibility(View.INVISIBLE);
				holder.rl3.setVisibility(View.INVISIBLE);
				// The listener holds the absolute allData index and reads the entry again at click
				// time.
				holder.rl1.setOnClickListener(new myclick((position+1) * 3 - 1,1));
			}
			// Index 3p+3 exists exactly when (p+1)*3+1 <= size; with 7 entries, row 1 has indices
			// 5 and 6 but not 7, so its third tile stays hidden.
			if ((position+1) * 3 + 1 <= allData.size()) {
				holder.rl2.setVisibility(View.VISIBLE);
				holder.rl3.setVisibility(View.INVISIBLE);
				ImageView iv2 = new ImageView(ReDianActivity.this);
				String imgurl2 = allData.get((position+1) * 3).get("ImageUrl")
						.toString();
				if (imgurl2 != null && !imgurl2.equals("")) {
					RIGAS.DisplayImages(imgurl2, iv2);
					holder.rl2.setBackground(iv2.getBackground());
				} else {
					holder.rl2.setBackgroundResource(R.drawable.head_default_bg);
				}
				holder.txt_rl2_zan.setText(allData.get((position+1) * 3).get("digCount")
						.toString());
				String name2 = allData.get((position+1) * 3).get("Name")
						.toString();
				if (name2.length() > 7) {
					holder.txt_rl2_02.setText(name2.subSequence(0, 6));
					holder.txt_rl2_01.setText(name2.substring(6));
				} else {
					holder.txt_rl2_02.setText(name2);
					holder.txt_rl2_01.setText("");
				}
				holder.rl2.setOnClickListener(new myclick((position+1) * 3,2));
			}
			// Index 3p+4 exists exactly when (p+1)*3+2 <= size.
			if ((position+1) * 3 + 2 <= allData.size()) {
				holder.rl3.setVisibility(View.VISIBLE);
				ImageView iv3 = new ImageView(ReDianActivity.this);
				String imgurl3 = allData.get((position+1) * 3 + 1).get("ImageUrl")
						.toString();
				if (imgurl3 != null && !imgurl3.equals("")) {
					RIGAS.DisplayImages(imgurl3, iv3);
					holder.rl3.setBackground(iv3.getBackground());
				} else {
					holder.rl3.setBackgroundResource(R.drawable.head_default_bg);
				}
				holder.txt_rl3_zan.setText(allData.get((position+1) * 3 + 1).get("digCount")
						.toString());
				String name3 = allData.get((position+1) * 3 + 1).get("Name")
						.toString();
				if (name3.length() > 7) {
					holder.txt_rl3_02.setText(name3.subSequence(0, 6));
					holder.txt_rl3_01.setText(name3.substring(6));
				} else {
					holder.txt_rl3_02.setText(name3);
					holder.txt_rl3_01.setText("");
				}
				holder.rl3.setOnClickListener(new myclick((position+1) * 3 + 1,3));
			}
			return convertView;
		}
	}

	/**
	 * Opens VideoMainActivity for the entry at an absolute allData index, passing its ID and Name
	 * as the ID and Title extras; the three type values take identical branches and any other
	 * value does nothing.
	 */
	private class myclick implements View.OnClickListener {
		int position;
		int type;

		public myclick(int position,int type) {
			this.position = position;
			this.type=type;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 1:
				Intent intent = new Intent(ReDianActivity.this,
						VideoMainActivity.class);
				intent.putExtra("ID", allData.get(position)
						.get("ID").toString());
				intent.putExtra("Title", allData
						.get(position).get("Name").toString());
				startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent(ReDianActivity.this,
						VideoMainActivity.class);
				intent2.putExtra("ID", allData.get(position)
						.get("ID").toString());
				intent2.putExtra("Title", allData
						.get(position).get("Name").toString());
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(ReDianActivity.this,
						VideoMainActivity.class);
				intent3.putExtra("ID", allData.get(position)
						.get("ID").toString());
				intent3.putExtra("Title", allData
						.get(position).get("Name").toString());
				startActivity(intent3);
				break;
			}

		}
	}

	/**
	 * Turns a response or cached string into entry maps and reports to mHandler: LOADDATA_SUCCESS
	 * with the list, NODATA for an empty array, LOADDATA_FAIL for null input or any JSONException.
	 * It runs on the main thread for the cache and on getData's worker thread otherwise, so it
	 * touches views only through the handler.
	 */
	private void JieXieData(String json) {
		tempallData = new ArrayList<Map<String, Object>>();
		if (json != null) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				int size = jsonArray.length();
				if (size > 0) {
					// Only the first element of the top-level array is read; it carries the
					// mediaTop and mediaButton arrays.
					JSONObject object = jsonArray.getJSONObject(0);
					// Load-more reads only mediaButton; the other modes put every mediaTop entry
					// first, so the header tiles come from mediaTop whenever it holds at least two
					// entries.
					if (isXiaLa != 2) {
						JSONArray jsonArraymediaTop = object
								.getJSONArray("mediaTop");
						JSONArray jsonArraymediaButton = object
								.getJSONArray("mediaButton");
						for (int i = 0; i < jsonArraymediaTop.length(); i++) {
							JSONObject topobject = jsonArraymediaTop
									.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// JSONObject.get throws JSONException for a missing key, so one entry
							// lacking any of these thirteen fields fails the whole parse with
							// LOADDATA_FAIL.
							map.put("ID", topobject.get("ID"));
							map.put("data", topobject.get("data"));
							map.put("Detail", topobject.get("Detail"));
							map.put("ID2", topobject.get("ID2"));
							map.put("UploadDate", topobject.get("UploadDate"));
							map.put("UserName", topobject.get("UserName"));
							map.put("Name", topobject.get("Name"));
							map.put("ImageUrl", topobject.get("ImageUrl"));
							map.put("videourl", topobject.get("videourl"));
							map.put("IsPublic", topobject.get("IsPublic"));
							map.put("mediourl", topobject.get("mediourl"));
							map.put("fileSize", topobject.get("fileSize"));
							map.put("digCount", topobject.get("digCount"));
							tempallData.add(map);
						}
						for (int i = 0; i < jsonArraymediaButton.length(); i++) {
							JSONObject buttomobject = jsonArraymediaButton
									.getJSONObject(i);
							// A mediaButton entry whose data field equals "none" is skipped and
							// sends one NODATA toast per such entry, while the other entries are
							// still delivered.
							if (!buttomobject.get("data").equals("none")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ID", buttomobject.get("ID"));
								map.put("data", buttomobject.get("data"));
								map.put("Detail", buttomobject.get("Detail"));
								map.put("ID2", buttomobject.get("ID2"));
								map.put("UploadDate",
										buttomobject.get("UploadDate"));
								map.put("UserName", buttomobject.get("UserName"));
								map.put("Name", buttomobject.get("Name"));
								map.put("ImageUrl", buttomobject.get("ImageUrl"));
								map.put("videourl", buttomobject.get("videourl"));
								map.put("IsPublic",
										buttomobject.get("IsPublic"));
								map.put("mediourl", buttomobject.get("mediourl"));
								map.put("fileSize",
										buttomobject.get("fileSize"));
								map.put("digCount", buttomobject.get("digCount"));
								tempallData.add(map);
							} else {
								mHandler.sendEmptyMessage(NODATA);
							}
						}
					} else {
						JSONArray jsonArraymediaButton = object
								.getJSONArray("mediaButton");
						for (int i = 0; i < jsonArraymediaButton.length(); i++) {
							JSONObject buttomobject = jsonArraymediaButton
									.getJSONObject(i);
							if (!buttomobject.get("data").equals("none")) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ID", buttomobject.get("ID"));
								map.put("data", buttomobject.get("data"));
								map.put("Detail", buttomobject.get("Detail"));
								map.put("ID2", buttomobject.get("ID2"));
								map.put("UploadDate",
										buttomobject.get("UploadDate"));
								map.put("UserName", buttomobject.get("UserName"));
								map.put("Name", buttomobject.get("Name"));
								map.put("ImageUrl", buttomobject.get("ImageUrl"));
								map.put("videourl", buttomobject.get("videourl"));
								map.put("IsPublic",
										buttomobject.get("IsPublic"));
								map.put("mediourl", buttomobject.get("mediourl"));
								map.put("fileSize",
										buttomobject.get("fileSize"));
								map.put("digCount", buttomobject.get("digCount"));
								tempallData.add(map);
							} else {
								mHandler.sendEmptyMessage(NODATA);
							}
						}
					}
					// The batch goes to the handler, which merges it into allData on the main thread.
					mHandler.obtainMessage(LOADDATA_SUCCESS, tempallData).sendToTarget();
				} else {
					// An empty top-level array sends NODATA and no batch, so allData keeps its
					// contents.
					mHandler.sendEmptyMessage(NODATA);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(LOADDATA_FAIL);
				e.printStackTrace();
			}
		} else {
			mHandler.sendEmptyMessage(LOADDATA_FAIL);
		}
	}

	/**
	 * Sent as defaultTop on load-more requests.
	 */
	int getcount = 12;// 分页提供数据的个数

	/** 分页获取数据 */
	private void getData() {
		// Cleared before the thread starts, so a cached batch still waiting in the handler's queue
		// is no longer recognised as cached.
		isHuanCun_ReDian = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strUrl = "";
				// Modes 0 and 1 send the same fixed first-page query; mode 2 sends getcount as
				// defaultTop and allData.size() - 5 as AlreadyTop, so 14 shown entries give
				// AlreadyTop=9.
				if (isXiaLa == 0) {
					strUrl = URL + "&NewTime=2012-02-03&GetNum=9&defaultTop="
							+ "&AlreadyTop=";
				} else if (isXiaLa == 1) {
					strUrl = URL + "&NewTime=2012-02-03&GetNum=9&defaultTop="
							+ "&AlreadyTop=";
				} else if (isXiaLa == 2) {
					strUrl = URL + "&NewTime=" + "&GetNum=" + "&defaultTop="
							+ getcount + "&AlreadyTop=" + (allData.size() - 5);
				}
				// Blocking fetch on this worker thread; the body is kept in Str_JSon for the
				// handler's cache write and then parsed.
				Str_JSon = NetWorkTool.GetJsonStrByURL(strUrl);
				JieXieData(Str_JSon);
			}
		}).start();

	}

	/**
	 * Request mode shared by getData, JieXieData and the handler: 0 for the first load, 1 for
	 * pull-to-refresh, 2 for load-more; after onCreate it only ever becomes 1 or 2.
	 */
	private int isXiaLa = 0;

	@Override
	public void onRefresh() {
		// The mode is set at once, but the request starts only after a 2000 ms delay on the main
		// thread, and loadDataFinished stops the indicator as soon as the worker thread is
		// started, not when its answer arrives.
		isHuanCun_ReDian = false;
		isXiaLa = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(ReDianActivity.this)) {
					getData();
				} else {
					mHandler.sendEmptyMessage(NO_NETWORK);
				}
				loadDataFinished();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Same 2000 ms delay as refresh; mode 2 makes the worker ask for the next page and the
		// handler append rather than replace.
		isXiaLa = 2;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(ReDianActivity.this)) {
					getData();
				} else {
					mHandler.sendEmptyMessage(NO_NETWORK);
				}
				loadDataFinished();
			}
		}, 2000);
	}

	/**
	 * Stops both pull indicators and stamps the current local time as the list's last refresh
	 * time.
	 */
	private void loadDataFinished() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		refreshTimeString = sdf.format(new Date());
		xListView.setRefreshTime(refreshTimeString);
	}

	/**
	 * Created during activity construction on the main thread, so every view update that follows
	 * from a worker thread's result runs here.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADDATA_SUCCESS:
				// onDestroy nulls allData, so an answer that comes after it is dropped.
				if (allData == null) {
					break;
				}
				// Load-more appends the parsed batch to allData, while the first load and refresh
				// replace its contents.
				List<Map<String, Object>> batch = (List<Map<String, Object>>) msg.obj;
				if (isXiaLa == 2) {
					allData.addAll(batch);
				} else if (isXiaLa == 0 || isXiaLa == 1) {
					// A null batch leaves the current list unchanged.
					if(batch!=null&&!batch.equals("")){
						allData.clear();
						allData.addAll(batch);
					}
				}
				// Only a first load or a refresh is kept, not a load-more page, nor the cached
				// parse's answer, whose Str_JSon is still null.
				if (!isHuanCun_ReDian && isXiaLa != 2 && Str_JSon != null) {
					SharedPreferences.Editor editor = sp_redian.edit();
					editor.putString("redian_data", Str_JSon);
					editor.commit();
				}
				if (allData.size() > 0) {// 设置顶部条目的数据
					// The second header tile is shown only when at least two entries exist.
					head_rl02.setVisibility(allData.size() > 1 ? View.VISIBLE : View.INVISIBLE);
					ImageView iv = new ImageView(ReDianActivity.this);
					String imgurl1 = allData.get(0).get("ImageUrl").toString();
					if (imgurl1 != null && !"".equals(imgurl1)) {
						RIGAS.DisplayImages(imgurl1, iv);
						head_rl01.setBackground(iv.getBackground());
					} else {
						// With no image URL the first tile falls back to R.drawable.bg, while the
						// second uses head_default_bg like the grid tiles.
						head_rl01.setBackgroundResource(R.drawable.bg);
					}
					head_txt_rl1_zan.setText(allData.get(0).get("digCount")
							.toString());
					String name = allData.get(0).get("Name").toString();
					// Header names use the opposite split from the grid: the first six characters
					// go to the _01 line and the rest to _02.
					if (name.length() > 7) {
						head_txt_rl1_01.setText(name.substring(0, 6));
						head_txt_rl1_02.setText(name.substring(6));
					} else {
						head_txt_rl1_01.setText(name);
						head_txt_rl1_02.setText("");
					}
					// The listener reads allData.get(0) when clicked, so it opens whichever entry
					// is first at that moment.
					head_rl01.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ReDianActivity.this,
									VideoMainActivity.class);
							intent.putExtra("ID", allData.get(0).get("ID")
									.toString());
							intent.putExtra("Title", allData.get(0)
									.get("Name").toString());
							startActivity(intent);

						}
					});
					if (allData.size() > 1) {
						ImageView iv2 = new ImageView(ReDianActivity.this);
						String imgurl2 = allData.get(1).get("ImageUrl").toString();
						if (imgurl2 != null && !"".equals(imgurl2)) {
							RIGAS.DisplayImages(imgurl2, iv2);
							head_rl02.setBackground(iv2.getBackground());
						} else {
							head_rl02.setBackgroundResource(R.drawable.head_default_bg);
						}
						head_txt_rl2_zan.setText(allData.get(1).get("digCount")
								.toString());
						String name2 = allData.get(1).get("Name").toString();
						if (name2.length() > 7) {
							head_txt_rl2_01.setText(name2.substring(0, 6));
							head_txt_rl2_02.setText(name2.substring(6));
						} else {
							head_txt_rl2_01.setText(name2);
							head_txt_rl2_02.setText("");
						}
						head_rl02.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ReDianActivity.this,
										VideoMainActivity.class);
								intent.putExtra("ID", allData.get(1).get("ID")
										.toString());
								intent.putExtra("Title", allData.get(1)
										.get("Name").toString());
								startActivity(intent);

							}
						});
					}
				}
				// The adapter is attached on the first load, or by a refresh or load-more when no
				// earlier load attached it; otherwise it is only notified.
				if (isXiaLa == 0 || xListView.getAdapter() == null) {
					xListView.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
				break;
			case NODATA:
				toast("暂无数据");
				break;
			case LOADDATA_FAIL:
				// A failed fetch or parse during load-more is shown as no more data, in any other
				// mode as a load failure.
				if (isXiaLa == 2) {
					toast("无更多数据");
				} else {
					toast("获取数据失败");
				}
				break;
			case NO_NETWORK:
				toast("暂无网络连接,请稍后重试.");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onchange() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataFinished();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity is not finished; the shared pager
		// returns to page 0 instead, as the title-bar back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			MainActivity.viewpager.setCurrentItem(0);
			MainActivity.button_huodong
					.setBackgroundResource(R.drawable.huodong_btn_bg);
			MainActivity.button_shouye
					.setBackgroundResource(R.drawable.shouye_btn_pressed);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message codes handled by mHandler.
	 */
	protected static final int LOADDATA_SUCCESS = 0; // 请求成功
	protected static final int NODATA = 3;
	protected static final int LOADDATA_FAIL = 4;
	protected static final int NO_NETWORK = 5;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages and the delayed refresh and load-more runnables keeps them from
		// running after destruction; a worker thread still in flight can post later, which is why
		// the handler checks allData for null.
		mHandler.removeCallbacksAndMessages(null);
		if (allData != null) {
			allData.clear();
			allData = null;
		}
		if (tempallData != null) {
			tempallData.clear();
			tempallData = null;
		}
	}
}
