/*
 * Opens the edit screen for one child: the add-Child activity for a born child, or Pregnancy for
 * an unborn one, with the child passed in the entry extra.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.activities.add.Pregnancy;
import nl.talbenix.tjuna.groeigids.models.Child;

public class ClickListenerForChildSettings implements View.OnClickListener{

	private Activity context;
	private Child child;

	public ClickListenerForChildSettings(Activity context, Child child) {
		this.context = context;
		this.child = child;
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, nl.talbenix.tjuna.groeigids.activities.add.Child.class);
		if (!child.isBorn()) {
			intent = new Intent(context, Pregnancy.class);
		}
		intent.putExtra("entry", child);
		// Request code 1 comes back to the given activity's onActivityResult.
		context.startActivityForResult(intent, 1);
	}
}
