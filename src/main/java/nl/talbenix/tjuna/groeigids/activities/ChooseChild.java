/*
 * Lists the current user's children so one can be picked before opening the screen class passed in
 * the nextIntent extra. Children come from DataPersistor through JSONMultiplexer; with none, a
 * non-cancelable alert closes the activity. Picking a row stores its id as child_id and starts the
 * target for a result. onActivityResult clears child_id and, on RESULT_OK, passes RESULT_OK back
 * and closes.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.slidingmenu.adapter.ChildAdapter;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class ChooseChild extends Activity implements AdapterView.OnItemClickListener {

	ChildAdapter adapter;
	Class<?> classToStart;
	Boolean justForShow;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// child_id is cleared on every return, successful or not, so it exists only while the
		// chosen screen is open.
		Prefs.removeKey(this, "child_id");
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_choose_child);

		Intent intent = getIntent();
		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_choose_child);

		// A null nextIntent still shows the list, but taps then do nothing; a missing justForShow
		// becomes false.
		classToStart = (Class<?>) intent.getSerializableExtra("nextIntent");
		justForShow = (Boolean) intent.getSerializableExtra("justForShow");
		if (justForShow == null) {
			justForShow = false;
		}

		String userId = Prefs.getString(this, "user_id");

		ArrayList<Child> children = JSONMultiplexer.getChildren(this,
				DataPersistor.getChildrenObject(this, userId, null));

		if (children == null || children.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Voeg eerst een kind toe");
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The loops below iterate the original list and remove from the clone, which avoids a
			// ConcurrentModificationException.
			ArrayList<Child> childList = (ArrayList<Child>) children.clone();

			// filter out not born children for all cases but milestones and events
			if (classToStart != null && classToStart != Milestone.class
					&& classToStart != Event.class) {
				for (Child c : children) {
					if (!c.isBorn()) {
						childList.remove(c);
					}
				}
			}

			// filter out deceased children
			if (!justForShow) {
				for (Child c : children) {
					if (c.isDeceased()) {
						childList.remove(c);
					}
				}
			}

			adapter = new ChildAdapter(this, childList,
					R.layout.form_choose_child_row);
			ListView list = (ListView) findViewById(R.id.AddChoiceList);
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (classToStart == null) {
			return;
		}
		Prefs.setKey(this, "child_id",
				Integer.toString(adapter.getItem(position).getId()));
		Intent intent = new Intent(this, classToStart);
		// Request code 9 is not checked in onActivityResult, which reacts to any returning
		// activity the same way.
		startActivityForResult(intent, 9);
	}
}
