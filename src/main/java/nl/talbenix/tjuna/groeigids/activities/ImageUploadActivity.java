/*
 * Lets a screen replace a child's profile or cover image. A click listener asks for storage and
 * camera permissions where needed and opens a chooser that offers the gallery and a camera writing
 * to tmpFile. The chooser result (request code 25 for profile, 26 for cover) leads to a crop
 * prompt. Cropping runs ImageCropper under code 16 or 15, and skipping the crop goes straight to
 * upload with those same codes. The file is posted to the api for childId; on success its cache
 * entry is cleared and the picture views and childMenu are reloaded through LoadChildren. The view
 * fields are only read here, and a null image view is skipped after upload.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.cam2.CameraActivity;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.data.LoadChildren;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.ContentGetter;
import nl.talbenix.tjuna.groeigids.utils.ImageCropper;
import nl.talbenix.tjuna.groeigids.utils.PathUtil;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Base activity for all activities that allow the user to change an image.
 * It starts the camera or gallery, optionally crops the image and uploads it to the api.
 */
public class ImageUploadActivity extends Activity {
    /**
     * Child whose image is uploaded; when it is null, it is read from the "child_id" preference
     * just before upload.
     */
    protected String childId;
    /**
     * Created only in the crop-result branch, so an upload that skipped cropping may find it null
     * or already dismissed, which every dismiss check allows for.
     */
    protected ProgressDialog pdialog;
    protected ImageView coverPicture;
    protected ImageView profilePicture;
    protected ListView childMenu;
    /**
     * Absolute path the camera writes its photo to. It is set in choosePic before the chooser
     * opens and used when the result carries no Uri.
     */
    protected String tmpFile;

    private static final int REQUEST_PORTRAIT_RFC = 1337;
    private static final int REQUEST_PORTRAIT_FFC = 1338;
    private static final int REQUEST_LANDSCAPE_RFC = 1339;
    private static final int REQUEST_LANDSCAPE_FFC = 1340;
    private static final int RESULT_PERMS_ALL = 1341;

    protected void onDestroy() {
        childId = null;
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that arrives after this screen was recreated.
        outState.putString("tmpFile", tmpFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework passes a non-null bundle here, so no null check is needed before reading
        // the saved camera path.
        tmpFile = savedInstanceState.getString("tmpFile");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Routes every result through the four-argument overload below.
        onActivityResult(requestCode, resultCode, data, (ListView) null);
    }

    protected void onActivityResult(final int requestCode, int resultCode, final Intent data, ListView lv) {
        // A return from the edit screen closes this screen too, skipping the menu refresh and any
        // image handling.
        if (requestCode == Prefs.RESULTCODE_ACTIVITY_EDIT) {
            finish();
            return;
        }

        // Every other result, including cancelled ones, refreshes the child menu first.
        updateChildMenu();

        // Codes 25 (profile) and 26 (cover) come from the chooser started in choosePic.
        if (resultCode == RESULT_OK && (requestCode == 25
                || requestCode == 26)) {
            //Ask the user whether the image should be cropped
            String imageFilePath = "";
            // A gallery pick returns a content Uri that is resolved to a file path. A camera
            // capture returns no Uri, so the path stored in tmpFile is used instead.
            if (data != null && data.getData() != null) {
                Uri selectedImageURI = data.getData();
                if (selectedImageURI != null) {
                    imageFilePath = getRealPathFromURI(selectedImageURI);
                }
            } else {
                imageFilePath = this.tmpFile;
            }
            if (imageFilePath == null) {
                // The picked Uri names no file (ContentGetter gives null).
                Toast.makeText(this, R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
                return;
            }
            // Copied into a final local so the dialog listeners can capture it.
            final String imagePath = imageFilePath;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.confirm_image_crop);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // Profile crops return under code 16 with the profile aspect ratio, and cover
                   // crops return under 15 with the cover ratio.
                   if (requestCode == 25) {
                       doCrop(16, imagePath, Prefs.PROFILE_CROP_X, Prefs.PROFILE_CROP_Y);
                   } else if (requestCode == 26) {
                       doCrop(15, imagePath, Prefs.COVER_CROP_X, Prefs.COVER_CROP_Y);
                   }
               }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Without cropping, the chooser code is mapped to the upload code the crop
                    // path would return. For example, 25 becomes 16, so the profile endpoint is
                    // chosen.
                    int reqCode = requestCode;
                    if (requestCode == 25) {
                        reqCode = 16;
                    } else if (requestCode == 26) {
                        reqCode = 15;
                    }
                   addImageToItem(imagePath, reqCode);
                }
            });
            builder.create().show();
        } else if (resultCode == RESULT_OK && (requestCode == 16
                || requestCode == 15)) {
            // Codes 16 and 15 are ImageCropper results, and the cropped file's path comes back in
            // the "resultImagePath" extra.
            String message = getResources().getString(R.string.waiting_adding_image);
            pdialog = new ProgressDialog(this);
            // The dialog cannot be cancelled and is dismissed when the upload succeeds or fails.
            pdialog.setCancelable(false);
            pdialog.setMessage(message);
            pdialog.show();

            // A recreated instance has no childId, since only tmpFile is saved, so it falls back
            // to the stored preference.
            if (childId == null) {
                childId = Prefs.getString(this, "child_id");
            }

            String imageFilePath = data.getExtras().getString("resultImagePath");
            addImageToItem(imageFilePath, requestCode);
        }
    }

    private String getRealPathFromURI(Uri contentURI) {
        // The path may come back null, which the caller reports with a toast.
        String file = ContentGetter.getPath(this, contentURI);
        return file;
    }

    /**
     * Builds the endpoint from the request code and the child. Code 16 posts to
     * image/postProfileImage/ and any other code to image/postCoverImage/, so child 42 with code
     * 15 gives image/postCoverImage/42.
     */
    protected void addImageToItem(String imageFilePath, int requestCode) {
        File image = new File(imageFilePath);

        if (childId == null) {
            childId = Prefs.getString(this, "child_id");
        }
        String url;
        if (requestCode == 16) {
            url = "image/postProfileImage/";
        } else {
            url = "image/postCoverImage/";
        }
        url += childId;
        uploadImage(url, image, requestCode);
    }

    /**
     * Sends the file as the multipart field "image". The url also serves as the cache key cleared
     * on success, and requestCode decides which view is reloaded.
     */
    protected void uploadImage(final String url, File image, final int requestCode) {
        try {
            RequestParams params = new RequestParams();
            // This can throw FileNotFoundException when the file cannot be read, which reaches the
            // catch below before any request is sent.
            params.put("image", image);
            Communicator.postMedia(this, url, params, new BaseJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Remove the old image from the cache so its final url gets the fresh
                    // image.
                    ImageLoader.getImageLoader(getApplicationContext()).clearCoverPicture(url);

                    // Only the view matching the upload kind is reloaded, and only if the subclass
                    // assigned it.
                    if (requestCode == 16
                            && profilePicture != null) {
                        new LoadChildren(ImageUploadActivity.this, profilePicture, requestCode,
                                childId).execute();
                    } else if (requestCode == 15
                            && coverPicture != null) {
                        new LoadChildren(ImageUploadActivity.this, coverPicture, requestCode,
                                childId).execute();
                    }
                    // The menu is refreshed after either upload kind, before the progress dialog
                    // closes.
                    updateChildMenu();
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    Toast.makeText(ImageUploadActivity.this, R.string.failed_message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (FileNotFoundException e) {
            // The picked or cropped file is gone or unreadable.
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }
            Toast.makeText(this, R.string.message_failed_get_image, Toast.LENGTH_LONG).show();
        }
    }

    // Update the child module graphics
    protected void updateChildMenu() {
        // Reloads children into childMenu with no target image view, request code 0 and no child
        // id.
        new LoadChildren(ImageUploadActivity.this, null, 0, null, childMenu).execute();
    }

    /**
     * Starts ImageCropper with the source path, the camera path, a fixed aspect ratio and rotation
     * off. Its result returns to onActivityResult under intentCode, which is 16 or 15.
     */
    private void doCrop(int intentCode, String imageFilePath, int aspectX, int aspectY) {
        Intent intent = new Intent(this, ImageCropper.class);
        intent.putExtra("imageUrl", imageFilePath);
        intent.putExtra("tmpFile", this.tmpFile);
        intent.putExtra("fixedRotate", false);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        startActivityForResult(intent, intentCode);
    }

    /**
     * Action listener for selecting a image to be uploaded to the server
     *
     */
    public class ClickListenerForProfileCover implements View.OnClickListener {
        /**
         * Activity that starts the chooser, so its onActivityResult receives the picked image.
         */
        private Activity activity;
        /**
         * Chooser request code, 25 for profile or 26 for cover; it also selects the chooser title.
         */
        private int requestCode;

        public ClickListenerForProfileCover(ImageUploadActivity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        /**
         * Requests storage and camera permissions together through Nammu and opens the chooser
         * only when all are reported granted; otherwise it shows a toast.
         */
        public void askPermissionStorage(final View v) {
            final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
            //Ask for permissions
            Nammu.askForPermission(ImageUploadActivity.this, permissions, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    choosePic(v);
                }

                @Override
                public void permissionRefused() {
                    Toast.makeText(ImageUploadActivity.this, R.string.no_permissions, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Hands the system's permission result to Nammu so it can run the callback registered in
         * askPermissionStorage.
         */
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public void onClick(final View v) {
            //Check which android version is running
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                askPermissionStorage(v);
            }else{
                //Runtime permissions are not needed below API 23
                choosePic(v);
            }
        }

        public void choosePic(final View v ) {
            // create the necessary intents to start the camera and gallery
            Long tsLong = System.currentTimeMillis() / 1000;
            String ts = tsLong.toString();
            File picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            ImageUploadActivity.this.tmpFile = picturesPath + "/groeigids_" + ts + ".jpg";

            // The camera writes straight to tmpFile without a confirm step and adds the photo to
            // the media store.
            Intent cameraIntent = new CameraActivity.IntentBuilder(ImageUploadActivity.this)
                    .skipConfirm().
                    to(new File(ImageUploadActivity.this.tmpFile)).
                    updateMediaStore().
                    build();

            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

            String pickTitle = "";
            if (requestCode == 25) {
                pickTitle = activity.getString(R.string.choose_profile_image);
            } else if (requestCode == 26) {
                pickTitle = activity.getString(R.string.choose_cover_image);
            }
            // The gallery picker is the chooser's main entry, and the camera is added as an extra
            // initial option. Any code other than 25 or 26 leaves the title empty.
            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {  cameraIntent });
            activity.startActivityForResult(chooserIntent, requestCode);
        }
    }
}
