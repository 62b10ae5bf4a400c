/*
 * Fetches status text from server URLs with blocking HTTP calls, so they belong off the Android
 * main thread. getFlag returns the body of a 200 response decoded as UTF-8. getLoginStatus reads
 * the whole response and takes the CmsadminRegStatus field from the first object of a JSON array.
 * These methods catch every exception and then return "", so a failure looks the same as an empty
 * answer.
 */
package com.evnedor.tmip.myself;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLoginStatus {

	private Context context;

	public GetLoginStatus(Context context) {
		this.context = context;

	}

	public String getFlag(String url) {

		String result = "";

		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = new DefaultHttpClient().execute(get);
			// Non-200 responses leave result as "", the same value as a network error.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(result + "result@@@@@@@@@");

		return result;
	}

	/*
	 * 获取注册时的登陆状态
	 */
	public String getLoginStatus(String strurl) {
		// Stays "" if the URL, the read or the JSON parsing fails.
		String strstatus = "";
		try {
			URL url = new URL(strurl);

			URLConnection urlConn = url.openConnection();

			InputStream is = urlConn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			int len = 0;
			// Copies the stream in 512-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			is.close();
			bos.close();
			// Decoded with the platform default charset, not a charset taken from the response.
			String s = new String(bos.toByteArray());
			// Expects a body such as [{"CmsadminRegStatus":"…"}]; an empty array or a missing key
			// throws JSONException, which is caught and yields "".
			JSONArray jsona = new JSONArray(s);
			JSONObject jo = jsona.getJSONObject(0);
			System.out.println(jo);
			strstatus = jo.getString("CmsadminRegStatus");

			System.out.println("到了这里" + strstatus);
			return strstatus;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strstatus;

	}

	/**
	 * 获取修改密码状态
	 * 
	 * @param strurl
	 * @return
	 */

	public String getchangPWDStatus(String strurl) {
		String strstatus = "";
		try {
			URL url = new URL(strurl);

			URLConnection urlConn = url.openConnection();
			InputStream is = urlConn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			int len = 0;
			while ((len = is.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			is.close();
			bos.close();
			String s = new String(bos.toByteArray());
			System.out.println("到了这里" + strstatus);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strstatus;

	}

}
