package nl.talbenix.tjuna.groeigids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.Image;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

/**
 * Toont de foto's van een item schermvullend, een pagina per foto, te beginnen bij de
 * aangetikte foto. Vegen gaat naar de vorige of volgende foto, terug sluit het scherm.
 */
public class Gallery extends Activity {

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Intent intent = getIntent();
		ArrayList<Image> images = (ArrayList<Image>) intent.getSerializableExtra("photos");
		int photoId = intent.getIntExtra("photoId", -1);

		final CustomHorizontalScrollView viewer = (CustomHorizontalScrollView) findViewById(R.id.viewer);
		LinearLayout wrapper = (LinearLayout) viewer.getChildAt(0);
		int width = getResources().getDisplayMetrics().widthPixels;
		ImageLoader imageLoader = ImageLoader.getImageLoader(this);
		String token = Prefs.getString(this, "current_auth_token");

		int page = 0;
		for (int x = 0; x < images.size(); x++) {
			Image i = images.get(x);
			if (i.getId() == photoId) {
				page = x;
			}
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			wrapper.addView(image);
			imageLoader.DisplayImage(i.getUrl() + "?preset=entry", token, image, R.drawable.bigphoto_thumbnail, false, false, true);
		}

		viewer.setMaxItem(images.size()).setItemWidth(width);
		final int startPage = page;
		// Pas na de layout kan er naar de aangetikte foto gescrold worden
		viewer.post(new Runnable() {
			@Override
			public void run() {
				viewer.scrollToPage(startPage);
			}
		});
	}
}
