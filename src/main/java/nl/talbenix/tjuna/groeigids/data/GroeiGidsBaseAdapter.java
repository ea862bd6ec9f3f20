/*
 * Builds the rows of an entry timeline list from a list of BaseModel items. At construction it
 * loads the user's children from locally persisted JSON into a map keyed by child id, which
 * getView uses to find each row's profile picture. getView reuses rows through a ViewHolder kept
 * in the row tag, resets every view it toggles, and then shows either up to two photo thumbnails
 * or one video thumbnail, sized from the screen width. The stored "child_id" preference picks the
 * layout: without it rows show the child's profile photo and type icon, with it they show a
 * content icon and the path line.
 */
package nl.talbenix.tjuna.groeigids.data;

import android.app.Activity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Child;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.clicklistener.InfoEntryClickListener;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

import org.json.JSONObject;

public class GroeiGidsBaseAdapter extends BaseAdapter {
	
	Activity context;
	/**
	 * Maps child id to Child and is filled once per adapter; a row whose child id has no entry
	 * here gets a null profile picture URI.
	 */
	SparseArray<Child> childMap;
	/**
	 * Held by reference; updateData replaces it rather than copying it.
	 */
	ArrayList<BaseModel> arr;
	ImageLoader imageLoader;
	
	public GroeiGidsBaseAdapter(Activity context, ArrayList<BaseModel> data) {
		this.context = context;
		arr = data;	
		imageLoader = ImageLoader.getImageLoader(context.getApplicationContext());
		
		if (childMap == null) {
			fillChildMap(Prefs.getString(context, "user_id"));
		}
	}
	
	private void fillChildMap(String userId) {
		
		childMap = new SparseArray<Child>();
		JSONObject jsonObject = DataPersistor.getChildrenObject(context, userId, null);
		
		// When no children come back the map stays empty, and every row then passes a null URI for
		// its profile picture.
		ArrayList<Child> children = JSONMultiplexer.getChildren(context, jsonObject);
		if (children != null) {
			for (Child c : children) {
				childMap.put(c.getId(),c);
			}
		}
	}
	
	@Override
	public boolean isEmpty() {		
		return super.isEmpty();
	}
	
	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int item) {
		return arr.get(item);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so ids do not follow an item after updateData.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read for every row, so a change to the active child preference shows on the next redraw
		// without a new adapter.
		String activeChildId = Prefs.getString(context, "child_id");
		BaseModel item = arr.get(position);
		
		Child child = childMap.get(item.getChildId());
		
		View rowView = convertView;
		final ViewHolder holder;
		// Inflates and looks up the views only when no recycled row is offered.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.overview_groeipad_row, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.groeiTypeIcon);
			holder.profile = (ImageView) rowView.findViewById(R.id.groeiTypePhoto);
			holder.typeIconWrapper = (LinearLayout) rowView.findViewById(R.id.groeiTypeContentIconWrapper);
			holder.typeIcon = (ImageView) rowView.findViewById(R.id.groeiTypeContentIcon);
			holder.groeiPadLine = (ImageView) rowView.findViewById(R.id.groeiPadLine);
			holder.title = (TextView) rowView.findViewById(R.id.groeiContentType);
			holder.date = (TextView) rowView.findViewById(R.id.groeiContentDate);
			holder.detailTitle = (TextView) rowView.findViewById(R.id.groeiContentDetailTitle);
			holder.detail = (TextView) rowView.findViewById(R.id.groeiContentDetailText);
			holder.image1 = (ImageView) rowView.findViewById(R.id.groeiItemPicture);
			holder.image2 = (ImageView) rowView.findViewById(R.id.groeiItemPicture2);
			holder.imagesWrapper = (LinearLayout) rowView.findViewById(R.id.groeiContentContentWrapper);
			
			holder.videoWrapper = (LinearLayout) rowView.findViewById(R.id.groeiContentVideoWrapper);
			holder.vidThumb = (ImageView) rowView.findViewById(R.id.vidThumb);
			holder.vidThumbLayout = (RelativeLayout) rowView.findViewById(R.id.vidThumbLayout);
			holder.vidThumbVert = (ImageView) rowView.findViewById(R.id.vidThumbVert);
			holder.vidThumbLayoutVert = (RelativeLayout) rowView.findViewById(R.id.vidThumbLayoutVert);
			
			holder.btnMoreInfo = (ImageView) rowView.findViewById(R.id.groeiInfoIcon);
			rowView.setTag(holder);	
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Every view the branches below toggle is reset first, because a recycled row still shows
		// the previous item's state.
		if (holder != null) {
			holder.typeIconWrapper.setVisibility(View.GONE);
			holder.profile.setVisibility(View.GONE);
			
			holder.icon.setVisibility(View.GONE);
			holder.icon.setImageDrawable(null);
			holder.icon.setImageBitmap(null);
			
			holder.date.setText(item.getFormattedDate() + " - " + item.getChildAge());
			if (item.getName() == "Mijlpaal") {			
				holder.title.setText(Html.fromHtml(item.getTitle()));
			} else {
				holder.title.setText(item.getName());
			}
			
			if (item.getTitle().length() == 0 || item.getName() == "Mijlpaal") {
				holder.detailTitle.setVisibility(View.GONE);
			} else {
				holder.detailTitle.setVisibility(View.VISIBLE);
				holder.detailTitle.setText(Html.fromHtml(item.getTitle()));
			}
			
			// Set empty view
			holder.image1.setImageDrawable(null);
			holder.image2.setImageDrawable(null);
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			String token = Prefs.getString(context, "current_auth_token");
			
			holder.imagesWrapper.setVisibility(View.GONE);
			holder.videoWrapper.setVisibility(View.GONE);
			
			// A new listener per bind ties the info button to this row's item and the current
			// token.
			holder.btnMoreInfo.setOnClickListener(new InfoEntryClickListener(context,item,token));
			// Photos and video exclude each other: an item with a video never shows its images.
			if (!item.hasVideo()) {
				holder.imagesWrapper.setVisibility(View.VISIBLE);
				holder.videoWrapper.setVisibility(View.GONE);
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				// Counts from 1; the loop breaks on the third image, so any further images are not
				// shown.
				int imageNumber = 1;
				for (Image i : item.getImages()) {
					if (imageNumber <= 2) {
						ImageView image = holder.image1;
						if (imageNumber == 2) {
							image = holder.image2;
						}
						
						// Integer arithmetic: a 1080-pixel-wide screen gives (1080-80)/2-20 = 480
						// wide, then 480/155 = 3, so the height is 3*120 = 360; the division
						// truncates first, so heights step in multiples of 120. widthVertImage
						// comes out equal to heightImage (360) whenever the width is non-zero.
						Integer widthHorImage = (metrics.widthPixels-80)/2 -20;
						image.setMaxWidth(widthHorImage);
						Integer heightImage = (widthHorImage / 155)*120;
						Integer widthVertImage = (widthHorImage/widthHorImage)* heightImage;
						image.setMaxHeight(heightImage);
						
						// Landscape images keep the half-screen width; portrait ones are capped at
						// the height value instead.
						if ( i.isHorizontal() ) {
							image.setMaxWidth(widthHorImage);
						} else {
							image.setMaxWidth(widthVertImage);
						}			
						image.setAdjustViewBounds(true);	
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						
						// Each image is requested in its own thumbnail preset.
						String url = i.getUrl() + "?preset=" + i.getThumbPreset();
						imageLoader.DisplayImage(url, token, image, R.drawable.bigphoto_thumbnail, false, false, true);
						imageNumber++;
					} else {
						break;
					}
				}
			} else {
				holder.imagesWrapper.setVisibility(View.GONE);
				holder.videoWrapper.setVisibility(View.VISIBLE);
				
				ImageView imageVert = holder.vidThumbVert;
				RelativeLayout thumblayoutVert = holder.vidThumbLayoutVert;
				
				ImageView image = holder.vidThumb;
				RelativeLayout thumblayout = holder.vidThumbLayout;
				
				// Same formulas as the photo branch; on a 1080-pixel screen that is 480 and 360,
				// with the thumbnail itself capped at 180 high below.
				Integer widthHorImage = (metrics.widthPixels-80)/2 -20;
				Integer heightImage = (widthHorImage  / 155)*120;
				
				// The preset name is appended in the branches below, choosing the horizontal or
				// vertical thumbnail rendition.
				String vidThumbUrl = Prefs.MEDIA_BASE_URL + Prefs.URL_GET_VIDEO_THUMB + item.getEntry_id() + "?preset=";
						
				if (item.videoHorizontal()) {
					thumblayout.setVisibility(View.VISIBLE);
					thumblayoutVert.setVisibility(View.GONE);
					image.setMaxHeight(heightImage / 2);
					image.setMaxWidth(widthHorImage);
					image.setAdjustViewBounds(true);	
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					vidThumbUrl = vidThumbUrl + "entry_desktop_horizontal";
				} else {
					thumblayoutVert.setVisibility(View.VISIBLE);
					thumblayout.setVisibility(View.GONE);
					imageVert.setMaxHeight(heightImage / 2);
					imageVert.setMaxWidth(widthHorImage);
					imageVert.setAdjustViewBounds(true);	
					imageVert.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// image is pointed at the vertical view, so the single DisplayImage call below
					// loads into whichever view is visible.
					image = imageVert;
					vidThumbUrl = vidThumbUrl + "entry_desktop_vertical";
				}
				
				// Keeps the video area at the full computed height even though the thumbnail is
				// capped at half of it.
				holder.videoWrapper.setMinimumHeight(heightImage);
				
				imageLoader.DisplayImage(vidThumbUrl, token, image, R.drawable.bigphoto_thumbnail, false, false, true);
			}
			
			if (activeChildId == null) {
				holder.typeIconWrapper.setVisibility(View.VISIBLE);
				holder.typeIcon.setBackgroundResource(item.getIcon());
				holder.groeiPadLine.setVisibility(View.GONE);
				String uri = null;
				
				// The token is cleared, so a child missing from childMap passes a null URI and a
				// null token to DisplayProfilePicture; for a known child the profile preset is
				// appended to the token string.
				token = null;
				if (child != null) {
					uri = child.getProfile_picture();	
					token = Prefs.getString(context, "current_auth_token");
					token = token + "&preset=profile";
				}	
				imageLoader.DisplayProfilePicture(uri, token, holder.profile);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.groeiPadLine.setVisibility(View.VISIBLE);
				
				holder.icon.setImageResource(item.getContentIcon());
			}
			
			holder.detail.setText(Html.fromHtml(item.getDescription()));
		}
		
		return rowView;
	}
	
	public void updateData (ArrayList<BaseModel> data) {
		// Takes the new list by reference; notifyDataSetChanged makes the list view query getCount
		// and getView again.
		arr=data;
		notifyDataSetChanged();              
	}
	
	/**
	 * Holds a row's view lookups so recycled rows skip findViewById; there is one instance per
	 * inflated row, stored as its tag.
	 */
	static class ViewHolder {
		ImageView icon;
		ImageView profile;
		LinearLayout typeIconWrapper;
		ImageView typeIcon;
		ImageView groeiPadLine;
		
		TextView title;
		TextView date;
		TextView detailTitle;
		TextView detail;
		
		ImageView image1;
		ImageView image2;
		LinearLayout imagesWrapper;
		
		LinearLayout videoWrapper;
		ImageView vidThumb;
		RelativeLayout vidThumbLayout;
		ImageView vidThumbVert;
		RelativeLayout vidThumbLayoutVert;
		
		ImageView btnMoreInfo;
	}
}
