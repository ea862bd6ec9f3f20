// Stand-in for the Nammu runtime-permission helper (pl.tajchert.nammu), which no registry serves.
// Only the members the app calls, written from its call sites; uses the platform's API 23 calls.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Nammu {

    private static final Map<Integer, PermissionCallback> pending = new HashMap<Integer, PermissionCallback>();
    private static int lastRequestCode = 0x4e00;

    /** Nothing to set up: the activity passed to askForPermission answers the permission checks. */
    public static void init(Context context) {
    }

    /**
     * Calls permissionGranted() at once when every permission is already granted. Otherwise asks
     * the user for the missing ones; the activity must forward its result to
     * onRequestPermissionsResult, which then calls the callback.
     */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.permissionGranted();
            return;
        }
        int requestCode = lastRequestCode = (lastRequestCode + 1) & 0xffff;
        pending.put(requestCode, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /** Calls permissionGranted() when all asked permissions were granted, else permissionRefused(). */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
