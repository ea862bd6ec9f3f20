/*
 * Checks that the tooth, vaccine and disease spinner adapters label a row with the name of the
 * record JSONMultiplexer parsed. The label is checked both in the closed spinner view and in its
 * dropdown view.
 */
package nl.talbenix.tjuna.groeigids.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdaptersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static JSONObject result(String record) throws Exception {
		// Wraps one record in the result array the dropdown list parsers read. org.json accepts
		// the single-quoted strings.
		return new JSONObject("{'result':[{" + record + "}]}");
	}

	private void assertLabel(String expected, ArrayAdapter<?> adapter) {
		FrameLayout parent = new FrameLayout(context);
		// The TextView casts hold because simple_spinner_item is a bare TextView.
		assertEquals(expected, ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals(expected, ((TextView) adapter.getDropDownView(0, null, parent)).getText().toString());
	}

	@Test
	public void spinnersShowTheNameFromTheDropdownList() throws Exception {
		int row = android.R.layout.simple_spinner_item;
		// Each parser reads its own id key next to name: tooth_id, vaccin_id or sickness_id.
		assertLabel("Middelste snijtand", new ToothSpinnerAdapter(context, row,
				JSONMultiplexer.getTeethDropdownList(result("'tooth_id':'11','name':'Middelste snijtand'"))));
		assertLabel("BMR", new VaccinSpinnerAdapter(context, row,
				JSONMultiplexer.getVaccinDropdownList(result("'vaccin_id':'3','name':'BMR'"))));
		assertLabel("Waterpokken", new DiseaseSpinnerAdapter(context, row,
				JSONMultiplexer.getDiseaseDropdownList(result("'sickness_id':'4','name':'Waterpokken'"))));
	}
}
