package nl.talbenix.tjuna.groeigids.data;

import android.content.Context;

import java.util.List;

import nl.talbenix.tjuna.groeigids.models.Teeth;

/**
 * Spinner adapter for the tooth (getName() is the same for every tooth) list; each row shows getToothDescription().
 */
public class ToothSpinnerAdapter extends LabelSpinnerAdapter<Teeth> {

	public ToothSpinnerAdapter(Context context, int textViewResourceId, List<Teeth> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected String label(Teeth item) {
		return item.getToothDescription();
	}
}
