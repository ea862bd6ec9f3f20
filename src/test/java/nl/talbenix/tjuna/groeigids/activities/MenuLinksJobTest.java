/*
 * Checks the left-menu rows that lead to text and web pages. These are the conditions screen shown
 * for reading only, the contact web page, and the rows that hand a URL to another app. Each test
 * signs in a new user, opens the timeline screen and taps menu rows by position through fromMenu,
 * then inspects the started intent or the screen built from it.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.fromMenu;
import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.pad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class MenuLinksJobTest extends AppRun {

	@Test
	public void conditionsFromTheMenuShowTheirText() throws Exception {
		signIn(newEmail(), "geheim12");
		Intent open = fromMenu(pad(), 22);
		// The default of true makes the check fail if the extra is left out; from the menu, the
		// agreement buttons are expected to stay hidden.
		assertFalse(open.getBooleanExtra("agreement", true));
		Conditions conditions = Robolectric.buildActivity(Conditions.class, open).setup().get();
		TextView text = conditions.findViewById(R.id.entryDetail);
		waitUntil("conditions", () -> text.getText().toString().contains("De gegevens die je invoert"));
		assertEquals("Versie: 1.0, 2016-01-01", ((TextView) conditions.findViewById(R.id.entryTitle)).getText().toString());
		assertEquals(View.GONE, conditions.findViewById(R.id.agreement_buttons).getVisibility());
	}

	@Test
	public void contactPageAndOutsideLinks() throws Exception {
		signIn(newEmail(), "geheim12");
		GroeiPad pad = pad();
		GroeiGidsWebsite contact = Robolectric.buildActivity(GroeiGidsWebsite.class, fromMenu(pad, 20)).setup().get();
		assertEquals("Contact", ((TextView) contact.findViewById(R.id.tabBarTitle)).getText().toString());
		// The WebView shadow records the last URL that was loaded.
		String page = shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Prefs.FEEDBACK_URL, page);
		// The page is also fetched directly, to check that the URL serves the contact page.
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>Contact</h1>"));
		}

		assertEquals("https://www.app-site.example/", view(fromMenu(pad, 16)));
		assertEquals(Prefs.CJG_URL, view(fromMenu(pad, 17)));
		fromMenu(pad, 21);
		// This row asks first in a dialog, and the store intent only follows the positive answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("store page", () -> shadowOf(pad).peekNextStartedActivity() != null);
		assertEquals("http://play.google.com/store/apps/details?id=nl.talbenix.tjuna.groeigids&reviewId=0",
				view(shadowOf(pad).getNextStartedActivity()));
	}

	private static String view(Intent intent) {
		// Each outside link must be a plain view intent, and its data string is the URL returned.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
