/*
 * Checks which argument of ImageConverter.scaleCenterCrop is the height and which the width, and
 * what it does with null.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConverterTest {

	@Test
	public void scaleCenterCropTakesHeightThenWidthAndPassesNull() {
		// Passing 50 then 80 gives a bitmap 80 wide and 50 high, so the second argument is the
		// height and the third the width. A null bitmap returns null.
		Bitmap cropped = ImageConverter.scaleCenterCrop(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 80);

		assertEquals(80, cropped.getWidth());
		assertEquals(50, cropped.getHeight());
		assertNull(ImageConverter.scaleCenterCrop(null, 50, 80));
	}
}
