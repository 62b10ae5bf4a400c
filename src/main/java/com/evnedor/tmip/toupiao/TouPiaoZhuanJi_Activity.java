/*
 * Lists vote albums fetched from the media server and opens the vote page of the tapped album.
 * onCreate wires the ListView to ZhuanJiAdapter and calls getData only when a network is
 * connected. getData downloads and parses the album JSON on a worker thread and hands the rows to
 * handler on the UI thread. The handler swaps the rows into allData, the list the adapter reads
 * from, and a tap looks up its row there by position.
 */
package com.evnedor.tmip.toupiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票专辑列表，点击进入专辑的投票页
 */
public class TouPiaoZhuanJi_Activity extends Activity {
	private ListView list_toupiao_zhuanti;
	private List<Map<String, String>> allData = new ArrayList<Map<String, String>>();
	private RemoteImgGetAndSave RIA;
	private BaseAdapter adapter;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch allData and the adapter.
	 * Code 111 carries the parsed list; every other code, such as the 333 sent on a parse error,
	 * shows a failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 111) {
				// Clearing before adding makes a reload replace the rows rather than append to
				// them.
				allData.clear();
				allData.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it,
		// which is the order used here.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.toupiao_zhuanji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_command_title);
		((TextView) findViewById(R.id.titlebar_title)).setText("投票");
		((RelativeLayout) findViewById(R.id.rl_titlebar_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RIA = new RemoteImgGetAndSave(this);
		list_toupiao_zhuanti = (ListView) findViewById(R.id.list_toupiao_zhuanti);
		adapter = new ZhuanJiAdapter();
		list_toupiao_zhuanti.setAdapter(adapter);
		list_toupiao_zhuanti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TouPiaoZhuanJi_Activity.this, ToupiaoIndexAct.class);
				// Position indexes allData directly, which holds because the adapter reports
				// allData.size() and maps row n to allData.get(n).
				intent.putExtra("AlbumID", allData.get(position).get("ID"));
				startActivity(intent);
			}
		});
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			getData();
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
		}
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed request returns null, which makes the JSONArray constructor throw, so
				// the error path below also covers network failures.
				String result = NetWorkTool.GetJsonStrByURL("http://media.example/Interface/Getinfo.ashx?type=GetMediaAlbums");
				try {
					JSONArray jsonArray = new JSONArray(result);
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						// ID, Name and ImageUrl must be present in every element; one missing key
						// throws and discards the whole list.
						map.put("ID", jsonObject.get("ID").toString());
						map.put("Name", jsonObject.get("Name").toString());
						map.put("ImageUrl", jsonObject.get("ImageUrl").toString());
						data.add(map);
					}
					handler.obtainMessage(111, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(333);
				}
			}
		}).start();
	}

	class ZhuanJiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allData.size();
		}

		@Override
		public Object getItem(int position) {
			return allData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TouPiaoZhuanJi_Activity.this).inflate(R.layout.toupiao_zhuanti_item, null);
			}
			((TextView) convertView.findViewById(R.id.toupiao_zhuanji_name)).setText(allData.get(position).get("Name"));
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_toupiao_zhuanji);
			String ImgUrl = allData.get(position).get("ImageUrl");
			// An empty ImageUrl gets the bg drawable instead of a remote load.
			if (!ImgUrl.equals("")) {
				RIA.DisplayImages(ImgUrl, iv);
			} else {
				iv.setBackgroundResource(R.drawable.bg);
			}
			return convertView;
		}
	}
}
