/*
 * Feeds an ExpandableListView from a list of group names and a map from each name to its Item
 * rows. Groups are found by position in the name list, and children by using that name as the map
 * key and indexing the list it returns. Child rows show the item title, carry its ID as the
 * label's view tag and show a check mark only for checked items. Group rows show the name in bold.
 */
package nl.talbenix.tjuna.groeigids.listadapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;

@SuppressLint("InflateParams")
public class NewExpandableListAdapter extends BaseExpandableListAdapter
{

	private Activity					context;
	private Map<String, List<Item>>	optionItem;
	private List<String>				options;

	public NewExpandableListAdapter(Activity context, List<String> optionsList, Map<String, List<Item>> optionsItem)
	{
		this.context = context;
		this.options = optionsList;
		this.optionItem = optionsItem;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// A group name missing from the map gives null here, so this and getChildrenCount throw
		// NullPointerException.
		return optionItem.get(options.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// The ID is the child's position, so it is unique only within its group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
	                         ViewGroup parent)
	{

		final Item itemDetails = (Item) getChild(groupPosition, childPosition);
		final String option = itemDetails.getTitle();
		final int ID = itemDetails.getID();
		final boolean checked = itemDetails.getChecked();
		LayoutInflater inflater = context.getLayoutInflater();

		// A recycled row is reused as it is, so every field below must be set again on each call.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.exp_options_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.itemLabel);
		// The item's ID is stored as the label's tag, where code holding the view can read it
		// back.
		item.setTag(ID);
		item.setText(option);

		ImageView check = (ImageView) convertView.findViewById(R.id.checkMark);

		// Both branches set visibility, since a recycled row may still show the previous item's
		// mark.
		if (checked)
		{
			check.setVisibility(View.VISIBLE);
		}
		else
		{
			check.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return optionItem.get(options.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return options.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return options.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String optionName = (String) getGroup(groupPosition);
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.exp_options_group, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.groupHeader);
		item.setTypeface(null, Typeface.BOLD);
		item.setText(optionName);
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
