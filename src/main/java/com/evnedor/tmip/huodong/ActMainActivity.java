package com.evnedor.tmip.huodong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.listview.XListView;
import com.evnedor.tmip.util.NetWorkTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists entries from the cached JSON first, then from the network. Fetches run on a background
 * thread and reach the UI through message 111.
 */
public class ActMainActivity extends Activity implements XListView.IXListViewListener{
	private String Str_JSon;
	/**
	 * Read by ActAdapter to size every row image.
	 */
	public static int width;
	public static int height;
	private XListView list_act;
	ActAdapter adapter;
	private MainActivity main;
	private RelativeLayout rl_back;
	private boolean isOnCreated = false;
	
	private SharedPreferences sp_huodong;
	private boolean ishuancun_huodong = false;
	
	public boolean boolthread = true;
	
	/**
	 * Created on the main thread, so handleMessage runs where mData and the adapter may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// onDestroy empties the lists, so an answer that comes after it is dropped.
				if (mData == null)
					break;
				// The parsed batch comes in msg.obj, so no fetch thread touches what is copied here.
				ArrayList<ActBean> batch = (ArrayList<ActBean>) msg.obj;
				// Skipped while the flag marks the JSON as having been read from the cache, and for
				// a load-more page: only a first load or a refresh is kept.
				if(!ishuancun_huodong && !mark.equals("up"))
				{
					//生成缓存文件
					SharedPreferences.Editor editor = sp_huodong.edit();
					editor.putString("huodong_data", Str_JSon);
					editor.commit();
				}
			
				//拿到数据了，结束线程 先拿到数据再清除list集合数据
				boolthread = false;
				
				
				//根据刷新状态分类显示数据
				if(mark.equals("down"))
				{
					// An empty result leaves mData as it was, for every mark.
					if(batch.size()>0)
					{
						mData.clear();
						mData.addAll(batch);
						batch.clear();
					}
					adapter.notifyDataSetChanged();
					
				}
				else if(mark.equals("up"))
				{
					if(batch.size()>0)
					{
						mData.addAll(batch);
						batch.clear();
					}
					
					adapter.notifyDataSetChanged();
				}
				else
				{
					if (batch.size()>0)
					{
						mData.clear();
						mData.addAll(batch);
						batch.clear();
					}
					// The adapter is attached only on the first result, so the list stays empty
					// until then.
					list_act.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		};
	};
	
	ArrayList<ActBean> mData ;
	ArrayList<ActBean> temmData;
	
	private String mark = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_act);
		main = new MainActivity();
		
		initView();
		
		sp_huodong = getSharedPreferences("HUODONG_HUANCUN", Context.MODE_PRIVATE);
		//获取缓存文件
		String str_json = sp_huodong.getString("huodong_data", "");
		if(str_json!=null&&!str_json.equals(""))
		{
			ishuancun_huodong = true;
			JieXieData(str_json);
		}
		
		if( NetWorkTool.checkNetWorkStatus(getApplicationContext()))
		{
			initData();
		}
		
		// JieXieData above only queues message 111. It is handled after onCreate returns, so the
		// adapter exists by then.
		adapter = new ActAdapter(ActMainActivity.this, mData);
		
		list_act.setPullLoadEnable(true);
		list_act.setPullRefreshEnable(true);
		list_act.setXListViewListener(this);
		
		list_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(ActMainActivity.this, ChildBrowser_activity.class);
				// Position 0 is not an mData item, so positions are shifted down by one.
				String linkUrl = mData.get(position-1).getOther1();
				intent.putExtra("PageUrl", linkUrl);//点击列表项详细地址
				intent.putExtra("tittle",  mData.get(position-1).getTitle());
				intent.putExtra("CONTENT",  mData.get(position-1).getCONTENT());
				intent.putExtra("picurl",  mData.get(position-1).getSmallPicUrl());
				intent.putExtra("DIS",  mData.get(position-1).getTitle());
				startActivity(intent);
			}
		});
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.viewpager.setCurrentItem(0);
				MainActivity.button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
				MainActivity.button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
			}
		});
		
		isOnCreated = true;
	}
	
	private void initData() {
		// Clearing the flag lets the fetched JSON be written to the cache. Each call starts a new
		// thread.
		ishuancun_huodong = false;
		
		new Thread(mRunnable).start();
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Toast.makeText(getApplicationContext(), "活动-Resume", 3).show();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//获取控件
	private void initView() {
		list_act =  (XListView) findViewById(R.id.list_act);
		rl_back=(RelativeLayout) findViewById(R.id.rl_titlebar_back);
		//初始化数据
		temmData = new ArrayList<ActBean>();
		mData = new ArrayList<ActBean>();
		//计算手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    width =dm.widthPixels;
	    // For example, 1080 / 1.8 = 600.
	    height = (int) (width/1.8);
	}


	@Override
	public void onRefresh() {
		// run() picks its URL from mark; handler 111 reads it to append or replace.
		mark="down";
		boolthread = true;
		// After 2 s the fetch is started and the header and footer are stopped at once, without
		// waiting for the result.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if( NetWorkTool.checkNetWorkStatus(ActMainActivity.this))
				{
					initData();//重新从服务器加载数据
				}
				onLoad();
			}
		}, 2000);
		
	}

	@Override
	public void onLoadMore() {
		// With nothing listed yet there is no last EID to page on, so the first page is loaded.
		mark = mData.isEmpty() ? "" : "up";
		boolthread = true;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if( NetWorkTool.checkNetWorkStatus(ActMainActivity.this))
				{
					initData();//重新从服务器加载数据
				}
				onLoad();
			}
		}, 2000);
	}
	
	private void onLoad() {
		list_act.stopRefresh();
		list_act.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String FreshDate = sdf.format(new Date());
		list_act.setRefreshTime(FreshDate);
	}
	
	public Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() 
		{
			while (boolthread) {
				
				// A new list, so a batch already handed to the handler is never emptied here.
				temmData = new ArrayList<ActBean>();
				String JsonUrl = "";
				
				if(mark.equals("down"))
				{
					String path = "http://news.example/Interface/IIndex.ashx?jsonType=getshishixialadata&NewTime=2013-03-12&CHID=262&forapp=1&getNum=10";
					JsonUrl = path;
				}
				else if(mark.equals("up"))
				{
					String path = "http://news.example/Interface/IIndex.ashx?jsonType=getshishishangladata&defaultTop=10&minEid=";
					// onLoadMore asks for "up" only while mData is non-empty.
					path = path + mData.get(mData.size()-1).getEID() + "&forapp=1&chid=262";
					JsonUrl = path;
				}
				else
				{
					String path = "http://news.example/Interface/IIndex.ashx?jsonType=getshishixialadata&NewTime=2013-03-12&CHID=262&forapp=1&getNum=10";
					JsonUrl = path;
				}
				Str_JSon = NetWorkTool.GetJsonStrByURL(JsonUrl);
				JieXieData(Str_JSon);
				if (Str_JSon != null) break;
				// A failed fetch is tried again after 2 s, not at once.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			MainActivity.viewpager.setCurrentItem(0);
			MainActivity.button_huodong.setBackgroundResource(R.drawable.huodong_btn_bg);
			MainActivity.button_shouye.setBackgroundResource(R.drawable.shouye_btn_pressed);
		}
		else{
			ok =super.onKeyDown(keyCode, event);
		}
		return ok;
	}
	@Override
	protected void onDestroy() {
		// Ends the fetch loop after its current pass.
		boolthread = false;
		if (mData != null) {
			mData.clear();
			mData=null;
		}
		if (temmData != null) {
			temmData.clear();
			temmData=null;
		}
		
		super.onDestroy();
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5,
		// which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	private void JieXieData(String json)
	{
		// A null string changes nothing, and the loop runs another pass after a pause. A response
		// with no "[" ends the loop without updating the list.
		if(json != null)
		{
			if(json.indexOf("[")==-1)
			{
				boolthread = false;
			}
			else
			{
				//解析数据
				Gson gson=new Gson();
				Type listType = new TypeToken<ArrayList<ActBean>>(){}.getType();
				// Replaces temmData and hands it in the message. The handler then moves it into
				// mData on the main thread.
				temmData = gson.fromJson(json, listType);
				handler.obtainMessage(111, temmData).sendToTarget();
			}
		}
	}

	@Override
	public void onchange() {
		// Only resets the header and footer after 2 s. Nothing is fetched.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
		
	}
	
}
