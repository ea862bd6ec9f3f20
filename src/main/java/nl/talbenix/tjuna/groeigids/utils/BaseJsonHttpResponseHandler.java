/*
 * Collapses every onFailure overload of the JSON response handler into onFailure(Throwable,
 * String), which only prints the stack trace, so subclasses can override that one method to handle
 * all failures.
 */
package nl.talbenix.tjuna.groeigids.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseJsonHttpResponseHandler extends JsonHttpResponseHandler {

	@Override
	public void onFailure(Throwable e) {
		onFailure(e, "");
	}

	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		// A null body, like the bare Throwable overload, is passed on as an empty string rather
		// than null.
		if (errorResponse != null) {
			onFailure(e, errorResponse.toString());
		} else {
			onFailure(e, "");
		}
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		if (errorResponse != null) {
			onFailure(e, errorResponse.toString());
		} else {
			onFailure(e, "");
		}
	}

	@Override
	public void onFailure(Throwable e, String errorResponse) {
		e.printStackTrace();
	}
}
