/*
 * Form screen for recording or editing a vaccination for a child, built like the tooth form but
 * without a choice of event. onCreate loads the kept vaccine list into the spinner, requests a
 * fresh list that is stored and reloaded when it arrives, and then prefills from a serialized
 * "entry" extra. Both preFillForm and fillAdapter select the row whose name matches the entry's
 * vaccine, so the selection holds whichever of them runs last. submitNewVaccination posts the form
 * and passes the server response to the inherited image and video uploads.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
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
import nl.talbenix.tjuna.groeigids.data.VaccinSpinnerAdapter;
import nl.talbenix.tjuna.groeigids.models.Vaccin;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Vaccination extends AddActivity {
	
	/**
	 * Kept as a field but only read inside preFillForm.
	 */
	private Intent intent;
	private Spinner spinner;
	private DatePicker datePicker;
	private EditText editRemark;
	/**
	 * Null until a non-null kept list or server answer reaches fillAdapter; preFillForm skips the
	 * selection while it is null.
	 */
	private ArrayAdapter<Vaccin> vaccinationsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_vaccination_add);
		((TextView) findViewById(R.id.tabBarTitle)).setText(R.string.title_vaccinations);
		spinner = (Spinner) findViewById(R.id.form_vaccination_spinner);
		editRemark = (EditText) findViewById(R.id.form_add_remark);
		datePicker = (DatePicker) findViewById(R.id.form_vaccination_datepicker);
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);
		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);
		
		// Lets the spinner offer choices before the server answers; a null object leaves the
		// spinner empty.
		JSONObject jsonObject = DataPersistor.getVaccinationsDropdownObject(this);
		fillAdapter(jsonObject);
		
		this.retrieveData();
		this.preFillForm();
	}

	@SuppressLint("SimpleDateFormat") 
	private void preFillForm() {
		intent = getIntent();
		if (intent != null) {
			entry = (Vaccin) intent.getSerializableExtra("entry");
			if (entry != null) {
				if(vaccinationsAdapter != null) {
					for (int i = 0; i< vaccinationsAdapter.getCount();i++) {
						// Matching is by name, ignoring case, with no break, so the last equal
						// name stays selected.
						if (((Vaccin) entry).getVaccin().equalsIgnoreCase(vaccinationsAdapter.getItem(i).getName())) {
							spinner.setSelection(i);
						}
					}
				}
				
				// The year is formatted out because Date.getYear counts from 1900; getMonth and
				// DatePicker both count months from zero.
				int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(entry.getDate()));
				int month = entry.getDate().getMonth();
				int day = entry.getDate().getDate();
				datePicker.updateDate(year, month, day);
				
				editRemark.setText(entry.getRemark());
				super.prefillMedia();
			}
		}
	}

	private void retrieveData() {
		String urlPreset = "vaccin/getall/";
		Communicator.get(this, urlPreset, new RequestParams(), new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Stored before use, so the next time the screen opens it starts from this list.
				DataPersistor.PersistVaccinationsObject(Vaccination.this, response);
				fillAdapter(response);
			}
		});
	}
	
	private void fillAdapter(JSONObject response) {
		if (response != null) {
			ArrayList<Vaccin> vaccines = JSONMultiplexer.getVaccinDropdownList(response);
			vaccinationsAdapter = new VaccinSpinnerAdapter(this, android.R.layout.simple_spinner_item, vaccines);
	        spinner.setAdapter(vaccinationsAdapter);
	        // A fresh adapter resets the selection to the first row, so the edited vaccine is
	        // picked again here when the server list arrives after the prefill.
	        if(entry != null) {
				for (int i = 0; i< vaccinationsAdapter.getCount();i++) {
					if (((Vaccin) entry).getVaccin().equalsIgnoreCase(vaccinationsAdapter.getItem(i).getName())) {
						spinner.setSelection(i);
					}
				}
			}
		}
	}
	
	public void submitNewVaccination(View v) {
		String postProgress = getResources().getString(R.string.waiting_adding_vaccination);
		pdialog.setCancelable(false);
        pdialog.setMessage(postProgress);
        pdialog.show();
        
        // Adds 1 to the zero-based picker month and does not pad, e.g. month index 0 and day 9
        // give "year-1-9".
        String date = Integer.toString(datePicker.getYear()) + "-" + Integer.toString(datePicker.getMonth()+1) + "-" + Integer.toString(datePicker.getDayOfMonth());
        Vaccin vaccin = (Vaccin) spinner.getSelectedItem();
        // With no kept list and no server answer yet the spinner is empty: nothing to post.
        if (vaccin == null) {
        	Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
        	pdialog.dismiss();
        	return;
        }
        String remark = editRemark.getText().toString();
        
        RequestParams params = new RequestParams();
        params.put("type", Integer.toString(Prefs.Types.VACCIN));
        params.put("date", date);
        // The selected row's vaccine value is posted as type_id.
        params.put("type_id", vaccin.getVaccin());
        params.put("remark", remark);
        // Edited entries keep their own child; new ones use the inherited childId unchanged.
        if (entry != null) { childId = Integer.toString(entry.getChildId()); }
        params.put("child_id", childId);
        
        String urlPreset = getPostUrl();
        Communicator.post(this, urlPreset, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				// Dismisses before starting the uploads, which both get the post response.
				pdialog.dismiss();
				uploadImage(response);
				uploadVideo(response);
			}
			
			@Override
	    	public void onFailure(Throwable e, String response) {
				// After a failed post the form stays open with its values.
				Toast.makeText(getApplicationContext(),
		                R.string.failed_message, Toast.LENGTH_LONG)
		                .show();
				pdialog.dismiss();
			}
		});
	}
}
