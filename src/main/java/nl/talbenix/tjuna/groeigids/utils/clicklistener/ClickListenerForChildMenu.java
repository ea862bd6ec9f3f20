/*
 * Runs the right-hand child menu of the same sliding layout. onClick switches between page 2, this
 * menu, and page 1. onItemClick calls onClick, then handles one of three kinds of row. A Child row
 * selects that child: it writes child_id and the pregnancy flag, sets the overlay buttons and
 * fills in the profile header and pictures. A non-Child row at position 0 clears the selection.
 * The last two rows start the add-pregnancy or add-child screens. Every tap ends by reloading the
 * timeline from persisted data, using the user_id, child_id and type_id now in Prefs, so it keeps
 * the filter the category menu chose.
 */
package nl.talbenix.tjuna.groeigids.utils.clicklistener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.add.Pregnancy;
import nl.talbenix.tjuna.groeigids.data.GroeiGidsBaseAdapter;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ClickListenerForChildMenu  implements View.OnClickListener, AdapterView.OnItemClickListener {
	CustomHorizontalScrollView scrollView;
	View menu;
	View app;
	Activity activity;
	FrameLayout header;
	private LinearLayout kidsTitle;
	private LinearLayout profileTitle;
	private TextView nickName;
	private TextView dateAge;
	private ImageLoader imageLoader;

	/**
	 * Looks up the header views once here, so header must already contain profileTitle,
	 * txtNickname and txtDateAge, and app must contain lilKidsTitle.
	 */
	public ClickListenerForChildMenu(CustomHorizontalScrollView scrollView, View menu, View app, FrameLayout header, Activity activity) {
		this.scrollView = scrollView;
		this.menu = menu;
		this.app = app;
		this.activity = activity;
		this.header = header;
		// The loader is built from the application context, so it does not hold a reference to the
		// activity.
		this.imageLoader = ImageLoader.getImageLoader(activity.getApplicationContext());
		this.kidsTitle = (LinearLayout) app.findViewById(R.id.lilKidsTitle);
		this.profileTitle = (LinearLayout) header.findViewById(R.id.profileTitle);
		this.nickName = (TextView) header.findViewById(R.id.txtNickname);
		this.dateAge = (TextView) header.findViewById(R.id.txtDateAge);
	}

	// Public methods
	public void onClick(View v) {
		if (scrollView.getActivePage() == 2) {
			scrollView.scrollToPage(1);
		} else {
			scrollView.scrollToPage(2);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.onClick(view);
		ListView listView = (ListView) app.findViewById(R.id.list);

		Child child = (Child) parent.getAdapter().getItem(position);
		LinearLayout groeiPadProfileWrapper = (LinearLayout) listView.findViewById(R.id.groeiPadProfileWrapper);
		LinearLayout categoryHeader = (LinearLayout) scrollView.findViewById(R.id.categoryHeader);
		// Counts the Child items in the adapter. The reset loops below then clear positions 0
		// through childAmount, which works when the children directly follow the first row; for
		// example, 3 children clear positions 0 to 3.
		int childAmount = 0;
		for (int i = 0; i < parent.getAdapter().getCount(); i++) {
			if (parent.getAdapter().getItem(i) instanceof Child) {
				childAmount++;
			}
		}

		if (child instanceof Child) {
			int activeColor = R.color.menuActiveItem;
			// Set items inactive
			for (int i = 0; i < childAmount +1; i++) {
				// getChildAt counts the rows laid out from the first visible one, and returns null
				// for the others; their active flag is cleared all the same.
				View row = parent.getChildAt(i - parent.getFirstVisiblePosition());
				if (row != null) {
					row.setBackgroundColor(Color.TRANSPARENT);
				}
				Child tempChild = (Child) parent.getAdapter().getItem(i);
				if (tempChild != null) {
					tempChild.setActive(false);
				}
			}
			// Set current active
			child.setActive(true);
			view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), activeColor));

			// Set Prefs
			Prefs.setKey(parent.getContext(), "child_id", Integer.toString(child.getId()));
			// The pregnancy flag in Prefs is true exactly when the selected child is not yet born.
			Prefs.isPregnancy(parent.getContext(), !child.isBorn());

			// Set top overlay buttons
			if (child.isDeceased()) {
				scrollView.findViewById(R.id.InnerRelativeLayout).setVisibility(View.GONE);
			} else {
				scrollView.findViewById(R.id.InnerRelativeLayout).setVisibility(View.VISIBLE);
				if (!child.isBorn()) {
					scrollView.findViewById(R.id.OverlayButtonAddDissease).setVisibility(View.GONE);
					scrollView.findViewById(R.id.OverlayButtonAddLength).setVisibility(View.GONE);
					scrollView.findViewById(R.id.OverlayButtonAddTeeth).setVisibility(View.GONE);
					scrollView.findViewById(R.id.OverlayButtonAddVaccin).setVisibility(View.GONE);
				} else {
					scrollView.findViewById(R.id.OverlayButtonAddDissease).setVisibility(View.VISIBLE);
					scrollView.findViewById(R.id.OverlayButtonAddLength).setVisibility(View.VISIBLE);
					scrollView.findViewById(R.id.OverlayButtonAddTeeth).setVisibility(View.VISIBLE);
					scrollView.findViewById(R.id.OverlayButtonAddVaccin).setVisibility(View.VISIBLE);
				}
			}

			// Set views
			ImageView groeiPadProfileCoverImage = (ImageView) listView.findViewById(R.id.groeiPadProfileCoverImage);
			ImageView groeiPadProfilePicture = (ImageView) listView.findViewById(R.id.groeiPadProfilePicture);
			ImageView menuProfilePicture = (ImageView) categoryHeader.findViewById(R.id.childIcon);
			TextView menuChildName = (TextView) categoryHeader.findViewById(R.id.childName);
			TextView menuChildAge = (TextView) categoryHeader.findViewById(R.id.childAge);

			categoryHeader.setVisibility(View.VISIBLE);
			groeiPadProfileWrapper.setVisibility(View.VISIBLE);

			// This text is replaced a few lines below by showName.
			menuChildName.setText(child.getName());

			// Update header title
			String showName;
			// A born child shows its nickname, or its name when the nickname is null or empty; for
			// example, a nickname of "" gives the name. An unborn child always shows
			// "Zwangerschap".
			String nName = child.getNickName();
			if (child.isBorn())
			{
				if(nName == null || nName.isEmpty() || nName.length() == 0)  {
					showName = child.getName();
}			else
			{
				showName = nName;
			}
			}
		else
		{
			showName ="Zwangerschap";
		}
			nickName.setText(showName);
			menuChildName.setText(showName);
			// The age is cleared first, so a deceased child never keeps the previous child's age.
			menuChildAge.setText("");
			dateAge.setText("");

			if (!child.isDeceased()) {
				menuChildAge.setText(child.getChildAge());
				dateAge.setText(child.getChildAge());
			}

			// Update profile picture and cover picture
			String imageUrl = child.getCover_picture();
			// The same auth token is passed with the cover and profile picture requests.
			String token = Prefs.getString(parent.getContext(), "current_auth_token");

			imageLoader.DisplayCoverPicture(imageUrl, token, groeiPadProfileCoverImage);

			ImageView groeiPadUploadCoverImage = (ImageView) listView.findViewById(R.id.groeiPadUploadCoverImage);
			groeiPadUploadCoverImage.setVisibility(View.VISIBLE);

			imageUrl = child.getProfile_picture();

			// One profile picture URL fills both the menu icon and the picture in the list header.
			imageLoader.DisplayProfilePicture(imageUrl, token, menuProfilePicture);
			imageLoader.DisplayProfilePicture(imageUrl, token, groeiPadProfilePicture);
		} else {
			// Position 0 clears the selection: it removes child_id, resets the pregnancy flag,
			// shows every overlay button and hides the profile wrapper and the category header.
			if (position == 0) {
				// Other items inactive
				for (int i = 0; i < childAmount +1; i++) {
					View row = parent.getChildAt(i - parent.getFirstVisiblePosition());
					if (row != null) {
						row.setBackgroundColor(Color.TRANSPARENT);
					}
					Child tempChild = (Child) parent.getAdapter().getItem(i);
					if (tempChild != null) {
						tempChild.setActive(false);
					}
				}
				int activeColor = R.color.menuActiveItem;
				view.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), activeColor));

				// Set Prefs
				Prefs.removeKey(parent.getContext(), "child_id");
				Prefs.isPregnancy(parent.getContext(), false);

				// Set top overlay buttons
				scrollView.findViewById(R.id.InnerRelativeLayout).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.OverlayButtonAddDissease).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.OverlayButtonAddLength).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.OverlayButtonAddTeeth).setVisibility(View.VISIBLE);
				scrollView.findViewById(R.id.OverlayButtonAddVaccin).setVisibility(View.VISIBLE);

				groeiPadProfileWrapper.setVisibility(View.GONE);
				categoryHeader.setVisibility(View.GONE);
			} else {
				// These rows are counted from the end: the last row adds a pregnancy and the one
				// before it adds a child. Any other non-Child row does nothing here but still
				// reaches the reload below.
				switch (parent.getCount() - position) {
					case 1:
						Intent intent = new Intent(parent.getContext(), Pregnancy.class);
						activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_ADD_PREGNANCY);
						break;
					case 2:
						intent = new Intent(parent.getContext(), nl.talbenix.tjuna.groeigids.activities.add.Child.class);
						activity.startActivityForResult(intent, Prefs.RESULTCODE_ACTIVITY_ADD_CHILD);
						break;
				}
			}
		}

		// Update listView
		String userId = Prefs.getString(parent.getContext(), "user_id");
		String childId = Prefs.getString(parent.getContext(), "child_id");
		String typeId = Prefs.getString(parent.getContext(), "type_id");

		JSONObject jsonObject = DataPersistor.getTimeLineObject(parent.getContext(), userId, typeId, childId);
		ArrayList<BaseModel> baseModels = JSONMultiplexer.getBaseModel(jsonObject);

		// Set correct header
		if (childId != null) {
			profileTitle.setVisibility(View.VISIBLE);
			kidsTitle.setVisibility(View.GONE);
		} else {
			kidsTitle.setVisibility(View.VISIBLE);
			profileTitle.setVisibility(View.GONE);
		}

		// When the list has header views, its adapter is wrapped in a HeaderViewListAdapter, and
		// the data must go to the inner GroeiGidsBaseAdapter.
		if (listView.getHeaderViewsCount() > 0) {
			HeaderViewListAdapter adapterWrapper = (HeaderViewListAdapter)listView.getAdapter();
			GroeiGidsBaseAdapter wrappedAdapter = (GroeiGidsBaseAdapter)adapterWrapper.getWrappedAdapter();
			wrappedAdapter.updateData(baseModels);
		} else {
			((GroeiGidsBaseAdapter) listView.getAdapter()).updateData(baseModels);
		}
	}
}
