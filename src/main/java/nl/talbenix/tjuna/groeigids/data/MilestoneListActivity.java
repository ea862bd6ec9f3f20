/*
 * Lets the user pick a milestone for a child from an expandable list grouped by category, and
 * returns the choice to the calling activity. onCreate takes the Child and the pregnancy flag from
 * the intent extras, shows the cached milestone list at once, then requests the child's milestones
 * from the server. On success the response is persisted and the list is rebuilt. Both paths go
 * through fillAdapter and setExpandableListAdapter, which installs a new adapter and click
 * listener each time. Tapping an entry sets RESULT_OK with resultTitle and resultID and finishes.
 */
package nl.talbenix.tjuna.groeigids.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.listadapters.Item;
import nl.talbenix.tjuna.groeigids.listadapters.NewExpandableListAdapter;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;

import org.json.JSONObject;

public class MilestoneListActivity extends Activity {

	protected Intent intent;
	private Child 								child;
	
	private TextView noItems;
	private ProgressBar progress;
	private ExpandableListView expListView;
	
	private List<String> groupList;
	private Map<String, List<Item>> optionItem;
	/**
	 * Pregnancy flag kept as a string; used as the last URL segment and compared with "1" when
	 * persisting.
	 */
	private String 								pregnancy;
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_options_container);

		child = (Child) getIntent().getSerializableExtra("childObject");
		pregnancy = (String) getIntent().getSerializableExtra("pregnancy");
		
		noItems = (TextView) 		findViewById(R.id.noItems);
		progress = (ProgressBar) 	findViewById(R.id.progress); 
		
		expListView = (ExpandableListView) findViewById(R.id.optionsList);
		
		// Shows the cached list, looked up by whether the child is born, before the network
		// request returns.
		JSONObject jsonObject = DataPersistor.getMilestoneDropdownObject(this, child.isBorn());
		
		fillAdapter(jsonObject);
		
		retrieveData();

		
	}
	
	private void setExpandableListAdapter() 
	{

		// Both the group titles and the item map are needed; if either is null the spinner is
		// hidden and the no-milestones message is shown instead.
		if ((groupList != null) && (optionItem != null)) 
		{
			final NewExpandableListAdapter expListAdapter = new NewExpandableListAdapter(this, groupList, optionItem);
			expListView.setAdapter(expListAdapter);
			expListView.setVisibility(View.VISIBLE);
			setGroupIndicatorToRight();
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
			{
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
				{
					final Item selectedItem = (Item) expListAdapter.getChild(groupPosition, childPosition);
					String selectionTitle = selectedItem.getTitle();
					int selectionID = selectedItem.getID();
					
					
					
					Intent returnIntent = new Intent();
					
					returnIntent.putExtra("resultTitle", selectionTitle);
					// The id is sent as a String, so the caller must read it with getStringExtra.
					returnIntent.putExtra("resultID", Integer.toString(selectionID));
					
					setResult(RESULT_OK,returnIntent);

					
					progress.setVisibility(View.VISIBLE);
					noItems.setVisibility(View.VISIBLE);
					expListView.setVisibility(View.GONE);
					
					finish();

					return true;
				}
			});
			
			progress.setVisibility(View.GONE);
			noItems.setVisibility(View.GONE);
		} 
		else 
		{
			progress.setVisibility(View.GONE);
			noItems.setText("Geen Mijlpalen beschikbaar");
		}
	}
	
	@SuppressLint("NewApi")
	private void setGroupIndicatorToRight() 
	{
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// setIndicatorBoundsRelative exists only from Jelly Bean MR2 onward, hence the SDK check
		// and the lint suppression.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Places the arrow between 50dp and 10dp from the right edge; on a 1080 px wide screen
			// at density 3.0 that is 930 to 1050 px.
			expListView.setIndicatorBounds(width - getPixelsFromDips(50f), width- getPixelsFromDips(10f));
		} 
		else 
		{
			expListView.setIndicatorBoundsRelative(width - getPixelsFromDips(50f), width- getPixelsFromDips(10f));
		}
	}
	
	@Override
	public  void onBackPressed()
	{
		progress.setVisibility(View.VISIBLE);
		noItems.setVisibility(View.VISIBLE);
		expListView.setVisibility(View.GONE);
		finish();
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 50dp at density 1.33 gives 66.5
	 * + 0.5 = 67.
	 */
	public int getPixelsFromDips(float dips)
	{
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	private void fillAdapter(JSONObject jsonObject)
	{

		// A null object leaves the current views and data as they are.
		if (jsonObject != null)
		{
			optionItem  = JSONMultiplexer.getMilestoneExpandableDropdownList(jsonObject);
			groupList 	= JSONMultiplexer.createMilestoneGroupList(jsonObject);
			setExpandableListAdapter();
		}
	}
	
	private void retrieveData() 
	{
		// The child id and pregnancy flag form the path, e.g. child 7 with pregnancy "0" requests
		// milestone2/getAllAssocChild/7/0.
		String milestoneUrl = "milestone2/getAllAssocChild/"+child.getId()+"/"+pregnancy;
		RequestParams	params = new RequestParams();
		Communicator.get(this, milestoneUrl, params, new BaseJsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) 
			{
					// Persisted before the list is rebuilt, keyed by whether pregnancy equals "1"
					// ignoring case.
					DataPersistor.PersistMilestonesObject(MilestoneListActivity.this, pregnancy.equalsIgnoreCase("1"), response);
					fillAdapter(response);
			}
		
			
		});		
	
	}
}
