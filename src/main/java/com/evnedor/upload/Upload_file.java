/*
 * Lets the user attach one video, fill in a name, description and parent and sub-channel, accept
 * an agreement checkbox, and then queue the entry for upload. onCreate takes an optional video
 * path from the launching intent, reads the user ID from preferences and starts a background fetch
 * of a server ID. Tapping the channel field starts a thread that downloads the channel list and
 * hands it to the handler, which fills and opens the popup. A video is picked in the gallery or
 * recorded in the recorder screen, and onActivityResult stores it. On submit, CheckInput and the
 * extra field checks must all pass; a Tb_GaoJian row is then inserted through gjdao, and
 * UploadMain takes over.
 */
package com.evnedor.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.view.ViewGroup.LayoutParams;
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
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.bean.PD_bean;
import com.evnedor.tmip.shangchuan.SP_fenleiAdapter;
import com.evnedor.tmip.util.NetWorkTool;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbdao.UploadLogService;
import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qd.recorder.FFmpegRecorderActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 编辑界面
 * 
 */
public class Upload_file extends Activity implements View.OnClickListener {
	/**
	 * Preferences file "uploadfile"; on submit its "start" key is written before the row is
	 * inserted and the upload screen opens.
	 */
	private SharedPreferences shareupload;

	/*
	 * View
	 */
	private ImageView image;
	private CheckBox check;
	private ImageButton sp_button, titlebar_back;
	private Button upload, sub_mit;
	private EditText sp_fenlei, sp_fenlei1, sp_name;
	private EditText edit_info;
	private PopupWindow popchoose,popchoose_chile;
	private ListView fenlei,fenlei1;
	private TextView titlebar_title;

	/* bitmap */
	private Bitmap obitmap;

	/* data */
	private ArrayList<PD_bean> PD_LIST;
	private String print_name;
	
	public static final int REFRESH = 888;
	public static final int UPLOADING = 999;
	private static final int UPLOADED_END = 777;
	/* video */
	private String video_path = "";
	/**
	 * Static, so the last value read from USERINFO is shared by every instance of this activity.
	 */
	public static String UserName = "";
	private String USER_ID;
	public SharedPreferences usersp;
	private MediaMetadataRetriever retriever;

	/* Service */
	private UploadLogService logService;
	GaoJianDao gjdao;
	private static int qufen;

	/**
	 * Static list, shared across instances and kept for the life of the process.
	 */
	public static List<DownLoadBean> downLoadList = new ArrayList<DownLoadBean>();

	/* data */
	private String img_path = "";
	private String img_name = "";
	private String chile_pindao_ID;
	/**
	 * Set only by initializeData, on the background task; it stays null when the request fails,
	 * the array is empty or the first ID is "-1".
	 */
	private String saveID;
	/**
	 * Set only when a row is picked in the parent-channel popup; CheckInput treats null, empty and
	 * "0" as no channel chosen.
	 */
	private String pindao_ID;
	private String ID="";

	/* other */
	private boolean RequestFails = false;
	private ProgressDialog pdialog = null;
	/**
	 * Becomes 1 once a thumbnail step has run for a video path; CheckInput refuses to submit while
	 * it is 0.
	 */
	private int hasVideo = 0;
	private NotificationManager mNM = null;
	private Notification notification = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title feature has to be requested before setContentView, and setFeatureInt can
		// only run after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_uploadfile1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_command_title);

		shareupload = getSharedPreferences("uploadfile", Activity.MODE_PRIVATE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		logService = new UploadLogService(Upload_file.this);
		gjdao = GaoJianDao.getInstance(this);

		initview();
		PD_LIST = new ArrayList<>();

		// 获取传过来的路径
		String path = getIntent().getStringExtra("video_path");

		// A recorder or caller may pass the clip directly; without it the screen starts empty and
		// the user picks a video through the image tap.
		if (path != null && !"".equals(path)) {
			this.video_path = path;

			// 获取缩略图
			BitmapFactory.Options bOptions = new BitmapFactory.Options();
			bOptions.inJustDecodeBounds = true;
			obitmap = getVideoThumbnail(video_path, 120, 90,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			image.setImageBitmap(obitmap);
			sp_button.setVisibility(View.VISIBLE);
			hasVideo = 1;
		}

		// 获取用户信息
		usersp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		USER_ID = usersp.getString("ID", "");
		UserName = usersp.getString("UserName", "");
		
		// 加载最新文件服务器ID
		LoadAsyncTask loadAsyncTask = new LoadAsyncTask(Upload_file.this);
		// Runs initializeData off the UI thread, because it does a blocking network read.
		loadAsyncTask.execute(1000);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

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

		image.setOnClickListener(this);
		upload.setOnClickListener(this);
		sp_fenlei.setOnClickListener(this);
		sp_fenlei1.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题返回按钮
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.sp_url:
			showPictureVideo();
			break;
		// 父频道
		case R.id.sp_fenlei:
			// PD_LIST is filled only by the thread started in show(), so a non-empty list means
			// the popup already exists and can be shown again at once without reloading.
			if (PD_LIST != null && PD_LIST.size() > 0)
				handler.sendEmptyMessage(111);
			else
				show();
			break;
		case R.id.upload:
			// CheckInput runs first, so the name and description are checked trimmed; the checks
			// below use the untrimmed text and also require both channel fields and a video path.
			if (CheckInput()) {
				String leibie = sp_fenlei.getText().toString();
				String leibie1 = sp_fenlei1.getText().toString();
				String name = sp_name.getText().toString();
				String sp_jianjie1 = edit_info.getText().toString();
				if (check.isChecked()) {
					if (leibie==null||leibie.equals("")) {
						Toast.makeText(Upload_file.this, "频道不能为空....", Toast.LENGTH_LONG)
									.show();
						return;
					} else if (leibie1==null||leibie1.equals("")) {
						Toast.makeText(Upload_file.this, "子频道 不能为空....", Toast.LENGTH_LONG)
								.show();
												return;
					} else if (name==null||name.equals("")) {
						Toast.makeText(Upload_file.this, "名称 不能为空....", Toast.LENGTH_LONG)
						.show();
				return;
					}
					else if (video_path==null||video_path.equals("")) {
						// No message is shown in this case, so a submit with no video path just
						// does nothing.
						return;
					}

					// 时间
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String saveDate = sdf.format(new Date());

					SimpleDateFormat sd = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					String siginDate = sd.format(new Date());

					Tb_GaoJian tb_gaojian = null;

					// img_path is checked first: a non-empty image path gives a row of kind "1",
					// otherwise the video path gives kind "2"; if both are empty tb_gaojian stays
					// null.
					if (!img_path.equals("")) {
						tb_gaojian = new Tb_GaoJian(USER_ID, name, leibie, sp_jianjie1,
								"1", saveDate, -1, img_path, "0", 0, pindao_ID,
								1, chile_pindao_ID);
					} else if (!video_path.equals("")) {
						tb_gaojian = new Tb_GaoJian(USER_ID, name, leibie, sp_jianjie1,
								"2", saveDate, -1, video_path, "0", 0,
								pindao_ID, 1, chile_pindao_ID);
					}

					SharedPreferences.Editor ed = shareupload.edit();
					ed.putString("start", "start");
					ed.commit();

					// The row is written to the local database only; the upload is left to
					// UploadMain, which is opened with SQ set to "TWO".
					gjdao.insert(tb_gaojian);

					Intent intent = new Intent(this, UploadMain.class);
					intent.putExtra("SQ", "TWO");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(Upload_file.this, "未勾选协议", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;

		}

	}

	public void show() {

		View chooseview = getLayoutInflater().inflate(
				R.layout.pop_zhufu_choose, null);
		fenlei = (ListView) chooseview.findViewById(R.id.zhufu_chooselist);

		// The popup is as wide as the channel field and as tall as its content.
		popchoose = new PopupWindow(chooseview, sp_fenlei.getWidth(),
				LayoutParams.WRAP_CONTENT);
		popchoose.setFocusable(true);
		popchoose.setBackgroundDrawable(new BitmapDrawable());
		pdialog = new ProgressDialog(Upload_file.this);
		pdialog.setMessage("加载数据...");
		pdialog.show();
		// Sets the loop flag before the thread starts; the loop ends only once the handler clears
		// it, so the channel list may be fetched more than once before the popup opens.
		thread = true;
		new Thread(mrunable).start();
		fenlei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row in PD_LIST. Picking a parent channel resets the
				// sub-channel field to its prompt.
				print_name = PD_LIST.get(position).getName();
				pindao_ID = PD_LIST.get(position).getID();
				sp_fenlei.setText(print_name);
				sp_fenlei1.setText("选择视频子频道");
				popchoose.dismiss();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers or recorders leave the current video, thumbnail and hasVideo
		// unchanged.
		if (resultCode == RESULT_OK) {
			Log.i("<<<<<<<<<<<<<<<<<<<<", "回调中的requestCode" + requestCode);
			if (requestCode == 200) {
				Log.i("tag1111", "选择视频");

				// 从本地选择视频
				ContentResolver resolver = getContentResolver();
				// 视频的原始资源地址
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// A null cursor or missing DATA column gives -1, so the check below shows a toast
				// instead of reading a bad column.
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index == -1 || !cursor.moveToFirst()
						|| cursor.getString(column_index) == null) {
					Toast.makeText(Upload_file.this, "无法读取该视频的路径", Toast.LENGTH_LONG).show();
					return;
				}
				video_path = cursor.getString(column_index);
				Log.i("video_path", video_path);
				// Throws IllegalArgumentException if the file path cannot be opened as a data
				// source.
				retriever.setDataSource(video_path);
				String[] pathParts = video_path.split("/");
				String video_name = pathParts[pathParts.length - 1];

				BitmapFactory.Options bOptions = new BitmapFactory.Options();
				bOptions.inJustDecodeBounds = true;
				obitmap = getVideoThumbnail(video_path, 120, 90,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				image.setImageBitmap(obitmap);
				sp_button.setVisibility(View.VISIBLE);
				hasVideo = 1;
			} else if (requestCode == 2000) {

				Log.i("tag1111", "拍摄视频视频");

				// 录制界面返回的视频路径
				video_path = data.getStringExtra("path");
				// Request 2000 comes from the recorder, which returns a file path in the "path"
				// extra rather than a content URI.
				Log.i("video_path", video_path);

				obitmap = getVideoThumbnail(video_path, 120, 90,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				image.setImageBitmap(obitmap);
				sp_button.setVisibility(View.VISIBLE);
				hasVideo = 1;
			}
		}

	}

	/**
	 * The checks run in a fixed order and only the first failure is shown: name, description,
	 * channel, then video. Example: with a name filled in but an empty description, the
	 * description toast appears and false is returned.
	 */
	private boolean CheckInput() {
		boolean flag = false;

		String ttitle = sp_name.getText().toString().trim();
		String ddesc = edit_info.getText().toString().trim();

		if (ttitle == null || ttitle.equals("") || ttitle == "") {
			Toast.makeText(Upload_file.this, "视频名称不能为空!", Toast.LENGTH_LONG)
					.show();
		} else if (ddesc == null || ddesc.equals("") || ddesc == "") {
			Toast.makeText(Upload_file.this, "视频简介不能为空!", Toast.LENGTH_LONG)
					.show();
		} else if (pindao_ID == null || pindao_ID.equals("")
				|| pindao_ID == "") {
			Toast.makeText(Upload_file.this, "请选择分类!", Toast.LENGTH_LONG)
					.show();
		} else if (pindao_ID.equals("0")) {
			Toast.makeText(Upload_file.this, "请选择分类!", Toast.LENGTH_LONG)
					.show();
		} else if (hasVideo == 0) {
			Toast.makeText(Upload_file.this, "上传视频不能为空,请点击上传视频!",
					Toast.LENGTH_LONG).show();
		} else {
			flag = true;
		}

		return flag;
	}
	
	public void showPictureVideo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Upload_file.this);
		// The index of each entry is the which value below: 0 plays the current video, 1 records
		// (request 2000), 2 picks from the gallery (request 200); 3 has no case and just closes
		// the dialog.
		String[] items = new String[] { "查看", "拍摄视频", "选择视频", "取消" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (video_path != null && !video_path.equals("")) {
						openvideo(video_path);
					} else {
						Toast.makeText(Upload_file.this, "请先选择视频",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					Intent intent= new Intent(Upload_file.this,FFmpegRecorderActivity.class);
					startActivityForResult(intent, 2000);
					break;
				case 2:
					Intent videoIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					videoIntent.setType("video/*");
					startActivityForResult(videoIntent, 200);
					break;
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	// 播放视频
		public void openvideo(String str) {
			// Playback is refused unless NetWorkTool reports a connection, even for a local file
			// path.
			if (!NetWorkTool.checkNetWorkStatus(this)) {

				Toast.makeText(this, "Sorry,播放失败,请检查网络设备！",
						Toast.LENGTH_LONG).show();
			} else if (str != null && str.length() != 0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(str);
				intent.setDataAndType(content_url, "video/*");
				startActivity(intent);
			} else {

				Toast.makeText(this, "Sorry,暂无视频观看！",
						Toast.LENGTH_LONG).show();
			}
		}
		
		private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
 
	        // Returns null when no frame can be read, and the caller then shows no image.
	        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	        if (bitmap == null) {
	        	return null;
	        }
 
	        System.out.println("w" + bitmap.getWidth());
	        System.out.println("h" + bitmap.getHeight());
 
	        // Scales and centre-crops to exactly width by height, for example 120 by 90, and
	        // recycles the full frame.
	        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	    }

	/**
	 * Only doInBackground does work; the UI callbacks are empty, so nothing on screen shows
	 * whether the server ID was loaded.
	 */
	public class LoadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private Context context;
		private ProgressDialog proDialog;

		public LoadAsyncTask(Context context) {
			this.context = context;
		}

		// 这个方法在doInBackground()之前被调用，在ui线程执行
		protected void onPreExecute() {
		}

		protected String doInBackground(Integer... params) {
			// 加载文件服务器ID
			initializeData();
			return "";
		}

		protected void onProgressUpdate(Integer... progresses) {
		}

		// 这里的String参数对应AsyncTask中的第三个参数（也就是接收doInBackground的返回值）
		// 在doInBackground方法执行结束之后在运行，并且运行在UI线程
		// 可以对UI空间进行设置
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * 加载文件服务器ID
	 * */
	private void initializeData() {
		// Blocking request; a null result means the request failed and is recorded in
		// RequestFails.
		String Str_JSONArray = NetWorkTool
				.GetJsonStrByURL("http://media-server.example/Interface/Getinfo.ashx?type=getfileserver&forapp=1");
		JSONArray array = null;

		if (Str_JSONArray != null) {
			try {

				array = new JSONArray(Str_JSONArray);
				Log.i("onResume", "array.length():" + array.length());
				// Only the first element is read; an ID of "-1" is treated as no server, and
				// saveID keeps its earlier value.
				if (array.length() > 0
						&& !array.getJSONObject(0).get("ID").toString()
								.equals("-1"))
					saveID = array.getJSONObject(0).get("ID").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			RequestFails = true;
		}

	}

	@Override
	public boolean isDestroyed() {
		// Each call to this query also clears the loop flag, so the channel thread stops after its
		// current pass.
		thread = false;
		return super.isDestroyed();
	}

	/**
	 * Shared between the UI thread and the channel thread: show() sets it, and the handler clears
	 * it after a reply.
	 */
	private boolean thread = true;
	/* data */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Sent by the channel thread after a successful fetch and by the channel-field click
			// when the list is already loaded.
			case 111:
				if (pdialog.isShowing() && pdialog != null)
					pdialog.dismiss();
				thread = false;
				// A new adapter is made each time, so the popup always shows the latest PD_LIST.
				fenlei.setAdapter(new SP_fenleiAdapter(Upload_file.this, PD_LIST));
				popchoose.showAsDropDown(sp_fenlei);
				break;

			// Sent when the fetch returned null: the loop is stopped and the progress dialog
			// closed, but no popup opens.
			case 222:
				thread = false;
				if (pdialog.isShowing() && pdialog != null)
					pdialog.dismiss();
			}
		}
	};
	private Runnable mrunable = new Runnable() {

		@Override
		public void run() {
			// Runs at least once; each pass fetches and parses the whole channel list and replaces
			// PD_LIST with a new list.
			do {
				String strURL = "http://media-server.example/Interface/Getinfo.ashx?type=getallchan&forapp=1";
				String jsonstr = NetWorkTool.GetJsonStrByURL(strURL);
				if (jsonstr != null) {
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<PD_bean>>() {
					}.getType();
					// Gson maps each JSON array element to a PD_bean whose name and ID fill the
					// popup rows.
					PD_LIST = gson.fromJson(jsonstr, listType);
					handler.sendEmptyMessage(111);
				} else {
					handler.sendEmptyMessage(222);
				}

			} while (thread);

		}
	};


}
