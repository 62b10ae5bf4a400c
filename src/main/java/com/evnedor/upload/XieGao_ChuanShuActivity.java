/*
 * Lists the queued manuscripts of the user stored in USERINFO and runs their uploads. upload
 * builds a notification and a MyHandler for one manuscript, marks it in progress and hands its
 * current file to uploadFile. uploadFile's background thread streams the file over a socket and
 * posts progress messages to that handler, which records the percent in progress and reloads the
 * list. MyAdapter draws each row from that map and the stored submit flag. progress lives only in
 * memory, so after a restart every unsubmitted item shows as waiting.
 */
package com.evnedor.upload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evnedor.tmip.R;
import com.evnedor.tmip.shangchuan.MyHandler;
import com.evnedor.tmip.shangchuan.UploadDataBean;
import com.evnedor.tmip.util.StreamTool;
import com.evnedor.tmip.zshangchuan.dbdao.GaoJianDao;
import com.evnedor.tmip.zshangchuan.dbdao.UploadLogService;
import com.evnedor.tmip.zshangchuan.dbtable.DownLoadBean;
import com.evnedor.tmip.zshangchuan.dbtable.Tb_GaoJian;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的上传: the manuscripts Upload_file queued, each with its state. The "start" flag Upload_file
 * sets makes every waiting one go to the file server at once; btn_upload sends one again, from
 * where the file server stopped. MyHandler follows each transfer and submits the video's details.
 */
public class XieGao_ChuanShuActivity extends Activity {
	/** 上传中的稿件: id → 百分比 */
	private Map<Integer, Integer> progress = new HashMap<Integer, Integer>();

	private ListView listview;
	private List<Tb_GaoJian> list = new ArrayList<Tb_GaoJian>();
	private GaoJianDao gjdao;
	private UploadLogService logService;
	private NotificationManager mNM;
	private String USER_ID;
	private String UserName;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiegao_chuanshu);
		listview = (ListView) findViewById(R.id.main);
		gjdao = GaoJianDao.getInstance(this);
		logService = new UploadLogService(this);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		SharedPreferences usersp = getSharedPreferences("USERINFO", MODE_PRIVATE);
		USER_ID = usersp.getString("ID", "");
		UserName = usersp.getString("UserName", "");
		// MyHandler.submit sends the user name kept here.
		com.evnedor.tmip.shangchuan.Upload_file.UserName = UserName;
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		reload();

		SharedPreferences shareupload = getSharedPreferences("uploadfile", MODE_PRIVATE);
		if ("start".equals(shareupload.getString("start", ""))) {
			// The flag is removed before any upload starts, so recreating the activity does not
			// send everything again.
			shareupload.edit().remove("start").commit();
			for (Tb_GaoJian tb : list) {
				// Skips submitted items and any that are already running, so each manuscript
				// starts at most once here.
				if (tb.getIsSubmit() != 1 && !progress.containsKey(tb.getId())) {
					upload(tb);
				}
			}
		}
	}

	private void reload() {
		// Replaces the list with a fresh query; this runs after every progress message.
		list = gjdao.queryByUserId(USER_ID);
		adapter.notifyDataSetChanged();
	}

	/** Sends the manuscript's files from the one its status names, as Upload_file does. */
	private void upload(Tb_GaoJian tb) {
		final int _id = tb.getId();
		List<DownLoadBean> downLoadList = new ArrayList<DownLoadBean>();
		// One entry per ';'-separated path; status indexes this list.
		for (String path : tb.getPath().split(";")) {
			downLoadList.add(new DownLoadBean(path));
		}
		Notification notification = new Notification(R.drawable.ic_launcher, "正在上传...", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.soft_update_notification_item);
		notification.contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView.setTextViewText(R.id.notificationTitle, tb.getTitle());
		notification.contentView.setTextViewText(R.id.notificationPercent, "已上传0%");
		// The manuscript id doubles as the notification id, so each upload has its own
		// notification.
		mNM.notify(_id, notification);

		UploadDataBean uploadDataBean = new UploadDataBean(tb.getTitle(), tb.getContent(), tb.getPindaoId(), UserName, _id + "");
		MyHandler myHandler = new MyHandler(_id, this, mNM, notification, downLoadList, uploadDataBean) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == REFRESH && msg.getData().getInt("cur_id") == _id) {
					// The percent uses a long product: 30,000,000 of 40,000,000 bytes gives
					// 3,000,000,000 / 40,000,000 = 75, where an int product would overflow.
					progress.put(_id, (int) (msg.arg1 * 100L / msg.arg2));
					reload();
				} else if (msg.what == FAILED) {
					// On failure the entry is dropped, so the row goes back to waiting and its
					// button reappears.
					progress.remove(_id);
					reload();
				}
			}
		};
		// Marking the item before the thread starts hides its button at once, so a second tap
		// can't start a parallel transfer.
		progress.put(_id, 0);
		adapter.notifyDataSetChanged();
		// Only the file at index status is sent from here; status must parse as an integer within
		// the range of the path list.
		uploadFile(downLoadList.get(Integer.parseInt(tb.getStatus())), _id, myHandler);
	}

	/**
	 * The file server's protocol: a header line, a reply line "sourceid=…;position=…;filename=…",
	 * then the file from that position. The source id is logged so that a new attempt resumes.
	 */
	private void uploadFile(final DownLoadBean bean, final int _id, final MyHandler myHandler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					File file = new File(bean.getPath());
					// A stored source id asks the server to resume; null means a fresh upload.
					String souceid = logService.getBindId(_id + "", bean);
					Socket socket = new Socket(System.getProperty("tmip.upload.host", "203.0.113.10"), Integer.getInteger("tmip.upload.port", 8787));
					OutputStream outStream = socket.getOutputStream();
					outStream.write(("Content-Length=" + file.length() + ";filename=" + bean.getTitle() + ";fileType=2;sourceid="
							+ (souceid == null ? "" : souceid) + "\r\n").getBytes());
					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
					String[] items = StreamTool.readLine(inStream).split(";");
					// Each reply field is the text after its first '='; fields are taken by
					// position, not by name.
					String responseid = items[0].substring(items[0].indexOf("=") + 1);
					int position = Integer.valueOf(items[1].substring(items[1].indexOf("=") + 1));
					String returnFileName = items[2].substring(items[2].indexOf("=") + 1);
					// Only a new upload's id is saved, keyed by manuscript id and path, so a
					// failed attempt can resume next time.
					if (souceid == null) {
						logService.save(_id + "", responseid, bean);
					}
					RandomAccessFile fileInStream = new RandomAccessFile(file, "r");
					// Skips the bytes the server already has. With position 204800 the first chunk
					// starts at that offset, and the sent count starts from it too.
					fileInStream.seek(position);
					byte[] buffer = new byte[1024 * 50];
					int len;
					long currentlength = position;
					// Sends one REFRESH message per 50KB chunk, carrying the bytes sent so far and
					// the file length. An empty file sends none, so the handler never divides by
					// zero.
					while ((len = fileInStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
						currentlength += len;
						Message msg = Message.obtain();
						msg.what = MyHandler.REFRESH;
						msg.arg1 = (int) currentlength;
						msg.arg2 = (int) file.length();
						msg.getData().putInt("cur_id", _id);
						msg.getData().putInt("type", 2);
						msg.getData().putString("returnFileName", returnFileName);
						myHandler.sendMessage(msg);
					}
					fileInStream.close();
					socket.close();
					// The resume record is deleted only when every byte has been sent.
					if (currentlength == file.length()) {
						logService.delete(_id + "", bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, from connecting to reading the reply, reaches the handler as
					// FAILED.
					myHandler.sendEmptyMessage(MyHandler.FAILED);
				}
			}
		}).start();
	}

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return list.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(XieGao_ChuanShuActivity.this).inflate(R.layout.chuanshu_lv_item, parent, false);
			}
			final Tb_GaoJian tb = list.get(position);
			Integer percent = progress.get(tb.getId());
			// A submitted row always shows 100% and drops any leftover progress entry.
			if (tb.getIsSubmit() == 1) {
				progress.remove(tb.getId());
				percent = 100;
			}
			((ImageView) convertView.findViewById(R.id.iv_isvideo)).setVisibility("2".equals(tb.getType()) ? View.VISIBLE : View.INVISIBLE);
			((TextView) convertView.findViewById(R.id.tv_filecount)).setText(tb.getTitle());
			((ProgressBar) convertView.findViewById(R.id.probarbar)).setProgress(percent == null ? 0 : percent);
			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			Button btn_upload = (Button) convertView.findViewById(R.id.btn_upload);
			// Three states: submitted, running (it has a progress entry) or waiting.
			if (tb.getIsSubmit() == 1) {
				tv_status.setText("已上传");
			} else if (percent != null) {
				tv_status.setText("上传中 " + percent + "%");
			} else {
				tv_status.setText("等待上传");
			}
			// The button shows only for waiting rows.
			btn_upload.setVisibility(tb.getIsSubmit() != 1 && percent == null ? View.VISIBLE : View.GONE);
			// Set on every bind because rows are recycled, so the listener always sends the row
			// now shown.
			btn_upload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					upload(tb);
				}
			});
			return convertView;
		}
	}
}
