package nl.talbenix.tjuna.groeigids.data;

import android.content.Context;

import java.util.List;

import nl.talbenix.tjuna.groeigids.models.Vaccin;

/**
 * Spinner adapter for the vaccination list; each row shows getName().
 */
public class VaccinSpinnerAdapter extends LabelSpinnerAdapter<Vaccin> {

	public VaccinSpinnerAdapter(Context context, int textViewResourceId, List<Vaccin> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected String label(Vaccin item) {
		return item.getName();
	}
}
