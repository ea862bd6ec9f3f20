package nl.talbenix.tjuna.groeigids.activities.add;

import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.clickDialog;
import static nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;

public class PregnancyJobTest extends AppRun {

	@Test
	public void addEditBornAndDeletePregnancy() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		int old = call("apiv2/pregnancy/register/?tst=" + token, "zip_code", "1234").getJSONObject("result").getInt("child_id");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		GroeiPad pad = Robolectric.buildActivity(GroeiPad.class).setup().get();
		ListView menu = ((ViewGroup) pad.findViewById(R.id.pageContainer)).getChildAt(2).findViewById(R.id.list);
		waitUntil("child menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 5);

		// Right menu footer: "zwangerschap toevoegen"
		tap(menu, menu.getAdapter().getCount() - 1);
		Intent add = shadowOf(pad).getNextStartedActivityForResult().intent;
		Pregnancy form = Robolectric.buildActivity(Pregnancy.class, add).setup().get();
		((EditText) form.findViewById(R.id.form_preg_edit_zip_code)).setText("3511");
		form.findViewById(R.id.form_submit_button).performClick();
		waitUntil("pregnancy added", form::isFinishing);
		StandInBackend.Child added = backend.children().get(1);
		assertEquals("1", added.fields.get("pregnancy"));
		assertEquals("3511", added.fields.get("zip_code"));

		// Edit it from its settings button: the second zip code
		shadowOf(pad).receiveResult(add, Activity.RESULT_OK, null);
		Pregnancy edit = openSettings(pad, menu, added.id, Pregnancy.class);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.formBornButton).getVisibility());
		((EditText) edit.findViewById(R.id.form_preg_edit_zip_code2)).setText("AB");
		edit.findViewById(R.id.form_submit_button).performClick();
		waitUntil("pregnancy edited", edit::isFinishing);
		assertEquals("AB", added.fields.get("zip_code2"));
		assertEquals("3511", added.fields.get("zip_code"));

		// The baby is born: confirmed, then the child form opens for it
		shadowOf(pad).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		Pregnancy born = openSettings(pad, menu, added.id, Pregnancy.class);
		born.findViewById(R.id.formBornButton).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("child form", () -> shadowOf(born).peekNextStartedActivityForResult() != null);
		assertEquals("0", added.fields.get("pregnancy"));
		Intent childIntent = shadowOf(born).getNextStartedActivityForResult().intent;
		Child child = Robolectric.buildActivity(Child.class, childIntent).setup().get();
		((EditText) child.findViewById(R.id.form_child_edit_naam)).setText("Bram");
		((EditText) child.findViewById(R.id.form_child_edit_zip_code)).setText("3511");
		child.findViewById(R.id.form_submit_button).performClick();
		waitUntil("child named", child::isFinishing);
		assertEquals("Bram", added.fields.get("name"));
		shadowOf(born).receiveResult(childIntent, Activity.RESULT_OK, null);
		assertTrue(born.isFinishing());

		// Delete the other pregnancy, confirmed
		shadowOf(pad).receiveResult(born.getIntent(), Activity.RESULT_OK, null);
		Pregnancy delete = openSettings(pad, menu, old, Pregnancy.class);
		delete.findViewById(R.id.formButtonDelete).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitUntil("pregnancy removed", delete::isFinishing);
		assertEquals(1, backend.children().size());
		assertEquals(added.id, backend.children().get(0).id);
	}

	/** Taps the settings button on the menu row of the child and opens the form it starts. */
	static <T extends Activity> T openSettings(GroeiPad pad, ListView menu, int childId, Class<T> form) {
		waitUntil("menu row", () -> row(menu, childId) >= 0);
		menu.getAdapter().getView(row(menu, childId), null, menu).findViewById(R.id.childSettingsButton).performClick();
		Intent intent = shadowOf(pad).getNextStartedActivityForResult().intent;
		assertEquals(form.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	private static int row(ListView menu, int childId) {
		ListAdapter a = menu.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof nl.talbenix.tjuna.groeigids.models.Child
					&& ((nl.talbenix.tjuna.groeigids.models.Child) a.getItem(i)).getId() == childId) return i;
		}
		return -1;
	}
}
