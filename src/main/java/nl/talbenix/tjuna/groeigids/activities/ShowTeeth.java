/*
 * Shows a teeth image for one child below the shared child header. onCreate takes childId from the
 * stored "child_id" value or, when that is absent, from the intent extra "childId". It fills the
 * cover, profile picture, name and age from the locally stored children. loadImage runs last
 * because it needs imageLoader, token and childId.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

public class ShowTeeth extends ImageUploadActivity {

	private TextView nickName;
	private TextView dateAge;
	private String token;	
	private String childId;
    private ImageLoader imageLoader;
    private Child child;
	/**
	 * The URL is MEDIA_BASE_URL + URL_TEETH_IMAGE with childId appended directly. The call passes
	 * 0 where the other screens pass the bigphoto_thumbnail drawable.
	 */
	private void loadImage() {
    	String url = Prefs.MEDIA_BASE_URL + Prefs.URL_TEETH_IMAGE + childId;
    	ImageView image = ((ImageView) findViewById(R.id.teethImage));
    	imageLoader.DisplayImage(url, token, image, 0, false, true, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_teeth);

		nickName = (TextView) findViewById(R.id.txtNickname);
        dateAge = (TextView) findViewById(R.id.txtDateAge);  		
		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		ActivityTitle.setText(R.string.title_tooth);

		token = Prefs.getString(this, "current_auth_token");
		childId = Prefs.getString(this, "child_id");
		imageLoader = ImageLoader.getImageLoader(this);

        if (childId == null) {
        	Intent intent = getIntent();
        	childId = intent.getStringExtra("childId");
        }

        JSONObject childrenJSON = DataPersistor.getChildrenObject(this, Prefs.getString(this, "user_id"), null);
        ArrayList<Child> children = JSONMultiplexer.getChildren(this, childrenJSON);
       	// The last match wins; with no match the header stays hidden but the teeth image still
       	// loads.
       	for (Child c : children) {
       		if (c.getId() == Integer.parseInt(childId)) {
       			this.child = c;
       		}
       	}
		if (this.child != null) {
			findViewById(R.id.groeiPadProfileWrapper).setVisibility(View.VISIBLE);
			String coverUrl = this.child.getCover_picture();
 		    String profileUrl = this.child.getProfile_picture();
			    
 		    ImageView coverImage = (ImageView) findViewById(R.id.groeiPadProfileCoverImage);
 		    coverImage.setOnClickListener(new ClickListenerForProfileCover(this, 26));
 			imageLoader.DisplayCoverPicture(coverUrl, token, coverImage);
 			
 			ImageView profileImage = (ImageView) findViewById(R.id.groeiPadProfilePicture);
 			profileImage.setOnClickListener(new ClickListenerForProfileCover(this, 25));
 			imageLoader.DisplayProfilePicture(profileUrl, token, profileImage);
 			// A born child shows its nickname, or its full name when the nickname is empty; an
 			// unborn child is labelled "Zwangerschap".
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
}
