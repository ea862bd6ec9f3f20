package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.Validators;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Het registratiescherm. Een nieuw account wordt aangemaakt met een e-mailadres en wachtwoord,
 * die beide twee keer worden ingevuld. Na het registreren gaat de gebruiker naar het inlogscherm.
 */
public class RegisterUser extends Activity {
	/**
	 * Modale voortgangsindicator die tijdens het registreren wordt getoond
	 */
	private ProgressDialog pdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_register);
	}

	/**
	 * Controleert de invulvelden en start een {@link RegisterTask} die de gebruiker
	 * bij de backend registreert.
	 * @param view
	 */
	public void submit(View view) {
		String email = ((EditText) findViewById(R.id.form_register_email)).getText().toString();
		String emailAgain = ((EditText) findViewById(R.id.form_register_emailagain)).getText().toString();
		String password = ((EditText) findViewById(R.id.form_register_password)).getText().toString();
		String passwordAgain = ((EditText) findViewById(R.id.form_register_passwordagain)).getText().toString();

		if (!Validators.isEmailValid(email)) {
			showMessage(R.string.validation_email_invalid, false);
			return;
		}
		if (!email.equals(emailAgain) || !password.equals(passwordAgain)) {
			showMessage(R.string.email_or_password_do_not_match, false);
			return;
		}
		if (password.length() <= 0) {
			showMessage(R.string.validation_required_invalid_input, false);
			return;
		}

		String waiting = getResources().getString(R.string.waiting_register);
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(false);
		pdialog.setMessage(waiting);
		pdialog.show();

		new RegisterTask(email, password).execute((Void[]) null);
	}

	/**
	 * Toont een melding. Na een geslaagde registratie gaat OK door naar het inlogscherm.
	 * @param message
	 * @param toLogin
	 */
	private void showMessage(int message, final boolean toLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUser.this);
		builder.setMessage(message);
		builder.setCancelable(!toLogin);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				dialog.dismiss();
				if (toLogin) {
					startActivity(new Intent(RegisterUser.this, Login.class));
					finish();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * RegisterTask stuurt het e-mailadres en de SHA-1 van het wachtwoord naar de backend.
	 * Geeft de HTTP status terug: 200 is geregistreerd, 409 is een bekend e-mailadres,
	 * 0 is een fout zonder antwoord.
	 */
	private class RegisterTask extends AsyncTask<Void, Void, Integer> {
		private String email, password;

		public RegisterTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected Integer doInBackground(Void... unsued) {
			try {
				// Hetzelfde wachtwoord-hash als bij het inloggen
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				byte[] input = password.getBytes("UTF-8");
				md.update(input, 0, input.length);
				StringBuilder sb = new StringBuilder();
				for (byte b : md.digest()) {
					sb.append(String.format("%02X", b));
				}
				String hash = sb.toString().toLowerCase(Locale.getDefault());

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Prefs.API_BASE_URL + Prefs.URL_USER_REGISTER);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("user_email", email));
				nameValuePairs.add(new BasicNameValuePair("user_password", hash));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpClient.execute(httppost);
				return response.getStatusLine().getStatusCode();
			} catch (Exception e) {
				System.out.println(e);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer status) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			switch (status) {
				case 200:
					showMessage(R.string.registering_new_user_succeeded, true);
					break;
				case 409:
					showMessage(R.string.registering_user_exists, false);
					break;
				default:
					showMessage(R.string.registering_new_user_failed, false);
			}
		}
	}
}
