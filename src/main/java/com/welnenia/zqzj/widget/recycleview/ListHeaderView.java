package com.welnenia.zqzj.widget.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-down header of RefreshableListView. It starts at height 0 and follows the drag through
 * setHeaderHeight; its content (setContentView) is anchored to its bottom edge, so it slides in as
 * the header grows. Once the header is as tall as its content (the update height), a release
 * starts the update; close() shrinks it back and returns the list to its resting state.
 */
public class ListHeaderView extends FrameLayout {
	/**
	 * Time in ms to shrink by one update height.
	 */
	private static final int CLOSE_DURATION = 300;
	private static final int DEFAULT_UPDATE_HEIGHT_DP = 56;

	private static final int NOTIFIED_NONE = -1;
	private static final int NOTIFIED_PULL = 0;
	private static final int NOTIFIED_READY = 1;

	public RefreshableListView.OnHeaderViewChangedListener mOnHeaderViewChangedListener;

	protected RefreshableListView mListView;
	/**
	 * Height the header shows, whatever its content measures.
	 */
	protected int mHeight = 0;
	/**
	 * What onViewChanged last reported, so it is told only when the state changes.
	 */
	private int mNotified = NOTIFIED_NONE;
	private ValueAnimator mAnimator;

	public ListHeaderView(Context context, RefreshableListView listView) {
		super(context);
		mListView = listView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(0, widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureContent(getChildAt(i), widthMeasureSpec);
		}
		setMeasuredDimension(width, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childTop = contentTop(height, child);
				child.layout(0, childTop, child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			}
		}
	}

	/**
	 * Where the content sits: at the bottom edge, so it slides in as the header grows.
	 */
	protected int contentTop(int height, View child) {
		return height - child.getMeasuredHeight();
	}

	private void measureContent(View child, int widthMeasureSpec) {
		if (child.getVisibility() == GONE) {
			return;
		}
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
		int childHeightSpec = lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The height of the content, measured now if it has not been laid out yet.
	 */
	private int getUpdateHeight() {
		int width = getWidth() > 0 ? getWidth() : mListView.getWidth();
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (child.getMeasuredHeight() == 0 || child.isLayoutRequested()) {
				measureContent(child, widthSpec);
			}
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (height <= 0) {
			height = (int) (DEFAULT_UPDATE_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		}
		return height;
	}

	protected void applyHeight(int height) {
		height = Math.max(0, height);
		if (height != mHeight) {
			mHeight = height;
			requestLayout();
		}
	}

	/**
	 * Stops a running move without its end step.
	 */
	private void stopAnimation() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	/**
	 * Moves the height to target; returns the time it takes. endAction runs when it is there
	 * (right away for no distance).
	 */
	private int animateHeight(int target, final Runnable endAction) {
		stopAnimation();
		int distance = Math.abs(mHeight - target);
		if (distance == 0) {
			if (endAction != null) {
				endAction.run();
			}
			return 0;
		}
		int duration = Math.max(1, Math.min(CLOSE_DURATION, distance * CLOSE_DURATION / getUpdateHeight()));
		final ValueAnimator animator = ValueAnimator.ofInt(mHeight, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animator) {
					mAnimator = null;
				}
				if (endAction != null) {
					endAction.run();
				}
			}
		});
		mAnimator = animator;
		animator.start();
		return duration;
	}

	/**
	 * Follows the drag. Tells the listener when the header starts showing and whenever it crosses
	 * the update height, with canUpdate true past it.
	 */
	public void setHeaderHeight(int height) {
		stopAnimation();
		applyHeight(height);
		int state = mHeight <= 0 ? NOTIFIED_NONE : (isUpdateNeeded() ? NOTIFIED_READY : NOTIFIED_PULL);
		if (state != mNotified) {
			mNotified = state;
			if (state != NOTIFIED_NONE && mOnHeaderViewChangedListener != null) {
				mOnHeaderViewChangedListener.onViewChanged(this, state == NOTIFIED_READY);
			}
		}
	}

	/**
	 * True once the header is pulled at least to its update height.
	 */
	public boolean isUpdateNeeded() {
		return mHeight > 0 && mHeight >= getUpdateHeight();
	}

	/**
	 * Opens the header at once to its update height (an update started from code).
	 */
	public void moveToUpdateHeight() {
		stopAnimation();
		applyHeight(getUpdateHeight());
		mNotified = NOTIFIED_READY;
	}

	/**
	 * Settles the header at its update height, tells the listener that the update runs, and runs
	 * task on a thread of its own.
	 */
	public void startUpdate(Runnable task) {
		animateHeight(getUpdateHeight(), null);
		if (mOnHeaderViewChangedListener != null) {
			mOnHeaderViewChangedListener.onViewUpdating(this);
		}
		new Thread(task, getClass().getSimpleName() + "-update").start();
	}

	/**
	 * Shrinks the header to height (0 closes it), then returns the list to its resting state and
	 * tells the listener that the update is finished. Returns the time in ms the shrinking takes.
	 */
	public int close(int height) {
		return animateHeight(Math.max(0, height), new Runnable() {
			@Override
			public void run() {
				mNotified = mHeight <= 0 ? NOTIFIED_NONE : NOTIFIED_PULL;
				mListView.setState(RefreshableListView.STATE_NORMAL);
				if (mOnHeaderViewChangedListener != null) {
					mOnHeaderViewChangedListener.onViewUpdateFinish(ListHeaderView.this);
				}
			}
		});
	}
}
