/*
 * Follows one message through the inbox of a new user whose account starts with two messages. The
 * inbox is opened from the left menu. A message is then opened, marked read on the backend and
 * shared through a chooser. It is then deleted twice: first while the backend drops the delete
 * request, which must show the failure toast, and then for real, after which the inbox reloads
 * with one message left. Last, an inbox started with a push payload opens the named message by
 * itself.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.fromMenu;
import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.pad;
import static nl.talbenix.tjuna.groeigids.activities.GroeiPadJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Message;

public class InboxJobTest extends AppRun {

	@Test
	public void inboxOpensSharesAndDeletesMessages() throws Exception {
		String email = newEmail();
		signIn(email, "geheim12");
		// The user's backend id ties the read and delete checks below to this user's copies of the
		// messages.
		int user = backend.users().stream().filter(u -> u.email.equals(email)).findFirst().get().id;

		Intent open = fromMenu(pad(), 2);
		assertEquals(Inbox.class.getName(), open.getComponent().getClassName());
		Inbox inbox = Robolectric.buildActivity(Inbox.class, open).setup().get();
		TextView title = inbox.findViewById(R.id.tabBarTitle);
		ListView list = inbox.findViewById(R.id.list);
		// The title carries the message count.
		waitUntil("messages", () -> title.getText().toString().equals("Berichten (2)"));
		// Index 1 is the second data row, which is the message opened below at list position 2,
		// behind the header row.
		assertTrue(rows(list).toString(), rows(list).get(1).contains("Welkom"));

		list.performItemClick(null, 2, 2); // the header row comes first
		Intent show = shadowOf(inbox).getNextStartedActivity();
		ShowMessageActivity message = Robolectric.buildActivity(ShowMessageActivity.class, show).setup().get();
		assertEquals("Welkom", ((TextView) message.findViewById(R.id.entryTitle)).getText().toString());
		// The wait looks for this user's copy of the message with parentId 1 flagged read.
		waitUntil("marked read", () -> backend.messages().stream().anyMatch(m -> m.userId == user && m.parentId == 1 && m.read));

		message.findViewById(R.id.entryShareButton).performClick();
		Intent chooser = shadowOf(message).getNextStartedActivity();
		// The chooser wraps the real send intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Welkom", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Houd hier de groei"));

		// While dropping names the delete path, the request fails, and the finally block clears it
		// so the second delete reaches the backend.
		backend.dropping = "/apiv2/message/deleteMessage/";
		try {
			message.findViewById(R.id.childMenuButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The failed request's progress dialog is the latest dialog, and the toast is only
			// checked once that dialog has closed.
			waitUntil("failed delete's progress dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.dropping = null;
		}
		assertEquals(message.getString(R.string.failed_message), ShadowToast.getTextOfLatestToast());
		message.findViewById(R.id.childMenuButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("deleted", () -> message.isFinishing());
		assertTrue(backend.messages().stream().noneMatch(m -> m.userId == user && m.parentId == 1));
		// After the inbox gets the message screen's result, its title and list must show the
		// remaining message.
		shadowOf(inbox).receiveResult(show, Activity.RESULT_CANCELED, null);
		waitUntil("reloaded", () -> title.getText().toString().equals("Berichten (1)") && rows(list).size() == 1);

		// a push payload names the message the inbox opens by itself
		Intent push = new Intent(context(), Inbox.class).putExtra("PUSH_RECEIVE_EVENT",
				"{\"userdata\":{\"message_id\":\"2\",\"notification_id\":\"0\"}}");
		// The push payload's message_id of 2 is what the Message extra of the started screen must
		// carry.
		Inbox pushed = Robolectric.buildActivity(Inbox.class, push).setup().get();
		// Peeking leaves the intent queued for the read below, and the wait also requires the
		// message extra.
		waitUntil("pushed message", () -> shadowOf(pushed).peekNextStartedActivity() != null
				&& shadowOf(pushed).peekNextStartedActivity().hasExtra("message"));
		assertEquals(2, ((Message) shadowOf(pushed).getNextStartedActivity().getSerializableExtra("message")).getMessageId());
	}
}
