/*
 * Base screen for a form that creates or edits an entry with either photos or a single video, then
 * uploads the media after the entry is saved. onCreate reads the auth token and child id, and the
 * pickers start external activities whose results come back through onActivityResult. Image
 * results may go through the cropper, then addImageToItem, which fills the shared image list, the
 * static imageCounter and the preview strip; video results go through getChosenVideo into the
 * video field. uploadImage or uploadVideo must be given the server's JSON answer carrying the
 * entry id; each starts a background task that posts the media and finishes the activity when
 * done. The button and thumbnail fields are not assigned in this class and must be set before the
 * methods that use them run.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.commonsware.cwac.cam2.CameraActivity;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.ContentGetter;
import nl.talbenix.tjuna.groeigids.utils.ImageConverter;
import nl.talbenix.tjuna.groeigids.utils.ImageCropper;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.ProgressHttpEntityWrapper;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.DeleteImageClickListener;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;
import nl.talbenix.tjuna.groeigids.utils.image.MemoryCache;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Holds the form state shared by the pickers, the upload tasks and the delete actions; the photo
 * and video controls are toggled so that only one kind of media is offered at a time.
 */
public class AddActivity extends Activity {
	
	private static final String TAG = "AddActivity";
	/**
	 * Shared progress dialog: the upload methods and deleteEntry show it, the upload tasks dismiss
	 * it in onPostExecute, and onPause dismisses it so it is not left attached when the screen
	 * goes away.
	 */
	protected ProgressDialog pdialog;
	/**
	 * Auth token read from Prefs in onCreate; sent with the thumbnail and image requests in
	 * prefillMedia and preFillImages.
	 */
	protected String token;
	/**
	 * Taken from Prefs first and from the "childId" intent extra only when Prefs has none; used to
	 * build the post URL for a new entry.
	 */
	protected String childId;
	/** The file the camera writes to; the pickers of this form and its subclasses set it. */
	protected String tmpFile;
	/**
	 * Set by onCreate (only when Prefs has no child id) and again by getPostUrl, which reads the
	 * "entry" extra from it.
	 */
	protected Intent intent;
	/**
	 * Server image to delete when the next picked image replaces it; addImageToItem uses it only
	 * when aboutToRemoveIndex is negative.
	 */
	protected Image aboutToRemoveImage;
	/**
	 * Preview view to take out of the gallery strip before a replacement is added; null means the
	 * next image is a new one and increases imageCounter.
	 */
	protected View aboutToRemoveImageView;
	/**
	 * Position in the image list of a locally picked file to replace; -1 means none, and pickImage
	 * resets it to -1.
	 */
	protected int aboutToRemoveIndex;
	/**
	 * Static, so one permission result is seen by every instance of this form; the permission
	 * callbacks write it.
	 */
	protected static Boolean strPermis = true;
	/**
	 * Local files picked for this entry, in the order they were added; ImageUploadTask posts each
	 * of them.
	 */
	protected ArrayList<File> image;
	/**
	 * Static and public, so it is shared by all instances: reset to 0 in onCreate, set to the
	 * server image count by preFillImages, increased by addImageToItem, and compared with
	 * Prefs.MAX_AMOUNT_OF_IMAGES in pickImage.
	 */
	public static int imageCounter;
	/**
	 * Entry being edited, or null for a new one; getPostUrl fills it from the intent, and
	 * prefillMedia, deleteVideo and deleteEntry need it non-null.
	 */
	protected BaseModel entry;
	/**
	 * Orientation requested before onCreate locked it; stored for later use.
	 */
	private int currentScreen;
	/**
	 * True while VideoUploadTask is posting the video; onPause reads it to tell the user the
	 * upload goes on in the background.
	 */
	protected Boolean uploadingVideo;
	
	// Video buttons
	protected LinearLayout vidAddBtn;
	protected LinearLayout vidDelBtn;
	protected ImageView vidThumb;
	/**
	 * Video chosen in getChosenVideo; uploadVideo needs it non-null to start an upload, and
	 * deleteVideo clears it.
	 */
	protected File video;
	
	// Buttons
	protected LinearLayout imgAddBtn;
	protected LinearLayout imageButton;
	protected LinearLayout videoButton;
	protected LinearLayout coverButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is locked to NOSENSOR so rotating the device while choosing media does
		// not recreate the form; the previous request is kept in currentScreen.
		super.onCreate(savedInstanceState);

		Nammu.init(getApplicationContext());
		
		currentScreen = getRequestedOrientation();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		uploadingVideo = false;
		
		// Both values come from Prefs before any picker or upload can run, since every later
		// network call needs the token.
		token = Prefs.getString(this, "current_auth_token");
		image = new ArrayList<File>();
		// Resetting the static counter here keeps a count from an earlier form from limiting this
		// one.
		imageCounter = 0;
        pdialog = new ProgressDialog(this);
        childId = Prefs.getString(this, "child_id");
        // Starting at -1 and null means the first picked image counts as an addition, not a
        // replacement.
        aboutToRemoveIndex = -1;
        aboutToRemoveImageView = null;

		// The intent extra is only a fallback, so a child id stored in Prefs always takes
		// precedence over the one passed in.
		if (childId == null) {
			
			intent = getIntent();
			if (intent != null) {
				childId = intent.getStringExtra("childId");
			}
		}
		
		//Ask for permissions on M and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The request is answered later through onRequestPermissionsResult, so strPermis as
			// read on the next line holds the value of an earlier result, or its initial true.
			askPermissionStorageAndCam();
			//Check for permissions!
			if(!strPermis){
				return;
			}
		}
	}
	
	/**
	 * When params.entry was set in the intent, we know some data 
	 * and can prefill some form-fields for them.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void prefillMedia(){
		//On Android M or higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//Ask for permissions
			askPermissionStorageAndCam();
			
			//Check for permissions!
			if(!strPermis){
				return;
			}
		}
		
		// Expects entry to be set, as getPostUrl does, and the button and thumbnail fields to be
		// assigned; otherwise these calls throw a NullPointerException. The delete button is shown
		// because editing an entry allows deleting it.
		Button delete = (Button) findViewById(R.id.formButtonDelete);
        delete.setVisibility(View.VISIBLE);
        if (entry.hasVideo()){
        	// Give the user the chance to remove the video
        	videoButton.setVisibility(View.VISIBLE);

        	// Hide photo button
        	imageButton.setVisibility(View.GONE);
        	
        	// FIT_XY with adjustViewBounds stretches the server thumbnail to fill the view.
        	vidThumb.setAdjustViewBounds(true);
        	vidThumb.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        	// The thumbnail is fetched from the media server for this entry id with the horizontal
        	// preset, and the placeholder drawable shows until it loads.
        	String url = Prefs.MEDIA_BASE_URL + Prefs.URL_GET_VIDEO_THUMB + entry.getEntry_id() +  "?preset=horizontal";
        	ImageLoader imageLoader=ImageLoader.getImageLoader(this);
        	imageLoader.DisplayImage(url, token, vidThumb, R.drawable.bigphoto_thumbnail, false, false, true);
        	// setVideo(true) also hides the photo button and shows the delete control instead of
        	// the add control.
        	setVideo(true);
        }
        // Runs after the video branch, so an entry with both a video and images ends with the
        // photo button visible and the video button gone.
        if (entry.getImages() != null && entry.getImages().size() > 0) {
        	// show the photo button for the user to add more
        	imageButton.setVisibility(View.VISIBLE);

        	// Hide video button
        	videoButton.setVisibility(View.GONE);

        	preFillImages(entry.getImages()); // prefill images
        }
	}
	
	/**
	 * Builds the path the form posts to and, as a side effect, loads entry from the "entry" extra.
	 * Example: childId "5" with no entry gives "kind/postEntry/5"; an entry with id 12 gives
	 * "kind/editEntry/12".
	 */
	protected String getPostUrl() {
		String url = "kind/postEntry/" + childId;
		intent = getIntent();
		entry = (BaseModel)intent.getSerializableExtra("entry");
		if (entry != null) {
			url = "kind/editEntry/" + entry.getEntry_id();
		}
		return url;
	}

	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            
            if (requestCode == Prefs.RESULTCODE_VIDEO_CHOSEN){
                //Returned from Video Gallery
                getChosenVideo(data);
            }else if (requestCode == 27) { 

                //Returned from camera activity
                String imageFilePath = "";
                File imgFile = null;
                // The camera writes to tmpFile and returns no data URI, so a missing URI means the
                // photo came from the camera; a URI means it was chosen from the gallery.
                if (data == null || data.getData() == null) {
                    //Camera
                    imgFile = new File(tmpFile);
                    imageFilePath = imgFile.getAbsolutePath();
                } else {
                    //Gallery
                    Uri selectedImageURI = data.getData();
                    if (selectedImageURI != null) {
                        // If the URI cannot be resolved to a file path, imgFile stays null and the
                        // failure toast below is shown.
                        imageFilePath = getRealPathFromURI(selectedImageURI);
                        if (imageFilePath != null) {
                            imgFile = new File(imageFilePath);
                        }
                    }
                }
                
                // Copied to a final local so the dialog listeners below can use it.
                final String imagePath = imageFilePath;

                //Check that the image we have is not bigger than 10Mb
                if (imgFile == null) {
                    Toast.makeText(getApplicationContext(), R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
                } else if (imgFile.length() < Prefs.MAX_IMAGE_SIZE) {
                    // Only images under Prefs.MAX_IMAGE_SIZE bytes reach this dialog. Yes sends
                    // the image to the cropper with request code 14, whose result returns here and
                    // goes to addImageToItem; No adds the uncropped file at once.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.confirm_image_crop);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            doCrop(14, imagePath, Prefs.ITEM_CROP_X, Prefs.ITEM_CROP_Y, false, true);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            addImageToItem(imagePath);
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.image_too_big, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 14) {
                //Returned from crop image
                //Retrieve the cropped image path
                String imageFilePath = data.getExtras().getString("resultImagePath");
                addImageToItem(imageFilePath);
            }
        }else{
            Toast.makeText(getApplicationContext(), R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Method that converts the contentURI provided by the client 
	 * (path of file that is used) to a file location.
	 */
	protected String getRealPathFromURI(Uri contentURI) {
	    return ContentGetter.getPath(this,contentURI);
	}

    public  void pickImage(View view) {
		// Locks portrait for the capture; onCreate's NOSENSOR lock is replaced by this one.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Clearing the replacement fields makes the image picked next count as a new one in
		// addImageToItem.
		aboutToRemoveIndex = -1;
		aboutToRemoveImageView = null;

		// Allows a new image only below the maximum count, so with a maximum of 5 the fifth image
		// is allowed when 4 are present and the sixth pick shows the limit dialog instead.
		if (imageCounter < Prefs.MAX_AMOUNT_OF_IMAGES) {
			// The capture file name uses Unix seconds, for example groeigids_1700000000.jpg in the
			// public Pictures folder; two captures in the same second would get the same name.
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();

			File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			tmpFile = picturesPath + "/groeigids_" + ts + ".jpg";
			// The camera activity writes straight to tmpFile without a confirm step and adds the
			// photo to the media store.
			Intent cameraIntent  = new CameraActivity.IntentBuilder(this)
					.skipConfirm()
					.to( new File(tmpFile) )
					.updateMediaStore()
					.build();


			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);

			String pickTitle = getString(R.string.choose_media); //Select picture from...
			Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
			chooserIntent.putExtra(
					Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { 
							cameraIntent
					}
			);                
			startActivityForResult(chooserIntent, 27); // return to this activity to continue there
        } else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_reached_maximum_images);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	/**
	 * Adds a scaled, center-cropped preview of the image
	 * at the given path to the wrapper.
	 * @param imageFilePath
	 * @param wrapper
	 */
	@SuppressWarnings("deprecation")
	protected void setImage(String imageFilePath, LinearLayout wrapper, Boolean cover) {
        try{
    		ImageView temp = new ImageView(this);
			int theHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					Prefs.DETAIL_IMAGE_SIZE, getResources().getDisplayMetrics());

			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					theHeight, theHeight);
			// These margins are in raw pixels, not dp.
			params.setMargins(10, 10, 10, 10);
			temp.setLayoutParams(params);

			int padding = 0;

			temp.setPadding(padding, padding, padding, padding);

			temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bm = BitmapFactory.decodeFile(imageFilePath);
			
			//Deze loopende approach zorgt er voor dat ALLE camera resultaten zowel landscape
			//als portrait gelijk centreren in de frames
			bm = ImageConverter.scaleCenterCrop(bm, theHeight, theHeight);
				
            // The bitmap is handed to ImageLoader to set on the view, with the placeholder
            // drawable as fallback.
            ImageLoader imageLoader = ImageLoader.getImageLoader(this);
            imageLoader.DisplayBitmap(bm, temp, R.drawable.bigphoto_thumbnail, true);


			wrapper.addView(temp); // add to wrapper
            }catch(Exception e){
                Toast.makeText(getApplicationContext(), R.string.image_error, Toast.LENGTH_SHORT).show();
                Crashlytics.logException(e);
            }
	}
	
	/**
	 * Shows images already stored on the server for an edited entry. Setting imageCounter to their
	 * count makes pickImage's limit include them.
	 */
	protected void preFillImages(ArrayList<Image> images) {
		if (images != null && images.size() > 0) {
			imageCounter = images.size();
			LinearLayout wrapper = (LinearLayout) findViewById(R.id.detailGalleryWrapper);
			ImageView imageView;
			ImageView deleteButton;
			FrameLayout layer;
			for (Image i : images) {
				// Each image gets its own inflated layout with a delete button wired to that image
				// and the entry.
				layer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.delete_image, null);
				imageView = (ImageView) layer.findViewById(R.id.imageContainer);
				deleteButton = (ImageView) layer.findViewById(R.id.imageDeleteButton);
				
				deleteButton.setOnClickListener(new DeleteImageClickListener(this, i, entry));
	
				int theHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						Prefs.DETAIL_IMAGE_SIZE, getResources().getDisplayMetrics());
				// Same dp-to-pixel size as setImage, so server and local previews match.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(theHeight, theHeight);
		
				imageView.setLayoutParams(params);
				ImageLoader imageLoader = ImageLoader.getImageLoader(this);
				// The entry preset is asked for by query parameter, and the auth token is passed
				// with the request.
				String url = i.getUrl() + "?preset=entry";
				imageLoader.DisplayImage(url, token, imageView, R.drawable.bigphoto_thumbnail, true, false, true);
				wrapper.addView(layer);
			}
		}
	}

	/**
	 * Helper method called from crop, add image etc..
	 * The more general version
	 * This will call the ImageCropper activity.
	 * @param intentCode
	 * @param imageFilePath
	 */
	protected void doCrop(int intentCode, String imageFilePath, int aspectX, int aspectY, 
			Boolean getCachedBitmap, Boolean rotateRatio) {
		Intent cropIntent = new Intent(this, ImageCropper.class);
		cropIntent.putExtra("imageUrl", imageFilePath);
		cropIntent.putExtra("getCachedBitmap", getCachedBitmap);
		cropIntent.putExtra("rotateRatio", rotateRatio);
		cropIntent.putExtra("aspectX", aspectX);
		cropIntent.putExtra("aspectY", aspectY);
		startActivityForResult(cropIntent, intentCode);
	}
	
	/**
	 * Shared method for adding an image to an entry 
	 * (when pressing add photo and when pressing replace image)
	 * 
	 * @param imageFilePath
	 */
	protected void addImageToItem(String imageFilePath) {
		
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.detailGalleryWrapper);
		// first remove existing image (previous click on replace image)
		if (aboutToRemoveImageView != null) {
			wrapper.removeView(aboutToRemoveImageView);
			// The size check avoids removing from an empty list; the index must still be within
			// the list.
			if (aboutToRemoveIndex >= 0 && image.size() > 0) {
				// remove the temp image
				image.remove(aboutToRemoveIndex);
				aboutToRemoveIndex = -1;
			} else if (aboutToRemoveImage != null) {
				String message = getResources().getString(R.string.waiting_removing_image);
				final ProgressDialog pdialog = new ProgressDialog(this);
				pdialog.setCancelable(false);
				pdialog.setMessage(message);

				String url = "image/deleteImage/" + aboutToRemoveImage.getId();
				Communicator.getMedia(this, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						pdialog.dismiss();
						entry.removeImage(aboutToRemoveImage);
						aboutToRemoveImage = null;
					}
				});
			}
		} else {
			imageCounter++;
		}
		// Appended in both cases, so a replaced local image ends up at the end of the list instead
		// of at its old index.
		image.add(new File(imageFilePath)); // add to our array

		//Now hide the video button portion
		videoButton.setVisibility(View.GONE);

		setImage(imageFilePath, wrapper, false); // in this method we add the image to the wrapper
	}

	/**
	 * Expects the JSON answer from saving the entry, with the entry id in "result". RESULT_OK is
	 * set before anything else, so the caller gets OK even if the upload later fails. With no
	 * picked images the form closes at once; otherwise the non-cancelable dialog stays up until
	 * ImageUploadTask finishes and closes the form.
	 */
	protected void uploadImage(JSONObject jsonObject) {
		setResult(RESULT_OK);
		if (!(image == null || image.size() <= 0)) {
			String entry_id = null;
			try {
				// The server's "result" field carries the entry id. If it is missing, nothing is
				// uploaded and the user is told.
				entry_id = jsonObject.getString("result");
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
			}
			if (entry_id != null) {
                String message = getResources().getString(R.string.waiting_adding_image);
                pdialog.setCancelable(false);
                pdialog.setMessage(message);
                pdialog.show();
                // The task is given the list itself, so it posts whatever files the list holds
                // when it runs.
                new ImageUploadTask(entry_id, image).execute();
            }

		} else {
			finish();
		}
	}
    
    
    public void pickVideo(View v){
        // When the edited entry already has a server video, the user must confirm before a new one
        // is chosen; a new entry or one without video goes straight to the chooser.
        if (entry != null && entry.hasVideo()){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_reached_maximum_videos);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					chooseVideoSource();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
        }else{
        	chooseVideoSource();
        }

    }
    
    /**
     * Offers mp4 files from the gallery with a camera capture as an extra choice; both results
     * arrive with RESULTCODE_VIDEO_CHOSEN. The 30 second cap on capture matches the limit in
     * legitDuration.
     */
    public void chooseVideoSource(){
        String pickTitle = getString(R.string.choose_media); //Select picture from...
        Intent pickIntent = new Intent();
    	pickIntent.setType("video/mp4");
    	pickIntent.setAction(Intent.ACTION_GET_CONTENT);
    	
    	Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//Maximale duur: 30 seconden
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//Video qualiteit: HQ

        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
        chooserIntent.putExtra(
        	    Intent.EXTRA_INITIAL_INTENTS, 
        	    new Intent[] { 
        	                    takeVideoIntent
        	                }
        	           );                
        startActivityForResult(chooserIntent, Prefs.RESULTCODE_VIDEO_CHOSEN);
    }
    
	public void getChosenVideo(Intent data){
		// The large start value makes a video whose path cannot be found fail the size check
		// below. With a null data intent nothing happens and no toast is shown.
		File vidFile = null;
		long filesize = 99999999; //large file size to start with
		if (data != null && data.getData() != null) {
            Uri selectedVidURI = data.getData();
            if (selectedVidURI != null) {
                String vidFilePath = getRealPathFromURI(selectedVidURI);
                if (vidFilePath != null) {
                    vidFile = new File(vidFilePath);
                    filesize = vidFile.length();
                }
            }
            System.out.println(filesize);
            
            // The duration is checked only after the file exists and is small enough, since &&
            // stops at the first false. The same too-big toast is shown for a missing file, a
            // large file or a long video.
            if (vidFile != null && filesize < Prefs.MAX_VIDEO_SIZE && legitDuration(selectedVidURI)) {
                video = vidFile;
            
                //Now hide the imagebutton portion
                if (imageButton != null) {
                	imageButton.setVisibility(View.GONE);
                }

                // The thumbnail is made from the local file at MINI_KIND size; the delete control
                // replaces the add control only when vidThumb exists.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                
                if (vidThumb != null) {
                	vidDelBtn.setVisibility(View.VISIBLE);
                	vidAddBtn.setVisibility(View.GONE);
                	vidThumb.setVisibility(View.VISIBLE);
                	vidThumb.setImageBitmap(thumb);
                }
                      
            } else {
                Toast.makeText(getApplicationContext(), R.string.video_too_big, Toast.LENGTH_LONG).show();
            }
		}	
	}
	/**
	 * The duration metadata is in milliseconds and is truncated to whole seconds before comparing.
	 * So 30,999 ms counts as 30 and is accepted, while 31,000 ms is rejected. A video whose
	 * metadata has no duration is rejected.
	 */
	public boolean legitDuration(Uri uri) {
		// The duration string is read before release, so releasing does not affect the check; the
		// catch handles the IOException that release declares.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(this, uri);
		String time = retriever
		        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (time == null) {
			return false;
		}
		// A non-numeric duration string would throw NumberFormatException here.
		long timeInmillisec = Long.parseLong( time );
		long duration = timeInmillisec / 1000;
		
		return (duration <= 30);
	}
	@SuppressLint("NewApi")
	protected void uploadVideo(JSONObject jsonObject) {
		setResult(RESULT_OK);
		if (video != null) {
			String entry_id = null;
			try {
				entry_id = jsonObject.getString("result");
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
			}
			if (entry_id != null) {
                String message = getResources().getString(R.string.waiting_adding_video);
                pdialog.setCancelable(false);
                pdialog.setMessage(message);
                pdialog.show();
                Toast.makeText(getApplicationContext(), "Foto/Video wordt toegevoegd op de achtergrond, Binnen enkele momenten kun u de video terugvinden in de tijdlijn.", Toast.LENGTH_LONG).show();
                new VideoUploadTask(entry_id, video).execute();
            }

		} else {
			finish();
		}
	}
	
	/**
	 * Asks for confirmation first. On OK the local video is cleared; if the entry has a server
	 * video, video/delete is called and the UI and entry are updated on success, while a failure
	 * shows a message and closes the form. Without a server video only the UI is reset. Requires
	 * entry to be non-null.
	 */
	public void deleteVideo(View v){
		String message = getResources().getString(R.string.waiting_removing_video);
	    final ProgressDialog pdialog = new ProgressDialog(this);
	    pdialog.setCancelable(true);
	    pdialog.setMessage(message);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_video_delete);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				pdialog.show();
				video = null;
				
				if (entry.hasVideo()){
					String url = "video/delete/" + entry.getEntry_id();
					Communicator.getMedia(AddActivity.this, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							setVideo(false);
							pdialog.dismiss();
							entry.setHasVideo(false);
						}
						
						@Override
						public void onFailure(Throwable e, JSONObject response) {
							Toast.makeText(getApplicationContext(), "Video verwijderen mislukt, probeer het later opnieuw.", Toast.LENGTH_LONG).show();
							finish();
						}
					});
				}else{
					setVideo(false);
	            	pdialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Toggles the video controls and the photo button together: true shows the thumbnail and
	 * delete control and hides photo and add-video; false does the opposite.
	 */
	public void setVideo(Boolean vidExists){
		if (vidExists){
			//Hide the photo button
            imageButton.setVisibility(View.GONE);
            vidThumb.setVisibility(View.VISIBLE);
            vidDelBtn.setVisibility(View.VISIBLE);
            vidAddBtn.setVisibility(View.GONE);
		}else{
			// Show the photo button and the add video button
            imageButton.setVisibility(View.VISIBLE);
            vidThumb.setVisibility(View.GONE);
            vidDelBtn.setVisibility(View.GONE);
            vidAddBtn.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Requires entry, so it is only meaningful when editing. The activity closes only after the
	 * server confirms the delete; a failed delete is told and leaves the form open.
	 */
	public void deleteEntry(View view) {
        // The dialog text is set up front but shown only after the user confirms.
        String message = getResources().getString(R.string.waiting_removing_entry);
        pdialog.setCancelable(false);
        pdialog.setMessage(message);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_entry_delete);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				pdialog.show();
				String url = "kind/deleteEntry/" + entry.getEntry_id();
				// Uses Communicator.get with the deleteEntry path, not the media call used for
				// images and videos.
				Communicator.get(AddActivity.this, url, new RequestParams(), new BaseJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						pdialog.dismiss();
						finish();
					}

					@Override
					public void onFailure(Throwable t, String response) {
						Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
						pdialog.dismiss();
					}
				});
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(pdialog != null){
			pdialog.dismiss();
			//When User leaves App and we started video uploading
			if(uploadingVideo){
				Toast.makeText(getApplicationContext() , "Foto/Video wordt toegevoegd, binnen enkele ogenblikken kunt u het item terugvinden in de tijdlijn." , Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to tmpFile; a recreation while it is open must not lose the path.
		outState.putString("tmpFile", tmpFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the capture path so that a camera result arriving after the activity was
		// recreated can still find the file in onActivityResult.
		tmpFile = savedInstanceState.getString("tmpFile");
	}
    
    
    /**
     * Asks for storage read, storage write and camera together. The answer comes back later
     * through onRequestPermissionsResult, which hands it to Nammu, and the callback writes the
     * static strPermis. On refusal the media buttons are hidden; each is null-checked because a
     * form may not have all of them.
     */
    public void askPermissionStorageAndCam(){
    	// Ask at runtime!
        String[] permissions = new String[]{
	            Manifest.permission.READ_EXTERNAL_STORAGE,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE,
	            Manifest.permission.CAMERA};
        
	      Nammu.askForPermission(this, permissions, new PermissionCallback() {
	          @Override
	          public void permissionGranted() {
	        	  //Functionality to be performed when permission is Granted.

	        	  strPermis = true;
	          }
	          
	          @Override
	          public void permissionRefused() {
	              //Functionality to be performed when permission is Refused.
	        	  Toast.makeText(AddActivity.this, R.string.no_permissions, Toast.LENGTH_LONG).show();
	        	  //Remove buttons after permission refusal
	        	  if (imageButton != null) {
	        		  imageButton.setVisibility(View.GONE);
	        	  }
	        	  if (videoButton != null) {
	        		  videoButton.setVisibility(View.GONE);
	        	  }
	        	  if (coverButton != null) {
	        		  coverButton.setVisibility(View.GONE);
	        	  }
	        	  strPermis = false;
	          }
	       });
    }
    
    //Forwards permission results to Nammu
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], 
                                           int[] grantResults) {
        // Without this forwarding the Nammu callbacks in askPermissionStorageAndCam would never
        // run.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
	@SuppressLint("NewApi")
	/**
	 * Inner class which will send the video in the background.
	 * This inner class reduce sizes and perform the long-running task of uploading the video
	 */
	private class VideoUploadTask extends AsyncTask<Void, Void, String> {
		private String entry_id;
        protected File video;
        protected NotificationCompat.Builder mBuilder;
        private ImageLoader imageLoader;
		protected String notTitle;
		protected int notId;
		
		public VideoUploadTask(String entry_id, File video) {
			this.entry_id = entry_id;
			this.video = video;
			// The title includes the entry id so notifications for different entries can be told
			// apart.
			this.notTitle = "GroeiGids Video " + this.entry_id;
			// The current time truncated to int serves as this task's notification id, so each
			// update replaces this task's notification instead of adding a new one.
			this.notId = (int) System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<JSONObject> result = new ArrayList<JSONObject>();
			

		    this.startNotification();
	    	// Compress and upload the video
			String outputFilePath = Environment.getExternalStorageDirectory() + "/groeigids/gg_" + this.video.getName();
			// ffmpeg writes into this folder but does not make it
			new File(outputFilePath).getParentFile().mkdirs();
			
			Boolean tryUpload = false;
	    	
			// Example: a 50,000,000-byte video is compressed first and the output file is uploaded
			// instead; a 30,000,000-byte video is uploaded as it is.
			if (this.video.length() > 40000000){
		    	this.updateNotification("Video aan het comprimeren", true, 0.0f);
		    	tryUpload = this.compressVideo(this.video.getAbsolutePath(), outputFilePath);
	    	
		    	// The output file replaces the original even when compression failed; tryUpload
		    	// then stays false and nothing is posted.
		    	this.video = new File(outputFilePath);
		    	this.updateNotification("Video gecomprimeerd! :D", false, 0.0f);
			}
			else{
				tryUpload = true;
			}
			
			if (tryUpload){
	    		try{
			    	// Upload the video
			    	this.updateNotification("Video aan het uploaden", true, 0.0f);
			    	
			       	HttpClient httpClient = new DefaultHttpClient();
			       	HttpContext localContext = new BasicHttpContext();
			       	String url = Prefs.MEDIA_BASE_URL + Prefs.URL_PUT_VIDEO + entry_id;
			        System.out.println(url);
			       	HttpPost httpPost = new HttpPost(url);

					// Browser-compatible multipart with the video file, the token under "tst" and
					// "returnformat" set to json.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (this.video != null) {
			                entity.addPart("video", new FileBody(this.video, "video/*"));
					}

			        entity.addPart("tst", new StringBody(Prefs.getString(getApplicationContext(), "current_auth_token")));
			        entity.addPart("returnformat", new StringBody("json"));
			        
			        // Set just before the post so onPause can tell the user the upload goes on; it
			        // is cleared after the response is read.
			        uploadingVideo = true;
			        ProgressHttpEntityWrapper.ProgressCallback progressCallback = new ProgressHttpEntityWrapper.ProgressCallback() {
			          @Override
			          public void progress(float progress) {
			              updateNotification("Video aan het uploaden", true, progress);
			          }
			        };
			        
			        // The wrapper reports upload progress through the callback, which updates the
			        // notification bar while the body is being sent.
			        httpPost.setEntity(new ProgressHttpEntityWrapper(entity, progressCallback));
			        
			        HttpResponse response = httpClient.execute(httpPost, localContext);
			        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			        String sResponse;

			        // Only the first line of the response is read and parsed as JSON; an empty or
			        // non-JSON line adds nothing to the result.
			        sResponse = reader.readLine();
			        reader.close();
			        httpClient.getConnectionManager().shutdown();
			    	this.updateNotification("Video geupload! :D", false, 0.0f);
					uploadingVideo = false;
					// Shown through ToastLooper because this code runs on the background thread.
					ToastLooper("Video toegevoegd.");
					
			        if (sResponse != null && !sResponse.isEmpty()) {
			        	JSONObject videoResponse;
						try {
							videoResponse = new JSONObject(sResponse);
							result.add(videoResponse);
						} catch (Exception e) {
							// Do nothing, no valid json
						}
			        }
			        NotificationManager mNotificationManager =
			                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			        
			        // Clearing the loader's cache makes views show fresh media from the server
			        // after the upload.
			        imageLoader = ImageLoader.getImageLoader(getApplicationContext());
			        imageLoader.clearCache();
			        
		        }
		        catch (Exception e){
		            // Any failure in building or sending the request ends here with a failed
		            // message and a full, non-moving bar.
		            this.updateNotification("Video uploaden mislukt, probeer opnieuw", false, 0.0f);
		        }
			}else{
	    		this.updateNotification("Video compressie mislukt, probeer opnieuw", false, 0.0f);
			}

	        // Runs whether or not the upload worked, so the entry's video thumbnail is fetched
	        // again next time.
	        String url = Prefs.MEDIA_BASE_URL + Prefs.URL_GET_VIDEO_THUMB + entry_id +  "?preset=horizontal";
	        
	        MemoryCache mem = new MemoryCache();
	        mem.clearCoverImage(url);	        
	        
	        // Each parsed response becomes one element of a JSON array string, which is passed to
	        // onPostExecute.
	        JSONArray jArray = new JSONArray(result);
			return jArray.toString();
		}
		
		@Override
	    protected void onPostExecute(String sResponse) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			finish();
		}
		
		private int getNotificationIcon() {
		    // From Lollipop on, the silhouette icon is used as the small icon; earlier versions
		    // use the launcher icon.
		    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		    return useWhiteIcon ? R.drawable.icon_silhouete : R.drawable.ic_launcher;
		}
		
		/**
		 * Must run before updateNotification, which uses mBuilder. Tapping the notification opens
		 * GroeiPad with its parent back stack, and the bar starts indeterminate.
		 */
		protected void startNotification() {
			this.mBuilder = new NotificationCompat.Builder(getApplicationContext())
		    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
	                R.drawable.ic_launcher))
		    .setSmallIcon(this.getNotificationIcon())
		    .setContentTitle(this.notTitle)
		    .setContentText("Video upload starten.");
			
			
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(getApplicationContext(), GroeiPad.class);
			
			// The stack builder object will contain an artificial back stack for the started Activity.
			// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(GroeiPad.class);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
			this.mBuilder.setContentIntent(resultPendingIntent);
			this.mBuilder.setProgress(100, 0, true);
			NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// notId allows you to update the notification later on.
			mNotificationManager.notify(notId, mBuilder.build());
			
		}
		
		/**
		 * loading false gives a full 100 of 100 bar; loading with progress 0 or less gives an
		 * indeterminate bar; otherwise progress is cut to an int, so 42.7 shows as 42 of 100.
		 */
		protected void updateNotification(String text, Boolean loading, float progress){
	     // notId allows you to update the notification later on.
			NotificationManager mNotificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			this.mBuilder.setContentText(text);
			if (loading == true) {
				System.out.println(progress);
				if (progress <= 0){
					this.mBuilder.setProgress(0, 0, true);
				}
				else{
					this.mBuilder.setProgress(100, (int) progress, false);
				}
			} else {
				this.mBuilder.setProgress(100, 100, false);
			}
			mNotificationManager.notify(this.notId, this.mBuilder.build());
			
		}
		
		/**
		 * Re-encodes to 1280x720 at 25 fps with H.264 and copies the audio unchanged. The return
		 * value is true only when ffmpeg exits with 0 and the output file exists; a non-zero exit
		 * or a caught exception gives false, so nothing is uploaded.
		 */
		public Boolean compressVideo(String inputFilePath, String outputFilePath){
			// Re-encode the video to 1280x720 at 25 fps with H.264, keeping the audio as is
	        final Clip clip_in = new Clip(inputFilePath);
	
	        File fileAppRoot = new File(getApplicationInfo().dataDir);
	        
	        final Clip clip_out = new Clip(outputFilePath);
	        // A one-element array because the anonymous callback can only capture final locals; it
	        // writes the result into the array and the method returns what it holds after
	        // processVideo returns.
	        final Boolean[] compressed = {false};
	        clip_out.videoFps ="25";
			clip_out.width = 1280;
			clip_out.height = 720;
	        clip_out.videoCodec = "libx264";
	        clip_out.audioCodec = "copy";
	        
			try {
				final FfmpegController fc;
				fc = new FfmpegController(AddActivity.this,fileAppRoot);
				fc.processVideo(clip_in, clip_out, false, new ShellUtils.ShellCallback() {
					
					@Override
					public void shellOut(String msg) {
					}
					
					@Override
					public void processComplete(int exitValue) {
						// A non-zero exit updates the notification and leaves compressed false; a
						// zero exit counts only if the output file really exists.
						if( exitValue != 0) {
							System.err.println("concat non-zero exit: " + exitValue);
							System.out.println("ffmpeg Compilation error. FFmpeg failed");
							System.out.println("ffmpeg Success file:" + outputFilePath);
				        	updateNotification("Video compressie mislukt, Probeer de video opnieuw te uploaden", false, 0.0f);
							return;
						}
						else if (new File(outputFilePath).exists()) {
							System.out.println("ffmpeg Success file:" + outputFilePath);
							compressed[0] = true;
						}
						
					}
				});
				
	        }catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return compressed[0];
		}
		
		/**
		 * Shows a toast from a background thread by giving a new thread its own Looper. The idle
		 * handler counts idle calls and quits that Looper on the second one, so the thread ends
		 * once the toast has been queued, and returning false removes the handler.
		 */
		public void ToastLooper(final String toastText){
			Thread  th = new Thread() {
				
				@Override
				public void run() {
					Looper.prepare();
					MessageQueue queue = Looper.myQueue();
					 
					queue.addIdleHandler(new MessageQueue.IdleHandler() {
					    int mReqCount = 0;
					    @Override
					    public boolean queueIdle() {
					        if (++mReqCount == 2) {
					        	
					            Looper.myLooper().quit();
					            return false;
					        }
					        return true;
					    }
					});
	                Toast.makeText(AddActivity.this, toastText, Toast.LENGTH_SHORT).show();
					Looper.loop(); //this will stop
				}
			}; 

			
			th.start();
			
		}
	}
	
	/**
	 * Inner class which will upload multiple images
	 * all in the background.
	 * This method will look much like that of video uploading,
	 * although in this scenario we do expect uploading multiple images at once
	 */
	private class ImageUploadTask extends AsyncTask<Void, Void, String> {
		private String entry_id;
        protected ArrayList<File> images;
        private ImageLoader imageLoader;

		public ImageUploadTask(String entry_id, ArrayList<File> images) {
			this.entry_id = entry_id;
			this.images = images;
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<JSONObject> result = new ArrayList<JSONObject>();
		       // Each file is decoded, scaled to at most 2048 px on its longer side and re-encoded
		       // as JPEG at quality 80 before sending, so the original file is never sent as is.
		       for (File f : images) {
		        try {
		        String path = f.getAbsolutePath();
		        HttpClient httpClient = new DefaultHttpClient();
		        HttpContext localContext = new BasicHttpContext();
		        HttpPost httpPost = new HttpPost(Prefs.MEDIA_BASE_URL + Prefs.URL_POST_IMAGE + entry_id);
                
		        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = scaleBitmap(bitmap);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                byte[] data = bos.toByteArray();
		        
		        entity.addPart("tst", new StringBody(Prefs.getString(getApplicationContext(), "current_auth_token")));
		        entity.addPart("returnformat", new StringBody("json"));
		        entity.addPart("image", new ByteArrayBody(data, "myImage.jpg"));
		        httpPost.setEntity(entity);

		        HttpResponse response = httpClient.execute(httpPost, localContext);
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		        String sResponse;
                sResponse = reader.readLine();
                reader.close();
                httpClient.getConnectionManager().shutdown();
                
                // A null first line means no answer body: no toast is shown and nothing is added
                // to the result; a non-JSON line throws and lands in the catch.
                if (sResponse != null) {
                	// Toasts must be shown from the UI thread
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			Toast.makeText(getApplicationContext(), "Foto toegevoegd.", Toast.LENGTH_SHORT).show();
                		}
                	});
                    JSONObject imageResponse = new JSONObject(sResponse);
                    result.add(imageResponse);
                    
                    imageLoader = ImageLoader.getImageLoader(getApplicationContext());
                    imageLoader.clearCache();
                }
		        }
		        catch (Exception e){
		            // Toasts must be shown from the UI thread
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    Toast.makeText(getApplicationContext(), R.string.failed_message, Toast.LENGTH_LONG).show();
		                }
		            });
		        }
		       }
		        
		       JSONArray jArray = new JSONArray(result);
		       return jArray.toString();
		}
		
		@Override
		protected void onProgressUpdate(Void... params) {
			
		}
		
		@Override
	    protected void onPostExecute(String sResponse) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
			finish();
		}
		
		/**
		 * Method that handles the resizing of the image
		 * based on the width and height
		 * @param bitmap
		 * @return
		 */
        private Bitmap scaleBitmap(Bitmap bitmap) {
            if(bitmap != null){
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                System.out.println(w +"x"+h);
                boolean hasChanged = false;
                int preferedSize = 2048;

                if(w > preferedSize || h > preferedSize){
                    hasChanged = true;
                    if(w > h){
                        h = (h * preferedSize)/w;
                        w = preferedSize;
                    }
                    else {
                        w = (w * preferedSize)/h;
                        h = preferedSize;
                    }
                }

                if(hasChanged)
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            return bitmap;
        }
	}
}
