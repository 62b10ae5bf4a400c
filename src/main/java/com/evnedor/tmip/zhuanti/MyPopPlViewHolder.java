/*
 * Plain holder of five public widget fields with no logic; each field stays null until the code
 * using it assigns it.
 */
package com.evnedor.tmip.zhuanti;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论弹出框的控件
 */
public class MyPopPlViewHolder {
	public LinearLayout huifu_ll;
	public Button plpop_btn_cancel;
	public Button plpop_btn_submit;
	public TextView news_luntan_pinglun_shenfen;
	public EditText plpop_edit_content;
}
