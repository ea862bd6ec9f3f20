/*
 * Shows a growth chart image for one child, chosen from a spinner, above the same child header as
 * the detail screen. loadImage builds the chart URL from the shared childId, type and token
 * fields, shows the progress dialog and starts a LoadImageTask. The task's onPostExecute puts the
 * bitmap in imageHolder and closes the dialog. A spinner selection only changes type and reloads.
 * pdialog and imageHolder must exist before the first loadImage call at the end of onCreate.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

public class ShowMeasurements extends ImageUploadActivity implements AdapterView.OnItemSelectedListener {
	
	protected ProgressDialog pdialog;
	protected ImageView imageHolder;
	
    /**
     * Path segment for chart requests; childId and type are appended after it.
     */
    private final String endpoint = "image/getChildCurve/";
    private String token;
    private String childId;
    private ImageLoader imageLoader;
	/**
	 * Chart key sent to the server; it starts as "length0", the same key that spinner position 0
	 * maps to.
	 */
	private String type = "length0";
	private TextView nickName;
	private TextView dateAge;
    private Child child;

	/**
	 * Blocks input with a non-cancelable dialog until the task finishes. For childId "12" and type
	 * "weight0" the URL is MEDIA_BASE_URL + "image/getChildCurve/12/weight0?tst=" + token, since
	 * File.separator is "/" on Android.
	 */
	private void loadImage() {
		
		String message = getResources().getString(R.string.waiting_general);
		
		pdialog.setCancelable(false);
		pdialog.setMessage(message);
		pdialog.show();
 
    	String url = Prefs.MEDIA_BASE_URL + endpoint + childId + File.separator + type + "?tst=" + token;
		new LoadImageTask(url).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_measurements);
        
        Spinner spinner = (Spinner) findViewById(R.id.chooseGraph);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.graph_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        
        nickName = (TextView) findViewById(R.id.txtNickname);
        dateAge = (TextView) findViewById(R.id.txtDateAge);             
		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_length);
		
		pdialog = new ProgressDialog(this);
		imageHolder = (ImageView) findViewById(R.id.measurementsImage);

		token = Prefs.getString(this, "current_auth_token");
		// The stored child id takes precedence; the intent extra "childId" is read only when no id
		// was stored.
		childId = Prefs.getString(this, "child_id");
        imageLoader = ImageLoader.getImageLoader(this);
        
        if (childId == null) {
        	Intent intent = getIntent();
            childId = intent.getStringExtra("childId");
        }

        JSONObject childrenJSON = DataPersistor.getChildrenObject(this, Prefs.getString(this, "user_id"), null);
        ArrayList<Child> children = JSONMultiplexer.getChildren(this, childrenJSON);
        
    	// Matches children by parsing childId as an int. The last match wins, and with no match
    	// the header stays hidden while the chart still loads.
    	for (Child c : children) {
    		if (c.getId() == Integer.parseInt(childId)) {
    			this.child = c;
    		}
    	}
		if (this.child != null) {
 	        View coverWrapper = findViewById(R.id.groeiPadProfileWrapper);
 	        coverWrapper.setVisibility(View.VISIBLE);
 
 	        String coverUrl = this.child.getCover_picture();
 		    String profileUrl = this.child.getProfile_picture();
 			
 		    ImageView coverImage = (ImageView) findViewById(R.id.groeiPadProfileCoverImage);
 		    coverImage.setOnClickListener(new ClickListenerForProfileCover(this, 26));
 			imageLoader.DisplayCoverPicture(coverUrl, token, coverImage);
 			
 			ImageView profileImage = (ImageView) findViewById(R.id.groeiPadProfilePicture);
 			profileImage.setOnClickListener(new ClickListenerForProfileCover(this, 25));
 			imageLoader.DisplayProfilePicture(profileUrl, token, profileImage);
 			// A born child shows its nickname, or its full name when the nickname is empty; before
 			// birth the label is "Zwangerschap".
 			String nName;
 		        if (child.isBorn()){
 		        	nName = child.getNickName();
 		        	if(nName == ""|| nName == null || nName.length()==0){
 		        		nName = child.getName();
 		        	}
 		        }else{
 		        	nName = "Zwangerschap";
 		        }
 	        nickName.setText(nName);
 	        dateAge.setText(this.child.getChildAge());
		}

		loadImage();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		parent.getItemAtPosition(pos);
		
		// Maps spinner positions 1 to 6 to chart keys; position 0 and any other value fall back to
		// "length0".
		switch(pos) {
			case 1: type = "weight0"; break;
			case 2: type = "length4"; break;
			case 3: type = "weight4"; break;
			case 4: type = "length21"; break;
			case 5: type = "weight21"; break;
			case 6: type = "bmi21"; break;
			default: type = "length0"; break;
		}

		loadImage();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		type = "length0";
		loadImage();
	}

	/**
	 * Downloads and decodes the chart off the main thread; each loadImage call creates its own
	 * instance.
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
	    String url;

	    public LoadImageTask(String url) {
	        this.url = url;
	    }

		@Override
		protected Bitmap doInBackground(Void... unused) {
	        Bitmap bitmap = null;
	        // Any failure while opening or decoding is only logged and leaves bitmap null, which
	        // onPostExecute then reports.
	        try {
	            InputStream in;
	            in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return bitmap;
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The result is set even when it is null, which clears the previous chart; the dialog
			// closes in both cases, and a null result also shows the failure toast.
			imageHolder.setImageBitmap(result);
			if (pdialog.isShowing()) {
		        pdialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(ShowMeasurements.this, R.string.failed_message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
