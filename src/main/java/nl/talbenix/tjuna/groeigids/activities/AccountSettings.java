/*
 * Shows the signed-in account's stored email and offers two rows that open the password-change and
 * email-change screens. onCreate binds the views and only then attaches the click listeners. Those
 * listeners call reqPassword or reqEmail, and each simply starts its target activity without
 * waiting for a result.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class AccountSettings extends Activity {

	TextView show_email;
	LinearLayout req_password, req_email;
	TextView data_email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_account_settings);

		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_settings);

		show_email = (TextView) findViewById(R.id.show_email);
		// The stored email is read here and again for data_email at creation time only; with no
		// onResume, neither view updates after returning from a change screen.
		show_email.setText("U bent ingelogd als: "
				+ Prefs.getString(this, "email"));
		req_password = (LinearLayout) findViewById(R.id.req_password);
		req_email = (LinearLayout) findViewById(R.id.req_email);
		data_email = (TextView) findViewById(R.id.data_email);
		data_email.setText(Prefs.getString(this, "email"));

		req_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqPassword();
			}
		});

		req_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqEmail();
			}
		});

	}

	public void reqPassword() {

		Intent intent = new Intent(this, AccountSettingsPassword.class);
		this.startActivity(intent);

	}

	public void reqEmail() {

		Intent intent = new Intent(this, AccountSettingsEmail.class);
		this.startActivity(intent);

	}

}
