/*
 * Holds the app's shared constants and a thin wrapper over one private SharedPreferences file. The
 * server addresses are built once at class load from a base that a system property can replace,
 * and the derived addresses are joined onto that base. Session values such as the auth token and
 * chosen child id are stored as strings under the SESSION_ keys, while the pregnancy flag is
 * stored as a boolean. Every read and write goes through getPrefs, so all callers share the same
 * file, and writes use commit, so they finish before the call returns.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static final String ENVIRONMENT = "live";

    /**
     * Static fields initialize in textual order, and these are not compile-time constants because
     * they call baseUrl. SITE_BASE_URL must therefore stay above every field that appends to it;
     * moved below them, those fields would read null and begin with the text null.
     */
    public static final String SITE_BASE_URL = baseUrl("https://www.parentapp.example/");
    /**
     * Plain concatenation with no separator added, so a replacement base must end in '/'.
     * Overriding the base also moves the API, feedback and push addresses, which are built from
     * it.
     */
    public static final String API_BASE_URL = SITE_BASE_URL + "apiv2/";
    public static final String FEEDBACK_URL = SITE_BASE_URL + "feedback?hide_nav=1";
    /**
     * baseUrl returns the property whatever written base it is given, so with the property set,
     * the site base, the media base and the info host all hold the same value.
     */
    public static final String MEDIA_BASE_URL = baseUrl("https://media.parentapp.example/");
    public static final String APP_INFO_URL = baseUrl("https://vps101.appvendor.example/") + "gg_version/info.json";
    /**
     * Nested under API_BASE_URL, giving the base followed by apiv2/android/.
     */
    public static final String PUSH_SERVER_URL = API_BASE_URL + "android/";
    public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";
    /**
     * A plain literal that skips baseUrl, so the property never changes it.
     */
    public static final String CJG_URL = "http://www.opvoeden.nl/";

    /**
     * The backend's one address: system property groeigids.base.url (e.g. http://127.0.0.1:8080/),
     * read once when Prefs loads, replaces the written base; unset keeps it. Computed, so not inlined.
     */
    private static String baseUrl(String written) {
        return System.getProperty("groeigids.base.url", written);
    }

    /**
     * Keys into the GroeiGids preferences file. AddButtonClickListener reads the child id key to
     * decide whether a child must be chosen first.
     */
    public static final String SESSION_AUTH_TOKEN	= "current_auth_token";
    public static final String SESSION_CHILD_ID = "child_id";
    public static final String SESSION_USER_ID = "user_id";
    public static final String SESSION_EMAIL = "email";
    public static final String SESSION_ACTIVE_TYPE = "type_id";
    /**
     * Stored as a boolean rather than a string, so it must be read through isPregnancy; getString
     * on this key would throw ClassCastException.
     */
    public static final String SESSION_IS_PREGNANCY = "isPregnancy";
    public static final String NEED_CONDITION_AGREEMENT = "agreement";

    public static final String JUST_FOR_SHOW = "justForShow";

    /**
     * Request codes for startActivityForResult, as passed to AddButtonClickListener. Each value is
     * distinct so a result handler can tell which screen answered, and a new code must not reuse
     * an existing one.
     */
    public static final int RESULTCODE_ACTIVITY_GROEIGIDS = 0;
    public static final int RESULTCODE_ACTIVITY_ADD_CHILD = 1;
    public static final int RESULTCODE_ACTIVITY_ADD_LENGTH = 2;
    public static final int RESULTCODE_ACTIVITY_ADD_DISEASE = 3;
    public static final int RESULTCODE_ACTIVITY_ADD_MILESTONE = 4;
    public static final int RESULTCODE_ACTIVITY_ADD_PREGNANCY = 5;
    public static final int RESULTCODE_ACTIVITY_ADD_VACCINATION = 6;
    public static final int RESULTCODE_ACTIVITY_ADD_TEETH = 7;
    public static final int RESULTCODE_ACTIVITY_ADD_EVENT = 8;
    public static final int RESULTCODE_ACTIVITY_CHOOSE_CHILD = 9;
    public static final int RESULTCODE_ACTIVITY_RECOVER_PASSWORD = 10;
    public static final int RESULTCODE_ACTIVITY_LOGIN = 11;
    public static final int RESULTCODE_ACTIVITY_TAKE_PICTURE = 12;
    public static final int RESULTCODE_ACTIVITY_VIEW_PDF = 13;
    public static final int RESULTCODE_ACTIVITY_CHOOSE_MEDIA = 14;
    public static final int RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER = 15;
    public static final int RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE = 16;
    public static final int RESULTCODE_ACTIVITY_REGISTER_USER = 17;
    public static final int RESULTCODE_ACTIVITY_VIEW_ENTRY = 18;
    public static final int RESULTCODE_ACTIVITY_VIEW_GRAPH = 19;
    public static final int RESULTCODE_ACTIVITY_VIEW_GROEIGIDSWEBSITE = 20;
    public static final int RESULTCODE_ACTIVITY_START_SCREEN = 21;
    public static final int RESULTCODE_ACTIVITY_EDIT = 22;
    public static final int RESULTCODE_ACTIVITY_VIEW_TEETH = 23;
    public static final int RESULTCODE_ACTIVITY_FIRST_BOOT_SCREEN = 24;

    /**
     * Continues the numbering at 25 so crop and video results cannot collide with the activity
     * codes 0 to 24.
     */
    public static final int RESULTCODE_PROFILE_CROP = 25;
    public static final int RESULTCODE_COVER_CROP = 26;
    public static final int RESULTCODE_ITEM_CROP = 27;
    public static final int RESULTCODE_VIDEO_CHOSEN = 28;

    /**
     * Sits well outside the 0 to 28 range used above.
     */
    public static final int RESULTCODE_CANCEL_CONDITIONS = 60;

    /**
     * A mutable static that lives per process and is never written to preferences, so it returns
     * to false whenever the process restarts.
     */
    public static boolean RATING_ASKED = false;

    /**
     * Relative paths with no leading slash. Whether a path ends in '/' differs per entry and is
     * part of each value.
     */
    public static final String URL_GET_CHILDREN = "user/getChildren/";
    public static final String URL_GET_MILESTONESCHILD = "milestone2/getAllAssocChild/";
    public static final String URL_GET_MILESTONESPREGNANT = "milestone/getAllAssocPregnancy";
    public static final String URL_GET_MILESTONESBORN = "milestone/getAllAssocBorn";
    public static final String URL_CHILDREN_TIMELINE = "kind/getChildrenTimeline/";
    public static final String URL_KIND_POSTENTRY = "kind/postEntry/";
    public static final String URL_KIND_EDITENTRY = "kind/editEntry/";
    public static final String URL_GET_MESSAGES = "message/getMessages";

    public static final String URL_LOGIN = "user/login";
    public static final String URL_LOGOUT = "user/logout";
    public static final String URL_EDIT_PROFILE = "user/changeProfile";
    public static final String URL_CHANGE_EMAIL_REQUEST = "user/requestEmailChange";

    public static final String URL_RECOVER_PASSWORD = "user/forgotPw/";
    public static final String URL_USER_REGISTER = "user/register/";
    public static final String URL_PREGNANCY_REGISTER = "pregnancy/register/";
    public static final String URL_PREGNANCY_EDIT = "pregnancy/edit/";
    public static final String URL_PREGNANCY_UNREGISTER = "pregnancy/unregister/";

    public static final String URL_CHILD_REGISTER = "kind/register/";
    public static final String URL_CHILD_EDIT = "kind/edit/";
    public static final String URL_CHILD_UNREGISTER = "kind/unregister/";

    public static final String URL_MEASUREMENT_GRAPH = "image/getChildCurve/";
    public static final String URL_POST_IMAGE = "image/postImage/";
    public static final String URL_POST_COVERIMAGE = "image/postCoverImage/";
    public static final String URL_POST_PROFILE_IMAGE = "image/postProfileImage/";
    public static final String URL_DELETE_IMAGE = "image/deleteImage/";
    public static final String URL_TEETH_IMAGE = "image/getteethimage/";

    public static final String URL_DELETE_ENTRY = "kind/deleteEntry/";

    public static final String URL_GET_PARENT_CONDITIONS = "condition/check";
    public static final String URL_POST_PARENT_CONDITIONS = "condition/respond";
    public static final String URL_GET_LATEST_CONDITIONS = "condition";

    public static final String URL_DELETE_MESSAGE = "message/deleteMessage/";
    public static final String URL_READ_MESSAGE = "message/markRead/";
    public static final String URL_INFO_LINK = "link/getForEntry/";

    public static final String URL_GET_MILESTONESDROPDOWN = "milestone/getAll";
    public static final String URL_GET_VACCINDROPDOWN = "vaccin/getall/";
    public static final String URL_GET_DISEASEDROPDOWN = "sickness/getall/";
    public static final String URL_GET_TOOTHDROPDOWN = "tooth/getall/";
    public static final String URL_GET_PDF_URL = "kind/getpdf/";

    public static final String URL_PUT_VIDEO = "video/post/";
    public static final String URL_DELETE_VIDEO = "video/delete/";
    public static final String URL_GET_VIDEO = "video/get/";
    public static final String URL_SHARE_VIDEO = "video/getShareUrl/";
    public static final String URL_GET_VIDEO_THUMB = "image/getVideoThumb/";

    /**
     * Both limits are decimal powers of ten (10^8 and 10^7), not multiples of 1024, and they
     * differ by a factor of ten.
     */
    public static final long MAX_VIDEO_SIZE = 100000000L;
    public static final long MAX_IMAGE_SIZE = 10000000L;
    public static final int MAX_AMOUNT_OF_IMAGES = 2;

    public static final String EXTRA_URL_TO_SHOW = "url";
    public static final String EXTRA_HEADER_TITLE = "title";
    public static final String EXTRA_NEXT_INTENT_TO_START = "nextIntent";
    public static final String EXTRA_PHOTO_OBJECT = "photos";
    public static final String EXTRA_ENTRY_OBJECT = "entry";
    public static final String EXTRA_MESSAGE_OBJECT = "message";
    public static final String EXTRA_CHILD_ID = "childId";
    public static final String EXTRA_PHOTO_ID = "photoId";

    public static final int CAMERA_LANDSCAPE_ORIENTATION = 6;

    /**
     * The single preferences file name used by getPrefs. Renaming it leaves values saved under the
     * old name unread.
     */
    public static final String FILE_PREFERENCE = "GroeiGids";
    public static final String FILE_TMP= "tmp_image";
    public static final int PROFILE_COVER_HEIGHT = 150;
    public static final int PROFILE_PICTURE_HEIGHT = 50;
    /**
     * The X/Y pairs give a 1:1 shape for profile, 285:91 for cover and 80:60, i.e. 4:3, for items.
     */
    public static final int PROFILE_CROP_X = 80;
    public static final int PROFILE_CROP_Y = 80;
    public static final int COVER_CROP_X = 285;
    public static final int COVER_CROP_Y = 91;
    public static final int ITEM_CROP_X = 80;
    public static final int ITEM_CROP_Y = 60;
    public static final float COVER_IMAGE_X = 230;
    public static final float DETAIL_IMAGE_SIZE = 140f;
    public static final float GROEIPAD_IMAGE_SIZE = 80f;

    public static final String FILE_MILESTONEDROPDOWN = "milestones";
    public static final String FILE_VACCINATIONDROPDOWN = "vaccinationDropdown";
    public static final String FILE_DISEASESDROPDOWN = "diseasesDropdown";
    public static final String FILE_TOOTHDROPDOWN = "toothDropdown";
    public static final String FILE_CHILDREN = "children";
    public static final String FILE_MESSAGES = "messages";
    public static final String FILE_TIMELINE = "timeline";

    /**
     * A non-static inner class, but its members are compile-time constants, so code reads them as
     * Prefs.Types.X without any instance. The values jump from 6 to 12, so they are fixed ids, not
     * array indexes.
     */
    public class Types{
        public static final int MEASUREMENT = 1;
        public static final int EVENT = 2;
        public static final int MILESTONE = 3;
        public static final int TOOTH = 4;
        public static final int VACCIN = 5;
        public static final int DISEASE = 6;
        public static final int PREGNANCY = 12;
    }

    /**
     * Android returns the same cached instance for a given name within a process, so calling this
     * on every helper stays cheap.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent, which callers treat as "not set".
        return getPrefs(context).getString(key, null);
    }

    public static void removeKey(Context context, String key) {
        // commit writes synchronously on the calling thread, and its boolean success result is
        // discarded.
        getPrefs(context).edit().remove(key).commit();
    }

    public static void setKey(Context context, String key, String value) {
        // Passing a null value is equivalent to removing the key.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean isPregnancy(Context context) {
        // Defaults to false when the flag was never stored.
        return getPrefs(context).getBoolean(SESSION_IS_PREGNANCY, false);
    }

    public static void isPregnancy(Context context, boolean isPregnancy) {
        // A setter overload that shares its name with the getter and differs only by the boolean
        // parameter.
        getPrefs(context).edit().putBoolean(SESSION_IS_PREGNANCY, isPregnancy).commit();
    }
}
