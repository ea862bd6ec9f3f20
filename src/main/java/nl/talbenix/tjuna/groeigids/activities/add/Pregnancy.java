/*
 * Form screen that registers a new pregnancy or edits an existing one. It collects an expected
 * birth date, a start date, two zip codes and optional profile and cover pictures, and posts them
 * to the server. onCreate binds the views, and preFillForm fills them when an existing child
 * arrives in the intent. submitPregnancy checks the first zip code, posts the form, then starts
 * the image uploads with the returned or existing child id. Chosen pictures go through pickImage,
 * onActivityResult, an optional crop and setImage, which keeps them in profileImage and coverImage
 * until upload. Every server call reuses the inherited progress dialog pdialog.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.cam2.CameraActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.ImageConverter;
import nl.talbenix.tjuna.groeigids.utils.PathUtil;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecated APIs are used on purpose: Date.getMonth and Date.getDate in preFillForm, and
 * Html.fromHtml in the zip code validation.
 */
@SuppressWarnings("deprecation")
public class Pregnancy extends AddActivity {

	/**
	 * datePicker holds the expected birth date and dateStarted holds the pregnancy start date;
	 * submitPregnancy reads both the same way.
	 */
	private DatePicker datePicker;
	private DatePicker dateStarted;

	private EditText editZipCode;
	private EditText editZipCode2;

	/**
	 * Each stays null until the user picks an image (cropped or not) in onActivityResult; the
	 * upload methods skip an image that is still null.
	 */
	private File profileImage;
	private File coverImage;

	/**
	 * Non-null only in edit mode. It selects the edit URL in submitPregnancy, and deleteEntry and
	 * babyBorn call child.getId() on it. The model is written fully qualified because the simple
	 * name Child is the activity class that babyBorn starts.
	 */
	private nl.talbenix.tjuna.groeigids.models.Child child;
	/**
	 * Each constant becomes part of the temporary file name that pickImage builds for camera
	 * captures.
	 */
	private static final String FILENAME_PROFILE = "new_profile";
	private static final String FILENAME_COVER = "new_cover";
	private Button bornButton;

	private static final String NUM_PATTERN = "[0-9']+";
	private static final String NAME_PATTERN = "[A-Za-z -']+";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the style for this activity
		setContentView(R.layout.form_pregnancy_add);
		// imageButton and coverButton are not declared here, so they are fields of AddActivity
		// that this layout binds.
		imageButton = (LinearLayout) findViewById(R.id.imageButton);
		coverButton = (LinearLayout) findViewById(R.id.coverButton);

		((TextView)findViewById(R.id.tabBarTitle)).setText(R.string.title_pregnancy);

		datePicker = (DatePicker) findViewById(R.id.form_pregnancy_expected);
		dateStarted = (DatePicker) findViewById(R.id.form_pregnancy_started);

		editZipCode = (EditText) findViewById(R.id.form_preg_edit_zip_code);
		editZipCode2 = (EditText) findViewById(R.id.form_preg_edit_zip_code2);
		
		
		bornButton = (Button) findViewById(R.id.formBornButton);
		// If this child already properly exists, the content will be overwritten (filled with values of the current child)
		preFillForm();

	}

	/**
	 * An "entry" extra switches the form to edit mode. It fills the dates, zip codes and images
	 * and shows the delete and born buttons.
	 */
	private void preFillForm() {
		Intent intent = getIntent();
		if (intent != null) {
			child = (nl.talbenix.tjuna.groeigids.models.Child) intent.getSerializableExtra("entry");
			if (child != null) {
				Button delete = (Button) findViewById(R.id.formButtonDelete);
				delete.setVisibility(View.VISIBLE);
				bornButton.setVisibility(View.VISIBLE);

				if (child.getBirthDate_estimate() != null) {
					// Year comes from formatting the date as "yyyy". getMonth is 0-based, which
					// matches DatePicker.updateDate. For example, 14 March 2016 becomes
					// updateDate(2016, 2, 14).
					int year_exp = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(child.getBirthDate_estimate()));
					int month_exp = child.getBirthDate_estimate().getMonth();
					int day_exp = child.getBirthDate_estimate().getDate();

					datePicker.updateDate(year_exp, month_exp, day_exp);

				}

				if (child.getPregnancy_start() != null) {
					int year_start = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(child.getPregnancy_start()));
					int month_start = child.getPregnancy_start().getMonth();
					int day_start = child.getPregnancy_start().getDate();

					dateStarted.updateDate(year_start, month_start, day_start);
				}

				editZipCode.setText(child.getZip_code());
				editZipCode2.setText(child.getZip_code2());
				// strPermis is inherited from AddActivity; the stored server pictures are loaded
				// only while it is true.
				if(strPermis) {
					preFillImage(child.getProfile_picture(), (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
					preFillImage(child.getCover_picture(), (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
				}
			}
		}
	}

	/**
	 * Set given image to view
	 * @param path
	 * @param wrapper Layout where the image-view needs to be added
	 * @param coverPic Is coverPicture
	 */
	protected void preFillImage(String path, LinearLayout wrapper, Boolean coverPic) {
		// Clearing first means a repeated call replaces the picture instead of adding a second one
		// beside it.
		if (wrapper.getChildCount() > 0) {
			wrapper.removeAllViews();
		}


		Resources r = getResources();

		// Converts dp to pixels with the screen density, so at density 2.0 each dp becomes 2 px.
		// Profile pictures stay square; a cover keeps the same height and only gets the wider
		// COVER_IMAGE_X width.
		int pxY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.DETAIL_IMAGE_SIZE, r.getDisplayMetrics());
		int pxX = pxY;
		if (coverPic) {
			pxX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.COVER_IMAGE_X, r.getDisplayMetrics());
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pxX, pxY);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageLoader imageLoader = ImageLoader.getImageLoader(this);
		// The stored auth token goes to the loader with the remote path, and the thumbnail
		// drawable is used as the placeholder.
		imageLoader.DisplayImage(path, Prefs.getString(this, "current_auth_token"), imageView, R.drawable.bigphoto_thumbnail, true, false, false);

		wrapper.addView(imageView);

	}

	public void submitPregnancy(View view) {

		final String message = getResources().getString(R.string.waiting_adding_pregnancy);

		// DatePicker months are 0-based, hence the +1. No zero padding is added, so 5 March 2016
		// is sent as "2016-3-5".
		String expected = Integer.toString(datePicker.getYear()) + '-' + Integer.toString(datePicker.getMonth() + 1) + '-' + Integer.toString(datePicker.getDayOfMonth());
		String started = Integer.toString(dateStarted.getYear()) + '-' + Integer.toString(dateStarted.getMonth() + 1) + '-' + Integer.toString(dateStarted.getDayOfMonth());
		final String zipCode = editZipCode.getText().toString();
		final String zipCode2 = editZipCode2.getText().toString();

		// These are parallel arrays read by the same index i: value, rule name and field. Only the
		// first zip code is checked; zipCode2 is sent as typed.
		String[] requiredInputArray = {zipCode};
		String[] requiredRefArray = new String[] {"zipCode"};
		final EditText[] requiredEditTexts = new EditText[] {editZipCode};

		boolean inputCorrect = true;


		// Zip-code validation
		for (int i = 0; i < requiredInputArray.length; i++) {

			boolean matches = false;
			if (requiredRefArray[i] == "zipCode") {
				String str = requiredInputArray[i].toString();
				// Must be an integer between 1000-9999
				try {
					// The value must parse as an int in 1000..9999. "1234" passes. "0999" parses
					// to 999 and fails. "12a4" or an empty field throws NumberFormatException and
					// also fails.
					int value = Integer.parseInt(str);
					if (value >= 1000 && value <= 9999) {
						matches = true;
					}
				} catch(NumberFormatException nFE) {
					matches = false;
				}

				if (!matches) {

					requiredEditTexts[i].setError(Html.fromHtml("<font color='red'>" + this.getString(R.string.validation_postalcode_4numbers) + "</font>"));
					inputCorrect = false;
				}
			}

		} // end for-loop i

		// If any check failed, the red error text is already on the field and no request is sent.
		if (inputCorrect) {

			pdialog.setCancelable(false);
			pdialog.setMessage(message);
			pdialog.show();

			// A new entry posts to register. In edit mode the URL changes to edit/<id> and the id
			// is kept for the image uploads.
			String url = "pregnancy/register/";

			String childID = null;

			if (child != null) {
				childID = Integer.toString(child.getId());
				url = "pregnancy/edit/" + child.getId();

			}

			// Copied into a final local so the anonymous response handler can read it.
			final String existingChildId = childID;

			String user_id = Prefs.getString(this, "user_id");
			RequestParams params = new RequestParams();
			params.put("user_id", user_id);
			params.put("zip_code", zipCode);
			params.put("zip_code2", zipCode2);
			params.put("pregnancy_start", started);
			params.put("birth_date_estimate", expected);

			Communicator.post(this, url, params, new BaseJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {

					System.out.println(response);
					pdialog.dismiss();

					String child_id = existingChildId;

					try {
						// Only a new registration reads the id from result.child_id. A missing key
						// throws JSONException, which is caught without a message, so the form
						// stays open with the dialog dismissed.
						if (existingChildId == null) {
							child_id = response.getJSONObject("result").getString("child_id");
						}

						// With an empty id nothing is uploaded and the form stays open.
						if (!"".equals(child_id)) {
							// Each upload only queues an asynchronous request, and
							// uploadCoverImage returns true on every path. So the form finishes
							// with RESULT_OK as soon as both uploads are started, without waiting
							// for their responses.
							uploadProfileImage(child_id);
							boolean done = uploadCoverImage(child_id);

							if (done) {
								if (pdialog.isShowing()) {
									pdialog.dismiss();
								}
								Pregnancy.this.setResult(RESULT_OK);
								Pregnancy.this.finish();
							}
						}

					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Throwable t, String err){
					System.out.println(err);
					// Any failure shows the failed message; confirming it leaves the form open with
					// its input, so the user can try again.
					pdialog.dismiss();
					// view is the clicked button, captured as an effectively final parameter to
					// give the dialog a context.
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setMessage(R.string.failed_message);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

		}
	}

	
	/**
	 * Delete current entry after confirmation
	 */
	@Override
	public void deleteEntry(View view) {

		final String message = getResources().getString(R.string.waiting_removing_pregnancy);

		// The dialog is set up here but only shown once the user confirms.
		pdialog.setCancelable(false);
		pdialog.setMessage(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_pregnancy_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				pdialog.show();

				// A GET with empty params unregisters the child. This needs child to be set, which
				// is true only in edit mode, where preFillForm shows the delete button.
				String url = "pregnancy/unregister/" + child.getId();

				RequestParams params = new RequestParams();


				Communicator.get(Pregnancy.this, url, params, new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						// On success the caller gets RESULT_OK. On failure a toast is shown and
						// the form stays open.
						pdialog.dismiss();
						Pregnancy.this.setResult(RESULT_OK);
						Pregnancy.this.finish();

					}

					@Override
					public void onFailure(Throwable t, String response){
						Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
						pdialog.dismiss();
					}
				});
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	
	public void pickImage(String file, int requestCode) {
		// Seconds since the epoch make each name unique per second, e.g.
		// groeigids_new_cover1700000000.jpg. tmpFile is inherited and is read again in
		// onActivityResult when a camera result arrives without a Uri.
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		tmpFile = picturesPath + "/groeigids_" + file + ts + ".jpg";

		Intent cameraIntent = new CameraActivity.IntentBuilder(this)
		.skipConfirm().to(new File(tmpFile)).updateMediaStore().build();

		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent chooserIntent = Intent.createChooser(pickIntent, "Kies een bron");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraIntent });

		startActivityForResult(chooserIntent, requestCode);
	}

	/**
	 * The request code tells onActivityResult which picture, cover or profile, the result belongs
	 * to.
	 */
	public void pickCoverImage(View view) {
		pickImage(FILENAME_COVER, Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER);
	}
	public void pickProfileImage(View view) {
		pickImage(FILENAME_PROFILE, Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the return from the Child screen started by babyBorn. The form closes with
		// RESULT_OK whatever that screen returned.
		if (requestCode == Prefs.RESULTCODE_ACTIVITY_ADD_CHILD) {
			setResult(RESULT_OK);
			finish();
		} else if (resultCode == RESULT_OK) {
			// A crop result carries the cropped file path in the "resultImagePath" extra. That
			// file becomes the pending upload and is shown right away.
			if (requestCode == Prefs.RESULTCODE_PROFILE_CROP || requestCode == Prefs.RESULTCODE_COVER_CROP) { // CheckCropActivity 
				String imageFilePath = data.getExtras().getString("resultImagePath");

				if (requestCode == Prefs.RESULTCODE_PROFILE_CROP) { // Profile Image

					profileImage = new File(imageFilePath);
					setImage(imageFilePath, (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
				} else if (requestCode == Prefs.RESULTCODE_COVER_CROP) { // Cover Image

					coverImage = new File(imageFilePath);
					setImage(imageFilePath, (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
				}


			} else {
				String imageFilePath = "";
				// A returned Uri means a gallery pick. With no Uri the result is treated as a
				// camera capture and read from the file the camera was given.
				if (data != null && data.getData() != null) { // Gallery

					Uri selectedImageURI = data.getData();
					if (selectedImageURI != null) {
						imageFilePath = getRealPathFromURI(selectedImageURI);

					}

				} else { // Camera
					File cameraImage = null;
					// Both request codes read the same tmpFile. Any other code leaves cameraImage
					// null, so imageFilePath stays empty.
					if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE) { // Profile Image
						cameraImage = new File(tmpFile);
					} else if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER) { // Cover Image
						cameraImage = new File(tmpFile);
					}

					// Rotate image if orientation was landscape //
					ImageConverter.rotateLandscapeImage(cameraImage);

					if (cameraImage != null) {
						imageFilePath = cameraImage.getAbsolutePath();
					}


				}


				// The user chooses whether to crop. Yes starts doCrop with crop sizes and a crop
				// result code for that picture kind, so the cropped file comes back through the
				// crop branch above. No uses the picked file as it is.
				if (imageFilePath != null) { // Filepath could be set?

					// Final copy for the listeners; requestCode is an effectively final parameter
					// and is read there directly.
					final String imagePath = imageFilePath;

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.confirm_image_crop).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE) { // Profile Image
								doCrop(Prefs.RESULTCODE_PROFILE_CROP, imagePath, Prefs.PROFILE_CROP_X, Prefs.PROFILE_CROP_Y, false, false);
							} else if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER) { // Cover Image
								doCrop(Prefs.RESULTCODE_COVER_CROP, imagePath, Prefs.COVER_CROP_X, Prefs.COVER_CROP_Y, false, false);
							}

						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE) { // Profile Image
								profileImage = new File(imagePath);
								setImage(imagePath, (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
							} else if (requestCode == Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER) { // Cover Image
								coverImage = new File(imagePath);
								setImage(imagePath, (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
							}
						}
					});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		} 

	}



	@Override
	protected void setImage(String path, LinearLayout wrapper, Boolean coverPic) {
		if (wrapper.getChildCount() > 0) {
			wrapper.removeAllViews();
		}

		ImageView imageView = new ImageView(this);

		Resources r = getResources();
		int pxY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.DETAIL_IMAGE_SIZE, r.getDisplayMetrics());

		int pxX = pxY;
		if (coverPic) {
			pxX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.COVER_IMAGE_X, r.getDisplayMetrics());
		}

		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(pxX, pxY);
		layoutParams.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(layoutParams);
		imageView.setPadding(0, 0, 0, 0); 
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


		Bitmap newBitmap = BitmapFactory.decodeFile(path);
		newBitmap = ImageConverter.scaleCenterCrop(newBitmap, pxY, pxX);
		ImageLoader.getImageLoader(this).DisplayBitmap(newBitmap, imageView, R.drawable.bigphoto_thumbnail, true);

		wrapper.addView(imageView);
	}


	private boolean uploadProfileImage(String child_id) {
		// Only a picture chosen in this session is sent. The progress dialog takes a new message
		// and is shown only if the form submit has not shown it already.
		if (profileImage != null) {
			final String message = getResources().getString(R.string.waiting_adding_image);

			pdialog.setMessage(message);
			pdialog.setCancelable(false);

			if (!pdialog.isShowing())
				pdialog.show();

			RequestParams photoParams = new RequestParams();
			try {
				// A file that cannot be read is not sent: the user is told, and the form goes on.
				photoParams.put("image", profileImage);
			} catch (FileNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.image_error, Toast.LENGTH_LONG).show();
				return true;
			}

			// The child id from submitPregnancy selects the server record. The response handlers
			// below only log, and their result does not change what the method returns.
			String url = "image/postProfileImage/" + child_id;
			Communicator.postMedia(this, url, photoParams, new BaseJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					System.out.println("SUCCES with JSONArray");
				}

				@Override
				public void onSuccess(JSONObject response) {
					System.out.println("SUCCES, response: " + response.toString());
				}

				@Override
				public void onSuccess(String response) {
					System.out.println("SUCCES, string: " + response);
				}

				@Override
				public void onFinish() {
				}
			});

		}
		return true;
	}


	private boolean uploadCoverImage(String child_id) {
		// Works the same way as uploadProfileImage, but with coverImage and the cover endpoint. It
		// returns true on every path, including an unreadable file.
		if (coverImage != null) {
			final String message = getResources().getString(R.string.waiting_adding_image);

			pdialog.setMessage(message);
			pdialog.setCancelable(false);

			if (!pdialog.isShowing()) {
				pdialog.show();
			}

			RequestParams photoParams = new RequestParams();
			try {
				photoParams.put("image", coverImage);
			} catch (FileNotFoundException e) {
				// An unreadable file gives a toast and no request, and the caller still treats the
				// step as done.
				Toast.makeText(getApplicationContext(), R.string.image_error, Toast.LENGTH_LONG).show();
				return true;
			}

			String url = "image/postCoverImage/" + child_id;
			Communicator.postMedia(this, url, photoParams, new BaseJsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(JSONArray response) {
					System.out.println("SUCCES with JSONArray");
				}

				@Override
				public void onSuccess(JSONObject response) {
					System.out.println("SUCCES, response: " + response.toString());
				}

				@Override
				public void onSuccess(String response) {
					System.out.println("SUCCES, string: " + response);
				}

				@Override
				public void onFinish() {
				}
			});

		}
		return true;
	}


	public void babyBorn(View button) {

		// After confirmation, user_id is posted to the child edit endpoint for this entry. On
		// success the Child screen opens with the same entry. When that screen returns,
		// onActivityResult closes this form.
		final String message = getResources().getString(R.string.waiting_adding_child);

		pdialog.setCancelable(false);
		pdialog.setMessage(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_baby_born).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				pdialog.show();

				String url = "kind/edit/" + child.getId();

				String user_id = Prefs.getString(Pregnancy.this, "user_id");

				RequestParams params = new RequestParams();
				params.put("user_id", user_id);


				Communicator.post(Pregnancy.this, url, params, new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						pdialog.dismiss();

						// child has now 'born' status
						Intent intent = new Intent(Pregnancy.this, Child.class);
						intent.putExtra("entry", child);
						// The result code sends the return into the first branch of
						// onActivityResult, which finishes this activity.
						startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_ADD_CHILD);
					}
					
					@Override
					public void onFailure(Throwable t, String response){
						Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
						pdialog.dismiss();
					}
				});
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
