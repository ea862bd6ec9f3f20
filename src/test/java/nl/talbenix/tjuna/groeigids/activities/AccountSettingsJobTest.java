/*
 * Drives the account screens end to end against the backend: a new user signs in, opens the
 * account settings from the timeline's left menu, changes the password on its form and then
 * requests an e-mail change. The password form is saved twice, first with a wrong old password and
 * then with the right one, and after each save the test checks the answering dialog's message and
 * the SHA-1 hash the backend stores. The e-mail request ends the process, so a temporary
 * SecurityManager turns that exit into an exception. After it, the test checks that the session
 * keys are cleared and that an alarm is scheduled to restart the app at the launcher screen.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.fromMenu;
import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.pad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class AccountSettingsJobTest extends AppRun {

	@Test
	public void settingsChangePasswordAndRequestEmailChange() throws Exception {
		String email = newEmail();
		signIn(email, "geheim12");
		// The backend's user record is found by the fresh e-mail, so its stored password hash and
		// e-mail request flag can be read directly after each screen action; get() throws if
		// sign-in created no such user.
		StandInBackend.User user = backend.users().stream().filter(u -> u.email.equals(email)).findFirst().get();

		Intent open = fromMenu(pad(), 19);
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class, open).setup().get();
		settings.findViewById(R.id.req_password).performClick();
		AccountSettingsPassword password = Robolectric.buildActivity(AccountSettingsPassword.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ArrayList<View> save = new ArrayList<>();
		// The save control is found by its visible label rather than by id, and the first match is
		// the one clicked.
		password.getWindow().getDecorView().findViewsWithText(save, password.getString(R.string.label_save), View.FIND_VIEWS_WITH_TEXT);
		// Order matters: the wrong old password must leave the hash at the sign-in one, and only
		// the second pass changes it, so the stored hash goes from original to unchanged to new.
		for (String old : new String[] {"verkeerd", "geheim12"}) {
			((EditText) password.findViewById(R.id.form_edit_account_password)).setText(old);
			((EditText) password.findViewById(R.id.form_edit_account_password_again)).setText("nieuw345");
			save.get(0).performClick();
			AlertDialog answer = answer();
			assertEquals(password.getString(old.equals("verkeerd") ? R.string.message_settings_not_changed : R.string.message_settings_changed),
					shadowOf(answer).getMessage().toString());
			assertEquals(sha1(old.equals("verkeerd") ? "geheim12" : "nieuw345"), user.password);
			answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Clears the recorded dialogs so the next pass's answer() cannot return this already
			// answered dialog.
			ShadowAlertDialog.reset();
		}
		waitUntil("closed", password::isFinishing);

		settings.findViewById(R.id.req_email).performClick();
		AccountSettingsEmail change = Robolectric.buildActivity(AccountSettingsEmail.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		change.findViewById(R.id.btnReqEmail).performClick();
		AlertDialog requested = answer();
		assertEquals("E-mail wijziging aangevraagd", shadowOf(requested).getTitle().toString());
		assertTrue(user.emailChangeRequested);
		SecurityManager before = System.getSecurityManager();
		// Every other permission check passes so the test runner keeps working, and System.exit
		// becomes an exception carrying its status instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			requested.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The condition is never met, so this line is expected to end only through the exit's
			// exception, which the catch below checks.
			waitUntil("exit", () -> false);
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage()); // the app ends itself, to be started again by the alarm
		} finally {
			// The earlier manager is put back whatever happened, so later tests exit and check
			// permissions as before.
			System.setSecurityManager(before);
		}
		assertNull(Prefs.getString(change, "current_auth_token"));
		assertNull(Prefs.getString(change, "user_id"));
		AlarmManager alarms = (AlarmManager) change.getSystemService(Context.ALARM_SERVICE);
		// Unwraps the scheduled alarm's PendingIntent to the intent it saved and checks that it
		// targets the launcher activity.
		assertEquals(GroeiGids.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()
				.getComponent().getClassName());
	}

	/** The dialog that answers, once the progress dialog before it is replaced. */
	private static AlertDialog answer() {
		// A ProgressDialog is itself an AlertDialog, so the latest dialog only counts as the
		// answer once it is some other kind.
		waitUntil("answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
