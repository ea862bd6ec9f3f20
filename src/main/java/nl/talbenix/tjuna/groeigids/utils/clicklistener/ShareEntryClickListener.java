/*
 * Shares an entry through the system chooser, picking the payload by what the entry holds. With
 * images it attaches local cached thumbnail files, using ACTION_SEND for one image and
 * ACTION_SEND_MULTIPLE for more. With no images but a video it asks the media server for a share
 * URL and sends text once that arrives; otherwise it sends plain text. The entry supplies the
 * subject and body text on every path.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.image.FileCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntryClickListener implements View.OnClickListener {
    private FileCache fileCache;
    private Activity activity;
    private BaseModel entry;

    public ShareEntryClickListener(Activity activity, BaseModel entry) {
        this.activity = activity;
        this.entry = entry;
        // Created once per listener and looked up below by the image URL plus its thumbnail
        // preset.
        this.fileCache = new FileCache(activity);
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);


        // Images are checked first: an entry with both images and a video shares only images,
        // though the text is still built with hasVideo() true.
        if (entry.getImages().size() > 0) {
            sendIntent.setType("image/*");
            if (entry.getImages().size() > 1) {
                // A new intent replaces the ACTION_SEND one, which is why the type has to be set
                // again on the next line.
                sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("image/*");
                ArrayList<Uri> files = new ArrayList<Uri>();
                ArrayList<Image> images = entry.getImages();
                for (Image image : images) {
                    // cached thumbnail of the image
                    String imageUrl = image.getUrl() + "?preset=" + image.getThumbPreset();
                    // Each URI points at the cache file for the key "url?preset=p", built the same
                    // way as in the single-image branch.
                    Uri imageUri = Uri.fromFile(fileCache.getFile(imageUrl));
                    files.add(imageUri);
                }
                // Always true at this point, since the loop adds one URI per image and there are
                // at least two images.
                if (files.size() > 0) {
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
            } else if (entry.getImages().size() == 1) {
                String imageUrl = entry.getImages().get(0).getUrl() + "?preset=" + entry.getImages().get(0).getThumbPreset();
                Uri imageUri = Uri.fromFile(fileCache.getFile(imageUrl));
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        } else {
            if (entry.hasVideo()) {
                // A video without images returns early: the chooser is opened later from the
                // network callback, not here.
                getVideoUrl();
                return;
            }

            // The text-only path: no images and no video, so subject and description are the whole
            // share.
            sendIntent.setType("text/plain");
        }
        String title = entry.getShareSubject();
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);

        String description = entry.getShareDescription(entry.hasVideo());

        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        activity.startActivity(Intent.createChooser(sendIntent, "Delen"));
    }

    /**
     * Fetches a share URL for the entry's video from the media server and, when it arrives, opens
     * the chooser with the subject, the description and "Video: <url>" as plain text.
     */
    private void getVideoUrl() {
        String url = "video/getShareUrl/" + entry.getEntry_id();
        Communicator.getMedia(activity, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing or null result, or a missing or null share_url, ends quietly with no
                // chooser and no toast.
                if (response.has("result") && !response.isNull("result")) {
                    try {
                        JSONObject result = response.getJSONObject("result");
                        if (result.has("share_url") && !result.isNull("share_url")) {
                            String share_url = result.getString("share_url");
                            share_url = "Video: " + share_url;
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            String title = entry.getShareSubject();
                            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                            String description = entry.getShareDescription(entry.hasVideo());
                            // Appended with no separator, e.g. description "Text" and URL x give
                            // "TextVideo: x".
                            description += share_url;
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                            sendIntent.setType("text/plain");
                            activity.startActivity(Intent.createChooser(sendIntent, "Delen"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Only a failed request shows this toast; a successful reply without a URL shows
                // nothing.
                Toast.makeText(activity, "Video delen mislukt, probeer het opnieuw", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
