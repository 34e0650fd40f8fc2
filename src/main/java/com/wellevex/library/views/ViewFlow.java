/*
 * An adapter-backed slider that shows one page at a time. It keeps at most three children, the
 * current page and its neighbours, laid side by side at full width, and scrolls to show one of
 * them. setCurrent rebuilds that window around a position and reuses the old views. A drag moves
 * scrollX directly. On release, snapToChild starts a Scroller that mScrollStep drives on the
 * Handler, and when the animation ends the child it stopped on becomes current. When auto flow is
 * started, mFlowRunnable calls showNext every mTimeSpan, and the optional FlowIndicator is told of
 * every scroll and switch.
 */
package com.wellevex.library.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 首页轮播图：一次显示一页，左右滑动翻页，也可以定时自动翻页。
 * 子视图只保留当前页和左右相邻的两页，横向排开，靠滚动显示其中一页。
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * The velocity is computed with units of 1000, so this is pixels per second. A fling faster
	 * than this turns exactly one page, however short the drag was.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter mAdapter;
	private int mCurrent; // 当前页在适配器中的位置
	private int mFirst; // 第一个子视图在适配器中的位置
	/**
	 * This is used only as the modulus for the position passed to the indicator. With the default
	 * of 1 the indicator always receives 0.
	 */
	private int mSideBuffer = 1; // 实际图片张数
	/**
	 * Milliseconds between automatic turns, and also the delay before the first turn after a touch
	 * ends.
	 */
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private FlowIndicator mIndicator;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging; // 正在横向拖动
	private boolean mTouching; // 手指按着，不自动翻页
	/**
	 * This is a child index, not an adapter position; mScrollStep adds mFirst when the animation
	 * ends. The value -1 means no snap is pending.
	 */
	private int mTarget = -1; // 正在滑向的子视图

	/**
	 * Both runnables are posted to this Handler, so they run on the looper of the thread that
	 * constructed the view.
	 */
	private Handler mHandler = new Handler();
	private Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// A turn is skipped while a finger is down or a snap is still running. The repost
			// below still happens, so the timer keeps ticking.
			if (!mTouching && mScroller.isFinished()) {
				showNext();
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};
	// 滑动动画：每16毫秒按Scroller移动一步，结束后以停下的那页为当前页
	private Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset moves the Scroller to the current time and returns false once
			// the animation is over.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				mHandler.postDelayed(this, 16);
			} else if (mTarget != -1) {
				int position = mFirst + mTarget;
				mTarget = -1;
				// If the snap returned to the same page, the scroll already rests on that child,
				// so nothing is rebuilt.
				if (position != mCurrent) {
					setCurrent(position);
				}
			}
		}
	};

	/**
	 * 切换页面时的回调
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		// The touch slop is scaled for screen density and separates a tap on a page from a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// With a null adapter the view is simply left empty. Otherwise it starts again at position
		// 0.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			setSelection(0);
		}
	}

	@Override
	public View getSelectedView() {
		// Child i holds adapter position mFirst + i. For example, mCurrent 5 with mFirst 4 gives
		// child 1.
		return getChildAt(mCurrent - mFirst);
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// The position is clamped to the adapter. With 5 items, 9 becomes 4 and -2 becomes 0.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// Any running snap is cancelled so that its end cannot call setCurrent with a target from
		// the old set of children.
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mScrollStep);
		mTarget = -1;
		setCurrent(position);
	}

	/**
	 * 实际图片张数：适配器循环时报的数目很大，当前位置对它取余才是真正的第几张
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getmSideBuffer() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	/**
	 * 自动翻页的间隔，毫秒
	 */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing before posting keeps only one timer pending. The flag lets onAttachedToWindow
		// restart the timer.
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the timer, so it is started again when the view is reattached.
		if (mAutoFlow) {
			mHandler.removeCallbacks(mFlowRunnable);
			mHandler.postDelayed(mFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口后不再翻页
		mHandler.removeCallbacks(mFlowRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * 以position为当前页，重新取出它和左右两页的视图
	 */
	private void setCurrent(int position) {
		// Old children are keyed by their adapter position before they are removed.
		SparseArray<View> old = new SparseArray<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.put(mFirst + i, getChildAt(i));
		}
		removeAllViewsInLayout();

		mCurrent = position;
		// The window is clamped to the adapter. With 10 items, position 0 gives 0..1, position 5
		// gives 4..6, and position 9 gives 8..9. A single item gives one child. mAdapter must be
		// non-null here.
		mFirst = Math.max(0, position - 1);
		int last = Math.min(mAdapter.getCount() - 1, position + 1);
		// 同一位置的旧视图原样交回适配器，其余的给新位置复用
		LinkedList<View> spare = new LinkedList<View>();
		for (int i = 0; i < old.size(); i++) {
			// Old views outside the new window are free to be reused for positions that had no
			// view.
			if (old.keyAt(i) < mFirst || old.keyAt(i) > last) {
				spare.add(old.valueAt(i));
			}
		}
		for (int p = mFirst; p <= last; p++) {
			View convert = old.get(p);
			if (convert == null && !spare.isEmpty()) {
				convert = spare.removeFirst();
			}
			// getView may return the convertView or a new view. Either way the result becomes the
			// child.
			View child = mAdapter.getView(p, convert, this);
			LayoutParams lp = child.getLayoutParams();
			// onMeasure reads getLayoutParams().height from every child, so each child is given
			// params.
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
			// Index -1 appends, which keeps child i at position mFirst + i. Layout requests are
			// suppressed here, hence the explicit requestLayout afterwards.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
		// Before the first layout the width is 0, so this scrolls to 0, and onLayout sets the
		// correct offset later.
		scrollTo((mCurrent - mFirst) * getWidth(), 0);

		if (mIndicator != null) {
			// For example, mSideBuffer 4 and mCurrent 10 send 2 to the indicator.
			mIndicator.onSwitched(getSelectedView(), mCurrent % mSideBuffer);
		}
	}

	/**
	 * 自动翻到下一页；不循环的适配器到最后一页后回到第一页
	 */
	private void showNext() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		if (mCurrent + 1 >= mAdapter.getCount()) {
			// At the last position the view jumps back to 0 through setSelection, without
			// animation.
			setSelection(0);
			return;
		}
		// The child index of the next page. For example, mCurrent 5 with mFirst 4 gives child 2.
		snapToChild(mCurrent + 1 - mFirst);
	}

	private void snapToChild(int index) {
		mTarget = index;
		// dx is the distance from the current scroll to the child's left edge. Width 720, index 2
		// and scrollX 700 give dx 740.
		int dx = index * getWidth() - getScrollX();
		// The duration grows with distance, |dx| + 100 ms, so 740 px takes 840 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) + 100);
		// Removing before posting leaves a single animation loop running.
		mHandler.removeCallbacks(mScrollStep);
		mHandler.post(mScrollStep);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to the view's full width. The view's height is the tallest child,
		// resolved against the parent's height spec.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
					child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts at x = i * width, so a scrollX of k * width shows child k.
			child.layout(i * width, 0, i * width + width,
					child.getMeasuredHeight());
		}
		// The scroll is not moved during a drag or an animation. Otherwise it is realigned,
		// because the width may have changed.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo((mCurrent - mFirst) * width, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees every event, including those a child consumes, so mTouching
		// follows the finger for the auto-flow timer.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			// 手动翻页后重新计时
			if (mAutoFlow) {
				mHandler.removeCallbacks(mFlowRunnable);
				mHandler.postDelayed(mFlowRunnable, mTimeSpan);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The tracker is obtained lazily and released on up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// Until a drag starts, a tap stays with the child page.
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值才拦截，点击仍交给图片
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// Setting mDragging makes this method return true, so the rest of the gesture goes
				// to onTouchEvent.
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			releaseVelocityTracker();
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			// The view follows the finger only while no snap is running. A finger moving left
			// increases scrollX. The result is clamped to [0, (children - 1) * width], for example
			// 0 to 1440 for three children 720 px wide.
			if (mDragging && mScroller.isFinished()) {
				int scrollX = getScrollX() + (int) (mLastX - x);
				scrollX = Math.max(0,
						Math.min(scrollX, (getChildCount() - 1) * width));
				scrollTo(scrollX, 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The width check avoids dividing by zero below.
			if (mDragging && width > 0) {
				// A positive X velocity means the finger moved right, towards the previous page.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int index = mCurrent - mFirst;
				if (velocity > SNAP_VELOCITY && index > 0) {
					index--;
				} else if (velocity < -SNAP_VELOCITY
						&& index < getChildCount() - 1) {
					index++;
				} else {
					// Otherwise the nearest child wins. With width 720, scrollX 1000 gives (1000 +
					// 360) / 720 = 1, and 1100 gives 2.
					index = (getScrollX() + width / 2) / width;
				}
				snapToChild(index);
			}
			mDragging = false;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && width > 0) {
				// A cancelled drag snaps to the nearest child, without velocity.
				snapToChild((getScrollX() + width / 2) / width);
			}
			mDragging = false;
			releaseVelocityTracker();
			break;
		}
		// The gesture is always consumed so that the view keeps receiving it.
		return true;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		if (getParent() != null) {
			// This stops a scrolling parent from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			// Nulling the recycled tracker makes the next event obtain a fresh one.
			mVelocityTracker = null;
		}
	}
}
