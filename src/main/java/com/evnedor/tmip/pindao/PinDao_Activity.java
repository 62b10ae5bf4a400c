/*
 * A channel grid screen. getData checks the network, then fetches all channels on a worker thread
 * and posts the result to handler. Code 200 carries a list of ID/Name/ImageUrl maps, 404 means no
 * network and 500 means the request or parse failed. The handler copies a successful list into
 * maps, which is the list the adapter reads, and closes the pull header in all three cases.
 * Pulling down calls getData again. Tapping a cell opens Video_Act with that channel's ID and
 * name.
 */
package com.evnedor.tmip.pindao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道：列出全部频道，点一个频道打开 Video_Act（ID、Channel）
 */
public class PinDao_Activity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {

	String strUrl = "http://media.example/Interface/Getinfo.ashx?type=getallchan&forapp=1";
	private PullToRefreshView pull_linear;
	private GridView gridview;
	private ProgressBar pb;
	private TextView text_info;
	private PinDaoAdapter adapter;
	/**
	 * This is the same list instance that the adapter holds, so it is refilled in place rather
	 * than replaced.
	 */
	List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Clearing before addAll stops a refresh from appending to the old channels.
				maps.clear();
				// msg.obj is the list that getData built for code 200.
				maps.addAll((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				// The progress bar and info text are hidden only on success. After a failed first
				// load they stay on screen.
				pb.setVisibility(View.GONE);
				text_info.setVisibility(View.GONE);
				// Each branch closes the header, so a pull refresh never stays open.
				pull_linear.onHeaderRefreshComplete();
				break;
			case 404:
				Toast.makeText(PinDao_Activity.this, "网络连接不可用", Toast.LENGTH_SHORT).show();
				pull_linear.onHeaderRefreshComplete();
				break;
			case 500:
				Toast.makeText(PinDao_Activity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				pull_linear.onHeaderRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pindao_main);
		pull_linear = (PullToRefreshView) findViewById(R.id.pull_linear);
		gridview = (GridView) findViewById(R.id.gridview);
		pb = (ProgressBar) findViewById(R.id.pb);
		text_info = (TextView) findViewById(R.id.text_info);
		adapter = new PinDaoAdapter(this, maps);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		pull_linear.setOnHeaderRefreshListener(this);
		getData();
	}

	private void getData() {
		// Without a network no thread starts. The 404 message still closes any open header.
		if (!NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			handler.sendEmptyMessage(404);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any parse failure, or a missing ID or Name, throws and is reported as 500.
					JSONArray array = new JSONArray(NetWorkTool.GetJsonStrByURL(strUrl));
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ID", json.getString("ID"));
						map.put("Name", json.getString("Name"));
						// optString yields "" for an absent ImageUrl, which the adapter turns into
						// the placeholder.
						map.put("ImageUrl", json.optString("ImageUrl"));
						list.add(map);
					}
					handler.obtainMessage(200, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(500);
				}
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(PinDao_Activity.this, Video_Act.class);
		// The position indexes maps, which matches the grid because the adapter reads the same
		// list.
		intent.putExtra("ID", maps.get(position).get("ID").toString());
		intent.putExtra("Channel", maps.get(position).get("Name").toString());
		startActivity(intent);
	}
}
