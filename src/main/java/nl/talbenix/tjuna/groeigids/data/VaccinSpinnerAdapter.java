package nl.talbenix.tjuna.groeigids.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.talbenix.tjuna.groeigids.models.Vaccin;

/**
 * Spinner adapter for the vaccine list; each row shows getName(). The rows must be TextViews, such as
 * android.R.layout.simple_spinner_item, which the callers pass.
 */
public class VaccinSpinnerAdapter extends ArrayAdapter<Vaccin> {

	public VaccinSpinnerAdapter(Context context, int textViewResourceId, List<Vaccin> objects) {
		super(context, textViewResourceId, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getDropDownView(position, convertView, parent);
		row.setText(getItem(position).getName());
		return row;
	}
}
