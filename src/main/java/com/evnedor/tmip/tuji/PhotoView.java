/*
 * An ImageView subclass adding only the two constructors used from code and from XML layouts.
 */
package com.evnedor.tmip.tuji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图集中显示一张图片的控件
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
