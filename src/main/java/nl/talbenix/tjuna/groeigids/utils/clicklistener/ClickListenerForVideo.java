/*
 * Opens an entry's video in an outside viewer: it builds a media URL from the entry id, adds the
 * stored auth token as the tst query parameter, and fires a view intent typed as MP4.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nl.talbenix.tjuna.groeigids.activities.ImageUploadActivity;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class ClickListenerForVideo implements View.OnClickListener {
    Activity activity;

    private int entry_id;

    public ClickListenerForVideo(ImageUploadActivity activity, int entry_id) {
        this.activity = activity;
        this.entry_id = entry_id;
    }

    @Override
    public void onClick(View v) {
        String url = Prefs.MEDIA_BASE_URL + Prefs.URL_GET_VIDEO + Integer.toString(entry_id);

        url += "?tst=" + Prefs.getString(activity, "current_auth_token");

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

        // setDataAndType sets the data and the MIME type together, so apps that play video can
        // resolve the stream.
        intent.setDataAndType(Uri.parse(url), "video/mp4");

        activity.startActivity(intent);

    }
}
