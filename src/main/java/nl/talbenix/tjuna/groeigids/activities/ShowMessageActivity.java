/*
 * Shows one message passed in the intent under "message": its title, sent date and an HTML body
 * whose inline images load through PicassoImageGetter and whose links can be tapped. The share
 * button is wired or hidden depending on the message, and the tab bar's right button becomes a
 * delete button. readMessage then marks the message as read locally and on the server.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.text.ParseException;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Message;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.HtmlTagHandler;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.DeleteMessageClickListener;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ShareMessageClickListener;
import nl.talbenix.tjuna.groeigids.utils.image.PicassoImageGetter;

import org.json.JSONObject;

public class ShowMessageActivity extends ImageUploadActivity  {

    private Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);

        Intent intent = getIntent();
        this.message = (Message) intent.getSerializableExtra("message");

        TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
        TextView entryDate = (TextView) findViewById(R.id.entryDate);
        TextView entryTitle = (TextView) findViewById(R.id.entryTitle);
        TextView entryDetail = (TextView) findViewById(R.id.entryDetail);
        View share = findViewById(R.id.entryShareButton);

        ActivityTitle.setText(R.string.title_message);

        entryTitle.setText(this.message.getTitle());

        // getSentDate can throw ParseException; on failure the error is logged and the date view
        // keeps its layout text.
        try { entryDate.setText(this.message.getSentDate()); } catch (ParseException e) {e.printStackTrace(); }

        PicassoImageGetter imageGetter = new PicassoImageGetter(this, entryDetail, getResources());
        Spanned htmlSpan = Html.fromHtml(this.message.getBody(), imageGetter, new HtmlTagHandler());

        entryDetail.setText(htmlSpan);
        // Without LinkMovementMethod the link spans in the body would display but not respond to
        // taps.
        entryDetail.setMovementMethod(LinkMovementMethod.getInstance());
        
        if (this.message.getShare()) {
            share.setOnClickListener(new ShareMessageClickListener(this, this.message));
        } else {
        	// Hides the button and each of its direct children; share must be a ViewGroup for
        	// these casts.
        	share.setVisibility(View.GONE);
        	for (int i = 0; i < ((ViewGroup) share).getChildCount(); i++) {
        		View v = ((ViewGroup) share).getChildAt(i);
        		v.setVisibility(View.GONE);
        	}
        }
        
        initRightButton(R.drawable.delete_btn);
        readMessage();
    }

    /**
     * Reuses the tab bar's child menu button with the delete drawable, a delete label and a
     * listener that holds this message.
     */
    private void initRightButton(int rightButtonResource) {
    	ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
    	
    	ImageView btn = (ImageView) tabBar.findViewById(R.id.childMenuButton);
    	TextView btnText = (TextView) tabBar.findViewById(R.id.childMenuButtonText);
   	
    	btn.setBackgroundResource(rightButtonResource);
    	btn.setOnClickListener(new DeleteMessageClickListener(this, message)); 
    	btnText.setText(R.string.label_delete_message);
    	btnText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    /**
     * Sets read to 1 on the in-memory message, then sends message/markRead/ with the parent id.
     * The empty onSuccess ignores the reply, and the method always returns null.
     */
    private Void readMessage() {
        this.message.setRead(1);
        String url = "message/markRead/" + this.message.getMessageParentId();
        RequestParams params = new RequestParams();

        Communicator.get(this, url, params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // do nothing
            }
        });
        return null;
    }
}
