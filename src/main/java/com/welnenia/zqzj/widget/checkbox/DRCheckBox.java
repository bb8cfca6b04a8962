/*
 * Shows one of two images from dr_checkbox_layout to stand for a checked or unchecked state, which
 * is held in isCheck. A finger lift toggles the state through setStatus. That swaps the image
 * visibility, plays a short scale animation on the image now shown and notifies the change
 * listener; the tap listener then gets the resulting state. setCheck changes the state silently
 * with no animation or callback, while setCheckAnimation animates and notifies the change listener
 * but not the tap listener. Each state setter is guarded by the current value, so asking for the
 * state the box already has does nothing.
 */
package com.welnenia.zqzj.widget.checkbox;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnenia.zqzj.R;

/**
 * 自定义CheckBox控件，通过选中图片和未选中图片的切换来实现控件本身的功能
 */
public class DRCheckBox extends RelativeLayout {
    private Context mContext; //上下文对象
    private OnCheckedChangeListener mListener; //选中状态切换监听

    private ImageView checkImg, unCheckImg; //选中的图片 和 未选中的图片
    private View mView;     //视图对象
    private LayoutInflater mInflater; //资源文件加载对象

    /**
     * Single record of the state; the two image visibilities are only changed together with it, in
     * the four setters below.
     */
    private boolean isCheck = false;  //是否被选中，默认没有
    /**
     * Created lazily by startAnimation on whichever thread first animates the box.
     */
    private Handler mHandler; //UI线程调度

    private OnCheckListener mOnCheckListener;

    public DRCheckBox(Context context) {
        super(context);
        mContext = context;
        initView();
        addView(mView);
    }

    public DRCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        addView(mView);
    }

    /**
     * 初始化当前视图
     */
    private void initView() {
        if (null != mContext && null == mInflater) {
            mInflater = LayoutInflater.from(mContext);
        }
        // Inflated without a parent and attached by the constructors through addView; both
        // constructors run initView first so checkImg and unCheckImg are set before any touch can
        // reach onTouchEvent.
        mView = (RelativeLayout) mInflater.inflate(R.layout.dr_checkbox_layout, null);
        checkImg = (ImageView) mView.findViewById(R.id.checkImg);
        unCheckImg = (ImageView) mView.findViewById(R.id.unCheckImg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled box declines the whole gesture, so touch cannot toggle it, but setCheck and
        // setCheckAnimation still work.
        if (!isEnabled()) {
            return false;
        }
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                // Returning true on down is what makes Android deliver the later MOVE and UP
                // events of the same gesture to this view.
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE://移动
                break;
            case MotionEvent.ACTION_UP://抬起
                // setStatus fires mListener.onCheckedChanged first, then mOnCheckListener.onCheck
                // gets the new state. onCheck fires on every tap, even with no mListener.
                setStatus();//处理图片的切换
                if (null != mOnCheckListener) {
                    mOnCheckListener.onCheck(isCheck);//回调监听
                }
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                handled = true;
                break;
            default:
                handled = false;
        }
        return handled;
    }


    /**
     * 设置选中状态变化监听
     *
     * @param listener
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * 设置点击监听
     *
     * @param listener
     */
    public void setOnCheckListener(OnCheckListener listener) {
        this.mOnCheckListener = listener;
    }

    /**
     * 处理选中状态切换
     */
    private void setStatus() {
        // Each lift flips the state: false goes through setChecked to true, and the next lift goes
        // back through setUnCheck to false.
        if (isCheck) {
            setUnCheck();
        } else {
            setChecked();
        }
    }

    /**
     * 设置当前状态（无动画）：选中 和 非选中
     *
     * @param isCheck
     */
    public void setCheck(boolean isCheck) {
        // Path for restoring a saved state: neither listener is called and no animation runs.
        if (isCheck) {
            setCheckedNoAnimation();
        } else {
            setUnCheckNoAnimation();
        }
    }


    /**
     * 带动画设置当前状态，并回调选中状态变化监听
     * @param isCheck
     */
    public void setCheckAnimation(boolean isCheck) {
        // Unlike a tap, this path never calls mOnCheckListener.
        if (isCheck) {
            setChecked();
        } else {
            setUnCheck();
        }
    }



    /**
     * 设置状态：选中
     */
    private void setCheckedNoAnimation() {
        if (!isCheck) {
            isCheck = true;
            checkImg.setVisibility(VISIBLE);
            unCheckImg.setVisibility(GONE);

        }
    }

    /**
     * 设置状态：未选中
     */
    private void setUnCheckNoAnimation() {
        if (isCheck) {
            isCheck = false;
            checkImg.setVisibility(GONE);
            unCheckImg.setVisibility(VISIBLE);

        }
    }

    /**
     * 设置状态：选中
     */
    private void setChecked() {
        // The guard makes a repeated call a no-op, so mListener only hears real transitions.
        if (!isCheck) {
            isCheck = true;
            checkImg.setVisibility(VISIBLE);
            unCheckImg.setVisibility(GONE);
            startAnimation(checkImg); //启动动画
            if (null != mListener) {
                mListener.onCheckedChanged(this, isCheck);
            }

        }
    }

    /**
     * 设置状态：未选中
     */
    private void setUnCheck() {
        if (isCheck) {
            isCheck = false;
            checkImg.setVisibility(GONE);
            unCheckImg.setVisibility(VISIBLE);
            startAnimation(unCheckImg); //启动动画
            if (null != mListener) {
                mListener.onCheckedChanged(this, isCheck);
            }

        }
    }


    /**
     * 选中状态变化监听接口
     */
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(DRCheckBox view, boolean isChecked);
    }

    /**
     * 点击监听接口
     */
    public interface OnCheckListener {
        public void onCheck(boolean isChecked);
    }

    /**
     * 是否选中
     *
     * @return
     */
    public boolean isCheck() {
        return isCheck;
    }

    /**
     * 点击缩放动画
     *
     * @param imageView
     */
    private void startAnimation(ImageView imageView) {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Grows the image from 80% to 110% of its size about its centre over 150 ms; with no
        // fill-after set, it returns to normal size when done.
        Animation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(150);
        // Posting defers the start to a later pass of the handler's message loop instead of
        // starting the animation inside the current call.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                imageView.startAnimation(scaleAnimation);

            }
        });

    }
}
