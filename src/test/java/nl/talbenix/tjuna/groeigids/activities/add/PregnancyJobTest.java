/*
 * Drives the pregnancy screens end to end through Robolectric, using helpers from AppRun and
 * ChildJobTest. Each test signs in a new account and registers a pregnancy over the API with call.
 * It then works through GroeiPad's child menu and reads the stored records back through
 * children(). Activities started for a result are built by hand from the intent GroeiPad recorded.
 * Each result is passed back with receiveResult before the menu is used again. The second test
 * sets backend.dropping so that requests under the pregnancy path fail, and it clears the field in
 * finally.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.childMenu;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.children;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.clickDialog;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.groeiPad;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.openSettings;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.row;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;

public class PregnancyJobTest extends AppRun {

	@Test
	public void addEditBornAndDeletePregnancy() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		// Registers a first pregnancy directly with only a zip code. Its child_id picks the menu
		// to open, and it is also the record deleted at the end.
		int first = call("apiv2/pregnancy/register/?tst=" + token, "zip_code", "1234").getJSONObject("result").getInt("child_id");
		GroeiPad pad = groeiPad();
		ListView menu = childMenu(pad, first);

		// Right menu footer: "zwangerschap toevoegen"
		tap(menu, menu.getAdapter().getCount() - 1);
		// Robolectric does not launch the activity itself, so the form is built from the exact
		// intent GroeiPad asked to start.
		Intent add = shadowOf(pad).getNextStartedActivityForResult().intent;
		Pregnancy form = Robolectric.buildActivity(Pregnancy.class, add).setup().get();
		((EditText) form.findViewById(R.id.form_preg_edit_zip_code)).setText("3511");
		((DatePicker) form.findViewById(R.id.form_pregnancy_started)).updateDate(2024, 0, 10);
		((DatePicker) form.findViewById(R.id.form_pregnancy_expected)).updateDate(2024, 9, 16);
		// updateDate months are zero based: (2024, 0, 10) is 10 January and (2024, 9, 16) is 16
		// October, which is how they come back at the end.
		form.findViewById(R.id.form_submit_button).performClick();
		// Waits for the form to finish before children() is read, so the backend already holds the
		// new record.
		waitUntil("form closed", form::isFinishing);
		// Index 1 is the record just added, behind the one registered over the API.
		StandInBackend.Child added = children().get(1);
		// The pregnancy flag is stored as the text "1", and it becomes "0" once the baby is born.
		assertEquals("1", added.fields.get("pregnancy"));
		assertEquals("3511", added.fields.get("zip_code"));

		// The menu is only checked after GroeiPad has the result, so the test delivers it by hand
		// and then waits for the new row.
		shadowOf(pad).receiveResult(add, Activity.RESULT_OK, null);
		waitUntil("pregnancy in menu", () -> row(menu, added.id) > 0);
		TextView shown = menu.getAdapter().getView(row(menu, added.id), null, menu).findViewById(R.id.childText);
		// A pregnancy row shows the title_pregnancy text rather than a name.
		assertEquals(pad.getString(R.string.title_pregnancy), shown.getText().toString());
		Pregnancy edit = openSettings(pad, menu, added.id, Pregnancy.class);
		((EditText) edit.findViewById(R.id.form_preg_edit_zip_code2)).setText("AB");
		edit.findViewById(R.id.form_submit_button).performClick();
		waitUntil("form closed", edit::isFinishing);
		assertEquals("AB", added.fields.get("zip_code2"));
		// Saving only zip_code2 leaves the zip_code saved earlier unchanged.
		assertEquals("3511", added.fields.get("zip_code"));

		// The baby is born: confirmed, then the child form opens for it and closes both forms
		shadowOf(pad).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		Pregnancy born = openSettings(pad, menu, added.id, Pregnancy.class);
		// On an existing pregnancy the born button is visible.
		assertEquals(View.VISIBLE, born.findViewById(R.id.formBornButton).getVisibility());
		born.findViewById(R.id.formBornButton).performClick();
		// The confirmation already sets pregnancy to "0" before the child form is started, as the
		// next assertion shows.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("child form", () -> shadowOf(born).peekNextStartedActivityForResult() != null);
		assertEquals("0", added.fields.get("pregnancy"));
		Intent named = shadowOf(born).getNextStartedActivityForResult().intent;
		Child child = Robolectric.buildActivity(Child.class, named).setup().get();
		((EditText) child.findViewById(R.id.form_child_edit_naam)).setText("Bram");
		child.findViewById(R.id.form_submit_button).performClick();
		waitUntil("form closed", child::isFinishing);
		assertEquals("Bram", added.fields.get("name"));
		// the child form, having no birth date yet, kept the pregnancy's dates
		assertEquals("2024-01-10 2024-10-16", added.fields.get("pregnancy_start") + " " + added.fields.get("birth_date_estimate"));
		shadowOf(born).receiveResult(named, Activity.RESULT_OK, null);
		// The child form's OK result also finishes the pregnancy form.
		assertTrue(born.isFinishing());

		shadowOf(pad).receiveResult(born.getIntent(), Activity.RESULT_OK, null);
		// Deletes the pregnancy registered first. Afterwards only the born child is left, now at
		// index 0.
		Pregnancy delete = openSettings(pad, menu, first, Pregnancy.class);
		delete.findViewById(R.id.formButtonDelete).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("pregnancy removed", () -> children().size() == 1);
		assertEquals(added.id, children().get(0).id);
	}

	/** A save or delete that fails on the network says so and leaves the form open, its input kept. */
	@Test
	public void aFailedSaveOrDeleteKeepsTheFormOpen() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		int id = call("apiv2/pregnancy/register/?tst=" + token, "zip_code", "1234").getJSONObject("result").getInt("child_id");
		GroeiPad pad = groeiPad();
		Pregnancy form = openSettings(pad, childMenu(pad, id), id, Pregnancy.class);
		((EditText) form.findViewById(R.id.form_preg_edit_zip_code)).setText("3511");
		try {
			// While this is set, requests under the pregnancy path fail. The finally block clears
			// it so no later test sees failing requests.
			backend.dropping = "/apiv2/pregnancy/";
			form.findViewById(R.id.form_submit_button).performClick();
			// The progress dialog closing marks the end of the failed attempt.
			waitUntil("save failed", () -> !form.pdialog.isShowing());
			// A failed save reports through an alert with failed_message. Its positive button is
			// pressed to dismiss it before the delete is tried.
			assertEquals(form.getString(R.string.failed_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			form.findViewById(R.id.formButtonDelete).performClick();
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			waitUntil("delete failed", () -> !form.pdialog.isShowing());
			// A failed delete reports through a toast instead of a dialog.
			assertEquals(form.getString(R.string.failed_message), ShadowToast.getTextOfLatestToast());
		} finally {
			backend.dropping = null;
		}
		// The form is still open and the backend still has 1234, so the typed 3511 never reached
		// it.
		assertTrue(!form.isFinishing() && "1234".equals(children().get(0).fields.get("zip_code")));
	}
}
