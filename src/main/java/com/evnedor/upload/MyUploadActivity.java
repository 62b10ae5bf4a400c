/*
 * Lists the media the logged-in user has uploaded and opens a tapped item in VideoMainActivity
 * with its ID and Name. onCreate reads the user name from the "USERINFO" preferences and starts a
 * worker thread. The worker requests a JSON array from the server and repeats until a non-empty
 * array arrives or the loop flag is cleared. Each array object becomes a HashMap of string fields
 * in listdatas, which the worker fills and the adapter reads on the main thread. The worker then
 * posts 222, and the handler attaches a MyAdapter; it posts 111 when it meets an entry whose ID is
 * "-1".
 */
package com.evnedor.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.vediodetail.VideoMainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadActivity extends Activity{
	
	Button paisheyiduan;
	Button quxiao;
	Button xuanzeyiduan;
	ListView listview = null;
	/**
	 * Filled by the worker thread and read by the adapter on the main thread; row order follows
	 * the order of the JSON array.
	 */
	ArrayList<HashMap<String, String>> listdatas = null;
	Button bt = null;
	private String UID = "";
	private String username = "";
	private SharedPreferences usersp;
	private RemoteImgGetAndSave riga;
	private ProgressDialog prodialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.myupload_activity_layout); 
	    listview = (ListView)findViewById(R.id.listvew);
		listdatas = new ArrayList<HashMap<String, String>>();
		usersp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		UID = usersp.getString("ID", "");
		// Defaults to an empty string when nothing is stored; it is appended to the request URL as
		// it is.
		username =  usersp.getString("UserName", "");
		riga = new RemoteImgGetAndSave(this);
		listview.setVerticalScrollBarEnabled(false);
		prodialog = new ProgressDialog(this);
		// The handler dismisses this dialog only when it is showing.
		prodialog.setMessage("登录中...");
		getListDatas();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent  intent = new Intent(getApplicationContext(),VideoMainActivity.class);
				// The row position indexes listdatas directly because the adapter
				// reads listdatas by the same position.
				intent.putExtra("ID", listdatas.get(position).get("ID"));
				intent.putExtra("Title", listdatas.get(position).get("Name"));
				startActivity(intent);
			}
		});
		
		 
	}
	
	
	/**
	 * Loop flag for mRunnable. It is cleared once a non-empty array is parsed, when the handler
	 * runs, or when the screen is destroyed.
	 */
	public boolean boolthread = true;
	public void getListDatas(){
		// Each call starts a new thread running the same mRunnable, which shares listdatas and
		// boolthread with any other such thread.
		new Thread(mRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag lets the worker leave its loop once its current request returns.
		boolthread = false;
		super.onDestroy();
	}

	public Runnable mRunnable = new Runnable() {
		public void run() {
			while(boolthread){
			// Cleared on every pass. When the response is null or the array is empty, the loop
			// runs again at once with no pause.
			listdatas.clear();
			String url = "http://media.example/Interface/Getinfo.ashx?type=mymedia&forapp=1&username="+username;
			String jsonstr = NetWorkTool.GetJsonStrByURL(url);
			if(jsonstr!=null){
				JSONArray jsonarray;
				try {
					jsonarray = new JSONArray(jsonstr);
					if (jsonarray.length() > 0) {
						// Cleared before parsing, so this pass is the last one even if a later get
						// throws.
						boolthread = false;
						for(int i=0;i<jsonarray.length();i++){
							JSONObject  jsonobj = jsonarray.getJSONObject(i);
							// Matches only when ID is the JSON string "-1", because a numeric -1
							// does not equal a String. After the break, the 222 below is still
							// sent, so the handler shows the toast and then an adapter over the
							// rows parsed before the marker. When the marker comes first, that
							// list is empty.
							if(jsonobj.get("ID").equals("-1")){
								handler.sendEmptyMessage(111);
								break;
							}
							HashMap<String, String> map = new HashMap<String, String>();
							// JSONObject.get throws JSONException for a missing key. The catch
							// below then skips the 222 message, so no adapter is set and listdatas
							// keeps the rows parsed so far; the loop has already been stopped.
							map.put("ID", jsonobj.get("ID").toString());
							map.put("data", jsonobj.get("data").toString());
							map.put("Detail", jsonobj.get("Detail").toString());
							map.put("UploadDate", jsonobj.get("UploadDate").toString());
							map.put("Name", jsonobj.get("Name").toString());
							map.put("ImageUrl", jsonobj.get("ImageUrl").toString());
							map.put("mediourl", jsonobj.get("mediourl").toString());
							map.put("fileSize", jsonobj.get("fileSize").toString());
							map.put("videourl", jsonobj.get("videourl").toString());
							map.put("digCount", jsonobj.get("digCount").toString());
							map.put("PaiCount", jsonobj.get("PaiCount").toString());
							map.put("TotalView", jsonobj.get("TotalView").toString());
							map.put("channelName", jsonobj.get("channelName").toString());
							listdatas.add(map);
						}
						
						handler.sendEmptyMessage(222);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			 }
			}
		}
   };
  
   
   /**
    * Created with the no-argument constructor while the activity is built on the main thread, so
    * handleMessage runs on that thread and may touch views.
    */
   private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(prodialog!=null&&prodialog.isShowing()){
				prodialog.dismiss();
			}
			// Stops the worker loop whichever message arrives.
			boolthread=false;
			switch (msg.what) {
			case 111:
				Toast.makeText(MyUploadActivity.this, "无数据", Toast.LENGTH_LONG).show();
				break;
			case 222:
				// The adapter reads listdatas directly, so getCount follows the list's current
				// size.
				MyAdapter myAdapter = new MyAdapter(MyUploadActivity.this);
				listview.setAdapter(myAdapter);
				break;
			}
		}
	};
   
   private class MyAdapter extends BaseAdapter {
	   Context context = null;
	   LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listdatas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its ViewHold tag when one is given; otherwise it inflates the row
		 * layout and stores the child views in a new ViewHold.
		 */
		@SuppressLint("SimpleDateFormat") public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.myupload_item_layout, null);
				holder = new ViewHold();
				holder.iv_act_item = (ImageView) convertView.findViewById(R.id.imgview);
				holder.tv_act_item = (TextView) convertView.findViewById(R.id.text_miaoshu); 
				holder.tv_act_content = (TextView) convertView.findViewById(R.id.text_time); 
				holder.tv_yanyuan = (TextView)  convertView.findViewById(R.id.tv_yanyuan);
				holder.num_ding = (TextView)  convertView.findViewById(R.id.num_ding);
				holder.num_cai = (TextView)  convertView.findViewById(R.id.num_cai);
				holder.num_play = (TextView)  convertView.findViewById(R.id.num_play);
				convertView.setTag(holder);					
			} else {
				holder = (ViewHold) convertView.getTag();
			}
			
			String imageurl = listdatas.get(position).get("ImageUrl").toString();
			if(imageurl!=null&&!imageurl.equals("")){
			try {
				// If DisplayImages throws, the row falls back to the img drawable; an empty URL
				// uses the bg drawable instead.
				riga.DisplayImages(imageurl, holder.iv_act_item);
			} catch (Exception e) {
				e.printStackTrace();
				Drawable fullimage = context.getResources().getDrawable(R.drawable.img); 
				holder.iv_act_item.setBackgroundDrawable(fullimage);
			    } 
			}else{
				Drawable fullimage = context.getResources().getDrawable(R.drawable.bg); 
				holder.iv_act_item.setBackgroundDrawable(fullimage);
			}
			holder.tv_act_item.setText(listdatas.get(position).get("Name").toString());
			int hour = 0;
	     	int minute = 0;
	     	int second = 0;
	     	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	     	try {
				// The fileSize field is parsed as a date-time, and only its time of day is used as
				// a duration. For a time part of 01:05:09, hour is 1, minute is 5 and second is 9.
				Date date = sdf.parse(listdatas.get(position).get("fileSize").toString());
				hour = date.getHours();
	        	minute = date.getMinutes();
	        	second = date.getSeconds();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	     	String displaytime = "";
			// Hours are folded into minutes, so the example above shows "65分9秒". A zero hour drops
			// to minutes and seconds, and a failed parse leaves all three at zero, which shows
			// "0秒".
			if(hour!=0){
				displaytime = String.valueOf(hour*60+minute)+"分"+second+"秒";
			}else if(minute!=0){
				displaytime = minute+"分"+second+"秒";
			}else{
				displaytime = second+"秒";
			}
			
			holder.tv_act_content.setText(displaytime);
		    holder.num_ding.setText(listdatas.get(position).get("digCount").toString());
		    holder.num_cai.setText(listdatas.get(position).get("PaiCount").toString());
		    holder.num_play.setText(listdatas.get(position).get("TotalView").toString()+"次播放");
		    holder.tv_yanyuan.setText(listdatas.get(position).get("channelName").toString());
			return convertView;

		}
	}
   
	/**
	 * Stored as the tag of convertView so that getView looks up each inflated row's child views
	 * only once.
	 */
	public class ViewHold {
		public ImageView iv_act_item;//视频缩略图
		public TextView  tv_act_item, tv_act_content,cha_tv_time,tv_yanyuan,num_ding,num_cai,num_play;
	}
}
