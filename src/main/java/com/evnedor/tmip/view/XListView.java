/*
 * The header is a wrapper whose inner container starts at height 0 and grows as position 0 is
 * dragged down; releasing it beyond 60dp opens it and calls onRefresh. The footer never moves.
 * Upward drags at the last position are summed in mFooterPull, and releasing past 50px, or
 * clicking the footer, calls onLoadMore. mPullRefreshing and mPullLoading stay set until
 * stopRefresh and stopLoadMore, and meanwhile they block new requests of their kind.
 */
package com.evnedor.tmip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnedor.tmip.R;

/**
 * A ListView with a pull-down header that asks its listener to refresh (onRefresh) and a footer
 * that asks it to load more (onLoadMore) when it is clicked or pulled up. The header is the
 * list's position 0 and the footer comes after the rows; neither is an item to click.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Pixels a pull-up past the last row must reach to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag is divided by this before it becomes header height: a 90px drag grows the header by
	 * 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks no gesture in progress; the first event of a gesture then sets it, even if no down
	 * event was seen.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private float mFooterPull;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// Height 0 hides the header while keeping it in the list, so setHeaderHeight can grow it
		// later.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Not selectable, so position 0 never acts as a clickable item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading)
					startLoadMore();
			}
		});
		// Hidden, and so not clickable, until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the footer only on the first call and before super.setAdapter, so calling
		// setAdapter again does not add it twice.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the content keeps its size and is only not drawn.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load that was left running and resets the footer labels.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Collapses the header; nothing happens if no refresh was open.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Opens the header in its refreshing state without asking the listener for anything. */
	protected void showHeadRefreshing() {
		// Opens the header at exactly its full height, even if the pull that led here was taller.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderViewHeight);
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		// Negative values, such as those from an upward drag on a small header, clamp to 0.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY)
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		else if (state == STATE_LOADING)
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		else
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the drag while position 0 is visible and either it is already
			// partly open or the move goes down, so an upward move can shrink it back. Past 60dp
			// it shows the ready hint.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY
						: STATE_NORMAL);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting adds the upward distance. Moves of -20,
				// -20 and -15 sum to 55, which is past 50, and the hint turns to ready.
				mFooterPull -= deltaY;
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// Any action other than down or move, such as up or cancel, ends the gesture here.
			mLastY = -1;
			// Release opens the header only if it was dragged taller than 60dp; otherwise the
			// header collapses unless a refresh is already open.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& getHeaderHeight() > mHeaderViewHeight) {
				showHeadRefreshing();
				if (mListViewListener != null)
					mListViewListener.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mEnablePullLoad && !mPullLoading && mFooterPull > PULL_LOAD_MORE_DELTA)
				startLoadMore();
			// The pull-up sum resets after every gesture, so short drags never add up across
			// gestures.
			mFooterPull = 0;
			break;
		}
		// Every event is still passed on, so the list's own scrolling and clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}
}
