/*
 * Form screen for recording or editing when a tooth came through or changed for a child. onCreate
 * fills the tooth spinner from a locally kept JSON list, asks the server for a fresh list, stores
 * it and reloads it into the spinner when it arrives, and then prefills the form from a serialized
 * "entry" extra when one is passed. The server answer can land before or after the prefill, so
 * both preFillForm and fillAdapter select the spinner row that matches the entry's tooth.
 * submitTooth posts the form fields and, on success, hands the server response to the inherited
 * image and video upload steps.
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
import nl.talbenix.tjuna.groeigids.data.ToothSpinnerAdapter;
import nl.talbenix.tjuna.groeigids.models.Teeth;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Tooth extends AddActivity {
	
	private Spinner toothSpinner;
	private Spinner changeSpinner;
	private DatePicker datePicker;
	private EditText editRemark;
	/**
	 * Replaced, not updated, each time fillAdapter gets a non-null list; it stays null while
	 * neither the kept list nor the server answer has been loaded, which preFillForm checks for.
	 */
	private ToothSpinnerAdapter toothAdapter;
	private ArrayAdapter<CharSequence> changeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_tooth_add);
		((TextView) findViewById(R.id.tabBarTitle)).setText(R.string.title_tooth);
		toothSpinner = (Spinner) findViewById(R.id.form_tooth_spinner);
		changeSpinner = (Spinner) findViewById(R.id.form_tooth_change_spinner);
		editRemark = (EditText) findViewById(R.id.form_add_remark);
		datePicker = (DatePicker) findViewById(R.id.form_tooth_datepicker);
		
		changeAdapter = ArrayAdapter.createFromResource(this, R.array.tooth_entry_choice, android.R.layout.simple_spinner_item);
		changeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		changeSpinner.setAdapter(changeAdapter);
		
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);
		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);
		
		// The kept list lets the spinner offer choices at once, before or without a server answer;
		// a null object leaves the spinner without an adapter.
		JSONObject jsonObject = DataPersistor.getToothDropdownObject(this);
		fillAdapter(jsonObject);
		
		this.retrieveData();
		this.preFillForm();
	}

	@SuppressLint("SimpleDateFormat") 
	private void preFillForm() {
		Intent intent = getIntent();
		if (intent != null) {
			// Editing is signalled only by this extra; without it the form keeps its default
			// values.
			entry = (Teeth) intent.getSerializableExtra("entry");
			if (entry != null) {
				if(toothAdapter != null && ((Teeth) entry).getTooth() != null) {
					// The loop has no break, so when several descriptions match case-insensitively
					// the last one stays selected.
					for (int i = 0; i< toothAdapter.getCount();i++) {
						if (toothAdapter.getItem(i).getToothDescription() != null && ((Teeth) entry).getTooth().equalsIgnoreCase(toothAdapter.getItem(i).getToothDescription())) {
							toothSpinner.setSelection(i);
						}
					}
				}
				
				// Date.getYear would give the year minus 1900, so the year is formatted out
				// instead; getMonth is zero-based like DatePicker, so a March entry passes month 2
				// unchanged.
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
		String urlPreset = "tooth/getall/";
		Communicator.get(this, urlPreset, new RequestParams(), new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The fresh list is stored before use, so the next onCreate starts from it through
				// getToothDropdownObject.
				DataPersistor.PersistToothObject(Tooth.this, response);
				fillAdapter(response);
			}
		});
	}

	private void fillAdapter(JSONObject response) {
		if (response != null) {
			ArrayList<Teeth> tooth = JSONMultiplexer.getTeethDropdownList(response);
			toothAdapter = new ToothSpinnerAdapter(this, android.R.layout.simple_spinner_item, tooth);
	        toothSpinner.setAdapter(toothAdapter);
	        
	        // A new adapter resets the spinner to its first row, so the edited tooth is selected
	        // again here; this matters when the server answer arrives after preFillForm has run.
	        if(entry != null && ((Teeth) entry).getTooth() != null) { 
				if(entry != null) {
					for (int i = 0; i< toothAdapter.getCount();i++) {
						if (((Teeth) entry).getTooth().equalsIgnoreCase(toothAdapter.getItem(i).getToothDescription())) {
							toothSpinner.setSelection(i);
						}
					}
				}	        	
	        }
		}
	}
	
	public void submitTooth(View v) {
		String postProgress = getResources().getString(R.string.waiting_adding_tooth);
		pdialog.setCancelable(false);
        pdialog.setMessage(postProgress);
        pdialog.show();
		
        // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so month
        // index 2 and day 5 give "year-3-5".
        String date = Integer.toString(datePicker.getYear()) + "-" + Integer.toString(datePicker.getMonth()+1) + "-" + Integer.toString(datePicker.getDayOfMonth());
        Teeth tooth = (Teeth) toothSpinner.getSelectedItem();
        // With no kept list and no server answer yet the spinner is empty: nothing to post.
        if (tooth == null) {
        	Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
        	pdialog.dismiss();
        	return;
        }
        String change = changeSpinner.getSelectedItem().toString();
        String remark = editRemark.getText().toString();
        
        RequestParams params = new RequestParams();
        params.put("type", Integer.toString(Prefs.Types.TOOTH));
        params.put("date", date);
        // type_id carries the tooth value of the selected row, not the spinner position.
        params.put("type_id", tooth.getTooth());
        params.put("remark", remark);
        // When editing, the child comes from the entry; otherwise the inherited childId is posted
        // as it stands.
        if (entry != null) { childId = Integer.toString(entry.getChildId()); }
        params.put("child_id", childId);
        
        // Only the label "Doorgekomen", in any letter case, maps to "through"; every other choice
        // from tooth_entry_choice, including a translated label, posts "change".
        if (change.equalsIgnoreCase("Doorgekomen")) {
        	params.put("event", "through");
        } else {
        	params.put("event", "change");
        }
        
        String urlPreset = getPostUrl();
        Communicator.post(this, urlPreset, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("response");
				System.out.println(response);
				// The dialog closes before the uploads start, and both uploads get the same post
				// response.
				pdialog.dismiss();
				uploadImage(response);
				uploadVideo(response);
			}
			
			@Override
	    	public void onFailure(Throwable e, String response) {
				System.out.println("err");
				System.out.println(response);
				// After a failed post the form stays open with its values, so the user can submit
				// again.
				Toast.makeText(getApplicationContext(),
		                R.string.failed_message, Toast.LENGTH_LONG)
		                .show();
				pdialog.dismiss();
			}
		});
	}
}
