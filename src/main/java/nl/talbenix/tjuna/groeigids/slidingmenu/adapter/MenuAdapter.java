/*
 * Builds the fixed side menu and renders it in a list view. The constructor fills the item list
 * once through populateMenu, so the rows and their order stay the same for the adapter's life.
 * getView inflates menu_menu_row rows, caches their views in a ViewHolder tag and fills each row
 * from its MenuItem: icon, text title or logo image, active colour and header styling.
 */
package nl.talbenix.tjuna.groeigids.slidingmenu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.MenuItem;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

/**
 * The menuAdapter allows for customization within the menu. A MenuItem class is provided as a link between the structure
 * of the sidemenu && the adapter.
 * 
 * To Add a MenuItem to the sidemenu, add an entry in the arraylist within the 'populateMenu' method added to the arr
 * variable.
 */
public class MenuAdapter extends BaseAdapter {

	Activity context;
	ArrayList<MenuItem> arr;

	public MenuAdapter(Activity context) {

		this.context = context;
		// Must run after context is set, since populateMenu reads strings through it.
		this.arr = populateMenu();
	}

	@Override
	public int getCount() {

		// The list is set in the constructor, so no null check is needed here.
		return this.arr.size();
	}

	@Override
	public Object getItem(int item) {

		return this.arr.get(item);
	}

	@Override
	public long getItemId(int id) {

		// The row position doubles as the id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// determine viewInstances
		MenuItem item = this.arr.get(position);
		View row = convertView;
		ViewHolder holder;

		// instantiate new View is necesarry
		if (row == null) {

			row = LayoutInflater.from(this.context).inflate(R.layout.menu_menu_row, parent, false);

			// create new viewHolder
			holder = new ViewHolder();

			holder.iconWrapper = ((LinearLayout) row.findViewById(R.id.menuIconWrapper));
			holder.icon = ((ImageView) row.findViewById(R.id.menuIcon));
			holder.title = ((TextView) row.findViewById(R.id.menuText));
			holder.alternativeTitle = ((ImageView) row.findViewById(R.id.menuLogo));

			// Stored so a recycled row can reuse its looked-up views.
			row.setTag(holder);
		}

		// instantiate settings
		if (item != null) {

			// recall holder !
			holder = ((ViewHolder) row.getTag());

			// spoof icon, if applicable
			holder.iconWrapper.setVisibility(View.GONE);

			// The wrapper is hidden first and shown only for an item with an icon, so a recycled
			// row never keeps the previous item's icon; the headers and the conditions entry pass
			// no icon.
			if (item.getIcon() != null) {
				holder.icon.setImageResource(item.getIcon());
				holder.iconWrapper.setVisibility(View.VISIBLE);
			}

			// spoof menu title into textfield, or show the title logo instead.
			String titleStr = item.getTitle();
			// Text and logo are mutually exclusive, and both visibilities are set on every bind
			// for the same recycling reason; an item with no text title shows its logo image
			// instead.
			if (titleStr != null) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(item.getTitle());
				holder.alternativeTitle.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.GONE);
				holder.alternativeTitle.setVisibility(View.VISIBLE);
				Integer titleLogo = item.getTitleLogo();
				ImageLoader.getImageLoader(context).DisplayResource(titleLogo, holder.alternativeTitle, 0);
			}

			// Set backgroundcolor and append to viewTag.
			int color = row.getResources().getColor(R.color.menuInactiveItem);
			// Inactive colour first, so a recycled active row is reset before the active check.
			row.setBackgroundColor(color);

			if (item.isActive()) {
				color = row.getResources().getColor(R.color.menuActiveItem);
				row.setBackgroundColor(color);
			}

			// Headers size to their content and take a drawable background, replacing the colour
			// set above.
			if (item.isHeader()) {
				ViewGroup.LayoutParams lp = row.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				row.setLayoutParams(lp);
				row.setBackgroundResource(R.drawable.meerinfo_nav_item);
			}
		}

		return row;
	}

	/**
	 * Populate menu with MenuItem instances.
	 * 
	 * @return MenuItem ArrayList
	 */
	private ArrayList<MenuItem> populateMenu() {

		// Instantiate variable
		ArrayList<MenuItem> populate = new ArrayList<MenuItem>();

		// Four groups, each opened by a header whose fourth argument is true and whose first is
		// null; the other entries' first arguments are distinct numbers from 0 to 18, each used
		// once, and two entries pass a string resource as the last argument where the rest pass
		// null.
		populate.add(new MenuItem(null, context.getString(R.string.menu_overzicht), null, true, null));
		populate.add(new MenuItem(16, context.getString(R.string.messages), R.drawable.navigatieicons_bericht, false, null));
		populate.add(new MenuItem(9, context.getString(R.string.menu_groeicurve), R.drawable.navigatieicons_lengte, false, null));
		populate.add(new MenuItem(11, context.getString(R.string.menu_kindergebit), R.drawable.navigatieicons_kindergebit, false, null));
		populate.add(new MenuItem(7, "Boekje inzien", R.drawable.navigatieicons_boekje, false, null));
		
		populate.add(new MenuItem(null, "Filter op", null, true, null));
		populate.add(new MenuItem(0, this.context.getString(R.string.title_growpath), R.drawable.navigatieicons_groeipad, false, null));
		populate.add(new MenuItem(1, this.context.getString(R.string.title_length), R.drawable.navigatieicons_lengte, false, R.string.banner_lengte_gewicht));
		populate.add(new MenuItem(2, this.context.getString(R.string.title_event), R.drawable.navigatieicons_gebeurtenis, false, null));
		populate.add(new MenuItem(3, this.context.getString(R.string.title_milestone), R.drawable.navigatieicons_mijlpaal, false, null));
		populate.add(new MenuItem(4, this.context.getString(R.string.title_children_teeth), R.drawable.navigatieicons_kindergebit, false, R.string.banner_kindergebit));
		populate.add(new MenuItem(5, this.context.getString(R.string.title_vaccinations), R.drawable.navigatieicons_vaccinatie, false, null));
		populate.add(new MenuItem(6, this.context.getString(R.string.title_disease), R.drawable.navigatieicons_kinderziekten, false, null));
		populate.add(new MenuItem(12, this.context.getString(R.string.title_pregnancy), R.drawable.navigatieicons_zwangerschap, false, null));
		
		populate.add(new MenuItem(null, "Meer informatie", null, true, null));
		// Passes a drawable as its second argument where the other entries pass a text title.
		populate.add(new MenuItem(8, R.drawable.navgroeigids, R.drawable.navigatieicons_groeigidsinfo, false, null));
		populate.add(new MenuItem(15, "Vind je eigen CJG", R.drawable.cjg_keurmerk,false, null));
		
		populate.add(new MenuItem(null, "Instellingen", null, true, null));
		populate.add(new MenuItem(13, "Instellingen", R.drawable.navigatieicons_instellingen, false, null));
		populate.add(new MenuItem(14, "Contact", R.drawable.feedback, false, null));
		populate.add(new MenuItem(17, "Beoordeel de GroeiApp", R.drawable.navigatieicons_rating, false, null));
		populate.add(new MenuItem(18, this.context.getString(R.string.title_conditions), null, false, null));
		
		// Logout follows the last group, after the settings entries, without a header of its own.
		populate.add(new MenuItem(10, this.context.getString(R.string.menu_logout), R.drawable.logout, false, null));

		return populate;
	}

	/**
	 * wrapper for viewholder pattern.
	 */
	static class ViewHolder {
		LinearLayout iconWrapper;
		ImageView icon;
		TextView title;
		ImageView alternativeTitle;
	}
}
