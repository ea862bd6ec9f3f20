/*
 * Shows an image in a crop view with a fixed aspect ratio and returns the cropped result as a file
 * path. onCreate reads the source path, ratio and options from the launching intent and loads the
 * bitmap either through ImageLoader or straight from the file. It then scales the bitmap down and
 * sets up three buttons: swap the ratio, rotate the image, and crop. Cropping saves to the media
 * store when external storage is mounted, otherwise to a private app file, then finishes with
 * RESULT_OK and the path in "resultImagePath". Any error shows a dialog and finishes without
 * setting a result.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

public class ImageCropper extends Activity {

	private static final int ON_TOUCH = 1;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_DEGREES = 90;

	/**
	 * The default of 10 by 10 applies only without extras; with extras, a missing aspectX or
	 * aspectY reads as 0.
	 */
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private Bitmap croppedImage;
	/**
	 * Holds the content URI string returned by the media store insert.
	 */
	private String imageUrl = "";
	private String fileUrl, tmpUrl="";
	private Boolean getCachedBitmap=false, rotateRatio=false;
	Bitmap imageToCrop = null;

	/**
	 * Save instance level.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Stores the current ratios, including any swap made with the rotate-selection button, so
		// a recreated activity keeps the same selection shape.
		bundle.putInt(ASPECT_RATIO_X, this.mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, this.mAspectRatioY);
	}

	/**
	 * Restore instance level.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		// This runs after onCreate, so saved ratios replace the ones read from the extras, in the
		// crop view as well.
		super.onRestoreInstanceState(bundle);
		this.mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		this.mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
		((CropImageView) findViewById(R.id.crop_imageview)).setAspectRatio(mAspectRatioX, mAspectRatioY);
	}

	/**
	 * Decode the resource stream from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	    
		setContentView(R.layout.cropper);
		final CropImageView cropImageView = (CropImageView) findViewById(R.id.crop_imageview);
		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mAspectRatioX = extras.getInt("aspectX");
			mAspectRatioY = extras.getInt("aspectY");
			rotateRatio = extras.getBoolean("rotateRatio");
			getCachedBitmap = extras.getBoolean("getCachedBitmap");
			fileUrl = extras.getString("imageUrl");
			tmpUrl = extras.getString("tmpUrl");
			// With getCachedBitmap, imageUrl is passed to ImageLoader as a URL. Otherwise it is a
			// file path, decoded at ARGB_8888.
			if(getCachedBitmap){
				ImageLoader imageLoader = ImageLoader.getImageLoader(this);
				imageToCrop = imageLoader.getBitmapFromUrl(fileUrl);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Config.ARGB_8888;
				imageToCrop = BitmapFactory.decodeFile(fileUrl, options);
			}
			// Either load may yield null, and scaleBitmap passes null through unchanged.
			imageToCrop = scaleBitmap(imageToCrop);
			cropImageView.setImageBitmap(imageToCrop);
		}

		cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		cropImageView.setGuidelines(ON_TOUCH);
		// A fixed ratio lets the user move and resize the selection but not change its shape,
		// except through the swap button.
		cropImageView.setFixedAspectRatio(true);

		/**
		 * Button to toggle between portrait and landscape mode (meaning swapping the aspect ratios)
		 */
		ImageView rotateSelectionButton = (ImageView) findViewById(R.id.btn_rotate_selection);
		if(rotateRatio) {
			rotateSelectionButton.setVisibility(View.VISIBLE);

			rotateSelectionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the ratio's width and height; for example, 4:3 becomes 3:4.
					int tempX = mAspectRatioX;
					mAspectRatioX = mAspectRatioY;
					mAspectRatioY = tempX;
					cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
				}
			});
		} else {
			rotateSelectionButton.setVisibility(View.INVISIBLE);
		}

		/**
		 * Button to rotate the image 90 degrees
		 */
		ImageView rotateButton = (ImageView) findViewById(R.id.btn_rotate);
		rotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_DEGREES);
			}
		});

		final Activity activity = this;
		final Button cropButton = (Button) findViewById(R.id.btn_crop);
		cropButton.setOnClickListener(new OnClickListener() {
			// Only the first click does anything. The flag is cleared even when cropping fails, so
			// later clicks are ignored and the button stays disabled.
			Boolean firstClick = true;
			@Override
			public void onClick(View v) {
				if(firstClick) {
					cropButton.setText("...Even geduld aub...");
					cropButton.setEnabled(false);
					v.invalidate();
					try {
						croppedImage = cropImageView.getCroppedImage();
						// External storage decides where the crop goes: mounted means the media
						// store, anything else a private file.
						Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						String imageFilePath;
						if(isSDPresent) {
							imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), croppedImage, "GroeiGids Afbeelding", "Bijgesneden voor gebruik in de App");
							Uri croppedImageUri = Uri.parse(imageUrl);
							// Turns the content URI from the insert into a file system path
							// through ContentGetter.
							imageFilePath= getRealPathFromURI(croppedImageUri);
						} else {
							imageFilePath = saveToInternalSorage(croppedImage);
						}
						Intent returnIntent = new Intent();
						returnIntent.putExtra("resultImagePath",imageFilePath);
						setResult(RESULT_OK,returnIntent);	
						finish();
					} catch(Exception e){
						// Any failure in cropping, saving or resolving the path shows the crop
						// error. OK closes the activity, and the exception is reported to
						// Crashlytics.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(R.string.crop_error);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						Crashlytics.logException(e);
					}
				}
				firstClick=false;
			}

			private String getRealPathFromURI(Uri contentURI) {
				return ContentGetter.getPath(getApplicationContext(), contentURI);
			}

			// Always writes to the same file, imageDir/GroeiGids.jpg in private app storage, so
			// each crop replaces the last one.
			private String saveToInternalSorage(Bitmap bitmapImage){
				ContextWrapper cw = new ContextWrapper(getApplicationContext());
				File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
				File mypath=new File(directory,"GroeiGids.jpg");

				FileOutputStream fos = null;
				try {           
					fos = new FileOutputStream(mypath);
					// Use the compress method on the BitMap object to write image to the OutputStream
					bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					// onClick shows the crop error instead of handing on a missing or partial file
					throw new RuntimeException(e);
				} finally {
					try {
						if (fos != null) fos.close();
					} catch (Exception e) {}
				}
				return mypath.getAbsolutePath();
			}
		});
	}

	/**
	 * Caps the longer side at 2048 pixels and keeps the ratio with integer math; 4000 by 3000
	 * becomes 2048 by 1536 (3000 * 2048 / 4000). Bitmaps within the limit are returned unchanged.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int MAX_PIXEL_SIZE = 2048;
		if(bitmap!=null) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			System.out.println(width + "x" + height);
			boolean scale = false;
			if( width > MAX_PIXEL_SIZE || height > MAX_PIXEL_SIZE ){
				scale = true;
				if( width > height ){
					height = height * MAX_PIXEL_SIZE / width;
					width = MAX_PIXEL_SIZE;
				} else {
					width = width * MAX_PIXEL_SIZE / height;
					height = MAX_PIXEL_SIZE;              
				}
			}
			if( scale ){
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		return bitmap;
	}
}
