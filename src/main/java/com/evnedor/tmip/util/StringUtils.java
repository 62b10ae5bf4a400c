/*
 * Shortens vote counts: below 10000 unchanged, otherwise one decimal of 万, so 12345 becomes
 * "1.2万".
 */
package com.evnedor.tmip.util;

import java.util.Locale;

public class StringUtils {

	/**
	 * 票数显示：一万以上写成"1.2万"
	 */
	public static String intFormat(String num) {
		int n = Integer.parseInt(num);
		if (n < 10000) {
			return n + "";
		}
		return String.format(Locale.US, "%.1f万", n / 10000.0);
	}
}
