package nl.talbenix.tjuna.groeigids.activities.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;
import nl.talbenix.tjuna.groeigids.utils.ImageCropper;

public class ChildJobTest extends AppRun {

	@Test
	public void addEditDeleteChildWithPictures() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		call("apiv2/pregnancy/register/?tst=" + token, "zip_code", "1234", "birth_date_estimate", "2030-1-1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		GroeiPad pad = Robolectric.buildActivity(GroeiPad.class).setup().get();
		ListView menu = ((ViewGroup) pad.findViewById(R.id.pageContainer)).getChildAt(2).findViewById(R.id.list);
		waitUntil("child menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 5);

		// Right menu footer: "kind toevoegen"
		tap(menu, menu.getAdapter().getCount() - 2);
		Intent add = shadowOf(pad).getNextStartedActivityForResult().intent;
		assertEquals(Child.class.getName(), add.getComponent().getClassName());
		Child form = Robolectric.buildActivity(Child.class, add).setup().get();
		((EditText) form.findViewById(R.id.form_child_edit_naam)).setText("Anna de Vries");
		((EditText) form.findViewById(R.id.form_child_edit_roepnaam)).setText("Anna");
		((EditText) form.findViewById(R.id.form_child_edit_zip_code)).setText("3511");

		// Profile picture from the gallery, cropped
		form.findViewById(R.id.imageButton).performClick();
		answer(form, Uri.fromFile(picture("profiel", 300, 300)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropper.class.getName(), crop.getComponent().getClassName());
		ImageCropper cropper = Robolectric.buildActivity(ImageCropper.class, crop).setup().get();
		cropper.findViewById(R.id.btn_crop).performClick();
		shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// Cover picture from the camera, not cropped
		form.findViewById(R.id.coverButton).performClick();
		shoot(form);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);

		form.findViewById(R.id.form_submit_button).performClick();
		waitUntil("child with pictures", () -> form.isFinishing() && born() != null
				&& childJson(born()).contains("getProfileImage") && childJson(born()).contains("getCoverImage"));
		StandInBackend.Child child = born();
		assertEquals("Anna de Vries", child.fields.get("name"));
		assertEquals("Anna", child.fields.get("nickname"));
		assertEquals("3511", child.fields.get("zip_code"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Map<String, String> added = new HashMap<>(child.fields);

		// Edit from the child's settings button in the reloaded menu: only the nickname changes
		shadowOf(pad).receiveResult(add, Activity.RESULT_OK, null);
		Child edit = openSettings(pad, menu);
		EditText nick = edit.findViewById(R.id.form_child_edit_roepnaam);
		assertEquals("Anna", nick.getText().toString());
		nick.setText("Annie");
		edit.findViewById(R.id.form_submit_button).performClick();
		waitUntil("edited child", edit::isFinishing);
		added.put("nickname", "Annie");
		assertEquals(added, born().fields);

		// Delete, confirmed
		shadowOf(pad).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		Child delete = openSettings(pad, menu);
		delete.findViewById(R.id.formButtonDelete).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("child removed", () -> born() == null);
	}

	private static Child openSettings(GroeiPad pad, ListView menu) {
		waitUntil("menu with the child", () -> menu.getAdapter().getCount() == 6);
		int row = menu.getAdapter().getItem(1) instanceof nl.talbenix.tjuna.groeigids.models.Child
				&& ((nl.talbenix.tjuna.groeigids.models.Child) menu.getAdapter().getItem(1)).isBorn() ? 1 : 2;
		menu.getAdapter().getView(row, null, menu).findViewById(R.id.childSettingsButton).performClick();
		Intent intent = shadowOf(pad).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Child.class, intent).setup().get();
	}

	/**
	 * The phone's media store as far as the pickers need it: a chooser that offers the camera has
	 * its file:// output scanned (targetSdk 23), and the scan answers with the same Uri.
	 */
	public static class MediaScan extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static StandInBackend.Child born() {
		for (StandInBackend.Child c : backend.children()) {
			if ("0".equals(c.fields.get("pregnancy"))) return c;
		}
		return null;
	}

	private static String childJson(StandInBackend.Child c) {
		try {
			return call("apiv2/user/getChildren/" + c.userId + "?tst=" + nl.talbenix.tjuna.groeigids.utils.Prefs.getString(context(), "current_auth_token")).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void tap(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	static void answer(Activity activity, Uri picked) {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Answers the chooser as the camera does: the photo is in the file named in its intent, no data. */
	static void shoot(Activity activity) throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(image(640, 480), "jpg", photo);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
	}

	static void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	static File picture(String name, int w, int h) throws Exception {
		File f = File.createTempFile(name, ".png");
		ImageIO.write(image(w, h), "png", f);
		return f;
	}

	private static BufferedImage image(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
		return img;
	}
}
