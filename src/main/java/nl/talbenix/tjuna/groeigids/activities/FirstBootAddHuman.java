package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.Child;
import nl.talbenix.tjuna.groeigids.activities.add.Pregnancy;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

/**
 * Wordt na het inloggen getoond als er nog geen kinderen bekend zijn. De gebruiker voegt
 * eerst een kind of zwangerschap toe en gaat daarna door naar groeipad.
 */
public class FirstBootAddHuman extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_boot);
		TextView firstBootText = (TextView) findViewById(R.id.firstBootText);
		firstBootText.setText(R.string.message_no_children);
	}

	/**
	 * Toont het formulier voor een nieuw kind
	 * @param view
	 */
	public void addChild(View view) {
		startActivityForResult(new Intent(this, Child.class), Prefs.RESULTCODE_ACTIVITY_ADD_CHILD);
	}

	/**
	 * Toont het formulier voor een nieuwe zwangerschap
	 * @param view
	 */
	public void addPregnancy(View view) {
		startActivityForResult(new Intent(this, Pregnancy.class), Prefs.RESULTCODE_ACTIVITY_ADD_PREGNANCY);
	}

	/**
	 * Na het toevoegen gaat het door naar groeipad. Het resultaat van groeipad gaat
	 * rechtstreeks naar Login (RESULT_OK betekent daar uitloggen), dus dit scherm zet zelf
	 * geen resultaat.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, GroeiPad.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
	}
}
