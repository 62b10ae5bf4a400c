/*
 * Converts a yyyy-MM-dd HH:mm:ss timestamp string into a relative Chinese label, such as minutes,
 * hours or days ago, measured against the current clock.
 */
package com.evnedor.tmip.vediodetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * 即时时间
	 */
	public static String formatDate(String formatTime)
	{
		String time="";
		try {
			long hours = 3600 * 1000;             //时
			long days = 24 * hours;               //日
			long months = days * 30;              //月
			long years = months * 365;            //年
			long curTime = System.currentTimeMillis();

			SimpleDateFormat datatimes = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
	        Date d = datatimes.parse(formatTime);
	        
	        long castTime = d.getTime();
	        // Elapsed milliseconds. A timestamp in the future gives a negative value, which
	        // reaches the final under-one-second branch.
	        long temp = curTime - castTime;
            // Branches test the largest unit first and divide with integer truncation. For
            // example, 90 minutes is 5,400,000 ms, which is above hours (3,600,000), so the result
            // is 1小时前. A difference of exactly 1000 ms falls through to 无日期.
            if (temp > 118719488000L)
            	time = "N+" + "年前";
            else if (temp > years)
                time = temp / years + "年前";
            else if (temp > months)
            	time = temp / months + "月前";
            else if (temp > days)
            	time = temp / days + "天前";
            else if (temp > hours)
            	time = temp / hours + "小时前";
            else if (temp > 1000 * 60)
            	time = temp / (1000 * 60) + "分钟前";
            else if (temp > 1000)
            	time = temp / 1000 + "秒前";
            else if (temp < 1000)
            	time = "0" + "秒前";
            else
            	time = "无日期";

		} catch (Exception e) {
			// Badly formatted input ends here, and the label carries a trailing space.
			time = "无日期" + " ";
			e.printStackTrace();
		}

		return time;
	}
	
}
