package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.pushwoosh.PushManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.push.AlertDialogManager;
import nl.talbenix.tjuna.groeigids.utils.ConnectionDetector;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.Validators;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Het inlogscherm.
 */
public class Login extends Activity {
	/**
	 * De schaal van het scherm.
	 * Deze wordt meegegeven in het aanroepen van de REST server om de juiste
	 * resolutie foto terug te krijgen.
	 * 1: density van 1 of lager (lage resolutie)
	 * 2: hogere density (hoge resolutie)
	 */
    private String displayScale;
    /**
     * De velden op het scherm voor e-mailadres en wachtwoord
     */
    private EditText emailField,passwordField;
    /**
     * Modale voortgangsindicator die bij het aanvragen van data/ inloggen wordt getoond
     */
    private ProgressDialog pdialog;

    // Connection detector class
    ConnectionDetector cd;
    
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();
    
    /**
     * Toont forgot my password scherm
     * @param view
     */
    public void forgot_password(View view) {
        Intent intent = new Intent(this, PasswordRecovery.class);
        EditText emailText = (EditText) findViewById(R.id.form_login_gebruikersnaam);
    	String email = emailText.getText().toString();
    	intent.putExtra("email", email);
        startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_RECOVER_PASSWORD);
    }

       
     
    /***
     * Inloggen wanneer internet verbinding wordt gemeld
     * @param view
     */
    public void login(View view) {
    	// creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());
     
        if (!cd.isConnectingToInternet()) {
            // Internet Connection is not present
            alert.showAlertDialog(Login.this, "Probleem met de verbinding",
                "Zorg voor een werkende internet verbinding", false);
            // stop executing code by return
            return;
        }
    	
		if (emailField != null) {
			String email = emailField.getText().toString();
			String password = passwordField.getText().toString();

			Boolean isEmailValid = Validators.isEmailValid(email);
			if(!isEmailValid || 
					password == null || password.length()<=0) {
		    	// een of meer velden zijn niet gevuld of niet juist gevuld
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.validation_email_password_invalid);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
			}

			String waiting = getResources().getString(R.string.waiting_loggin_in);
			pdialog.setCancelable(false);
			pdialog.setMessage(waiting);
			pdialog.show();

			new LoginTask(email, password).execute((Void[]) null);
		}
    }

    /**
     * ActivityResult wordt aangeroepen als de activity die terug gegeven wordt voor wachtwoord vergeten
     * is verstuurd, of als de activity voor groeipad afgesloten is.
     * Het scherm wordt gereset door de password en email velden leeg maken
     * Bij ingeloggen doelt requestCode 11 (activity voor groeipad)
     * @param requestCode = de code die gegeven is bij het terug keren
     * @param resultCode = de resultaat code, 0 (annuleer of mislukt), -1 (ok)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		passwordField.setText(null);
		emailField.setText(null);
		emailField.requestFocus();
			if(resultCode == RESULT_OK && requestCode != Prefs.RESULTCODE_ACTIVITY_RECOVER_PASSWORD) {
				new LogoutTask().execute((Void[]) null);
			}
    }

    /**
     * Bij het starten van Login wordt direct naar de activity voor groeipad gegaan wanneer de gebruiker
     * al was ingelogd.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	pdialog = new ProgressDialog(this);
    	String key = "current_auth_token";
    	String token = Prefs.getString(this, key);

    	key = "user_id";
    	String userId = Prefs.getString(this, key);
    	if(userId != null && token != null ) {
    		// je bent al ingelogd, toon groeipad
    		startIntent(GroeiPad.class, 11);
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.form_login_gebruikersnaam);
        passwordField = (EditText) findViewById(R.id.form_login_wachtwoord);
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	if(metrics.density <= 1) {
    		displayScale = "1";
    	} else {
    		displayScale = "2";
    	}
    }

	/**
	 * Starten nadat kinderen zijn opgehaald (als die niet al in de cache stonden).
	 * 
	 * Indien het niet cached is starten we een GatherDataTask om de data te halen
	 * Daarna wordt dan alsnog de juist volgende activity gestart
	 * @param clazz
	 * @param requestCode
	 */
	private void startIntent(Class<?> clazz, int requestCode) {
    	JSONObject result = DataPersistor.getChildrenObject(this, Prefs.getString(this, "user_id"),null);
		if(result==null) {
			if(!pdialog.isShowing()) {
				String waiting = getResources().getString(R.string.waiting_retrieving_data_first_boot);
				pdialog.setCancelable(false);
				pdialog.setMessage(waiting);
				pdialog.show();
		    }
			new GatherDataTask(this, requestCode, Prefs.getString(this, "user_id"))
				.execute((Void[]) null);
		} else {
			Intent intent = new Intent(this, clazz);
			startActivityForResult(intent, requestCode);
		}
		return;
	}

	/**
	 * Haalt de kinderen op en slaat ze op in de cache.
	 * Na afloop wordt de activity voor groeipad gestart.
	 * Zonder kinderen (een ander antwoord dan 200) wordt de activity voor FirstBootAddHuman gestart;
	 * mislukt de aanvraag zelf of is het antwoord geen JSON, dan wordt een foutmelding getoond.
	 */
	private class GatherDataTask extends AsyncTask<Void, Void, Boolean> {
		int requestCode;
		Login login;
		String userId;
		public GatherDataTask(Login login, int requestCode, String userId) {
			this.login = login;
			this.userId = userId;
			this.requestCode = requestCode;
		}

		@Override
		protected Boolean doInBackground(Void... unsued) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String action = "user/getChildren/"+userId+"?tst="+
						Prefs.getString(Login.this,"current_auth_token") ;
				HttpContext localContext = new BasicHttpContext();
				HttpGet httpGet = new HttpGet(Prefs.API_BASE_URL + action);

				HttpResponse response = httpClient.execute(httpGet, localContext);
				int status = response.getStatusLine().getStatusCode();
				switch (status) {
					case 200:
						HttpEntity resEntityGet = response.getEntity();
						if (resEntityGet != null) {
							String stringResponse  = EntityUtils.toString(resEntityGet);
							JSONObject childrenObject = new JSONObject(stringResponse);
							DataPersistor.PersistChildrenObject(Login.this, userId, childrenObject);
					        return true;
				        }
				}
			} 
			catch (Exception e) {
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			
			return false;
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null) {
				pdialog.dismiss();
				alert.showAlertDialog(Login.this, null, getString(R.string.failed_message), false);
				return;
			}
			Class<?> targetClazz = GroeiPad.class;
			if(!result) {
				targetClazz = FirstBootAddHuman.class;
			}
			pdialog.dismiss();
			Intent intent = new Intent(Login.this, targetClazz);
	        login.startActivityForResult(intent, requestCode);
		}
	}
    
	/**
	 * Inloggen. Op de server wordt gecontroleerd of de combinatie email en wachtwoord
	 * juist is. Zonder antwoord komt er een dialog die het aangeeft op het scherm. Indien het wel juist is,
	 * dan krijg je een tijdelijke token (tst) terug die vervolgens gebruikt kan worden om de data op te halen.
	 * De displayScale wordt meegegeven in de aanroep.
	 */
	private class LoginTask extends AsyncTask<Void, Void, JSONObject> {
		String email, password;
		boolean failed;

		public LoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected JSONObject doInBackground(Void... unsued) {

			MessageDigest md;
			try {
				md = MessageDigest.getInstance("SHA-1");
				byte[] input = password.getBytes("UTF-8");
				md.update(input, 0, input.length);
				byte[] digest = md.digest();
				StringBuilder sb = new StringBuilder();
		        for (byte b : digest) {
		            sb.append(String.format("%02X", b));
		        }
		        password = sb.toString().toLowerCase(Locale.getDefault());
				
				
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			

			try {
				  HttpClient httpClient = new DefaultHttpClient();
				  HttpPost httppost = new HttpPost(Prefs.API_BASE_URL + "user/login/" + displayScale);
				  try {
				    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				    nameValuePairs.add(new BasicNameValuePair("user_email", email));
				    nameValuePairs.add(new BasicNameValuePair("user_password", password));
				    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				    
				    HttpResponse response = httpClient.execute(httppost);
					int status = response.getStatusLine().getStatusCode();
					switch (status) {
						case 200:
							HttpEntity resEntityGet = response.getEntity();
							if (resEntityGet != null) {
								String stringResponse  = EntityUtils.toString(resEntityGet);
								JSONObject result = new JSONObject(stringResponse);
								
								return result;
								
					        }
					}
				    
				    System.out.println(response);
				    
				  } catch (ClientProtocolException e) {
				    System.out.println(e);
				    failed = true;
				  } catch (IOException e) {
				    System.out.println(e);
				    failed = true;
				  } finally {
				    httpClient.getConnectionManager().shutdown();
				  }
				} catch (Exception e) {
					System.out.println(e);
					failed = true;
				}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			pdialog.dismiss();
			if (response != null) {
				try {
					if (response.has("result")) {
	
						JSONObject result = response.getJSONObject("result");
						Prefs.setKey(Login.this, "user_id", result.getString("user_id"));
						Prefs.setKey(Login.this, "current_auth_token", result.getString("tst"));
						Prefs.setKey(Login.this, "email", emailField.getText().toString());
						startIntent(GroeiPad.class, 11);
					}
				} catch (JSONException e) {
				  
				}
			} else if (failed) {
				alert.showAlertDialog(Login.this, null, getString(R.string.failed_message), false);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				builder.setMessage(R.string.validation_email_password_invalid);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
	
	/**
	 * Uitloggen cleared de sessie en cleared ook de Pushwoosh ID. 
	 */
    public class LogoutTask extends AsyncTask<Void, Void, Boolean>  {
 
      protected Boolean doInBackground(Void... unsued) {
    	  boolean status = false;
          try {
              HttpClient httpClient = new DefaultHttpClient();
              HttpContext localContext = new BasicHttpContext();
              HttpGet httpGet = new HttpGet(Prefs.API_BASE_URL + "user/logout" +
          		"?tst=" + Prefs.getString(Login.this, "current_auth_token"));

              HttpResponse response = httpClient.execute(httpGet, localContext);
              int httpStatus = response.getStatusLine().getStatusCode();
              httpClient.getConnectionManager().shutdown();
  			switch (httpStatus) {
	  			case 200:

	  				status = true;
			}
             
          } 
          catch (Exception e) {
                status = false;
          }
     
          return status;
      }
 
      @Override
      protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
      }
 
      @Override
      protected void onPostExecute(Boolean status) {
            if (status) {
                // Clear the token and related details from the local storage:
                Prefs.removeKey(Login.this, "type_id");
                Prefs.removeKey(Login.this, "current_auth_token");
                Prefs.removeKey(Login.this, "child_id");
                Prefs.removeKey(Login.this, "isPregnancy");
                Prefs.removeKey(Login.this, "user_id");
                Prefs.removeKey(Login.this, "email");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Parent ID", "0");

                PushManager.sendTags(getApplicationContext(), map, null);
                // Set the result for the Activity
                setResult(RESULT_OK);
                finish();
            }
      }
 
}
}
