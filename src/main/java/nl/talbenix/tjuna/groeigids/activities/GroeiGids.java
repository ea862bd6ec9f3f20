/*
 * Fetches app info from Prefs.APP_INFO_URL when the activity is created, then chooses between the
 * login/register start screen and a screen announcing a new app. The async handler reads the
 * Android bundle id from the response. When that id equals a fixed bundle string, the handler
 * stores the store URL and alert texts in fields and shows the new-app layout, whose texts and
 * gotoStore depend on those fields. A JSON error or failed request falls back to the start screen,
 * which opens Login right away when an auth token is saved.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class GroeiGids extends Activity {

	private String na_id = "";
	private String na_store_url = "";
	private String na_action = "";
	private String na_title = "";
	private String na_text = "";		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No content view is set here; the layout is chosen only once the request answers, so the
		// screen stays empty until then.
		checkAppInfo();
	}
	
	public void login(View view) {
		// Go to the login screen
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
	}
	
	public void register(View view) {
		// Go to the registration screen
		Intent intent = new Intent(this, RegisterUser.class);
		startActivity(intent);
	}
	
	private void checkAppInfo() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Prefs.APP_INFO_URL;
		
		System.out.println("checkappinfo Go");
		
		// fetch app info; a matching bundle id means a new app should be announced
		client.get(url, null, new BaseJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				System.out.println("checkappinfo try: " + response);
				// Defaults to the start screen, so only a matching bundle id switches to the
				// new-app view.
				Boolean loginMode = true;
				try {
					JSONObject json = response.getJSONObject("result");
					JSONObject bundles = json.getJSONObject("bundles");
					JSONObject bundleAndroid = bundles.getJSONObject("android");
					// The id is trimmed so surrounding whitespace in the response does not break
					// the equality check below.
					na_id = bundleAndroid.getString("id").toString().trim();
					String bunduru = "com.appvendor.groeigids";
					Boolean na_id_correct = na_id.equals(bunduru);
		            System.out.println("checkappinfo na_id: /" + na_id + "/ != /" + bunduru + "/ " + na_id_correct);
		            if (na_id_correct) {
		            	loginMode = false;
						JSONObject alerts   = json.getJSONObject("alert");
						JSONObject alertAndroid = alerts.getJSONObject("android");
						// The store URL comes from the bundle object, not the alert, and is kept
						// for gotoStore.
						na_store_url = bundleAndroid.getString("store_url");
						na_title = alertAndroid.getString("title");
						na_text = alertAndroid.getString("text");
						na_action = alertAndroid.getString("action");
		            }
		    	} catch (JSONException e) {
		            // no json, go ahead and login
		            System.out.println("checkappinfo catch: " + e);		        
		            // A missing key partway through can leave some na_ fields already filled, but
		            // the start screen does not read them.
		            loginMode = true;
		    	}
				showView(loginMode);
			}
			@Override
			public void onFailure(Throwable e, String error_response) 
			{
	            System.out.println("checkappinfo error: " + error_response);		        
				// A network or server failure is treated like "no new app" and shows the start
				// screen.
				showView(true);
			}
		});
		
	}
	
	private void showView(Boolean loginMode) {
	    System.out.println("checkappinfo: " + loginMode);
		if (loginMode) {
			setContentView(R.layout.activity_groeigids);
		    // Any saved token, even an empty one, skips the start screen and goes straight to
		    // Login.
		    String SavedAuthToken = Prefs.getString(this, "current_auth_token");
		    if (SavedAuthToken != null) {
		    	this.login(null);
		    }
		} else {
			setContentView(R.layout.activity_new_app);
			TextView TextTitle = (TextView) findViewById(R.id.txt_title);
			TextView TextText = (TextView) findViewById(R.id.txt_text);
			TextView ButtonAction = (TextView) findViewById(R.id.btn_action);
			
			TextTitle.setText(na_title);
			TextText.setText(na_text);
			ButtonAction.setText(na_action);
		}	
	}
	
	public void gotoStore(View view) {
	    // Uses the URL saved in onSuccess; before a matching response it is still the empty
	    // initial value.
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(na_store_url));
	    startActivity(browserIntent);
		
	}
}
