/*
 * Stand-in for the kobjects Base64 codec (not the real library): hands on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
