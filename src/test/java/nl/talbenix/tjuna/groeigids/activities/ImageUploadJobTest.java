package nl.talbenix.tjuna.groeigids.activities;

import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.answer;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.child;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.childMenu;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.clickDialog;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.crop;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.groeiPad;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.picture;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.row;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.shoot;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.tap;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;

public class ImageUploadJobTest extends AppRun {

	@Test
	public void changeProfileAndCoverFromHeader() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		int id = call("apiv2/kind/register/?tst=" + token, "name", "Sam", "zip_code", "3511").getJSONObject("result").getInt("child_id");
		GroeiPad pad = groeiPad();
		ListView menu = childMenu(pad, id);
		tap(menu, row(menu, id));
		ImageView profile = pad.findViewById(R.id.groeiPadProfilePicture);
		ImageView cover = pad.findViewById(R.id.groeiPadProfileCoverImage);

		// Profile picture: gallery, cropped
		profile.performClick();
		answer(pad, Uri.fromFile(picture(300, 300)));
		crop(pad);
		waitUntil("profile picture in the header", () -> !child(id).isNull("profile_photo") && shows(profile, 300, 300));

		// Cover picture: camera, not cropped
		cover.performClick();
		shoot(pad);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		waitUntil("cover picture in the header", () -> !child(id).isNull("cover_photo") && shows(cover, 640, 480));
	}

	private static boolean shows(ImageView view, int width, int height) {
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return shown != null && shown.getWidth() == width && shown.getHeight() == height;
	}
}
