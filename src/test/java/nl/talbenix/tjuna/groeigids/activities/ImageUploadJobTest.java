/*
 * Tests changing a child's profile and cover pictures from the timeline header, using the picture,
 * crop, camera and dialog helpers of the child job test. Each test registers a new user's child on
 * the backend and picks it in the child menu so its header shows. The test then taps an image and
 * answers the image request with a file or a camera shot. It waits until the backend child record
 * has the photo field set and, where checked, until the header shows a bitmap of the expected
 * size. Further cases cover a camera result that arrives after the screen is recreated, and
 * uploads that fail either before sending or on the network.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.answer;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.child;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.childMenu;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.clickDialog;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.crop;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.groeiPad;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.groeiPadController;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.picture;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.row;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.shoot;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;

public class ImageUploadJobTest extends AppRun {

	@Test
	public void changeProfileAndCoverFromHeader() throws Exception {
		int id = newChild();
		GroeiPad pad = groeiPad();
		pick(pad, id);
		ImageView profile = pad.findViewById(R.id.groeiPadProfilePicture);
		ImageView cover = pad.findViewById(R.id.groeiPadProfileCoverImage);

		// Profile picture: gallery, cropped
		profile.performClick();
		answer(pad, Uri.fromFile(picture(300, 300)));
		crop(pad);
		// The cropped profile picture keeps the 300 by 300 size of the picked file.
		waitUntil("profile picture in the header", () -> !child(id).isNull("profile_photo") && shows(profile, 300, 300));

		// Cover picture: camera, not cropped
		cover.performClick();
		shoot(pad);
		// The negative answer sends the shot uncropped, and the header then shows it at 640 by
		// 480.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil("cover picture in the header", () -> !child(id).isNull("cover_photo") && shows(cover, 640, 480));
	}

	@Test
	public void cameraPhotoArrivesAfterTheScreenIsRecreated() throws Exception {
		int id = newChild();
		ActivityController<GroeiPad> pad = groeiPadController();
		pick(pad.get(), id);
		pad.get().findViewById(R.id.groeiPadProfileCoverImage).performClick();

		// The screen turns while the camera is open; the photo comes back to the new one.
		pad.recreate();
		shoot(pad.get());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil("cover picture uploaded", () -> !child(id).isNull("cover_photo"));
	}

	@Test
	public void failedUploadsAreShown() throws Exception {
		int id = newChild();
		GroeiPad pad = groeiPad();
		pick(pad, id);

		// A picked Uri that names no file, and a picked file that is gone by the time it is uploaded.
		pad.findViewById(R.id.groeiPadProfileCoverImage).performClick();
		// No file lies behind this Uri, so the failure toast shows at once, before any dialog.
		answer(pad, Uri.parse("content://foto.example/1"));
		assertEquals(context().getString(R.string.message_failed_get_image), ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next check proves that a new toast was shown.
		ShadowToast.reset();
		pad.findViewById(R.id.groeiPadProfileCoverImage).performClick();
		// This file does not exist, so the failure only shows once the dialog's upload choice is
		// made.
		answer(pad, Uri.fromFile(new File("/weg/foto.png")));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(context().getString(R.string.message_failed_get_image), ShadowToast.getTextOfLatestToast());

		// The network fails during a cropped upload: its progress dialog closes and says so.
		backend.dropping = "/image/postProfileImage/";
		// While dropping names the profile image path, the upload sees the network fail; the
		// finally block sets it back to null so later uploads go through.
		try {
			pad.findViewById(R.id.groeiPadProfilePicture).performClick();
			answer(pad, Uri.fromFile(picture(300, 300)));
			crop(pad);
			waitUntil("the failure shown", () -> context().getString(R.string.failed_message).equals(ShadowToast.getTextOfLatestToast()));
			// pdialog is the screen's progress dialog, which must be closed after the failure.
			assertFalse(pad.pdialog.isShowing());
		} finally {
			backend.dropping = null;
		}
	}

	/** A new signed-in user's child. */
	private static int newChild() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		// Here the token goes in the query string rather than as a form field, and the child id is
		// read as a number.
		return call("apiv2/kind/register/?tst=" + token, "name", "Sam", "zip_code", "3511").getJSONObject("result").getInt("child_id");
	}

	/** Picks the child in the screen's child menu, so its header shows. */
	private static void pick(GroeiPad pad, int id) {
		ListView menu = childMenu(pad, id);
		tap(menu, row(menu, id));
	}

	private static boolean shows(ImageView view, int width, int height) {
		// Anything other than a BitmapDrawable, including no drawable at all, counts as not shown.
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return shown != null && shown.getWidth() == width && shown.getHeight() == height;
	}
}
