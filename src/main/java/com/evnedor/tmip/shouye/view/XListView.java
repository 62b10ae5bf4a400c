package com.evnedor.tmip.shouye.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page's pull-to-refresh list. initHEAD shows the header refreshing and tells
 * the listener through Rechange, which closes it again.
 */
public class XListView extends com.evnedor.tmip.view.XListView {

	public interface IXListViewListener extends com.evnedor.tmip.view.XListView.IXListViewListener {
		void Rechange();
	}

	private IXListViewListener mChangeListener;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(IXListViewListener l) {
		mChangeListener = l;
		super.setXListViewListener(l);
	}

	public void initHEAD() {
		showHeadRefreshing();
		if (mChangeListener != null)
			mChangeListener.Rechange();
	}
}
