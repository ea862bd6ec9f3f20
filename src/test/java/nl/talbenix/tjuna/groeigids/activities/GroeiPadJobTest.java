/*
 * Exercises the timeline screen's page container, whose first three children are the left menu,
 * the timeline list and the child list. The test seeds two children and three entries on the
 * server. It then checks that a downward pull on the timeline loads a fourth entry, that picking a
 * child or a menu filter narrows the rows, and that only the last chosen filter stays marked. The
 * static helpers are reused by the other job tests: they open the screen, tap menu rows that may
 * lie below the visible part, and read each adapter row as its visible text.
 */
package nl.talbenix.tjuna.groeigids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import nl.talbenix.tjuna.groeigids.AppRun;
import nl.talbenix.tjuna.groeigids.activities.add.ChildJobTest;
import nl.talbenix.tjuna.groeigids.R;
import nl.talbenix.tjuna.groeigids.models.MenuItem;
import nl.talbenix.tjuna.groeigids.utils.Prefs;

public class GroeiPadJobTest extends AppRun {

	@Test
	public void timelineShowsChildrenEntriesRefreshesAndFilters() throws Exception {
		String tst = signIn(newEmail(), "geheim12");
		String anna = child(tst, "Anna", "2015-3-5"), bram = child(tst, "Bram", "2016-1-1");
		entry(tst, anna, "type", "2", "date", "2016-2-1", "title", "Eerste stapjes", "remark", "");
		entry(tst, anna, "type", "1", "date", "2016-3-1", "length", "80", "weight", "9000", "remark", "");
		entry(tst, bram, "type", "2", "date", "2016-4-1", "title", "Eerste tandje", "remark", "");
		GroeiPad pad = pad();
		ViewGroup pages = pad.findViewById(R.id.pageContainer);
		ListView menu = pages.getChildAt(0).findViewById(R.id.list), timeline = pages.getChildAt(1).findViewById(R.id.list),
				children = pages.getChildAt(2).findViewById(R.id.list);
		// Each row's text joins its visible TextViews with spaces, so a child row reads as the
		// name followed by the row's button label.
		waitUntil("children and entries", () -> rows(children).toString().equals("[Anna Wijzig, Bram Wijzig]") && rows(timeline).size() == 3);

		// a new entry elsewhere shows after pulling the list down from its top
		entry(tst, bram, "type", "2", "date", "2016-5-1", "title", "Eerste woordje", "remark", "");
		// Event times start at the current uptime and step 50 ms per event.
		long t = SystemClock.uptimeMillis();
		// Each pair gives an action and a y coordinate: down at 5 near the list's top, moves to
		// 200 and 400, then up at 400, which makes a 395 pixel downward drag at x 100.
		for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}}) {
			// Arguments evaluate left to right, so each event's down time is the previous event's
			// time and its own time is 50 ms later.
			timeline.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, (int) move[0], 100, move[1], 0));
		}
		waitUntil("refreshed timeline", () -> rows(timeline).size() == 4);
		// The newest entry by date is listed first.
		assertTrue(rows(timeline).get(0).contains("Eerste woordje"));

		click(children, 1); // Anna
		assertEquals("Anna", ((TextView) pad.findViewById(R.id.txtNickname)).getText().toString());
		// Anna has two of the four entries, so only those remain.
		assertEquals(2, rows(timeline).size());
		click(menu, 9); // filter "Gebeurtenis"
		// With the filter on, only Anna's type 2 entry is left.
		assertEquals(1, rows(timeline).size());
		assertTrue(rows(timeline).get(0).contains("Eerste stapjes"));
		click(children, 0); // all children
		// Back on all children with the filter still active, the three type 2 entries of both
		// children show.
		assertEquals(3, rows(timeline).size());
		for (String row : rows(timeline)) {
			assertTrue(row, row.startsWith("Gebeurtenis"));
		}

		// a filter below the menu's first screen, then one above it: only the last stays marked
		click(menu, 13); // "Kinderziekten"
		// Scrolls back up so row 9 is on screen again, because click() only scrolls for rows past
		// the last visible one.
		menu.setSelection(0);
		waitUntil("menu at its top", () -> menu.getFirstVisiblePosition() == 0);
		click(menu, 9);
		// Both flags are read from the adapter's MenuItem models and compared as one string, so a
		// failure shows both values.
		assertEquals("false true", ((MenuItem) menu.getItemAtPosition(13)).isActive() + " " + ((MenuItem) menu.getItemAtPosition(9)).isActive());
	}

	private static String child(String tst, String name, String born) throws Exception {
		return call("apiv2/kind/register/", "tst", tst, "name", name, "nickname", "", "birth_date", born, "gender", "1")
				.getJSONObject("result").getString("child_id");
	}

	private static void entry(String tst, String child, String... fields) throws Exception {
		// The form is the tst and token pair followed by the caller's name-value pairs, because
		// call takes one flat list.
		String[] form = new String[fields.length + 2];
		form[0] = "tst";
		form[1] = tst;
		System.arraycopy(fields, 0, form, 2, fields.length);
		call("apiv2/kind/postEntry/" + child, form);
	}

	/** The timeline screen of the signed-in user, its permissions granted. */
	static GroeiPad pad() {
		return ChildJobTest.groeiPad();
	}

	/** Taps the left menu's row at that position; returns the screen it starts. */
	static Intent fromMenu(GroeiPad pad, int position) {
		click(((ViewGroup) pad.findViewById(R.id.pageContainer)).getChildAt(0).findViewById(R.id.list), position);
		// The started intent is read from the timeline screen's shadow, which also removes it from
		// the queue of started activities.
		return shadowOf(pad).getNextStartedActivity();
	}

	static void click(ListView list, int position) {
		// A row past the last visible one has no child view yet, so the list is scrolled to it
		// first; the wait, whose condition already holds, is there to let the scroll take effect.
		if (position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			waitUntil("scrolled", () -> true);
		}
		// getChildAt takes an on-screen index, so the position is shifted by the first visible
		// one: row 13 with row 5 first is child 8.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		waitUntil("click", () -> true);
	}

	/** The text of each row the list's own adapter draws (header and footer rows left out). */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// With header or footer views, the list wraps its adapter and its positions include those
		// extra rows; unwrapping counts only data rows.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh with no view to reuse, so rows that are off screen are read
			// too.
			texts.add(text(adapter.getView(i, null, list)).trim());
		}
		return texts;
	}

	static String text(View view) {
		// Views that are invisible or gone add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView adds its text and a trailing space, so a row with a name and a label
			// gives "Anna Wijzig ", which rows() trims.
			return ((TextView) view).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		// Views that are neither text views nor groups add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
