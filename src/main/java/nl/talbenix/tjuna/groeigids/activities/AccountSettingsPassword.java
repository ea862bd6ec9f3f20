/*
 * Changes the account password. submitAccountDetails checks that the email, current password and
 * new password fields are filled, hashes both passwords to lowercase hex SHA-1 and hands the form
 * to EditAccountTask. The task posts it off the main thread to Prefs.API_BASE_URL plus
 * URL_EDIT_PROFILE and stores any returned tst as current_auth_token. onPostExecute closes the
 * progress dialog and reports through showMessage, which also finishes the activity after a
 * successful change.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class AccountSettingsPassword extends Activity {

	ProgressDialog pdialog;

	EditText editEmail;
	EditText editPassword;
	EditText editConfirmPassword;
	EditText editConfirmEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_account_settings_password);

		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_settings);

		pdialog = new ProgressDialog(this);

		editEmail = (EditText) findViewById(R.id.form_edit_account_email);
		editEmail.setText(Prefs.getString(this, "email"));
		editPassword = (EditText) findViewById(R.id.form_edit_account_password);
		editConfirmPassword = (EditText) findViewById(R.id.form_edit_account_password_again);

	}

	public void submitAccountDetails(View v) {

		// Because || stops at the first true result, only the first empty field gets an alert;
		// with all three empty, only the E-mail message appears.
		if (isEmpty(editEmail, "E-mail", true)
				|| isEmpty(editPassword, "Huidig Wachtwoord", true)
				|| isEmpty(editConfirmPassword, "Nieuw Wachtwoord", true)) {
			return;
		}

		String message = this.getResources().getString(
				R.string.waiting_general);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		pdialog.setCancelable(false);
		pdialog.setMessage(message);
		pdialog.show();

		// The text is encoded as UTF-8 and digested, and each of the 20 digest bytes is formatted
		// as two uppercase hex digits (0x0A gives "0A"). The 40 characters are then lowercased. If
		// either exception is thrown, old_pw keeps the plain text.
		String toHash = editPassword.getText().toString();
		String old_pw = toHash;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			byte[] buffer = toHash.getBytes("UTF-8");
			md.update(buffer, 0, buffer.length);
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02X", b));
			old_pw = sb.toString().toLowerCase(Locale.getDefault());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The old email sent is the stored value, not the field's text, so editing editEmail
		// affects only the non-empty check.
		params.put("old_email", Prefs.getString(this, "email"));
		params.put("old_pw", old_pw);
		params.put("tst", Prefs.getString(this, "current_auth_token"));

		// The required check above already guarantees this field is filled; passing false means no
		// alert would appear either way.
		if (!isEmpty(editConfirmPassword, null, false)) {

			String edit_pw = editConfirmPassword.getText().toString();
			try {
				toHash = edit_pw;
				MessageDigest md;
				md = MessageDigest.getInstance("SHA-1");
				byte[] buffer = toHash.getBytes("UTF-8");
				md.update(buffer, 0, buffer.length);
				byte[] digest = md.digest();
				StringBuilder sb = new StringBuilder();
				for (byte b : digest)
					sb.append(String.format("%02X", b));
				edit_pw = sb.toString().toLowerCase(Locale.getDefault());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("new_pw", edit_pw);
		}

		// A new task is made for each submission, since an AsyncTask instance can execute only
		// once.
		new EditAccountTask(params).execute();

	}

	private void showMessage(String message, final boolean shouldFinish) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						if (shouldFinish) {
							finish();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Only zero-length text counts as empty, so whitespace passes. name is used only when required
	 * is true, which is why the optional check passes null.
	 */
	private boolean isEmpty(EditText field, String name, boolean required) {
		if (field.getText().toString().length() <= 0) {
			if (required) {
				showMessage(
						getString(R.string.message_missing_required_field, name),
						false);
			}
			return true;
		}
		return false;
	}

	private class EditAccountTask extends AsyncTask<Void, Void, Boolean> {

		private RequestParams params;

		public EditAccountTask(RequestParams params) {
			this.params = params;
		}

		@Override
		protected Boolean doInBackground(Void... unused) {

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();

				String url = Prefs.API_BASE_URL + Prefs.URL_EDIT_PROFILE;

				HttpPost httpPost = new HttpPost(url);

				httpPost.setEntity(params.getEntity());

				HttpResponse response = httpClient.execute(httpPost,
						localContext);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));

				// only the first line is parsed, the rest is logged
				String sResponse = reader.readLine();
				String line = new String();
				StringBuffer sb = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				httpClient.getConnectionManager().shutdown();

				System.out.println(response.getStatusLine().getStatusCode());
				System.out.println("response is :" + sb);

				switch (response.getStatusLine().getStatusCode()) {
				case 200:
					// If the response is 200 but its first line is not valid JSON, this throws,
					// and the catch returns false.
					JSONObject myJSONObject = new JSONObject(sResponse);
					// When result is present, its tst replaces the stored token and the error_code
					// test below looks inside result; a result without tst throws and is reported
					// as failure despite the 200.
					if (myJSONObject.has("result")) {
						myJSONObject = myJSONObject.getJSONObject("result");
						Prefs.setKey(AccountSettingsPassword.this,
								"current_auth_token",
								myJSONObject.getString("tst"));
					}
					boolean successful = !myJSONObject.has("error_code");
					return successful;
				default:
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			// result doubles as shouldFinish, so the screen closes after success and stays open
			// for another attempt otherwise.
			if (result) {
				showMessage(
						getString(R.string.message_settings_changed),
						result);
			} else {
				showMessage(
						getString(R.string.message_settings_not_changed),
						result);
			}

		}

	}

}
