/*
 * An ImageView that loads a bitmap for a URL in the background through AsyncLoadTask. It shows a
 * default image while loading and an error image for a null URL or a failed load. mUrl links a
 * request to its result: a callback applies its bitmap only if mUrl still equals that bitmap's
 * URL. This keeps a reused view, such as a list row, from showing a stale image. A recycled bitmap
 * found at draw time triggers a reload of the current URL. Optional listeners receive loaded
 * bitmaps and measured sizes.
 */
package com.welnenia.zqzj.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.bitmap.AsyncLoadTask;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;

public class DRImageView extends ImageView {
	/**
	 * When mErrorImg is -1, the current image stays in place wherever the error image would
	 * otherwise be shown.
	 */
	private int mDefaultImg = R.drawable.fj;
	private int mErrorImg = R.drawable.fj;
	private String mUrl;
	private int position;
	/**
	 * This Handler is bound to the thread that builds the view. Listener calls are posted through
	 * it, so they run after the bitmap has been set.
	 */
	private Handler mHandler = new Handler();
	boolean isPressed = false;
	private SuccessListener mListener;
    private Paint mBitmapPaint;
    private Context mContext;

	public DRImageView(Context context) {
		super(context);
		mContext = context;
	}
	public DRImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public DRImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Clearing mUrl means a load still in flight no longer matches. When that load finishes,
		// its bitmap is dropped.
		mUrl = null;
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	/**
	 * Sets a resource without clearing mUrl, so placeholder and error images do not cancel the
	 * pending load.
	 */
	private void setImageResourceNotSetUrl(int resId) {
		super.setImageResource(resId);
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		clearAnimation();
	}
	/**
	 * The error image comes first here, the reverse of the order in setImageUrl(url, defaultImg,
	 * errorImg).
	 */
	public void setDefaultImg(int errorImg, int defaultimg) {
		mDefaultImg = defaultimg;
		mErrorImg = errorImg;
	}
	public void setListener(SuccessListener l) {
		mListener = l;
	}
	public interface SuccessListener {
		public void onSuccess(Bitmap bmp);
	}
	public void setImageUrl(String url, int position) {
		// Setting the URL already shown gives the listener its bitmap before the placeholder
		// replaces it.
		this.position = position;
		// A null URL also sets mUrl to null, so any load still running is dropped when it
		// finishes.
		if (url == null) {
			mUrl = url;
			if (mErrorImg != -1) {
				setImageResourceNotSetUrl(mErrorImg);
			}
		} else {
			if (url.equals(mUrl)) {
				if (mListener != null && getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
					mListener.onSuccess(((BitmapDrawable)getDrawable()).getBitmap());
				}
			}
			// mUrl changes before the new task starts, so an older task for a different URL now
			// fails the match.
			mUrl = url;
			if (mDefaultImg == -1) {
				setImageResourceNotSetUrl(mDefaultImg);
			} else {
				setImageResourceNotSetUrl(mDefaultImg);
			}
			DRRequestCallBack callback = new DRRequestCallBack() {
				@Override
				public void onError(DRResponseBean bean) {
					super.onError(bean);
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(DRResponseBean bean) {
					super.onSuccess(bean);
					// A result is applied only if the view still wants that exact URL: its bitmap,
					// or the error image when it failed to load. Any other result, or one arriving
					// after mUrl was cleared, is dropped.
					if (mUrl != null && mUrl.equals(bean.getBitmapUrl()) && bean.getBitmap() != null) {
						setImageBitmap(bean.getBitmap());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mListener != null) {
									mListener.onSuccess(bean.getBitmap());
								}
							}
						});	
					} else if (mUrl != null && mUrl.equals(bean.getBitmapUrl())) {
						if (mErrorImg != -1) {
							setImageResourceNotSetUrl(mErrorImg);
						}
					}
				}
			};
			// Each call starts a new task, even when url equals the old mUrl. If mUrl is unchanged
			// when each one finishes, both results are applied.
			new AsyncLoadTask(callback,position, mUrl).execute(position);
		}
	}

	/**
	 * Loads with position 0. Default comes before error here, the reverse of setDefaultImg.
	 */
	public void setImageUrl(String url, int defaultImg, int errorImg) {
		mDefaultImg = defaultImg;
		mErrorImg = errorImg;
		setImageUrl(url, 0);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (getDrawable() != null
					&& getDrawable() instanceof BitmapDrawable) {
				// Drawing a recycled bitmap throws, so the view reloads its URL instead of
				// drawing.
				if (((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
					//因为这里Drawable会走，但可能会再次走一次getView，这里怎么处理也没用
					//为了不改变外部的流程，这里只能在要显示时主动从缓存里拿一下。
					reset();
				} else {
					super.onDraw(canvas);
				}
			} else {
				super.onDraw(canvas);
			}
        } catch (Exception ex) {
			ex.printStackTrace();
            // Any exception during drawing also triggers a reload of the current URL.
            reset();
        }
	}
	/**
	 * mUrl is cleared first, so setImageUrl treats the URL as new and does not hand the recycled
	 * bitmap to the listener. When mUrl was already null, this shows the error image.
	 */
	private void reset() {
		String url = mUrl;
		mUrl = null;
		setImageUrl(url, position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null){
			// This runs after every measure pass, which can happen several times per layout.
			onMeasureListener.onMeasureSize(getMeasuredWidth(),getMeasuredHeight());
		}
	}
	private OnMeasureListener onMeasureListener;

	public void setOnMeasureListener(OnMeasureListener onMeasureListener){
		this.onMeasureListener = onMeasureListener;
	}

	/**    
	 * 控件宽高的监听    
	 *     */
	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
