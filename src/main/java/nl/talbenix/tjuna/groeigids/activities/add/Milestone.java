/*
 * Lets the user add or edit a milestone for one child and posts it to the server. onCreate finds
 * the child ID (from the edit entry when none is set), loads that child from stored data and sets
 * the pregnancy toggle, then preFillForm copies an existing entry into the form. The chosen
 * milestone comes back from MilestoneListActivity and is kept as the choice button's text and tag.
 * submitMilestone reads that tag, the picker date, the remark and the pregnancy flag, and hands
 * the server reply to the inherited image and video uploads. onActivityResult also routes picked,
 * captured and cropped images and chosen videos.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.data.MilestoneListActivity;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.ImageConverter;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class Milestone extends AddActivity {

	private DatePicker datePicker;
	private EditText editRemark;
	private Button milestoneChoice;
	private Child child;
	/**
	 * Holds "1" or "0". It is set in onCreate and preFillForm, flipped by the two toggle buttons,
	 * and sent to both the server and the milestone list.
	 */
	private String pregnancy;
	private Button pregYes, pregNo;
	private LinearLayout pregLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_milestone_add);
		((TextView) findViewById(R.id.tabBarTitle)).setText(R.string.title_milestone);

		datePicker = (DatePicker) findViewById(R.id.form_milestone_datepicker);
		editRemark = (EditText) findViewById(R.id.form_add_remark);
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		videoButton = (LinearLayout) findViewById(R.id.videoButton);
		vidThumb = (ImageView) findViewById(R.id.videoThumb);
		vidAddBtn = (LinearLayout) findViewById(R.id.btnVideoAdd);
		vidDelBtn = (LinearLayout) findViewById(R.id.btnVideoDelete);
		pregLayout = (LinearLayout) findViewById(R.id.pregnancyChoice);
		milestoneChoice = (Button) findViewById(R.id.form_milestone_choice);

		/* Get child ID, for switching between children. */
		if (this.childId == null) {
			Intent intent = getIntent();
			if (intent != null) {
				// An entry extra means an existing milestone is being edited, so its child ID is
				// used when none was set.
				entry = (nl.talbenix.tjuna.groeigids.models.Milestone) intent.getSerializableExtra("entry");
				if (entry != null) {
					childId = Integer.toString(entry.getChildId());
				}
			}

		}

		pregYes = (Button) findViewById(R.id.pregYes);
		pregNo = (Button) findViewById(R.id.pregNo);

		pregYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the flag actually changes, so pressing the button that is already
				// selected does nothing. Changing the flag clears the chosen milestone, because
				// the list offered depends on the flag.
				if (pregnancy == "0") {
					pregYes.setBackgroundResource(R.drawable.button_bg_blue);
					pregNo.setBackgroundResource(R.drawable.button_bg_grey);
					pregnancy = "1";
					emptyMilestone();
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
					emptyMilestone();
				}
			}
		});

		// Loads the stored children for this user and keeps the one whose ID matches childId. If
		// none matches, child stays null.
		String userId = Prefs.getString(this, "user_id");
		JSONObject data = DataPersistor.getChildrenObject(this, userId, childId);
		ArrayList<Child> children = JSONMultiplexer.getChildren(this, data);
		for (Child c : children) {
			if (c.getId() == Integer.parseInt(childId)) {
				child = c;
				if (!child.isBorn()) {
					// do not show the option to change because child is still
					// pregnant
					pregLayout.setVisibility(View.GONE);
					// For an unborn child the flag is fixed at "1", because the toggle row is
					// hidden.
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
		// Runs after the child's defaults are set, so an edited entry's own pregnancy flag
		// overrides them.
		preFillForm();
	}

	@SuppressLint("SimpleDateFormat")
	private void preFillForm() {
		Intent intent = getIntent();

		if (intent != null) {
			entry = (nl.talbenix.tjuna.groeigids.models.Milestone) intent.getSerializableExtra("entry");
			if (entry != null) {
				// Date.getYear counts from 1900, so the year is formatted as four digits instead.
				// getMonth is zero-based, like DatePicker's month, so it is passed on unchanged.
				int year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(entry.getDate()));
				int monthOfYear = entry.getDate().getMonth();
				int dayOfMonth = entry.getDate().getDate();
				datePicker.updateDate(year, monthOfYear, dayOfMonth);
				editRemark.setText(entry.getRemark());
				milestoneChoice.setText(entry.getTitle());
				// The type ID is stored as a string tag, the same form submitMilestone reads back
				// and the list result supplies.
				milestoneChoice.setTag(Integer.toString(entry.getTypeId()));
				if (entry.isPregnancy()) {
					pregnancy = "1";
					pregNo.setBackgroundResource(R.drawable.button_bg_grey);
					pregYes.setBackgroundResource(R.drawable.button_bg_blue);
				} else {
					pregnancy = "0";
					pregNo.setBackgroundResource(R.drawable.button_bg_blue);
					pregYes.setBackgroundResource(R.drawable.button_bg_grey);
				}
				prefillMedia();
			}
		}
	}

	/**
	 * The tag is turned into text, so a null tag becomes "" and the Integer 0 set by
	 * emptyMilestone becomes "0". Both count as no choice and show the required-milestone alert
	 * instead of posting.
	 */
	public void submitMilestone(View view) {
		Object tag = milestoneChoice.getTag();
		// no tag or tag 0 means no milestone has been chosen yet
		String type_id = tag == null ? "" : "" + tag;
		if (type_id != null && !type_id.isEmpty() && !type_id.equals("0")) {
			String date, remark, message;

			message = getResources().getString(R.string.waiting_adding_milestone);
			pdialog.setCancelable(true);
			pdialog.setMessage(message);
			pdialog.show();

			String url = getPostUrl();

			// DatePicker months start at 0, so 1 is added. A picker month of 0 is sent as "1", and
			// day and month are not zero-padded.
			date = Integer.toString(datePicker.getYear()) + "-" + Integer.toString(datePicker.getMonth() + 1) + "-"
					+ Integer.toString(datePicker.getDayOfMonth());

			remark = editRemark.getText().toString();

			// put data into params to be send over http
			RequestParams params = new RequestParams();
			params.put("type", Integer.toString(Prefs.Types.MILESTONE));
			params.put("date", date);
			params.put("type_id", type_id);
			params.put("remark", remark);
			// The flag is sent only for born children. For unborn ones it is always "1" and is
			// left out.
			if (child.isBorn()) {
				params.put("pregnancy", pregnancy);
			}

			// When editing, the entry's child ID replaces the current one, so the update goes to
			// the child the entry belongs to.
			if (entry != null) {
				childId = Integer.toString(entry.getChildId());
			}
			params.put("child_id", childId);

			Communicator.post(Milestone.this, url, params, new BaseJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject reply) {
					// disable loading message
					pdialog.dismiss();
					// check if we need to add images, if so send images to
					// images thread
					uploadImage(reply);
					// Both uploads receive the same reply and run one after the other, after the
					// progress dialog is closed.
					uploadVideo(reply);
				}

				@Override
				public void onFailure(Throwable e, String error) {
					Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
					pdialog.dismiss();
				}
			});

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.validation_required_milestone);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Resets the button to its prompt and sets the tag to Integer 0, which submitMilestone rejects
	 * until a new choice is made.
	 */
	public void emptyMilestone() {
		milestoneChoice.setText("Kies een mijlpaal...");
		milestoneChoice.setTag(0);
	}

	// TODO: child object as parameter?
	public void openListActivity(View view) {
		Intent intent = new Intent(this, MilestoneListActivity.class);
		intent.putExtra("childObject", child);
		intent.putExtra("pregnancy", pregnancy);
		// Request code 1 is the one onActivityResult matches to read resultTitle and resultID back
		// into the choice button.
		startActivityForResult(intent, 1);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is handled whatever the result. Every other code is handled only on RESULT_OK,
		// and any other result for those codes shows the image-failure toast, including a
		// cancelled video choice.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String resultTitle = data.getStringExtra("resultTitle");
				String resultID = data.getStringExtra("resultID");
				milestoneChoice.setText(resultTitle);
				milestoneChoice.setTag(resultID);
			}
			if (resultCode == RESULT_CANCELED) {
				// Cancelled
				System.out.println("Canceled");
			}
		}
		// image was chosen to be added
		else if (resultCode == RESULT_OK) {
			// first check if video was chosen
			if (requestCode == Prefs.RESULTCODE_VIDEO_CHOSEN) {
				getChosenVideo(data);
			}
			// check if image was chosen
			else if (requestCode == 27) {
				// For code 27, a data URI means an image was picked from the gallery and is
				// resolved to a file path. If that fails, imageFile stays null and the failure
				// toast is shown.
				String imagePath = "";
				File imageFile = null;
				// SELECT IMAGE
				if (data != null && data.getData() != null) {
					Uri targetUri = data.getData();
					if (targetUri != null) {
						imagePath = getRealPathFromURI(targetUri);
						if (imagePath != null) {
							imageFile = new File(imagePath);
						}
					}
				}
				// CAPTURE IMAGE
				else {
					// Without a data URI, the camera wrote to the file pickImage gave it.
					imageFile = new File(tmpFile);
					// The captured file is rotated in place before its path is used.
					ImageConverter.rotateLandscapeImage(imageFile);
					imagePath = imageFile.getAbsolutePath();
				}
				final String chosenImagePath = imagePath;
				if (imageFile == null) {
					Toast.makeText(getApplicationContext(), R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
				} else if (imageFile.length() < Prefs.MAX_IMAGE_SIZE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.confirm_image_crop);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Cropping starts with request code 14, so its result comes back to
							// the branch below. Choosing no attaches the uncropped image directly.
							doCrop(14, chosenImagePath, Prefs.ITEM_CROP_X, Prefs.ITEM_CROP_Y, false, true);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							addImageToItem(chosenImagePath);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.image_too_big, Toast.LENGTH_LONG).show();
				}
			}
			// getting cropped image to be attached
			else if (requestCode == 14) {
				// The crop result carries the final image path in the resultImagePath extra.
				Bundle extras = data.getExtras();
				String imagePath = extras.getString("resultImagePath");
				addImageToItem(imagePath);
			}
		}
		// selecting or capturing image was not succesfull
		else {
			Toast.makeText(this.getApplicationContext(), R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
		}
	}
}
