package nl.talbenix.tjuna.groeigids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.MenuItem;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

/** The account jobs: start, register, log in, first boot, forgotten password, log out. */
public class AccountJobTest extends AppRun {

	@Test
	public void startScreenLeadsToLogInAndRegister() {
		GroeiGids start = startScreen();
		assertEquals(Login.class.getName(), tap(start, "Inloggen").getComponent().getClassName());
		assertEquals(RegisterUser.class.getName(), tap(start, "Registreren").getComponent().getClassName());
	}

	@Test
	public void appInfoNamingTheNewAppShowsStoreButton_storedTokenGoesStraightOn() throws Exception {
		// The answer names a different bundle id and carries an alert, so the start screen shows
		// the alert's title and a store button instead of its normal buttons.
		backend.appInfo = "{\"result\":{\"bundles\":{\"android\":{\"id\":\"com.appvendor.groeigids\",\"store_url\":\"http://store.example/new\"}},"
				+ "\"alert\":{\"android\":{\"title\":\"Nieuw\",\"text\":\"Een nieuwe app\",\"action\":\"Naar de winkel\"}}}}";
		try {
			GroeiGids start = startScreen();
			assertEquals("Nieuw", ((TextView) start.findViewById(R.id.txt_title)).getText().toString());
			Intent store = tap(start, "Naar de winkel");
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("http://store.example/new", store.getDataString());
		} finally {
			backend.appInfo = null;
		}
		// A session is now stored in Prefs, so the start screen must start Login at once rather
		// than show its buttons.
		signIn(newEmail(), "geheim");
		GroeiGids start = startScreen();
		assertEquals(Login.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String email = newEmail();
		// tap hands back the Intent the start screen started, and that Intent builds the register
		// screen.
		RegisterUser register = Robolectric.buildActivity(RegisterUser.class, tap(startScreen(), "Registreren")).setup().get();
		type(register, R.id.form_register_email, email);
		type(register, R.id.form_register_emailagain, email);
		type(register, R.id.form_register_password, "geheim1");
		type(register, R.id.form_register_passwordagain, "geheim1");
		tap(register, "Registreren");
		AlertDialog done = dialogSaying(R.string.registering_new_user_succeeded);
		// The backend has to hold the SHA-1 hex of the password, the same value sha1 gives, and
		// not the typed text.
		assertEquals(sha1("geheim1"), user(email).password);
		press(done);
		Intent toLogin = shadowOf(register).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		// A new user has no children, so login should lead to the first-boot screen.
		assertEquals(FirstBootAddHuman.class, logIn(login, email, "geheim1"));
	}

	@Test
	public void registerFormRefusesMismatchedAndInvalidEmail() {
		RegisterUser register = Robolectric.buildActivity(RegisterUser.class).setup().get();
		// The user count is taken first and checked again at the end, which proves that neither
		// refused form reached the backend.
		int users = backend.users().size();
		type(register, R.id.form_register_email, "a@voorbeeld.nl");
		type(register, R.id.form_register_emailagain, "b@voorbeeld.nl");
		type(register, R.id.form_register_password, "x");
		type(register, R.id.form_register_passwordagain, "x");
		tap(register, "Registreren");
		dialogSaying(R.string.email_or_password_do_not_match);
		// The addresses now match but are not valid; the passwords stay "x" from before.
		type(register, R.id.form_register_email, "geen-adres");
		type(register, R.id.form_register_emailagain, "geen-adres");
		tap(register, "Registreren");
		dialogSaying(R.string.validation_email_invalid);
		assertEquals(users, backend.users().size());
	}

	@Test
	public void logInWithChildrenShowsTimeline() throws Exception {
		String email = newEmail();
		String token = signIn(email, "geheim");
		call("apiv2/kind/register/", "tst", token, "name", "Anna", "birth_date", "2020-1-2");
		// signIn stored a session, so it is removed here and the login goes through the typed
		// form.
		Prefs.removeKey(context(), "current_auth_token");
		Prefs.removeKey(context(), "user_id");
		assertEquals(GroeiPad.class, logIn(Robolectric.buildActivity(Login.class).setup().get(), email, "geheim"));
	}

	@Test
	public void logInRefusesWrongPasswordMalformedEmailAndNoNetwork_failedChildFetchGoesNowhere() throws Exception {
		String email = newEmail();
		call("apiv2/user/register/", "user_email", email, "user_password", sha1("geheim"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.form_login_gebruikersnaam, email);
		type(login, R.id.form_login_wachtwoord, "fout");
		tap(login, "Inloggen");
		// The dialog is dismissed so that the next check can tell a new dialog from this one.
		AlertDialog refused = dialogSaying(R.string.validation_email_password_invalid);
		refused.dismiss();
		type(login, R.id.form_login_gebruikersnaam, "geen-adres");
		type(login, R.id.form_login_wachtwoord, "geheim");
		tap(login, "Inloggen");
		// This is checked without waiting, so the dialog for the malformed address must already be
		// there right after the tap; it carries the same message as a wrong password.
		assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.validation_email_password_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(login, R.id.form_login_gebruikersnaam, email);
		// Requests to this path get no answer, so the login succeeds but the child fetch fails;
		// the failed_message dialog must show and, at 502, no screen may start.
		backend.dropping = "/apiv2/user/getChildren";
		try {
			tap(login, "Inloggen");
			dialogSaying(R.string.failed_message).dismiss();
		} finally {
			backend.dropping = null;
		}
		assertNull(shadowOf(login).getNextStartedActivityForResult());
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes a disconnected Wi-Fi, so the next tap must show the
		// connection-problem title.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		type(login, R.id.form_login_gebruikersnaam, email);
		tap(login, "Inloggen");
		assertEquals("Probleem met de verbinding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void firstBootAddChildLeadsToTimeline() throws Exception {
		signIn(newEmail(), "geheim");
		int userId = Integer.parseInt(Prefs.getString(context(), "user_id"));
		FirstBootAddHuman firstBoot = Robolectric.buildActivity(FirstBootAddHuman.class).setup().get();
		// The same Intent builds the child form and later serves as the request in receiveResult.
		Intent form = tap(firstBoot, "Kind toevoegen");
		Activity child = Robolectric.buildActivity(nl.talbenix.tjuna.groeigids.activities.add.Child.class, form).setup().get();
		type(child, R.id.form_child_edit_naam, "Bram");
		// The postcode is split over two fields: the digits and the letters.
		type(child, R.id.form_child_edit_zip_code, "1234");
		type(child, R.id.form_child_edit_zip_code2, "AB");
		tap(child, "Opslaan");
		// Saving goes through the backend, so the test waits until the form finishes before it
		// reads the result.
		waitUntil("the child form to close", child::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// The stored child must belong to the signed-in user and carry the typed name.
		assertTrue(backend.children().stream().anyMatch(c -> c.userId == userId && "Bram".equals(c.fields.get("name"))));
		shadowOf(firstBoot).receiveResult(form, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		Intent timeline = shadowOf(firstBoot).getNextStartedActivity();
		assertEquals(GroeiPad.class.getName(), timeline.getComponent().getClassName());
		// With FLAG_ACTIVITY_FORWARD_RESULT the timeline's result goes to whoever started the
		// first-boot screen, which finishes itself.
		assertTrue((timeline.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(firstBoot.isFinishing());
	}

	@Test
	public void forgottenPasswordMailsKnownAddressOnly() throws Exception {
		String email = newEmail();
		call("apiv2/user/register/", "user_email", email, "user_password", sha1("geheim"));
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The recovery form is sent once without typing, so that first send uses whatever the form
		// starts with, and the test expects the unknown-address message.
		type(login, R.id.form_login_gebruikersnaam, "onbekend" + email);
		PasswordRecovery recovery = Robolectric.buildActivity(PasswordRecovery.class, tap(login, "Wachtwoord vergeten?")).setup().get();
		tap(recovery, "Verstuur");
		dialogSaying(R.string.recovery_email_unknown).dismiss();
		type(recovery, R.id.form_password_recovery_email, email);
		tap(recovery, "Verstuur");
		press(dialogSaying(R.string.recovery_mail_sent));
		assertTrue(recovery.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recovery).getResultCode());
	}

	@Test
	public void logOutFromMenuClearsSessionAndShowsStartScreen() throws Exception {
		String token = signIn(newEmail(), "geheim");
		String userId = Prefs.getString(context(), "user_id");
		call("apiv2/kind/register/", "tst", token, "name", "Anna", "birth_date", "2020-1-2");
		GroeiGids start = startScreen();
		// With a stored session the start screen starts Login; Login in turn starts the timeline
		// for a result, and that Intent is reused at 570.
		Login login = Robolectric.buildActivity(Login.class, shadowOf(start).getNextStartedActivity()).setup().get();
		waitUntil("the timeline to start", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent padIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		GroeiPad pad = Robolectric.buildActivity(GroeiPad.class, padIntent).setup().get();
		ShadowActivity.PermissionsRequest ask = shadowOf(pad).getLastRequestedPermission();
		shadowOf(pad.getApplication()).grantPermissions(ask.requestedPermissions);
		// The timeline asks for permissions when it starts; an all-zero results array means
		// PERMISSION_GRANTED for each one.
		pad.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
		ListView menu = menuWith(pad.getWindow().getDecorView(), "Uitloggen");
		// The loop has no break, so every menu entry titled Uitloggen gets clicked, each through a
		// view taken from the adapter.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object item = menu.getAdapter().getItem(i);
			if (item instanceof MenuItem && "Uitloggen".equals(((MenuItem) item).getTitle())) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			}
		}
		press(dialogSaying(R.string.confirm_logout));
		assertTrue(pad.isFinishing());
		// The timeline's result code goes back to Login, which then logs out and finishes.
		shadowOf(login).receiveResult(padIntent, shadowOf(pad).getResultCode(), null);
		waitUntil("the log-out", login::isFinishing);
		assertNull(Prefs.getString(context(), "current_auth_token"));
		assertNull(Prefs.getString(context(), "user_id"));
		// call returns null for any status other than 200, so this proves the old token no longer
		// fetches children.
		assertNull(call("apiv2/user/getChildren/" + userId + "?tst=" + token));
		assertNotNull(find(start.getWindow().getDecorView(), "Registreren"));
	}

	/** Starts the launcher screen and waits for the app-info answer to show its first screen. */
	private static GroeiGids startScreen() {
		// The content view fills only after the app-info answer arrives, so its first child marks
		// the screen as ready.
		GroeiGids start = Robolectric.buildActivity(GroeiGids.class).setup().get();
		ViewGroup content = start.findViewById(android.R.id.content);
		waitUntil("the first screen", () -> content.getChildCount() > 0);
		return start;
	}

	/** Types the e-mail and password, taps log in and answers the screen it goes on to. */
	private static Class<?> logIn(Login login, String email, String password) {
		type(login, R.id.form_login_gebruikersnaam, email);
		type(login, R.id.form_login_wachtwoord, password);
		tap(login, "Inloggen");
		waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		// Any class other than GroeiPad is reported as FirstBootAddHuman.
		return next.getComponent().getClassName().equals(GroeiPad.class.getName()) ? GroeiPad.class : FirstBootAddHuman.class;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the clickable view showing the text; returns the activity it started, if any. */
	private static Intent tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
		// This takes the started Intent off the shadow's queue and returns null when nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View find(View view, String text) {
		// Buttons are TextViews, so this matches buttons as well; the text must be equal and the
		// view clickable. The search runs depth-first and the first match wins.
		if (view.isClickable() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test in the condition ends the loop at once for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ListView menuWith(View view, String title) {
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			// A ListView without an adapter is passed over, and the search goes on into its
			// children.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof MenuItem && title.equals(((MenuItem) adapter.getItem(i)).getTitle())) {
					return (ListView) view;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = menuWith(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the latest dialog to say the message, as the network answer comes in. */
	private static AlertDialog dialogSaying(int message) {
		String text = context().getString(message);
		// The message is passed through String.valueOf, so a dialog without a message compares as
		// "null" instead of throwing.
		waitUntil("a dialog saying " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button's handler run before the caller
		// checks its results.
		ShadowLooper.idleMainLooper();
	}

	private static StandInBackend.User user(String email) {
		// Returns the first stored user with that address, or null.
		return backend.users().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
	}
}
