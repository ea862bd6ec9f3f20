/*
 * Drives the entry detail screen against the local backend: it signs in, registers a child, posts
 * three entries, uploads two photos to one entry and a video to another, then stores children and
 * timeline as GroeiPad does. openDetail finds an entry in that stored timeline and launches
 * ShowDetailActivity with it, so loadGroeiPad must run after the uploads and before any
 * openDetail. The single test checks the photo strip, the hand-off to the gallery, the info page,
 * the video player intent, and the share intents for photos, video and plain text. Before each
 * test the static ImageLoader instance is cleared.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.slidingmenu.CustomHorizontalScrollView;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.JSONMultiplexer;
import nl.talbenix.tjuna.groeigids.utils.Prefs;
import nl.talbenix.tjuna.groeigids.utils.image.FileCache;
import nl.talbenix.tjuna.groeigids.utils.image.ImageLoader;

/** Job 9: an entry's detail screen, opened from the timeline, with its info, share, gallery and video. */
public class ShowDetailJobTest extends AppRun {

	/** Multipart upload of one file part to the stand-in's media service, as the app's uploads do. */
	static void upload(String path, String token, String part, byte[] data) throws Exception {
		// The body is written by hand as multipart form data; setDoOutput(true) makes
		// HttpURLConnection send it as a POST body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=grens");
		try (OutputStream out = c.getOutputStream()) {
			// Two parts, split by the boundary named in the header: a text field tst carrying the
			// token, then the file part named by part, whose bytes follow the blank line after its
			// headers; the boundary with trailing dashes closes the body.
			out.write(("--grens\r\nContent-Disposition: form-data; name=\"tst\"\r\n\r\n" + token + "\r\n--grens\r\nContent-Disposition: form-data; name=\""
					+ part + "\"; filename=\"f\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--grens--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request, so a rejected upload fails the test
		// here rather than later on the screen.
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes; the test uses 40x30 and 30x40, so
	 * the two photos differ by height.
	 */
	static byte[] picture(int width, int height) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}

	/**
	 * Posts a type 2 entry for the child and returns the new id from result; its remark is the
	 * text the plain share later ends its body with.
	 */
	static int entry(String token, int child, String title) throws Exception {
		return call("apiv2/kind/postEntry/" + child, "tst", token, "type", "2", "date", "2021-3-4", "title", title, "remark", "In de tuin",
				"child_id", "" + child).getInt("result");
	}

	/** Children and timeline as GroeiPad loads and keeps them (LoadChildren, LoadTimeLine). */
	static void loadGroeiPad(String token) throws Exception {
		// Both objects are kept under the signed-in user's id, the key openDetail reads back;
		// anything posted after this call is not in the stored timeline.
		String user = Prefs.getString(context(), "user_id");
		DataPersistor.PersistChildrenObject(context(), user, call("apiv2/user/getChildren/" + user + "?tst=" + token));
		DataPersistor.PersistTimelineObject(context(), user, call("apiv2/kind/getChildrenTimeline/" + user + "?tst=" + token));
	}

	/** The detail screen of the entry with the extra a tap on its timeline row gives (ClickListenerForGroeiPad). */
	static Activity openDetail(int entryId) {
		// Searches the stored timeline, not the server, so an entry added after loadGroeiPad is
		// not found and the AssertionError below is thrown.
		for (BaseModel entry : JSONMultiplexer.getBaseModel(DataPersistor.getTimeLineObject(context(), Prefs.getString(context(), "user_id"), null, null))) {
			if (entry.getEntry_id() == entryId) {
				// setup() takes the activity through create, start and resume, so its views can be
				// inspected as soon as it returns.
				return Robolectric.buildActivity(ShowDetailActivity.class, new Intent(context(), ShowDetailActivity.class).putExtra("entry", entry)).setup().get();
			}
		}
		throw new AssertionError("no entry " + entryId);
	}

	/** A new application per test, so the app-wide ImageLoader must not keep the cache folder of an earlier one. */
	@Before
	public void freshImageLoader() {
		ReflectionHelpers.setStaticField(ImageLoader.class, "imageLoader", null);
	}

	@Test
	public void detailScreenShowsInfoSharesOpensGalleryAndPlaysVideo() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		int child = call("apiv2/kind/register/", "tst", token, "name", "Anna", "birth_date", "2020-1-5", "gender", "1")
				.getJSONObject("result").getInt("child_id");
		// Three entries of one child: one stays text only, one gets two photos, one gets a video;
		// each id selects a detail screen below.
		int text = entry(token, child, "Verjaardag"), photos = entry(token, child, "Eerste stapjes"), video = entry(token, child, "Zwemmen");
		// Landscape first, then portrait, so the second photo is the one 40 pixels high that the
		// wait below looks for.
		upload("image/postImage/" + photos, token, "image", picture(40, 30));
		upload("image/postImage/" + photos, token, "image", picture(30, 40));
		// Only a few bytes are sent as the video; the test checks the play and share intents, not
		// playback.
		upload("video/post/" + video, token, "video", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3});
		// Loaded after every upload so the stored timeline includes the photos and the video.
		loadGroeiPad(token);

		// Photos: both shown; the second opens the gallery at that photo; share sends the cached files.
		Activity detail = openDetail(photos);
		assertEquals("Eerste stapjes", ((TextView) detail.findViewById(R.id.entryTitle)).getText().toString());
		ViewGroup wrapper = detail.findViewById(R.id.detailGalleryWrapper);
		// One view per uploaded photo in the gallery strip.
		assertEquals(2, wrapper.getChildCount());
		// The bitmap may arrive later, so the wait ends only when the second slot holds a
		// BitmapDrawable 40 high, the portrait photo and not just any drawable.
		waitUntil("the photos", () -> ((ImageView) wrapper.getChildAt(1)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) wrapper.getChildAt(1)).getDrawable()).getBitmap().getHeight() == 40);
		wrapper.getChildAt(1).performClick();
		// Tapping the second photo starts the gallery; its intent is replayed into a real Gallery
		// activity to see where it opens.
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Gallery.class, gallery).setup().get();
		CustomHorizontalScrollView viewer = shown.findViewById(R.id.viewer);
		assertEquals(2, ((ViewGroup) viewer.getChildAt(0)).getChildCount());
		// Both photos are pages in the scroller's first child; page index 1 is the tapped second
		// photo.
		waitUntil("the tapped photo first", () -> viewer.getActivePage() == 1);
		detail.findViewById(R.id.entryShareButton).performClick();
		// The share button starts a chooser; the ACTION_SEND_MULTIPLE intent itself is wrapped
		// inside it as EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Rebuilds the URL the screen loads the first photo from, using the backend id of that
		// entry's first image and the horizontal preset, so the first shared Uri must be the file
		// FileCache maps that URL to.
		String firstUrl = "http://127.0.0.1:" + backend.port() + "/image/get/" + backend.entries().stream()
				.filter(e -> e.id == photos).findFirst().get().images.get(0).id + "?preset=entry_image_horizontal";
		assertEquals(Uri.fromFile(new FileCache(detail).getFile(firstUrl)), files.get(0));
		// For the second photo only a non-empty file is required.
		assertTrue(new File(files.get(1).getPath()).length() > 0);

		// Info: the web page about the entry.
		detail.findViewById(R.id.entryInfoButton).performClick();
		Intent info = shadowOf(detail).getNextStartedActivity();
		// The URL is also the assertion message, so a failure shows what was actually sent.
		assertTrue(info.getStringExtra("url"), info.getStringExtra("url").contains("apiv2/link/getForEntry/" + photos + "?tst=" + token));
		assertNotNull(Robolectric.buildActivity(GroeiGidsWebsite.class, info).setup().get().findViewById(R.id.webView));

		// Video: the thumbnail plays the stand-in's video; share sends its link.
		detail = openDetail(video);
		detail.findViewById(R.id.videoThumb).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://127.0.0.1:" + backend.port() + "/video/get/" + video + "?tst=" + token, play.getDataString());
		detail.findViewById(R.id.entryShareButton).performClick();
		Activity videoDetail = detail;
		// The video share may be started after the click returns, so the test waits until some
		// activity has been started before taking it.
		waitUntil("the video link", () -> shadowOf(videoDetail).peekNextStartedActivity() != null);
		share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the video link, which unlike the play URL carries no token.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Video: http://127.0.0.1:" + backend.port() + "/video/get/" + video));

		// Text only.
		detail = openDetail(text);
		detail.findViewById(R.id.entryShareButton).performClick();
		share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// Without media the share is plain text: the title, a colon and line breaks, then the
		// remark.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Verjaardag: \n \n In de tuin"));
	}
}
