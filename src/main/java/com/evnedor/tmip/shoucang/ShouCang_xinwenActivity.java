/*
 * Lists news articles the user saved on the device, read from the favourites table through
 * ShouCang_XinXiDao with an empty tag, and opens the article detail screen on a tap. A long press
 * deletes the entry from that table and reloads the whole list from it. MyAdapter reads the
 * shoucangxinxi field on every call, so reassigning that field and notifying is enough to refresh
 * the view. The handler and the delete methods follow the same message codes as the media
 * favourites screen.
 */
package com.evnedor.tmip.shoucang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.dao.ShouCangXinXi;
import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave3;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ShouCang_xinwenActivity extends Activity {

	private ListView listview_shoucang;
	private RemoteImgGetAndSave RIGAS;
	private List<Map<String, Object>> SCData;
	private MyAdapter adapter;
	private RelativeLayout rl_titlebar_back;
	private ShouCang_XinXiDao cang_XinXiDao;
	private List<ShouCangXinXi> shoucangxinxi;
	private TextView titlebar_title;
	private ProgressDialog pd;
	private SharedPreferences sp;
	private String username;
	private RemoteImgGetAndSave nil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_layout);
		listview_shoucang = (ListView) findViewById(R.id.listview_shoucang);
		cang_XinXiDao = new ShouCang_XinXiDao(this);
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShouCang_xinwenActivity.this.finish();
			}
		});

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("我的收藏");

		SCData = new ArrayList<Map<String, Object>>();
		adapter = new MyAdapter();
		nil = new RemoteImgGetAndSave(this);
		pd = new ProgressDialog(this);

		sp = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
		username = sp.getString("UserName", "");

		// The query runs on the main thread during creation, and the list is not reloaded when the
		// screen resumes.
		shoucangxinxi = cang_XinXiDao.getBytag("");
		// The adapter is attached only when at least one entry exists; with none, the list view
		// has no adapter and stays blank.
		if (shoucangxinxi != null && shoucangxinxi.size() > 0) {
			listview_shoucang.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		listview_shoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each extra comes from the saved entry at the tapped index: "ID" carries its RID,
				// "ProductID" its column id, and "Other1" its summary text.
				Intent intent = new Intent(getApplicationContext(),
						ZiXunDetailActivity.class);
				intent.putExtra("ID", shoucangxinxi.get(position).getRID());
				intent.putExtra("ProductID", shoucangxinxi.get(position)
						.getColId());
				intent.putExtra("ID", shoucangxinxi.get(position).getRID());
				intent.putExtra("Title", shoucangxinxi.get(position).getTitle());
				intent.putExtra("SmallPicUrl", shoucangxinxi.get(position)
						.getSmallPicUrl());
				intent.putExtra("Other1", shoucangxinxi.get(position)
						.getOther1());
				intent.putExtra("EID", shoucangxinxi.get(position).getEID());
				startActivity(intent);
			}
		});
		listview_shoucang.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Dialog ad;
				ad = new AlertDialog.Builder(ShouCang_xinwenActivity.this)
						.setTitle("删除")
						.setMessage("确定要删除该记录？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes by RID with an empty second argument, matching
										// the empty tag used to load the list.
										String PackID = shoucangxinxi.get(
												position).getRID();
										cang_XinXiDao.deteleByRIDandIsPics(
												PackID, "");
										// Reloading rather than removing one item keeps
										// shoucangxinxi identical to the table, and the adapter
										// shows the new list after notifyDataSetChanged because it
										// reads this field on each call.
										shoucangxinxi = cang_XinXiDao
												.getBytag("");
										adapter.notifyDataSetChanged();
										dialog.dismiss();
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
	 * Codes as on the media favourites screen: 111 fetch failed, 222 none saved, 333 refresh, 888
	 * delete succeeded, 666 delete failed, 555 no network. Only 888 dismisses the progress dialog
	 * here; 666 and 555 just show a toast.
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
				adapter.notifyDataSetChanged();
				break;
			case 222:
				Toast.makeText(getApplicationContext(), "亲！你还没任何收藏",
						Toast.LENGTH_LONG).show();
				break;
			case 888:
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "删除成功！",
						Toast.LENGTH_LONG).show();
				if (pd.isShowing() && pd != null) {
					pd.dismiss();
				}
				break;
			case 666:
				Toast.makeText(getApplicationContext(), "删除失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 555:
				Toast.makeText(getApplicationContext(), "请检查网络！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	private void deleteShouCangData(final String url, final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				deletData(url, position);
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. Success needs the first array element's "message" to equal "true";
	 * it removes the row from SCData and posts 888. An empty reply, any other value or a parse
	 * error posts 666.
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
					SCData.remove(position);
					handler.sendEmptyMessage(888);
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
		if (SCData != null) {
			SCData.clear();
			SCData = null;
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			// Reads the field each time, so the list reloaded after a delete is counted without
			// re-attaching the adapter.
			return shoucangxinxi.size();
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
				convertView = LayoutInflater.from(
						ShouCang_xinwenActivity.this).inflate(
						R.layout.activity_tuwen_list_item, null);
				holder = new ViewHolder();
				holder.iv_Image = (ImageView) convertView
						.findViewById(R.id.command_img);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.command_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.command_content);
				holder.channelImageView = (ImageView) convertView
						.findViewById(R.id.command_channel_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = shoucangxinxi.get(position).getTitle();

			// A 20-character title shows only its first 13 characters; titles of 13 or fewer are
			// shown whole.
			if (title.length() > 13) {
				title = title.substring(0, 13);
			}
			holder.tv_title.setText(title);

			// strip HTML from the summary and drop its leading label
			String content = shoucangxinxi.get(position).getOther1();
			// Html.fromHtml drops the markup, and the leading label is replaced with a space
			// rather than removed.
			String cont = Html.fromHtml(content).toString()
					.replace("核心提示：", " ");
			holder.tv_content.setText(cont);

			String SmallPicUrl = shoucangxinxi.get(position).getSmallPicUrl();
			// A new loader is created each time a row is bound, and the URL is handed over without
			// an empty check.
			RemoteImgGetAndSave3 rigas = new RemoteImgGetAndSave3(
					ShouCang_xinwenActivity.this);
			rigas.DisplayImages(SmallPicUrl, holder.iv_Image);
			return convertView;
		}

	}

	/**
	 * Kept on each row view through setTag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView iv_Image;
		private TextView tv_title;
		private TextView tv_content;
		private ImageView channelImageView;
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
