/*
 * Turns Base64 text into a Java string by decoding the bytes and reading them as UTF-8.
 */
package com.evnedor.tmip.util;

import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

public class DecodeStringUtil {
	/**
	 * 将base64解码 并编码成UTF-8
	 * 
	 * */
	public static String DecodeBase64ToUTF8(String base64Content) {
		// Stays as the empty string if the UTF-8 lookup throws, so the caller receives an empty
		// result.
		String desStr = "";
		try {
			byte[] b = Base64
					.decode(base64Content);
			desStr = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return desStr;
	}
}
