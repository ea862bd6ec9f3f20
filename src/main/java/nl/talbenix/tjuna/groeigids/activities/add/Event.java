/*
 * Shows a form for adding or editing an event, with a title, remark, date and a yes/no pregnancy
 * choice, and posts it to the server. onCreate wires two buttons that switch a "1"/"0" flag, finds
 * the child in the persisted children list and sets the flag from whether that child is born.
 * preFillForm then loads an "entry" extra, whose own pregnancy value overrides that default.
 * submitEvent sends the form and passes a successful reply to uploadImage and uploadVideo.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.models.Story;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Event extends AddActivity {
	private DatePicker datePicker;
	private EditText editTitle;
	private EditText editRemark;
	/**
	 * Holds "1" or "0", the string sent as the pregnancy field; it is set in onCreate from the
	 * child's birth state, by the two buttons and by preFillForm.
	 */
	private String pregnancy;
	private LinearLayout pregLayout;
	private Button pregYes;
	private Button pregNo;
	private Child child;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_event_add);

		((TextView) findViewById(R.id.tabBarTitle)).setText(R.string.title_event);
		
		// retrieve input fields
		datePicker = (DatePicker) findViewById(R.id.form_event_datepicker);
		editTitle = (EditText) findViewById(R.id.form_event_title);
		editRemark = (EditText) findViewById(R.id.form_add_remark);
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);

		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);
		pregLayout = (LinearLayout) findViewById(R.id.pregnancyChoice);
		pregYes = (Button) findViewById(R.id.pregYes);
		pregNo = (Button) findViewById(R.id.pregNo);
		
		// Each button acts only while the other choice is active, so pressing the already chosen
		// one changes nothing; blue marks the chosen button and grey the other.
		pregYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pregnancy == "0") {
					
					pregYes.setBackgroundResource(R.drawable.button_bg_blue);
					pregNo.setBackgroundResource(R.drawable.button_bg_grey);
					
					pregnancy = "1";
					System.out.println(pregnancy);
				}

			}
		});

		pregNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pregnancy == "1") {
					
					pregNo.setBackgroundResource(R.drawable.button_bg_blue);
					pregYes.setBackgroundResource(R.drawable.button_bg_grey);
					
					pregnancy = "0";
					System.out.println(pregnancy);
				}
			}
		});
		
		// With no childId yet, the child of the edited entry is used; the lookup below parses
		// childId, so it must hold a number by then.
		if (childId == null) {
			Intent intent = getIntent();

			if (intent != null) {
				entry = (Story) intent.getSerializableExtra("entry");

				if (entry != null) {
					childId = Integer.toString(entry.getChildId());
				}
			}
		}
		String userId = Prefs.getString(this, "user_id");
		// The children come from persisted JSON rather than a server call; the matching child
		// decides whether the pregnancy choice is shown.
		JSONObject childrenObjects = DataPersistor.getChildrenObject(this,
				userId, childId);
		ArrayList<Child> children = JSONMultiplexer.getChildren(Event.this,
				childrenObjects);
		Iterator<Child> it = children.iterator();
		// Every child is checked; if two share the id, the last one is kept in child.
		while (it.hasNext()) {
			Child current = it.next();
			if (current.getId() == Integer.parseInt(childId)) {
				child = current;
				// For an unborn child the choice is hidden and the flag fixed at "1"; for a born
				// child it starts at "0" with the No button highlighted.
				if (!child.isBorn()) {
					pregLayout.setVisibility(LinearLayout.GONE);
					pregnancy = "1";
					pregNo.setBackgroundResource(R.drawable.button_bg_grey);
					pregYes.setBackgroundResource(R.drawable.button_bg_blue);
				} else {
					pregnancy = "0";
					pregNo.setBackgroundResource(R.drawable.button_bg_blue);
					pregYes.setBackgroundResource(R.drawable.button_bg_grey);
				}
			}
		}
		// Runs after the birth check so that an edited entry's stored pregnancy value overrides
		// the default set above.
		preFillForm();

	}

	@SuppressLint("SimpleDateFormat")
	private void preFillForm() {
		Intent intent = getIntent();
		if (intent != null) {
			entry = (Story) intent.getSerializableExtra("entry");

			if (entry != null) {
				int year = Integer.parseInt(new SimpleDateFormat("yyyy")
						.format(entry.getDate()));
				int monthOfYear = entry.getDate().getMonth();
				int dayOfMonth = entry.getDate().getDate();
				datePicker.updateDate(year, monthOfYear, dayOfMonth);
				editTitle.setText(entry.getTitle());
				editRemark.setText(entry.getRemark());
				
				// The buttons are recoloured to match the flag, so the toggle listeners above see
				// a consistent starting state.
				if (entry.isPregnancy()) {
					pregnancy = "1";
					pregNo.setBackgroundResource(R.drawable.button_bg_grey);
					pregYes.setBackgroundResource(R.drawable.button_bg_blue);
				} else {
					pregnancy = "0";
					pregNo.setBackgroundResource(R.drawable.button_bg_blue);
					pregYes.setBackgroundResource(R.drawable.button_bg_grey);
				}
				super.prefillMedia();
			}
		}
	}

	// upload data on button press
	public void submitEvent(View view) {
		String message = getResources().getString(
				R.string.waiting_adding_event);
		pdialog.setCancelable(true);
		pdialog.setMessage(message);
		pdialog.show();
		// Months from DatePicker start at 0, hence the +1; no zero padding, so month index 10 and
		// day 3 give a string ending in -11-3.
		String date = Integer.toString(datePicker.getYear()) + "-"
				+ Integer.toString(datePicker.getMonth() + 1) + "-"
				+ Integer.toString(datePicker.getDayOfMonth());
		String title = editTitle.getText().toString();
		String remark = editRemark.getText().toString();
		String url = getPostUrl();

		RequestParams params = new RequestParams();
		params.put("type", Integer.toString(Prefs.Types.EVENT));
		params.put("date", date);
		params.put("title", title);
		params.put("remark", remark);
		// The pregnancy field is sent only for a born child; for an unborn one the choice is
		// hidden and the field is left out.
		if (child.isBorn()) {
			params.put("pregnancy", pregnancy);
		}
		// When editing, the stored entry's child replaces the inherited childId.
		if (entry != null) {
			childId = Integer.toString(entry.getChildId());
		}
		params.put("child_id", childId);
		Communicator.post(this, url, params,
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
