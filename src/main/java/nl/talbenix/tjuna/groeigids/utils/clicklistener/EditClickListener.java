/*
 * Opens the editing screen that matches an entry's type and starts it for a result with the edit
 * request code. Six types map to six add-screen activities. The entry is passed whole under the
 * "entry" key, so BaseModel must be storable in an Intent extra.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.activities.add.Disease;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Length;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.activities.add.Tooth;
import nl.talbenix.tjuna.groeigids.activities.add.Vaccination;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class EditClickListener implements View.OnClickListener {
    private BaseModel entry;
    private Activity context;

    public EditClickListener(Activity context, BaseModel entry) {
        this.entry = entry;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (entry.getType()) {
            case Prefs.Types.MEASUREMENT:
                intent = new Intent(context, Length.class);
                break;
            case Prefs.Types.EVENT:
                intent = new Intent(context, Event.class);
                break;
            case Prefs.Types.MILESTONE:
                intent = new Intent(context, Milestone.class);
                break;
            case Prefs.Types.TOOTH:
                intent = new Intent(context, Tooth.class);
                break;
            case Prefs.Types.VACCIN:
                intent = new Intent(context, Vaccination.class);
                break;
            case Prefs.Types.DISEASE:
                intent = new Intent(context, Disease.class);
                break;
        }

        // Types outside the six cases leave the intent null, so the tap then does nothing instead
        // of throwing.
        if (intent != null) {
            intent.putExtra("entry", entry);
            context.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_EDIT);
        }
    }
}
