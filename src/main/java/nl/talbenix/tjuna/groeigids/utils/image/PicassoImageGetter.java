package nl.talbenix.tjuna.groeigids.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

/**
 * Supplies the <img> pictures of Html.fromHtml text. Each picture starts as an empty drawable; once
 * the ImageLoader has it, it fills that drawable, at most as wide as the TextView, and lays the text
 * out again.
 */
public class PicassoImageGetter implements Html.ImageGetter {

	private Context context;
	private TextView textView;
	private Resources resources;

	public PicassoImageGetter(Context context, TextView textView, Resources resources) {
		this.context = context;
		this.textView = textView;
		this.resources = resources;
	}

	@Override
	public Drawable getDrawable(final String source) {
		// Level 0 is the empty picture, level 1 the loaded one.
		final LevelListDrawable drawable = new LevelListDrawable();
		drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
		drawable.setBounds(0, 0, 0, 0);

		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageLoader.getImageLoader(context).getBitmapFromUrl(source);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				BitmapDrawable picture = new BitmapDrawable(resources, bitmap);
				int width = picture.getIntrinsicWidth();
				int height = picture.getIntrinsicHeight();
				int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
				if (maxWidth > 0 && width > maxWidth) {
					height = height * maxWidth / width;
					width = maxWidth;
				}
				drawable.addLevel(1, 1, picture);
				drawable.setLevel(1);
				drawable.setBounds(0, 0, width, height);
				picture.setBounds(0, 0, width, height);
				textView.setText(textView.getText());
			}
		}.execute();
		return drawable;
	}
}
