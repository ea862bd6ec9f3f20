/*
 * Shows the user's messages in a list, first from the locally persisted copy and then from the
 * api. Each LoadMessages run fills the list from DataPersistor before starting, then requests
 * message/getMessages, saves the response and fills the list again. A failed request offers to
 * restart the app. When the screen is opened from a push notification, the message id in its
 * payload is kept, so the first fill that finds that message opens it in ShowMessageActivity. Any
 * return from that screen reloads the list, and the title carries the unread count.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.data.MessageListAdapter;
import nl.talbenix.tjuna.groeigids.models.Message;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for showing the inbox consisting of a list of messages
 */
public class Inbox extends Activity {
    private ListView listView;
    private TextView title;
    private LinearLayout app;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Unread count built up during one fill and reset to zero once it is shown in the title.
     */
    private int messageCount = 0;
    private int titleBarText;

    /**
     * Ids taken from a push payload; null or zero means no message is opened automatically.
     */
    private Integer notification_id;
    private Integer message_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_vert_scroll);
        notification_id = null;
        message_id = null;
        app = (LinearLayout) findViewById(R.id.pageContainer);
        messageCount = 0;
        titleBarText = R.string.title_messages;

        // ListView
        listView = (ListView) app.findViewById(R.id.list);
        FrameLayout header = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.app_header, null);
        // With a header added, the ListView wraps its adapter in a HeaderViewListAdapter, which
        // fillListView unwraps when updating.
        listView.addHeaderView(header);

        listView.setOnItemClickListener(new ClickListenerForMessages(this));

        title = (TextView) findViewById(R.id.tabBarTitle);
        title.setText(titleBarText);

        // Check if page is started from push receive
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Intent intent = getIntent();
                // The push payload is a JSON string whose "userdata" object carries message_id and
                // notification_id as strings.
                String stringMessage = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
                JSONObject json = (new JSONObject(stringMessage)).getJSONObject("userdata");
                Log.i("InboxPush", "JSON Message Data: " + stringMessage);
                // Check if message id is present
                if (json.getString("message_id") != null && !"0".equals(json.getString("message_id"))) {
                    String msg_id = json.getString("message_id");
                    message_id = Integer.parseInt(msg_id);
                    Log.i("InboxPush", "Message id : " + msg_id);
                    if (json.getString("notification_id") != null && !"0".equals(json.getString("notification_id"))) {
                        String not_id = json.getString("notification_id");
                        notification_id = Integer.parseInt(not_id);
                        Log.i("InboxPush", "Notification id : " + not_id);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed payload is printed, and the inbox opens without auto-opening a message.
            System.out.println("JSONException: " + e.getMessage());
        }
        new LoadMessages().execute();
    }

    public void onBackPressed() {
        // Back leaves the inbox and starts GroeiPad instead of returning to the previous screen.
        finish();
        Intent intent = new Intent(this, GroeiPad.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen, such as an opened message under code 18, triggers a full reload,
        // so the list and unread count are rebuilt from cache and api.
        new LoadMessages().execute();
    }

    /**
     * Async Class which loads the messages from the api and puts them in the listview
     */
    private class LoadMessages extends AsyncTask<Void, Void, Void> {
        /**
         * Message whose id matches message_id; it is set during a fill and cleared once that
         * message is started.
         */
        Message openMessage = null;

        /**
         * Refills the listview
         *
         * @param context              Context instance
         * @param user_id              Current logged in user id
         * @param afterMessageDownload Whether the messages were just downloaded from the api
         */
        @SuppressLint("ResourceAsColor")
        private void fillListView(Context context, String user_id, boolean afterMessageDownload) {
            JSONObject jsonObject = DataPersistor.getMessage(context, user_id);
            ArrayList<Message> messageModels = JSONMultiplexer.getMessageModel(jsonObject);
            openMessage = null;
            for (Message m : messageModels) {
                if (!m.getRead()) {
                    messageCount++;
                }
                // The match is decided by message_id alone, since the notification check assigns
                // the same message.
                if (message_id != null && message_id != 0 && m.getMessageId() == message_id) {
                    openMessage = m;
                    if (notification_id != null && notification_id != 0 && m.getNotificationId() == notification_id) {
                        openMessage = m;
                    }
                }
            }

            // Resetting to the plain title first keeps the count from being appended again on
            // repeated fills.
            title.setText(titleBarText);
            if (messageCount > 0) {
                title.setText(title.getText() + " (" + Integer.toString(messageCount) + ")");
                messageCount = 0;
            }

            // The empty background is applied only after a download returns no messages, not for
            // an empty cache.
            if (afterMessageDownload && messageModels.size() < 1) {
                app.setBackgroundResource(R.drawable.inbox_empty_bg);
            }

            //create the list of messages
            if (messageModels != null) {
                ListView listView = (ListView) app.findViewById(R.id.list);
                ListAdapter listAdapter = listView.getAdapter();
                // The first fill creates the adapter, and later fills update the wrapped adapter's
                // data in place.
                if (listAdapter == null) {
                    listAdapter = new MessageListAdapter(Inbox.this, messageModels);
                    listView.setAdapter(listAdapter);
                } else {
                    ((MessageListAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter()).updateData(messageModels);
                }

                if (openMessage != null) {
                    Intent intent = new Intent(Inbox.this, ShowMessageActivity.class);
                    intent.putExtra("message", openMessage);
                    startActivityForResult(intent, 18);
                    // Clearing message_id stops later fills, after the download or after returning
                    // under code 18, from opening the same message again. A message already in the
                    // cache therefore opens from the cached fill.
                    message_id = null;
                    openMessage = null;

                }
            }
        }


        /**
         * Posts the download of the messages to the UI thread
         */
        @Override
        protected Void doInBackground(Void... unused) {
            // The work is posted to the UI thread, so this background step only queues it and
            // returns; the request, the list and the dialogs are handled there.
            Inbox.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //try retrieving full list
                    final Context context = app.getContext();

                    final String user_id = Prefs.getString(context, "user_id");
                    String url = "message/getMessages";
                    Communicator.get(context, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The response is stored first, since fillListView reads from
                            // DataPersistor rather than from the response itself.
                            DataPersistor.PersistMessage(context, user_id, response);
                            fillListView(context, user_id, true);
                        }

                        @Override
                        public void onFailure(Throwable e, String err) {
                            // Any failure is treated as an expired session, and OK starts the
                            // app's launch activity with CLEAR_TOP.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.session_expired_message);
                            builder.setCancelable(false);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PackageManager pm = Inbox.this.getBaseContext().getPackageManager();
                                    Intent i = pm.getLaunchIntentForPackage(Inbox.this.getBaseContext().getPackageName());
                                    i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Inbox.this.startActivity(i);

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            });

            return null;
        }

        /**
         * Method runs when background loading has ended
         */
        @Override
        protected void onPostExecute(Void unused) {
        }

        /**
         * Method runs before background task is being started
         * It loads the messages from the cache and puts them in the list
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, so cached messages show at once, with
            // afterMessageDownload false.
            final Context context = app.getContext();
            final String user_id = Prefs.getString(context, "user_id");

            fillListView(context, user_id, false);
        }
    }
}
