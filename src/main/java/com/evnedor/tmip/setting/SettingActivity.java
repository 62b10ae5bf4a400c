/*
 * Settings screen that restores and saves two toggles, shows the picture-cache size, clears
 * caches, checks for a newer version and logs the user out. onCreate calls initView to bind views
 * and listeners, then loads three SharedPreferences files (USERINFO, WIFIINFO, TUISONG). Each
 * toggle's checked state is copied into a field (pushOn, wifi) that onClick flips and writes back
 * through an editor kept from onCreate, so the field, the button and the stored int must change
 * together. Cache clearing runs on confirmation through cleanApplicationData and its delete
 * helpers, and the static size helpers supply the MB figure shown beside it.
 */
package com.evnedor.tmip.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;
import com.evnedor.tmip.photoutil.NormalImgLoader;
import com.evnedor.tmip.photoutil.RemoteImgGetAndSave;
import com.evnedor.tmip.soft.MyApplication;
import com.evnedor.tmip.soft.UpdateService;
import com.evnedor.tmip.util.NetWorkTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 
 * 说明：设置界面
 *
 */

@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class SettingActivity extends Activity implements View.OnClickListener {

	private ToggleButton btn_push;
	private ToggleButton btn_net;

	private RelativeLayout rl_feedback;
	private RelativeLayout rl_pingfen;
	private RelativeLayout rl_clear;
	private TextView clear_instore;


	private RelativeLayout rl_checkversion;
	private Button btn_unlogin;
	/**
	 * Mirror of btn_push's checked state; onClick tests this field, not the button, to decide
	 * which way to switch.
	 */
	private boolean pushOn;
	/**
	 * Editor opened once in onCreate and reused on every push click; onClick depends on onCreate
	 * having run first.
	 */
	private SharedPreferences.Editor TUISONGeditor;
	private SharedPreferences.Editor wifieditor;
	private SharedPreferences TUISONG;
	private RelativeLayout rl_titlebar_back;
	@SuppressWarnings("unused")
	private MyApplication myApplication;
	private Context context;
	private TextView tv_version;
	/**
	 * Mirror of the stored WIFISTATE int: 1 means btn_net checked, 2 means unchecked.
	 */
	int wifi;
	private SharedPreferences wifip;
	private SharedPreferences sp = null;
	WifiManager wifiManager;
	private TextView titlebar_title;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.activity_command_title);

		initView();



		sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE); 
		// A missing or empty UserName counts as logged out, so the logout button keeps its layout
		// visibility.
		if(!sp.getString("UserName", "").equals("")){
			//显示退出登录按钮
			btn_unlogin.setVisibility(View.VISIBLE);
		}

		wifip =getSharedPreferences("WIFIINFO", Context.MODE_PRIVATE);
		wifieditor=wifip.edit();
		// Default 1 makes a first run show btn_net checked; a value other than 1 or 2 leaves the
		// layout's own state.
		wifi=wifip.getInt("WIFISTATE",1);
		if (wifi==1) {
			btn_net.setChecked(true);
		}else if (wifi==2) {
			btn_net.setChecked(false);
		}	
		TUISONG=getSharedPreferences("TUISONG", Context.MODE_PRIVATE); 
		TUISONGeditor=TUISONG.edit();
		// Mapping is inverted compared with WIFISTATE: 1 means unchecked, 2 means checked, and the
		// default 2 shows push checked.
		int tuisong = TUISONG.getInt("tuisong", 2);
		if (tuisong==1) {
			btn_push.setChecked(false);	
		}else if (tuisong==2) {
			btn_push.setChecked(true);
		}
		pushOn=btn_push.isChecked();


		//显示当前版本

		tv_version.setText("天脉i拍V"+MyApplication.localVersion);

		clear_instore.setText("10M");

		// Example: 1,572,864 bytes gives 1.5, shown as "1.5M"; an empty or unreadable folder gives
		// 0.0, whose string "0.0" hides the label.
		String cacheSize = String.valueOf(getFileOrFilesSize(
				Environment.getExternalStorageDirectory() + RemoteImgGetAndSave.CACHE_FOLDER, SIZETYPE_MB));
		if (cacheSize.equals("0.0")) {
			clear_instore.setVisibility(View.GONE);
		} else {
			clear_instore.setText(cacheSize + "M");
		}



	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView() {
		this.rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		titlebar_title=(TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("设   置");
		// Application context is stored for the system-service lookup below and for cache
		// clearing, not for dialogs, which use the activity.
		this.context = getApplicationContext();
		this.btn_push = (ToggleButton) findViewById(R.id.btn_push);
		this.btn_net = (ToggleButton) findViewById(R.id.btn_net);

		this.rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		this.rl_pingfen = (RelativeLayout) findViewById(R.id.rl_pingfen);
		this.rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
		this.clear_instore = (TextView) findViewById(R.id.clear_instore);
		this.rl_checkversion = (RelativeLayout) findViewById(R.id.rl_checkversion);
		this.btn_unlogin = (Button) findViewById(R.id.btn_unlogin);
		this.tv_version = (TextView) findViewById(R.id.tv_version);
		btn_unlogin.setOnClickListener(this);
		rl_checkversion.setOnClickListener(this);
		rl_clear.setOnClickListener(this);
		rl_pingfen.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		btn_net.setOnClickListener(this);
		btn_push.setOnClickListener(this);
		rl_titlebar_back.setOnClickListener(this);
		pushOn=btn_push.isChecked();
		wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.btn_push:
			// setChecked forces the button to match pushOn, whatever state the click left it in.
			if(pushOn){
				pushOn=false;
				btn_push.setChecked(false);
				MyApplication.mPush.stop();
				// clear() wipes every key in TUISONG, so only "tuisong" survives; commit below
				// writes synchronously.
				TUISONGeditor.clear();
				TUISONGeditor.putInt("tuisong",1);
			}else if(!pushOn){
				pushOn=true;
				btn_push.setChecked(true);
				MyApplication.mPush.start();
				TUISONGeditor.clear();
				TUISONGeditor.putInt("tuisong", 2);
			}
			TUISONGeditor.commit();
			break;
		case R.id.btn_net:
			// Each branch updates the editor, the button and the wifi field together; if wifi
			// holds any other value, only the commit runs.
			if (wifi==1) {
				wifieditor.clear();
				btn_net.setChecked(false);
				wifieditor.putInt("WIFISTATE",2);
				wifi=2;
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}else {
					toggleMobileData(this, true);
				}
			}else if (wifi==2) {
				wifieditor.clear();
				btn_net.setChecked(true);
				wifieditor.putInt("WIFISTATE",1);
				wifi=1;
				if (wifiManager.isWifiEnabled()) {
					toggleMobileData(this, true);
				}else {
					Toast.makeText(getApplicationContext(), "当前使用的是2G/3G网络",
							Toast.LENGTH_SHORT).show();
				}
			}
			wifieditor.commit();
			break;
		case R.id.rl_feedback:
			Intent feedbackIntent=new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(feedbackIntent);
			Log.i("www", "跳转反馈");
			break;
		case R.id.rl_pingfen:
			Intent pingfenIntent=new Intent(SettingActivity.this, PinFenAct.class);
			startActivity(pingfenIntent);
			break;
		case R.id.rl_clear:
			// Cleaning starts only from the positive button; the negative button has no listener,
			// so it just closes the dialog.
			AlertDialog.Builder submitDialog = new AlertDialog.Builder(SettingActivity.this);
			submitDialog.setMessage("你确定删除所有的缓存吗？");
			submitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {


				public void onClick(DialogInterface dialog, int which) {

					SettingActivity.this.cleanApplicationData(context, Environment.getExternalStorageDirectory() + RemoteImgGetAndSave.CACHE_FOLDER);

				}
			});
			submitDialog.setNegativeButton("取消", null);
			submitDialog.show();

			break;
		case R.id.rl_checkversion:
			// Version check is skipped with a toast when NetWorkTool reports no connection.
			if (NetWorkTool.checkNetWorkStatus(this)) {
				checkVersion();
			} else {
				Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_unlogin:// 退出登录按钮
			// Clears every key in USERINFO, not only UserName, so onCreate will treat the user as
			// logged out.
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();

			btn_unlogin.setVisibility(View.GONE);

			//出栈并跳转到首页
			intent = new Intent(SettingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	public void checkVersion() {
		// The decision is left to MainActivity.isNewerVersion; the dialog appears only when it
		// returns true for this pair of versions.
		String localVersion = MyApplication.localVersion;
		// 服务器返回的版本号
		String serverVersion = new MainActivity().serverVersion;

		// 判断版本号是否符合更新, by the main window's check
		if (MainActivity.isNewerVersion(localVersion,serverVersion)){

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
			.setMessage("发现新版本,建议立即更新使用.")
			.setPositiveButton("更新", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String appname = getResources().getString(
							R.string.app_name);
					Intent updateIntent = new Intent(SettingActivity.this,
							UpdateService.class);
					// UpdateService receives the app's display name under the extra key
					// "app_name".
					updateIntent.putExtra("app_name", appname);
					startService(updateIntent);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		} else {
			// 表示已经是最新版本了
			Toast.makeText(this, "已经是最新版本！", Toast.LENGTH_LONG).show();

		}

	}
	/**
	 * 
	 * 功能：应用程序缓存处理
	 * @param context
	 * @param filepath
	 */
	private void cleanApplicationData(Context context, String... filepath) {

		// Everything runs on the UI thread, so the dialog is dismissed in finally only after every
		// delete step has returned.
		ProgressDialog progress=new ProgressDialog(this);
		progress.setMessage("正在删除...");
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.show();
		try {
			// Steps run in this order; an exception in any of them skips the rest, shows the
			// failure toast and leaves the size label visible.
			cleanInternalCache(context);
			cleanExternalCache(context);
			cleanPicCache(context);
			cleanFiles(context);
			// Each path passed in is cleared the same way; onClick passes the external
			// picture-cache folder.
			for (String filePath : filepath) {
				cleanCustomCache(filePath);
			}
			Toast.makeText(context, "删除成功!", Toast.LENGTH_SHORT).show();
			clear_instore.setVisibility(View.GONE);

		}catch(Exception e){
			Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
		}finally{
			progress.dismiss();
		}

	}

	/**
	 * 
	 * 功能：删除指定路径缓存
	 * @param filePath   D5MT_Phot_Cache 
	 */
	private void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 
	 * 功能：应用程序内部缓存处理
	 * @param context
	 */
	private void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 
	 * 功能：按目录清除
	 * @param directory
	 */
	private void deleteFilesByDirectory(File directory) {
		// Only direct entries are removed: File.delete cannot remove a non-empty subfolder, and
		// its result is ignored, so such folders remain.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * 
	 * 功能：应用程序外部缓存处理
	 * @param context
	 */
	private void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Runs only while external storage is mounted.
			deleteFilesByDirectory(context.getCacheDir());
		}
	}

	/**
	 * 
	 * 功能：应用程序图片缓存处理
	 * @param context
	 */
	private void cleanPicCache(Context context) {
		NormalImgLoader nil=new NormalImgLoader(context);
		// The same folder is cleared again afterwards by cleanCustomCache through the varargs
		// path.
		nil.delFolder(Environment.getExternalStorageDirectory() + RemoteImgGetAndSave.CACHE_FOLDER);
	}

	/**
	 * 
	 * 功能：应用程序files清除
	 * @param context
	 */
	private void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 以指定单位返回文件或文件夹大小
	 * 
	 * @param filePath
	 *            文件或文件夹路径
	 * @param sizeType
	 * @return
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = 0L;
		try {
			// An exception from either helper is caught and logged, leaving blockSize at 0, so the
			// caller sees 0.0.
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(blockSize, sizeType);
	}

	/**
	 * 获取指定文件大小
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0L;
		if (file.exists()) {
			// Size is taken from available() on an opened stream, which try-with-resources closes.
			try (FileInputStream fis = new FileInputStream(file)) {
				size = fis.available();
			}
		} else {
			// A missing path is created as a folder, the cache's own kind, and counts as 0 bytes.
			file.mkdirs();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	/**
	 * 获取指定路径下的所有文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// Recurses into subfolders and adds up file sizes; listFiles returns null for a folder it
		// cannot list, which makes the loop throw.
		File[] flist = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	private static double FormetFileSize(long fileS, int sizeType) {
		// Locale.US keeps "." as the decimal mark so Double.valueOf can parse the text; a comma
		// mark would make parsing throw.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSizeLong = 0;
		switch (sizeType) {
		case SIZETYPE_B:
			fileSizeLong = Double.valueOf(df.format((double) fileS));
			break;
		case SIZETYPE_KB:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
			break;
		// Example: 5,242,880 bytes / 1,048,576 = 5.0, formatted "5.00", parsed back to 5.0. Zero
		// bytes formats as ".00", which parses to 0.0.
		case SIZETYPE_MB:
			fileSizeLong = Double.valueOf(df
					.format((double) fileS / 1048576));
			break;
		case SIZETYPE_GB:
			fileSizeLong = Double.valueOf(df
					.format((double) fileS / 1073741824));
			break;
		// An unknown unit returns 0.
		default:
			break;
		}
		return fileSizeLong;
	}

	protected void onResume() {
		super.onResume();
		// Each resume and pause is reported to MobclickAgent, which pairs the two calls.
		MobclickAgent.onResume(this);
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void toggleMobileData(Context pContext, boolean pBoolean){

		ConnectivityManager connectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// Reflection reads ConnectivityManager's private field mService, then calls
			// setMobileDataEnabled(boolean) on that object.
			Field connectivityManagerField=Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
			connectivityManagerField.setAccessible(true);
			Object connectivityManagerObject = connectivityManagerField.get(connectivityManager);
			Class<?> connectivityManagerClass=Class.forName(connectivityManagerObject.getClass().getName());
			Method setMobileDataEnabledMethod=connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(connectivityManagerObject, pBoolean);
		} catch (Exception e) {
			// Any failure, such as a missing field or method, is only printed, so callers get no
			// sign that nothing changed.
			e.printStackTrace();
		}
	}
}
