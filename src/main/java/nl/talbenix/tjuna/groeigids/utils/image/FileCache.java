package nl.talbenix.tjuna.groeigids.utils.image;

import android.content.Context;

import java.io.File;

/**
 * The ImageLoader's downloaded images on disk, one file per URL without the token, in the folder
 * "images" of the external cache dir (the internal one when there is no external storage). The
 * files are also shared with other apps (ShareEntryClickListener).
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		cacheDir = new File(root, "images");
		cacheDir.mkdirs();
	}

	/**
	 * The file for this url, whether or not it has been downloaded yet. The name is the url with
	 * every character other than letters, digits, '.' and '-' made '_'; for example
	 * "http://host/image/get/9?preset=entry" gives "http___host_image_get_9_preset_entry".
	 */
	public File getFile(String url) {
		String name = url.replaceAll("[^A-Za-z0-9.-]", "_");
		if (name.length() > 200) {
			// Too long for a file name: keep the end and tell urls apart by their hash.
			name = Integer.toHexString(url.hashCode()) + name.substring(name.length() - 150);
		}
		return new File(cacheDir, name);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
