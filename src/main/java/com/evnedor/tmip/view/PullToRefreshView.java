/*
 * Wraps one scrollable child between a header and a footer, and turns vertical drags at its edges
 * into refresh requests. One value moves both panels: the header's top margin. At -headerHeight
 * the header is hidden, at 0 it is fully shown, and below -headerHeight it shifts the content up
 * to reveal the footer. onInterceptTouchEvent takes the gesture from the child once startPull sees
 * a pull. onTouchEvent then follows the drag through pull and, on release, opens a panel and calls
 * its listener.
 */
package com.evnedor.tmip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnedor.tmip.R;

/**
 * A vertical container around one list, grid or scroll view. Pulled down while its content is
 * at the top it calls onHeaderRefresh; pulled up while the content is at the bottom it calls
 * onFooterRefresh. The caller closes the header or footer with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mFooterHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mPullState = PULL_NONE;
	/**
	 * Shared by header and footer and cleared by either complete method, so while either is
	 * refreshing no pull of any kind starts.
	 */
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sizes scale with screen density: at density 2 the header and footer are 120px and the slop
	 * is 16px. The header goes in as child 0 with a negative top margin equal to its height, so it
	 * starts just above the visible area.
	 */
	private void init() {
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterHeight = (int) (60 * density);
		mTouchSlop = (int) (8 * density);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added here rather than in init so that it follows the children inflated from XML;
		// getContent then finds the wrapped view at index 1.
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	/** Shows the header refreshing and asks the header listener to refresh. */
	public void ChangeHead() {
		// Does nothing without a header listener or while a refresh is open; otherwise the
		// listener runs at once, inside this call.
		if (mOnHeaderRefreshListener != null && !mRefreshing)
			headerRefreshing();
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// Restoring the resting margin also slides the footer back out of view, since only pushing
		// the header further up reveals it.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Margin 0 keeps the full header in view for the whole refresh; the listener runs
		// synchronously after the labels change.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Keeps the content shifted up by exactly one footer height, so the footer stays fully
		// shown while loading.
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mOnFooterRefreshListener.onFooterRefresh(this);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		mHeaderView.setLayoutParams(lp);
	}

	/** The wrapped view: the child between header and footer. */
	private View getContent() {
		// With fewer than three children there is no content, and both edge checks then report
		// true.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean contentAtTop() {
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty adapter view counts as at the top; otherwise position 0 must be showing,
			// with its top not above the list padding.
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView)
			return content.getScrollY() == 0;
		return true;
	}

	private boolean contentAtBottom() {
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView) {
			View child = ((ScrollView) content).getChildAt(0);
			// True when the scrolled child's full height fits within the visible height plus the
			// scroll offset, so nothing is left below.
			return child == null || child.getMeasuredHeight() <= content.getHeight() + content.getScrollY();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the child, so the following
			// moves arrive at onTouchEvent.
			if (startPull(e.getRawY() - mDownY)) {
				pull(e.getRawY() - mDownY);
				return true;
			}
			break;
		}
		return false;
	}

	/** Decides whether a move of deltaY starts a pull; true if it does. */
	private boolean startPull(float deltaY) {
		// Moves smaller than the 8dp slop are left to the child, so taps and small jitters still
		// reach it.
		if (mRefreshing || Math.abs(deltaY) < mTouchSlop)
			return false;
		if (deltaY > 0 && mOnHeaderRefreshListener != null && contentAtTop())
			mPullState = PULL_DOWN;
		else if (deltaY < 0 && mOnFooterRefreshListener != null && contentAtBottom())
			mPullState = PULL_UP;
		else
			mPullState = PULL_NONE;
		return mPullState != PULL_NONE;
	}

	private void pull(float deltaY) {
		if (mPullState == PULL_DOWN) {
			// The margin moves at half the finger's speed. A 300px drag at density 2 gives -120 +
			// 150 = 30, which is at or past 0 and shows the release label.
			setHeaderTopMargin(-mHeaderHeight + (int) Math.max(deltaY / 2, 0));
			mHeaderText.setText(getHeaderTopMargin() >= 0 ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		} else if (mPullState == PULL_UP) {
			// A 300px pull-up gives up = 150 and a margin of -270; that is past a 120px footer, so
			// the release label shows.
			int up = (int) Math.max(-deltaY / 2, 0);
			setHeaderTopMargin(-mHeaderHeight - up);
			mFooterText.setText(up >= mFooterHeight ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPullState = PULL_NONE;
			// Claiming the down event is what lets later moves arrive here when no child takes the
			// gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState != PULL_NONE || startPull(e.getRawY() - mDownY))
				pull(e.getRawY() - mDownY);
			return true;
		default:
			int state = mPullState;
			mPullState = PULL_NONE;
			// Any other action, such as up or cancel, ends the gesture. In the examples above, the
			// pull-down ends at margin 30 and refreshes the header. The pull-up ends at -270, at
			// or below -240, and loads the footer. A shorter pull snaps back unless a refresh is
			// already open.
			if (state == PULL_DOWN && getHeaderTopMargin() >= 0)
				headerRefreshing();
			else if (state == PULL_UP && getHeaderTopMargin() <= -mHeaderHeight - mFooterHeight)
				footerRefreshing();
			else if (!mRefreshing)
				setHeaderTopMargin(-mHeaderHeight);
			return true;
		}
	}
}
