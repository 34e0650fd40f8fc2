/*
 * A ListView with a hidden header that the user pulls down to trigger a refresh. init measures the
 * header and hides it with a negative top padding equal to its height; it also registers the list
 * as its own scroll listener. onScroll records whether the first position is visible, and only
 * then does onTouchEvent run a state machine over DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH
 * that drags the header by changing its padding. updateHeader maps each state to the header
 * visuals. Releasing past the threshold enters REFRESHING and calls the OnRefreshListener, and the
 * owner must call onRefreshComplete to return to DONE.
 */
package com.wellevex.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevex.library.R;
import com.wellevex.library.adapter.RefreshAdapter;

import java.util.Date;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private TextView tipView;
	private TextView timeView;
	private ImageView arrowView;
	private ProgressBar progressBar;

	private RotateAnimation flipUp;
	private RotateAnimation flipDown;
	
	/**
	 * DONE is the initial and resting state. While the state is REFRESHING or LOADING, moves and
	 * releases leave the state unchanged.
	 */
	protected static final int REFRESHING = 2;
	protected static final int DONE = 3;
	protected static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int LOADING = 4;
	/**
	 * Finger travel is divided by this before it moves the header, so the header follows at a
	 * third of the drag: a 300px drag moves it 100px.
	 */
	private static final int RATIO = 3;
	
	private int headerHeight;	
	private int state;
	/**
	 * Set on entering RELEASE_TO_REFRESH, so that a later drag back to PULL_TO_REFRESH plays
	 * flipDown once. It is cleared when used and on ACTION_UP.
	 */
	private boolean flipPending;	
	
	/**
	 * True while the first list position is visible. onTouchEvent ignores pulls unless this is
	 * set.
	 */
	private boolean atTop;
	private int startY;
	/**
	 * Marks that startY belongs to the current gesture. Either ACTION_DOWN or the first
	 * ACTION_MOVE can set it, and ACTION_UP resets it.
	 */
	private boolean touchStarted;
	
	private OnRefreshListener refreshListener;
	
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		// The header is inflated without a parent and has no layout params, which is why
		// measureView falls back to match-parent by wrap-content.
		headerView = (LinearLayout) inflater.inflate(R.layout.list_headview, null);
		
		tipView = (TextView)headerView.findViewById(R.id.tip_view);
		timeView = (TextView)headerView.findViewById(R.id.time_view);
		
		arrowView = (ImageView)headerView.findViewById(R.id.arrow_view);
		arrowView.setMinimumWidth(70);
		arrowView.setMinimumHeight(50);
		progressBar = (ProgressBar)headerView.findViewById(R.id.process_bar);
		
		// The header is measured before layout so its height is known. A top padding of minus that
		// height then pushes it fully above the list.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so it holds position 0 and setSelection(0) below
		// scrolls to it.
		addHeaderView(headerView, null, false);
		
		
		setOnScrollListener(this);
		
		// Both rotations turn about the arrow's centre and keep their end state, so the arrow
		// stays flipped until flipDown runs or the animation is cleared.
		flipUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUp.setInterpolator(new LinearInterpolator());
		flipUp.setDuration(250);
		flipUp.setFillAfter(true);
		flipDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDown.setInterpolator(new LinearInterpolator());
		flipDown.setDuration(200);
		flipDown.setFillAfter(true);
		state = DONE;
		atTop = false;
	}
	
	/**
	 * Measures a view that has not been laid out. The width spec comes from getChildMeasureSpec
	 * with zero size and padding. The height is exact when the params give a positive height;
	 * otherwise it is unspecified, so the view takes its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Callers set state first and then call this. Only REFRESHING and DONE change the header
	 * padding here; during a drag, onTouchEvent sets the padding itself.
	 */
	private void updateHeader(){
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			
			arrowView.clearAnimation();
			arrowView.startAnimation(flipUp);
			
			tipView.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			
			if (flipPending) {
				flipPending = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(flipDown);
				tipView.setText("下拉刷新");
			} else {
				tipView.setText("下拉刷新");
			}
			break;

		case REFRESHING:
			// Zero padding shows the whole header at the top while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipView.setText("正在刷新...");
			timeView.setVisibility(View.VISIBLE);
			
			break;
			
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setImageResource(R.drawable.pulltorefresh_arrow);
			tipView.setText("下拉刷新");
			timeView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * The owner calls this once its onRefresh work ends. It hides the header again and puts the
	 * given time text into the time label.
	 */
	public void onRefreshComplete(String time) {
		state = DONE;
		timeView.setText("最近更新:" + time);				
		updateHeader();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (atTop) {
			int y;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!touchStarted) {
					touchStarted = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release while refreshing changes nothing. Otherwise a short pull collapses
				// back to DONE, and a pull past the threshold starts the refresh and notifies the
				// listener.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						updateHeader();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						updateHeader();
						notifyRefresh();
					}
				}

				touchStarted = false;
				flipPending = false;
				break;
			case MotionEvent.ACTION_MOVE:

				// If the gesture began before the list reached the top, the first move seen at the
				// top becomes the start point.
				y = (int) event.getY();
				if (!touchStarted) {
					touchStarted = true;
					startY = y;
				}

				if (state != REFRESHING && touchStarted
						&& state != LOADING) {
					// The checks run in the order release, pull, done. A state entered earlier in
					// the same event still gets its padding update further down, for example the
					// DONE to PULL_TO_REFRESH step.
					if (state == RELEASE_TO_REFRESH) {
						this.setSelection(0);


						// With a 60px header, a 200px drag gives 66 and stays in
						// RELEASE_TO_REFRESH. Moving back to 150px gives 50 and returns to
						// PULL_TO_REFRESH, and reaching or passing the start point snaps to DONE.
						if ((y - startY) / RATIO < headerHeight && y - startY > 0) {
							state = PULL_TO_REFRESH;
							updateHeader();
						} else if (y - startY <= 0) {
							state = DONE;
							updateHeader();
						}
					}

					if (state == PULL_TO_REFRESH) {
						// Holds the list at its first position so the drag moves the header rather
						// than scrolling the items.
						this.setSelection(0);

						// The threshold is a scaled drag equal to the header height, such as 180px
						// of travel for a 60px header.
						if ((y - startY) / RATIO >= headerHeight) {
							state = RELEASE_TO_REFRESH;
							flipPending = true;
							updateHeader();
						} else if (y - startY <= 0) {
							state = DONE;
							updateHeader();
						}
					}

					if (state == DONE) {
						if (y - startY > 0) {
							state = PULL_TO_REFRESH;
							updateHeader();
						}
					}
					if (state == PULL_TO_REFRESH) {
						// Top padding rises from minus headerHeight toward 0 as the drag grows.
						// With a 60px header, a 90px drag gives -60 + 30 = -30, so half the header
						// is visible.
						headerView.setPadding(
								0,
								-1
										* headerHeight
										+ (y - startY)
										/ RATIO, 0, 0);
					}
					// Past the threshold the padding turns positive, opening a gap above the
					// header.
					if (state == RELEASE_TO_REFRESH) {
						headerView.setPadding(0,
								(y - startY)
										/ RATIO
										- headerHeight, 0, 0);
					}
				}
				break;
			}
					}
		return super.onTouchEvent(event);
	}

	/**
	 * Puts the current local time into the time label before passing the adapter on, so the header
	 * shows a time before the first refresh.
	 */
	public void setAdapter(RefreshAdapter adapter) {
		timeView.setText("最近更新:" + new Date().toLocaleString());
		super.setAdapter(adapter);
	}
	
	/**
	 * Registering a listener also marks the list as at the top, so a pull works before any scroll
	 * callback has run.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		atTop = true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
