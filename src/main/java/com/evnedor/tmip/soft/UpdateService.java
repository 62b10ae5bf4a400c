/*
 * Downloads the new version's package from MainActivity.downURL to vshixj/update/<app_name>.apk on
 * external storage. The work runs on a worker thread, and one notification shows its progress.
 * After the download the service either shows a "tap to install" notification and opens the
 * installer, or shows a failure notification. Either way it then stops itself. All notification
 * changes reuse NOTIFY_ID and the same builder, so each update replaces the previous one.
 */
package com.evnedor.tmip.soft;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.evnedor.tmip.MainView.MainActivity;
import com.evnedor.tmip.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本（MainActivity.downURL），通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {
	/**
	 * A fixed ID makes every notify call replace the one notification.
	 */
	private static final int NOTIFY_ID = 0x7001;
	private String app_name;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private Notification.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app_name = intent.getStringExtra("app_name");
		final String url = MainActivity.downURL;
		// The file name comes from the app_name extra.
		final File file = new File(Environment.getExternalStorageDirectory(), "vshixj/update/" + app_name + ".apk");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.soft_update_notification_item);
		contentView.setTextViewText(R.id.notificationTitle, app_name + "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载").setContent(contentView).setOngoing(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
		new Thread() {
			public void run() {
				if (download(url, file)) {
					install(file);
				} else {
					builder.setSmallIcon(android.R.drawable.stat_notify_error).setOngoing(false)
							.setContentTitle(app_name).setContentText("下载失败").setContent(null);
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
				stopSelf();
			}
		}.start();
		// START_NOT_STICKY means that if the process is killed, the download is not restarted.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length. Then percent stays 0 and the progress
			// never advances.
			int total = conn.getContentLength();
			// Creates vshixj/update before the file is opened.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n, done = 0, shown = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				int percent = total > 0 ? done * 100 / total : 0;
				// The notification updates only in steps of ten points. With 1,000,000 bytes, it
				// first updates at 100,000 bytes (10%), then at 20%.
				if (percent >= shown + 10) {
					shown = percent;
					contentView.setTextViewText(R.id.notificationPercent, percent + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// Returns true once the stream ends, whether or not the byte count matched the
			// declared length.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception gives false, which leads to the failure notification.
			return false;
		}
	}

	private void install(File file) {
		// 安装包以file:// 交给安装程序
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A Service has no task of its own, so NEW_TASK is required to start an activity from it.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
		// setContent(null) drops the custom progress view, so the standard title and text show.
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setOngoing(false).setAutoCancel(true)
				.setContentTitle(app_name).setContentText("下载完成，点击安装").setContent(null)
				.setContentIntent(pendingIntent);
		notificationManager.notify(NOTIFY_ID, builder.build());
		// The installer opens at once. The notification also lets the user reopen it later.
		startActivity(installIntent);
	}
}
