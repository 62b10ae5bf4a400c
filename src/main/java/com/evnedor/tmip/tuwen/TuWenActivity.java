/*
 * Shows a news screen: an auto-scrolling ad carousel as the list header, and a pull-to-refresh
 * list of news rows. onCreate first parses JSON cached in SharedPreferences on worker threads,
 * then, if the network is up, fetches fresh ads and a fresh list. Parsed batches reach the main
 * thread through mhandler (123456 for ads, 121212 for the cached list) or through
 * LoadAsyncTask.onPostExecute. refresh_flag is shared by every load path and decides whether a
 * batch replaces the list or is appended to it. onDestroy sets the lists to null, and the handler
 * and task callbacks check for that null before touching them.
 */
package com.evnedor.tmip.tuwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.listview.XListView;
import com.evnedor.tmip.photoutil.NormalImgLoader;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave3;
import com.evnedor.tmip.tuji.ProImagePagerActivity;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.zhuanti.ZhuantiListAct;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XListView calls back into onRefresh, onLoadMore and onchange through the listener interface
 * implemented here.
 */
@SuppressWarnings("unused")
public class TuWenActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Reads mData directly, so every change to mData must be made on the main thread and followed
	 * by notifyDataSetChanged.
	 */
	private MyAdapter adapter;

	private ArrayList<News> newslist;
	private XListView lv_command;

	private MainActivity main;
	private RelativeLayout titlebar_back;
	/**
	 * Assigned by the MyAdapter constructor rather than here; getView loads each row's thumbnail
	 * through it.
	 */
	private RemoteImgGetAndSave3 imgLoader;

	/**
	 * Rows shown by the list. They are written on the main thread only (onPostExecute, the 121212
	 * case, onDestroy). doInBackground reads this list to find the last EID.
	 */
	private List<Map<String, Object>> mData;

	/**
	 * Created on JieXiAdData's worker thread before it posts 123456, so the handler and
	 * onPageSelected find it set.
	 */
	private NormalImgLoader nil_ad;
	private String url_ad = "http://portal.example/interface/IAds.ashx?channelID=252&stid=55&type=one";
	/**
	 * Ends with minEid=, so doInBackground appends the last row's EID and then a fixed tail of
	 * further parameters.
	 */
	private String url_up = "http://portal.example/Interface/IIndex.ashx?jsonType=getshishishangladata&defaultTop=10&minEid=";
	/**
	 * Used for the first load, for a refresh, and for a load-more while the list is empty.
	 */
	private String url_dowm = "http://portal.example/Interface/IIndex.ashx?jsonType=getshishixialadata&NewTime=2013-03-12&CHID=&forapp=1&getNum=10";
	/**
	 * Chosen anew by doInBackground for each load and read by getDatas on the same background
	 * thread.
	 */
	private String url = url_dowm;
	// 标识onCreate方法的执行

	private boolean isoncreate = false;

	private View headview;
	private ViewPager viewPager;
	/**
	 * Kept the same length as ad_Data, since both are filled in one loop; onPageSelected indexes
	 * both with the same position.
	 */
	private List<View> views = new ArrayList<View>(); // View 数组，装在要播放的图片

	/**
	 * Page last shown by the auto-scroll. It wraps to -1 after the last ad, so the pre-increment
	 * lands on 0.
	 */
	private int index = 0;
	// Runs the ad auto-scroll; cancelled in onDestroy.
	private Timer timer = new Timer();

	/**
	 * 0 means a first load or a refresh: the batch replaces the list and is cached. 1 means
	 * load-more: the batch is appended and not cached. It is set on the main thread and read on
	 * the background thread by doInBackground and getDatas.
	 */
	private int refresh_flag = 0;
	private int mData_size = 0;
	/**
	 * Batch of the current fetch only. initializeData clears it, getDatas fills it on the
	 * background thread, and onPostExecute merges it into mData.
	 */
	private List<Map<String, Object>> tmp_mData;
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// onDestroy nulls the lists, so a message that comes after it is dropped.
			if (ad_Data == null) {
				return;
			}
			switch (msg.what) {
			// Sent by onRefresh and onLoadMore when the network check fails.
			case 3333:
				Toast.makeText(TuWenActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			case 123456:

				// The ad JSON is written to the cache only after a network fetch that came. When the
				// data came from the cache, isHuanCun_tuwen is true or Str_AdJSon is still null, and
				// the write is skipped.
				if(isHuanCun_tuwen==false && Str_AdJSon != null)
				{
					SharedPreferences.Editor editor = sp_tuwen.edit();
					editor.putString("tuwen_addata", Str_AdJSon);
					editor.commit();
				}
			
				// The parsed ads come in msg.obj and replace ad_Data here, on the main thread, where
				// the pager reads it. Rebuilds one ImageView per ad. Only ads with a non-empty ImgUrl
				// get an image and a click handler that opens the detail screen.
				ad_Data.clear();
				ad_Data.addAll((List<Map<String, Object>>) msg.obj);
				views.clear();
				for (int i = 0; i < ad_Data.size(); i++) {
					Log.i("arg0","i"+i);
					ImageView iv = new ImageView(TuWenActivity.this);
					iv.setBackgroundResource(R.drawable.ls);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					String imgUrl = ad_Data.get(i).get("ImgUrl").toString();
					final String id = ad_Data.get(i).get("LinkUrl").toString();
					final String productID = ad_Data.get(i).get("chid")
							.toString();
					final String title = ad_Data.get(i).get("ADName")
							.toString();
					 final String Other1 =
					 ad_Data.get(i).get("Remark").toString();
				
					// An ad with an empty ImgUrl still gets a page, showing only the placeholder
					// background, but no click handler.
					if (imgUrl != null && !imgUrl.equals("")) {
						final String imgUrl1 = imgUrl;
						// Starts the first image load for every page; onPageSelected loads the
						// selected page's image again.
						nil_ad.asyncloadImage(iv, imgUrl);
						iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(getApplicationContext(),
										ZiXunDetailActivity.class);
								intent.putExtra("ProductID", productID);
								intent.putExtra("ID", id);
								intent.putExtra("Title", title);
								intent.putExtra("SmallPicUrl", imgUrl1);
								 intent.putExtra("Other1", Other1);
					                intent.putExtra("EID", "");
								startActivity(intent);
							}
						});
					}

					views.add(iv);
					RadioButton btn = new RadioButton(TuWenActivity.this);
					btn.setId(i);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					btn.setLayoutParams(params);
					btn.setButtonDrawable(R.drawable.radio_navigation);

				}
				// A new adapter is set each time, so the pager shows the rebuilt views list rather
				// than the previous one.
				viewPager.setAdapter(new AdPagerAdapter(views));
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageSelected(int position) {
						// position indexes both views and ad_Data, which stay the same length
						// because the loop above fills them together.
						ImageView current_iv = (ImageView) views.get(position);
						Log.i("arg0","第"+position+"张 views的长度"+views.size());
					
						String imgUrl = ad_Data.get(position).get("ImgUrl")
								.toString();
						nil_ad.asyncloadImage(current_iv, imgUrl);

					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					public void onPageScrollStateChanged(int arg0) {

					}
				});
				
				break;
			case 121212:// 121212表示更新

				// The cached batch comes in msg.obj and fills only a list that no fetch has filled
				// yet, with the same merge as in LoadAsyncTask.onPostExecute: refresh_flag 0
				// replaces the list and 1 appends to it. An empty batch leaves mData as it was.
				List<Map<String, Object>> cached = (List<Map<String, Object>>) msg.obj;
				if (cached.size() > 0 && mData.isEmpty()) {
					if (refresh_flag == 0) {
						mData.clear();
						mData.addAll(cached);
					} else if (refresh_flag == 1) {
						for (int i = 0; i < cached.size(); i++) {
							mData.add(cached.get(i));
						}
					}
				}
				mData_size = mData.size();
				if (mData.size() > 0) {
					// Mirrors LoadAsyncTask.onPostExecute: the adapter is set again, and the
					// selection is 0 after a replace or near the join after an append.
					lv_command.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (refresh_flag == 0) {
						lv_command.setSelection(0);
					} else {
						lv_command.setSelection(mData_size - 1
								- cached.size());
					}
				}
			default:
				break;
			}
		};
	};
	
	//缓存部分
	private SharedPreferences sp_tuwen;
	private String Str_AdJSon;
	private String Str_DeJSon;
	private SharedPreferences.Editor editor_detail;
	private boolean isHuanCun_tuwen;
	
	private List<Map<String, Object>> ad_Data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuwen);
		// The three lists are created before initWdiget and the cache parsing, because the
		// handler, the adapter and the worker threads use them.
		ad_Data=new ArrayList<Map<String,Object>>();
		tmp_mData = new ArrayList<Map<String, Object>>();
		mData = new ArrayList<Map<String, Object>>();
		
		main = new MainActivity();
		initWdiget();
		
		//缓存部分
		
		sp_tuwen=getSharedPreferences("TUWEN_HUANCUN", Context.MODE_PRIVATE);
		// An empty default means no cache has been written yet, and the parse for that part is
		// skipped.
		String str_adjson=sp_tuwen.getString("tuwen_addata", "");
		String str_dejson=sp_tuwen.getString("tuwen_dedata", "");
		
		Log.i("图文str_dejson", str_dejson);
		//图文广告部分加载
		if(str_adjson!=null&&!str_adjson.equals(""))
		{
			// Marks the ads as coming from the cache, so the 123456 case does not write the same
			// JSON back.
			isHuanCun_tuwen=true;
			JieXiAdData(str_adjson);
		}
		if(str_dejson!=null&&!str_dejson.equals(""))
		{
			JieXiDeData(str_dejson);
		}
		//有网情况下加载图文广告
		if (NetWorkTool.checkNetWorkStatus(getApplicationContext())) {
			initAdvertiseData();
			
			//数据加载部分
			DataLoading();
			
		}
		
		// The carousel timer starts whether or not any ads have loaded.
		startOnScroll();
	}

	/**
	 * Clears the cache flag, opens the editor that getDatas writes through, and starts a new
	 * LoadAsyncTask. Each refresh or load-more runs a separate task.
	 */
	private void DataLoading()
	{
		isHuanCun_tuwen=false;
		editor_detail=sp_tuwen.edit();
		LoadAsyncTask mLoadAsyncTask = new LoadAsyncTask(TuWenActivity.this);
		mLoadAsyncTask.execute(100);
	}

	@SuppressLint("NewApi")
	private void startOnScroll() {
		// Created on the main thread, so setCurrentItem runs there even though the 777 messages
		// come from the Timer thread. Overriding dispatchMessage routes every message through the
		// check below.
		Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void dispatchMessage(Message msg) {
				// ad_Data is cleared to null in onDestroy, and a 777 sent before the timer was
				// cancelled may still come
				if (msg.what == 777 && ad_Data != null) {
					// Example with 4 ads: when index is 3 it becomes -1, and ++index shows page 0.
					if (index == ad_Data.size() - 1) {
						index = -1;
					}

					viewPager.setCurrentItem(++index, true);
				}
			}
		};

		// The first tick comes 6000 ms after start, then one every 3000 ms. The TimerTask only
		// posts 777; the pager is changed on the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(777);
			}
		}, 6000, 3000);
	}

	private void initWdiget() {

		lv_command = (XListView) findViewById(R.id.lv_command);
		lv_command.setPullLoadEnable(true);// 显示加载更多
		lv_command.setPullRefreshEnable(true);// 显示下拉刷新
		lv_command.setXListViewListener(this);

		// 添加头文件的View
		headview = TuWenActivity.this.getLayoutInflater().inflate(
				R.layout.tuwen_list_header_item, null);
		viewPager = (ViewPager) headview.findViewById(R.id.vp_ad);
		// Whatever headers come before headview and headview itself take the first list positions,
		// which is why the item click subtracts 2.
		lv_command.addHeaderView(headview);
		lv_command.setAdapter(adapter);

		adapter = new MyAdapter(this);

		titlebar_back = (RelativeLayout) findViewById(R.id.titlebar_back);
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same effect as the back key in onKeyDown: switches MainActivity's static pager
				// to page 0 and swaps the two button backgrounds.
				MainActivity.viewpager.setCurrentItem(0);
				MainActivity.button_huodong
						.setBackgroundResource(R.drawable.huodong_btn_bg);
				MainActivity.button_shouye
						.setBackgroundResource(R.drawable.shouye_btn_pressed);

			}
		});

		lv_command.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Item i of mData sits at list position i + 2; taps on positions 0 and 1 do
				// nothing.
				if (position >= 2) {

					String ColId = mData.get(position - 2).get("ColId").toString();
					String isPics = mData.get(position - 2).get("IsPics")
							.toString();
					String title = mData.get(position - 2).get("Title").toString();
					String productID = mData.get(position - 2).get("ProductID")
							.toString();
					String SmallPicUrl = mData.get(position - 2)
							.get("SmallPicUrl").toString();
					String Id = mData.get(position - 2).get("ID").toString();
					String Other1 = mData.get(position - 2).get("Other1")
							.toString();
					String EID = mData.get(position - 2).get("EID").toString();

					// Empty IsPics and ProductID become "0" before routing. IsPics "1" opens the
					// image pager. IsPics "0" with ProductID "0" opens the detail screen, with
					// ColId passed as ProductID. Anything else, for example IsPics "0" with
					// ProductID "35", opens ZhuantiListAct.
					if ("".equals(isPics))
						isPics = 0 + "";
					if ("".equals(productID))
						productID = 0 + "";

					if ("1".equals(isPics)) { // 关联1幅能图片
						String picsUrl = mData.get(position - 2).get("PicsUrl")
								.toString();
						String id = mData.get(position - 2).get("ID").toString();
						Intent intent;

						try {
							intent = new Intent(getApplicationContext(),
									ProImagePagerActivity.class);
							intent.putExtra("PicsUrl", picsUrl);
							intent.putExtra("ID", id);// 图片ID
							intent.putExtra("Title", title);
							intent.putExtra("Other1", Other1);
							intent.putExtra("SmallPicUrl", SmallPicUrl);
							intent.putExtra("isPics", isPics);
							startActivity(intent);
						} catch (IllegalArgumentException e) {
						}

					} else if (("0".equals(isPics) && "0".equals(productID))
							|| "".equals(isPics) && "".equals(productID)) { // 不是专题列表
						Intent intent = new Intent(getApplicationContext(),
								ZiXunDetailActivity.class);
						intent.putExtra("ID", Id);
						intent.putExtra("ProductID", ColId);
						intent.putExtra("ID", Id);
						intent.putExtra("Title", title);
						intent.putExtra("SmallPicUrl", SmallPicUrl);
					    intent.putExtra("Other1", Other1);
					    intent.putExtra("EID", EID);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								ZhuantiListAct.class);
						intent.putExtra("ID", Id);
						intent.putExtra("Title", title);
						intent.putExtra("ProductID", productID);
						intent.putExtra("SmallPicUrl", SmallPicUrl);
						intent.putExtra("Other1", Other1);
						intent.putExtra("EID", EID);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Fetches on a new thread. Str_AdJSon is kept in the field so the 123456 case can cache it
	 * after parsing.
	 */
	private void initAdvertiseData() {
		
		isHuanCun_tuwen = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Str_AdJSon = NetWorkTool.GetJsonStrByURL(url_ad);
				JieXiAdData(Str_AdJSon);
			}
		}).start();

	}

	
	/**
	 * Expects a JSON array whose first element holds, under "Adjson", a string that is itself an
	 * array of ad objects. A null json posts nothing. A JSON error stops the loop, but the ads
	 * parsed before it are still posted.
	 */
	private void JieXiAdData(final String json){
		

		// The worker thread fills a list of its own and hands it to the 123456 handler, which
		// replaces ad_Data and views with it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(json != null){
					List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
					try {
						JSONArray jarray = new JSONArray(json);
						if (jarray != null) {
							String Adjson = jarray.getJSONObject(0).getString("Adjson");
						
						JSONArray jsonArray_ad = new JSONArray(Adjson);
						if (jsonArray_ad != null) {
							for (int i = 0; i < jsonArray_ad.length(); i++) {
								JSONObject jsonObject_ad = jsonArray_ad
										.getJSONObject(i);
								HashMap<String, Object> itemmap = new HashMap<String, Object>();
								itemmap.put("ID", jsonObject_ad.get("ID").toString());
								itemmap.put("ADName",
										jsonObject_ad.get("ADName").toString());
								itemmap.put("ImgUrl", jsonObject_ad.get("ImgUrl")
										.toString());
								itemmap.put("LinkUrl", jsonObject_ad.get("LinkUrl")
										.toString());
								itemmap.put("Remark", jsonObject_ad.get("Remark")
										.toString());
								itemmap.put("StID", jsonObject_ad.get("StID").toString());
								itemmap.put("ADType", jsonObject_ad.get("ADType")
										.toString());
								itemmap.put("AppCode", jsonObject_ad.get("AppCode")
										.toString());
								itemmap.put("chid",
										jsonObject_ad.get("chid").toString());
								ads.add(itemmap);
								Log.i("cishu","ad_Data.size("+ads.size());
							}

						}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				// Created before the post, so the handler's asyncloadImage calls have a loader.
				nil_ad = new NormalImgLoader(TuWenActivity.this);
				// Posted even when parsing failed part way, so an empty list here empties ad_Data
				// and the pager.
				mhandler.obtainMessage(123456, ads).sendToTarget();
			}

			}}).start();
	}
	
	// 下载3
	private void initializeData() {
		tmp_mData.clear();
		getDatas();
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

	@Override
	public void onRefresh() {
		refresh_flag = 0;
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(TuWenActivity.this)) {
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Same as onRefresh, but with flag 1, so the fetched batch is appended and uses url_up.
		refresh_flag = 1;
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetWorkTool.checkNetWorkStatus(TuWenActivity.this)) {
					DataLoading();
				} else {
					mhandler.sendEmptyMessage(3333);
				}
				onLoad();

			}
		}, 2000);

	}

	/**
	 * Stops both the refresh and load-more indicators and sets the shown refresh time to the
	 * current local time in yyyy-MM-dd HH:mm:ss.
	 */
	private void onLoad() {
		lv_command.stopRefresh();
		lv_command.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		lv_command.setRefreshTime(FreshDate);
	}

	/**
	 * The back key is consumed, returning true, so the activity stays open and the main pager
	 * returns to page 0. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isover;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			MainActivity.viewpager.setCurrentItem(0);
			MainActivity.button_huodong
					.setBackgroundResource(R.drawable.huodong_btn_bg);
			MainActivity.button_shouye
					.setBackgroundResource(R.drawable.shouye_btn_pressed);
			isover = true;

		} else {
			isover = super.onKeyDown(keyCode, event);

		}

		return isover;
	}

	/**
	 * Draws one row per mData entry. getItem returns null, so callers read rows from mData by
	 * position instead.
	 */
	private class MyAdapter extends BaseAdapter {

		ViewHolder holder = null;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			imgLoader = new RemoteImgGetAndSave3(context);
		}

		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi") @SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.activity_tuwen_list_item, null);
				holder = new ViewHolder();
				holder.iv_Image = (ImageView) convertView
						.findViewById(R.id.command_img);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.command_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.command_content);
				// 频道
				holder.channelImageView = (ImageView) convertView
						.findViewById(R.id.command_channel_img);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 设置频道
			String isPics = mData.get(position).get("IsPics").toString();
			String ProductID = mData.get(position).get("ProductID").toString();

			if ("".equals(isPics))
				isPics = 0 + "";
			if ("".equals(ProductID))
				ProductID = 0 + "";
			// The default is set on every call, so a recycled row does not keep the previous row's
			// badge.
			holder.channelImageView.setBackgroundResource(R.drawable.tj);
			if (isPics != null && !isPics.equals("1")) {
				if ("0".equals(isPics) && "0".equals(ProductID)) {
					holder.channelImageView.setBackground(null);
				} else {
					holder.channelImageView.setBackgroundResource(R.drawable.zt);
				}
			}

			String title = mData.get(position).get("Title").toString();

			// Titles longer than 13 characters are cut to their first 13; shorter ones are shown
			// whole.
			if (title.length() > 13) {
				title = title.substring(0, 13);
			}
			holder.tv_title.setText(title);

			String content = mData.get(position).get("Other1").toString();
			holder.tv_content.setText(content);
			String SmallPicUrl = mData.get(position).get("SmallPicUrl")
					.toString();

			if (SmallPicUrl != null) {
				imgLoader.DisplayImages(SmallPicUrl, holder.iv_Image);
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private TextView tv_title;
		private ImageView iv_Image;
		private TextView tv_content;
		private ImageView channelImageView;
	}

	/**
	 * Parses the cached list into a list of its own and posts 121212 once, with the whole batch.
	 */
	private void JieXiDeData(final String jsonstr)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (jsonstr != null) {
						JSONArray array = new JSONArray(jsonstr);
						// An empty array posts nothing. A missing key throws before the post, so
						// one incomplete item discards the whole cached batch.
						if (array.length() > 0) {
							List<Map<String, Object>> cached = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> pic_item = new HashMap<String, Object>();
								JSONObject subitem = array.getJSONObject(i);
								pic_item.put("ID",
										subitem.get("ID").toString());
								pic_item.put("EID", subitem.get("EID").toString());
								pic_item.put("Title", subitem.get("Title")
										.toString());
								pic_item.put("Col1", subitem.get("Col1")
										.toString());
								pic_item.put("ColId", subitem.get("ColId")
										.toString());
								pic_item.put("Other1", subitem.get("Other1")
										.toString());
								pic_item.put("Other2", subitem.get("Other2")
										.toString());
								pic_item.put("Other3", subitem.get("Other3")
										.toString());
								pic_item.put("col2",
										subitem.get("col2").toString());
								pic_item.put("col3",
										subitem.get("col3").toString());
								pic_item.put("col4",
										subitem.get("col4").toString());
								pic_item.put("col5",
										subitem.get("col5").toString());
								pic_item.put("col6",
										subitem.get("col6").toString());
								pic_item.put("mpagenum",
										subitem.get("mpagenum").toString());
								pic_item.put("huifunum",
										subitem.get("huifunum").toString());
								pic_item.put("SourceForm",
										subitem.get("SourceForm").toString());// 文章来源

								pic_item.put("UserName",
										subitem.get("UserName").toString());
								pic_item.put("PicName", subitem.get(
										"PicName").toString());
								pic_item.put("CREATEDATE",
										subitem.get("CREATEDATE").toString());

								pic_item.put("ProductID", subitem.get(
										"ProductID").toString());

								pic_item.put("IsPics", subitem.get("IsPics").toString());
								pic_item.put("PicsUrl", subitem.get("PicsUrl").toString());// 图片路径

								pic_item.put("SmallPicUrl", subitem.get(
										"SmallPicUrl").toString());// 小图路径
								cached.add(pic_item);
							}
							mhandler.obtainMessage(121212, cached).sendToTarget();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}


	/**
	 * Runs on the AsyncTask's background thread. It fetches url, stores the raw JSON of a first
	 * load or a refresh that came under "tuwen_dedata", and appends one map per item to tmp_mData.
	 * Every item needs all listed keys.
	 * A missing key stops parsing, but the rows already parsed stay.
	 */
	void getDatas() {
		// If the fetch gives null, nothing is stored or parsed and tmp_mData stays empty, so
		// onPostExecute leaves the list as it was.
		Str_DeJSon=NetWorkTool.GetJsonStrByURL(url);
		//存储到sp文件内
		if (refresh_flag == 0 && Str_DeJSon != null) {
			editor_detail.putString("tuwen_dedata", Str_DeJSon);
			editor_detail.commit();
		}
		
		try {
			if (Str_DeJSon != null) {
				JSONArray array = new JSONArray(Str_DeJSon);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						Map<String, Object> pic_item = new HashMap<String, Object>();
						JSONObject subitem = array.getJSONObject(i);
						pic_item.put("ID",
								subitem.get("ID").toString());
						pic_item.put("EID", subitem.get("EID").toString());
						pic_item.put("Title", subitem.get("Title")
								.toString());
						pic_item.put("Col1", subitem.get("Col1")
								.toString());
						pic_item.put("ColId", subitem.get("ColId")
								.toString());
						pic_item.put("Other1", subitem.get("Other1")
								.toString());
						pic_item.put("Other2", subitem.get("Other2")
								.toString());
						pic_item.put("Other3", subitem.get("Other3")
								.toString());
						
						pic_item.put("col2",subitem.get("col2").toString());
						pic_item.put("col3",subitem.get("col3").toString());
						pic_item.put("col4",subitem.get("col4").toString());
						pic_item.put("col5",subitem.get("col5").toString());
						pic_item.put("col6",subitem.get("col6").toString());
						pic_item.put("mpagenum",subitem.get("mpagenum").toString());
						pic_item.put("huifunum",subitem.get("huifunum").toString());
						pic_item.put("SourceForm",subitem.get("SourceForm").toString());// 文章来源

						pic_item.put("UserName",subitem.get("UserName").toString());
						pic_item.put("PicName", subitem.get("PicName").toString());
						pic_item.put("CREATEDATE",subitem.get("CREATEDATE").toString());

						pic_item.put("ProductID", subitem.get("ProductID").toString());

						pic_item.put("IsPics", subitem.get("IsPics").toString());
						pic_item.put("PicsUrl", subitem.get("PicsUrl").toString());// 图片路径

						pic_item.put("SmallPicUrl", subitem.get("SmallPicUrl").toString());// 小图路径
						
						tmp_mData.add(pic_item);
					}

				}

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * doInBackground picks the URL and fills tmp_mData off the main thread; onPostExecute then
	 * merges the batch into mData on the main thread.
	 */
	public class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {

		private Context context;
		private boolean IsFromServer = true;

		public LoadAsyncTask(Context context) {
			this.context = context;
		}

		public LoadAsyncTask(Context context, boolean IsFromServerA) {
			this.context = context;
			this.IsFromServer = IsFromServerA;
		}

		@Override
		protected String doInBackground(Integer... param) {

			// A load-more on an empty list falls into this first branch, so get on the last row is
			// never reached with no rows.
			if (refresh_flag == 0 || mData.isEmpty()) {
				url = url_dowm;
			} else if (refresh_flag == 1) {
				// For load-more, the EID of the last row becomes minEid in url_up. A load-more on an
				// empty list fetches the latest batch instead.
				String lastid = mData.get(mData.size()-1).get("EID").toString();
				url = url_up + lastid + "&forapp=1&chid=";
			}

			initializeData();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// onDestroy nulls mData, so a load that ends after it is dropped.
			if (mData == null) {
				return;
			}
			// An empty or failed batch leaves mData unchanged, but if rows exist the adapter is
			// still set again below.
			if (tmp_mData != null && tmp_mData.size() > 0) {
				if (refresh_flag == 0) {
					mData.clear();
					mData.addAll(tmp_mData);
				} else if (refresh_flag == 1) {
					for (int i = 0; i < tmp_mData.size(); i++) {
						mData.add(tmp_mData.get(i));
					}
				}
			}
			mData_size = mData.size();
			if (mData.size() > 0) {
				// Setting the adapter again makes the list draw the merged mData, and
				// notifyDataSetChanged follows it.
				lv_command.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (refresh_flag == 0) {
					lv_command.setSelection(0);
				} else {
					// Example: 10 rows are shown and 10 more arrive. mData_size is 20, so
					// setSelection(20 - 1 - 10) selects position 9.
					lv_command.setSelection(mData_size - 1
							- tmp_mData.size());
				}
			}

		}

	}

	@Override
	public void onchange() {
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		mhandler.removeCallbacksAndMessages(null);
		if(mData!=null)
		{
			mData.clear();
			mData=null;
		}
		if(tmp_mData!=null)
		{
			tmp_mData.clear();
			tmp_mData=null;
		}
		if(ad_Data!=null)
		{
			ad_Data.clear();
			ad_Data=null;
		}
	}
	
	/**
	 * Downloads one image by HTTP GET, reads the whole body into memory, and decodes it to a
	 * Bitmap on the background thread.
	 */
	public class LoadImgAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		
		private Context contexts;
		private ImageView imageView;

		public LoadImgAsyncTask(Context context,ImageView imageView) {
			this.contexts = context;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String path = params[0];
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(path);
			HttpResponse response;
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				ByteArrayOutputStream bos = new   
                ByteArrayOutputStream();   
				byte[] buf = new byte[1024];  
                int pos = 0;
                // Reads 1024-byte chunks until read returns -1 at the end of the stream.
                while ((pos = is.read(buf)) > 0) {
                    bos.write(buf, 0, pos);  
                }  
				// decode what was actually read; the content length may be unknown (-1)
				byte[] data = bos.toByteArray();
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// After a failed download result is null, and setImageBitmap(null) clears the view.
			imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}
}
