// Stand-in for cwac-cam2's camera screen (com.commonsware.cwac.cam2.CameraActivity), which no
// registry serves. Only its IntentBuilder is called; it hands the photo to the platform's camera app.
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CameraActivity {

    /** Builds an ACTION_IMAGE_CAPTURE intent that writes the photo to the file given to to(File). */
    public static class IntentBuilder {

        private File output;

        public IntentBuilder(Context context) {
        }

        /** The platform camera app decides whether it asks for confirmation. */
        public IntentBuilder skipConfirm() {
            return this;
        }

        public IntentBuilder to(File file) {
            output = file;
            return this;
        }

        /** The platform camera app decides whether the photo goes into the media store. */
        public IntentBuilder updateMediaStore() {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (output != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
            }
            return intent;
        }
    }
}
