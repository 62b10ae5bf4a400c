/*
 * Sends the files of one manuscript record over a socket one after another and shows the progress
 * in a notification. uploadFile sends a header, reads the server's reply line and streams the file
 * on a worker thread. That thread posts REFRESH after each chunk, DATA when the stream ends, and
 * FAILED on any error. handleMessage runs on this handler's looper. When a file reaches 100%, it
 * either starts the next entry of downLoadList or marks the record submitted, calls submit and
 * posts END.
 */
package com.evnedor.tmip.shangchuan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyHandler extends Handler {
	private static final int END = 777;
	/** A file could not be sent: the notification goes and the user is told. */
	public static final int FAILED = 666;

	public static final int REFRESH = 888;
	private static final int DATA = 999;
	private static int MaxId = -1;
	/** 文件总数 */
	private int FileCount = 0;

	/** 列表items 总数 */
	private int ListSize = 0;

	private SharedPreferences sp;

	private List<DownLoadBean> downLoadList;
	private int cur_id;
	private int _id;
	String souceid = null;
	String head = "";
	int length = 0;
	private NotificationManager mNM = null;
	public Notification notification;
	private DownLoadBean currentBean = null;
	private Context context;
	private GaoJianDao gaojianDao = null;
	private UploadLogService logService;
	private Tb_GaoJian tb_GaoJian = null;
	/**
	 * Collects file paths across DATA messages, each path followed by ';'; it is reset to empty
	 * when the id check in DATA fails.
	 */
	String path = "";
	private UploadDataBean uploadDataBean;
	private List<NameValuePair> params;
	/** 1-上传音频 2-上传视频*/
	private int type = 0;
	private String firstFileName = "";
	private String allPicStr = "";
	private String Url = "";

	public MyHandler() {

	}
	/**
	 * _id is the record that REFRESH messages must match. The default Handler constructor binds
	 * this handler to the calling thread's looper, so that thread must have one.
	 */
	public MyHandler(int _id,Context context, NotificationManager mnm,
			Notification notification,
			List<DownLoadBean> downLoadList,
			UploadDataBean uploadDataBean) {
		super();
		this._id = _id;
		this.notification = notification;
		this.context = context;
		this.downLoadList = downLoadList;
		this.logService = new UploadLogService(context);
		gaojianDao = GaoJianDao.getInstance(context);
		mNM = mnm;
		this.uploadDataBean = uploadDataBean;
		
		Log.i("downLoadList", "downLoadList:"+downLoadList.size());
		
		
	}

	public MyHandler(Callback callback) {
		super(callback);
	}

	public MyHandler(Looper looper) {
		super(looper);
	}

	public MyHandler(Looper looper, Callback callback) {
		super(looper, callback);
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case END:
			mNM.cancel(cur_id);
			break;
		case FAILED:
			mNM.cancel(_id);
			Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
			break;
		case REFRESH:
			int currenLeng = msg.arg1;
			// The percent is computed in long so that bytes times 100 cannot overflow an int:
			// 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
			long leg = currenLeng * 100L;

			int length = msg.arg2;
			int current = (int) (leg / length);

			cur_id = msg.getData().getInt("cur_id");
			type = msg.getData().getInt("type");
			firstFileName = msg.getData().getString("returnFileName");
			Log.i("AAAA", "cur_id:"+cur_id);
			Log.i("AAAA", "_id:"+_id);
			if(cur_id == _id){
			// The record's status is read again as the index of the downLoadList entry in flight,
			// so the title shown belongs to that file.
			Tb_GaoJian savedTb = gaojianDao.queryByID1(_id + "").get(0);
			int savedLocation = Integer.parseInt(savedTb.getStatus());
 
			 notification.contentView.setProgressBar(R.id.notificationProgress, length, currenLeng, false);
			 notification.contentView.setTextViewText(R.id.notificationTitle, downLoadList.get(savedLocation).getTitle());
			 notification.contentView.setTextViewText(R.id.notificationPercent, "已上传" +current + "%");
			
			 if(current == 100){
				 Toast.makeText(context,  downLoadList.get(savedLocation).getTitle() +"上传任务完成", 3).show();
				 
				
				 //已完成上传
				
				  Tb_GaoJian tb_GaoJian = gaojianDao.queryByID1(_id + "").get(0);
				  int location = Integer.parseInt(tb_GaoJian.getStatus());
				  // Counts files from the stored path. split drops trailing empty strings, so
				  // "a;b;" gives two parts and nums 1, the last valid index.
				  int nums = tb_GaoJian.getPath().split("\\;").length - 1;
				  
				  Log.i("AAAA", "tb_GaoJian:"+tb_GaoJian.toString());
				  Log.i("AAAA", "location:"+location);
				  Log.i("AAAA", "tb_GaoJian.getPath():"+tb_GaoJian.getPath());
				  Log.i("AAAA", "nums:"+nums);
				  // location is incremented first: with location 0 and nums 1, status becomes "1"
				  // and downLoadList.get(1) uploads next. Once location passes nums, the record is
				  // flagged submitted instead.
				  if(nums >= (++location)){
					  tb_GaoJian.setStatus(location + "");
					  gaojianDao.update(tb_GaoJian);
					  uploadFile(downLoadList.get( location), cur_id);
				  }else{
					  tb_GaoJian.setIsSubmit(1);
					  gaojianDao.update(tb_GaoJian);
					  submit();
					  // END is queued behind this message, so mNM.notify below runs first and END
					  // cancels that notification afterwards.
					  sendEmptyMessage(END);
				  }
				
			 }
			 mNM.notify(cur_id, notification);
		}
			 break;
		case DATA:
			DownLoadBean bean = (DownLoadBean) msg.obj;
			// The path is appended only while the static MaxId equals the DAO's current highest
			// id; any mismatch clears the collected paths.
			if (MaxId == gaojianDao.getMaxId()) {
				path += bean.getPath();
				path += ";";
			} else {
				path = "";
			}
			break;
		}
	}
	private void getUrl(){
		if(type == 1){
			//音频
			
		}else{
			//视频
			
		}
	}

	private void submit() {

		//视频需要提交视频信息
			
			if(firstFileName.endsWith(".mp4")){
				if (type == 1) {
					
				}else if(type == 2){
				    Url = "http://media.example/Interface/Getinfo.ashx?type=mediaadd";// 视频发布地址
				    
				    
				    
					params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("ChannelID", java.net.URLEncoder.encode(uploadDataBean.getClazzID())));
					params.add(new BasicNameValuePair("AlbumID", "00000000-0000-0000-0000-000000000000"));
					params.add(new BasicNameValuePair("ServerID", "F2E381BF-F420-4335-BDD8-A4ECAE798E0F"));
					params.add(new BasicNameValuePair("UserName", java.net.URLEncoder.encode(Upload_file.UserName)));
					
					params.add(new BasicNameValuePair("Name",uploadDataBean.getTitle()));
					
					params.add(new BasicNameValuePair("Detail", uploadDataBean.getDesc()));
					params.add(new BasicNameValuePair("Tag",  uploadDataBean.getTitle()));
					// For "clip.mp4", FileExt is "mp4", and after the strip below FileName is
					// "clip".
					params.add(new BasicNameValuePair("FileExt", firstFileName.split("\\.")[1]));
					if(firstFileName.endsWith(".mp4")){
						firstFileName = firstFileName.substring(0, firstFileName.lastIndexOf(".mp4"));
					}
					params.add(new BasicNameValuePair("FileName", firstFileName));
					params.add(new BasicNameValuePair("MediaType", "1"));
					
					//MediaType -> 0 音频  1 视频
					
					new Thread() {
						public void run() {
							
							String Str_JSONArray = NetWorkTool.PostJsonStrByURL(Url, params);
							System.out.println("lalalallalalalallalal" +Url);
							
							Log.i("视频中的上传",Str_JSONArray);

						}

					}.start();
				}
				
			}
	}

	private void uploadFile(final DownLoadBean bean,final int _id) {
		if (bean != null) {

			File file = new File(bean.getPath());
			length = (int) file.length();
			final String name = bean.getTitle();
			currentBean = bean;

			// A non-null bind id means this record and file were logged by an earlier attempt; it
			// is sent as sourceid in the header.
			souceid = logService.getBindId(_id + "", bean);
			
			
			
			// The header is Content-Length=<size>;filename=<title>;fileType=1;sourceid=<id or
			// empty>, ended by CRLF. The reply comes back as one line.
			head = "Content-Length=" + new File(bean.getPath()).length() + ";filename=" + name + ";fileType=1;sourceid="
					+ (souceid == null ? "" : souceid) + "\r\n";
			
			
			
			// head, length and currentBean are set before start, so the worker sees them. The host
			// and port come from the tmip.upload.host and tmip.upload.port system properties,
			// which have defaults.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					Socket socket;
					try {
						socket = new Socket(System.getProperty("tmip.upload.host", "203.0.113.10"), Integer.getInteger("tmip.upload.port", 8787));
					final OutputStream outStream = socket.getOutputStream();
					outStream.write(head.getBytes());
					PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
					
					
					String response = StreamTool.readLine(inStream);
					// The reply is split on ';'. The text after '=' in each of its first three
					// items gives the server id, the byte offset to resume from and a name that is
					// appended to allPicStr.
					String[] items = response.split(";"); 
					String responseid = items[0].substring(items[0].indexOf("=")+1); 
					String position = items[1].substring(items[1].indexOf("=")+1);
					allPicStr += ";" + items[2].substring(items[2].indexOf("=")+1);
					if(souceid == null){//如果原来不存在上传记录，就保存上传记录  
						logService.save(_id + "",responseid, bean);
					}
					RandomAccessFile fileInStream = new RandomAccessFile(currentBean.getPath(), "r");
					// Seeking to the server's offset resumes a partial upload, and currentlength
					// starts there so that progress counts the bytes already held.
					fileInStream.seek(Integer.valueOf(position));//初始开始位置
					byte[] buffer = new byte[1024 * 50];
					int len = -1;
					int currentlength = Integer.valueOf(position);
					while( (len = fileInStream.read(buffer)) !=-1){
						outStream.write(buffer, 0, len);
						currentlength += len;
						
							// A REFRESH goes out after each chunk of up to 50 KB. Time 0 queues it
							// on the handler's looper, which is where the notification is updated.
							Message msg = new Message();
							msg.what = REFRESH;
							msg.arg1 = currentlength;
							msg.arg2 = length;
							msg.obj = currentBean.getTitle();
							
							msg.getData().putInt("cur_id", _id);
							sendMessageAtTime(msg, 0); 
							
						
					}
					
					
					Message message = new Message();
					message.what = DATA;
					message.obj = downLoadList.get(0);
				    message.getData().putInt("cur_id", _id);
					sendMessageAtTime(message, 0);
					
					
					fileInStream.close();
					outStream.close();
					inStream.close();
					socket.close();
					
					// The log record is removed only when the bytes sent reach the file's full
					// length; otherwise it stays for the next attempt.
					if(currentlength == new File(bean.getPath()).length() ){
						logService.delete(_id + "",bean);//删除上传记录
					}
					
					} catch (Exception e) {
						 
						e.printStackTrace();
						// Any error, including a malformed reply, ends in FAILED, which cancels
						// the _id notification and shows a toast.
						sendEmptyMessage(FAILED);
					}
					
				}
			}).start();

		}
	}


}
