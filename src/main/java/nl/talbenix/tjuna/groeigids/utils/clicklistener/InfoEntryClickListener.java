/*
 * Shows the information page for an entry in the in-app web screen. The URL joins the API base,
 * the info path, the entry id, the given token as the tst parameter and hide_nav=1. The screen is
 * started for a result with a fixed title.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.activities.GroeiGidsWebsite;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class InfoEntryClickListener implements View.OnClickListener {
    private Activity activity;
    private BaseModel model;
    private String token;

    public InfoEntryClickListener(Activity activity, BaseModel model, String token) {
        this.activity = activity;
        this.model = model;
        this.token = token;
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onClick(View v) {
        // Boxing does not change the URL: concatenation prints the same digits as the int, e.g. 17
        // gives ".../17?tst=...".
        Integer entryID = new Integer(model.getEntry_id());
        String url = Prefs.API_BASE_URL + Prefs.URL_INFO_LINK + entryID + "?tst=" + token + "&hide_nav=1";
        // The intent is built with the application context, but it is still started through the
        // activity so a result can come back.
        Intent i = new Intent(activity.getApplicationContext(), GroeiGidsWebsite.class);
        i.putExtra("url", url);
        i.putExtra("title", "GroeiGids informatie");
        activity.startActivityForResult(i, Prefs.RESULTCODE_ACTIVITY_VIEW_GROEIGIDSWEBSITE);
    }
}
