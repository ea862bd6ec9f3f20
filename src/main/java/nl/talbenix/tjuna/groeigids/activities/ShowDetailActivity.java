/*
 * Shows one timeline entry, passed in the launching intent as a serialized BaseModel, together
 * with the header of the child it belongs to. onCreate reads the locally stored children and finds
 * the entry's child to fill the cover, profile picture, name and age. It then fills the entry's
 * title, date and HTML description, and shows either a video thumbnail or a gallery of image
 * thumbnails. The info button, the share button and the tab bar's right button, used here as an
 * edit button, all receive the same entry.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForHeaderButton;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForVideo;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.EditClickListener;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ImageClickHandler;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.InfoEntryClickListener;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ShareEntryClickListener;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ShowDetailActivity extends ImageUploadActivity  {

	private TextView nickName;
	private TextView dateAge;
    private BaseModel entry;
    private ImageLoader imageLoader;
    private String token;
    private DisplayMetrics metrics;
    private RelativeLayout layoutVideoThumb;
    private ImageView videoThumb;
    private Child child;

    /**
     * Reuses the tab bar's child menu button: swaps its background for the given drawable and
     * makes its label visible without changing the label text. It is called last in onCreate,
     * after entry is set, so EditClickListener receives the loaded entry.
     */
    private void initRightButton(int rightButtonResource) {
    	ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
    	
    	ImageView btn = (ImageView) tabBar.findViewById(R.id.childMenuButton);
    	TextView btnText = (TextView) tabBar.findViewById(R.id.childMenuButtonText);
   	
    	btn.setBackgroundResource(rightButtonResource);
    	btn.setOnClickListener(new EditClickListener(this, this.entry)); 
    	btnText.setVisibility(View.VISIBLE);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_detail);

        nickName = (TextView) findViewById(R.id.txtNickname);
        dateAge = (TextView) findViewById(R.id.txtDateAge);
        layoutVideoThumb = (RelativeLayout) findViewById(R.id.layoutVideoThumb);
        videoThumb = (ImageView) findViewById(R.id.videoThumb);
        LinearLayout groeiPadDetailButton = (LinearLayout) findViewById(R.id.groeiPadDetailButton);
        TextView groeiPadDetailTitle = (TextView) findViewById(R.id.groeiPadDetailButtonText);
        
        // Hidden by default; only the MEASUREMENT and TOOTH cases of the switch below make it
        // visible again, and only when the child is found.
        groeiPadDetailButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        this.imageLoader = ImageLoader.getImageLoader(this);
        this.token = Prefs.getString(this, "current_auth_token");
        this.metrics = this.getResources().getDisplayMetrics();

        // Every later step reads this entry, so the intent must carry it under the "entry" key.
        entry = (BaseModel) intent.getSerializableExtra("entry");

        JSONObject childrenJSON = DataPersistor.getChildrenObject(this, Prefs.getString(this, "user_id"), null);
        ArrayList<Child> children = JSONMultiplexer.getChildren(this, childrenJSON);

        // Without a children list the activity shows a toast and finishes; the else branch keeps
        // the rest of onCreate from filling any view.
        if (children == null) {
        	Toast.makeText(this, "Kinderen niet opgehaald. Probeer later opnieuw", Toast.LENGTH_SHORT).show();
        	finish();
        } else {
        	// The loop does not break, so the last child with a matching id wins. With no match,
        	// child stays null and the profile header stays hidden, but the entry itself is still
        	// shown.
        	for (Child c : children) {
        		if (c.getId() == this.entry.getChildId()) {
        			this.child = c;
        		}
        	}
        	if (this.child != null) {
                findViewById(R.id.groeiPadProfileWrapper).setVisibility(View.VISIBLE);
                // Stores the child's id as a string in the inherited childId field.
                this.childId = Integer.toString(child.getId());
                String coverUrl = this.child.getCover_picture();
                String profileUrl = this.child.getProfile_picture();
                
                coverPicture = (ImageView) findViewById(R.id.groeiPadProfileCoverImage);
                coverPicture.setOnClickListener(new ClickListenerForProfileCover(this, 26));
                imageLoader.DisplayCoverPicture(coverUrl, token, coverPicture);
                
                profilePicture = (ImageView) findViewById(R.id.groeiPadProfilePicture);
                profilePicture.setOnClickListener(new ClickListenerForProfileCover(this, 25));
                imageLoader.DisplayProfilePicture(profileUrl, token, profilePicture);
                
                // A born child shows its nickname, or its full name when the nickname is empty; an
                // unborn child gets the fixed label "Zwangerschap".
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
                groeiPadDetailButton.setOnClickListener(new ClickListenerForHeaderButton(this, this.child.getId()));

                // Only these two entry types show the header button. MEASUREMENT swaps its
                // background to groeicurvebekijkbutton_nof, TOOTH sets the banner_kindergebit
                // text, and any other type leaves the button hidden.
                switch(this.entry.getType()) {
                	case Prefs.Types.MEASUREMENT:
                    	groeiPadDetailButton.setVisibility(View.VISIBLE);
                		groeiPadDetailButton.setBackgroundResource(R.drawable.groeicurvebekijkbutton_nof);                		
                		break;
                	case Prefs.Types.TOOTH:
                    	groeiPadDetailButton.setVisibility(View.VISIBLE);
                		groeiPadDetailTitle.setText(R.string.banner_kindergebit);                		
                		break;
                }
        	}

            TextView title = (TextView) findViewById(R.id.tabBarTitle);
            title.setText(this.entry.getName());

            TextView entryTypeName = (TextView) findViewById(R.id.entryTypeName);
            entryTypeName.setText(this.entry.getName());

            TextView entryDate = (TextView) findViewById(R.id.entryDate);
            entryDate.setText(this.entry.getFormattedDate() + " - " + this.entry.getChildAge());

            TextView entryTitle = (TextView) findViewById(R.id.entryTitle);
            
            // The title view is switched to visible only for a non-empty title; an empty title
            // leaves the visibility set by the layout.
            if (this.entry.getTitle().length() > 0) {
            	entryTitle.setVisibility(View.VISIBLE);
            }
            entryTitle.setText(this.entry.getTitle());

            TextView entryDetail = (TextView) findViewById(R.id.entryDetail);
            entryDetail.setText(Html.fromHtml(this.entry.getDescription()));
            
            // Video and images exclude each other: an entry with a video shows only its thumbnail
            // and never an image gallery.
            if (this.entry.hasVideo()) {
            	// The preset picks the thumbnail orientation; a video that is not horizontal, for
            	// example, yields a URL ending in "?preset=entry_desktop_vertical".
            	String url = Prefs.MEDIA_BASE_URL + Prefs.URL_GET_VIDEO_THUMB + this.entry.getEntry_id() + "?preset=";
            	
            	if (!this.entry.videoHorizontal()) {
            		url += "entry_desktop_vertical";
            	} else {
            		url += "entry_desktop_horizontal";
            	}
        		videoThumb.setOnClickListener(new ClickListenerForVideo(this, this.entry.getEntry_id()));
        		imageLoader.DisplayImage(url, token, videoThumb, R.drawable.bigphoto_thumbnail, false, false, true);
            } else {
            	// Without a video the thumbnail container is removed from the layout, and any
            	// images are added as new views to the gallery wrapper.
            	layoutVideoThumb.setVisibility(View.GONE);
                
                ArrayList<Image> images = this.entry.getImages();
                if (images.size() > 0) {
                	
                	LinearLayout wrapper = (LinearLayout) findViewById(R.id.detailGalleryWrapper);
                	// x counts images from 1, so only the first thumbnail gets the 40-pixel right
                	// margin.
                	int x = 1;
                	
                	for (Image i: images){
                		ImageView image = new ImageView(ShowDetailActivity.this);
                		wrapper.addView(image);
                		
                		// Sizes follow the screen width. For widthPixels 1080: widthHorImage =
                		// 1050/2 - 20 = 505, heightImage = 505*120/155 = 390 with integer
                		// division, and widthVertImage = 390*390/505 = 301. A vertical thumbnail
                		// therefore has the same height as a horizontal one and the inverse aspect
                		// ratio.
                		Integer widthHorImage = ((metrics.widthPixels-30)/2)-20;
                		Integer heightImage = widthHorImage * 120 / 155;
                		Integer widthVertImage = heightImage * heightImage / widthHorImage;
                		
                		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();

   	                	if (i.isHorizontal()) {
   	                		layoutParams = new TableLayout.LayoutParams(widthHorImage, heightImage);
   	                	} else {
   	                		layoutParams = new TableLayout.LayoutParams(widthVertImage, heightImage);
   	                	}
                        
   	                	if (x == 1) {
   	                		layoutParams.setMargins(0, 0, 40, 10);
   	                	} else {
   	                		layoutParams.setMargins(0, 0, 0, 10);
   	                	}
                        
                		image.setLayoutParams(layoutParams); // will overwrite gallery layout paramters
                		// Each handler receives the full image list together with the id of the
                		// image that was tapped.
                		image.setOnClickListener(new ImageClickHandler(ShowDetailActivity.this, images, i.getId()));
                		image.setAdjustViewBounds(true);
                    	image.setScaleType(ImageView.ScaleType.FIT_XY);
                    	image.setLayoutParams(layoutParams);
                    	String url = i.getUrl();
                		// Each thumbnail is requested with its own preset appended as a query
                		// parameter.
                		url += "?preset=" + i.getThumbPreset();
                    	imageLoader.DisplayImage(url, token, image, R.drawable.bigphoto_thumbnail, false, false, true);                		
                    	x++;
                	}
                }
            }

            View info = findViewById(R.id.entryInfoButton);
            info.setOnClickListener(new InfoEntryClickListener(this, this.entry, this.token));

            View share = findViewById(R.id.entryShareButton);
            share.setOnClickListener(new ShareEntryClickListener(this, this.entry));

            // This runs only in the branch where the children list loaded, so the edit button is
            // wired only in that case.
            initRightButton(R.drawable.wijzig_btn);
        }
	}

}
