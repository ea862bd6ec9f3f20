/*
 * Opens the gallery screen on a tap, handing it the full image list under "photos" and the tapped
 * image's id under "photoId".
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.activities.Gallery;
import nl.talbenix.tjuna.groeigids.models.Image;

public class ImageClickHandler implements View.OnClickListener {
    private Activity activity;
    private ArrayList<Image> images;
    private int imageId;

    public ImageClickHandler(Activity activity, ArrayList<Image> images, int imageId) {
        this.activity = activity;
        this.images = images;
        this.imageId = imageId;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, Gallery.class);
        // The whole list travels in the intent, so Image must be storable as an extra and the
        // list's size adds to the intent.
        i.putExtra("photos", images);
        i.putExtra("photoId", imageId);
        activity.startActivity(i);
    }
}
