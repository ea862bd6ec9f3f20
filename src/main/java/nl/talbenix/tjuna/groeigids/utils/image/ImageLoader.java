package nl.talbenix.tjuna.groeigids.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.talbenix.tjuna.groeigids.R;

/**
 * Shows images of the media server in ImageViews. A bitmap is taken from the MemoryCache, else from
 * the FileCache, else downloaded on a background thread; both caches are keyed by the url without
 * the token. The placeholder shows while loading. When a view is given a new image before an older
 * one has arrived, the older one is dropped. One instance serves the whole app.
 */
public class ImageLoader {

	/**
	 * Unless full size is asked for, images are down-sampled by powers of two while both sides stay
	 * at least this many pixels.
	 */
	private static final int MAX_SIZE = 1024;

	private static ImageLoader imageLoader;

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The url of the latest request per view.
	 */
	private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Urls of the cover and profile pictures shown so far, for clearCoverPicture.
	 */
	private Set<String> pictures = Collections.synchronizedSet(new HashSet<String>());

	private ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public static synchronized ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
		return imageLoader;
	}

	/**
	 * @param token            appended as it is, as "tst=token", after '?' or '&'; null adds nothing
	 * @param placeholderResId shown while loading and when loading fails; 0 shows nothing
	 * @param fullSize         decode at full size and keep the bitmap out of the memory cache (edit
	 *                         forms)
	 * @param reload           skip both caches and download again (images the server changes under
	 *                         the same url)
	 * @param keepOnDisk       also read and write the FileCache (images that can be shared)
	 */
	public void DisplayImage(String url, String token, ImageView imageView, int placeholderResId, boolean fullSize, boolean reload, boolean keepOnDisk) {
		display(url, token, imageView, placeholderResId, placeholderResId, fullSize, reload, keepOnDisk);
	}

	/**
	 * A child's cover picture; without one (null url) the default cover shows.
	 */
	public void DisplayCoverPicture(String url, String token, ImageView imageView) {
		if (url != null) {
			pictures.add(url);
		}
		display(url, token, imageView, R.drawable.geenomslagfoto, R.drawable.geenomslagfoto, false, false, true);
	}

	/**
	 * A child's profile picture; without one (null url) the default profile picture shows.
	 */
	public void DisplayProfilePicture(String url, String token, ImageView imageView) {
		if (url != null) {
			pictures.add(url);
		}
		display(url, token, imageView, R.drawable.groeipaditem_profileimage_thumbnail, R.drawable.groeipaditem_profileimage_thumbnail, false, false, true);
	}

	/**
	 * Shows a bitmap made on the phone; null shows the placeholder.
	 *
	 * @param flag every caller passes true; the bitmap is shown as it is
	 */
	public void DisplayBitmap(Bitmap bitmap, ImageView imageView, int placeholderResId, boolean flag) {
		views.remove(imageView);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			showResource(imageView, placeholderResId);
		}
	}

	/**
	 * Shows a drawable resource; 0 shows the placeholder.
	 */
	public void DisplayResource(int resId, ImageView imageView, int placeholderResId) {
		views.remove(imageView);
		showResource(imageView, resId != 0 ? resId : placeholderResId);
	}

	/**
	 * Empties both caches. Safe on any thread.
	 */
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * Called after a new cover or profile picture was posted to uploadPath, e.g.
	 * "image/postCoverImage/42". That path does not tell which url shows the picture, so every cover
	 * and profile picture shown so far is dropped from both caches and loads anew.
	 */
	public void clearCoverPicture(String uploadPath) {
		synchronized (pictures) {
			for (String url : pictures) {
				memoryCache.clearCoverImage(url);
				fileCache.getFile(url).delete();
			}
			pictures.clear();
		}
	}

	/**
	 * Loads on the calling thread, so not on the main thread: from the memory cache, else the file
	 * cache, else the network (then kept on disk). Null when the image cannot be had.
	 */
	public Bitmap getBitmapFromUrl(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		return bitmap != null ? bitmap : load(url, null, false, false, true);
	}

	private void display(final String url, final String token, final ImageView imageView, int placeholderResId,
			final int failureResId, final boolean fullSize, final boolean reload, final boolean keepOnDisk) {
		if (url == null) {
			views.remove(imageView);
			showResource(imageView, failureResId);
			return;
		}
		views.put(imageView, url);
		Bitmap bitmap = fullSize || reload ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showResource(imageView, placeholderResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url, token, fullSize, reload, keepOnDisk);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view has been given another image meanwhile (recycled list rows).
						if (!url.equals(views.get(imageView))) {
							return;
						}
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
						} else {
							showResource(imageView, failureResId);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, String token, boolean fullSize, boolean reload, boolean keepOnDisk) {
		File file = fileCache.getFile(url);
		try {
			byte[] data = null;
			if (keepOnDisk && !reload && file.exists()) {
				data = read(new FileInputStream(file));
			}
			if (data == null) {
				data = download(url, token);
				if (data == null) {
					return null;
				}
				if (keepOnDisk) {
					write(file, data);
				}
			}
			Bitmap bitmap = decode(data, fullSize);
			if (bitmap != null && !fullSize) {
				memoryCache.put(url, bitmap);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when the server does not answer with a 2xx status.
	 */
	private static byte[] download(String url, String token) throws IOException {
		if (token != null) {
			url += (url.contains("?") ? "&" : "?") + "tst=" + token;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Without a file the image is only shown, not kept.
			file.delete();
		}
	}

	private static Bitmap decode(byte[] data, boolean fullSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!fullSize) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private void showResource(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
