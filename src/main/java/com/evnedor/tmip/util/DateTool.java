/*
 * Formats a Date: style 1 gives date only; any other style adds time to the second.
 */
package com.evnedor.tmip.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTool {

	/** style 1: "yyyy-MM-dd"; otherwise "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(int style, Date date) {
		return new SimpleDateFormat(style == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
	}
}
