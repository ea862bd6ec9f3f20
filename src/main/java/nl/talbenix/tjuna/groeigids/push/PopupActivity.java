/*
 * Bare activity: onCreate only defers to the platform and sets no content view.
 */
package nl.talbenix.tjuna.groeigids.push;

import android.app.Activity;
import android.os.Bundle;

public class PopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
