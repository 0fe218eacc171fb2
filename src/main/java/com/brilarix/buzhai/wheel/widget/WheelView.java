/*
 * A vertical wheel picker that draws every row from one reused item view. onDraw lays out and
 * draws the rows around currentItem, shifted by scrollingOffset. Finger drags past the touch slop
 * and Scroller flings both feed doScroll, which turns whole-row offsets into currentItem changes.
 * When a fling ends, justify animates the offset back to 0 and finishScrolling notifies the scroll
 * listeners. Changing listeners hear each change of currentItem, and the adapter's data observer
 * triggers a new layout. Row height is measured lazily from item 0 and cleared when the size or
 * adapter changes.
 */
package com.brilarix.buzhai.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.brilarix.buzhai.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：当前条目画在中间，上下画出相邻的条目；手指拖动或甩动滚动，停下时对齐到最近的条目。
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 对齐到条目的动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private WheelViewAdapter viewAdapter;
	/** 画条目用的视图，所有条目共用一个 */
	private View itemView;
	/**
	 * 0 means not measured yet; getItemHeight fills it from item 0.
	 */
	private int itemHeight = 0;

	/** 当前条目偏离中间位置的像素，向下为正，保持在半个条目之内 */
	private int scrollingOffset = 0;
	/**
	 * True from the first drag past the slop until finishScrolling, and it controls when the
	 * scroll listeners are called.
	 */
	private boolean isScrollingPerformed;
	/** 正在对齐（而不是甩动） */
	private boolean justifying;

	private Scroller scroller;
	/**
	 * Last Scroller Y read in computeScroll. Flings and justify both start at 0, so the difference
	 * between readings gives each frame's delta.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int touchSlop;
	private int minFlingVelocity;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The row size or count may have changed, so layout runs again.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// The old adapter's view is dropped and the row height is measured again from the new
		// adapter.
		itemView = null;
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第index个条目；越界的index在循环模式下折回，否则不理会
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Example: with count 5, index -1 becomes ((-1 % 5) + 5) % 5 = 4, and index 7 becomes
			// 2.
			index = (index % count + count) % count;
		}
		// Jumps straight to the row without animation.
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Listeners are called only on a real change, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 取第index个条目的视图，量好宽高
	 */
	private View getItemView(int index, int width) {
		// The same view is handed back as convertView, so each call rebinds the one shared view;
		// the result stays valid only until the next call.
		itemView = viewAdapter.getItem(index, itemView, null);
		if (width > 0) {
			// When the width is known, the row is measured at exactly that width, so the height of
			// wrapped text is counted.
			itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		} else {
			itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return itemView;
	}

	private boolean hasItems() {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && hasItems()) {
			// The height of row 0 is used for every row.
			itemHeight = getItemView(0, getWidth()).getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		int height = getSuggestedMinimumHeight();
		if (hasItems()) {
			width = Math.max(width, getItemView(0, 0).getMeasuredWidth());
			// Example: 40px rows with 5 visible items ask for a height of 200.
			height = Math.max(height, getItemHeight() * visibleItems);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度变了条目可能折行，重新量高度
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasItems()) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int width = getWidth();
		int itemH = getItemHeight();
		// Top of the centre row's slot; the two divider lines are drawn at this edge and one row
		// below it.
		int centerTop = (getHeight() - itemH) / 2;
		// 中间条目上下各要画的条目数
		int half = getHeight() / itemH / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// In cyclic mode indexes wrap around; otherwise rows outside the data are skipped
				// and left blank.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = getItemView(index, width);
			// Laid out for every row because the shared view is rebound each time.
			view.layout(0, 0, width, itemH);
			canvas.save();
			// A positive offset moves all rows down.
			canvas.translate(0, centerTop + i * itemH + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 选中条目上下两条线
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemH, width, centerTop + itemH, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !hasItems()) {
			// Returning false when disabled or empty lets the parent handle the gesture.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// 按住就停下正在进行的甩动，接着由手指拖动
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (!isScrollingPerformed) {
				// Moves smaller than the slop neither start a scroll nor advance lastTouchY, so
				// the slop is measured from the touch-down point.
				if (Math.abs(dy) < touchSlop) {
					break;
				}
				startScrolling();
			}
			// lastTouchY advances by the whole-pixel dy, so the fractional part left over is
			// carried into the next move.
			lastTouchY += dy;
			doScroll(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				// Velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				// A fast release starts a fling whose Y moves in the finger's direction, and
				// computeScroll feeds its deltas to doScroll; a slow release goes straight to
				// justify.
				if (Math.abs(velocity) > minFlingVelocity) {
					justifying = false;
					lastScrollY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0,
							-Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					justify();
				}
			}
			// The tracker is released at the end of each gesture, and a new one is obtained on the
			// next event.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void startScrolling() {
		isScrollingPerformed = true;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	/**
	 * 滚动delta像素：偏移超过半个条目就换到相邻条目；不循环时两端不能再往外滚
	 */
	private void doScroll(int delta) {
		int itemH = getItemHeight();
		int count = viewAdapter.getItemsCount();
		int offset = scrollingOffset + delta;
		// Rounds the offset to the nearest whole number of rows. Example: with 40px rows, an
		// offset of 25 gives (25 + 20) / 40 = 1 step and leaves 25 - 40 = -15; an offset of 15
		// gives 0 steps.
		int steps = (offset + (offset > 0 ? itemH / 2 : -itemH / 2)) / itemH;
		// A positive offset (dragging down) moves to an earlier item.
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// On a non-cyclic wheel, steps are limited to what reaches the first or last item.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= steps * itemH;
		// At the first item the offset cannot grow downward, and at the last it cannot grow
		// upward, so the ends stop dead.
		if (!isCyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
			offset = 0;
		}
		scrollingOffset = offset;
		changeCurrentItem(pos);
		invalidate();
	}

	/**
	 * 把偏移滚回0，对齐到当前条目
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollY = 0;
			// The Scroller runs Y from 0 to -scrollingOffset, and its deltas go through doScroll
			// until the offset is 0. Example: an offset of -15 scrolls 0 to 15 over 300 ms.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		// Listeners are notified only if a drag started, so finishing a setCurrentItem jump or a
		// bare tap stays silent.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the Scroller is done, so the finishing steps
		// below run on the frame where it finishes.
		if (scroller.computeScrollOffset() && hasItems()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			doScroll(delta);
			// 不循环时甩到了头就不必再等甩动结束
			if (!justifying && !isCyclic && scrollingOffset == 0
					&& ((delta > 0 && currentItem == 0)
					|| (delta < 0 && currentItem == viewAdapter.getItemsCount() - 1))) {
				// Stops a fling that hit the end of a non-cyclic wheel. The isFinished branch then
				// calls justify, which finds the offset at 0 and finishes.
				scroller.forceFinished(true);
			}
			if (scroller.isFinished()) {
				// A finished fling is followed by justify, and a finished justify by
				// finishScrolling.
				if (justifying) {
					finishScrolling();
				} else {
					justify();
				}
			}
		}
	}
}
