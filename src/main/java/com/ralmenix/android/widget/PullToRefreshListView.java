package com.ralmenix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmenix.android.R;

/**
 * ListView with a header that appears when the list is pulled down from its top. Released far
 * enough, it shows a spinner and calls the OnRefreshListener until onRefreshComplete is called.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	// Pull distance, in dp, past which a release refreshes
	private static final int REFRESH_DISTANCE_DP = 60;

	private OnRefreshListener mOnRefreshListener;
	private View mHeader;
	private ImageView mArrow;
	private ProgressBar mSpinner;
	private TextView mText;
	private int mState = PULL_TO_REFRESH;
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeader = container.findViewById(R.id.header);
		mArrow = (ImageView) container.findViewById(R.id.image);
		mSpinner = (ProgressBar) container.findViewById(R.id.progress);
		mText = (TextView) container.findViewById(R.id.text);
		addHeaderView(container, null, false);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Hides the header again once a refresh has ended.
	 */
	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * Follows the pull; the list still gets every event for its own scrolling and clicks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = atTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0 && atTop()) {
					mDownY = event.getY();
				}
				// Half the finger's travel, so the header follows with some resistance
				float pulled = mDownY < 0 ? 0 : (event.getY() - mDownY) / 2;
				if (pulled > 0) {
					mHeader.setVisibility(View.VISIBLE);
					mHeader.setPadding(mHeader.getPaddingLeft(), (int) pulled, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
					setState(pulled > REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				if (mState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					resetHeader();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// True when the list shows its very first row at the top edge
	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void resetHeader() {
		mDownY = -1;
		setState(PULL_TO_REFRESH);
		mHeader.setVisibility(View.GONE);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mSpinner.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			mHeader.setPadding(mHeader.getPaddingLeft(), 0, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
		}
		mText.setText(state == REFRESHING ? R.string.ptr_refreshing
				: state == RELEASE_TO_REFRESH ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
	}
}
