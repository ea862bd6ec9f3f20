/*
 * Shares a message as plain text through the system chooser. The title becomes the subject, and
 * the body becomes the text after HTML tags and two entities are stripped from it. The send intent
 * asks to open as a new document, an API 21 flag that the class-level lint suppression allows.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nl.talbenix.tjuna.groeigids.models.Message;

@SuppressLint("NewApi")
public class ShareMessageClickListener implements View.OnClickListener {
    private Activity activity;
    private Message item;

    public ShareMessageClickListener(Activity activity, Message item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        sendIntent.setType("text/plain");

        String title = item.getTitle();
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        // strip markup from the message body
        String html = item.getBody();
        // Each complete tag on one line becomes a space, e.g. "<b>Hi</b>" gives " Hi ".
        html = html.replaceAll("<(.*?)\\>", " ");
        // A tag cut off by a line break, from "<" up to and including the newline, is replaced by
        // a space.
        html = html.replaceAll("<(.*?)\\\n", " ");
        // Only the first leftover "...>" is replaced: the text before the first stray closing
        // bracket on a line, such as the tail of a tag that began on an earlier line.
        html = html.replaceFirst("(.*?)\\>", " ");
        // Entities are decoded after tags are removed, with &amp; last, so "&amp;nbsp;" ends as
        // "&nbsp;" rather than a space.
        html = html.replaceAll("&nbsp;", " ");
        html = html.replaceAll("&amp;", "&");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, html);
        activity.startActivity(Intent.createChooser(sendIntent, "Delen"));
    }
}
