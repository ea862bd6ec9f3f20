/*
 * Tests the timeline that DataPersistor stores for the user "ouder". PersistTimelineObject writes
 * a response holding a result array. getTimeLineObject reads it back, filtered by type and child
 * id. The ids helper joins the entry_ids of a filtered result in order, so each expected string is
 * the sequence of records returned. Each test persists its own records before reading them.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPersistorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static JSONObject item(String id, String type, String childId, String pregnancy, Object date) throws Exception {
		// pregnancy is always set. child_id and date are left out when null, so records can lack
		// them.
		JSONObject item = new JSONObject().put("entry_id", id).put("type", type).put("pregnancy", pregnancy);
		if (childId != null) item.put("child_id", childId);
		if (date != null) item.put("date", date);
		return item;
	}

	private void persist(JSONObject... items) throws Exception {
		JSONObject response = new JSONObject().put("result", new JSONArray(java.util.Arrays.asList(items)));
		// A good response must be accepted, or the reads that follow would test nothing.
		assertEquals(true, DataPersistor.PersistTimelineObject(context, "ouder", response));
	}

	/** The entry_ids of a filtered timeline, in order, or null when the filter gave null. */
	private String ids(String typeID, String childID) throws Exception {
		JSONObject timeline = DataPersistor.getTimeLineObject(context, "ouder", typeID, childID);
		if (timeline == null) return null;
		JSONArray result = timeline.getJSONArray("result");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < result.length(); i++) ids.append(result.getJSONObject(i).getString("entry_id"));
		return ids.toString();
	}

	@Test
	public void timelineFilterTakesPregnancyItemsUnderType12AndGivesNullWhenNothingMatches() throws Exception {
		persist(item("1", "12", "1", "0", "2020-01-04"), item("2", "3", "1", "1", "2020-01-03"),
				item("3", "3", "2", "0", "2020-01-02"), item("4", "5", null, "1", "2020-01-01"));

		assertEquals("1234", ids(null, null));
		// The type 12 filter takes type 12 records plus any with pregnancy "1": items 1, 2 and 4,
		// giving "124". Adding child 1 drops item 4, which has no child_id.
		assertEquals("124", ids("12", null));
		assertEquals("12", ids("12", "1"));
		assertEquals("23", ids("3", null));
		assertEquals("3", ids("3", "2"));
		assertEquals("3", ids(null, "2"));
		// Item 4 is type 5 but has no child_id, so nothing matches, and an empty match gives null
		// rather than an empty result.
		assertNull(ids("5", "1"));
		assertNull(ids("7", null));
		assertNull(ids(null, "9"));
	}

	@Test
	public void type12FilterLeavesOutItemsWithoutAPregnancyKey() throws Exception {
		JSONObject other = item("2", "3", "1", "0", "2020-01-01");
		// Without the pregnancy key the record is simply left out of the type 12 filter, not an
		// error.
		other.remove("pregnancy");
		persist(item("1", "12", "1", "0", "2020-01-02"), other);

		assertEquals("1", ids("12", null));
		assertEquals("1", ids("12", "1"));
	}

	@Test
	public void persistSortsNewestFirstAndKeepsUndatedItemsInOrderAtTheEnd() throws Exception {
		persist(item("1", "1", "1", "0", "2019-05-01"), item("2", "1", "1", "0", null),
				item("3", "1", "1", "0", "2021-02-03"), item("4", "1", "1", "0", "onbekend"),
				item("5", "1", "1", "0", "2020-07-07"), item("6", "1", "1", "0", JSONObject.NULL));

		// Dated items come newest first: 3 (2021), 5 (2020), 1 (2019). Then come 2, 4 and 6, with
		// a missing, unparseable and JSON null date, in their input order.
		assertEquals("351246", ids(null, null));
	}

	@Test
	public void errorCode51DeletesTheStoredTimelineAndOtherErrorsKeepIt() throws Exception {
		persist(item("1", "1", "1", "0", "2020-01-01"));

		// Error code 50 returns false and leaves the stored timeline readable.
		assertFalse(DataPersistor.PersistTimelineObject(context, "ouder", new JSONObject().put("error_code", 50)));
		assertEquals("1", ids(null, null));
		// Error code 51 also returns false but removes the stored file, so a read gives null.
		assertFalse(DataPersistor.PersistTimelineObject(context, "ouder", new JSONObject().put("error_code", 51)));
		assertNull(ids(null, null));
		assertFalse(context.getFileStreamPath("ouder_timeline").exists());
	}
}
