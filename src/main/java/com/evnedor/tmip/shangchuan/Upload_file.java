/*
 * Lets the user choose or record a video, fill in a title, description and channel, and then
 * upload the file in the background. The channel list comes from an HTTP JSON request on a worker
 * thread, and `handler` shows it in a drop-down. Pressing upload validates the form and saves or
 * updates a draft record through `GaoJianDao`. It then posts a progress notification and streams
 * the file over a raw socket on a new thread. `UploadLogService` keeps the server-issued source id
 * per record, so the server can report an offset to resume from, and `MyHandler` receives the
 * progress, end and failure messages.
 */
package com.evnedor.tmip.shangchuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.bean.PD_bean;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.util.StreamTool;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbdao.UploadLogService;
import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qd.recorder.FFmpegRecorderActivity;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上传文件
 */
public class Upload_file extends Activity implements View.OnClickListener {

	private ArrayList<PD_bean> PD_LIST;
	private ImageView image;
	private CheckBox check;
	private EditText sp_fenlei, sp_fenlei1, sp_name, edit_info;
	private String print_name;
	private Button sub_mit, upload;
	private ImageButton sp_button, titlebar_back;
	/**
	 * Empty strings, not null, so `equals`, `indexOf` and `new File` on these never see null
	 * before a video is chosen.
	 */
	private String img_path = "", img_name = "", video_path = "";
	private Bitmap obitmap = null;
	private MediaMetadataRetriever retriever;
	/**
	 * Non-empty only when editing an existing draft, and then it must parse as an int record id
	 * for the upload branch.
	 */
	private String ID = "";
	private String pindao_ID;
	private String chile_pindao_ID;
	private boolean RequestFails = false;
	private ListView fenlei, fenlei1;
	public static String UserName = "";
	private ProgressDialog pdialog = null;
	private String USER_ID;
	private TextView titlebar_title;
	private String title;
	private static int qufen;
	private GaoJianDao gaojianDao = null;
	/**
	 * Set to 1 by every path that obtains a video; `CheckInput` refuses to upload while it is 0.
	 */
	private int hasVideo = 0;//是否选择了视频 0没选  1选了
	private String saveID; // 文件服务器编号

	/**
	 * Static and replaced with a fresh one-element list on each upload, so it holds only the most
	 * recent video.
	 */
	public static List<DownLoadBean> downLoadList = new ArrayList<DownLoadBean>();
	private UploadLogService logService;
	private NotificationManager mNM = null;
	private Notification notification = null;
	public final static int UPLOADING = 999;
	public final static int REFRESH = 888;
	private static final int UPLOADED_END = 777;
	/**
	 * Runs on the main thread for the channel-loading worker: 111 means `PD_LIST` was filled and
	 * the popup can be shown, 222 means the request returned null. Both clear `thread` so the
	 * worker's do-while loop ends after its current pass.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111:
				if (pdialog.isShowing() && pdialog != null) {
					pdialog.dismiss();
				}
				thread = false;
				fenlei.setAdapter(new SP_fenleiAdapter(Upload_file.this,
						PD_LIST));
				popchoose.showAsDropDown(sp_fenlei);
				break;
			case 222:
				thread = false;
				if (pdialog.isShowing() && pdialog != null) {
					pdialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The intent extra `video_path` lets another screen open this one with a video already chosen,
	 * which skips the picker. `LoadAsyncTask` then fetches the file-server id off the main thread.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_uploadfile1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);
		// Keeps the screen on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		logService = new UploadLogService(this);
		gaojianDao = GaoJianDao.getInstance(this);
		// 初始化控件
		initview();

		PD_LIST = new ArrayList<PD_bean>();

		String path = getIntent().getStringExtra("video_path");
		if (path != null && !"".equals(path)) {
			video_path = path;
			BitmapFactory.Options bOptions = new BitmapFactory.Options();
			bOptions.inJustDecodeBounds = true;
			obitmap = getVideoThumbnail(video_path, 120, 90,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			image.setImageBitmap(obitmap);
			sp_button.setVisibility(View.VISIBLE);
			hasVideo = 1;
		}
		// The user name is copied into the static `UserName` so it can be read without a Context.
		SharedPreferences preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
		UserName = preferences.getString("UserName", "");

		LoadAsyncTask loadAsyncTask = new LoadAsyncTask(this);
		loadAsyncTask.execute(1000);
	}

	protected void onResume() {
		super.onResume();
	}

	// 初始化控件
	public void initview() {
		image = (ImageView) findViewById(R.id.sp_url);
		check = (CheckBox) findViewById(R.id.check_);
		sp_fenlei = (EditText) findViewById(R.id.sp_fenlei);
		sp_fenlei1 = (EditText) findViewById(R.id.sp_fenlei1);
		sp_name = (EditText) findViewById(R.id.sp_name);
		edit_info = (EditText) findViewById(R.id.edit_info);
		sp_button = (ImageButton) findViewById(R.id.sp_button);
		upload = (Button) findViewById(R.id.upload);
		titlebar_back = (ImageButton) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("上传视频");
		retriever = new MediaMetadataRetriever();

		// `sp_fenlei1` gets this listener, but `onClick` has no case for its id, so tapping it
		// does nothing.
		image.setOnClickListener(this);
		upload.setOnClickListener(this);
		sp_fenlei.setOnClickListener(this);
		sp_fenlei1.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.sp_url:
			showPictureVideo();
			break;
		case R.id.sp_fenlei:
			show();
			break;
		case R.id.upload:// 上传按钮
			// The upload proceeds only if `CheckInput` has already shown a toast for any missing
			// field and returned true.
			if (CheckInput()) {
				// If the path contains `mnt/sdcard` and nothing exists there, the first
				// `/mnt/sdcard` prefix is rewritten to `/storage/sdcard0`. For example,
				// `/mnt/sdcard/DCIM/a.mp4` becomes `/storage/sdcard0/DCIM/a.mp4`.
				if (video_path.indexOf("mnt/sdcard") != -1
						&& !new File(video_path).exists()) {
					video_path = video_path.replaceFirst("/mnt/sdcard",
							"/storage/sdcard0");
				}
				// 获取用户名
				SharedPreferences share = getSharedPreferences(
						"USERINFO", Context.MODE_PRIVATE);
				String username = share.getString("UserName", "");

				downLoadList = new ArrayList<DownLoadBean>();
				downLoadList.add(new DownLoadBean(video_path));

				// `_id` is used three ways: as the draft's row id, as the notification id, and as
				// the key for the saved source id. Reusing the same record therefore reuses the
				// same notification and resume entry.
				int _id = 0;
				if (!ID.equals("")) { // 如果是编辑状态,根据编辑编号将原稿更新
					// 查询相应的记录
					_id = Integer.parseInt(ID);
					// Assumes `queryByID1` returns at least one row for an edited id; `get(0)`
					// throws on an empty list.
					Tb_GaoJian tb_GaoJian = gaojianDao.queryByID1(_id + "").get(
							0);
					// 取出视频地址,将修改过的地址添加上取出

					tb_GaoJian.setPath(video_path + ";");
					// 更新未上传的视频地址
					gaojianDao.update(tb_GaoJian);

				} else {
					// 获取时间
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String saveDate = sdf.format(new java.util.Date());
					// 保存变量
					Tb_GaoJian eGaoJian = new Tb_GaoJian(username, sp_name
							.getText().toString().trim(), pindao_ID + "",
							edit_info.getText().toString().trim(), "2",
							saveDate, -1, video_path + ";", "0");
					// 获取返回ID
					gaojianDao.insert(eGaoJian);
					// The new row's id is read back as the table's maximum id right after the
					// insert.
					_id = gaojianDao.getMaxId();
				}

				// 点击上传后直接返回主界面
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("视频上传将后台自动完成。请点确定按钮进行其他操作");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();

				// 显示通知
				notification = new Notification(R.drawable.ic_launcher, "正在上传...",
						System.currentTimeMillis());// 通知栏标题
				notification.contentView = new RemoteViews(getApplication()
						.getPackageName(), R.layout.soft_update_notification_item);
				notification.contentView.setProgressBar(
						R.id.notificationProgress, 100, 0, false);
				notification.contentView
						.setTextViewText(R.id.notificationTitle, downLoadList
								.get(0).getTitle());
				String str = sp_name.getText().toString().trim();
				String show = "";
				if (str.length() > 10) {
					str = str.substring(0, 10);
					show = str + "...";
				}
				notification.contentView.setTextViewText(
						R.id.notificationPercent, "已上传0%");
				Intent updateIntent = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				// Uses the record id as the notification id, so the later progress updates from
				// `MyHandler` can address this same notification.
				mNM.notify(_id, notification);

				UploadDataBean uploadDataBean = new UploadDataBean(sp_name
						.getText().toString().trim(), edit_info.getText()
						.toString().trim(), pindao_ID, username, ID);

				// `MyHandler` receives the notification, the list and the form data, so it can
				// update progress and act on completion after this activity finishes.
				uploadFile(downLoadList.get(0), _id, new MyHandler(_id, this,
						mNM, notification, downLoadList, uploadDataBean));
			}
			break;
		}
	}

	/**
	 * These fields are shared with the upload thread. A second upload started before the first
	 * ends would overwrite `head`, `length`, `currentlength` and `currentBean` under it.
	 */
	String souceid = null;
	String head = "";
	int length = 0;// 文件长度
	int currentlength = 0;
	private DownLoadBean currentBean = null;

	/**
	 * Builds a one-line header, reads the server's reply, and streams the file from the offset
	 * that reply gives. A null `bean` does nothing.
	 */
	private void uploadFile(final DownLoadBean bean, final int _id,
			final MyHandler myHandler) {

		if (bean != null) {
			length = (int) new File(bean.getPath()).length();
			String name = bean.getTitle();

			currentBean = bean;
			// 从数据库中获取到sourceid
			souceid = logService.getBindId(_id + "", bean);

			// With a 5,000,000-byte file titled `a.mp4` and no saved id, the header is
			// `Content-Length=5000000;filename=a.mp4;fileType=2;sourceid=` followed by CRLF.
			head = "Content-Length="
					+ new File(bean.getPath()).length()
					+ ";filename="
					+ name
					+ ";fileType="
					+ 2
					+ ";sourceid="
					+ (souceid == null ? "" : souceid)
						+ "\r\n";

			new Thread(new Runnable() {
				public void run() {
					try {
						// The host and port come from system properties, with the literal values
						// used when those properties are absent.
						Socket socket = new Socket(System.getProperty("tmip.upload.host", "203.0.113.10"), Integer.getInteger("tmip.upload.port", 8787));
						OutputStream outStream = socket.getOutputStream();
						outStream.write(head.getBytes());
						PushbackInputStream inStream = new PushbackInputStream(
								socket.getInputStream());
						// The reply must be one line of at least three `;`-separated `key=value`
						// fields: the source id, the resume offset and the server's file name.
						// Only the text after each `=` is used. Fewer fields make the indexing
						// throw, which lands in the catch and reports `FAILED`.
						String response = StreamTool.readLine(inStream);
						String[] items = response.split(";");
						String responseid = items[0].substring(items[0]
								.indexOf("=") + 1);
						String position_s = items[1].substring(items[1]
								.indexOf("=") + 1);
						String returnFileName = items[2].substring(items[2]
								.indexOf("=") + 1);

						// 将sourceid和文件信息保存进数据库中
						if (souceid == null) {
							logService.save(_id + "", responseid, bean);
						}

						// 开始上传
						RandomAccessFile fileInStream = new RandomAccessFile(
								currentBean.getPath(), "r");
						// Resumes at the server's offset. If the reply says position 1048576, the
						// first 1 MiB is skipped and `currentlength` starts there, so progress
						// counts the whole file.
						fileInStream.seek(Integer.valueOf(position_s));
						byte[] buffer = new byte[1024 * 50];
						int len = 0;
						currentlength = Integer.valueOf(position_s);
						// Sends 50 KiB chunks and posts one `REFRESH` message per chunk, with
						// bytes sent so far in `arg1`, the total in `arg2`, and the record id and
						// server file name in the bundle.
						while ((len = fileInStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);

							currentlength += len;

							Message msg = Message.obtain();
							msg.what = REFRESH;
							msg.arg1 = currentlength;
							msg.arg2 = length;
							msg.obj = currentBean.getTitle();
							msg.getData().putInt("cur_id", _id);
							msg.getData().putInt("type", 2);
							msg.getData().putString("returnFileName",
									returnFileName);
							myHandler.sendMessage(msg);
						}
						fileInStream.close();
						outStream.close();
						socket.close();
						// 上传完成后删除上传记录
						if (currentlength == new File(bean.getPath()).length()) {

							logService.delete(_id + "", bean);

							myHandler.sendEmptyMessage(UPLOADED_END);

						}

					} catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(MyHandler.FAILED);
					}
				}
			}).start();
		}
	}

	// 弹出下拉列表 显示可用频道
	private PopupWindow popchoose, popchoose_chile;

	/**
	 * Each call builds a new popup sized to the category field's width, shows a progress dialog,
	 * and starts a new worker thread. The popup appears from `handler` case 111, once data has
	 * arrived.
	 */
	public void show() {
		View chooseview = getLayoutInflater().inflate(
				R.layout.pop_zhufu_choose, null);
		fenlei = (ListView) chooseview.findViewById(R.id.zhufu_chooselist);
		popchoose = new PopupWindow(chooseview, sp_fenlei.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popchoose.setFocusable(true);
		popchoose.setBackgroundDrawable(new BitmapDrawable());

		pdialog = new ProgressDialog(this);
		pdialog.setMessage("加载数据...");
		pdialog.show();
		thread = true;
		new Thread(mrunable).start();

		fenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing a channel records its id for `CheckInput` and the upload, and resets
				// the sub-channel field to its prompt text.
				print_name = PD_LIST.get(position).getName();
				pindao_ID = PD_LIST.get(position).getID();
				sp_fenlei.setText(print_name);
				sp_fenlei1.setText("选择视频子频道");
				popchoose.dismiss();
			}
		});

	}

	private boolean thread = true;
	/**
	 * Requests the full channel list and parses the JSON array into `PD_LIST` with Gson. It
	 * repeats while `thread` is true, and `handler` sets that false after the first result, so
	 * normally one request is made.
	 */
	private Runnable mrunable = new Runnable() {
		@Override
		public void run() {
			do {
				String strURL = "http://video-portal.example/Interface/Getinfo.ashx?type=getallchan&forapp=1";
				String jsonArray = NetWorkTool.GetJsonStrByURL(strURL);
				if (jsonArray != null) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<PD_bean>>() {
					}.getType();

					PD_LIST = gson.fromJson(jsonArray, listType);
					handler.sendEmptyMessage(111);
				} else {
					handler.sendEmptyMessage(222);
				}
			} while (thread);

		}
	};

	/**
	 * Request code 200 is the system content picker, which returns a URI that is resolved to a
	 * file path. Request code 2000 is the recorder, which returns the path directly in the `path`
	 * extra. Other codes and non-OK results change nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Log.i("<<<<<<<<<<<<<<<<<<<<", "回调中的requestCode" + requestCode);
			if (requestCode == 200) {
				Log.i("tag1111", "选择视频");
				getContentResolver();
				Uri originalUri = data.getData(); // 获得视频的uri
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// A null cursor, a missing data column, an empty cursor or a null path all lead to
				// the toast and return, leaving the earlier video choice intact.
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index == -1 || !cursor.moveToFirst()
						|| cursor.getString(column_index) == null) {
					Toast.makeText(this, "无法读取该视频的路径", Toast.LENGTH_LONG).show();
					return;
				}
				video_path = cursor.getString(column_index); // 获得视频的path
				Log.i("video_path", video_path);
				retriever.setDataSource(video_path);
				String finame[] = video_path.split("/");
				String video_name = finame[finame.length - 1];

				BitmapFactory.Options bOptions = new BitmapFactory.Options();
				bOptions.inJustDecodeBounds = true;
				// 获取视频的第一帧图片
				obitmap = getVideoThumbnail(video_path, 120, 90,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				// 设置到ImageView上
				image.setImageBitmap(obitmap);
				sp_button.setVisibility(View.VISIBLE);
				hasVideo = 1;
			} else if (requestCode == 2000) {
				Log.i("tag1111", "拍摄视频视频");
				video_path = data.getStringExtra("path");
				// The duration argument 3 is neither `LENGTH_SHORT` nor `LENGTH_LONG`.
				Toast.makeText(getApplicationContext(), video_path, 3).show();
				Log.i("video_path", video_path);
				// 获取视频的第一帧图片
				obitmap = getVideoThumbnail(video_path, 120, 90,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				// 设置到ImageView上
				image.setImageBitmap(obitmap);
				sp_button.setVisibility(View.VISIBLE);
				hasVideo = 1;
			}
		}
	}

	/**
	 * Checks run in order: title, description, channel, then video. The first failure shows its
	 * toast and returns false. A channel id of `0` counts as no selection.
	 */
	private boolean CheckInput() {
		boolean flag = false;
		String ttitle = sp_name.getText().toString().trim();
		String ddesc = edit_info.getText().toString().trim();
		if (ttitle == null || ttitle.equals("") || ttitle == "") {
			Toast.makeText(this, "视频名称不能为空!", Toast.LENGTH_LONG).show();
			return flag;
		}
		if (ddesc == null || ddesc.equals("") || ddesc == "") {
			Toast.makeText(this, "视频简介不能为空!", Toast.LENGTH_LONG).show();
			return flag;
		}
		if (pindao_ID == null || pindao_ID.equals("") || pindao_ID == "") {
			Toast.makeText(this, "请选择分类!", Toast.LENGTH_LONG).show();
		} else if (pindao_ID.equals("0")) {
			Toast.makeText(this, "请选择分类!", Toast.LENGTH_LONG).show();
		} else {
			if (hasVideo == 0) {
				Toast.makeText(this, "上传视频不能为空,请点击上传视频!", Toast.LENGTH_LONG)
						.show();
				return flag;
			} else {
				return true;
			}
		}
		return flag;
	}

	/**
	 * Item positions map to: 0 play the current video, 1 record with request code 2000, 2 pick
	 * from storage with request code 200, 3 close.
	 */
	public void showPictureVideo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] items = { "查看", "拍摄视频", "选择视频", "取消" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (video_path == null || video_path.equals("")) {
						Toast.makeText(Upload_file.this, "请先选择视频",
								Toast.LENGTH_LONG).show();
					} else {
						openvideo(video_path);
					}
					break;
				case 1:
					Intent intent = new Intent(Upload_file.this,
							FFmpegRecorderActivity.class);
					startActivityForResult(intent, 2000);

					break;
				case 2:
					Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
					videoIntent.setType("video/*");

					startActivityForResult(videoIntent, 200);
					break;
				case 3:
					break;
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Playback is blocked with a toast when `NetWorkTool.checkNetWorkStatus` reports no network,
	 * even though the path passed in is a local file path.
	 */
	public void openvideo(String str) {

		if (!NetWorkTool.checkNetWorkStatus(this)) {
			Toast.makeText(this, "Sorry,播放失败,请检查网络设备！", Toast.LENGTH_LONG).show();
		} else {
			if (str == null || str.length() == 0) {
				Toast.makeText(this, "Sorry,暂无视频观看！", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(str);
				intent.setDataAndType(uri, "video/*");
				startActivity(intent);
			}
		}
	}

	// 获取视频缩略图并缩放到指定大小
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Only `doInBackground` does work; the progress, pre- and post-execute hooks are empty, so
	 * nothing on screen changes when loading ends.
	 */
	public class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private ProgressDialog proDialog;

		public LoadAsyncTask(Context context) {
			this.context = context;
		}

		// 在后台加载数据时执行
		@Override
		protected String doInBackground(Integer... params) {
			initializeData();
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		// 前台 准备
		@Override
		protected void onPreExecute() {
		}

		// 数据加载完毕执行
		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Reads the `ID` of the first element of the file-server JSON array. An ID of `-1` or an empty
	 * array leaves `saveID` unchanged, a null response sets `RequestFails`, and a JSON parse error
	 * is only logged.
	 */
	private void initializeData() {
		String Str_JSONArray = NetWorkTool.GetJsonStrByURL("http://video-portal.example/Interface/Getinfo.ashx?type=getfileserver&forapp=1");
		if (Str_JSONArray != null) {
			try {
				JSONArray array = new JSONArray(Str_JSONArray);
				Log.i("onResume", "array.length():" + array.length());
				if (array.length() > 0) {
					if (array.getJSONObject(0).get("ID").toString()
							.equals("-1")) {
					} else {
						saveID = array.getJSONObject(0).get("ID").toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			RequestFails = true;
		}
	}

	/**
	 * Besides reporting destruction, every call clears `thread`, which ends the channel-loading
	 * loop after its current pass.
	 */
	@Override
	public boolean isDestroyed() {
		thread = false;
		return super.isDestroyed();
	}

}
