package nl.talbenix.tjuna.groeigids.push;

import android.app.AlertDialog;
import android.content.Context;

import nl.talbenix.tjuna.groeigids.R;

/**
 * Shows a simple message dialog with one OK button that closes it.
 */
public class AlertDialogManager {

	/**
	 * @param status true for a success icon, false for a warning icon, null for none
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null) {
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		}
		// A button without a listener dismisses the dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}
}
