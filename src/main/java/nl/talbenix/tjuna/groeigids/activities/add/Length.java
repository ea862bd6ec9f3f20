/*
 * Shows a form for adding or editing a length and weight measurement with a date and remark, and
 * posts it to the server. onCreate binds the fields and media controls, then fills them from an
 * "entry" extra when editing. submitNewMeasurements builds the request and passes a successful
 * reply to uploadImage and uploadVideo, or shows a failure toast.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Measurement;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Length extends AddActivity {

	private EditText editLength;
	private EditText editWeight;
	private EditText editRemark;
	private DatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_lenght_add);

		((TextView) findViewById(R.id.tabBarTitle)).setText(R.string.title_length);
		
		// retrieve input fields
		editLength = (EditText) findViewById(R.id.form_length_length);
		editWeight = (EditText) findViewById(R.id.form_length_weight);
		editRemark = (EditText) findViewById(R.id.form_add_remark);
		datePicker = (DatePicker) findViewById(R.id.form_length_date);
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);

		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);
		preFillForm();
	}

	private void preFillForm() {
		Intent intent = getIntent();
		if (intent != null) {
			entry = (Measurement) intent.getSerializableExtra("entry");
			if (entry != null) {
				// The year comes from formatting with the yyyy pattern; month and day use the Date
				// getters, whose zero-based month matches what updateDate expects.
				int year = Integer.parseInt(new SimpleDateFormat("yyyy")
						.format(entry.getDate()));
				int monthOfYear = entry.getDate().getMonth();
				int dayOfMonth = entry.getDate().getDate();
				datePicker.updateDate(year, monthOfYear, dayOfMonth);
				// Length and weight go into the fields exactly as the model returns them.
				editLength.setText(((Measurement) entry).getLength());
				editWeight.setText(((Measurement) entry).getWeight());
				editRemark.setText(entry.getRemark());
				super.prefillMedia();
			}
		}
	}

	public void submitNewMeasurements(View view) {
		String message = getResources().getString(
				R.string.waiting_adding_measurements);
		pdialog.setCancelable(true);
		pdialog.setMessage(message);
		pdialog.show();
		// The request uses the clicked view's context rather than the activity itself.
		Context ctx = view.getContext();
		String url = getPostUrl();

		// Length and weight are sent as typed, with no parsing or range check, so an empty field
		// is posted as an empty string.
		String length = editLength.getText().toString();
		String weight = editWeight.getText().toString();
		String remark = editRemark.getText().toString();
		// DatePicker months start at 0, hence the +1; no zero padding, so month index 0 and day 9
		// give a string ending in -1-9.
		String date = Integer.toString(datePicker.getYear()) + "-"
				+ Integer.toString(datePicker.getMonth() + 1) + "-"
				+ Integer.toString(datePicker.getDayOfMonth());

		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(Prefs.Types.MEASUREMENT));
		params.put("length", length);
		params.put("weight", weight);
		params.put("remark", remark);
		params.put("date", date);
		
		// When editing, the stored entry's child replaces the inherited childId.
		if (entry != null)
			childId = Integer.toString(entry.getChildId());
		params.put("child_id", childId);
		Communicator.post(ctx, url, params,
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {
						// The dialog closes first; uploadImage and uploadVideo then both receive
						// the same server reply.
						pdialog.dismiss();
						uploadImage(result);
						uploadVideo(result);
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(getApplicationContext(),
								R.string.failed_message, Toast.LENGTH_LONG)
								.show();
						pdialog.dismiss();
					}
				});
	}
}
