package nl.talbenix.tjuna.groeigids.data;

import android.content.Context;

import java.util.List;

import nl.talbenix.tjuna.groeigids.models.Childdisease;

/**
 * Spinner adapter for the disease list; each row shows getName().
 */
public class DiseaseSpinnerAdapter extends LabelSpinnerAdapter<Childdisease> {

	public DiseaseSpinnerAdapter(Context context, int textViewResourceId, List<Childdisease> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	protected String label(Childdisease item) {
		return item.getName();
	}
}
