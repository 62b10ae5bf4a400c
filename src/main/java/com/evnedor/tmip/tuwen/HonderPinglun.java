/*
 * Groups the views of one comment row, four TextViews and a CircularImage, in package-visible
 * fields.
 */
package com.evnedor.tmip.tuwen;

import android.widget.TextView;

import com.evnedor.tmip.photoutil.CircularImage;

/**
 * 评论列表一行的控件
 */
class HonderPinglun {
	TextView item_textView;
	CircularImage iv_user_headPortrait;
	TextView tv_user_name;
	TextView shijian_textView;
	TextView louceng_textView;
}
