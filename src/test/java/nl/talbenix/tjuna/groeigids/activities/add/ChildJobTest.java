/*
 * Exercises the child and pregnancy forms through GroeiPad and supplies helpers that EntryJobTest
 * reuses. One test adds a child from the right-hand menu with a cropped profile photo and a camera
 * cover photo, edits only its nickname and deletes it, checking the backend's stored fields at
 * each step. Another recreates each form while its camera request is open and checks that the
 * photo still reaches the cropper. The helpers play the parts outside the app: the gallery or
 * camera answering a chooser, the cropper returning its result, dialog buttons, and a media store
 * provider that groeiPadController registers before GroeiPad starts.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;
import nl.talbenix.tjuna.groeigids.utils.ImageCropper;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class ChildJobTest extends AppRun {

	@Test
	public void addEditDeleteChildWithPictures() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		// The user starts with a pregnancy, which is why the child added below is taken as the
		// second of this user's children, children().get(1).
		int first = call("apiv2/pregnancy/register/?tst=" + token, "zip_code", "1234").getJSONObject("result").getInt("child_id");
		GroeiPad pad = groeiPad();
		ListView menu = childMenu(pad, first);

		// Right menu footer: "kind toevoegen"
		tap(menu, menu.getAdapter().getCount() - 2);
		// The menu starts the form for a result; the intent is kept in add so the OK result can
		// later be delivered back to GroeiPad under that same request.
		Intent add = shadowOf(pad).getNextStartedActivityForResult().intent;
		Child form = Robolectric.buildActivity(Child.class, add).setup().get();
		((EditText) form.findViewById(R.id.form_child_edit_naam)).setText("Anna de Vries");
		((EditText) form.findViewById(R.id.form_child_edit_roepnaam)).setText("Anna");
		((EditText) form.findViewById(R.id.form_child_edit_zip_code)).setText("3511");
		form.findViewById(R.id.imageButton).performClick();
		// The gallery answer is followed by crop, which accepts the crop dialog and returns the
		// cropper's result to the form.
		answer(form, Uri.fromFile(picture(300, 300)));
		crop(form);
		form.findViewById(R.id.coverButton).performClick();
		// The cover photo comes from the camera; the negative button then declines cropping it.
		shoot(form);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		form.findViewById(R.id.form_submit_button).performClick();
		waitUntil("form closed", form::isFinishing);
		StandInBackend.Child child = children().get(1);
		// Photos may reach the server after the form has closed, so the wait needs getChildren to
		// report both photo fields as non-null.
		waitUntil("pictures uploaded", () -> !child(child.id).isNull("profile_photo") && !child(child.id).isNull("cover_photo"));
		assertEquals("Anna de Vries", child.fields.get("name"));
		assertEquals("Anna", child.fields.get("nickname"));
		assertEquals("3511", child.fields.get("zip_code"));
		// A child added through this form is stored with pregnancy 0.
		assertEquals("0", child.fields.get("pregnancy"));

		// Edit from its settings button in the reloaded menu: only the nickname changes
		Map<String, String> before = new HashMap<>(child.fields);
		// Delivering OK for the add request lets GroeiPad refresh the menu, where openSettings
		// then looks for the new child's row.
		shadowOf(pad).receiveResult(add, Activity.RESULT_OK, null);
		Child edit = openSettings(pad, menu, child.id, Child.class);
		EditText nickname = edit.findViewById(R.id.form_child_edit_roepnaam);
		assertEquals("Anna", nickname.getText().toString());
		nickname.setText("Annie");
		edit.findViewById(R.id.form_submit_button).performClick();
		waitUntil("form closed", edit::isFinishing);
		before.put("nickname", "Annie");
		// Equality of the patched copy with child.fields after the edit shows every other field
		// was sent back unchanged.
		assertEquals(before, child.fields);

		shadowOf(pad).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		Child delete = openSettings(pad, menu, child.id, Child.class);
		delete.findViewById(R.id.formButtonDelete).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The user is left with only the pregnancy.
		waitUntil("child removed", () -> children().size() == 1);
	}

	/** The phone drops the child or pregnancy form while the camera is open: the recreated form still crops the camera's photo. */
	@Test
	public void theCameraPhotoReachesTheRecreatedForm() throws Exception {
		signIn(newEmail(), "geheim1");
		groeiPad();
		// Both form kinds extend AddActivity and go through the same steps.
		for (Class<? extends AddActivity> kind : List.of(Child.class, Pregnancy.class)) {
			ActivityController<? extends AddActivity> controller = Robolectric.buildActivity(kind).setup();
			controller.get().findViewById(R.id.imageButton).performClick();
			// recreate() destroys the activity and rebuilds it from its saved state, as a
			// configuration change does, while the camera request is still open.
			AddActivity form = controller.recreate().get();
			shoot(form);
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			// The positive button accepts cropping, so the next started activity carries imageUrl,
			// which must name an existing file.
			assertTrue(new File(shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("imageUrl")).isFile());
		}
	}

	/**
	 * The phone's media store as far as the pickers need it: a chooser that offers the camera has
	 * its file:// output scanned (targetSdk 23), and the scan answers with the same Uri.
	 */
	public static class MediaScan extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Echoes the path argument back as a file Uri under EXTRA_STREAM, so any file the caller
		 * names is reported as scanned.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * The remaining operations are not needed by the pickers and return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** GroeiPad with storage and camera permissions granted. */
	public static GroeiPad groeiPad() {
		return groeiPadController().get();
	}

	/** GroeiPad opened as groeiPad() does, with its controller, for a test that recreates it. */
	public static ActivityController<GroeiPad> groeiPadController() {
		// Permissions are granted and the MediaScan provider is registered under the media store's
		// authority before GroeiPad is built, so both are in place on its first run.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		return Robolectric.buildActivity(GroeiPad.class).setup();
	}

	/** The right-hand child menu, once it lists the child. */
	public static ListView childMenu(GroeiPad pad, int childId) {
		// The right-hand page is the third child, index 2, of pageContainer; EntryJobTest reads
		// the timeline from index 1.
		ListView menu = ((ViewGroup) pad.findViewById(R.id.pageContainer)).getChildAt(2).findViewById(R.id.list);
		// row() gives -1 for a child not yet listed, and the check also requires a position above
		// 0.
		waitUntil("child in menu", () -> menu.getAdapter() != null && row(menu, childId) > 0);
		return menu;
	}

	/**
	 * Scans every adapter position and matches only model Child items by id, passing over rows of
	 * other types; returns the first match or -1.
	 */
	public static int row(ListView menu, int childId) {
		ListAdapter a = menu.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof nl.talbenix.tjuna.groeigids.models.Child
					&& ((nl.talbenix.tjuna.groeigids.models.Child) a.getItem(i)).getId() == childId) return i;
		}
		return -1;
	}

	/** Taps the settings button on the menu row of the child and opens the form it starts. */
	public static <T extends Activity> T openSettings(GroeiPad pad, ListView menu, int childId, Class<T> form) {
		waitUntil("child in menu", () -> row(menu, childId) > 0);
		// A fresh row view from getView is enough, since clicking its settings button is what
		// starts the form.
		menu.getAdapter().getView(row(menu, childId), null, menu).findViewById(R.id.childSettingsButton).performClick();
		Intent intent = shadowOf(pad).getNextStartedActivityForResult().intent;
		// Checks that the menu started the expected form class before building it.
		assertEquals(form.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	/** The signed-in user's children in the backend. */
	public static List<StandInBackend.Child> children() {
		// user_id is kept as a string and parsed to compare with the backend's int userId.
		int user = Integer.parseInt(Prefs.getString(context(), "user_id"));
		return backend.children().stream().filter(c -> c.userId == user).collect(Collectors.toList());
	}

	/** The child as user/getChildren returns it. */
	public static JSONObject child(int id) {
		try {
			// Queries the server with the stored token; a child not in the result gives null, and
			// checked exceptions are wrapped as RuntimeException, which lets lambdas call this
			// method.
			JSONArray all = call("apiv2/user/getChildren/" + Prefs.getString(context(), "user_id") + "?tst="
					+ Prefs.getString(context(), "current_auth_token")).getJSONArray("result");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("child_id") == id) return all.getJSONObject(i);
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void tap(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// performItemClick with the adapter's own view and id runs the list's item click listener
		// as a user tap would.
		list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
	}

	/** Answers the picker chooser as the gallery does. */
	public static void answer(Activity activity, Uri picked) {
		// Takes the pending request, checks it is a chooser, and answers OK with the picked Uri as
		// data.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Answers the chooser as the camera does: the photo is in the file named in its intent, no data. */
	public static void shoot(Activity activity) throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The camera intent is the first of the chooser's initial intents; its EXTRA_OUTPUT Uri
		// names the file the app expects the photo in.
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder may not exist yet, so it is created before a 640x480 JPEG is written there.
		photo.getParentFile().mkdirs();
		ImageIO.write(image(640, 480), "jpg", photo);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
	}

	/** Says yes to cropping, saves the crop in ImageCropper and hands its result back. */
	public static void crop(Activity activity) {
		// The crop question must already be showing; yes starts ImageCropper for a result.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropper.class.getName(), crop.getComponent().getClassName());
		ImageCropper cropper = Robolectric.buildActivity(ImageCropper.class, crop).setup().get();
		cropper.findViewById(R.id.btn_crop).performClick();
		// The cropper's own result code and intent are delivered as the result of the crop
		// request.
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	public static void clickDialog(int which) {
		// AlertDialog buttons pass the click to their listener through a Handler message, so
		// idling the main looper runs it before returning.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static File picture(int w, int h) throws Exception {
		// A temporary PNG file, for pickers that need a file Uri.
		File f = File.createTempFile("foto", ".png");
		ImageIO.write(image(w, h), "png", f);
		return f;
	}

	private static BufferedImage image(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Draws a filled rectangle over the centre half: for 300x300 it starts at 75,75 and is 150
		// wide and high.
		img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
		return img;
	}
}
