/*
 * Opens the detail screen for a tapped GroeiPad timeline entry. It maps the list position to the
 * wrapped adapter's index and starts ShowDetailActivity with that entry, waiting for a result.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import nl.talbenix.tjuna.groeigids.activities.ShowDetailActivity;
import nl.talbenix.tjuna.groeigids.data.GroeiGidsBaseAdapter;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class ClickListenerForGroeiPad implements AdapterView.OnItemClickListener {

    /**
     * Stored by the constructor but not read by onItemClick.
     */
    CustomHorizontalScrollView scrollView;
	Activity activity;

    public ClickListenerForGroeiPad(CustomHorizontalScrollView scrollView, Activity activity) {
        this.scrollView = scrollView;
		this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Decrease the GroeiGidsBaseAdapter listview count (2 for the header in GroeiPad)
        HeaderViewListAdapter adapter = (HeaderViewListAdapter)parent.getAdapter();
		GroeiGidsBaseAdapter groeiGidsAdapter = (GroeiGidsBaseAdapter)adapter.getWrappedAdapter();

		// A list position counts the two header rows, so the adapter index is two lower; for
		// example, a tap at position 5 reads item 3.
		position = position - 2;
		final BaseModel entry = (BaseModel) groeiGidsAdapter.getItem(position);

		Intent intent = new Intent(activity, ShowDetailActivity.class);
		// The whole BaseModel goes in the entry extra, and ShowDetailActivity's result returns
		// under the view-entry request code.
		intent.putExtra("entry", entry);

		activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_VIEW_ENTRY);
    }

}
