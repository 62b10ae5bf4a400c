/*
 * Extracts the last path segment of a URL or file path.
 */
package com.evnedor.tmip.myself;

public class StringUtil {

	/**
	 * 头像文件名：URL或路径的最后一段
	 */
	public static String getIconName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string returns. "a/b.png" gives
		// "b.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
