/*
 * Builds the pull-down header for RefreshableListView by inflating pull_to_refresh into the list's
 * header view and attaching a listener that swaps the hint text and the arrow animation as the
 * header moves between "pull", "release", "updating" and "finished". It also shows, hides and
 * reports the position of the inherited distanceHadder view. It sets the hint text colour and lets
 * callers switch the pull-down gesture on or off.
 */
package com.welnenia.zqzj.widget.recycleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnenia.zqzj.R;

/**
 * 对RefreshableListView的封装，添加下拉刷新的头部视图和状态切换
 */
public class PullToRefreshListView extends RefreshableListView {

    private View header;

    public PullToRefreshListView(Context context) {
        super(context);
        // Runs after the superclass constructor, which has already built mListHeaderView, so the
        // header content can be attached here.
        addPullDownRefreshFeature(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPullDownRefreshFeature(context);
    }

    /**
     * 显示距离头部
     */
    public void addDistanceHeader(Context context) {
        if (null != distanceHadder) {
            distanceHadder.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏距离头部的视图
     */
    public void remoceDistanceHeader() {
        if (null != distanceHadder) {
            distanceHadder.setVisibility(GONE);
        }
    }

    /**
     * 是否正在显示距离的头部view
     * 0：不显示，1：显示，2：处于顶部
     */

    public int isDistanceShowing() {
        // Result codes: 0 when the view is absent or gone, 1 when part of it is still below the
        // list's top edge on screen, 2 when it has no grandparent and the list is at its first
        // position.
        int result = 0;

        if (null != distanceHadder && distanceHadder.getVisibility() != GONE) {
            // A null grandparent means the view is not placed inside a view hierarchy, so screen
            // positions cannot be compared and only the list's scroll position is checked.
            if (null == distanceHadder.getParent().getParent()) {

                if (getFirstVisiblePosition() <= 0) {
                    result = 2;
                }

            } else {
                int[] h = new int[2];
                distanceHadder.getLocationOnScreen(h);
                int[] t = new int[2];
                getLocationOnScreen(t);
                // Compares the view's bottom edge with the list's top edge on screen: a top of 300
                // and a height of 80 against a list top of 350 gives 380 > 350, so the result is
                // 1.
                if (h[1] + distanceHadder.getHeight() > t[1]) {
                    result = 1;
                }
            }
        }

        return result;
    }


    /**
     * 添加PullDown功能
     *
     * @param context
     */
    public void addPullDownRefreshFeature(final Context context) {

        // The listener below looks up refresh_text, refresh_icon and refresh_loading inside this
        // inflated layout.
        setContentView(R.layout.pull_to_refresh);
        setOnHeaderViewChangedListener(new OnHeaderViewChangedListener() {

            @Override
            public void onViewChanged(View headerView, boolean canUpdate) {
                TextView tv = (TextView) headerView
                        .findViewById(R.id.refresh_text);
                ImageView img = (ImageView) headerView
                        .findViewById(R.id.refresh_icon);
                Animation anim;
                // canUpdate true means releasing now will refresh: the arrow plays rotate_up and
                // the text says release to refresh; otherwise it plays rotate_down and asks the
                // user to pull.
                if (canUpdate) {
                    anim = AnimationUtils.loadAnimation(context,
                            R.anim.rotate_up);
                    tv.setText("松开可以刷新");

                } else {
                    tv.setText("下拉可以刷新");
                    anim = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
                }
                img.startAnimation(anim);
            }

            @Override
            public void onViewUpdating(View headerView) {
                TextView tv = (TextView) headerView
                        .findViewById(R.id.refresh_text);
                ImageView img = (ImageView) headerView
                        .findViewById(R.id.refresh_icon);
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.rotate_down);
                // A linear interpolator keeps the icon turning at a steady speed while the update
                // runs.
                LinearInterpolator lir = new LinearInterpolator();
                animation.setInterpolator(lir);
                img.startAnimation(animation);
                tv.setText("正在更新...");
            }

            @Override
            public void onViewUpdateFinish(View headerView) {
                TextView tv = (TextView) headerView
                        .findViewById(R.id.refresh_text);
                ImageView img = (ImageView) headerView
                        .findViewById(R.id.refresh_icon);
                ImageView pb = (ImageView) headerView
                        .findViewById(R.id.refresh_loading);
                tv.setText("下拉可以刷新");
                // INVISIBLE hides the loading image but keeps its space, so the header layout does
                // not shift.
                pb.setVisibility(View.INVISIBLE);
                // Stops any arrow rotation left over from the pull so the next pull starts from
                // rest.
                img.clearAnimation();
                tv.setVisibility(View.VISIBLE);
                img.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 设置字体的风格
     *
     * @param isDarkColor true为浅灰色文字，false为深灰色文字
     */
    public void setFontStyle(boolean isDarkColor) {
        TextView tv = (TextView) mListHeaderView
                .findViewById(R.id.refresh_text);
        ImageView view = (ImageView) mListHeaderView
                .findViewById(R.id.refresh_icon);
        // Only the text colour changes: true gives light grey and false gives the darker grey
        // 0xff666666.
        if (isDarkColor) {
            tv.setTextColor(Color.LTGRAY);
        } else {
            tv.setTextColor(0xff666666);
        }
    }


    /**
     * 设置是否可以下拉
     */
    public void setEnableDropDown(boolean enable) {
        // Read by isFirstViewTop on the next touch down, or on a move while the list is in the
        // normal state, so a pull already under way is not stopped.
        mPullDownRefreshEnabled = enable;
    }
}
