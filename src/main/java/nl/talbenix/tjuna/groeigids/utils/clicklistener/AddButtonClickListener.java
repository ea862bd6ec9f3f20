/*
 * Click handler for add buttons that opens an entry screen for a result, routing through child
 * selection when needed. On each click it reads the stored child id and pregnancy flag and picks
 * one of three outcomes. It either opens ChooseChild with the target class passed along, shows a
 * not-available dialog, or opens the target directly. The same request code is used whichever
 * screen opens.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.ChooseChild;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class AddButtonClickListener implements View.OnClickListener {
    int requestCode;
    Context context;
    Activity app;
    Class<?> classToStart;
    
    public AddButtonClickListener(Context context, Activity app, Class<?> classToStart, int requestCode) {
        this.context = context;
        this.app = app;
        this.classToStart = classToStart;
        this.requestCode = requestCode;
    }
    
    /**
     * Returns null in the dialog branch, and onClick relies on that to start nothing.
     */
    private Intent getIntentToStart() {
        Intent intent = null;
        String childId = Prefs.getString(context, Prefs.SESSION_CHILD_ID);
        if (childId == null) {
            intent = new Intent(context, ChooseChild.class);
            // Class is Serializable, so the target travels as an extra for ChooseChild to open
            // once a child is picked.
            intent.putExtra(Prefs.EXTRA_NEXT_INTENT_TO_START, classToStart);
        } else if (childId != null && classToStart != Milestone.class && classToStart != Event.class && Prefs.isPregnancy(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.message_item_not_available);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            intent = new Intent(context, classToStart);
        }
        return intent;
    }
    
    @Override
    public void onClick(View v) {
        Intent intentToStart = getIntentToStart();
        // A null intent means the dialog was shown, so no activity is started.
        if (intentToStart != null) {
            app.startActivityForResult(intentToStart, requestCode);
        }
    }
    
    
}
