/*
 * Runs the form for adding a child or editing an existing one, and sends the result to the server.
 * onCreate binds the views and fills the three spinners. preFillForm then switches to edit mode
 * when the launching intent carries a serialized child under "entry". Picking a profile or cover
 * picture opens a chooser of gallery apps or a camera that writes to the shared tmpFile path.
 * onActivityResult resolves the picture's path, offers a crop (which comes back under its own
 * request code) and stores the chosen File in profileImage or coverImage. submitNewChild checks
 * the name and postal code, posts to the register or edit URL, then uploads the stored images
 * using the child id before finishing; deleteEntry asks for confirmation and unregisters the
 * child.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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

public class Child extends AddActivity {

	/**
	 * Name parts for temporary picture files; pickImage wraps them as "groeigids_" + part +
	 * seconds timestamp + ".jpg".
	 */
	final private static String FILENAME_COVER = "new_cover";
	final private static String FILENAME_PROFILE = "new_profile";

    /**
     * Kept as fields because preFillForm searches their items to turn a stored colour or gender
     * back into a spinner position.
     */
    ArrayAdapter<CharSequence> oogkleurAdapter;
    ArrayAdapter<CharSequence> haarkleurAdapter;
    ArrayAdapter<CharSequence> geslachtAdapter;

	private EditText editNaam;
	private EditText editRoepNaam;
	private DatePicker editDatumGeboorte;
	private TimePicker editTijdstipGeboorte;
    private DatePicker dateExpected;
    private DatePicker dateStarted;
	private Spinner oogkleurSpinner;
	private Spinner haarkleurSpinner;
	private Spinner geslachtSpinner;
	private EditText editGeboorteplaats;
	private EditText editVoornaamOuder1;
	private EditText editTussenvoegselOuder1;
	private EditText editAchternaamOuder1;
	private EditText editVoornaamOuder2;
	private EditText editTussenvoegselOuder2;
	private EditText editAchternaamOuder2;
	private EditText editLengteOuder1;
	private EditText editLengteOuder2;
	private EditText editZipCode;
	private EditText editZipCode2;

    /**
     * The child being edited, or null when adding; it decides between the register and edit URLs
     * and supplies the id for deletion.
     */
    private nl.talbenix.tjuna.groeigids.models.Child child;
    /**
     * Set in onActivityResult once a picture is chosen, cropped or not; left null, the matching
     * upload step sends nothing.
     */
    private File coverImage;
    private File profileImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_child_add);

		imageButton = (LinearLayout) findViewById(R.id.imageButton);
        coverButton = (LinearLayout) findViewById(R.id.coverButton);

		TextView titleField = (TextView) findViewById(R.id.tabBarTitle);
		titleField.setText(R.string.add_child);

		// Initialize variable fields of this form
		editNaam = (EditText) findViewById(R.id.form_child_edit_naam);
		editRoepNaam = (EditText) findViewById(R.id.form_child_edit_roepnaam);
		editDatumGeboorte = (DatePicker) findViewById(R.id.form_child_edit_geboortedatum);
		editTijdstipGeboorte = (TimePicker) findViewById(R.id.form_child_edit_geboortetijdstip);
		// The 24-hour view matches the hour value read back in submitNewChild, which is sent as
		// 00–23.
		editTijdstipGeboorte.setIs24HourView(true);
        dateExpected = (DatePicker) findViewById(R.id.form_pregnancy_expected);
        dateStarted = (DatePicker) findViewById(R.id.form_pregnancy_started);
		geslachtSpinner = (Spinner) findViewById(R.id.form_child_geslacht_spinner);
		oogkleurSpinner = (Spinner) findViewById(R.id.form_child_oogkleur_spinner);
		haarkleurSpinner = (Spinner) findViewById(R.id.form_child_haarkleur_spinner);
		editGeboorteplaats = (EditText) findViewById(R.id.form_child_edit_geboorteplaats);
		editVoornaamOuder1 = (EditText) findViewById(R.id.form_child_edit_parent1_first_name);
		editTussenvoegselOuder1 = (EditText) findViewById(R.id.form_child_edit_parent1_middle_name);
		editAchternaamOuder1 = (EditText) findViewById(R.id.form_child_edit_parent1_last_name);
		editVoornaamOuder2 = (EditText) findViewById(R.id.form_child_edit_parent2_first_name);
		editTussenvoegselOuder2 = (EditText) findViewById(R.id.form_child_edit_parent2_middle_name);
		editAchternaamOuder2 = (EditText) findViewById(R.id.form_child_edit_parent2_last_name);
		editLengteOuder1 = (EditText) findViewById(R.id.form_child_edit_parent1_length);
		editLengteOuder2 = (EditText) findViewById(R.id.form_child_edit_parent2_length);
		editZipCode = (EditText) findViewById(R.id.form_child_edit_zip_code);
		editZipCode2 = (EditText) findViewById(R.id.form_child_edit_zip_code2);

		// Setup Spinner: gender
		geslachtAdapter = ArrayAdapter.createFromResource(this,
				R.array.geslachten_array, android.R.layout.simple_spinner_item);
        geslachtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		geslachtSpinner.setAdapter(geslachtAdapter);

		// Setup Spinner: oogkleuren
		oogkleurAdapter = ArrayAdapter.createFromResource(this,
				R.array.oogkleuren_array, android.R.layout.simple_spinner_item);
        oogkleurAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		oogkleurSpinner.setAdapter(oogkleurAdapter);

		// Setup Spinner: haarkleuren
		haarkleurAdapter = ArrayAdapter.createFromResource(this,
				R.array.haarkleuren_array, android.R.layout.simple_spinner_item);
        haarkleurAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		haarkleurSpinner.setAdapter(haarkleurAdapter);

        // Must run after the adapters are attached, because it selects spinner items by index
        // within those adapters.
        preFillForm();
	}

    private void preFillForm(){
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra gives null here, which keeps the form in add mode with empty fields.
            child = (nl.talbenix.tjuna.groeigids.models.Child) intent.getSerializableExtra("entry");
            if(child != null){
                // The delete button is shown only in edit mode, so deleteEntry can only be reached
                // with a non-null child.
                Button delete = (Button) findViewById(R.id.formButtonDelete);
                delete.setVisibility(View.VISIBLE);
                String name = child.getName();
                // A stored name equal to the pregnancy title string is treated as no name, so the
                // name field is left empty instead of showing that title.
                if(name.equalsIgnoreCase(getString(R.string.title_pregnancy))) name = null;
                editNaam.setText(name);
                editRoepNaam.setText(child.getNickName());

                // Each date is restored when present; a just-born child has the expected and start
                // dates but no birth date yet. Date.getMonth() is zero-based like DatePicker, so it
                // is passed on unchanged.
                int year, monthOfYear, dayOfMonth;
                if (child.getBirthDate() != null) {
                    // The year comes from formatting the date as "yyyy", which gives the full
                    // year; Date.getYear() would return it minus 1900.
                    year = Integer.parseInt(new SimpleDateFormat("yyyy").format(child.getBirthDate()));
                    monthOfYear = child.getBirthDate().getMonth();
                    dayOfMonth = child.getBirthDate().getDate();
                    editDatumGeboorte.updateDate(year, monthOfYear, dayOfMonth);
                }
                if (child.getBirthDate_estimate() != null) {
                    year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(child.getBirthDate_estimate()));
                    monthOfYear = child.getBirthDate_estimate().getMonth();
                    dayOfMonth = child.getBirthDate_estimate().getDate();
                    dateExpected.updateDate(year, monthOfYear, dayOfMonth);
                }
                if (child.getPregnancy_start() != null) {
                    year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(child.getPregnancy_start()));
                    monthOfYear = child.getPregnancy_start().getMonth();
                    dayOfMonth = child.getPregnancy_start().getDate();
                    dateStarted.updateDate(year, monthOfYear, dayOfMonth);
                }
                // The boolean argument picks the part of the stored birth time: true for the hour,
                // false for the minute.
                editTijdstipGeboorte.setCurrentHour(child.getBirthTime(true));
                editTijdstipGeboorte.setCurrentMinute(child.getBirthTime(false));
                // The first spinner item stays selected for a male child; any other child gets
                // index 1.
                if(geslachtAdapter != null && !child.isMale()) geslachtSpinner.setSelection(1);
                if(oogkleurAdapter != null){
                    // Case-insensitive scan of every item; if nothing matches, the default first
                    // item stays selected, and if several match, the last one wins.
                    for(int i = 0; i < oogkleurAdapter.getCount(); i++){
                        if(child.getEyeColor().equalsIgnoreCase(oogkleurAdapter.getItem(i).toString())){
                            oogkleurSpinner.setSelection(i);
                        }
                    }
                }
                if(haarkleurAdapter != null){
                    for(int i = 0; i < haarkleurAdapter.getCount(); i++){
                        if(child.getHairColor().equalsIgnoreCase(haarkleurAdapter.getItem(i).toString())){
                            haarkleurSpinner.setSelection(i);
                        }
                    }
                }
                editGeboorteplaats.setText(child.getBirthPlace());
                editVoornaamOuder1.setText(child.getMotherFirstName());
                editTussenvoegselOuder1.setText(child.getMotherMiddleName());
                editAchternaamOuder1.setText(child.getMotherLastName());
                editVoornaamOuder2.setText(child.getParent2FirstName());
                editTussenvoegselOuder2.setText(child.getParent2MiddleName());
                editAchternaamOuder2.setText(child.getParent2LastName());
                editLengteOuder1.setText(child.getParent1Length());
                editLengteOuder2.setText(child.getParent2Length());
                editZipCode.setText(child.getZip_code());
                editZipCode2.setText(child.getZip_code2());

                // Stored pictures are loaded by path through the image loader, unlike setImage,
                // which decodes a local file chosen in this session.
                preFillImage(child.getProfile_picture(), (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
                preFillImage(child.getCover_picture(), (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
            }
        }
    }

	/**
	 * Builds a fresh target path for a camera photo, then offers gallery apps and the camera in
	 * one chooser; the result arrives in onActivityResult under requestCode.
	 */
	public void pickImage(String file, int requestCode){
		//Let longer name generate to try to get a unique name (not guaranteed, but good enough)
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// For example, file "new_cover" and ts "1234" give <Pictures>/groeigids_new_cover1234.jpg;
		// onActivityResult reads this field back when the camera was used.
		tmpFile = picturesPath+"/groeigids_"+file+ts+".jpg";
		
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		
		// The camera writes its photo straight to tmpFile, skipping its own confirm screen and
		// registering the photo in the media store.
		Intent cameraIntent = new CameraActivity.IntentBuilder(this)
			.skipConfirm()
			.to(new File(tmpFile))
			.updateMediaStore()
			.build();
	
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Kies een bron");
		// EXTRA_INITIAL_INTENTS puts the camera beside the gallery apps. A camera result carries
		// no data URI, which is how onActivityResult tells it apart from a gallery pick.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
		startActivityForResult(chooserIntent, requestCode);
	}

	/**
	 * The picker request codes (15, 16) differ from the crop codes (25, 26), so onActivityResult
	 * can tell a freshly picked picture from a cropped one.
	 */
	public static final int COVER_IMAGE = 15;
	public void pickCoverImage(View view) {
		pickImage(FILENAME_COVER, COVER_IMAGE);       
	}
	
	public static final int PROFILE_IMAGE = 16;
	public void pickProfileImage(View view) {
		pickImage(FILENAME_PROFILE, PROFILE_IMAGE);   
	}
	
	/**
	 * Click handler for the submit button: reads every field, validates, and only when valid posts
	 * the child and then its pictures.
	 */
	public void submitNewChild(View view) {
		// Get values from form
		String geboorteplaats = editGeboorteplaats.getText().toString();

		// DatePicker months are zero-based, hence the +1, and no part is zero-padded: year Y,
		// month index 2, day 5 becomes "Y-3-5".
		String geboortedatum = Integer.toString(editDatumGeboorte.getYear())+"-"+Integer.toString(editDatumGeboorte.getMonth() + 1)+"-"+Integer.toString(editDatumGeboorte.getDayOfMonth());

		// Hour and minute are joined without a separator, giving a four-digit HHmm string.
		String geboortetijd = twentyfour(editTijdstipGeboorte.getCurrentHour());
		geboortetijd += twentyfour(editTijdstipGeboorte.getCurrentMinute());
		
		String expected = Integer.toString(dateExpected.getYear())+"-"+Integer.toString(dateExpected.getMonth() + 1)+"-"+Integer.toString(dateExpected.getDayOfMonth());
		String started = Integer.toString(dateStarted.getYear())+"-"+Integer.toString(dateStarted.getMonth() + 1)+"-"+Integer.toString(dateStarted.getDayOfMonth());

		String naam = editNaam.getText().toString();
		String roepnaam = editRoepNaam.getText().toString();
		// Gender is sent as "0" when the selected item reads "Mannelijk" in any case, and "1" for
		// every other choice.
		String geslacht = ((geslachtSpinner.getSelectedItem().toString()).equalsIgnoreCase("Mannelijk")) ? "0" : "1";
		String oogkleur = oogkleurSpinner.getSelectedItem().toString();

		String voornaamOuder1 =  editVoornaamOuder1.getText().toString();
		String tussenvoegselOuder1 =  editTussenvoegselOuder1.getText().toString();
		String achternaamOuder1 = editAchternaamOuder1.getText().toString();
		String voornaamOuder2 =  editVoornaamOuder2.getText().toString();
		String tussenvoegselOuder2 =  editTussenvoegselOuder2.getText().toString();
		String achternaamOuder2 = editAchternaamOuder2.getText().toString();
		String haarkleur = haarkleurSpinner.getSelectedItem().toString();
		String lengteOuder1 = editLengteOuder1.getText().toString();
		String lengteOuder2 = editLengteOuder2.getText().toString();
		String zipCode = editZipCode.getText().toString();
		String zipCode2 = editZipCode2.getText().toString();

		boolean inputCorrect = true;
		boolean firstError = true;

		// Parallel arrays: index i ties a value to its label and to the field that shows the
		// error, so all three must keep the same order.
		String[] requiredInputArray = {naam, zipCode}; 
		String[] requiredRefArray = {"naam", "zipCode"};
		EditText requiredEditTexts[] = { editNaam, editZipCode }; 

		// The name must not be empty. The postal code is checked only by the numeric rule below.
		// Every failing field gets an error, but only the first failing field takes focus.
		for(int i=0; i<requiredInputArray.length; i++) {
			if((requiredRefArray[i] != "zipCode" && requiredInputArray[i].isEmpty()) || (requiredRefArray[i] != "zipCode" && requiredInputArray[1] == (null))) {
				// Validation check for all required fields: not empty
				// TODO: this is not actually working as  requiredInputArray[1] never becomes null

				if (firstError) {
					requiredEditTexts[i].requestFocus();
					firstError = false;
				}
				requiredEditTexts[i].setError(Html.fromHtml("<font color='red'>" + getString(R.string.validation_required_invalid_input) + "</font>"));
				inputCorrect = false;
			}

			// The postal code must parse as an int from 1000 to 9999: "1234" passes, "0123" parses
			// to 123 and is rejected, and "12a4" or an empty field throws and is rejected.
			if (requiredRefArray[i] == "zipCode") {
				// Validation check for zipcode: only 4 digits allowed
				String text = requiredInputArray[i].toString();

				boolean isNumber = true;
				try {
					int num = Integer.parseInt(text);
					if(num < 1000 || num > 9999){
						isNumber = false;
					}
				} catch (NumberFormatException e) {
					isNumber = false;
				}

				if (!isNumber) {
					requiredEditTexts[i].setError(Html.fromHtml("<font color='red'>" + getString(R.string.validation_postalcode_4numbers) + "</font>"));
					inputCorrect = false;
				}
			}
		}

		// When any check fails, nothing is sent; the errors stay on the fields until the user
		// submits again.
		if (inputCorrect) {
			pdialog.setCancelable(true);
			pdialog.setMessage(getString(R.string.waiting_adding_child));
			pdialog.show();

			String url = "kind/register/";
			final String childID;
            // In edit mode the existing id goes into the URL and into childID, so onSuccess does
            // not need an id from the response.
            if(child != null){
                childID = Integer.toString(child.getId());
                url = "kind/edit/"+child.getId();
            }else childID = null;

            // The server links the child to the logged-in user through the id stored in Prefs.
            String user_id = Prefs.getString(view.getContext(),"user_id");
            RequestParams params = new RequestParams();
            params.put("user_id", user_id);
            params.put("name", naam);
            params.put("nickname", roepnaam);
            params.put("gender", geslacht);
            params.put("eye_color", oogkleur);
            params.put("hair_color", haarkleur);
            params.put("parent1_first_name", voornaamOuder1);
            params.put("parent1_middle_name", tussenvoegselOuder1);
            params.put("parent1_last_name", achternaamOuder1);
            params.put("parent1_length", lengteOuder1);
            params.put("parent2_first_name", voornaamOuder2);
            params.put("parent2_middle_name", tussenvoegselOuder2);
            params.put("parent2_last_name", achternaamOuder2);
            params.put("parent2_length", lengteOuder2);
            params.put("zip_code", zipCode);
            params.put("zip_code2", zipCode2);
            if(started != null) params.put("pregnancy_start", started);
            if(expected != null) params.put("birth_date_estimate", expected);
            if(geboortedatum != null) params.put("birth_date", geboortedatum);
            if(geboortetijd != null) params.put("birth_time", geboortetijd);
            if(geboorteplaats != null) params.put("birth_place", geboorteplaats);
            // The result is handled in these callbacks; the progress dialog shown above stays up
            // until one of them dismisses it.
            Communicator.post(this, url, params, new BaseJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    String child_id = childID;
                    try {
                        // Only a new registration reads the id from the response, at
                        // result.child_id.
                        if (childID == null) child_id = response.getJSONObject("result").getString("child_id");
                        // The profile upload runs before the cover upload. Both upload methods
                        // return true on every path, so dismissing the dialog, setting RESULT_OK
                        // and finishing follow whenever an id is present.
                        if (child_id != ""){
                            uploadProfileImage(child_id); //TODO check success
                            if (uploadCoverImage(child_id)){
                                if (pdialog.isShowing()) pdialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    } catch (JSONException e) {System.out.println(e);}

                }

                @Override
                public void onFailure(Throwable e, String response) {
                    Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
                    pdialog.dismiss();
                }
            });
		}// doe niets, laat de gebruiker het opnieuw proberen via de submit button
	}

    @Override
    public void deleteEntry(View view) {
        String message = getResources().getString(R.string.waiting_removing_child);
        pdialog.setCancelable(false);
        pdialog.setMessage(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_child_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        pdialog.show();

                        // Unregisters by id through a GET with no parameters; on success the
                        // caller receives RESULT_OK, as after adding or editing.
                        String url = "kind/unregister/"+child.getId();
                        RequestParams params = new RequestParams();
                        Communicator.get(Child.this, url, params, new BaseJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                pdialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(Throwable e, String response) {
                                Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
                                pdialog.dismiss();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Does nothing when no profile picture was chosen; otherwise it sends the file as the
     * multipart field "image" to the child's profile image URL. Its return value is true on every
     * path.
     */
    private boolean uploadProfileImage(String child_id){
        if (profileImage != null){
            String message = getResources().getString(R.string.waiting_adding_image);
            pdialog.setCancelable(false);
            pdialog.setMessage(message);
            pdialog.show();
            RequestParams photoParams = new RequestParams();
            try {
                // The file-based put throws FileNotFoundException when the file cannot be opened;
                // that case is handled below without sending anything.
                photoParams.put("image", profileImage);
            } catch(FileNotFoundException e) {
                // A file that cannot be read is not sent: the user is told, and the form goes on.
                Toast.makeText(getApplicationContext(), R.string.image_error, Toast.LENGTH_LONG).show();
                return true;
            }

            String url = "image/postProfileImage/"+child_id;
            // The response handlers only log what comes back, so a failed image upload does not
            // change the form.
            Communicator.postMedia(this, url, photoParams, new BaseJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray responseArray) {
                    System.out.println("SUCCES with JSONArray");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    System.out.println("SUCCES, response: "+response.toString());
                }

                @Override
                public void onSuccess(String responseString) {
                    System.out.println("SUCCES, string: "+responseString);
                }

                @Override
                public void onFinish() {
                    // do nothing
                }
            });
        }
        return true;
    }

    /**
     * Same steps as the profile upload, for the cover picture and the cover URL.
     */
    private boolean uploadCoverImage(String child_id){
        if (coverImage != null){
            String message = getResources().getString(R.string.waiting_adding_image);
            pdialog.setMessage(message);
            // The dialog may already be showing from the profile upload; the message is updated in
            // either case, and it is shown only if it is not already up.
            if(!pdialog.isShowing()) {
                pdialog.setCancelable(false);
                pdialog.show();
            }
            RequestParams photoParams = new RequestParams();
            try {
                photoParams.put("image", coverImage);
            } catch(FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.image_error, Toast.LENGTH_LONG).show();
                return true;
            }

            String url = "image/postCoverImage/"+child_id;
            Communicator.postMedia(this, url, photoParams, new BaseJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray responseArray) {
                    System.out.println("SUCCES with JSONArray");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    System.out.println("SUCCES, response: "+response.toString());
                }

                @Override
                public void onSuccess(String responseString) {
                    System.out.println("SUCCES, string: "+responseString);
                }

                @Override
                public void onFinish() {
                    // do nothing
                }
            });
        }
        return true;
    }
	
	/**
	 * Request codes under which doCrop's result returns; onActivityResult reads the cropped file
	 * path from the extra "resultImagePath".
	 */
	public static final int CALL_SMALL_CROP = 25;
	public static final int CALL_COVER_CROP = 26;
	
	@Override
	protected void setImage(String path, LinearLayout wrapper, Boolean coverPic) {
		// Clear button and add thumbnail
		if (wrapper.getChildCount() > 0) {
			wrapper.removeAllViews();
		}

		ImageView imageView = new ImageView(this);
		
		Resources r = getResources();
		// Sizes are given in dp and turned into pixels for this screen: at density 2.0, 100 dp
		// becomes 200 px. A cover is wider than it is tall, while a profile thumbnail is square.
		int pxY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.DETAIL_IMAGE_SIZE, r.getDisplayMetrics());
		int pxX = pxY;
		if (coverPic) {
			pxX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.COVER_IMAGE_X, r.getDisplayMetrics());
		}

		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(pxX, pxY); 
		layoutParams.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(layoutParams);

		imageView.setPadding(0, 0, 0, 0);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		Bitmap bm = BitmapFactory.decodeFile(path);
		bm = ImageConverter.scaleCenterCrop(bm,  pxY,  pxX);
		ImageLoader.getImageLoader(this).DisplayBitmap(bm, imageView, R.drawable.bigphoto_thumbnail, true);

		wrapper.addView(imageView);

	}

    /**
     * Replaces the wrapper's content with an image fetched by path with the current auth token;
     * FIT_XY stretches it to fill the box exactly.
     */
    protected void preFillImage(String path, LinearLayout wrapper, Boolean coverPic) {
        // Clear button and add thumbnail
        if (wrapper.getChildCount() > 0)
            wrapper.removeAllViews();

        Resources r = getResources();
        int pxY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.DETAIL_IMAGE_SIZE, r.getDisplayMetrics());
        int pxX = pxY;
        if (coverPic) {
            pxX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Prefs.COVER_IMAGE_X, r.getDisplayMetrics());
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pxX, pxY);

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader imageLoader = ImageLoader.getImageLoader(this);
        imageLoader.DisplayImage(path, Prefs.getString(this,"current_auth_token"), imageView, R.drawable.bigphoto_thumbnail, true, true, false);

        wrapper.addView(imageView);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == CALL_SMALL_CROP || requestCode == CALL_COVER_CROP) {
				final String imageFilePath = data.getExtras().getString("resultImagePath");
				if (requestCode == CALL_SMALL_CROP) {
					profileImage = new File(imageFilePath);
					setImage(imageFilePath, (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
				}
				else if (requestCode == CALL_COVER_CROP) {
					coverImage = new File(imageFilePath);
					setImage(imageFilePath, (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
				}
			}
			else {	
				String imageFilePath = "";

				// Image picked from the gallery
				if (data != null && data.getData() != null) {
					Uri selectedImageURI = data.getData();
					if (selectedImageURI != null) {
						// A gallery pick gives a content URI, which getRealPathFromURI turns into
						// a file path.
						imageFilePath = getRealPathFromURI(selectedImageURI);
				   }
				}
				else {
				    //Receive photo from camera instead
				
					File cameraImage = null;
				    // Both picture kinds read the same tmpFile, so the file name pickImage built
				    // last is the one used here.
				    if (requestCode == PROFILE_IMAGE) {
				    	cameraImage = new File(tmpFile);		               	
					}
					else if (requestCode == COVER_IMAGE) {
						cameraImage = new File(tmpFile);
					}
				    // The camera photo is passed through the landscape rotation step before its
				    // path is used for cropping or display.
				    ImageConverter.rotateLandscapeImage(cameraImage);
					imageFilePath = cameraImage.getAbsolutePath();
				}		           

                // Copied to a final local so that the dialog listeners below can use it.
                final String imagePath = imageFilePath;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirm_image_crop)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								int callCode = -1;
								if (requestCode == PROFILE_IMAGE) {
									callCode = CALL_SMALL_CROP;
				        			doCrop(callCode, imagePath, Prefs.PROFILE_CROP_X, Prefs.PROFILE_CROP_Y, false, false);
								}
								else if (requestCode == COVER_IMAGE) {
									
									callCode = CALL_COVER_CROP;		        			
				        			// Crop the image 285:91
									doCrop(callCode, imagePath, Prefs.COVER_CROP_X, Prefs.COVER_CROP_Y, false, false);
								}	
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							// No uses the picture uncropped: it stores it as the file to upload
							// and shows it right away.
							public void onClick(DialogInterface dialog, int id) {
								if (requestCode == PROFILE_IMAGE) {
                                    profileImage = new File(imagePath);
									setImage(imagePath, (LinearLayout) findViewById(R.id.detailProfileWrapper), false);
								}
								else if (requestCode == COVER_IMAGE) {
                                    coverImage = new File(imagePath);
									setImage(imagePath, (LinearLayout) findViewById(R.id.detailCoverWrapper), true);
								}								
							}
						});
				builder.create().show();
			}
		}
	}
	
	/**
	 * Used for both the hour and the minute of the birth time, so hour 9 and minute 5 give "0905".
	 */
	private String twentyfour(int time){
		// Maakt van 9 '09'
		String uur = "";
		if(time < 10){
			uur = "0" + Integer.toString(time);
		}else{
			uur = Integer.toString(time);
		}
		return uur;
	}
}
