package nl.talbenix.tjuna.groeigids.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows show label(item), in the spinner and in its drop-down. The rows must be
 * TextViews, such as android.R.layout.simple_spinner_item, which the callers pass.
 */
public abstract class LabelSpinnerAdapter<T> extends ArrayAdapter<T> {

	public LabelSpinnerAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	protected abstract String label(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(label(getItem(position)));
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getDropDownView(position, convertView, parent);
		row.setText(label(getItem(position)));
		return row;
	}
}
