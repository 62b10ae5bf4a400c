/*
 * Network helpers: two connectivity checks built on the active network, and GET and POST calls
 * that return the response body as a UTF-8 string, or null on any failure.
 */
package com.evnedor.tmip.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NetWorkTool {

	/**
	 * 是否有可用的网络（WIFI或手机网络）
	 */
	public static boolean checkNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Stricter than checkNetWorkStatus: a connected network of any type other than WIFI or
		// mobile also gives false.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * 网络是否连接
	 */
	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means either no connectivity service or no active network, and both checks treat it
		// as not connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * GET请求，返回内容；失败返回null
	 */
	public static String GetJsonStrByURL(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s between reads; a timeout throws and ends in the
			// null return.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST表单请求，返回内容；失败返回null
	 */
	public static String PostJsonStrByURL(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// Params are form-encoded as UTF-8, and a new client is made for each call.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
