/*
 * Lets callers register listeners typed to this subclass. Each one is wrapped in the base listener
 * type, and the wrapper ignores the view it is handed and passes this instance instead, so callers
 * need no cast.
 */
package com.evnedor.tmip.view;

import android.content.Context;
import android.util.AttributeSet;

/** The pull-to-refresh container of the vote grid, whose listeners are handed this view. */
public class PullToRefreshViewFood extends PullToRefreshView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViewFood view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViewFood view);
	}

	public PullToRefreshViewFood(Context context) {
		super(context);
	}

	public PullToRefreshViewFood(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener l) {
		// The base class keeps only the wrapper; a second call replaces the first, as the base
		// setter does.
		super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				l.onHeaderRefresh(PullToRefreshViewFood.this);
			}
		});
	}

	public void setOnFooterRefreshListener(final OnFooterRefreshListener l) {
		super.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				l.onFooterRefresh(PullToRefreshViewFood.this);
			}
		});
	}
}
