// Stand-in for the Pushwoosh push service SDK (com.pushwoosh.PushManager): there is no push service
// here, so the tags are kept on the device (last value per tag) and logged.
package com.pushwoosh;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class PushManager {

    /** Told about the tags once they are kept. */
    public interface SendPushTagsCallBack {
        void onSentTags(Map<String, Object> tags);
    }

    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pushwoosh_tags", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            editor.putString(tag.getKey(), String.valueOf(tag.getValue()));
        }
        editor.apply();
        Log.i("PushManager", "sendTags " + tags);
        if (callback != null) {
            callback.onSentTags(tags);
        }
    }
}
