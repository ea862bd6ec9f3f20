package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import nl.talbenix.tjuna.groeigids.activities.ShowMessageActivity;
import nl.talbenix.tjuna.groeigids.models.Message;

/**
 * Opens ShowMessageActivity for a tapped inbox message, passed as "message" with request code 18.
 * The inbox list has one header row; a tap on it does nothing.
 */
public class ClickListenerForMessages implements AdapterView.OnItemClickListener {

	private Activity activity;

	public ClickListenerForMessages(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's HeaderViewListAdapter gives null for the header row.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Message)) {
			return;
		}
		Intent intent = new Intent(activity, ShowMessageActivity.class);
		intent.putExtra("message", (Message) item);
		activity.startActivityForResult(intent, 18);
	}
}
