/*
 * Shows a form for adding or editing a child's disease record and posts it to the server. onCreate
 * fills the disease spinner from a list kept by DataPersistor, asks the server for a fresh list,
 * then fills the form from an "entry" extra when one is passed. The server's reply is stored and
 * runs through fillAdapter again, which rebuilds the spinner and re-selects the entry's disease.
 * submitNewDisease builds the request from the picker, spinner and remark field, and hands a
 * successful reply to uploadImage and uploadVideo.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.data.DiseaseSpinnerAdapter;
import nl.talbenix.tjuna.groeigids.models.Childdisease;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Disease extends AddActivity {

	private DatePicker datePicker;
	private Spinner diseaseSpinner;
	private EditText remarkField;

	/**
	 * Rebuilt on every non-null list, so it can be replaced when the server answers after the kept
	 * list was shown; preFillForm uses whichever adapter is current at that moment.
	 */
	private DiseaseSpinnerAdapter ziektesAdapter;

	/**
	 * A null list leaves the spinner as it was. When editing, it selects the disease whose name
	 * matches the entry case-insensitively; if several match, the last one wins.
	 */
	private void fillAdapter(JSONObject response) {
		if (response != null) {
			ArrayList<Childdisease> diseases = JSONMultiplexer
					.getDiseaseDropdownList(response);

			ziektesAdapter = new DiseaseSpinnerAdapter(this,
					android.R.layout.simple_spinner_item, diseases);

			diseaseSpinner.setAdapter(ziektesAdapter);
			// In onCreate this first call runs before preFillForm has read the entry, so this
			// check only selects anything when the server reply arrives after the form was filled;
			// preFillForm handles the kept list.
			if (entry != null) {
				for (int i = 0; i < ziektesAdapter.getCount(); i++) {
					if (((Childdisease) entry).getDisease().equalsIgnoreCase(
							ziektesAdapter.getItem(i).getName()))
						diseaseSpinner.setSelection(i);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_disease_add);

		((TextView) findViewById(R.id.tabBarTitle))
				.setText(R.string.title_disease);

		// retrieve input fields
		diseaseSpinner = (Spinner) findViewById(R.id.form_ziekte_spinner);
		datePicker = (DatePicker) findViewById(R.id.form_ziekte_datepicker);
		remarkField = (EditText) findViewById(R.id.form_ziekte_beschrijving);

		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);

		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);

		// The list kept from an earlier server reply lets the spinner offer choices at once,
		// before the network answers.
		JSONObject jsonObject = DataPersistor
				.getDiseasesDropdownObject(Disease.this);
		fillAdapter(jsonObject);

		// fill spinner
		retrieveData();
		// Runs after the kept list is in the spinner so the entry's disease can be selected; the
		// fresh list from retrieveData arrives later through its callback.
		preFillForm();

	}

	private void preFillForm() {
		Intent intent = getIntent();
		if (intent != null) {
			entry = (Childdisease) intent.getSerializableExtra("entry");
			if (entry != null) {
				if (ziektesAdapter != null) {
					for (int i = 0; i < ziektesAdapter.getCount(); i++) {
						if (((Childdisease) entry).getDisease()
								.equalsIgnoreCase(
										ziektesAdapter.getItem(i).getName()))
							diseaseSpinner.setSelection(i);
					}
				}

				remarkField.setText(entry.getDescription());
				// The year comes from formatting the date with the yyyy pattern, while month and
				// day come from the Date getters; getMonth is zero-based, as updateDate expects,
				// so no shift is needed.
				int year = Integer.parseInt(new SimpleDateFormat("yyyy")
						.format(entry.getDate()));
				int monthOfYear = entry.getDate().getMonth();
				int dayOfMonth = entry.getDate().getDate();
				datePicker.updateDate(year, monthOfYear, dayOfMonth);
				super.prefillMedia();
			}
		}
	}

	private void retrieveData() {
		String url = "sickness/getall/";
		Communicator.get(this, url, new RequestParams(),
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// The reply is stored before the spinner is refilled, so the next opening
						// of this form starts from this list.
						DataPersistor.PersistDiseasesObject(Disease.this,
								response);
						fillAdapter(response);
					}
				});
	}

	// upload data on button press
	public void submitNewDisease(View view) {
		String message = getResources().getString(
				R.string.waiting_adding_disease);
		pdialog.setCancelable(true);
		pdialog.setMessage(message);
		pdialog.show();
		// DatePicker months start at 0, hence the +1; parts are not zero-padded, so month index 2
		// and day 5 give a string ending in -3-5.
		String datum = Integer.toString(datePicker.getYear()) + "-"
				+ Integer.toString(datePicker.getMonth() + 1) + "-"
				+ Integer.toString(datePicker.getDayOfMonth());

		Childdisease disease = ((Childdisease) diseaseSpinner.getSelectedItem());
		// With no kept list and no server answer yet the spinner is empty, so there is nothing to
		// post; the toast asks the user to try again.
		if (disease == null) {
			Toast.makeText(getApplicationContext(),
					R.string.failed_message, Toast.LENGTH_LONG).show();
			pdialog.dismiss();
			return;
		}
		String remark = remarkField.getText().toString();

		// An empty remark is put as null instead of as an empty string.
		if (remark.length() == 0) {
			remark = null;
		}
		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(Prefs.Types.DISEASE));
		params.put("date", datum);
		// type_id carries the selected item's getDisease value, not its position in the spinner.
		params.put("type_id", disease.getDisease());
		params.put("remark", remark);
		// When editing, the stored entry's child replaces the inherited childId.
		if (entry != null) {
			childId = Integer.toString(entry.getChildId());
		}
		params.put("child_id", childId);
		String url = getPostUrl();
		Communicator.post(this, url, params,
				new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {
						// The dialog is closed first; uploadImage and uploadVideo then both
						// receive the same server reply.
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
