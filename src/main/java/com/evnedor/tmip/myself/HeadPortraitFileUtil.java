/*
 * Manages avatar images in the childPath folder on external storage and moves them to and from the
 * network. The lookup methods first check that external storage is mounted; when it is not, they
 * show a toast if a context is present and return null or false. getHeadPortraitPath prepares an
 * empty temp.jpg target, and getPath returns its path only after something has written that file.
 * getImage downloads and decodes an image and hands it to savePicture, which writes it as JPEG.
 * uploadFile posts a file as multipart data and returns the server's icon path. deletes removes
 * the whole folder recursively.
 */
package com.evnedor.tmip.myself;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeadPortraitFileUtil {

	/**
	 * Starts with a slash because it is joined to the storage directory by string concatenation.
	 */
	public static final String childPath = "/vshixj/photo";
	public static final String tempfilename = "temp.jpg";

	/**
	 * May be null; the toasts are then skipped and the methods still return null or false.
	 */
	private Context context;

	public HeadPortraitFileUtil(Context context) {
		this.context = context;
	}

	/**
	 * 创建头像文件
	 * 
	 * @return
	 */
	public File getHeadPortraitPath() {

		File mImageFile = null;

		// Returns null when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (context != null)
				Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_LONG).show();

		} else {
			File mImageFolderFile = new File(Environment
					.getExternalStorageDirectory() + childPath);

			// The result is ignored; afterwards the folder either already existed or was created.
			mImageFolderFile.mkdirs();

			mImageFile = new File(mImageFolderFile, tempfilename);

			// Deletes any older temp.jpg, so the returned File names a file that does not exist
			// yet and getPath returns null until it is written.
			if (mImageFile.exists())
				mImageFile.delete();
		}

		return mImageFile;
	}

	/**
	 * 获取头像文件路径
	 * 
	 * @return
	 */
	public String getPath() {
		String path = null;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (context != null)
				Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_LONG).show();

		} else {

			// The temp.jpg whose path getHeadPortraitPath gives.
			File imageFile = new File(
					Environment.getExternalStorageDirectory() + childPath,
							tempfilename);
			// The path is returned only for an existing file; otherwise it is null.
			if (imageFile.exists()) {

				path = imageFile.getAbsolutePath();

			}
		}

		return path;
	}

	/**
	 * 根据文件名获得文件路径
	 * 
	 * @param filename
	 * @return
	 */
	public String getRealPath(String filename) {
		String path = null;

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (context != null)
				Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();

		} else {

			// filename is resolved inside the avatar folder, for example "a.jpg" becomes
			// <storage>/vshixj/photo/a.jpg.
			File imageFile = new File(
					Environment.getExternalStorageDirectory() + childPath,
					filename);
			if (imageFile.exists()) {

				path = imageFile.getAbsolutePath();

			}
		}

		return path;
	}

	/**
	 * 根据文件名判断文件是否存在
	 * 
	 * @param filename
	 * @return true if the image which is named the filename is exist.
	 */
	public boolean isRealFileExist(String filename) {
		boolean result = false;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (context != null)
				Toast.makeText(context, "SD卡不可用!", Toast.LENGTH_SHORT).show();

		} else {

			File imageFile = new File(Environment.getExternalStorageDirectory()
					+ childPath, filename);
			if (imageFile.exists()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 根据路径path删除图片
	 * 
	 * @param path
	 *            图片路径
	 */
	public void deletePicture(String path) {
		// A missing file is skipped silently, and the result of delete is ignored.
		File deleteFile = new File(path);
		if (deleteFile != null && deleteFile.exists()) {
			deleteFile.delete();
		}
	}

	/**
	 * 删除所有图片
	 */
	public void deletes() {

		// Removes the folder itself as well as its contents; savePicture recreates it when needed.
		File imageFolder = new File(Environment.getExternalStorageDirectory(),
				HeadPortraitFileUtil.childPath);

		deletePictures(imageFolder);
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 *            要删除的文件
	 */
	private void deletePictures(File file) {

		// Files are deleted directly. A directory is emptied depth-first and then removed, so
		// photo/a.jpg and photo/sub/b.jpg are deleted as a.jpg, b.jpg, sub, then photo.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File fileList[] = file.listFiles();
			// listFiles returns null for an unreadable directory, which is then only attempted as
			// a single delete.
			if (fileList == null || fileList.length == 0) {
				file.delete();
				return;
			}

			for (int index = 0; index < fileList.length; ++index) {
				// delete child files
				deletePictures(fileList[index]);
			}

			file.delete();
		}
	}

	/**
	 * 读取网络输入流
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		// Reads the stream in 1024-byte chunks until end of stream and closes the caller's stream
		// as well.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 通过链接获取网络图片文件
	 * 
	 * @param path
	 * @throws Exception
	 */
	public void getImage(String path) throws Exception {
		URL url = new URL(path);
		// The saved file name is derived from the URL by StringUtil.getIconName.
		String picName = StringUtil.getIconName(path);
		Log.i(picName + "::::::", picName);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set, to 5 seconds; reads have no timeout here.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		// HttpURLConnection throws here for error status codes, so those reach the caller as
		// exceptions; the 200 check then skips other codes.
		InputStream inStream = conn.getInputStream();

		if (conn.getResponseCode() == 200) {

			byte[] data = readStream(inStream);
			if (data != null) {

				// Decoding and re-encoding means the saved file is always JPEG, whatever the
				// source format was.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				savePicture(bitmap, picName);
			}
		}
	}

	/**
	 * 保存图片文件
	 * 
	 * @param pic
	 *            图片
	 * @param picName
	 *            图片名称
	 * @throws Exception
	 */
	public void savePicture(Bitmap pic, String picName) throws Exception {

		Log.i(picName + "::::::", picName);
		// SD卡图片存储路径
		File imageFolder = new File(Environment.getExternalStorageDirectory(),
				childPath);

		// Recreates the folder if deletes removed it.
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}

		// An existing file with the same name is overwritten.
		File picFile = new File(imageFolder, picName);

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(picFile));

		pic.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 上传头像
	 * 
	 * @param url
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public String uploadFile(String url, File filename)
			throws Exception {
		// Stays null for a non-200 response or when Message is not "true".
		String path = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		MultipartEntity mulentity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		FileBody fileBody = new FileBody(filename);
		// The file is sent under the form field name userhead.
		mulentity.addPart("userhead", fileBody);

		httppost.setEntity(mulentity);

		HttpResponse response = httpclient.execute(httppost);
		Log.i("HttpResponse", response.toString());
		Log.i("返回值", response.getStatusLine().getStatusCode() + "");

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			// Without a charset argument, EntityUtils uses the entity's declared charset, or
			// ISO-8859-1 when none is declared.
			String responseString = EntityUtils.toString(entity);

			Log.i("上传返回值", responseString);
			// Expects [{"UserIcon":"x.jpg","Message":"true"}], which returns "x.jpg"; if Message
			// is "false" the method returns null, and a missing key throws JSONException to the
			// caller.
			JSONArray array = new JSONArray(responseString);
			JSONObject object = array.getJSONObject(0);
			path = object.get("UserIcon").toString();
			String msg = object.get("Message").toString();

			Log.i("UserIcon", path);
			Log.i("Message", msg);

			if (!msg.equals("true")) {
				path = null;
			}

		}

		return path;
	}

}
