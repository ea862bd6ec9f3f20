/*
 * Checks the child screens reached from the left menu, which are the growth curve, the teeth image
 * and the booklet PDF. Each test runs for a newly signed-in user with one registered child and one
 * measurement entry. Before each test, a process-wide ResponseCache is installed that never serves
 * from cache but records every URI that java.net consults it for, so the tests can tell which
 * server images a screen fetched. The cache is removed after each test. open() imitates the menu
 * by storing the picked child in preferences before building the screen. The last test takes the
 * menu path with no child picked, through the child chooser, and also opens that chooser just for
 * show.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.slidingmenu.adapter.MenuAdapter;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForCategoryMenu;

/** Jobs 11-13: the growth curve, the teeth overview and the booklet PDF of the picked child. */
public class ChildViewsJobTest extends AppRun {

	/** The URLs the app fetched through java.net (ImageLoader, the curve's AsyncTask). */
	private final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Both are set before each test: the session token from sign-in and the id the backend gave
	 * the registered child. Both appear in the URLs the screens fetch.
	 */
	private String token, child;

	@Before
	public void signedInWithChild() throws Exception {
		// Connections that use caching ask the default cache first; a null from get is a miss, so
		// the real request still goes out, and a null from put stores nothing.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				fetched.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		token = signIn(newEmail(), "geheim1");
		// The registration reply carries the new child's id inside its result object, and the URLs
		// and preferences below use that id.
		child = call("apiv2/kind/register/", "tst", token, "name", "Bram", "nickname", "", "birth_date", "2019-6-1", "gender", "0")
				.getJSONObject("result").getString("child_id");
		call("apiv2/kind/postEntry/" + child, "tst", token, "type", "1", "date", "2020-6-1", "length", "75", "weight", "9500", "remark", "");
		ShowDetailJobTest.loadGroeiPad(token);
	}

	@After
	public void noMoreRecording() {
		// Removes the recorder so later tests in the same JVM stop adding to this finished
		// instance's list.
		ResponseCache.setDefault(null);
	}

	/** The screen as the left menu opens it once a child is picked (ClickListenerForCategoryMenu). */
	private <T extends Activity> T open(Class<T> screen) {
		Prefs.setKey(context(), "child_id", child);
		// nextIntent names the screen itself and justForShow is set, as the menu does; the child
		// reaches the screen only through preferences.
		Intent intent = new Intent(context(), screen).putExtra("nextIntent", screen).putExtra("justForShow", true);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static boolean showsBitmap(ImageView view) {
		// An ImageView holds a BitmapDrawable only once a decoded image has been set; the tests
		// clear the view first so that an earlier image cannot satisfy the check.
		return view.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void growthCurveLoadsTheCurveOfEachGraphChoice() {
		ShowMeasurements screen = open(ShowMeasurements.class);
		Spinner choice = screen.findViewById(R.id.chooseGraph);
		ImageView curve = screen.findViewById(R.id.measurementsImage);
		String[] types = {"length0", "weight0", "length4", "weight4", "length21", "weight21", "bmi21"};
		// Walks from the last graph choice to the first, so that each setSelection differs from
		// the spinner's current position and fires its listener; pos 0 comes right after pos 1.
		for (int pos = types.length - 1; pos >= 0; pos--) {
			// For example, child 7 and the last choice give MEDIA_BASE_URL +
			// "image/getChildCurve/7/bmi21?tst=" followed by the token.
			String url = Prefs.MEDIA_BASE_URL + "image/getChildCurve/" + child + "/" + types[pos] + "?tst=" + token;
			// Both the fetch record and the image are reset, so the wait below needs this choice's
			// own download and bitmap.
			fetched.clear();
			curve.setImageDrawable(null);
			choice.setSelection(pos);
			waitUntil(types[pos], () -> fetched.contains(url) && showsBitmap(curve));
		}
		// The header shows the name given at registration, where the nickname was left empty.
		assertEquals("Bram", ((TextView) screen.findViewById(R.id.txtNickname)).getText().toString());
	}

	@Test
	public void teethOverviewShowsTheTeethImage() {
		ShowTeeth screen = open(ShowTeeth.class);
		ImageView teeth = screen.findViewById(R.id.teethImage);
		waitUntil("the teeth image", () -> showsBitmap(teeth));
		// The assertion message lists every recorded URL, which shows what was fetched when the
		// teeth image URL is missing.
		assertTrue(fetched.toString(), fetched.contains(Prefs.MEDIA_BASE_URL + "image/getteethimage/" + child + "?tst=" + token));
	}

	@Test
	public void bookletIsDownloadedAndOpenedOrTheKeptCopyOffline() throws Exception {
		// External storage is reported as mounted before the screen runs, because the screen
		// writes the PDF to a file that the test reads back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShowChildPdf screen = open(ShowChildPdf.class);
		waitUntil("the PDF viewer", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		File pdf = new File(viewer.getData().getPath());
		// Only the start of the kept file's name is checked: books_, the child id and an @ sign.
		assertTrue(pdf.getName(), pdf.getName().startsWith("books_" + child + "@"));
		// ISO-8859-1 maps each byte to one char, so the file's first bytes are compared with the
		// PDF header.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// The screen closes itself once it has handed the file to a viewer.
		assertTrue(screen.isFinishing());

		// Without an answer from the server (here: the session is gone), the kept copy opens ...
		Prefs.setKey(context(), "current_auth_token", "verlopen");
		ShowChildPdf offline = open(ShowChildPdf.class);
		waitUntil("the kept copy", () -> shadowOf(offline).peekNextStartedActivity() != null);
		// The kept copy opens from the same file Uri as the first download.
		assertEquals(viewer.getData(), shadowOf(offline).getNextStartedActivity().getData());

		// ... and without one, a dialog says the booklet is not available.
		pdf.delete();
		// With the file deleted, there is neither a download nor a kept copy.
		ShowChildPdf none = open(ShowChildPdf.class);
		// The dialog must be both created and showing before its button is pressed.
		waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.pdf_not_locally_available), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog is what closes the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the screen to close", none::isFinishing);
	}

	@Test
	public void withoutAPickedChildTheMenuAsksForOneFirst() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView menu = new ListView(host);
		menu.setAdapter(new MenuAdapter(host));
		// The menu click listener sits on a plain host activity with a bare scroll view and null
		// for its other two arguments, and its onItemClick starts screens from that host.
		ClickListenerForCategoryMenu menuClicks = new ClickListenerForCategoryMenu(new CustomHorizontalScrollView(host), null, null, host);
		Class<?>[] screens = {ShowMeasurements.class, ShowTeeth.class, ShowChildPdf.class};
		// Menu rows 2, 3 and 4 are expected to lead to the curve, teeth and booklet screens, in
		// the order of screens.
		for (int i = 0; i < 3; i++) {
			// The picked child is removed before every pass, because the chooser's tap stores it
			// again.
			Prefs.removeKey(context(), "child_id");
			// The row view comes from the menu's adapter rather than from laid-out children, so
			// the list needs no layout pass.
			menuClicks.onItemClick(menu, menu.getAdapter().getView(2 + i, null, menu), 2 + i, 2 + i);
			Intent intent = shadowOf(host).getNextStartedActivity();
			assertEquals(ChooseChild.class.getName(), intent.getComponent().getClassName());
			Activity choose = Robolectric.buildActivity(ChooseChild.class, intent).setup().get();
			ListView list = choose.findViewById(R.id.AddChoiceList);
			// The user has just the one child registered before the test, so the chooser lists one
			// row.
			assertEquals(1, list.getAdapter().getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertEquals(child, Prefs.getString(context(), "child_id"));
			Intent next = shadowOf(choose).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Passing RESULT_OK back for the started screen is what makes the chooser finish.
			shadowOf(choose).receiveResult(next, Activity.RESULT_OK, null);
			assertTrue(choose.isFinishing());
		}
		// Opened just for show, with no screen to go on to, a tap starts nothing.
		Activity shown = Robolectric.buildActivity(ChooseChild.class, new Intent(context(), ChooseChild.class).putExtra("justForShow", true)).setup().get();
		ListView list = shown.findViewById(R.id.AddChoiceList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(shown).getNextStartedActivity());
	}
}
