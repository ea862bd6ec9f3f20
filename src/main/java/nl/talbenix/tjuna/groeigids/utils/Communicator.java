/*
 * Sends asynchronous GET and POST requests through one shared AsyncHttpClient, adding the stored
 * auth token as the "tst" parameter to every request. Relative paths are joined to either the API
 * base URL or the media base URL from Prefs, while getImage takes an already absolute URL.
 * Responses go straight to the caller's handler.
 */
package nl.talbenix.tjuna.groeigids.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Communicator {
	
	/**
	 * Static, so every caller shares one client, along with its thread pool and its cookie
	 * context.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Requests run at the same time, so each keeps its connection in a context of its own; the
		 * client's shared context still gives them its cookies.
		 */
		@Override
		protected void sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, AsyncHttpResponseHandler responseHandler, Context context) {
			super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	
	/**
	 * Writes the token into the caller's params object and returns that same object, so params
	 * must not be null and the caller's instance is changed.
	 */
	private static RequestParams addToken(Context context, RequestParams params) {
		params.put("tst", Prefs.getString(context, "current_auth_token"));
		return params;
	}
	
	public static String getAbsoluteUrl(String relativeUrl) {
	    return Prefs.API_BASE_URL + relativeUrl;
	}
	
	private static String getAbsoluteMediaUrl(String relativeUrl) {
	    return Prefs.MEDIA_BASE_URL + relativeUrl;
	}
	
	/**
	 * Appends the token after "?", so it only forms a valid URL when url has no query string yet.
	 */
	public static String getTokenedUrl(Context context, String url) {
		return url + "?tst=" + Prefs.getString(context, "current_auth_token");
	}
	
	/**
	 * Unlike get, this uses the URL as given, without a base prefix.
	 */
	public static void getImage(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		RequestParams paramsWithToken = addToken(context, params);
	    client.get(url, paramsWithToken, responseHandler);
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		RequestParams paramsWithToken = addToken(context, params);
		String absoluteUrl = getAbsoluteUrl(url);
		// Logs the full URL to standard output before sending; the request itself runs
		// asynchronously.
		System.out.println("Post: " + absoluteUrl);
	    client.post(absoluteUrl, paramsWithToken, responseHandler);
	}
	
	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		RequestParams paramsWithToken = addToken(context, params);
		String absoluteUrl = getAbsoluteUrl(url);
		System.out.println("Get: " + absoluteUrl);
	    client.get(absoluteUrl, paramsWithToken, responseHandler);
	}

	public static void postMedia(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		RequestParams paramsWithToken = addToken(context, params);
		String absoluteUrl = getAbsoluteMediaUrl(url);
		System.out.println("Post: " + absoluteUrl);
	    client.post(absoluteUrl, paramsWithToken, responseHandler);
	}
	
	public static void getMedia(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		RequestParams paramsWithToken = addToken(context, params);
		String absoluteUrl = getAbsoluteMediaUrl(url);
	    client.get(absoluteUrl, paramsWithToken, responseHandler);
	}
}
