/*
 * Deletes a message after a yes/no confirmation, then leaves the current screen. Yes shows a
 * progress dialog and requests the delete endpoint keyed by the message's parent id. The request
 * goes through Communicator.get rather than the media call used for images. Success closes the
 * progress and triggers back navigation; failure shows a toast and keeps the screen.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Message;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;

import org.json.JSONObject;

public class DeleteMessageClickListener implements View.OnClickListener {
    private Message message;
    private Activity context;

    public DeleteMessageClickListener(Activity context, Message message) {
        this.message = message;
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(final View v) {
        String delete = context.getResources().getString(R.string.waiting_removing_message);
        final ProgressDialog pdialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while the request is still running.
        pdialog.setCancelable(false);
        pdialog.setMessage(delete);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(R.string.confirm_message_delete);
        adb.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                pdialog.show();
                // The URL uses getMessageParentId(), so the server receives the message's parent
                // id rather than any other id.
                String url = "message/deleteMessage/" + message.getMessageParentId();
                RequestParams params = new RequestParams();
                Communicator.get(context, url, params, new BaseJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        pdialog.dismiss();
                        // Back navigation closes the screen that showed the message; without it
                        // the user would still see content the server has just deleted.
                        context.onBackPressed();
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // The message stays; the user can try again.
                        Toast.makeText(context, R.string.failed_message, Toast.LENGTH_LONG).show();
                        pdialog.dismiss();
                    }
                });
            }
        }).setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

}
