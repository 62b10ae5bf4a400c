/*
 * Shows a video search screen that searches at once for the query passed in the starting Intent,
 * then again for each query sent from the search button or a tapped history row. Each search
 * starts initializeData on a new worker thread. It fetches a JSON array over HTTP, builds one map
 * per row, and posts the outcome to myHandler, which swaps the rows into mData on the main thread
 * and rebinds MyAdapter. Search history is stored through SearchHistoryDAO and copied into
 * listseach, which feeds the input's drop-down; the drop-down's last row offers to clear the
 * history. searchTag carries the encoded query to the worker thread, so every search path writes
 * it before starting that thread.
 */
package com.evnedor.tmip.ShouyeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.dao.SearchHistoryDAO;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.evnedor.tmip.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索
 */

@SuppressLint({ "HandlerLeak", "ShowToast", "SimpleDateFormat" })
public class SearchActivity extends Activity implements OnClickListener {
	// 返回按钮及标题
	private ImageButton titlebar_back;
	private TextView titlebar_title;
	// Assigned by MyAdapter's constructor rather than by onCreate, and used only in
	// MyAdapter.getView to inflate result rows.
	private LayoutInflater mInflater;
	// 显示结果
	private XListView search_list;

	private ProgressDialog pd = null;
	// 搜索框及搜索按钮
	private AutoCompleteTextView search_content;
	private TextView btn_search;
	private String content;
	// Loads remote row images into ImageViews. It is created in onCreate before the first adapter
	// is set, so it exists before any row is drawn.
	private RemoteImgGetAndSave RIA;
	// Rows of the result list. MyAdapter and the item click read it, and it is replaced only on
	// the main thread, by myHandler.
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;
	// URL-encoded query that initializeData appends to the request URL when the thread runs, not
	// when the thread is created.
	private String searchTag = "";
	public static int SEARCH_SUCCESS;
	// Raw text of the latest query typed into the box.
	private String str_seach;
	// 搜索历史
	private SearchHistoryDAO sdao = new SearchHistoryDAO(this);
	// In-memory copy of the stored history. SearchHistoryAdapter takes both its row count and its
	// row labels from this list.
	private List<String> listseach;
	SearchHistoryAdapter serchadapter;
	// Shares the message-code space with 123, 222 and 555, so its value must stay distinct from
	// them.
	protected static final int CLEAR_HISTORY = 0;

	// Runs on the main thread and dismisses the progress dialog on every message, CLEAR_HISTORY
	// included. 123 shows the results it carries in place of the earlier ones, 222 means no match
	// or a parse failure and empties the list, and 555 means no network.
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 123:
				mData.clear();
				mData.addAll((List<Map<String, Object>>) msg.obj);
				// Setting the adapter again makes the list rebuild its rows from the refilled
				// mData.
				search_list.setAdapter(adapter);
				break;
			case 222:
				Toast.makeText(SearchActivity.this, "未搜索到匹配项！", Toast.LENGTH_LONG).show();
				mData.clear();
				search_list.setAdapter(adapter);
				break;
			case 555:
				Toast.makeText(SearchActivity.this, "请检查网络连接！", Toast.LENGTH_LONG).show();
				// Only a toast; the rows already shown are kept.
				break;
			// Asks for confirmation first. Only "是" deletes the stored history, empties listseach
			// and refreshes the drop-down.
			case CLEAR_HISTORY:
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否清空记录");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sdao.deleteAll();
						listseach.clear();
						serchadapter.notifyDataSetChanged();
					}

				});
				builder.setNegativeButton("否", null);
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.command_title);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// initView reads the Intent query and encodes it into searchTag, which the first search
		// below depends on.
		initView();
		RIA = new RemoteImgGetAndSave(SearchActivity.this);
		// mData must exist before the adapter is attached, because getCount reads it.
		mData = new ArrayList<Map<String, Object>>();
		adapter = new MyAdapter(SearchActivity.this);
		search_list.setAdapter(adapter);
		// The dialog is shown before the thread starts, and every handler message dismisses it.
		pd = new ProgressDialog(SearchActivity.this);
		pd.setMessage("搜索中...");
		pd.show();
		if (NetWorkTool.checkNetWorkStatus(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					initializeData();
				}
			}).start();
		} else {
			myHandler.sendEmptyMessage(555);
		}
		search_list.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The click position runs one ahead of mData, so position 1 opens the first
				// result.
				Map<String, Object> map = mData.get(position - 1);
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, VideoMainActivity.class);
				Bundle extras = new Bundle();
				// The row's "ID" and "Name" are passed on as the extras "ID" and "Title".
				extras.putString("ID", map.get("ID").toString());
				extras.putString("Title", map.get("Name").toString());
				intent.putExtras(extras);
				startActivity(intent);
			}

		});
	}

	/**
	 * 控件
	 */

	private void initView() {
		search_list = (XListView) findViewById(R.id.search_list);
		// With pull-to-load and pull-to-refresh both off, the list changes only through searches.
		search_list.setPullLoadEnable(false);
		search_list.setPullRefreshEnable(false);
		titlebar_back = (ImageButton) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("搜  索");
		// 获取搜索内容
		content = getIntent().getStringExtra("str_seach");
		search_content = (AutoCompleteTextView) findViewById(R.id.search_content);
		search_content.setText(content);
		btn_search = (TextView) findViewById(R.id.btn_search);
		titlebar_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		try {
			searchTag = URLEncoder.encode(content.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// selectAll may return null. An empty list takes its place so the later contains, size and
		// get calls work.
		listseach = sdao.selectAll();
		if (listseach == null) {
			listseach = new ArrayList<String>();
		}
		// The starting query is stored only if it is new. listseach was loaded before this insert,
		// so the new entry appears in the drop-down only after the history is loaded again.
		if (!listseach.contains(content)) {
			sdao.insert(content);
		}
		serchadapter = new SearchHistoryAdapter();
		search_content.setAdapter(serchadapter);
		search_content.setThreshold(1);// 从第一个字符开始提示
		search_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The bound skips the trailing "clear history" row, whose position equals
				// listseach.size().
				if (position < listseach.size()) {
					search_content.setText(listseach.get(position));
				}
			}
		});
		
		// Choosing an entry by keys rather than by touch also fills the box, and closes the
		// keyboard as well.
		search_content.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position < listseach.size()) {
					search_content.setText(listseach.get(position));
					closeKeyboard();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 存储搜索记录
	 */
	private void savdSearchHistory() {
		// Reloads from the DAO, replacing whatever listseach held before.
		listseach = sdao.selectAll();
		str_seach = search_content.getText().toString();
		// Blank or duplicate text is skipped. New text is added to both the list and the DAO, so
		// the drop-down shows it without another load.
		if (!(str_seach.trim().equals("")) && !listseach.contains(str_seach)) {
			listseach.add(str_seach);
			sdao.insert(str_seach);
		}

	}

	/**
	 * 关闭输入法键盘
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only while the input method is active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.search_content:
			search_content.showDropDown();
			break;
		case R.id.btn_search:
			// History is saved before the empty check; savdSearchHistory skips blank text on its
			// own.
			savdSearchHistory();
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			try {
				// searchTag is updated before the empty check. When the input is empty no request is
				// made, so the new value goes unused.
				searchTag = URLEncoder.encode(search_content.getText().toString().trim(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the exact empty string is rejected here. Text made only of spaces goes on to
			// search with the tag it was trimmed to.
			if (search_content.getText().toString().equals("")) {
				Toast.makeText(SearchActivity.this, "请输入搜索关键字！", Toast.LENGTH_LONG).show();
			} else {
				str_seach = search_content.getText().toString();
				pd.show();
				if (NetWorkTool.checkNetWorkStatus(this)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							initializeData();
						}
					}).start();
				} else {
					myHandler.sendEmptyMessage(555);
				}
			}
			break;
		}
	}

	/**
	 * item中的图文属性
	 */
	static class ViewHolder {
		/**
		 * Caches a result row's child views so that recycled rows skip findViewById.
		 */
		public ImageView search_item_img;
		public TextView search_item_title;
		public TextView tv_time;
		public TextView tv_yanyuan;
		public TextView num_play_s;
		public TextView num_ding_s;
		public TextView num_cai_s;
	}

	// Runs on a worker thread and reports back only through myHandler: the rows are gathered in a
	// list of their own that message 123 hands to the main thread, so the list's mData is never
	// changed here. A missing field in any row throws, is caught, and reports 222.
	private void initializeData() {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// searchTag is read here on the worker thread, so the value in use is the one written
		// before the thread started.
		String Str_URL = "http://api.example/Interface/Getinfo.ashx?type=GetMediaSouSuo&tag=" + searchTag;
		// 2、从网络获得数据流；
		String Str_JSONArray = NetWorkTool.GetJsonStrByURL(Str_URL);
		if (Str_JSONArray != null) {
			try {
				// 3、根据获得的数据流，解析数据；
				JSONArray array = new JSONArray(Str_JSONArray);
				// An empty array is reported as 222, the same as no match.
				if (array.length() > 0) {
					// 4、数据加入map中；
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> pic_item = new HashMap<String, Object>();
						JSONObject subitem = array.getJSONObject(i);
						pic_item.put("ID", subitem.get("ID").toString());
						pic_item.put("Detail", subitem.get("Detail").toString());
						pic_item.put("ID2", subitem.get("ID2").toString());
						pic_item.put("UploadDate", subitem.get("UploadDate").toString());
						pic_item.put("UserName", subitem.get("UserName").toString());
						pic_item.put("Name", subitem.get("Name").toString());
						pic_item.put("ImageUrl", subitem.get("ImageUrl").toString());
						pic_item.put("digCount", subitem.get("digCount").toString());
						pic_item.put("TotalView", subitem.get("TotalView").toString());
						pic_item.put("fileSize", subitem.get("fileSize").toString());
						found.add(pic_item);
					}
					// 5、发送消息；
					if (found.size() > 0) {
						myHandler.obtainMessage(123, found).sendToTarget();
					}
				} else {
					myHandler.sendEmptyMessage(222);
				}
			} catch (Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(222);
			}
		} else {
			// A null response is also reported as 222, so the user sees "no match" instead of the
			// network toast.
			myHandler.sendEmptyMessage(222);
		}
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * Sets the activity's mInflater, so the adapter must be built before any row is drawn.
		 */
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and item ids are 0. The click handler indexes mData directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.searchlist_item, null);
				viewHolder.search_item_img = (ImageView) convertView.findViewById(R.id.search_item_img);
				viewHolder.search_item_title = (TextView) convertView.findViewById(R.id.search_item_title);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_yanyuan = (TextView) convertView.findViewById(R.id.tv_yanyuan);
				viewHolder.num_play_s = (TextView) convertView.findViewById(R.id.num_play_s);
				viewHolder.num_ding_s = (TextView) convertView.findViewById(R.id.num_ding_s);
				viewHolder.num_cai_s = (TextView) convertView.findViewById(R.id.num_cai_s);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = mData.get(position);
			String imageUrl = map.get("ImageUrl").toString();
			// An empty URL shows the bg drawable instead of loading an image.
			if (imageUrl == null || "".equals(imageUrl)) {
				viewHolder.search_item_img.setImageDrawable(getResources().getDrawable(R.drawable.bg));
			} else {
				RIA.DisplayImages(imageUrl, viewHolder.search_item_img);
			}
			viewHolder.search_item_title.setText(map.get("Name").toString());
			viewHolder.search_item_title.getPaint().setFakeBoldText(false);
			// fileSize holds a date-time string whose time-of-day part is read as a duration.
			// Hours are folded into minutes. For example, "2000-01-01 01:05:07" shows "65分7秒". A
			// parse failure leaves hours, minutes and seconds at 0 and shows "0秒".
			String displaytime = "0";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			try {
				Date duration = sdf.parse(mData.get(position).get("fileSize").toString());

				hours = duration.getHours();
				minutes = duration.getMinutes();
				seconds = duration.getSeconds();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (hours != 0) {
				displaytime = String.valueOf(hours * 60 + minutes) + "分" + seconds + "秒";
			} else if (minutes != 0) {
				displaytime = minutes + "分" + seconds + "秒";
			} else {
				displaytime = seconds + "秒";
			}

			viewHolder.tv_time.setText(displaytime);
			viewHolder.num_ding_s.setText(mData.get(position).get("digCount").toString());
			// The num_cai_s view is hidden in every row.
			viewHolder.num_cai_s.setVisibility(View.GONE);

			String userName = mData.get(position).get("UserName").toString();
			// Names over 10 characters keep their first 10 followed by "...". A 12-character name
			// shows 13 characters.
			if (userName.length() > 10) {
				userName = userName.substring(0, 10) + "...";
			}
			viewHolder.tv_yanyuan.setText(userName);
			System.out.println(viewHolder.tv_yanyuan.getText() + "---");
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// After this, mData and listseach are null, so neither adapter can be asked for its count
	// again.
	private void releaseLists() {
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		if (listseach != null) {
			listseach.clear();
			listseach = null;
		}
	}

	/**
	 * 搜索记录适配器
	 */
	class SearchHistoryAdapter extends BaseAdapter implements Filterable {

		MyFilter mFilter;

		public SearchHistoryAdapter() {

		}

		/**
		 * Adds one row after the entries for the clear action. With 3 entries there are 4 rows and
		 * position 3 is the clear row, while an empty history gives 0 rows and no drop-down.
		 */
		@Override
		public int getCount() {
			if (listseach.size() > 0) {
				return listseach.size() + 1;
			} else {
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so a clear label
			// added below never carries over into another row.
			HistoryViewHolder historyViewHolder = new HistoryViewHolder();

			View view = getLayoutInflater().inflate(R.layout.searchhistory_item, null);
			historyViewHolder.imageView = (ImageView) view.findViewById(R.id.iv_search_icon);
			historyViewHolder.tv_search_key = (TextView) view.findViewById(R.id.tv_search_key);
			historyViewHolder.rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
			historyViewHolder.ll_searchhistory = (LinearLayout) view.findViewById(R.id.ll_searchhistory);
			historyViewHolder.tv_line = (TextView) view.findViewById(R.id.tv_line);
			if (position < listseach.size()) {
				historyViewHolder.tv_search_key.setText(listseach.get(position));
				historyViewHolder.rl_search.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						closeKeyboard();
						// Tapping an entry searches at once, without the search button. It sets
						// searchTag itself and does not save history.
						search_content.setText(listseach.get(position));
						try {
							searchTag = URLEncoder.encode(listseach.get(position), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						pd.show();
						if (NetWorkTool.checkNetWorkStatus(SearchActivity.this)) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									initializeData();
								}
							}).start();
						} else {
							myHandler.sendEmptyMessage(555);
						}

					}
				});
			} else if (position == listseach.size() && listseach.size() > 0) {
				// The last child of the inflated layout is checked so the clear label is added
				// only once.
				int childCount = historyViewHolder.ll_searchhistory.getChildCount();
				TextView textView = (TextView) historyViewHolder.ll_searchhistory.getChildAt(childCount - 1);
				if (!(textView.getText().toString().equals("清空历史记录"))) {
					// Hides the entry part of the row, so only the clear label shows.
					historyViewHolder.rl_search.setVisibility(View.GONE);
					historyViewHolder.tv_line.setVisibility(View.GONE);
					TextView tv_clear = new TextView(SearchActivity.this);
					tv_clear.setText("清空历史记录");
					tv_clear.setTextColor(Color.BLACK);
					tv_clear.setTextSize(16);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					param.gravity = Gravity.CENTER;
					param.bottomMargin = 20;
					param.topMargin = 20;
					historyViewHolder.ll_searchhistory.addView(tv_clear, param);
					tv_clear.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The confirmation dialog is opened through myHandler instead of built
							// here.
							myHandler.sendEmptyMessage(CLEAR_HISTORY);
						}
					});
				}

			}
			return view;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new MyFilter();
			}
			return mFilter;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The typed constraint is ignored, so the drop-down always lists the whole
				// history.
				FilterResults results = new FilterResults();
				results.values = listseach;
				results.count = listseach.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A count of 0 invalidates the data, which closes the drop-down.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}
	}

	// Filled on each getView call and never stored as a view tag.
	class HistoryViewHolder {
		ImageView imageView;
		TextView tv_search_key;
		RelativeLayout rl_search;
		LinearLayout ll_searchhistory;
		TextView tv_line;

	}

}
