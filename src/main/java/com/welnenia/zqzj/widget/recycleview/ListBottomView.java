package com.welnenia.zqzj.widget.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-up footer of RefreshableListView, the counterpart of ListHeaderView. It starts at height 0
 * and follows the pull up through setBottomHeight; its content (setBottomContentView) is anchored
 * to its top edge. Once it is as tall as its content, a release starts the update; close()
 * shrinks it back and returns the list to its resting state.
 */
public class ListBottomView extends FrameLayout {
	/**
	 * Time in ms to shrink by one update height.
	 */
	private static final int CLOSE_DURATION = 300;
	private static final int DEFAULT_UPDATE_HEIGHT_DP = 56;

	private static final int NOTIFIED_NONE = -1;
	private static final int NOTIFIED_PULL = 0;
	private static final int NOTIFIED_READY = 1;

	public RefreshableListView.OnBottomViewChangedListener mOnHeaderViewChangedListener;

	private RefreshableListView mListView;
	/**
	 * Height the footer shows, whatever its content measures.
	 */
	private int mHeight = 0;
	/**
	 * What onViewChanged last reported, so it is told only when the state changes.
	 */
	private int mNotified = NOTIFIED_NONE;
	private ValueAnimator mAnimator;

	public ListBottomView(Context context, RefreshableListView listView) {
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
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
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

	private void applyHeight(int height) {
		height = Math.max(0, height);
		if (height != mHeight) {
			mHeight = height;
			requestLayout();
			if (mHeight > 0 && mListView.getAdapter() != null) {
				// Keeps the growing footer, the list's last row, in sight above the list's bottom.
				mListView.setSelectionFromTop(mListView.getAdapter().getCount() - 1,
						mListView.getHeight() - mListView.getPaddingBottom() - mHeight);
			}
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
	 * Follows the pull up. Tells the listener when the footer starts showing and whenever it
	 * crosses the update height, with canUpdate true past it.
	 */
	public void setBottomHeight(int height) {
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
	 * True once the footer is pulled at least to its update height.
	 */
	public boolean isUpdateNeeded() {
		return mHeight > 0 && mHeight >= getUpdateHeight();
	}

	/**
	 * Settles the footer at its update height, tells the listener that the update runs, and runs
	 * task on a thread of its own.
	 */
	public void startUpdate(Runnable task) {
		animateHeight(getUpdateHeight(), null);
		if (mOnHeaderViewChangedListener != null) {
			mOnHeaderViewChangedListener.onViewUpdating(this);
		}
		new Thread(task, "ListBottomView-update").start();
	}

	/**
	 * Shrinks the footer to height (0 closes it), then returns the list to its resting state and
	 * tells the listener that the update is finished. Returns the time in ms the shrinking takes,
	 * which the list waits before its updateUI.
	 */
	public int close(int height) {
		return animateHeight(Math.max(0, height), new Runnable() {
			@Override
			public void run() {
				mNotified = mHeight <= 0 ? NOTIFIED_NONE : NOTIFIED_PULL;
				mListView.setState(0);
				if (mOnHeaderViewChangedListener != null) {
					mOnHeaderViewChangedListener.onViewUpdateFinish(ListBottomView.this);
				}
			}
		});
	}
}
