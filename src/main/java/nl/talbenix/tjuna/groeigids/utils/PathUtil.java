/*
 * Maps a remote file URL to a file in a "GroeiGids" folder on external storage; it yields null
 * when the URL is null, storage is not mounted or the folder cannot be made.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.os.Environment;

import java.io.File;

public class PathUtil {

	public static File getFileFromURL(String url) {

		if (url != null) {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {

				String fileName = getFileNameFromURL(url);
				File storagePath = getStoragePath();
				if (storagePath != null) {
					return new File(storagePath, fileName);

				}
			}
		}

		return null;
	}

	/**
	 * For "a/getPhoto/12.jpg" the last two segments give "Photo_12.jpg"; the URL needs at least
	 * two segments.
	 */
	private static String getFileNameFromURL(String url) {
		String[] splits = url.split("/");
		String field = splits[splits.length - 2];
		String fileName = "";
		fileName = field.replaceFirst("get", "");
		fileName += "_" + splits[splits.length - 1];
		return fileName;
	}

	public static File getStoragePath() {
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File storagePath = new File(sdCardPath + File.separator + "GroeiGids");

		// mkdirs returns false when the folder already exists, so the exists check keeps it; the
		// path is null only when the folder can't be created.
		if (!storagePath.mkdirs() && !storagePath.exists()) {
			storagePath = null;
		}
		return storagePath;
	}

	public static File getTempFile(String fileName) {
		File dir = getStoragePath();
		File tempFile = new File(dir, fileName);
		return tempFile;
	}
}
