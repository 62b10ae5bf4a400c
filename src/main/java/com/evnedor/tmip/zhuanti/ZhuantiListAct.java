/*
 * Shows a topic screen: a header with the topic picture and summary taken from the launching
 * intent, followed by rows fetched as a JSON array from a remote endpoint. Pull-down refresh and
 * load-more each set refresh_flag, then post a runnable that runs after 2 s and starts a new
 * LoadAsyncTask. The task's background step builds url from refresh_flag, ProductID and the last
 * shown EID. getData fills temp_mData, and onPostExecute replaces or appends mData and rebinds the
 * adapter. A failed fetch or a missing network sends code 3333 to mhandler, which shows a toast.
 */
package com.evnedor.tmip.zhuanti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave3;
import com.evnedor.tmip.tuwen.ZiXunDetailActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.XListView;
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

public class ZhuantiListAct extends Activity implements XListView.IXListViewListener {

	private RelativeLayout rl_titlebar_back;
	private TextView titlebar_title;

	private XListView list_zhuanti;
	private View viewhead;

	private LayoutInflater mInflater_head;

	private MyAdapter adapter;
	/**
	 * Rows bound by MyAdapter, one map of string fields per JSON object. Refresh replaces them and
	 * load-more appends to them.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private RemoteImgGetAndSave RIA;

	/** 正在刷新标识 0刷新 1 上拉加载 */
	private int refresh_flag = 0;
	/**
	 * Rows from the latest fetch only. It is cleared before each fetch, filled on the background
	 * thread and read in onPostExecute.
	 */
	private List<Map<String, Object>> temp_mData;
	/** 向上拉刷新 传入EID */
	private String url_up = "http://api.example/Interface/IIndex.ashx?jsonType=getshishishangladata&defaultTop=10&minEid=";
	/** 向下拉刷新 传入时间戳和分类ID */
	private String url_dowm = "http://api.example/Interface/IIndex.ashx?jsonType=getshishixialadata&NewTime=2013-03-12&CHID=";
	/**
	 * Request URL used by getData. doInBackground rewrites it before every fetch.
	 */
	private String url = url_dowm;
	private String SmallPicUrl;
	private ImageView iv_zhuanti_head;
	private Button btn_zhaiyao;
	private TextView tv_zhuanti_zhaiyao;
	private String ProductID;
	private String Title;
	private String ID;
	private String Other1;
	private String EID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zhuanti);
		mData = new ArrayList<Map<String, Object>>();
		temp_mData = new ArrayList<Map<String, Object>>();
		RIA = new RemoteImgGetAndSave(this);
		// The MyAdapter constructor sets mInflater, so the adapter must exist before any row is
		// drawn.
		adapter = new MyAdapter(this);

		// initView calls getIntentValues first, so Other1 and tv_zhuanti_zhaiyao are both set
		// before the next lines use them.
		initView();
		rl_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhuantiListAct.this.finish();
			}
		});

		// Html.fromHtml renders the summary's markup, and the leading tabs indent its first line.
		tv_zhuanti_zhaiyao.setText(Html.fromHtml("\t\t\t\t\t" + Other1));
		list_zhuanti.setPullLoadEnable(true);
		list_zhuanti.setPullRefreshEnable(true);
		list_zhuanti.setXListViewListener(this);
		list_zhuanti.setAdapter(adapter);
		// mData is still empty here, so only the header shows until the first load finishes.
		adapter.notifyDataSetChanged();

		list_zhuanti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// 列表有2个头部
				Intent intent = new Intent(getApplicationContext(), ZiXunDetailActivity.class);
				// Row 2 maps to mData index 0. A tap on a header gives a negative index and is
				// ignored.
				if (position - 2 >= 0) {
				intent.putExtra("ID", mData.get(position-2).get("ID").toString());
				// The row's ColId, not its ProductID field, is passed on as ProductID.
				intent.putExtra("ProductID", mData.get(position-2).get("ColId").toString());
				intent.putExtra("Title", mData.get(position-2).get("Title").toString());
				intent.putExtra("SmallPicUrl", mData.get(position-2).get("SmallPicUrl").toString());
				intent.putExtra("Other1", mData.get(position-2).get("Other1").toString());
				intent.putExtra("EID", mData.get(position-2).get("EID").toString());
				startActivity(intent);
				}
			}
		});

		// refresh_flag is still 0, so the first load asks for the newest 10 items.
		DataLoading();
	}

	/** 初始化控件 */
	private void initView() {

		getIntentValues();
		list_zhuanti = (XListView) findViewById(R.id.list_zhuanti);

		// The header is added in this method, which runs before setAdapter in onCreate; that
		// ordering is what older ListView versions need.
		viewhead = LayoutInflater.from(this).inflate(R.layout.zhunti_head, null);

		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);

		titlebar_title.setText("专题");

		iv_zhuanti_head = (ImageView) viewhead.findViewById(R.id.iv_zhuanti_head);
		btn_zhaiyao = (Button)viewhead.findViewById(R.id.btn_zhaiyao);
		tv_zhuanti_zhaiyao = (TextView)viewhead.findViewById(R.id.tv_zhuanti_zhaiyao);
		list_zhuanti.addHeaderView(viewhead);
		if (SmallPicUrl!=null) {
			new RemoteImgGetAndSave3(this).DisplayImages(SmallPicUrl, iv_zhuanti_head);
		}
	}
	
	public void getIntentValues() {
		// The first four extras must be present, because a missing one returns null and toString() then
		// throws.
		SmallPicUrl = getIntent().getStringExtra("SmallPicUrl").toString();
		ProductID = getIntent().getStringExtra("ProductID").toString();
		Title = getIntent().getStringExtra("Title").toString();
		ID = getIntent().getStringExtra("ID").toString();
		Other1 = getIntent().getStringExtra("Other1");
	}

	public void getData() {
		// This call runs inside doInBackground, so a null result is reported through mhandler,
		// which shows the toast on the UI thread.
		String jsonstr = NetWorkTool.GetJsonStrByURL(url);
		if (jsonstr == null) {
			mhandler.sendEmptyMessage(3333);
		} else {
			try {
				JSONArray jsonArray = new JSONArray(jsonstr);
				// Every listed key must be present, because JSONObject.get throws JSONException
				// otherwise. In that case the loop stops and the rows added before the bad element
				// stay in temp_mData.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String, Object> pic_item = new HashMap<String, Object>();
						JSONObject subitem = jsonArray.getJSONObject(i);
						pic_item.put("ID", subitem.get("ID").toString());
						pic_item.put("EID", subitem.get("EID").toString());
						pic_item.put("Title", subitem.get("Title").toString());
						pic_item.put("Col1", subitem.get("Col1").toString());
						pic_item.put("ColId", subitem.get("ColId").toString());
						pic_item.put("Other1", subitem.get("Other1").toString());
						pic_item.put("Other2", subitem.get("Other2").toString());
						pic_item.put("Other3", subitem.get("Other3").toString());
						pic_item.put("col2", subitem.get("col2").toString());
						pic_item.put("col3", subitem.get("col3").toString());
						pic_item.put("col4", subitem.get("col4").toString());
						pic_item.put("col5", subitem.get("col5").toString());
						pic_item.put("col6", subitem.get("col6").toString());
						pic_item.put("mpagenum", subitem.get("mpagenum").toString());
						pic_item.put("huifunum", subitem.get("huifunum").toString());
						pic_item.put("SourceForm", subitem.get("SourceForm").toString());
						pic_item.put("UserName", subitem.get("UserName").toString());
						pic_item.put("PicName", subitem.get("PicName").toString());
						pic_item.put("CREATEDATE", subitem.get("CREATEDATE").toString());
						pic_item.put("ProductID", subitem.get("ProductID").toString());
						pic_item.put("IsPics", subitem.get("IsPics").toString());
						pic_item.put("PicsUrl", subitem.get("PicsUrl").toString());
						pic_item.put("SmallPicUrl", subitem.get("SmallPicUrl").toString());
						temp_mData.add(pic_item);
					}
				}
			} catch (JSONException e) {
				// A parse error is only logged and no toast is shown.
				e.printStackTrace();
			}
		}

	}

	/** 收到消息时,对界面进行的变更 */
	Handler mhandler = new Handler() {
		// 重写handleMessage()方法，此方法在UI线程运行
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 3333 is the only code handled. It is sent from getData and from the refresh
			// runnables.
			case 3333:
				Toast.makeText(ZhuantiListAct.this, "请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);

		}

	};

	/** 刷新之后 停止刷新动画并修改头部信息 */
	private void onLoad() {
		// Both animations are stopped, whichever one was running.
		list_zhuanti.stopRefresh();
		list_zhuanti.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		list_zhuanti.setRefreshTime(FreshDate);
	}

	/** 下拉刷新时，取前10条数据，延时2s停止刷新动画，并进行了目标的修改 */
	@Override
	public void onRefresh() {
		Log.i("*****", "下拉刷新");
		// Set before the delayed runnable so that the task started from it reads the right mode.
		refresh_flag = 0;

		// The runnable runs on the UI thread after 2000 ms. onLoad stops the animation right after
		// the task starts, not when its data arrives.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(ZhuantiListAct.this)) {
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();
			}
		}, 2000);

	}

	/** 上拉刷新时，取N条数据，延时2s停止刷新动画，并进行了目标的修改 */
	@Override
	public void onLoadMore() {
		Log.i("*****", "上拉刷新");
		// Marks load-more so doInBackground pages from the last EID and onPostExecute appends
		// instead of replacing.
		refresh_flag = 1;
		// 延时两秒，停止刷新
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(ZhuantiListAct.this)) {
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();
			}
		}, 2000);

	}

	/** 加载数据 */
	private void DataLoading() {

		// A new task is created each time because an AsyncTask instance can execute only once.
		LoadAsyncTask mLoadAsyncTask = new LoadAsyncTask();
		mLoadAsyncTask.execute(100);

	}

	class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {

			if (refresh_flag == 0 || mData.isEmpty()) {

				// A pull-down refresh, or a load-more on an empty list, asks for the newest 10
				// items of the channel given by ProductID.
				url = url_dowm
						+ ProductID + "&forapp=1&getNum=10";

			} else if (refresh_flag == 1) {
				// Load-more pages from the EID of the last row shown, sent as minEid; the branch
				// above takes an empty mData.
				String lastid = mData.get(mData.size() - 1).get("EID").toString();
				// 取数据的新闻ID

				url = url_up + lastid + "&forapp=1&chid="
						+ ProductID;

			}

			// Cleared first so onPostExecute sees only this fetch's rows.
			temp_mData.clear();
			getData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 加载更多的时候,向后追加数据,刷新的时候要覆盖数据,故用refresh_flag区分

			if (refresh_flag == 1) {
				// New rows are appended in server order after the existing ones.
				for (int i = 0; i < temp_mData.size(); i++) {
					mData.add(temp_mData.get(i));
				}
			}
			// A failed or empty refresh keeps the rows shown.
			if (refresh_flag == 0 && temp_mData.size() > 0) {
				mData.clear();
				mData.addAll(temp_mData);

			}
			// Nothing is rebound while mData stays empty. For example, after a load-more that adds
			// 10 rows to 10 existing ones, the selection is set to 20 − 10 = 10.
			if (mData.size() > 0) {
				// Setting the adapter again resets the list, so the selection is set right after
				// it.
				list_zhuanti.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// 设置listview位置,获得数据之后设置listview索引位置为原来条目的索引位置

				if (refresh_flag == 1) {
					// 设置索引到整个mData的size减去temp_mData的size
					list_zhuanti.setSelection(mData.size() - temp_mData.size());
				} else if (refresh_flag == 0) {
					list_zhuanti.setSelection(0);// 设置0在集合中的索引位置.
				}

			}
		}

	}

	class MyAdapter extends BaseAdapter {

		public MyAdapter(Context context) {
			// Stores the inflater in the activity's mInflater field, which getView uses.
			mInflater = LayoutInflater.from(context);
		}

		// 得到条目的数量
		@Override
		public int getCount() {
			// Headers added with addHeaderView are not counted here, which is why the click
			// listener subtracts 2.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads mData directly, so it does not rely on getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A recycled row reuses the views cached in its tag instead of looking them up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_zhuanti_item, null);
				viewHolder.news_img = (ImageView) convertView
						.findViewById(R.id.news_img);
				viewHolder.news_title = (TextView) convertView
						.findViewById(R.id.news_title);
				viewHolder.news_content = (TextView) convertView
						.findViewById(R.id.news_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.news_title.setText(mData.get(position).get("Title")
					.toString());
			viewHolder.news_content.setText(mData.get(position).get("Other1")
					.toString());

			// Each bind starts an image load for this row's URL, so a recycled view gets the
			// current row's picture.
			String SmallPicUrl = mData.get(position).get("SmallPicUrl").toString();
			if (SmallPicUrl!=null) {
				new RemoteImgGetAndSave3(ZhuantiListAct.this).DisplayImages(SmallPicUrl, viewHolder.news_img);
			}
			return convertView;
		}

	}

	/**
	 * Cached as a row view's tag so that getView can reuse the looked-up child views.
	 */
	static class ViewHolder {
		private ImageView news_img;
		private TextView news_title;
		private TextView news_content;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics library gets paired onResume and onPause calls for each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
