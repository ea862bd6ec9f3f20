package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.utils.BaseJsonHttpResponseHandler;
import nl.talbenix.tjuna.groeigids.utils.Communicator;
import nl.talbenix.tjuna.groeigids.utils.PathUtil;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * De PDF van het kind wordt van de server opgehaald en getoond.
 * Lukt het ophalen van de URL niet, dan wordt gekeken of er een lokaal exemplaar is.
 *
 */
public class ShowChildPdf extends Activity {
    /**
     * Met een onCreate wordt de voortgangsindicator getoond en vervolgens
     * de URL van de PDF opgevraagd. Zo ja dan wordt de PDF gedownload (als die
     * nog niet lokaal staat) en getoond. Zo niet dan wordt een lokaal
     * exemplaar voor het gekoppelde kind getoond, indien aanwezig.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setCancelable(true);
        pdialog.setMessage(getString(R.string.waiting_opening_pdf));
        pdialog.show();
		
		String action = "kind/getpdf/" + Prefs.getString(ShowChildPdf.this, "child_id");

		Communicator.get(this, action, new RequestParams(), new BaseJsonHttpResponseHandler() {
			private boolean successful = false;
			private JSONObject result;

			@Override
			public void onFinish() {
				String child_ID = Prefs.getString(ShowChildPdf.this, "child_id");
				String filenameCheck = "books_" + child_ID +"@";
				File dir = PathUtil.getStoragePath();
				if(successful) {
					String urlPart = "";
					try {
						urlPart = result.getString("url");
					} catch (JSONException e1) {

					}
					URI url = null;
					try {
						url = new URI(null, urlPart, null);
					} catch (URISyntaxException e) {

					}
					String path = url.toString();
					File[] folder_contents = dir.listFiles();
					for (int i = 0; i < folder_contents.length; i++) {
						if (folder_contents[i].isFile()) {
							if(folder_contents[i].getName().contains(filenameCheck) && !folder_contents[i].equals(PathUtil.getFileFromURL(path))) {
								// wis eerder gedownloade versies van de PDF van dit kind
								folder_contents[i].getAbsoluteFile().delete();
							}
						}
					}
					final File file = PathUtil.getFileFromURL(path);
					if (file.length()==0) {
						String[] allowedContentTypes = new String[] { "application/pdf" };
						Communicator.getImage(ShowChildPdf.this, path, new RequestParams(), new BinaryHttpResponseHandler(allowedContentTypes) {
							@Override
							public void onSuccess(byte[] fileData) {
							    FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(file);
									fos.write(fileData);
								    fos.flush();
								    fos.close();
								    Uri uri;
									uri = Uri.fromFile(file);
									pdialog.dismiss();
	                                startPdfReader(uri);
								} catch (FileNotFoundException e) {
									onFailure(e, "");
								} catch (IOException e) {
									// een half geschreven bestand zou later als lokaal exemplaar gelden
									try {
										fos.close();
									} catch (IOException e2) {
									}
									file.delete();
									onFailure(e, "");
								}
							}
	
							// Als het binnenhalen van de PDF mislukt, wordt alleen de voortgangsindicator gesloten
							@Override
							public void onFailure(Throwable error, String content) {
								pdialog.dismiss();
							}
						});
	
					} else {
						Uri uri;
						uri = Uri.fromFile(file);
						pdialog.dismiss();
		        		startPdfReader(uri);
					}
				} else {
					File[] folder_contents = dir.listFiles();
					boolean found = false;
					for (int i = 0; i < folder_contents.length; i++) {
						if (folder_contents[i].isFile()) {
							Uri uri;
							uri = Uri.fromFile(folder_contents[i]);
							if(folder_contents[i].getName().contains(filenameCheck)) {
			                	// lokaal bestand van dit kind gevonden, toon het
								found = true;
								pdialog.dismiss();
		                    	startPdfReader(uri);
	
							}
						}
					}
					
					if(!found) {
						// geen URL ontvangen en ook geen lokale PDF gevonden: melding tonen
						pdialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(ShowChildPdf.this);
						builder.setMessage(R.string.pdf_not_locally_available);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								finish();
							}
						});
						builder.setCancelable(false);
						builder.create().show();
					}
				}
			}

			@Override
			public void onSuccess(JSONObject obj) {
				try {
					if (obj.has("result")) {
						result = obj.getJSONObject("result");
						successful = true;
					}
				} catch (JSONException e) {

				}
			}
		});
	}

	private void startPdfReader(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);        		
        intent.setDataAndType(uri, "application/pdf");
        try {
        	startActivity(intent);
        	finish();
        } catch (ActivityNotFoundException e) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(ShowChildPdf.this);
			builder.setMessage(R.string.no_pdf_reader);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// User clicked OK button
					finish();
				}
			});
			builder.create().show();
        }
	}
}
