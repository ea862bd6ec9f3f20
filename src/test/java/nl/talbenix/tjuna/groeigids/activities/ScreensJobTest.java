/*
 * Opens every screen listed in the app with the extras its caller would give. Before that, the
 * test seeds a signed-in user with a child, an entry with an uploaded image, and a local picture
 * file. screen() pairs a fresh intent with a check that a key view exists and records both in an
 * insertion-ordered map; extras are then chained onto the returned intent, which is the very map
 * key. The loop builds each screen in that order and waits until its check holds, with GroeiPad
 * started but not made visible.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.Disease;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Length;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.activities.add.Pregnancy;
import nl.talbenix.tjuna.groeigids.activities.add.Tooth;
import nl.talbenix.tjuna.groeigids.activities.add.Vaccination;
import nl.talbenix.tjuna.groeigids.data.MilestoneListActivity;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.push.PopupActivity;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.ImageCropper;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

/** Issue 7: every screen of the manifest opens, with the extras its caller gives, and shows its content. */
public class ScreensJobTest extends AppRun {

	/**
	 * LinkedHashMap keeps insertion order, so the screens open in the order listed; Intent keys
	 * compare by identity, so each put adds its own entry.
	 */
	private final Map<Intent, Predicate<Activity>> screens = new LinkedHashMap<>();

	private Intent screen(Class<? extends Activity> screen, int keyView) {
		Intent intent = new Intent(context(), screen);
		// Extras added to the returned intent after this put still reach the screen, because the
		// map holds the same object.
		screens.put(intent, a -> a.findViewById(keyView) != null);
		return intent;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOpensWithItsContent() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		// Sign-in stored the user id in preferences, and the local data readers below are keyed by
		// it.
		String user = Prefs.getString(context(), "user_id");
		String childId = call("apiv2/kind/register/", "tst", token, "name", "Anna", "nickname", "", "birth_date", "2020-1-5", "gender", "1")
				.getJSONObject("result").getString("child_id");
		int entryId = ShowDetailJobTest.entry(token, Integer.parseInt(childId), "Eerste stapjes");
		ShowDetailJobTest.upload("image/postImage/" + entryId, token, "image", ShowDetailJobTest.picture(40, 30));
		ShowDetailJobTest.loadGroeiPad(token);
		Prefs.setKey(context(), "child_id", childId);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((Application) context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The child and entry models are read back through the app's own data classes and passed
		// on as extras.
		Child child = JSONMultiplexer.getChildren(context(), DataPersistor.getChildrenObject(context(), user, null)).get(0);
		BaseModel entry = JSONMultiplexer.getBaseModel(DataPersistor.getTimeLineObject(context(), user, null, null)).get(0);
		File photo = new File(context().getCacheDir(), "foto.png");
		// A 60 by 40 picture in the cache directory gives the cropper a real image path.
		Files.write(photo.toPath(), ShowDetailJobTest.picture(60, 40));

		// The launcher's content comes once the app-info file is read; the booklet's is the PDF viewer.
		screens.put(new Intent(context(), GroeiGids.class), a -> ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		screen(Login.class, R.id.form_login_wachtwoord);
		screen(RegisterUser.class, R.id.form_register_email);
		screen(PasswordRecovery.class, R.id.form_password_recovery_email).putExtra("email", "ouder@voorbeeld.nl");
		screen(FirstBootAddHuman.class, R.id.firstBootText);
		screen(GroeiPad.class, R.id.OverlayButton);
		screen(Inbox.class, R.id.pageContainer);
		screen(ShowMessageActivity.class, R.id.entryTitle).putExtra("message",
				JSONMultiplexer.getMessageModel(call("apiv2/message/getMessages?tst=" + token)).get(0));
		screen(ShowDetailActivity.class, R.id.entryInfoButton).putExtra("entry", entry);
		screen(ShowMeasurements.class, R.id.measurementsImage).putExtra("childId", childId);
		screen(ShowTeeth.class, R.id.teethImage).putExtra("childId", childId);
		// The booklet screen's check is that it started another activity, opened with its menu
		// extras.
		screens.put(new Intent(context(), ShowChildPdf.class).putExtra("nextIntent", ShowChildPdf.class).putExtra("justForShow", true),
				a -> shadowOf(a).peekNextStartedActivity() != null);
		// The gallery gets the entry's image list and the id of its first image, the one uploaded
		// above.
		screen(Gallery.class, R.id.viewer).putExtra("photos", entry.getImages()).putExtra("photoId", entry.getImages().get(0).getId());
		screen(GroeiGidsWebsite.class, R.id.webView).putExtra("url", Prefs.FEEDBACK_URL).putExtra("title", "Contact");
		screen(Conditions.class, R.id.agreement_buttons).putExtra("agreement", true);
		screen(ChooseChild.class, R.id.AddChoiceList).putExtra("nextIntent", Length.class);
		screen(AccountSettings.class, R.id.show_email);
		screen(AccountSettingsEmail.class, R.id.btnReqEmail);
		screen(AccountSettingsPassword.class, R.id.form_edit_account_password);
		screen(nl.talbenix.tjuna.groeigids.activities.add.Child.class, R.id.form_child_edit_naam).putExtra("entry", child);
		screen(Pregnancy.class, R.id.form_pregnancy_expected);
		screen(Length.class, R.id.form_length_length);
		screen(Vaccination.class, R.id.form_vaccination_spinner);
		screen(Tooth.class, R.id.form_tooth_spinner);
		screen(Disease.class, R.id.form_ziekte_spinner);
		screen(Milestone.class, R.id.form_milestone_choice);
		screen(Event.class, R.id.form_event_title);
		screen(MilestoneListActivity.class, R.id.optionsList).putExtra("childObject", child).putExtra("pregnancy", "0");
		screen(ImageCropper.class, R.id.crop_imageview).putExtra("imageUrl", photo.getPath()).putExtra("fixedRotate", false)
				.putExtra("aspectX", Prefs.COVER_CROP_X).putExtra("aspectY", Prefs.COVER_CROP_Y);
		screen(PopupActivity.class, android.R.id.content);

		for (Map.Entry<Intent, Predicate<Activity>> s : screens.entrySet()) {
			// The class is loaded from the intent's component name; the cast is unchecked, hence
			// the suppression.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(s.getKey().getComponent().getClassName());
			// GroeiPad is not made visible: with a child in its menu, its pre-draw listener asks for a new layout on
			// every pass, which Robolectric's immediate frames turn into an endless loop.
			Activity a = cls == GroeiPad.class ? Robolectric.buildActivity(cls, s.getKey()).create().start().postCreate(null).resume().get()
					: Robolectric.buildActivity(cls, s.getKey()).setup().get();
			// Each wait is named after its screen, so a timeout shows which screen did not show
			// its content.
			waitUntil(cls.getSimpleName(), () -> s.getValue().test(a));
		}
	}
}
