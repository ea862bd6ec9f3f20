/*
 * Runs the entry forms along the path a user takes: GroeiPad's overlay buttons start a form, fill
 * sets its fields, the submit button saves, and submitted hands the form's result back to GroeiPad
 * under the intent kept in fromPad. Editing goes from a timeline row to the detail screen and its
 * edit button. Outcomes are read from the backend's stored entries, filtered to this test's child,
 * and from the timeline adapter's count. To make one request fail, backend.dropping is set to its
 * path around a step and reset each time in a finally block.
 */
package nl.talbenix.tjuna.groeigids.activities.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.StandInBackend;
import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.activities.GroeiPad;
import nl.talbenix.tjuna.groeigids.data.MilestoneListActivity;
import nl.talbenix.tjuna.groeigids.utils.DataPersistor;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

/** Job 8: adding, editing and deleting each kind of entry, with photos and a video. */
public class EntryJobTest extends AppRun {

	/**
	 * The GroeiPad opened before each test; every form result is delivered back to it.
	 */
	private GroeiPad pad;
	/**
	 * The registered child, also stored as child_id; entries() keeps only backend entries of this
	 * child.
	 */
	private int childId;
	/**
	 * Intent of the last activity GroeiPad started, set by started and used by submitted to
	 * deliver a form's result under that request; a form opened any other way must set it itself,
	 * as the recreate test does.
	 */
	private Intent fromPad;

	/** A signed-in parent whose born child is chosen, with GroeiPad open: it fetches and keeps the children. */
	@Before
	public void openGroeiPad() throws Exception {
		String token = signIn(newEmail(), "geheim1");
		childId = call("apiv2/kind/register/", "tst", token, "name", "Sanne", "birth_date", "2023-01-05", "gender", "1")
				.getJSONObject("result").getInt("child_id");
		// Stored as the chosen child before GroeiPad opens.
		Prefs.setKey(context(), "child_id", "" + childId);
		pad = ChildJobTest.groeiPad();
		// The tests go on only once the children object for this user and child has been stored.
		waitUntil("children kept", () -> DataPersistor.getChildrenObject(pad, Prefs.getString(pad, "user_id"), "" + childId) != null);
	}

	@Test
	public void eachKindOfEntryIsAddedAndShowsInTheTimeline() throws Exception {
		addEachKind();
		// TreeMap keys are the types 1 to 6 in order; one shared date across all six shows the
		// DatePicker value reached every form.
		assertEquals("{1=[2024-03-05, 52, 4100], 2=[2024-03-05, Eerste lachje], 3=[2024-03-05, 1], 4=[2024-03-05, 2, through], "
				+ "5=[2024-03-05, 2], 6=[2024-03-05, 2]}", saved());
		assertEquals(6, timeline().getCount());
	}

	@Test
	public void eachKindIsEditedKeepingItsChoicesAndOneIsDeleted() throws Exception {
		addEachKind();
		String before = saved();
		// Edits all six entries by timeline position; Disease keeps its text in a description
		// field, the other kinds in a remark field.
		for (int i = 0; i < 6; i++) {
			AddActivity form = edit(i);
			((EditText) form.findViewById(form instanceof Disease ? R.id.form_ziekte_beschrijving : R.id.form_add_remark)).setText("bijgewerkt");
			submit(form);
		}
		// Unchanged saved() output shows each form kept its date, values and choices when reopened
		// and saved.
		assertEquals(before, saved());
		for (StandInBackend.Entry e : entries()) {
			// The type is the assertion message, naming the entry whose remark did not change.
			assertEquals(e.fields.get("type"), "bijgewerkt", e.fields.get("remark"));
		}
		AddActivity form = edit(0);
		try {
			// With the delete path failing, the form must show the failure toast, hide its
			// progress dialog and stay open.
			backend.dropping = "/apiv2/kind/deleteEntry/";
			form.findViewById(R.id.formButtonDelete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil("delete failed", () -> form.getString(R.string.failed_message).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(!form.pdialog.isShowing() && !form.isFinishing());
		} finally {
			backend.dropping = null;
		}
		// The same delete without the failure goes through and closes the form.
		form.findViewById(R.id.formButtonDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		submitted(form);
		assertEquals(5, entries().size());
		waitUntil("timeline of five", () -> timeline().getCount() == 5);
	}

	@Test
	public void twoPhotosOneCroppedAreUploadedWithAnIllnessAndOneIsDeletedLater() throws Exception {
		AddActivity form = fill(add(R.id.OverlayButtonAddDissease));
		pickPhoto(form, true);
		pickPhoto(form, false); // with the camera
		// A third tap shows the maximum images message, so two photos is the limit here.
		form.findViewById(R.id.imageButton).performClick();
		assertEquals(form.getString(R.string.message_reached_maximum_images), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		form.findViewById(R.id.form_submit_button).performClick();
		// The entry and both images must be stored before the form's result is handed back.
		waitUntil("photos uploaded in the background", () -> entries().size() == 1 && entries().get(0).images.size() == 2);
		submitted(form);
		List<StandInBackend.Image> images = entries().get(0).images;
		// The first image is the cropped gallery photo, reported as horizontal; the second is
		// decoded to read its width, 640 from the camera's 640x480 JPEG.
		assertEquals("cropped to 4:3, and the camera's landscape photo", "true 640", images.get(0).horizontal + " " + ImageIO.read(new ByteArrayInputStream(images.get(1).data)).getWidth());
		int kept = images.get(1).id;

		form = edit(0);
		LinearLayout photos = form.findViewById(R.id.detailGalleryWrapper);
		assertEquals(2, photos.getChildCount());
		// Failing the image delete first shows the photo stays in the strip after the failure
		// toast.
		backend.dropping = "/image/deleteImage/";
		try {
			photos.getChildAt(0).findViewById(R.id.imageDeleteButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil("failed delete's progress dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.dropping = null;
		}
		assertEquals(form.getString(R.string.failed_message), ShadowToast.getTextOfLatestToast());
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.imageDeleteButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("photo deleted", () -> entries().get(0).images.size() == 1);
		assertEquals(1, photos.getChildCount());
		// The second photo's id is the one left, so the first one shown was the one deleted.
		assertEquals(kept, entries().get(0).images.get(0).id);
	}

	@Test
	public void aVideoOverTheSizeLimitIsCompressedUploadedAndDeletedLater() throws Exception {
		File video = new File(context().getCacheDir(), "film.mp4");
		// The ffmpeg command must be on the PATH; it writes one second of a 320x240 test pattern
		// at 10 frames per second, MPEG-4 encoded, and must exit with 0.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1",
				"-c:v", "mpeg4", video.getPath()).inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		// a 40 MB 'free' box after the movie puts the file over the limit that AddActivity compresses above
		try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
			// Appends an 8-byte box header, a 4-byte big-endian size then the type, and setLength
			// pads the file so the box spans exactly that size: the file grows by 40,000,016
			// bytes.
			long end = file.length();
			file.seek(end);
			file.writeInt(40_000_016);
			file.writeBytes("free");
			file.setLength(end + 40_000_016);
		}
		Uri picked = Uri.fromFile(video);
		// Without a registered duration the form refuses a video, as
		// mediaWithoutAFileOrADurationIsRefused shows; 1000 ms is registered for this Uri.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context(), picked), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");

		AddActivity form = fill(add(R.id.OverlayButtonAddEvent));
		form.findViewById(R.id.btnVideoAdd).performClick();
		// The video picker's request is answered OK with the file Uri as data.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		// With a video chosen, its delete button shows and the photo button is hidden.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnVideoDelete).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.imageButton).getVisibility());
		form.findViewById(R.id.form_submit_button).performClick();
		waitUntil("video uploaded in the background", () -> entries().size() == 1 && entries().get(0).video != null);
		submitted(form);
		byte[] sent = entries().get(0).video;
		// The 40 MB padding is gone only if the video was re-encoded: the bytes sent must be under
		// 1,000,000 and include the avc1 text.
		assertTrue("re-encoded to H.264, " + sent.length + " bytes", sent.length < 1_000_000 && new String(sent, "ISO-8859-1").contains("avc1"));

		form = edit(0);
		form.findViewById(R.id.btnVideoDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("video deleted", () -> entries().get(0).video == null);
		// Deleting the video brings the add button back.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnVideoAdd).getVisibility());
	}

	/** Picks a portrait JPEG from the gallery and crops it (to 4:3), or takes a landscape photo with the camera. */
	private void pickPhoto(AddActivity form, boolean crop) throws Exception {
		form.findViewById(R.id.imageButton).performClick();
		if (crop) {
			// A 300x400 portrait JPEG written with Android's Bitmap API, while the camera path
			// writes a 640x480 JPEG.
			File jpeg = new File(context().getCacheDir(), "foto.jpg");
			try (FileOutputStream out = new FileOutputStream(jpeg)) {
				Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			ChildJobTest.answer(form, Uri.fromFile(jpeg));
		} else {
			ChildJobTest.shoot(form);
		}
		// Yes asks to crop the gallery photo; no keeps the camera photo as taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(crop ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dialog's click handler, so the cropper request has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		if (crop) {
			// The request is only peeked because started consumes it, and the cropper's result
			// must be delivered for that same intent.
			Intent asked = shadowOf(form).peekNextStartedActivity();
			Activity cropper = started(form);
			cropper.findViewById(R.id.btn_crop).performClick();
			shadowOf(form).receiveResult(asked, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		}
	}

	/** Adds one entry of each kind through GroeiPad's add buttons, each with its form's own choices. */
	private void addEachKind() throws Exception {
		int[] buttons = {R.id.OverlayButtonAddLength, R.id.OverlayButtonAddEvent, R.id.OverlayButtonAddMilestone,
				R.id.OverlayButtonAddTeeth, R.id.OverlayButtonAddVaccin, R.id.OverlayButtonAddDissease};
		// One entry per button, each saved and handed back to GroeiPad before the next form opens.
		for (int button : buttons) {
			submit(fill(add(button)));
		}
		waitUntil("timeline of six", () -> timeline().getCount() == 6);
	}

	private AddActivity add(int button) throws Exception {
		// The overlay button opens the menu that holds the buttons for each kind.
		pad.findViewById(R.id.OverlayButton).performClick();
		pad.findViewById(button).performClick();
		return (AddActivity) started(pad);
	}

	/** The form of the i-th timeline entry, opened as a user does: tap the entry, then its edit button. */
	private AddActivity edit(int i) throws Exception {
		ListView list = timelineList();
		waitUntil("timeline entry " + i, () -> timeline().getCount() > i);
		// Header views come first in the ListView, so the row sits at the header count plus i; a
		// null view and id 0 are passed.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		// started(pad) also replaces fromPad with the detail screen's intent, so a later submitted
		// delivers the form's result under that request.
		Activity detail = started(pad);
		detail.findViewById(R.id.childMenuButton).performClick();
		return (AddActivity) started(detail);
	}

	/** GroeiPad's middle page: the timeline list. */
	private ListView timelineList() {
		return ((ViewGroup) pad.findViewById(R.id.pageContainer)).getChildAt(1).findViewById(R.id.list);
	}

	private ListAdapter timeline() {
		ListAdapter adapter = timelineList().getAdapter();
		// Before GroeiPad sets an adapter, an empty ArrayAdapter gives a count of 0; otherwise the
		// header wrapper is unwrapped so counts leave header rows out.
		return adapter == null ? new ArrayAdapter<Object>(pad, 0) : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** What the backend keeps of each kind: the date and the values the user typed or chose. */
	private String saved() {
		// TreeMap orders kinds by type string, so the output does not depend on the backend's
		// order; two entries of one type would leave only the last.
		Map<String, List<String>> saved = new TreeMap<>();
		for (StandInBackend.Entry e : entries()) {
			List<String> values = new ArrayList<>();
			// Values follow this key order, and keys a kind lacks are skipped, so a length entry
			// gives date, length, weight.
			for (String key : new String[] {"date", "length", "weight", "title", "type_id", "event"}) {
				if (e.fields.get(key) != null) values.add(e.fields.get(key));
			}
			saved.put(e.fields.get("type"), values);
		}
		return saved.toString();
	}

	private List<StandInBackend.Entry> entries() {
		List<StandInBackend.Entry> mine = new ArrayList<>();
		for (StandInBackend.Entry e : backend.entries()) {
			if (e.childId == childId) mine.add(e);
		}
		return mine;
	}

	/** The activity the given one started last, created from that intent. */
	private Activity started(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is built once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Only intents started by GroeiPad are kept, as those are the requests a form's result
		// goes back to.
		if (from == pad) {
			fromPad = intent;
		}
		// The class is looked up from the component's name, so any started activity type can be
		// built and set up from its intent.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Fills the form of its kind as a user would: typed values, a chosen milestone or list item. */
	private AddActivity fill(Activity activity) throws Exception {
		AddActivity form = (AddActivity) activity;
		int date;
		// Each kind sets its own fields and names its date picker, which is set at the end.
		if (form instanceof Length) {
			((EditText) form.findViewById(R.id.form_length_length)).setText("52");
			((EditText) form.findViewById(R.id.form_length_weight)).setText("4100");
			date = R.id.form_length_date;
		} else if (form instanceof Event) {
			((EditText) form.findViewById(R.id.form_event_title)).setText("Eerste lachje");
			date = R.id.form_event_datepicker;
		} else if (form instanceof Milestone) {
			// The milestone is chosen in MilestoneListActivity; its result intent is passed back
			// to the form under the peeked request.
			form.findViewById(R.id.form_milestone_choice).performClick();
			Intent asked = shadowOf(form).peekNextStartedActivity();
			MilestoneListActivity milestones = (MilestoneListActivity) started(form);
			ExpandableListView list = milestones.findViewById(R.id.optionsList);
			waitUntil("milestones", () -> list.getExpandableListAdapter() != null);
			// Expanding group 0 makes flat position 1 that group's first child, so that milestone
			// is chosen.
			list.expandGroup(0);
			list.performItemClick(null, 1, 0);
			shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(milestones).getResultIntent());
			date = R.id.form_milestone_datepicker;
		} else {
			int id = form instanceof Tooth ? R.id.form_tooth_spinner : form instanceof Vaccination ? R.id.form_vaccination_spinner : R.id.form_ziekte_spinner;
			date = form instanceof Tooth ? R.id.form_tooth_datepicker : form instanceof Vaccination ? R.id.form_vaccination_datepicker : R.id.form_ziekte_datepicker;
			Spinner spinner = form.findViewById(id);
			// setSelection(1) needs at least two items, so the wait is for a count above 1.
			waitUntil("list", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
			spinner.setSelection(1);
		}
		((DatePicker) form.findViewById(date)).updateDate(2024, 2, 5);
		return form;
	}

	/** Saves the form and hands its result back to GroeiPad, which reloads the timeline. */
	private void submit(AddActivity form) {
		form.findViewById(R.id.form_submit_button).performClick();
		submitted(form);
	}

	/** Waits until the form closes, then goes back to GroeiPad, which reloads the timeline. */
	private void submitted(AddActivity form) {
		waitUntil("form closed", form::isFinishing);
		// The finished form's own result code is paired with fromPad, the request GroeiPad made,
		// with no data.
		shadowOf(pad).receiveResult(fromPad, shadowOf(form).getResultCode(), null);
	}

	/** A picked photo or video that names no file, or a video without a duration, is refused with a message. */
	@Test
	public void mediaWithoutAFileOrADurationIsRefused() throws Exception {
		AddActivity form = add(R.id.OverlayButtonAddEvent);
		form.findViewById(R.id.imageButton).performClick();
		// A content Uri with no file behind it must be refused with the image error toast, for an
		// event and a milestone form alike.
		ChildJobTest.answer(form, Uri.parse("content://media/external/images/media/7"));
		assertEquals(form.getString(R.string.message_failed_get_image), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AddActivity milestone = add(R.id.OverlayButtonAddMilestone);
		milestone.findViewById(R.id.imageButton).performClick();
		ChildJobTest.answer(milestone, Uri.parse("content://media/external/images/media/7"));
		assertEquals(form.getString(R.string.message_failed_get_image), ShadowToast.getTextOfLatestToast());
		// A video content Uri with no file, and an empty temporary file with no duration
		// registered; both must be refused with the too-big message.
		Uri[] videos = {Uri.parse("content://media/external/video/media/8"), Uri.fromFile(File.createTempFile("zonder-duur", ".mp4"))};
		for (Uri picked : videos) {
			// Reset each round so an earlier toast cannot pass the next check.
			ShadowToast.reset();
			form.findViewById(R.id.btnVideoAdd).performClick();
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(picked.toString(), form.getString(R.string.video_too_big), ShadowToast.getTextOfLatestToast());
		}
		// After both refusals the add button is still offered.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnVideoAdd).getVisibility());
	}

	/** The form is recreated (as by a rotation) while the camera is open; its photo still arrives. */
	@Test
	public void theCamerasPhotoIsAddedToAFormRecreatedMeanwhile() throws Exception {
		pad.findViewById(R.id.OverlayButton).performClick();
		pad.findViewById(R.id.OverlayButtonAddEvent).performClick();
		// The form is built by hand from a controller, so fromPad is set here rather than by
		// started.
		fromPad = shadowOf(pad).getNextStartedActivity();
		ActivityController<Event> controller = Robolectric.buildActivity(Event.class, fromPad).setup();
		controller.get().findViewById(R.id.imageButton).performClick();
		// The recreated instance is filled and receives the camera reply, not the first one.
		AddActivity form = fill(controller.recreate().get());
		ChildJobTest.shoot(form);
		// No cropping, so the photo is uploaded as taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		submit(form);
		waitUntil("photo uploaded in the background", () -> entries().size() == 1 && entries().get(0).images.size() == 1);
	}

	/** A photo whose upload fails after the entry is saved is not passed over in silence. */
	@Test
	public void aFailedPhotoUploadIsShown() throws Exception {
		AddActivity form = fill(add(R.id.OverlayButtonAddEvent));
		pickPhoto(form, false);
		// Only the image post fails; the entry itself is saved, so it exists with no images.
		backend.dropping = "/image/postImage";
		try {
			submit(form);
			waitUntil("failure shown", () -> form.getString(R.string.failed_message).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			backend.dropping = null;
		}
		assertEquals(0, entries().get(0).images.size());
	}

	/** Saving before the tooth, vaccine or illness list arrived (none kept, no answer yet) posts nothing and says so. */
	@Test
	public void savingBeforeTheListArrivedPostsNothing() throws Exception {
		int[] buttons = {R.id.OverlayButtonAddTeeth, R.id.OverlayButtonAddVaccin, R.id.OverlayButtonAddDissease};
		// Each add button is paired by index with the list request made to fail for it.
		String[] lists = {"/apiv2/tooth/getall", "/apiv2/vaccin/getall", "/apiv2/sickness/getall"};
		try {
			for (int i = 0; i < 3; i++) {
				backend.dropping = lists[i];
				ShadowToast.reset();
				AddActivity form = add(buttons[i]);
				// Submitting at once, with no list loaded, must toast failure, keep the progress
				// dialog hidden and leave the form open.
				form.findViewById(R.id.form_submit_button).performClick();
				assertEquals(form.getString(R.string.failed_message), ShadowToast.getTextOfLatestToast());
				assertTrue(!form.pdialog.isShowing() && !form.isFinishing());
			}
		} finally {
			backend.dropping = null;
		}
		// No entry of any of the three kinds was created.
		assertEquals(0, entries().size());
	}

	/** An edited tooth stays chosen from the kept list when the server's list does not come. */
	@Test
	public void anEditedToothStaysChosenWithoutTheServersList() throws Exception {
		submit(fill(add(R.id.OverlayButtonAddTeeth)));
		String before = saved();
		try {
			// The edit form opens while the tooth list request fails, so only the kept list can
			// supply the saved choice.
			backend.dropping = "/apiv2/tooth/getall";
			// The form is saved without changing any field, so saved() must match the earlier
			// output.
			submit(edit(0));
		} finally {
			backend.dropping = null;
		}
		assertEquals(before, saved());
	}

	/** A milestone's photo from the camera is the one the camera took, uploaded with it. */
	@Test
	public void aMilestonesCameraPhotoIsUploaded() throws Exception {
		AddActivity form = fill(add(R.id.OverlayButtonAddMilestone));
		pickPhoto(form, false);
		form.findViewById(R.id.form_submit_button).performClick();
		waitUntil("photo uploaded in the background", () -> entries().size() == 1 && entries().get(0).images.size() == 1);
		submitted(form);
		// Width 640 identifies the camera's photo, not some other image.
		assertEquals("the camera's landscape photo", 640, ImageIO.read(new ByteArrayInputStream(entries().get(0).images.get(0).data)).getWidth());
	}
}
