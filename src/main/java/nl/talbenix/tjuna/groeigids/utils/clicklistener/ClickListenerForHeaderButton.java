/*
 * Opens either the teeth screen or the measurements screen when a header button is tapped,
 * choosing by the text shown on the button rather than by the view's id. The optional child id
 * given at construction is passed along as an extra. The chosen screen is started for a result
 * with a request code that belongs to that screen.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.ShowMeasurements;
import nl.talbenix.tjuna.groeigids.activities.ShowTeeth;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class ClickListenerForHeaderButton implements View.OnClickListener {
    Activity activity;
    String childId;

    public ClickListenerForHeaderButton(Activity activity) {
        this.activity = activity;
    }

    public ClickListenerForHeaderButton(Activity activity, String childId) {

        this.activity = activity;
        this.childId = childId;
    }

    /**
     * The int form is stored as its decimal string, so all three constructors feed the same String
     * extra; e.g. 42 is stored as "42".
     */
    public ClickListenerForHeaderButton(Activity activity, int childId) {

        this.activity = activity;
        this.childId = Integer.toString(childId);
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        Resources r = activity.getResources();
        TextView textView = (TextView) v.findViewById(R.id.groeiPadDetailButtonText);
        String buttonText = textView.getText().toString();
        int requestcode;
        // Case-insensitive match against the teeth banner string; any other label, including an
        // empty one, falls through to the measurements screen.
        if (buttonText.equalsIgnoreCase(r.getString(R.string.banner_kindergebit))) {
            i = new Intent(activity, ShowTeeth.class);
            requestcode = Prefs.RESULTCODE_ACTIVITY_VIEW_TEETH;
            Log.e("ClickListenerForHeaderButton", "Starting ShowTeeth");
        } else {
            i = new Intent(activity, ShowMeasurements.class);
            requestcode = Prefs.RESULTCODE_ACTIVITY_VIEW_GRAPH;
            Log.e("ClickListenerForHeaderButton", "Starting ShowMeasurements");
        }
        // A null id (left by the one-argument constructor) or an empty id adds no extra, so the
        // target screen gets no "childId" at all.
        if (childId != null && childId.length() > 0) i.putExtra("childId", childId);
        activity.startActivityForResult(i, requestcode);
    }
}
