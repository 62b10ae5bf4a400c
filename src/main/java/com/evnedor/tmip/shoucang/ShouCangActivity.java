/*
 * Shows the signed-in user's favourite media packs, fetched from a remote JSON interface, and lets
 * a long press delete one on the server. onCreate builds the list, appends the saved user name to
 * the query address and starts a background fetch. Worker threads never touch the views; they post
 * numbered messages to handler, which on the main thread fills or trims SCData and refreshes
 * MyAdapter. SCData is the one backing list shared by the fetch, the delete path, the click
 * listeners and the adapter, so a row's position in the view is its index in SCData.
 */
package com.evnedor.tmip.shoucang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.dao.ShouCangXinXi;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShouCangActivity extends Activity {

	private ListView listview_shoucang;
	private RemoteImgGetAndSave RIGAS;
	private List<Map<String, Object>> SCData;
	private MyAdapter adapter;
	private RelativeLayout rl_titlebar_back;
	private ShouCang_XinXiDao cang_XinXiDao;
	private List<ShouCangXinXi> shoucangxinxi;
	private TextView titlebar_title;
	private ProgressDialog pd;
	private RelativeLayout rela_;
	/**
	 * Delete requests append a row's PackID to this prefix, so each request names exactly one
	 * pack.
	 */
	private String deleteUrl = "http://media.example/Interface/Getinfo.ashx?type=mediapackdel&forapp=&packId=";

	private SharedPreferences sp;
	private String username;
	/**
	 * The user name is appended once in onCreate; if no name was saved, the empty default leaves
	 * the query ending at "UserName=".
	 */
	private String URL = "http://media.example/Interface/Getinfo.ashx?type=mymediapack&forapp=1&UserName=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_layout);
		listview_shoucang = (ListView) findViewById(R.id.listview_shoucang);
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rela_ = (RelativeLayout) findViewById(R.id.rela_);
		rl_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouCangActivity.this.finish();
			}
		});

		cang_XinXiDao = new ShouCang_XinXiDao(getApplicationContext());

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);

		// Created before the adapter is attached, because getCount reads SCData.size() as soon as
		// the list view asks for rows.
		SCData = new ArrayList<Map<String, Object>>();
		adapter = new MyAdapter();
		listview_shoucang.setAdapter(adapter);

		pd = new ProgressDialog(this);

		sp = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
		username = sp.getString("UserName", "");
		URL = URL + username;
		// Without a network the list stays empty and only a toast is shown; no retry is scheduled
		// here.
		if (NetWorkTool.checkNetWorkStatus(this.getApplicationContext())) {
			getSCData();
		} else {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_LONG).show();
		}

		listview_shoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a row passes its "ID" field, while deletion uses its "PackID" field;
				// getSCData copies both from the same JSON entry.
				String PackID = SCData.get(position).get("ID").toString();
				String title = SCData.get(position).get("Title").toString();
				Intent intent = new Intent(ShouCangActivity.this,
						VideoMainActivity.class);
				intent.putExtra("ID", PackID);
				intent.putExtra("Title", title);
				startActivity(intent);
			}
		});
		listview_shoucang.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Dialog ad;
				ad = new AlertDialog.Builder(ShouCangActivity.this)
						.setTitle("删除")
						.setMessage("确定要删除该记录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// position is the index captured at the long press; it
										// goes to the worker and comes back as msg.arg1, so case
										// 888 removes that same index.
										String packID = SCData.get(position)
												.get("PackID").toString();
										String deleteURL = deleteUrl + packID;
										Log.i("删除接口", deleteURL);
										pd.setMessage("正在删除...");
										// The progress dialog stays up until the handler receives
										// 888, 666 or 555, each of which dismisses it.
										pd.show();
										if (NetWorkTool
												.checkNetWorkStatus(ShouCangActivity.this)) {
											deleteShouCangData(deleteURL,
													position);
										} else {
											// Sent through the handler so the no-network path
											// dismisses the progress dialog on the main thread,
											// like the worker's outcomes.
											handler.sendEmptyMessage(555);
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				ad.show();
				return true;
			}
		});
	}

	/**
	 * Message codes: 111 fetch failed, 222 no favourites, 333 rows ready in msg.obj, 888 delete
	 * succeeded with the row index in msg.arg1, 666 delete failed, 555 no network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				Toast.makeText(getApplicationContext(), "获取数据失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 333:
				// the fetch thread hands its rows over here, on the main thread
				if (SCData != null) {
					SCData.addAll((List<Map<String, Object>>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				break;
			case 222:
				Toast.makeText(getApplicationContext(), "亲！你还没任何收藏",
						Toast.LENGTH_LONG).show();
				break;
			case 888:
				// onDestroy sets SCData to null, so this check lets a delete result that arrives
				// after the screen closes skip the list.
				if (SCData != null) {
					SCData.remove(msg.arg1);
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				Toast.makeText(getApplicationContext(), "删除成功！",
						Toast.LENGTH_LONG).show();
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}
				break;
			case 666:
				Toast.makeText(getApplicationContext(), "删除失败！",
						Toast.LENGTH_LONG).show();
				pd.dismiss();
				break;
			case 555:
				Toast.makeText(getApplicationContext(), "请检查网络！",
						Toast.LENGTH_LONG).show();
				pd.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches on a new thread because network I/O cannot run on the main thread, and reports every
	 * outcome as a handler message. A null or empty reply, or any parse or missing-key error,
	 * becomes 111; an empty JSON array runs no loop passes and posts 333 with an empty list.
	 */
	private void getSCData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String str_Json = NetWorkTool.GetJsonStrByURL(URL);
					if (str_Json == null || str_Json.equals("")) {
						handler.sendEmptyMessage(111);
					} else {

						JSONArray array = new JSONArray(str_Json);
						// Rows are gathered in a local list and handed over whole, so SCData
						// itself is changed only on the main thread.
						List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
						if (null != array & !array.equals("")) {
							for (int i = 0; i < array.length(); i++) {

								// a first entry with PackID "-1" means no favourites
								if (array.getJSONObject(0).get("PackID")
										.equals("-1")) {
									handler.sendEmptyMessage(222);
									break;
								}
								JSONObject json = array.getJSONObject(i);
								Map<String, Object> mm = new HashMap<String, Object>();
								// Every field is stored as a string; a missing key throws, which
								// drops the whole batch and reports 111.
								mm.put("PackID", json.get("PackID").toString());
								mm.put("CreationDate", json.get("CreationDate")
										.toString());
								mm.put("ImageUrl", json.get("ImageUrl")
										.toString());
								mm.put("ID2", json.get("ID2").toString());
								mm.put("userName", json.get("userName")
										.toString());
								mm.put("Tag", json.get("Tag").toString());
								mm.put("Title", json.get("Title").toString());
								mm.put("Url", json.get("Url").toString());
								mm.put("DigCount", json.get("DigCount")
										.toString());
								mm.put("ID", json.get("ID").toString());
								mm.put("FileSize", json.get("FileSize")
										.toString());
								rows.add(mm);
							}
							handler.obtainMessage(333, rows).sendToTarget();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(111);
				}
			}

		}).start();
	}

	/**
	 * position is passed through unchanged so a success can say which row to remove.
	 */
	private void deleteShouCangData(final String url, final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deletData(url, position);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. Success needs the first array element's "message" to read exactly
	 * "true". An empty reply, any other value, a parse error or an empty array all post 666. On
	 * success the row index travels as arg1 of 888, so SCData is trimmed only on the main thread.
	 */
	private void deletData(String url, int position) {
		String str_Json = NetWorkTool.GetJsonStrByURL(url);
		if (str_Json == null || str_Json.equals("")) {
			handler.sendEmptyMessage(666);
		} else {
			try {
				JSONArray array = new JSONArray(str_Json);
				String message = array.getJSONObject(0).get("message")
						.toString();
				if (message.equals("true")) {
					handler.obtainMessage(888, position, 0).sendToTarget();
				} else {
					handler.sendEmptyMessage(666);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(666);
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling SCData is what the handler's null checks guard against when a worker posts after
		// the screen has closed.
		if (SCData != null) {
			SCData.clear();
			SCData = null;
		}
	}

	private class ViewHolder {
		ImageView image;
		TextView title, time, fabu_time, people, num_zan;
		LinearLayout layout_item;
		Button btn_delete;

	}

	/**
	 * Positions index straight into SCData; getItem returns the position itself, not the row map.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SCData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShouCangActivity.this)
						.inflate(R.layout.shoucang_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.title = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.fabu_time = (TextView) convertView
						.findViewById(R.id.txt_fabu_time);
				holder.num_zan = (TextView) convertView
						.findViewById(R.id.num_zan);
				holder.layout_item = (LinearLayout) convertView
						.findViewById(R.id.layout_item);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new image loader is built each time a row is bound and stored in RIGAS, replacing
			// the previous one.
			RIGAS = new RemoteImgGetAndSave(ShouCangActivity.this);
			String imgurl = SCData.get(position).get("ImageUrl").toString();
			// SCData values come from toString, so the empty-string test is the case that applies
			// here. Both an empty URL and a loader exception show the bundled placeholder.
			if (imgurl == null || imgurl == "" || imgurl.equalsIgnoreCase("")) {
				Drawable d = getResources().getDrawable(R.drawable.img);
				holder.image.setBackgroundDrawable(d);
			} else {
				try {
					RIGAS.DisplayImages(imgurl, holder.image);
				} catch (Exception e) {
					e.printStackTrace();
					Drawable d = getResources().getDrawable(R.drawable.img);
					holder.image.setBackgroundDrawable(d);
				}
			}
			holder.title.setText(SCData.get(position).get("Title").toString());
			holder.fabu_time.setText(SCData.get(position).get("CreationDate")
					.toString());
			// the duration is the last space-separated part of FileSize
			String[] times = SCData.get(position).get("FileSize").toString()
					.split(" ");
			// For a FileSize of "A B C" this shows "C"; with no space the whole string is shown.
			holder.time.setText(times[times.length - 1]);
			holder.num_zan.setText(SCData.get(position).get("DigCount")
					.toString());
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent sees when this screen becomes
		// visible and when it is hidden.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
