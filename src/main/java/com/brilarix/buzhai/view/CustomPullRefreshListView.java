/*
 * A ListView whose first row is a pull-down refresh header and whose last row is a load-more
 * footer. onTouchEvent tracks a downward drag that begins while row 0 is visible. It moves mState
 * among DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and changeHeaderViewByState
 * redraws the header for each state; a release while armed fires OnRefreshListener. The footer's
 * look comes from mCanLoadMore and mIsLoadingMore through updateFootView, and loadMore runs on a
 * footer click or when scrolling stops on the last row. Callers must call onRefreshComplete and
 * onLoadMoreComplete after their work, because the header stays open in REFRESHING and loadMore
 * refuses while mIsLoadingMore is set.
 */
package com.brilarix.buzhai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilarix.buzhai.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的ListView。下拉头部是第0行（header），加载更多是尾部（footer）。
 */
public class CustomPullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 头部收起 */
	private static final int DONE = 0;
	/** 下拉中，松开不刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 拉够了，松开就刷新 */
	private static final int RELEASE_TO_REFRESH = 2;
	/** 正在刷新 */
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 2;

	private View mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Natural height of the header content. The header is hidden by a top padding of minus this
	 * value, and a pull must reach it to arm a refresh.
	 */
	private int mHeadContentHeight;

	private View mFootView;
	private ProgressBar mFootProgressBar;
	private TextView mFootTextView;

	/**
	 * Header state. Only onTouchEvent and onRefreshComplete change it, and loadMore refuses to run
	 * while it is REFRESHING.
	 */
	private int mState = DONE;
	/** 是否记下了下拉的起点 */
	private boolean mIsRecored;
	/**
	 * Touch Y recorded when the pull started; the pull distance is measured from here.
	 */
	private int mStartY;

	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = false;
	/**
	 * Set by loadMore and cleared only by onLoadMoreComplete, so a second load cannot start until
	 * the caller reports the first one finished.
	 */
	private boolean mIsLoadingMore = false;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnScrollingListener mScrollingListener;

	public CustomPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.pull_to_refresh_listview_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		setLastUpdated();
		// The header is measured with unspecified specs before it is attached, so its natural
		// height is known before the first layout.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		// mState is still DONE here, so this sets the top padding to minus the content height and
		// the header starts hidden.
		changeHeaderViewByState();
		// Added as a non-selectable first row, so getFirstVisiblePosition() == 0 in onTouchEvent
		// means the header row is at the top of the screen.
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.pull_to_refresh_listview_footer, null);
		mFootProgressBar = (ProgressBar) mFootView.findViewById(R.id.pull_to_refresh_progress);
		mFootTextView = (TextView) mFootView.findViewById(R.id.load_more);
		mFootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		updateFootView();
		// The footer is the last row, so getCount() - 1 in onScrollStateChanged points at it.
		addFooterView(mFootView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	public void setOnLScrollingListener(OnScrollingListener scrollingListener) {
		mScrollingListener = scrollingListener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	/**
	 * 关掉时尾部也收起来
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFootView();
	}

	/**
	 * 尾部显示的文字，如“就这么多了...”
	 */
	public void setFootText(String text) {
		mFootTextView.setText(text);
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		// Only a real refresh updates the time; calling this while DONE just collapses the header
		// again.
		if (mState == REFRESHING) {
			setLastUpdated();
		}
		mState = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 加载更多完成，尾部恢复成“加载更多”
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		updateFootView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With refresh turned off or no listener set, touches go straight to the ListView.
		if (mCanRefresh && mRefreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Recording starts on the first DOWN or MOVE seen while row 0 is visible. A drag
				// that scrolls the list back to the top therefore starts measuring from that
				// point, not from where the finger went down.
				if (!mIsRecored && getFirstVisiblePosition() == 0) {
					mIsRecored = true;
					mStartY = y;
				}
				if (ev.getAction() == MotionEvent.ACTION_MOVE && mIsRecored
						&& mState != REFRESHING) {
					// Example: the finger moves 300px down and RATIO 2 gives a pull of 150. With a
					// 100px header this is RELEASE_TO_REFRESH with top padding 50; with a 200px
					// header it is PULL_TO_REFRESH with padding -50.
					int pull = (y - mStartY) / RATIO;
					if (pull > 0) {
						mState = pull >= mHeadContentHeight ? RELEASE_TO_REFRESH
								: PULL_TO_REFRESH;
						changeHeaderViewByState();
						mHeadView.setPadding(0, pull - mHeadContentHeight, 0, 0);
					} else if (mState != DONE) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_CANCEL is handled like a release, so a cancelled gesture past the
				// threshold still starts a refresh.
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					changeHeaderViewByState();
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
				// Cleared so the next gesture records a fresh start point.
				mIsRecored = false;
				break;
			}
		}
		// The event also reaches ListView, so the list keeps its normal scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollingListener != null) {
			// 手指拖着列表滚动
			mScrollingListener.onScroll(scrollState == SCROLL_STATE_TOUCH_SCROLL);
		}
		// 停在了最后一行（尾部）就自动加载更多
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			// loadMore checks its own guards, so stopping on the last row does nothing while
			// loading, refreshing, or with load-more turned off.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		// Also blocked during a refresh, so a refresh and a load never run at the same time.
		if (mCanLoadMore && !mIsLoadingMore && mState != REFRESHING
				&& mLoadMoreListener != null) {
			mIsLoadingMore = true;
			updateFootView();
			mLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * The footer row stays in the list in every case; when load-more is off, both children are
	 * GONE and only the empty row remains.
	 */
	private void updateFootView() {
		if (!mCanLoadMore) {
			mFootProgressBar.setVisibility(View.GONE);
			mFootTextView.setVisibility(View.GONE);
		} else if (mIsLoadingMore) {
			mFootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.VISIBLE);
			mFootTextView.setText("正在加载...");
		} else {
			mFootProgressBar.setVisibility(View.GONE);
			mFootTextView.setVisibility(View.VISIBLE);
			mFootTextView.setText("加载更多");
		}
	}

	private void changeHeaderViewByState() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			// The arrow is turned 180 degrees to show that letting go will refresh.
			mArrowImageView.setRotation(180);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			break;
		case REFRESHING:
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText("正在刷新...");
			// Padding 0 holds the header fully open while refreshing, whatever position the finger
			// left it in.
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText("下拉刷新");
			// A negative padding equal to the content height pushes the header off the top.
			mHeadView.setPadding(0, -mHeadContentHeight, 0, 0);
			break;
		}
	}

	private void setLastUpdated() {
		// Month-day hour:minute in the device's default locale and time zone.
		mLastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * isControl：列表正被手指拖着滚动
	 */
	public interface OnScrollingListener {
		public void onScroll(boolean isControl);
	}
}
