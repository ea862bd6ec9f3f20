package nl.talbenix.tjuna.groeigids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageConverter {

	/**
	 * Scales the bitmap so it covers newWidth x newHeight, then crops the overflow evenly from both
	 * sides. Note the order: height first. A null bitmap gives null.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		if (source == null) {
			return null;
		}
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;
		RectF target = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		new Canvas(dest).drawBitmap(source, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
		return dest;
	}

	/**
	 * Turns a camera picture whose EXIF orientation is Prefs.CAMERA_LANDSCAPE_ORIENTATION (rotate 90)
	 * upright and writes it back as JPEG. The rewritten file has no EXIF, so it is not turned
	 * twice. A null or missing file is left alone.
	 */
	public static void rotateLandscapeImage(File imageFile) {
		if (imageFile == null || !imageFile.exists()) {
			return;
		}
		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation != Prefs.CAMERA_LANDSCAPE_ORIENTATION) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (bitmap == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
