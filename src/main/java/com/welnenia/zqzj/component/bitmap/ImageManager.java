package com.welnenia.zqzj.component.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.model.DRResponseBean;

/**
 * Loads images by URL and keeps the loaded bitmaps in memory, so the same URL is fetched once.
 * getBitmap blocks on the network, so it runs off the main thread (AsyncLoadTask).
 */
public class ImageManager {

	private static ImageManager instance;

	private LruCache<String, Bitmap> mCache;

	private ImageManager() {
		// An eighth of the heap, counted in KiB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * The bitmap at url, from the cache when it holds a live one, otherwise downloaded through
	 * DRHttpManager and cached. Returns null when the URL is empty or the download fails.
	 */
	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		// DRImageView reloads when its bitmap was recycled, so a recycled entry is fetched again.
		mCache.remove(url);
		DRResponseBean bean = new DRHttpManager().downLoadBitmap(url);
		bitmap = bean != null ? bean.getBitmap() : null;
		if (bitmap != null) {
			mCache.put(url, bitmap);
		}
		return bitmap;
	}
}
