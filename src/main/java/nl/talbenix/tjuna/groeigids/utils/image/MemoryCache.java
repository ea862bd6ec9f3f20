package nl.talbenix.tjuna.groeigids.utils.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The ImageLoader's bitmaps in memory, keyed by the URL without the token. The storage is shared by
 * all instances, so a new MemoryCache() evicts from the loader's own cache. LruCache is thread
 * safe; the least recently used bitmaps go once an eighth of the heap is filled.
 */
public class MemoryCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/**
	 * Drops the bitmap of this url (any image, not only covers), so the next display loads it anew.
	 */
	public void clearCoverImage(String url) {
		cache.remove(url);
	}

	public void clear() {
		cache.evictAll();
	}
}
