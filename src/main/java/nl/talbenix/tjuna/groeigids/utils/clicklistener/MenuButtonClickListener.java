/*
 * Toggles the overlay button wrapper inside the given root view between visible and gone on each
 * tap.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import nl.talbenix.tjuna.groeigids.R;

public class MenuButtonClickListener implements View.OnClickListener {
    Context context;
    View app;

    public MenuButtonClickListener(Context context, View app) {
        this.context = context;
        this.app = app;
    }

    @Override
    public void onClick(View v) {

        LinearLayout overlay = (LinearLayout) app.findViewById(R.id.OverlayButtonWrapper);

        // INVISIBLE counts as not visible, so a tap in that state makes the overlay visible.
        if (overlay.getVisibility() == View.VISIBLE) {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
        }

    }


}
