/*
 * Process-wide least-recently-used bitmap cache; clearCache empties it.
 */
package jp.co.telvivio.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 画像のキャッシュ
 */
public class BitmapCache {
	/**
	 * The limit of 32 counts entries, not bytes, because sizeOf keeps its default of 1.
	 */
	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(32);

	public static void clearCache() {
		mCache.evictAll();
	}
}
