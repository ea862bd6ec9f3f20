/*
 * Runs the left category menu of a sliding layout. onClick switches the scroll view between page
 * 0, the menu, and page 1, the content. onItemClick calls onClick first, so any tap on a row also
 * slides the menu, and then acts on the item's numeric type id. Ids 0 to 6 and 12 filter the
 * timeline in place: they highlight the row, set the banner above the list and reload the list
 * through updateView. The other ids open activities, web pages or confirmation dialogs. user_id
 * and child_id are read from Prefs, and updateView writes type_id, which ClickListenerForChildMenu
 * reads back when it reloads the same list.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pushwoosh.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.AccountSettings;
import nl.talbenix.tjuna.groeigids.activities.ChooseChild;
import nl.talbenix.tjuna.groeigids.activities.Conditions;
import nl.talbenix.tjuna.groeigids.activities.GroeiGidsWebsite;
import nl.talbenix.tjuna.groeigids.activities.Inbox;
import nl.talbenix.tjuna.groeigids.activities.ShowChildPdf;
import nl.talbenix.tjuna.groeigids.activities.ShowMeasurements;
import nl.talbenix.tjuna.groeigids.activities.ShowTeeth;
import nl.talbenix.tjuna.groeigids.data.GroeiGidsBaseAdapter;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.models.MenuItem;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

import org.json.JSONObject;

public class ClickListenerForCategoryMenu implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set once by the constructor and used only to slide between pages; the other view fields are
	 * looked up in by the handlers.
	 */
	CustomHorizontalScrollView scrollView;
	View menu;
	View app;
	Activity activity;
	String pdfUrl;

	public ClickListenerForCategoryMenu(CustomHorizontalScrollView scrollView, View menu, View app, Activity activity) {
		this.scrollView = scrollView;
		this.menu = menu;
		this.app = app;
		this.activity = activity;
	}

	// Public methods
	public void onClick(View v) {
		// Any page other than 0 counts as closed, so a tap there always slides back to the menu.
		if (scrollView.getActivePage() == 0) {
			scrollView.scrollToPage(1);
		} else {
			scrollView.scrollToPage(0);
		}
	}

	/**
	 * The page toggle runs before the type id is checked, so even a tap on a header row slides the
	 * menu.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.onClick(view);

		final Context context = view.getContext();
		final MenuItem item = (MenuItem) parent.getAdapter().getItem(position);

		//If an menu item (header) is clicked, do nothing
		if (item == null || item.getTypeId() == null) {
			return;
		}

		final String userId = Prefs.getString(context, "user_id");
		// A type id of 0 becomes a null typeId, so id_as_int stays 0 and case 0 passes null on to
		// updateView.
		String typeId = item.getTypeId() == 0 ? null : Integer.toString(item.getTypeId());
		final String childId = Prefs.getString(context, "child_id");


		int id_as_int = 0;

		if (typeId != null) {
			id_as_int = Integer.parseInt(typeId);
		}

		// A type id with no case here does nothing beyond the page toggle done above.
		switch(id_as_int) {
			//Fall through
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 12:
				// The birth check covers only ids 1, 4, 5 and 6, and only when a child is
				// selected. For an unborn child it shows a notice and returns before any
				// highlighting, so the previous filter and list stay as they were.
				if (childId != null && id_as_int != 0 && id_as_int != 3 && id_as_int != 2 && id_as_int != 12) {
					// Reads the children from persisted data rather than the network, then finds
					// the selected one by comparing its id with child_id parsed as an int.
					ArrayList<Child> children = JSONMultiplexer.getChildren(context, DataPersistor.getChildrenObject(context, userId, childId));

					for (Child c : children) {
						if (c.getId() == Integer.parseInt(childId) && !c.isBorn()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage(R.string.message_item_not_available);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
							return;
						}
					}
				}

				int color = view.getResources().getColor(R.color.menuInactiveItem);
				// Clears highlight and active flag on the filter rows, list positions 7 through 14
				// (the list's header view is position 0). getChildAt counts the rows laid out from
				// the first visible one; a row off screen takes its color from the adapter later.
				for (int i  = 7; i<15; i++) {
					View row = parent.getChildAt(i - parent.getFirstVisiblePosition());
					if (row != null) {
						row.setBackgroundColor(color);
					}
					MenuItem menuTempItem = (MenuItem) parent.getAdapter().getItem(i);
					menuTempItem.setActive(false);
				}
				// The active flag lives on the model as well as the row colour, because rows that
				// are not laid out take their colour from the adapter later.
				item.setActive(true);

				color = view.getResources().getColor(R.color.menuActiveItem);
				view.setBackgroundColor(color);
				//Update the banner
				LinearLayout groeiPadDetailButton = (LinearLayout) app.findViewById(R.id.groeiPadDetailButton);
				// The banner is hidden first and shown again only for a non-GroeiPad title that
				// has banner text, so a row without a banner never keeps the previous one.
				groeiPadDetailButton.setVisibility(View.GONE);
				if (item.getTitle().equalsIgnoreCase("GroeiPad") || item.getBannerText() == null) {
					//Banner is already set to GroeiPad, or does not exist
				} else {
					groeiPadDetailButton.setVisibility(View.VISIBLE);
					TextView groeiPadDetailTitle = (TextView) app.findViewById(R.id.groeiPadDetailButtonText);
					groeiPadDetailTitle.setText(item.getBannerText());
					// The length and weight banner hides its text and uses its own background
					// drawable instead; every other banner shows its text on the default button
					// background.
					if (item.getBannerText() == R.string.banner_lengte_gewicht) {
						groeiPadDetailTitle.setVisibility(View.GONE);
						groeiPadDetailButton.setBackgroundResource(R.drawable.groeicurvebekijkbutton_nof);
					} else {
						groeiPadDetailButton.setBackgroundResource(R.drawable.bekijkbutton_nof);
						groeiPadDetailTitle.setVisibility(View.VISIBLE);
					}
				}

				this.updateView(context, userId, typeId, childId);
				break;
			case 7:
				Class<?> nextToStart;

				// With no child selected, ChooseChild is started instead of the target. The target
				// class is put in nextIntent in both cases, and ids 9 and 11 follow the same
				// pattern.
				if (childId == null) {
					// Must choose a child
					nextToStart = ChooseChild.class;
				} else {
					nextToStart =  ShowChildPdf.class;
				}
				Intent intent = new Intent(context, nextToStart);
				intent.putExtra("nextIntent", ShowChildPdf.class);
				intent.putExtra("justForShow", true);
				// Cases 7, 9 and 11 share this request code, so the result handler can't tell them
				// apart by the code alone.
				activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_CHOOSE_CHILD);
				break;
			case 8:
				// Opens the external site in whatever app handles ACTION_VIEW, outside this
				// activity stack.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/"));
				activity.startActivity(intent);
				break;
			case 9:
				if (childId == null) {
					// Must choose a child
					nextToStart = ChooseChild.class;
				} else {
					nextToStart =  ShowMeasurements.class;
				}
				intent = new Intent(context, nextToStart);
				intent.putExtra("nextIntent", ShowMeasurements.class);
				intent.putExtra("justForShow", true);
				activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_CHOOSE_CHILD);
				break;
			case 10:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.confirm_logout);
				// On confirm, the push tag "Parent ID" is reset to "0" before the activity
				// finishes with RESULT_OK. Cancel only closes the dialog.
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						//change tags to parent id 0
						Map<String, Object> tags = new HashMap<String, Object>();
						tags.put("Parent ID", "0");
						PushManager.sendTags(context, tags, null);

						// The qualified this is needed because, inside the anonymous dialog
						// listener, plain this would refer to the listener.
						ClickListenerForCategoryMenu.this.activity.setResult(Activity.RESULT_OK);
						ClickListenerForCategoryMenu.this.activity.finish();
					}
				})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case 11:
				if (childId == null) {
					// Must choose a child
					nextToStart = ChooseChild.class;
				} else {
					nextToStart =  ShowTeeth.class;
				}
				intent = new Intent(context, nextToStart);
				intent.putExtra("nextIntent", ShowTeeth.class);
				intent.putExtra("justForShow", true);
				activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_CHOOSE_CHILD);
				break;
			case 13:
				intent = new Intent(context, AccountSettings.class);
				activity.startActivity(intent);
				break;
			case 14:
				intent = new Intent(context, GroeiGidsWebsite.class);
				// The contact page opens inside the app's own GroeiGidsWebsite activity with the
				// feedback URL and a fixed title, and returns a result.
				intent.putExtra("url", Prefs.FEEDBACK_URL);
				intent.putExtra("title", "Contact");
				activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_VIEW_GROEIGIDSWEBSITE);
				break;
			case 15:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.opvoeden.nl/"));
				activity.startActivity(intent);
				break;
			case 16:
				intent = new Intent(context, Inbox.class);
				activity.startActivity(intent);
				break;
			case 17:
				AlertDialog.Builder rateBuilder = new AlertDialog.Builder(context);
				rateBuilder.setTitle("GroeiApp beoordelen");
				rateBuilder.setMessage(R.string.confirm_exit);
				rateBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Builds the store listing URL from the running package name, so it stays
						// right for any build of the app.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName() + "&reviewId=0")));
					}
				})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog rateDialog = rateBuilder.create();
				rateDialog.show();
				break;
			case 18:
				intent = new Intent(context, Conditions.class);
				// agreement is passed as false when the conditions are opened from the menu.
				intent.putExtra("agreement", false);
				activity.startActivity(intent);
				break;
		}
	}

	// Private methods
	private void updateView(Context context, String userId, String typeId, String childId) {
		// type_id is stored before the data is loaded, so other listeners that reload the list use
		// the same filter.
		Prefs.setKey(context, "type_id", typeId);

		JSONObject jsonObject = DataPersistor.getTimeLineObject(context, userId, typeId, childId);
		ArrayList<BaseModel> baseModels = JSONMultiplexer.getBaseModel(jsonObject);

		// If parsing gives null, the list is left untouched and still shows the old filter's
		// entries, even though type_id has already changed.
		if (baseModels != null) {
			PullToRefreshListView lv = (PullToRefreshListView) app.findViewById(R.id.list);
			// Zeroing the footer's layout height hides the pull-to-refresh footer.
			lv.mRefreshFooter.getLayoutParams().height = 0;
			// The list has header views, so its adapter is a HeaderViewListAdapter, and the data
			// goes to the GroeiGidsBaseAdapter it wraps.
			ListAdapter adapter = lv.getAdapter();
			((GroeiGidsBaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).updateData(baseModels);
		}
	}

}
