/*
 * Shows the user's personal space screen: a header with avatar, nickname and score read from the
 * "USERINFO" preferences, above a seven-row menu list whose rows open other screens. onCreate
 * builds the views and shows the avatar from a local file or by a remote download. onResume clears
 * the count map and starts a worker thread that fetches media and package counts, then posts
 * message 0 so the main-thread handler can merge them with local data and redraw the list. Tapping
 * the avatar opens a popup whose camera, gallery and crop results arrive in onActivityResult. The
 * cropped bitmap is saved, uploaded on a worker thread, and the outcome is posted to the handler
 * as message 333 or 444.
 */
package com.evnedor.tmip.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.evnedor.dao.ShouCang_XinXiDao;
import com.evnedor.tmip.R;
import com.evnedor.tmip.bofanglishi.BoFangHistoryActivity;
import com.evnedor.tmip.bofanglishi.HistoryDetailDao;
import com.evnedor.tmip.jifen.JiFenBrowser_Activity;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.setting.SettingActivity;
import com.evnedor.tmip.shoucang.SCMain;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.view.CustomProgressDialog;
import com.evnedor.upload.MyUploadActivity;
import com.evnedor.upload.UploadMain;
import com.evnedor.upload.Upload_file;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的空间
 */
public class MySelfCenterActivity extends Activity implements View.OnClickListener {
	private ShouCang_XinXiDao SCDao; // 收藏信息DAO
	private TextView tv_title, tv_jifen,tv_nickname;
	private TextView user_jifen;
	private RelativeLayout rl_titlebar_back;
	private OpenPopupwindow opp = null;
	private OpenChangeNickNameWindow ocnn = null;
	/**
	 * Holds the "packCount" and "mediaCount" strings; the fetch thread fills it and the handler
	 * and adapter read it. onResume replaces it with an empty map, so rows show "暂无记录" until a
	 * fetch completes.
	 */
	private Map<String, String> Strcount;
	private SharedPreferences sp;
	// 头像链接
	private String imgUrl;
	private ListView listView;
	private CustomProgressDialog pd;
	private HistoryDetailDao hdDao;
	private String ID;
	/**
	 * The user name is appended to this URL in onResume; getCount expects the reply to be a JSON
	 * array whose first object carries both counts.
	 */
	private String Url = "http://media.example/Interface/Getinfo.ashx?type=GetMyMediaPackCount&userName=";
	private String username;
	private MyAdapter myAdapter;
	private LayoutInflater inflater;
	private HeadPortraitFileUtil hpfu;
	private Bitmap photo;
	private ImageView portrait;
	private RemoteImgGetAndSave RIGS;
	/**
	 * Parallel to ivresources: adapter row i uses tvnames[i] with ivresources[i], so both arrays
	 * must keep the same order and length.
	 */
	private String[] tvnames = { "我的视频", "上传视频", "观看记录", "我的收藏", "积分兑换",
			"积分任务", "设置" };
	private int[] ivresources = { R.drawable.myself_myshipin_bg,
			R.drawable.myself_center_shangchuan, R.drawable.myself_guankanjilu,
			R.drawable.myself_center_shoucang, R.drawable.myself_jifenduihuan,
			R.drawable.myself_jifenrenwu, R.drawable.myself_center_shezhi, };

	/**
	 * Runs on the main thread, so the worker threads post message codes here instead of touching
	 * views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求完成
			case 0:
				// The server pack count is added to the number of rows in the local favorites
				// table, e.g. server "5" plus 3 local rows gives "8" in the "我的收藏" row.
				SCDao = new ShouCang_XinXiDao(MySelfCenterActivity.this);
				Cursor cursor = SCDao.getAll();
				int packcount = cursor.getCount();
				cursor.close();
				int pcount = Integer.parseInt(Strcount.get("packCount"))
						+ packcount;
				Strcount.put("packCount", pcount + "");
				myAdapter.notifyDataSetChanged();
				break;
			case 333:
				if (pd != null || pd.isShowing()) {
					pd.dismiss();
				}
				// imgUrl is set by the upload thread before it posts 333. The new icon is shown
				// from the local file that hpfu.getImage fetched for the stored UserIcon URL.
				if (imgUrl != null) {
					Toast.makeText(getApplicationContext(), "上传头像成功！",
							Toast.LENGTH_SHORT).show();
					boolean iconMissing = false;
					String iconUrl = sp.getString("UserIcon", null);
					if (iconUrl != null) {
						String path = hpfu.getRealPath(StringUtil
								.getIconName(iconUrl));
						if (path != null) {
							// 有头像
							Bitmap bm = BitmapFactory.decodeFile(path);
							portrait.setImageBitmap(bm);
						} else {
							iconMissing = true;
						}
					} else {
						iconMissing = true;
					}
					if (iconMissing) {
						// 没有头像
						Toast.makeText(getApplicationContext(), "获取头像失败！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "上传头像失败！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 444:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "上传头像失败！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myselfcenter);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);

		tv_title = (TextView) findViewById(R.id.titlebar_title);
		hpfu = new HeadPortraitFileUtil(this);
		tv_title.setText("我的空间");
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setOnClickListener(this);
		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		ID = sp.getString("ID", "");
		username = sp.getString("UserName", "");
		hdDao = new HistoryDetailDao(this);

		initWidget();
		// When UserIcon is stored, the local copy is tried first and the remote download is used
		// only when no local path is found. With no stored icon, the default drawable is shown.
		String iconUrl = sp.getString("UserIcon", null);
		if (iconUrl != null && !iconUrl.equals("")) {
			String path = hpfu.getRealPath(StringUtil.getIconName(iconUrl));
			if (path != null) {
				// 有头像
				Bitmap bm = BitmapFactory.decodeFile(path);
				portrait.setImageBitmap(bm);
			} else {
				// 本地无头像，有网络时下载
				if (NetWorkTool.checkNetWorkStatus(this)) {
					RIGS = new RemoteImgGetAndSave(this);
					RIGS.DisplayImages(iconUrl, portrait);
				} else {
					handler.sendEmptyMessage(555);
				}
			}
		} else {
			portrait.setImageResource(R.drawable.myself_portrait);
		}
		initListener();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A new empty map is made on each resume, so counts from an earlier visit are not shown
		// while the new request is running.
		Strcount = new HashMap<String, String>();
		myAdapter.notifyDataSetChanged();
		if (username != null && !username.equals("")) {
			String url = Url + username;
			getCount(url);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches the counts on a new thread. On an empty reply or bad JSON no message is posted, and
	 * the rows keep "暂无记录".
	 */
	private void getCount(final String url) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = NetWorkTool.GetJsonStrByURL(url);
				if (result != null && !result.equals("")) {
					try {
						JSONArray ja = new JSONArray(result);
						JSONObject jo = ja.getJSONObject(0);
						Strcount.put("packCount", jo.get("packCount")
								.toString());
						Strcount.put("mediaCount", jo.get("mediaCount")
								.toString());
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	private void initListener() {
		tv_nickname.setOnClickListener(this);
		portrait.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header view added in initWidget as 0, so click position n
				// matches adapter row n-1: position 1 is "我的视频", and position 7 is "设置".
				switch (position) {
				case 1:// 我的视频
					Intent intent1 = new Intent(getApplicationContext(),
							UploadMain.class);
					startActivity(intent1);
					break;
				case 2:// 上传视频
					Intent intent2 = new Intent(getApplicationContext(),
							Upload_file.class);
					startActivity(intent2);
					break;
				case 3:// 观看记录
					Intent intent3 = new Intent(getApplicationContext(),
							BoFangHistoryActivity.class);
					startActivity(intent3);
					break;
				case 4:// 我的收藏
					Intent intent4 = new Intent(getApplicationContext(),
							SCMain.class);
					startActivity(intent4);
					break;
				case 5:// 积分兑换
					Intent intent5 = new Intent(getApplicationContext(),
							JiFenBrowser_Activity.class);
					startActivity(intent5);
					break;
				case 6:// 积分任务
					Intent intent6 = new Intent(getApplicationContext(),
							JiFenBrowser_Activity.class);
					startActivity(intent6);
					break;
				case 7://设置
					
					Intent intent7 = new Intent(getApplicationContext(),
							SettingActivity.class);
					startActivity(intent7);
					break;
				default:
					break;
				}

			}
		});

	}

	/**
	 * Must run before initListener and before the avatar code in onCreate, because it assigns
	 * portrait, tv_nickname and listView, which those steps use.
	 */
	private void initWidget() {
		listView = (ListView) findViewById(R.id.myself_listview);
		opp = new OpenPopupwindow(this);
		// 头布局初始化
		inflater = LayoutInflater.from(this);
		View headView = inflater.inflate(R.layout.myself_headview_layout, null);
		user_jifen = (TextView) headView.findViewById(R.id.user_jifen);
		portrait = (ImageView) headView.findViewById(R.id.myself_portrait);
		tv_nickname = (TextView) headView.findViewById(R.id.user_nickname);
		String score = sp.getString("Score", "");
		if (score != null && !score.equals("")) {
			user_jifen.setText("积分：" + score);
		}
		String nname = sp.getString("NickName", "nick");
		// "nick" is the default when no NickName is stored. That value, an empty string or "用户"
		// all fall back to the placeholder text.
		if (nname != null && !nname.equals("nick") && !nname.equals("用户") && !nname.equals(""))
		{
			
			tv_nickname.setText(nname);
		}else
		{
			tv_nickname.setText("用户昵称");
		}
		// The header is added before setAdapter, which is why list click positions are shifted by
		// one relative to the adapter rows.
		listView.addHeaderView(headView);

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.myself_portrait:
			// Both popups are anchored to the root layout of this screen. The avatar popup's
			// camera, gallery and crop results return through onActivityResult.
			opp.showPopup(findViewById(R.id.myselfcenter));
			break;	
		case R.id.user_nickname:
			ocnn= new OpenChangeNickNameWindow(this);
			ocnn.showPopup(findViewById(R.id.myselfcenter));
			break;
		default:
			break;
		}
	}

	/**
	 * 我的下载
	 */
	private void myxiazai() {
	}

	/**
	 * 我的上传
	 */
	private void myshangchuan() {
		Intent intent = new Intent(getApplicationContext(),
				MyUploadActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的收藏
	 */
	private void myshoucang() {

	}

	/**
	 * 登录
	 */
	private void login() {

	}

	/**
	 * Handles three request codes in sequence. A camera shot is read from temp.jpg on external
	 * storage and passed to cropping. A gallery pick passes its Uri to cropping. The crop result
	 * carries the bitmap in the "data" extra, which is saved and uploaded. Any exception on the
	 * main thread is reported to the handler as 444.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File temp = null;
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		try {
			// This check comes before the null test on data, so the camera result is handled even
			// when the camera returns no intent.
			if (requestCode == OpenPopupwindow.PHOTOHRAPH) {
				temp = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				opp.startPhotoZoom(Uri.fromFile(temp));
			}

			if (data == null) {
				return;
			}
			if (requestCode == OpenPopupwindow.PHOTOZOOM) {
				opp.startPhotoZoom(data.getData());
			}
			if (requestCode == OpenPopupwindow.PHOTORESOULT) {
				if (pd == null) {
					pd = CustomProgressDialog.createDialog(this);
					pd.setMessage("正在上传头像...");
				}
				// The dialog is created once and reused for later uploads; the handler dismisses
				// it when message 333 or 444 arrives.
				pd.show();
				Bundle extras = data.getExtras();
				if (extras != null) {
					photo = extras.getParcelable("data");
					// The bitmap is saved under the file name of the head portrait path, so the
					// upload thread sends that same file.
					final File file = hpfu.getHeadPortraitPath();
					String filename = StringUtil.getIconName(file
							.getAbsolutePath());
					hpfu.savePicture(photo, filename);

					if (temp != null && !temp.exists()) {
						temp.delete();
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							String url = "http://userinfo.example/Interface_MY22/IUserInfo.ashx?type=UploadIcon&UserID="
									+ ID;
							try {
								// A non-empty returned URL counts as success. It is stored as
								// UserIcon and fetched locally before posting 333, so the handler
								// can find the file. An empty result or any exception posts 444.
								imgUrl = hpfu.uploadFile(url, file);
								if (imgUrl != null && !imgUrl.equals("")) {
									SharedPreferences.Editor et = sp.edit();
									et.putString("UserIcon", imgUrl);
									et.commit();
									hpfu.getImage(imgUrl);
									handler.sendEmptyMessage(333);
								} else {
									handler.sendEmptyMessage(444);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(444);
							}

						}
					}).start();

				}
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(444);
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from ivresources, so the arrays and the position branches in
			// getView must stay in step.
			return ivresources.length;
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
			ViewHolder holder = null;
			// 每次都重新创建条目视图
			if (null == holder) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myself_center_item,
						null);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_tag = (TextView) convertView.findViewById(R.id.tv);
				holder.tv_jilu = (TextView) convertView
						.findViewById(R.id.jilu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv.setBackgroundResource(ivresources[position]);
			holder.tv_tag.setText(tvnames[position]);
			// Each row picks its subtitle by position: 0 shows the server media count, 2 the local
			// play-history size, 3 the merged pack count, and 5 the stored "NoCompleted" value.
			// Rows 1, 4 and 6 hide the subtitle.
			if (position == 0) {
				String mcount = Strcount.get("mediaCount");
				// "-1", "0", null and an empty string all show "暂无记录". For example, "12" becomes
				// "共12条记录".
				if (mcount != null && !mcount.equals("")
						&& !mcount.equals("-1") && !mcount.equals("0")) {
					holder.tv_jilu.setText("共" + mcount + "条记录");
				} else {
					holder.tv_jilu.setText("暂无记录");
				}
			} else if (position == 1) {
				holder.tv_jilu.setVisibility(View.GONE);
			} else if (position == 2) {
				// Queries the history table each time this row is drawn, so the row shows the
				// current size after returning from other screens.
				String bcount = hdDao.getAll().size() + "";
				if (bcount != null && !bcount.equals("")
						&& !bcount.trim().equals("0")) {
					holder.tv_jilu.setText("共" + bcount + "条记录");
				} else {
					holder.tv_jilu.setText("暂无记录");
				}
			} else if (position == 3) {
				String pcount = Strcount.get("packCount");
				if (pcount != null && !pcount.equals("")
						&& !pcount.equals("-1")) {
					holder.tv_jilu.setText("共" + pcount + "条记录");
				} else {
					holder.tv_jilu.setText("暂无记录");
				}
			} else if (position == 4 || position == 6) {
				holder.tv_jilu.setVisibility(View.GONE);
			} else if (position == 5) {
				String rcount = sp.getString("NoCompleted", "");
				if (rcount != null && !rcount.equals("") && !rcount.equals("0")) {
					holder.tv_jilu.setText("共" + rcount + "条记录");
				} else {
					holder.tv_jilu.setText("暂无记录");
				}
			}
			return convertView;
		}
	}

	private class ViewHolder {
		private ImageView iv;
		private TextView tv_tag;
		private TextView tv_jilu;
	}

}
