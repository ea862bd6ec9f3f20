/*
 * Shows the current terms and conditions fetched from the server and, when opened with the
 * agreement extra set, lets the user agree or disagree. onCreate loads the condition with a Fuel
 * GET, fills in version, date and HTML body, and keeps condition_id in a field. agree and disAgree
 * send that id to condition/respond. Agreeing posts agreed=1 and returns RESULT_OK; disagreeing
 * offers to keep reading or to post agreed=0 and open the feedback page. Back in agreement mode
 * returns RESULTCODE_CANCEL_CONDITIONS.
 */
package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.HtmlTagHandler;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class Conditions extends Activity {

	private String condition_text = "";
	/**
	 * Comes from the agreement extra, which callers must supply, because it is unboxed in
	 * onCreate, onBackPressed and agree.
	 */
	private Boolean agreement = false;
	/**
	 * Set only on a successful load, and the buttons get their listeners only after that, so agree
	 * and disAgree always send the loaded id.
	 */
	private String cond_condition_id = "";
	private String cond_version = "";
	private String cond_publish_date = "";
	private String cond_body = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conditions);

		Intent cond_intent = getIntent();
		agreement = (Boolean) cond_intent.getSerializableExtra("agreement");

		TextView ActivityTitle = (TextView) findViewById(R.id.tabBarTitle);
		final TextView entryTitle = (TextView) findViewById(R.id.entryTitle);
		final TextView entryDetail = (TextView) findViewById(R.id.entryDetail);
		final LinearLayout agreementButtons = (LinearLayout) findViewById(R.id.agreement_buttons);

		final Button btnAgree = (Button) findViewById(R.id.btn_condition_agree);
		final Button btnDisAgree = (Button) findViewById(R.id.btn_condition_disagree);

		// Outside agreement mode the buttons are hidden, leaving a read-only view.
		if (!agreement) {
			agreementButtons.setVisibility(View.GONE);
		}

		ActivityTitle.setText(R.string.title_conditions);
		// A placeholder until the request completes.
		entryTitle.setText("Versie ");

		try {
			String url = "condition";
			url = Communicator.getAbsoluteUrl(url);
			// Communicator first turns the path into an absolute URL, then passes it through
			// getTokenedUrl with the application context.
			url = Communicator.getTokenedUrl(
					this.getApplicationContext(), url);
			// The final locals above are captured by the handler callbacks below, which update
			// them once the response arrives.
			Fuel.get(url).responseString(new Handler<String>() {
				// Passes back a String inside the success handler
				@Override
				public void failure(Request request, Response response,
						FuelError error) {
					System.out.println(response);
					System.out.println(error);
					entryDetail
							.setText("Algemene voorwaarden kon niet worden opgehaald.");
					// The buttons are hidden on failure so there is no way to respond to a
					// condition that never loaded.
					agreementButtons.setVisibility(View.GONE);
				}

				@Override
				public void success(Request request, Response response,
						String data) {
					try {
						// Expects a top-level result object with body, version, condition_id and
						// publish_date; any missing key goes to the JSONException branch.
						JSONObject jResult = new JSONObject(data)
								.getJSONObject("result");
						System.out.println(jResult);
						cond_body = jResult.getString("body");
						cond_version = jResult.getString("version");
						cond_condition_id = jResult.getString("condition_id");
						cond_publish_date = jResult.getString("publish_date");
						entryTitle.setText("Versie: " + cond_version + ", "
								+ cond_publish_date);
						// Html.fromHtml passes tags it does not handle itself to the tag handler;
						// LinkMovementMethod makes links in the body tappable.
						Spanned htmlSpan = Html.fromHtml(cond_body, null,
								new HtmlTagHandler());
						entryDetail.setText(htmlSpan);
						entryDetail.setMovementMethod(LinkMovementMethod.getInstance());
						// Listeners are attached only after a successful parse, so after a failed
						// load the buttons do nothing.
						btnAgree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								agree();
							}
						});
						btnDisAgree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								disAgree();
							}
						});

					} catch (JSONException je) {

						System.out.println(je);
						entryDetail
								.setText("Algemene voorwaarden kon niet worden opgehaald.");
						agreementButtons.setVisibility(View.GONE);
					}
				}
			});

		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		System.out.println("agreement: " + agreement);
		// Only in agreement mode does back report a cancel code. It is set on the parent when this
		// activity is embedded in one, otherwise on this activity for its caller.
		if (agreement) {
			Intent data = new Intent();
			if (getParent() == null) {
				setResult(Prefs.RESULTCODE_CANCEL_CONDITIONS, data);
			} else {
				getParent().setResult(Prefs.RESULTCODE_CANCEL_CONDITIONS, data);
			}
		}
		finish();
	}

	private void agree() {
		try {
			String url = "condition/respond";
			url = Communicator.getAbsoluteUrl(url);
			url = Communicator.getTokenedUrl(getApplicationContext(), url);
			// An anonymous ArrayList subclass filled in its initializer, so the token is read at
			// tap time, when the list is built.
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>() {
				{
					add(new Pair<String, String>("tst", Prefs.getString(
							getApplicationContext(),
							"current_auth_token")));
					add(new Pair<String, String>("condition_id",
							cond_condition_id));
					add(new Pair<String, String>("agreed", "1"));
					add(new Pair<String, String>("device", "native_android"));
				}
			};
			System.out.println(url);
			Fuel.post(url, params)
					.responseString(new Handler<String>() {
						// Passes back a String inside the success handler
						@Override
						public void failure(Request request,
								Response response, FuelError error) {
							System.out.println(request);
							System.out.println(response);
							System.out.println(error);
							new AlertDialog.Builder(Conditions.this).setMessage(R.string.failed_message)
									.setPositiveButton(R.string.ok, null).show();
						}

						@Override
						public void success(Request request,
								Response response, String data) {
							try {
								JSONObject jObject = new JSONObject(data);
								System.out.println(jObject);
								// Any parseable JSON body counts as success, and its contents are
								// only printed. Outside agreement mode no result is set, but the
								// screen still closes.
								if (agreement) {
									Intent return_data = new Intent();
									if (getParent() == null) {
										setResult(RESULT_OK, return_data);
									} else {
										getParent().setResult(RESULT_OK,
												return_data);
									}
								}
								finish();

							} catch (JSONException je) {
								new AlertDialog.Builder(Conditions.this).setMessage(R.string.failed_message)
										.setPositiveButton(R.string.ok, null).show();
							}
						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * The positive button keeps the user reading; the negative one records the refusal and opens
	 * the contact page.
	 */
	private void disAgree() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.disagree_conditions);
		builder.setPositiveButton(R.string.continue_conditions,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.continue_contact,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							String url = "condition/respond";
							url = Communicator.getAbsoluteUrl(url);
							url = Communicator.getTokenedUrl(
									getApplicationContext(), url);
							List<Pair<String, String>> params = new ArrayList<Pair<String, String>>() {
								{
									add(new Pair<String, String>(
											"tst",
											Prefs.getString(
													getApplicationContext(),
													"current_auth_token")));
									add(new Pair<String, String>(
											"condition_id", cond_condition_id));
									add(new Pair<String, String>("agreed", "0"));
									add(new Pair<String, String>("device",
											"native_android"));
								}
							};
							// The post runs asynchronously, so the contact page opens without
							// waiting for it; on failure the activity is recreated, which reloads
							// the conditions.
							Fuel.post(url, params).responseString(
									new Handler<String>() {
										// Passes back a String inside the
										// success handler
										@Override
										public void failure(Request request,
												Response response,
												FuelError error) {
											Conditions.this.recreate();
										}

										@Override
										public void success(Request request,
												Response response, String data) {
											try {
												JSONObject jObject = new JSONObject(
														data);
												System.out.println(jObject);
											} catch (JSONException je) {
											}
										}
									});

						} catch (Exception e) {

						}
						// open contact site
						Intent intent = new Intent(getApplicationContext(),
								GroeiGidsWebsite.class);
						intent.putExtra("url",
								Prefs.FEEDBACK_URL);
						intent.putExtra("title", "Contact");
						startActivity(intent);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
