package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Validators;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Als de gebruiker een correct e-mailadres invoert, wordt de backend gevraagd
 * een link te sturen om een nieuw wachtwoord in te stellen.
 */
public class PasswordRecovery extends Activity {
	/**
	 * Modale voortgangsindicator die bij het aanvragen van een nieuw wachtwoord wordt getoond
	 */
	private ProgressDialog pdialog;

	/**
	 * Een callback voor de cancel knop om het scherm te verlaten en terug te
	 * gaan naar het scherm waarop de login zichtbaar is
	 * @param view
	 */
	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Ontvang het emailadres vanuit het login scherm zodat deze automatisch is
	 * ingevuld en vooraleer het scherm wordt getoond.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_recovery);
		EditText recoveryEmailField = (EditText) findViewById(R.id.form_password_recovery_email);
		String recoveryEmail = getIntent().getStringExtra("email");
		recoveryEmailField.setText(recoveryEmail);
	}

	/**
	 * Vanuit de invulvelden wordt het e-mailadres gepakt, en geactiveerd in een {@link RequestTask},
	 * die een request op de REST backend uitvoert met de opdracht om een link voor een nieuw wachtwoord
	 * te sturen.
	 * 
	 * @param view
	 */
	public void recover(View view) {
		EditText emailField = (EditText) findViewById(R.id.form_password_recovery_email);
		String email = emailField.getText().toString();
		if (Validators.isEmailValid(email)) {
			String waiting = getResources().getString(R.string.waiting_password_recovery);
			pdialog = new ProgressDialog(this);
			pdialog.setCancelable(false);
			pdialog.setMessage(waiting);
			pdialog.show();

			String encodedEmail = Uri.encode(email);
			new RequestTask(encodedEmail).execute((Void[]) null);
			return;
		}

		// E-mailadres is niet ok
		AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
		builder.setMessage(R.string.validation_email_invalid);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * RequestTask stuurt een request naar de backend om een nieuw wachtwoord te genereren
	 * voor de gebruiker.
	 * Als de backend met 200 antwoordt, wordt op het scherm gemeld dat de mail is verzonden.
	 * Mislukt de aanvraag zelf, dan wordt getoond dat er iets misging; in alle andere gevallen wordt
	 * getoond dat het emailadres onbekend is bij de backend.
	 *
	 */
	private class RequestTask extends AsyncTask<Void, Void, Boolean> {

		private String email;

		public RequestTask(String email) {
			this.email = email;
		}

		protected Boolean doInBackground(Void... unsued) {
			Boolean status = false;
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpGet httpGet = new HttpGet(Prefs.API_BASE_URL + "user/forgotPw/" + email);

				HttpResponse response = httpClient.execute(httpGet, localContext);
				int httpStatus = response.getStatusLine().getStatusCode();
				httpClient.getConnectionManager().shutdown();

				switch (httpStatus) {
					case 200:
						status = true;
						break;
					case 204:
						status = false;
						break;
				}

			} 
			catch (Exception e) {
				status = null;
			}

			return status;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean status) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			if (Boolean.TRUE.equals(status)) {
				// Wachtwoord-link verzonden
				AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
				builder.setMessage(R.string.recovery_mail_sent);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
				builder.create().show();
				return;
			} 
			
			// mislukt
			AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
			builder.setMessage(status == null ? R.string.failed_message : R.string.recovery_email_unknown);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// User clicked OK button
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
