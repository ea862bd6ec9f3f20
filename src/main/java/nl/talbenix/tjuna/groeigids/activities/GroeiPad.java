/*
 * Main timeline screen: it asks for storage permission, then builds a three-page horizontal
 * scroller holding a category menu, the timeline list and a child menu, each one screen wide.
 * Every path through permissionCheck ends in createAfterPermission, which tags the user for push,
 * wires the views and calls loadGroeipad. LoadTimeLine first fills the list from the timeline
 * stored by DataPersistor, then fetches a fresh one, stores it and fills the list again. Screens
 * started from the overlay add buttons or the conditions dialog return to onActivityResult, which
 * either closes the app or reloads the timeline.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.kskkbys.rate.RateThisApp;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.PullToRefreshListView;
import com.pushwoosh.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.Disease;
import nl.talbenix.tjuna.groeigids.activities.add.Event;
import nl.talbenix.tjuna.groeigids.activities.add.Length;
import nl.talbenix.tjuna.groeigids.activities.add.Milestone;
import nl.talbenix.tjuna.groeigids.activities.add.Tooth;
import nl.talbenix.tjuna.groeigids.activities.add.Vaccination;
import nl.talbenix.tjuna.groeigids.data.GroeiGidsBaseAdapter;
import nl.talbenix.tjuna.groeigids.data.LoadChildren;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.slidingmenu.adapter.MenuAdapter;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.AddButtonClickListener;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForCategoryMenu;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForChildMenu;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForGroeiPad;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.ClickListenerForHeaderButton;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.MenuButtonClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class GroeiPad extends ImageUploadActivity {

    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Left page of the scroller (category list); also passed to ClickListenerForCategoryMenu so it
     * can be shown or hidden.
     */
    private View menu;
    /**
     * Middle page holding the tab bar, the overlay buttons and the pull-to-refresh timeline list;
     * LoadTimeLine looks the list up through this view.
     */
    private View app;
    /**
     * Right page holding the child list, whose rows get their settings button margin adjusted in
     * initRightButton.
     */
    private View menuRight;
    private CustomHorizontalScrollView scrollView;
    private PullToRefreshListView ptrlistView;
    private ImageView menuButton;
    private ClickListenerForChildMenu rightMenuClickHandler;
    private ClickListenerForCategoryMenu leftMenuClickHandler;
    /**
     * Root layout inflated in createAfterPermission; its first pre-draw sets the list height and
     * the start page.
     */
    private LinearLayout layer;
    /**
     * Profile header added on top of the timeline list; it carries the cover picture, profile
     * picture and detail button.
     */
    private FrameLayout header;
    private LinearLayout container;
    /**
     * Storage permissions requested together on Android 6.0 and later; refusing them still lets
     * the screen load, with a toast.
     */
    private String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String[] pushPermissions = new String[] {
            Manifest.permission.GET_ACCOUNTS
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionCheck();
    }

    /**
     * Asks the server whether the user has accepted the current conditions, using a tokened URL. A
     * reply shaped like {"result":{"agreed":false}} opens the conditions dialog, while agreed true
     * does nothing. Network, parse and request errors are only printed.
     */
    private void conditionCheck() {

        String url = "condition/check";
        url = Communicator.getAbsoluteUrl(url);
        String tokenedUrl = Communicator.getTokenedUrl(getApplicationContext(), url);

        try {
            Fuel.get(tokenedUrl).responseString(new Handler<String>() {
                @Override
                 public void failure(Request request, Response response, FuelError error) {
                    System.out.println(response);
                    System.out.println(error);
                }

                @Override
                public void success(Request request, Response response, String data) {
                    try {
                        JSONObject jResult = new JSONObject(data).getJSONObject("result");
                        System.out.println(jResult);
                        // getBoolean throws JSONException when "agreed" is missing or not a
                        // boolean, which lands in the catch below, so no dialog is shown.
                        Boolean agreed = jResult.getBoolean("agreed");
                        System.out.println(agreed);
                        if(!agreed) {
                            startConditions();
                        }
                    }
                    catch(JSONException je) {
                        System.out.println(je);
                    }
                }
            });
        }
        catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * The dialog can't be cancelled and has a single button, so the user can only go on to the
     * Conditions screen.
     */
    private void startConditions() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.new_conditions);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.read_conditions, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                Intent intent = new Intent(getApplicationContext(), Conditions.class);
                // Flag passed to Conditions, started for a result. onActivityResult looks only at
                // the result code, so the request code 60 is not checked there.
                intent.putExtra("agreement", true);

                startActivityForResult(intent, 60);

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On versions before Android 6.0 permissions are granted at install, so the UI is built at
     * once. On later versions both grant and refusal go on to pushPermissionCheck, so the screen
     * is built either way.
     */
    private void permissionCheck() {

        // Nammu needs a context before askForPermission can be used.
        Nammu.init(getApplicationContext());

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            createAfterPermission();
        }
        else {
                Nammu.askForPermission(GroeiPad.this, permissions, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {

                        pushPermissionCheck();
                    }
                    @Override
                    public void permissionRefused() {
                        Toast.makeText(GroeiPad.this, R.string.no_permissions, Toast.LENGTH_LONG).show();
                        pushPermissionCheck();
                    }
                });
            }
    }

    /**
     * Only passes on to createAfterPermission.
     */
    private void pushPermissionCheck() {
        createAfterPermission();
    }

    /**
     * Builds the whole screen and must run once, before anything uses scrollView, ptrlistView,
     * menuButton or childMenu; loadGroeipad at the end depends on every view set up here.
     */
    private void createAfterPermission() {

        // Set before any time-zone lookup so Joda-Time loads zones through the named provider
        // class.
        System.setProperty("org.joda.time.DateTimeZone.Provider", "nl.talbenix.tjuna.groeigids.utils.FastDateTimeZoneProvider");
        String userId = Prefs.getString(this, "user_id");

        System.out.println("Pushwoosh environmentlive");
        // Without a stored user id no push tag is sent; with one, Pushwoosh gets the user id under
        // "Parent ID". onActivityResult resets it to "0" when the conditions are refused.
        if (userId != null) {
            System.out.println("Pushwoosh userID" + userId);
            // your parent id from your database
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put("Parent ID", userId);

            PushManager.sendTags(getApplicationContext(), tags, null);
        }

        // RATING_ASKED is a static flag set right after, so within one process the rating check
        // runs only on the first build of this screen.
        if(!Prefs.RATING_ASKED) {
            RateThisApp.showRateDialogIfNeeded(this);
        }

        Prefs.RATING_ASKED = true;

        setContentView(R.layout.splash_screen);

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        LayoutInflater inflater = LayoutInflater.from(this);
        layer = (LinearLayout) inflater.inflate(R.layout.menu_horz_scroll_with_list_menu, null);
        // Replaces the splash layout set above with the scroller root before anything is drawn.
        setContentView(layer);

        scrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollView);
        // Three pages, each as wide as the screen, matching the three views added to pageContainer
        // below: menu, app, menuRight.
        scrollView.setMaxItem(3).setItemWidth(screenWidth);

        // Runs on the first draw, after this method has returned, so ptrlistView is already
        // assigned even though it is set further down.
        layer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                Rect rect = new Rect();
                GroeiPad.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // Visible height is display height minus the top of the visible frame (the status
                // bar). For example 1920 - 75 = 1845 pixels is passed to the list.
                int appHeight = GroeiPad.this.getWindowManager().getDefaultDisplay().getHeight() - rect.top;
                ptrlistView.setDisplayHeight(appHeight);

                scrollView.scrollToPage(1);
                // Removing the listener makes this a one-time step; left in place it would jump
                // back to page 1 on every frame and undo the user's scrolling.
                layer.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }

        });

        menu = inflater.inflate(R.layout.menu_horz_scroll_menu_left, layer, false);
        app = inflater.inflate(R.layout.menu_horz_scroll_app, layer, false);
        menuRight = inflater.inflate(R.layout.menu_horz_scroll_menu_right, layer, false);

        // init the left menu
        ListView listView = (ListView) menu.findViewById(R.id.list);

        ViewGroup leftMenuHeader = (ViewGroup) inflater.inflate(R.layout.menu_category_header, listView, false);
        // The header is added before setAdapter; older ListView versions reject addHeaderView once
        // an adapter is set.
        listView.addHeaderView(leftMenuHeader);

        MenuAdapter menuAdapter = new MenuAdapter(this);
        listView.setAdapter(menuAdapter);

        // Each page gets the full screen width so the scroller shows exactly one page at a time.
        menu.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        app.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        menuRight.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        childMenu = (ListView) menuRight.findViewById(R.id.list);

        ViewGroup menuRightExtra = (ViewGroup) inflater.inflate(R.layout.menu_child_header, childMenu, false);
        // The child list gets one header and three footers: the "add" title row, add a child and
        // add a pregnancy, in that order.
        childMenu.addHeaderView(menuRightExtra);

        ViewGroup menuRightExtra1 = (ViewGroup) inflater.inflate(R.layout.menu_child_footer_title, childMenu, false);
        TextView text = (TextView) menuRightExtra1.findViewById(R.id.childText);
        text.setText(R.string.label_add);
        childMenu.addFooterView(menuRightExtra1);

        ViewGroup menuRightExtra2 = (ViewGroup) inflater.inflate(R.layout.menu_child_footer, childMenu, false);
        ImageView childIcon = (ImageView) menuRightExtra2.findViewById(R.id.childIcon);
        childIcon.setImageResource(R.drawable.add_kind);
        text = (TextView) menuRightExtra2.findViewById(R.id.childText);
        text.setText(R.string.add_child);
        childMenu.addFooterView(menuRightExtra2);

        ViewGroup menuRightExtra3 = (ViewGroup) inflater.inflate(R.layout.menu_child_footer, childMenu, false);
        childIcon = (ImageView) menuRightExtra3.findViewById(R.id.childIcon);
        childIcon.setImageResource(R.drawable.add_zwangerschap);
        text = (TextView) menuRightExtra3.findViewById(R.id.childText);
        text.setText(R.string.menu_zwangerschap_toevoegen);
        childMenu.addFooterView(menuRightExtra3);

        ptrlistView = (PullToRefreshListView)app.findViewById(R.id.list);

        header = (FrameLayout)inflater.inflate(R.layout.app_header, null);

        // add childMenuClickListener before addHeader!!
        childMenu.setOnItemClickListener(new ClickListenerForChildMenu(scrollView, menuRight, app, header, this));

        // Both pictures open their upload flow through ClickListenerForProfileCover, with 26 for
        // the cover and 25 for the profile picture.
        coverPicture = (ImageView)header.findViewById(R.id.groeiPadProfileCoverImage);
        coverPicture.setOnClickListener(new ClickListenerForProfileCover(this, 26));

        profilePicture = (ImageView) header.findViewById(R.id.groeiPadProfilePicture);
        profilePicture.setOnClickListener(new ClickListenerForProfileCover(this, 25));

        LinearLayout headerButton = (LinearLayout)header.findViewById(R.id.groeiPadDetailButton);
        headerButton.setOnClickListener(new ClickListenerForHeaderButton(this));

        // Adding a header makes ListView wrap the adapter set later in LoadTimeLine in a
        // HeaderViewListAdapter, which fillListView unwraps on updates.
        ptrlistView.addHeaderView(header);
        ptrlistView.setOnItemClickListener(new ClickListenerForGroeiPad(scrollView, this));

        // These three must run after menu, app, menuRight and header exist, because each looks up
        // views inside them or passes them to its listener.
        initLeftButton(R.drawable.button_menu);
        initRightButton(R.drawable.button_headicon);
        initMenuButton();

        container = (LinearLayout)findViewById(R.id.pageContainer);
        container.addView(menu);
        container.addView(app);
        container.addView(menuRight);

        TextView title = (TextView)findViewById(R.id.tabBarTitle);
        title.setVisibility(View.GONE);

        ImageView logo = (ImageView)findViewById(R.id.headerLogo);
        logo.setVisibility(View.VISIBLE);

        // Loads children and the timeline on first build. condAgree true means the server
        // conditions check is not started here.
        loadGroeipad(true, true);
    }

    /**
     * newTimeline also reloads the child menu through LoadChildren. The timeline is always
     * reloaded, and conditionCheck runs only when condAgree is false.
     */
    public void loadGroeipad(Boolean newTimeline, Boolean condAgree) {

        if(newTimeline) {
            new LoadChildren(this, null, 0, null, childMenu).execute();
        }

        new LoadTimeLine().execute();

        if(condAgree == false) {
            conditionCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuButton.performClick();
        return false;
    }

    /**
     * The same handler opens the left page from the tab bar button and handles taps on its list
     * items.
     */
    private void initLeftButton(int leftButtonResource) {

        leftMenuClickHandler = new ClickListenerForCategoryMenu(scrollView, menu, app, this);

        final ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ImageView btn = (ImageView) tabBar.findViewById(R.id.categoryMenuButton);
        btn.setBackgroundResource(leftButtonResource);
        btn.setOnClickListener(leftMenuClickHandler);

        final ListView listView = (ListView) menu.findViewById(R.id.list);
        listView.setOnItemClickListener(leftMenuClickHandler);

        // as the widths are known after the views have been drawn we need to update this
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                ImageView btn = (ImageView) tabBar.findViewById(R.id.categoryMenuButton);
                scrollView.setLeftButtonWidth(btn.getWidth());

                // update the left menu
                listView.setPadding(btn.getWidth() + 10, 0, 0, 0);

                return true;
            }

        };

        btn.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Each overlay button starts its add screen for a result with its own Prefs result code. When
     * such a screen returns, onActivityResult reloads the timeline.
     */
    private void initMenuButton() {

        menuButton = (ImageView)app.findViewById(R.id.OverlayButton);
        menuButton.setOnClickListener(new MenuButtonClickListener(this, app));

        View button = app.findViewById(R.id.OverlayButtonAddLength);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Length.class, Prefs.RESULTCODE_ACTIVITY_ADD_LENGTH));

        button = app.findViewById(R.id.OverlayButtonAddEvent);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Event.class, Prefs.RESULTCODE_ACTIVITY_ADD_EVENT));

        button = app.findViewById(R.id.OverlayButtonAddTeeth);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Tooth.class, Prefs.RESULTCODE_ACTIVITY_ADD_TEETH));

        button = app.findViewById(R.id.OverlayButtonAddVaccin);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Vaccination.class, Prefs.RESULTCODE_ACTIVITY_ADD_VACCINATION));

        button = app.findViewById(R.id.OverlayButtonAddMilestone);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Milestone.class, Prefs.RESULTCODE_ACTIVITY_ADD_MILESTONE));

        button = app.findViewById(R.id.OverlayButtonAddDissease);
        button.setOnClickListener(new AddButtonClickListener(app.getContext(), this, Disease.class, Prefs.RESULTCODE_ACTIVITY_ADD_DISEASE));
    }

    private void initRightButton(int rightButtonResource) {

        // This handler serves only the tab bar button; taps on the child list go to a separate
        // ClickListenerForChildMenu created in createAfterPermission.
        rightMenuClickHandler = new ClickListenerForChildMenu(scrollView, menuRight, app,  header, this);

        final ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ImageView btn = (ImageView) tabBar.findViewById(R.id.childMenuButton);
        btn.setBackgroundResource(rightButtonResource);
        btn.setOnClickListener(rightMenuClickHandler);

        // as the widths are known after the views have been drawn we need to update this
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                ImageView btn = (ImageView) tabBar.findViewById(R.id.childMenuButton);
                scrollView.setRightButtonWidth(btn.getWidth());

                // update the right menu
                ListView listView = (ListView) menuRight.findViewById(R.id.list);
                // Only rows currently laid out are children, so rows scrolled into view later are
                // handled on a later pre-draw.
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {

                    ImageView button = (ImageView) listView.getChildAt(i).findViewById(R.id.childSettingsButton);
                    // Set only when it changes: a new layout in every pre-draw would never settle.
                    if (button != null && ((RelativeLayout.LayoutParams) button.getLayoutParams()).rightMargin != scrollView.getRightButtonWidth()) {

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
                        // The right margin equals the right button width, for example 96 pixels,
                        // so each row's settings button is not hidden behind the tab bar button.
                        lp.setMargins(0, 0, scrollView.getRightButtonWidth(), 0);
                        button.setLayoutParams(lp);
                    }
                }

                return true;
            }

        };

        btn.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Refusing the conditions resets the push tag to "0" and closes the screen. Any other
        // result goes to the parent class first, then the timeline is reloaded without reloading
        // the child list.
        if(resultCode == Prefs.RESULTCODE_CANCEL_CONDITIONS) {

            System.out.println("niet akkoord");
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put("Parent ID", "0");

            PushManager.sendTags(getApplicationContext(), tags, null);

            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);

            loadGroeipad(false, true);
        }
    }

    /**
     * Shows the stored timeline at once in onPreExecute, then refreshes it from the server.
     * Pull-to-refresh starts a new instance of this task.
     */
    private class LoadTimeLine extends AsyncTask<Void, Void, Void> {

        /**
         * Picks the timeline part for the selected type and child from the stored response of the
         * given parent. When JSONMultiplexer returns null the list is left as it is.
         */
        private void fillListView(Context context, String parentId) {

            String typeId = Prefs.getString(context, "type_id");
            String childId = Prefs.getString(context, "child_id");
            JSONObject result = DataPersistor.getTimeLineObject(context, parentId, typeId, childId);

            ArrayList<BaseModel> data = JSONMultiplexer.getBaseModel(result);

            if(data != null) {
                PullToRefreshListView listView = (PullToRefreshListView) app.findViewById(R.id.list);

                String childIdString = Prefs.getString(context, "child_id");
                // With no child selected the cover image in the header is hidden.
                if(childIdString == null) {
                    ImageView coverPic = (ImageView)app.findViewById(R.id.groeiPadProfileCoverImage);
                    coverPic.setVisibility(View.GONE);
                }

                ListAdapter adapter = listView.getAdapter();

                // The first fill creates the adapter and the refresh listener; later fills hand
                // the new data to the existing adapter, which ListView wrapped because a header
                // view was added.
                if (adapter == null) {
                    listView.setAdapter(new GroeiGidsBaseAdapter(GroeiPad.this, data));
                    listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                        public void onRefresh() {
                            new LoadTimeLine().execute();
                        }
                    });
                } else {
                    ((GroeiGidsBaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).updateData(data);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // The request is posted to the UI thread, so this background step returns at once and
            // the empty onPostExecute runs before the reply arrives; the list is then filled from
            // the response callbacks.
            runOnUiThread(new Runnable() {
                public void run() {
                    final Context context = app.getContext();

                    final String parentId = Prefs.getString(context, "user_id");

                    // The server returns the timelines of all children of this parent;
                    // fillListView then picks the selected child's part from the stored copy.
                    String url = "kind/getChildrenTimeline/" + parentId;

                    Communicator.get(context, url, new RequestParams(), new BaseJsonHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            PullToRefreshListView listView = (PullToRefreshListView)app.findViewById(R.id.list);
                            // Runs after success or failure so the pull-to-refresh indicator
                            // always stops.
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The response is stored before the list is filled, because
                            // fillListView reads only the stored copy, not the response itself.
                            DataPersistor.PersistTimelineObject(context, parentId, response);
                            fillListView(context, parentId);
                        }

                        @Override
                        public void onFailure(Throwable t, String res) {
                            // Any failure shows a non-cancellable session-expired message. Its OK
                            // button only closes the dialog, and the list keeps the data from
                            // onPreExecute.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.session_expired_message);
                            builder.setCancelable(false);

                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}

        @Override
        protected void onPreExecute() {

            Context context = app.getContext();
            String parentId = Prefs.getString(context, "user_id");

            fillListView(context, parentId);
        }
    }
}
