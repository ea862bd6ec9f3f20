/*
 * Feeds a list view with message rows, reusing each row's child views through a ViewHolder kept in
 * the row's tag. getView shows an envelope for unread messages and writes the sent date, the title
 * and a shortened HTML body. updateData swaps in a new list and asks the view to redraw.
 */
package nl.talbenix.tjuna.groeigids.data;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Message;

/**
 * Array adapter for messages
 */
public class MessageListAdapter extends BaseAdapter
{
	Activity context;
	ArrayList<Message> arr;

	public MessageListAdapter(Activity context, ArrayList<Message> res)
	{
		super();

		this.context = context;

		this.arr = res;
	}
	
	/**
	 * Reports non-empty even when arr has no messages, so an AdapterView never switches to its
	 * empty view for this adapter.
	 */
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public int getCount()
	{
		return arr.size();
	}

	@Override
	public Object getItem(int i)
	{
		return arr.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so ids are not stable across updateData calls.
		return i;
	}

	static class ViewHolder
	{
		LinearLayout unread;
		TextView title;
		TextView date;
		TextView body;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final Message item = arr.get(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.overview_message_row, parent, false);
			holder = new ViewHolder();
			holder.unread = (LinearLayout) convertView.findViewById(R.id.messageEnvelop);
			holder.title = (TextView) convertView.findViewById(R.id.messageTitle);
			holder.date = (TextView) convertView.findViewById(R.id.messageDate);
			holder.body=(TextView) convertView.findViewById(R.id.messageBody);
			convertView.setTag(holder);
		}

		// Read back from the tag in both cases, so freshly inflated and recycled rows follow the
		// same path.
		holder = (ViewHolder) convertView.getTag();

		// The envelope and each of its children are hidden or shown together, so a recycled row
		// never keeps the read state of the message it showed before.
		if (item.getRead())
		{
			holder.unread.setVisibility(View.GONE);
			for (int i = 0; i < holder.unread.getChildCount(); i++)
			{
				View v = holder.unread.getChildAt(i);
				v.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.unread.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.unread.getChildCount(); i++)
			{
				View v = holder.unread.getChildAt(i);
				v.setVisibility(View.VISIBLE);
			}
		}
		try
		{
			holder.date.setText(item.getSentDate());
		}
		catch (ParseException e)
		{
			// A date that fails to parse leaves the field blank rather than keeping stale text
			// from a recycled row.
			holder.date.setText("");
			e.printStackTrace();
		}
		holder.title.setText(item.getTitle());
		holder.unread.setVisibility(item.getRead() ? View.GONE : View.VISIBLE);
		
		// Image tags are removed before truncation and HTML rendering; the non-greedy match stops
		// at the first closing bracket after "<img".
		String bodyString=item.getBody().replaceAll("<img.+?>","");
		
		// Length is counted on the raw markup, e.g. a 200-character body becomes its first 147
		// characters plus "...", 150 in total.
		if(bodyString.length()>150){
			bodyString=bodyString.substring(0,147);
			bodyString=bodyString+"...";
		}
		holder.body.setText(Html.fromHtml(bodyString));
		return convertView;
	}

	public void updateData(ArrayList<Message> res)
	{
		arr=res;
		notifyDataSetChanged();
	}

}
