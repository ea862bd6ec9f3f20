/*
 * Lists children for a list view, one row each. Each row comes from the layout id given at
 * construction and keeps its views in a ViewHolder stored in its tag. Each bind loads the child's
 * profile picture with the auth token from Prefs, shows the nickname or else the name, wires the
 * settings button to that child and colours the row by whether the child is active.
 */
package nl.talbenix.tjuna.groeigids.slidingmenu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForChildSettings;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

public class ChildAdapter extends BaseAdapter {

	Activity context;
	ArrayList<Child> arr;
	int layoutFile;
	ImageLoader imageLoader;

	public ChildAdapter(Activity context, ArrayList<Child> data, int layoutFile) {

		this.context = context;
		this.arr = data;
		this.layoutFile = layoutFile;
		this.imageLoader = ImageLoader.getImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {

		// A null list reports zero rows, so it shows as an empty list instead of failing.
		return this.arr == null ? 0 : this.arr.size();
	}

	@Override
	public Child getItem(int item) {
		return this.arr == null ? null : this.arr.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (arr != null) {

			// current stuff
			Child child = this.arr.get(position);
			View view = convertView;
			ViewHolder holder;

			// No view yet?
			if (view == null) {

				LayoutInflater inflater = LayoutInflater.from(this.context);
				view = inflater.inflate(this.layoutFile, parent, false);

				holder = new ViewHolder();

				holder.icon = ((ImageView) view.findViewById(R.id.childIcon));
				holder.title = ((TextView) view.findViewById(R.id.childText));
				holder.settings = ((ImageView) view.findViewById(R.id.childSettingsButton));

				// Later binds of a recycled row read the holder back instead of repeating the
				// findViewById lookups.
				view.setTag(holder);
			}

			// recall viewHolder
			holder = ((ViewHolder) view.getTag());

			// start setting them vars!
			String url = child.getProfile_picture();
			String token = Prefs.getString(this.context, "current_auth_token");
			this.imageLoader.DisplayProfilePicture(url, token, holder.icon);

			String name = child.getNickName();
			// Falls back to the full name when the nickname is null or empty.
			name = (name == null || name == "" || name.length() == 0) ? child.getName() : name;
			holder.title.setText(name);

			// findViewById gives null when the supplied layout has no settings button, so only
			// layouts that have one get the listener.
			if (holder.settings != null) {
				holder.settings.setOnClickListener(new ClickListenerForChildSettings(this.context, child));
			}

			// The inactive colour is set first on every bind because a recycled row may still
			// carry the active colour of another child.
			int color = view.getResources().getColor(R.color.menuInactiveItem);
			view.setBackgroundColor(color);

			color = view.getResources().getColor(R.color.menuActiveItem);
			if (child.isActive()) {
				view.setBackgroundColor(color);
			}

			return view;
		} else {
			return convertView;
		}
	}

	/**
	 * Inner wrapper for the code used in the getView method.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView settings;
	}
}
