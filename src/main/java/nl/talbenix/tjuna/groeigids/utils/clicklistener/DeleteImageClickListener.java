/*
 * Deletes one image of an entry after the user confirms. A tap builds a progress dialog and a
 * confirmation dialog; OK shows the progress and calls the media server's delete endpoint with the
 * image id. On success the image's wrapper frame is removed from the layout, the image is dropped
 * from the entry and the shared image counter in AddActivity goes down by one. On failure a toast
 * appears and nothing changes locally.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.AddActivity;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;

import org.json.JSONObject;

public class DeleteImageClickListener implements View.OnClickListener {
    private Image img;
    private Activity context;
    private BaseModel entry;

    public DeleteImageClickListener(Activity context, Image image, BaseModel entry) {
        this.img = image;
        this.context = context;
        this.entry = entry;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(final View v) {
        String delete = context.getResources().getString(R.string.waiting_removing_image);
        // Built up front but shown only after the user confirms; setting it not cancelable keeps
        // the user from dismissing it while the request runs.
        final ProgressDialog pdialog = new ProgressDialog(context);
        pdialog.setCancelable(false);
        pdialog.setMessage(delete);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(R.string.confirm_image_delete);
        adb.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                pdialog.show();
                String url = "image/deleteImage/" + img.getId();
                Communicator.getMedia(context, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        pdialog.dismiss();
                        // Relies on the clicked view sitting directly inside a FrameLayout whose
                        // own parent is a ViewManager, so the whole frame is removed rather than
                        // only the tapped view.
                        ViewManager vm = (ViewManager) v.getParent().getParent();
                        vm.removeView((FrameLayout) v.getParent());
                        entry.removeImage(img);
                        // Decremented in the same callback that removes the view and the model
                        // image, so the counter, the layout and the entry stay in step.
                        AddActivity.imageCounter--;
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // The photo stays; the user can try again.
                        Toast.makeText(context, R.string.failed_message, Toast.LENGTH_LONG).show();
                        pdialog.dismiss();
                    }
                });
            }
        }).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

}
