/*
 * Lets the user ask the server for an email change, then logs them out and restarts the app. A tap
 * on the request button shows a progress dialog and posts to user/requestEmailChange through
 * Communicator. Success opens the confirmation dialog from showDialog, and failure shows a generic
 * error alert. Confirming that dialog clears the stored login keys, schedules GroeiGids to open
 * shortly after, and ends the process.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class AccountSettingsEmail extends Activity {

	TextView btnRequest, btnCancel;
	protected ProgressDialog pdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_account_settings_email);

		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_settings);

		pdialog = new ProgressDialog(this);

		btnRequest = (TextView) findViewById(R.id.btnReqEmail);
		btnCancel = (TextView) findViewById(R.id.btnCancel);

		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeEmailRequest();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void changeEmailRequest() {

		String message = "Email wijzing aanvraag wordt ingediend";
		// Cancelable, so the user can hide the spinner while the request keeps running; both
		// handlers still call dismiss when the response arrives.
		pdialog.setCancelable(true);
		pdialog.setMessage(message);
		pdialog.show();

		// The params object stays empty, so the request carries no form fields of its own.
		RequestParams params = new RequestParams();
		String url = "user/requestEmailChange";
		Communicator.post(this, url, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject responseJO) {
				System.out.println(responseJO);
				pdialog.dismiss();
				showDialog();
			}

			@Override
			public void onFailure(Throwable error, String response) {
				System.out.println(response);
				System.out.println(error);
				pdialog.dismiss();
				new AlertDialog.Builder(AccountSettingsEmail.this).setMessage(R.string.failed_message)
						.setPositiveButton(R.string.ok, null).show();
			}
		});

	}

	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("E-mail wijziging aangevraagd")
				.setMessage(
						"Er is een email verstuurd naar uw huidige e-mailadres.\n \n"
								+ "U kunt met dat e-mailadres blijven inloggen tot het nieuwe e-mailadres bevestigd hebt.\n \n"
								+ "U wordt nu uitgelogd.");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The six keys removed below include email, user_id, child_id and
						// current_auth_token, which the other screens here read, so none of them
						// carry over into the restarted app.
						Context cont = getBaseContext();
						Prefs.removeKey(cont, "type_id");
						Prefs.removeKey(cont, "current_auth_token");
						Prefs.removeKey(cont, "child_id");
						Prefs.removeKey(cont, "isPregnancy");
						Prefs.removeKey(cont, "user_id");
						Prefs.removeKey(cont, "email");
						Intent mStartActivity = new Intent(cont,
								GroeiGids.class);
						// A fixed request code; with FLAG_CANCEL_CURRENT, any earlier pending
						// intent under the same code is cancelled and replaced.
						int mPendingIntentId = 123456;
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(cont, mPendingIntentId,
										mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) cont
								.getSystemService(Context.ALARM_SERVICE);
						// The alarm is due about 100 ms from now in wall-clock time and must be
						// set before System.exit, since nothing in this process runs after the
						// exit.
						mgr.set(AlarmManager.RTC,
								System.currentTimeMillis() + 100,
								mPendingIntent);
						System.exit(0);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

}
