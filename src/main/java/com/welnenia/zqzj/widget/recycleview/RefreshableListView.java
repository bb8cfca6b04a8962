/*
 * Extends ListView with a touch state machine that turns a downward drag at the top into a
 * pull-down refresh and an upward drag at the bottom into a pull-up load. dispatchTouchEvent
 * checks the scroll position to arm a READY state. Once the finger passes the touch slop in the
 * right direction, it moves to a PULL state and resizes the header or bottom view instead of
 * scrolling. On release, update or pullUpUpdate asks that view whether enough was pulled and runs
 * updateBackground inside the runnable given to its startUpdate, padding the wait to at least 500
 * ms. It then posts updateUI and the closing of the view through handler.
 */
package com.welnenia.zqzj.widget.recycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 支持下拉刷新和上拉加载的ListView
 */
public class RefreshableListView extends ListView {

    private static final int UP_STATE_PULL = 5;

    /**
     * Lower bound in ms on how long a refresh or load appears to run, counting the time spent in
     * updateBackground.
     */
    private static final int MIN_UPDATE_TIME = 500;
    /**
     * mState values: 0 normal, 1 and 2 pull-down armed and pulling, 3 updating, 4 and 5 pull-up
     * armed and pulling.
     */
    static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_PULL = 2;
    private static final int STATE_UPDATING = 3;

    private static final int UP_STATE_READY = 4;


    private static final int INVALID_POINTER_ID = -1;
    /**
     * Id of the pointer whose Y drives the pull; set to INVALID_POINTER_ID on up or cancel, which
     * makes MOVE events skip all pull logic until the next down.
     */
    private int mActivePointerId;
    protected boolean mPullDownRefreshEnabled = true;
    /**
     * Turned on only by setBottomContentView(int), which also adds the bottom view as a footer.
     */
    protected boolean mPullUpRefreshEnabled = false;
    protected ListHeaderView mListHeaderView;
    protected ListBottomView mListBottomView;

    public ListHeaderView getListHeaderView() {
        return mListHeaderView;
    }

    private OnUpdateTask mOnUpdateTask;
    private OnPullUpUpdateTask mOnPullUpUpdateTask;
    private int mState;
    /**
     * Y of the active pointer at the last handled event; each pull step uses the difference from
     * this value.
     */
    private float mLastY;
    private int mTouchSlop;
    /**
     * Public so other code can assign it; PullToRefreshListView checks it for null before every
     * use.
     */
    public TextView distanceHadder;
    /**
     * Created with the view, so its posts run on the thread that constructed the list; used to
     * bring updateUI and the closing back from the update runnables.
     */
    Handler handler = new Handler();
    /**
     * Position of the last ACTION_DOWN, used by the touch slop test and the horizontal-drag check.
     */
    private float cacheY = 0;
    private float cacheX = 0;
    /**
     * Set when the gesture is a horizontal drag inside the second header area; it blocks pull-down
     * for the rest of that gesture and is cleared on the next down.
     */
    private boolean mIsTouch = false;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RefreshableListView(Context context) {
        super(context);
        initialize();
    }

    /**
     * 设置下拉刷新的内容区域
     */
    public void setContentView(int id) {
        // Inflated with the header as parent so the layout params resolve, but not attached, then
        // added once explicitly.
        View view = LayoutInflater.from(getContext()).inflate(id,
                mListHeaderView, false);
        mListHeaderView.addView(view);
    }

    /**
     * 设置上拉加载的内容区域
     */
    public void setBottomContentView(int id) {
        mPullUpRefreshEnabled = true;
        View view = LayoutInflater.from(getContext()).inflate(id,
                mListBottomView, false);
        mListBottomView.addView(view);
        // Added as a non-selectable footer; the bottom view joins the list only here, so pull-up
        // needs this overload rather than the View one.
        addFooterView(mListBottomView, null, false);
    }

    /**
     * 设置上拉加载的内容区域
     */
    public void setBottomContentView(View v) {
        // Only adds the view; unlike the int overload it neither enables pull-up nor adds the
        // footer.
        mListBottomView.addView(v);
    }


    /**
     * 设置下拉刷新头部布局
     */
    public void setContentView(View v) {
        mListHeaderView.addView(v);
    }

    /**
     * 设置监听下拉刷新回调
     */
    public void setOnUpdateTask(OnUpdateTask task) {
        mOnUpdateTask = task;
    }

    /**
     * 设置监听上拉加载回调
     */
    public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
        mOnPullUpUpdateTask = task;
    }

    public void startUpdateImmediate() {
        if (mState != STATE_UPDATING) {
            // Scrolls to the very top so the header is on screen before it is expanded; update
            // still consults isUpdateNeeded, so a refresh starts only if the header accepts the
            // moved height.
            setSelectionFromTop(0, 0);
            mListHeaderView.moveToUpdateHeight();
            update();
        }
    }

    public void setOnHeaderViewChangedListener(
            final OnHeaderViewChangedListener listener) {
        mListHeaderView.mOnHeaderViewChangedListener = listener;
    }

    public void setOnBottomViewChangedListener(
            final OnBottomViewChangedListener listener) {
        mListBottomView.mOnHeaderViewChangedListener = listener;
    }

    /**
     * 初始化对象
     */
    public void initialize() {
        Context context = getContext();
        mListHeaderView = new ListHeaderView(context, this);
        addHeaderView(mListHeaderView, null, false);
        // Created here but put into the list only by setBottomContentView(int).
        mListBottomView = new ListBottomView(getContext(), this);

        mState = STATE_NORMAL;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Minimum travel from the down point before a drag can switch to a pulling state.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private void pullUpUpdate() {
        if (mListBottomView.isUpdateNeeded()) {
            if (null != mOnPullUpUpdateTask)
                mOnPullUpUpdateTask.onUpdateStart();
            // The adapter size is captured now so the later check can detect data changed before
            // updateUI.
            final int preAdapterCount = getAdapter().getCount();
            mListBottomView.startUpdate(new Runnable() {
                @Override
                public void run() {
                    long t = System.currentTimeMillis();

                    if (null != mOnPullUpUpdateTask)
                        mOnPullUpUpdateTask.updateBackground();
                    // If updateBackground took 120 ms, dis is 380 and the thread sleeps that long;
                    // at 700 ms dis is negative and there is no sleep.
                    long dis = MIN_UPDATE_TIME
                            - (System.currentTimeMillis() - t);
                    if (dis > 0) {
                        try {
                            Thread.sleep(dis);
                        } catch (InterruptedException mE) {
                            mE.printStackTrace();
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The bottom view closes first, and its return value is the delay
                            // before updateUI, so new rows are added after it has shrunk.
                            int deltay = mListBottomView.close(0);
                            // Throws if the count already differs from preAdapterCount, for
                            // example 20 rows before and 30 after updateBackground.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Adapter的数据只能在updateUI中修改
                                    if (getAdapter().getCount() != preAdapterCount)
                                        throw new IllegalStateException(
                                                "You should change the adapter data in updateUI");
                                    if (null != mOnPullUpUpdateTask)
                                        mOnPullUpUpdateTask.updateUI();
                                }
                            }, deltay);

                        }
                    });
                }
            });
            // Set after startUpdate returns; from here on dispatchTouchEvent ignores pulls until
            // setState changes mState.
            mState = STATE_UPDATING;
        } else {
            // Not pulled far enough: the bottom view just closes and no task callback runs.
            mListBottomView.close(0);
        }
    }

    private void update() {
        if (mListHeaderView.isUpdateNeeded()) {
            if (null != mOnUpdateTask)
                mOnUpdateTask.onUpdateStart();
            mListHeaderView.startUpdate(new Runnable() {
                @Override
                public void run() {
                    long t = System.currentTimeMillis();
                    if (null != mOnUpdateTask)
                        mOnUpdateTask.updateBackground();
                    long dis = MIN_UPDATE_TIME
                            - (System.currentTimeMillis() - t);
                    if (dis > 0) {
                        try {
                            Thread.sleep(dis);
                        } catch (InterruptedException mE) {
                            mE.printStackTrace();
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike pull-up, updateUI runs first and the header closes 500 ms
                            // later, so refreshed rows appear while the header is still open.
                            if (null != mOnUpdateTask)
                                mOnUpdateTask.updateUI();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListHeaderView.close(0);
                                }
                            }, 500);
                        }
                    });
                }
            });
            mState = STATE_UPDATING;
        } else {
            mListHeaderView.close(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While updating, touches go straight to ListView, so the list scrolls normally but no new
        // pull can start.
        if (mState == STATE_UPDATING) {
            return super.dispatchTouchEvent(ev);
        }
        final int action = ev.getAction();
        boolean consumed = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                cacheY = ev.getY();
                cacheX = ev.getX();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                mLastY = ev.getY();
                // Both checks run in this order, so when the list is at both its top and its
                // bottom, UP_STATE_READY from the second check wins.
                isFirstViewTop();
                isLastViewBottom();
                mIsTouch = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a pull starts the matching update; in any other state the lift simply
                // passes on to ListView.
                mActivePointerId = INVALID_POINTER_ID;
                if (mState == STATE_PULL)
                    update();
                else if (mState == UP_STATE_PULL)
                    pullUpUpdate();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != INVALID_POINTER_ID) {
                    // The scroll position is checked again on each move while in the normal state,
                    // so a scroll that reaches the top or bottom mid-gesture can still arm a pull.
                    if (mState == STATE_NORMAL) {
                        isFirstViewTop();
                        isLastViewBottom();
                    }

                    final View mHeadView;
                    int mHeadHeight = 0;

                    // 在第二个头部区域内横向拖动时，交给父类处理（如ViewPager滑动）
                    if (getHeaderViewsCount() > 1 && (mHeadView = getChildAt(1)) != null) {
                        mHeadHeight = mHeadView.getBottom();
                    }

                    // Example: a down at (100, 50) and a move to (140, 55) inside a header area
                    // ending at 200 give dy 5 < 20 and dx 40 > 20, so this gesture is left to
                    // ListView and its children.
                    if (mHeadHeight > 0 && ev.getY() - cacheY < 20 && Math.abs(ev.getX() - cacheX) > 20 && ev.getY() < mHeadHeight) {
                        mIsTouch = true;
                        break;
                    }

                    if (mState == STATE_READY && !mIsTouch) {
                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final int deltaY = (int) (y - mLastY);
                        mLastY = y;
                        // Only a downward step at least mTouchSlop from the down point starts the
                        // pull; any other step drops back to normal, and the next move re-arms the
                        // pull if the list is still at the top.
                        if (deltaY > 0 && !(Math.abs(y - cacheY) < mTouchSlop)) {
                            mState = STATE_PULL;
                            // The synthetic CANCEL tells ListView to drop its own scroll or press
                            // handling, since the moves that follow are consumed here.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                        } else {
                            mState = STATE_NORMAL;
                        }
                    } else if (mState == UP_STATE_READY) {
                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final int deltaY = (int) (y - mLastY);
                        mLastY = y;
                        // Same test with the sign reversed: the finger must be moving up.
                        if (deltaY < 0 && !(Math.abs(y - cacheY) < mTouchSlop)) {
                            mState = UP_STATE_PULL;
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                        } else {
                            mState = STATE_NORMAL;
                        }
                    }

                    // Also runs in the event that just entered STATE_PULL, but mLastY was already
                    // set to y there, so that first step adds nothing.
                    if (mState == STATE_PULL) {
                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final int deltaY = (int) (y - mLastY);
                        mLastY = y;
                        final int headerHeight = mListHeaderView.getHeight();
                        if (deltaY > 0) {
                            // Pulling down grows the header by a third of the finger travel with
                            // integer division: 30 px adds 10 and 2 px adds 0. Moving back up
                            // shrinks it one to one.
                            setHeaderHeight(headerHeight + deltaY * 3 / 9);
                        } else {
                            setHeaderHeight(headerHeight + deltaY);
                        }
                        // Consumed moves never reach ListView, so the list does not scroll while a
                        // pull is in progress.
                        consumed = true;
                    } else if (mState == UP_STATE_PULL) {
                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final int deltaY = (int) (y - mLastY);
                        mLastY = y;
                        final int bottomHeight = mListBottomView.getHeight();
                        // deltaY is negative when the finger moves up, so the bottom grows: a move
                        // of -18 px gives -90 / 9 = -10, and the height rises by 10.
                        setBottomHeight(bottomHeight - deltaY * 5 / 9);
                        consumed = true;
                    }
                }
            }
            break;
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float y = MotionEventCompat.getY(ev, index);
                // The new pointer becomes active and mLastY restarts at its Y, so the handover is
                // not counted as a jump.
                mLastY = y;
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        if (consumed) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            // Only a lift of the tracked pointer causes a switch, and it hands over to the other
            // of the first two pointers.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastY = MotionEventCompat.getY(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Nothing else in this file leaves STATE_UPDATING, because touches bypass the state machine
     * during an update, so ending an update depends on a call here.
     */
    void setState(int state) {
        mState = state;
    }

    private void setHeaderHeight(int height) {
        mListHeaderView.setHeaderHeight(height);
    }

    private void setBottomHeight(int height) {
        mListBottomView.setBottomHeight(height);
    }

    private boolean isLastViewBottom() {
        int count = getChildCount();
        //判断是否已经滚动到底部
        if (count != 0 && mPullUpRefreshEnabled) {
            // getAdapter returns the list's wrapped adapter, whose count includes header and
            // footer rows; the last child's bottom must equal the list's height exactly, so a
            // partly visible last row does not arm pull-up.
            if (getLastVisiblePosition() == getAdapter().getCount() - 1 &&
                    getChildAt(getChildCount() - 1).getBottom() == getBottom() - getTop()) {
                mState = UP_STATE_READY;
                return true;
            }
        }

        return false;
    }

    private boolean isFirstViewTop() {

        int count = getChildCount();
        // An empty list counts as being at the top but arms nothing.
        if (count == 0) return true;

        if (mPullDownRefreshEnabled) {
            //getFirstVisiblePosition 是包含Header的
            int pos = getFirstVisiblePosition();
            //getChildAt(0) 获取的是可见的第一个child
            View firstView = getChildAt(0);
            // Position 0 is the refresh header itself, so this holds only when the header row is
            // visible with its top at the list's top edge.
            if ((firstView.getTop() == 0)
                    && (pos == 0)) {
                mState = STATE_READY;
                return true;
            }
        }
        return false;
    }

    /**
     * 下拉刷新状态改变时触发的回调
     */
    public static interface OnHeaderViewChangedListener {
        void onViewChanged(View headerView, boolean canUpdate);

        void onViewUpdating(View headerView);

        void onViewUpdateFinish(View headerView);
    }

    /**
     * 上拉加载状态改变时触发的回调
     */
    public static interface OnBottomViewChangedListener extends OnHeaderViewChangedListener {

    }

    /**
     * 下拉刷新数据更新时触发的回调(一般的调用顺序为updateBackground-updateUI)
     */
    public static interface OnUpdateTask {
        void onUpdateStart();

        /**
         * Called inside the runnable passed to startUpdate, followed by a wait that pads the total
         * to MIN_UPDATE_TIME.
         */
        void updateBackground();

        /**
         * Posted through handler after updateBackground; for pull-up, the adapter count must still
         * match the count from before the update until this runs.
         */
        void updateUI();
    }

    /**
     * 上拉加载数据更新时触发的回调(一般的调用顺序为updateBackground-updateUI)
     */
    public static interface OnPullUpUpdateTask extends OnUpdateTask {


    }
}
