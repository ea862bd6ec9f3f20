/*
 * Fetches the signed-in user's children from the API in the background and shows them, first from
 * the cached copy and then from the refreshed one. onPreExecute reads the user id from Prefs and
 * fills the optional ListView from DataPersistor's cache. doInBackground then builds the URL from
 * that id and the auth token and returns the parsed body or null. onPostExecute stores a response
 * only when it has a "result" key, reloads from the cache either way, refills the list and, when a
 * childId is given, draws that child's cover or profile picture chosen by requestCode.
 */
package nl.talbenix.tjuna.groeigids.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.slidingmenu.adapter.ChildAdapter;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * Helper class to create an AsyncTask to
 * retrieve a list of your children.
 */
public class LoadChildren extends AsyncTask<Void, Void, JSONObject>
{
	// We need an activity to make calls from, and an ImageView 
	// to put the picture on.
	protected Activity act;
	protected ImageView picture;
	/**
	 * Set in onPreExecute rather than in a constructor, so it is filled before doInBackground
	 * reads it for the URL.
	 */
	protected String userId;
	protected ListView lv;
	
	/**
	 * Selects which picture of the matched child goes into picture; any value other than the two
	 * handled in onPostExecute draws nothing.
	 */
	protected int requestCode;
	
	/**
	 * Id of the child whose picture to show, as a decimal string; null skips the picture step in
	 * onPostExecute.
	 */
	protected String childId;
	
	// Constructor without a ListView; only the picture is filled.
	public LoadChildren(Activity act, ImageView holder, int requestCode, String childId)
	{
		this.init(act,holder,requestCode,childId, null);
	}
	
	// Constructor with a ListView to fill with the ChildAdapter.
	public LoadChildren(Activity act, ImageView holder, int requestCode, String childId, ListView lv )
	{
		this.init(act,holder,requestCode,childId,lv);
	}
	
	// Generic init.
	private void init(Activity act, ImageView holder, int requestCode, String childId, ListView lv)
	{
		this.act = act;
		this.picture = holder;
		this.requestCode = requestCode;
		this.childId = childId;
		this.lv=lv;
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) 
	{
		
		// userId is appended directly after the children path, and the stored auth token goes into
		// the tst query parameter.
		String url = Prefs.API_BASE_URL + Prefs.URL_GET_CHILDREN+this.userId+"?tst="+Prefs.getString(this.act, "current_auth_token");
			
		// make http request
		// defaultHttpClient
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(url);

	            HttpResponse response = httpClient.execute(httpGet, localContext);

	            // Only status 200 with a body yields a JSONObject; any other status, a missing
	            // entity, or an I/O or JSON parse failure ends in the null return below.
	            switch (response.getStatusLine().getStatusCode())
	            	{
	            		case 200:
	                		HttpEntity resEntityGet = response.getEntity();  
	                		if (resEntityGet != null)
	                		{
	                			String responseStr = EntityUtils.toString(resEntityGet);
	                			
	                			return new JSONObject(responseStr);
	                		}
	            	}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Releases the connection, also when a body is left unread.
				httpClient.getConnectionManager().shutdown();
			}
		return null;
	}
	
	protected void onPostExecute(JSONObject response) 
	{
		// A null response or one without "result" is not stored, so the previously cached object
		// stays in place.
		if(response != null && response.has("result"))
		{
			DataPersistor.PersistChildrenObject(act, userId, response);
		}
		
		// Reads back from the cache instead of using response, so a failed request still shows the
		// last stored children.
		JSONObject jResponse = DataPersistor.getChildrenObject(act, userId, null);

		ArrayList<Child> children;
		children = JSONMultiplexer.getChildren(act, jResponse);
		ImageLoader imageLoader;
		if(children != null)
		{
			String current_auth_token = Prefs.getString(act, "current_auth_token");
			if(lv != null)
			{
				ChildAdapter ca = new ChildAdapter(act, children,R.layout.menu_child_row);
				lv.setAdapter(ca);
			}
			if(childId != null)
			{
			// Integer.parseInt runs once per child and throws NumberFormatException if childId is
			// not numeric; every child whose id matches gets its picture drawn.
			for(Child c:children)
				if(c.getId() == Integer.parseInt(childId))
				{
					imageLoader = ImageLoader.getImageLoader(act);

					
					switch(requestCode)
					{
						// 15 shows the cover picture, 16 the profile picture.
						case Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_COVER:
							String image_url_cover = c.getCover_picture();
							imageLoader.DisplayCoverPicture(image_url_cover,current_auth_token,picture);
							break;
						case Prefs.RESULTCODE_ACTIVITY_CHOOSE_MEDIA_PROFILE:
							
							String image_url_profile=c.getProfile_picture();
							imageLoader.DisplayProfilePicture(image_url_profile,current_auth_token,picture);
							break;
					}
					
				}
			}
		}
		
	}
	
	protected void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, so userId is in place for the request URL.
		this.userId = Prefs.getString(this.act, "user_id");
	
		JSONObject jResponse = DataPersistor.getChildrenObject(act, userId, null);
		ArrayList<Child> children;
		children = JSONMultiplexer.getChildren(act, jResponse);
		ChildAdapter ca;
		
		// With no cached data yet the ListView is left untouched until onPostExecute.
		if(children != null)
		{
			if(lv != null)
			{
				ca = new ChildAdapter(act, children,R.layout.menu_child_row);
				lv.setAdapter(ca);
			}
		}
	}
}
