/*
 * Shows one channel's videos in a pull-to-refresh grid. onCreate reads the channel id from the
 * launching Intent and checks the network, then either calls getData or posts code 404. getData
 * fetches and parses the JSON reply on a worker thread, appends rows to the shared maps list, and
 * posts 200 or 500. The handler then builds the adapter or shows an error toast on the main
 * thread. Pulling the header down does not refetch; it only redraws the current rows.
 */
package com.evnedor.tmip.pindao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video_Activity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and its cases may touch views. Only case 200 hides the progress bar and info text, so after
	 * 404 or 500 they stay on screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 404:
				Toast.makeText(Video_Activity.this, "网络连接不可用",
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// A new adapter is built on each success over the same maps list, so it shows
				// every row getData has appended so far.
				adapter = new PinDaoAdapter(Video_Activity.this, maps);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pb.setVisibility(View.GONE);
				text_infos.setVisibility(View.GONE);
				break;
			case 500:
				Toast.makeText(Video_Activity.this, "数据请求失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	PullToRefreshView pullToRefreshView;
	/**
	 * Written by the worker thread in getData and read by the adapter. Each map holds the same
	 * twelve keys copied from one JSON item.
	 */
	List<Map<String, Object>> maps;
	// -------------列表-----------
	private GridView gridView;
	/**
	 * getData appends the channel id and then a fixed tail of query parameters to this base.
	 */
	String strUrl = "http://media.example/Interface/Getinfo.ashx?type=Getvideolistbychid&chid=";
	/**
	 * String.valueOf turns a missing "ID" extra into the text "null" rather than a null reference.
	 */
	String id = null;
	private PinDaoAdapter adapter;
	private ProgressBar pb;
	private TextView text_infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because window features cannot
		// be requested once content is set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_video);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRef);
		gridView = (GridView) findViewById(R.id.m_gridView);
		gridView.setOnItemClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pbs);
		text_infos = (TextView) findViewById(R.id.text_infos);
		// Only the header listener is registered here, so onFooterRefresh is not wired to the view
		// by this class.
		pullToRefreshView.setOnHeaderRefreshListener(this);
		Intent intent = this.getIntent();
		id = String.valueOf(intent.getExtras().get("ID"));
		maps = new ArrayList<Map<String, Object>>();
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			getData();
		} else {
			handler.sendEmptyMessage(404);
		}
	}

	/**
	 * Network I/O cannot run on the main thread, so it runs on a new thread and reports back only
	 * through handler codes.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String jsonString = NetWorkTool.GetJsonStrByURL(strUrl + id
							+ "&NewTime=2012-02-03&GetNum=10&defaultTop=&AlreadyTop=");
					// A null or empty reply sends 500, as a failed parse does.
					if (jsonString != null && !"".equals(jsonString)) {
						// The reply is a JSON array whose first element holds mediaTop, mediaBest
						// and mediaList as strings. Each string is itself JSON array text, which
						// is why every section is parsed a second time.
						JSONArray array = new JSONArray(jsonString);
						JSONObject json = array.getJSONObject(0);
						String mediaTop = json.getString("mediaTop");
						JSONArray jsonArray_ad = new JSONArray(mediaTop);
						if (jsonArray_ad != null) {
							// Top items are added first, then best, then list, and the grid shows
							// them in that order.
							for (int i = 0; i < jsonArray_ad.length(); i++) {
								JSONObject jsonObject_ad = jsonArray_ad
										.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ID", jsonObject_ad.get("ID"));
								map.put("data", jsonObject_ad.get("data"));
								map.put("Detail", jsonObject_ad.get("Detail"));
								map.put("ID2", jsonObject_ad.get("ID2"));
								map.put("UploadDate", jsonObject_ad.get("UploadDate"));
								map.put("UserName", jsonObject_ad.get("UserName"));
								map.put("Name", jsonObject_ad.get("Name"));
								map.put("ImageUrl", jsonObject_ad.get("ImageUrl"));
								map.put("mediourl", jsonObject_ad.get("mediourl"));
								map.put("videourl", jsonObject_ad.get("videourl"));
								map.put("IsPublic", jsonObject_ad.get("IsPublic"));
								map.put("fileSize", jsonObject_ad.get("fileSize"));
								maps.add(map);
							}
							
							String mediaBest = json.getString("mediaBest");
							JSONArray array3 = new JSONArray(mediaBest);
							for (int i = 0; i < array3.length(); i++) {
								JSONObject jsonObject = array3.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ID", jsonObject.get("ID"));
								map.put("data", jsonObject.get("data"));
								map.put("Detail", jsonObject.get("Detail"));
								map.put("ID2", jsonObject.get("ID2"));
								map.put("UploadDate", jsonObject.get("UploadDate"));
								map.put("UserName", jsonObject.get("UserName"));
								map.put("Name", jsonObject.get("Name"));
								map.put("ImageUrl", jsonObject.get("ImageUrl"));
								map.put("mediourl", jsonObject.get("mediourl"));
								map.put("videourl", jsonObject.get("videourl"));
								map.put("IsPublic", jsonObject.get("IsPublic"));
								map.put("fileSize", jsonObject.get("fileSize"));
								maps.add(map);
							}

							String mediaList = json.getString("mediaList");
							JSONArray array2 = new JSONArray(mediaList);
							for (int i = 0; i < array2.length(); i++) {
								JSONObject jsonObject = array2.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("ID", jsonObject.get("ID"));
								map.put("data", jsonObject.get("data"));
								map.put("Detail", jsonObject.get("Detail"));
								map.put("ID2", jsonObject.get("ID2"));
								map.put("UploadDate", jsonObject.get("UploadDate"));
								map.put("UserName", jsonObject.get("UserName"));
								map.put("Name", jsonObject.get("Name"));
								map.put("ImageUrl", jsonObject.get("ImageUrl"));
								map.put("mediourl", jsonObject.get("mediourl"));
								map.put("videourl", jsonObject.get("videourl"));
								map.put("IsPublic", jsonObject.get("IsPublic"));
								map.put("fileSize", jsonObject.get("fileSize"));
								maps.add(map);
							}

						}
						// Code 200 is sent even when all three arrays are empty; the grid is then
						// blank but the progress bar is still hidden.
						handler.sendEmptyMessage(200);
					} else {
						handler.sendEmptyMessage(500);
					}
				} catch (Exception e) {
					// A missing key makes get or getString throw, which lands here. Rows added
					// before the failure remain in maps.
					handler.sendEmptyMessage(500);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 1000 ms, redraws the existing data and closes the header. No new request is made.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 数据未加载时还没有适配器
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A tap only shows the item's position, for example "3" for the fourth cell.
		Toast.makeText(this, String.valueOf(position), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
