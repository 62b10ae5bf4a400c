/*
 * A ListView that installs a MytouchListener, built with this list, as its touch listener.
 */
package com.evnedor.tmip.shoucang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可左滑显示删除按钮的列表（配合MytouchListener使用）
 */
public class SlideListView extends ListView {

	public SlideListView(Context context) {
		super(context);
		// Both constructors install it, so lists built in code and lists inflated from XML handle
		// swipes alike.
		setOnTouchListener(new MytouchListener(this));
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new MytouchListener(this));
	}
}
