/*
 * Shows the videos of one album as a voting grid, loads them a page at a time from a web interface
 * and sends votes for them. onCreate reads the album ID from the launching Intent and calls
 * getData. The worker thread in getData parses a JSON array into string maps and posts them to the
 * handler, which runs on the main thread, replaces or extends allData and refreshes GridAdapter.
 * Pull-down and pull-up set the shared state field before fetching, and that field picks both the
 * request and whether the list is cleared. A vote goes through GetZan, and a successful vote
 * reloads the first page.
 */
package com.evnedor.tmip.toupiao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.Login.LoginActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.util.StringUtils;
import com.evnedor.tmip.vediodetail.VideoMainActivity;
import com.evnedor.tmip.view.PullToRefreshViewFood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToupiaoIndexAct extends Activity implements View.OnClickListener,PullToRefreshViewFood.OnHeaderRefreshListener,PullToRefreshViewFood.OnFooterRefreshListener{
	private PullToRefreshViewFood pullviewFood; // 下拉刷新
	private RelativeLayout rl_titlebar_back;
	private TextView titlebar_title;
	private GridView gv_toupiao;
	/**
	 * "down" reloads from the start and replaces the list, while "up" fetches the rows after those
	 * already held and appends them. It is set on the main thread and read by the fetch thread
	 * when that thread runs.
	 */
	private String state= "down";
	private ProgressDialog pd;
	private String URL="";
	private List<Map<String, String>> allData;// 存放所有的数据
	RemoteImgGetAndSave RIA;
	private String AlbumID;//专辑ID
	/**
	 * getView writes the position it is binding here, then reads the row through this field.
	 */
	int position;
	private SharedPreferences sp;
	private GridAdapter gridAdapter;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there. Every
	 * message first dismisses the loading dialog, whatever its code.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
				break;
			case 111:
				// onDestroy drops allData, so an answer that comes after it is dropped too.
				if (allData == null) {
					break;
				}
				// The fetched batch comes in msg.obj and changes the grid's data here, on the main
				// thread.
				if(state.equals("down")){
					allData.clear();// 清空所有
				}
				allData.addAll((List<Map<String, String>>) msg.obj);
				gridAdapter.notifyDataSetChanged();
				break;
			case 222:
				Toast.makeText(getApplicationContext(), "无更多数据", Toast.LENGTH_LONG).show();
				break;
			case 333:
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG).show();
				break;
			case 444:   //投票成功
				// Setting "down" makes the reload replace the list from the first row, so the new
				// vote counts show.
				state = "down";
				getData();
				Toast.makeText(getApplicationContext(), "投票成功", Toast.LENGTH_LONG).show();
				break;
			case 555:   //投票失败
				Toast.makeText(getApplicationContext(), "10分钟内不可再投此视频", Toast.LENGTH_LONG).show();
				break;
			case 666:   //投票失败
				Toast.makeText(getApplicationContext(), "投票失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the custom-title request before setContentView and setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_toupiao);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);
		// Read once and put into every page request.
		AlbumID=getIntent().getStringExtra("AlbumID");
		RIA = new RemoteImgGetAndSave(this);
		allData = new ArrayList<Map<String, String>>();
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		initView();
		
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载...");
		// Without a network only a toast is shown, and the grid stays empty until a pull.
		if(NetWorkTool.checkNetWorkStatus(getApplicationContext())){
			pd.show();
			getData();
		}else{
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
		}
		
		
		rl_titlebar_back.setOnClickListener(this);
	}

	private void initView() {
		rl_titlebar_back= (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("投票");
		
		pullviewFood=(PullToRefreshViewFood) findViewById(R.id.pullview_food);
		// 设置可以下拉刷新
		pullviewFood.setOnHeaderRefreshListener(this);
		pullviewFood.setOnFooterRefreshListener(this);
		gv_toupiao=(GridView) findViewById(R.id.gv_toupiao);
		gridAdapter= new GridAdapter(this);
		gv_toupiao.setAdapter(gridAdapter);
	}
	
	private  void getData(){
		// A pull's delayed task may still come here after onDestroy has dropped allData.
		if (allData == null) {
			return;
		}
		
		
		
		// The network call runs off the main thread, and parsed rows reach allData only through
		// the handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A batch of its own, so a fetch that overlaps another one never shares its list.
				List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
				// "down" asks for the first 10 rows. "up" passes allData.size() as AlreadyTop so
				// the server skips rows already shown: with 10 rows held, AlreadyTop=10.
				if(state.equals("down")){
					URL="http://media.example/Interface/Getinfo.ashx?type=GetMediaAlbumsShangLaXiaLa&albumsId="+AlbumID+"&defaultTop=&AlreadyTop=&GetNum=10";
				}
				else if(state.equals("up")){
					URL="http://media.example/Interface/Getinfo.ashx?type=GetMediaAlbumsShangLaXiaLa&albumsId="+AlbumID+"&defaultTop=12&AlreadyTop="+allData.size()+"&GetNum=";
				}
				
				String result =NetWorkTool.GetJsonStrByURL(URL);
				
				// An empty or null answer during a pull-up means there is no more data (222).
				// Otherwise it counts as a failure (333).
				if(result!=null&&!result.equals("")){
					try {
						JSONArray jsonArray = new JSONArray(result);
						// JSONObject.get throws JSONException for a missing key, so one incomplete
						// object sends 333 for the whole page. A JSON null value is stored as the
						// text "null".
						for(int j=0;j<jsonArray.length();j++){
							JSONObject jsonObject=jsonArray.getJSONObject(j);
							Map<String, String > map = new HashMap<String, String>();
							map.put("ID", jsonObject.get("ID").toString());
							map.put("data", jsonObject.get("data").toString());
							map.put("Detail", jsonObject.get("Detail").toString());
							map.put("ID2", jsonObject.get("ID2").toString());
							map.put("UploadDate", jsonObject.get("UploadDate").toString());
							map.put("UserName", jsonObject.get("UserName").toString());
							map.put("Name", jsonObject.get("Name").toString());
							map.put("ImageUrl", jsonObject.get("ImageUrl").toString());
							map.put("mediourl", jsonObject.get("mediourl").toString());
							map.put("videourl", jsonObject.get("videourl").toString());
							map.put("IsPublic", jsonObject.get("IsPublic").toString());
							map.put("fileSize", jsonObject.get("fileSize").toString());
							map.put("digCount", jsonObject.get("digCount").toString());
							batch.add(map);
						}

						// The batch is posted only after the whole array has parsed, so the list
						// gets all of a page or none of it.
						handler.obtainMessage(111, batch).sendToTarget();

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(333);
					}
				}else if(state.equals("up")){
					handler.sendEmptyMessage(222);
				}else{
					handler.sendEmptyMessage(333);
				}
			}
		}).start();
		
		
		
		
	}
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a vote for the media ID under the user name and reads only the first element of the
	 * answer. If ID is not "-1" and Count is not "-2", it posts 444. A Count of "-2" posts 555
	 * whatever the ID. Anything else, or an empty answer, posts 666. For example ID "5", Count
	 * "-2" gives 555, and ID "-1", Count "3" gives 666.
	 */
	private void GetZan(final String username, final String ID, final int pos){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://media.example/Interface/Getinfo.ashx?type=GetMediaSustain&mediaId="+ID+"&username="+username;
				String result = NetWorkTool.GetJsonStrByURL(url);
				if(result!=null&&!result.equals("")){
					try {
						JSONArray jsonArray=new JSONArray(result);
						// An empty array makes getJSONObject(0) throw, which also ends in 666.
						JSONObject jsonObject=jsonArray.getJSONObject(0);
						String id=jsonObject.getString("ID");
						String count= jsonObject.getString("Count");
						Log.i("赞------", result);
						if(id!=null&&!id.equals("-1")&&!count.equals("-2")){
							Message message = new Message();
							message.arg1= Integer.parseInt(count);
							message.arg2= pos;
							handler.sendEmptyMessage(444);
						}else if(id!=null&&count.equals("-2")){
							
							handler.sendEmptyMessage(555);
						}else{
							handler.sendEmptyMessage(666);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(666);
						e.printStackTrace();
					}
				}else {
					handler.sendEmptyMessage(666);
				}
			}
		}).start();
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshViewFood view) {
		state = "up";
		pullviewFood.postDelayed(new Runnable() {

			@Override
			public void run() {
				getData(); // 加载更多
				pullviewFood.onFooterRefreshComplete(); // 加载刷新完成
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshViewFood view) {
		state = "down";
		pullviewFood.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(); // 重新加载最新数据
				pullviewFood.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allData != null) {
			allData.clear();
			allData = null;
		}
		
	}
	
	
	/**
	 * Reads allData directly, so it shows whatever the handler last put there and needs
	 * notifyDataSetChanged after each change.
	 */
	class GridAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context context;

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allData.size();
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
			// Every read of a row below goes through this field, which equals the position
			// parameter during this call.
			ToupiaoIndexAct.this.position= position;
			GridViewHolder gridViewHolder;
			// A fresh item layout is inflated only when there is no view to recycle. Its looked-up
			// views are kept in the tag so reuse skips findViewById.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.activity_toupiao_item, null);
				gridViewHolder= new GridViewHolder();
				gridViewHolder.iv_toupiao_img=(ImageView) convertView.findViewById(R.id.iv_toupiao_img);
				gridViewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				gridViewHolder.tp_nums=(TextView) convertView.findViewById(R.id.tp_nums);
				gridViewHolder.tp_ding=(ImageView) convertView.findViewById(R.id.tp_zan);
				gridViewHolder.toupiao_zan=(RelativeLayout) convertView.findViewById(R.id.toupiao_zan);
				convertView.setTag(gridViewHolder);
			}else{
				gridViewHolder= (GridViewHolder) convertView.getTag();
			}
			//设置图片
			String ImgUrl=allData.get(ToupiaoIndexAct.this.position).get("ImageUrl");
			// An empty or missing URL gets the fallback background instead of a remote image.
			if(ImgUrl!=null&&!(ImgUrl.equals(""))){
				RIA.DisplayImages(ImgUrl, gridViewHolder.iv_toupiao_img);
			}else{
				gridViewHolder.iv_toupiao_img.setBackgroundResource(R.drawable.bg);
			}
			//设置属性
			gridViewHolder.tv_title.setText(allData.get(ToupiaoIndexAct.this.position).get("Name"));
			String tp=allData.get(ToupiaoIndexAct.this.position).get("digCount");
			// The raw digCount text is formatted by StringUtils.intFormat before "票" is appended.
			String num=StringUtils.intFormat(tp);
			gridViewHolder.tp_nums.setText(num+"票");
			// A new listener on each bind captures this row's position, so a recycled view acts on
			// the row it now shows.
			gridViewHolder.toupiao_zan.setOnClickListener(new Myclic(ToupiaoIndexAct.this.position));
			
			//点击图片跳转视频详情
			gridViewHolder.iv_toupiao_img.setOnClickListener(new Myclic(ToupiaoIndexAct.this.position));
			return convertView;
		}
		/**
		 * One listener class serves both the vote area and the image; onClick chooses the action
		 * by view ID and reads allData at click time.
		 */
		class Myclic implements View.OnClickListener{
			private int pos;

			public Myclic(int pos) {
				this.pos= pos;
			}
			@Override
			public void onClick(View v) {
				// Both actions need a network; without one only a toast is shown.
				if(NetWorkTool.checkNetWorkStatus(getApplicationContext())){
					switch (v.getId()) {
					case R.id.toupiao_zan:  //投票，未登录时跳转登录
						// An empty UserName in the "USERINFO" preferences means no login, so the
						// login screen opens instead of a vote.
						String username=sp.getString("UserName", "");
						if(username!=null&&!username.equals("")){
							String id=allData.get(pos).get("ID");
							GetZan(username, id, pos);
						}else{
							Intent intent = new Intent(ToupiaoIndexAct.this,LoginActivity.class);
							startActivity(intent);
						}
						break;
					case R.id.iv_toupiao_img:  //跳转视频详情
						// The row's Name and ID go to the detail screen as the "Title" and "ID"
						// extras.
						Intent intent = new Intent(getApplicationContext(), VideoMainActivity.class);
						intent.putExtra("Title", allData.get(pos).get("Name"));
						intent.putExtra("ID", allData.get(pos).get("ID"));
						startActivity(intent);
						break;
					}
				}else{
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Holds the five views found in one item layout. tp_ding holds the view whose ID is tp_zan.
	 */
	static class GridViewHolder{
		private TextView tv_title;   //标题
		private TextView tp_nums;   //点赞个数
		private ImageView iv_toupiao_img;  //内容
		private ImageView tp_ding;   //点赞
		private RelativeLayout toupiao_zan;
	}
}
