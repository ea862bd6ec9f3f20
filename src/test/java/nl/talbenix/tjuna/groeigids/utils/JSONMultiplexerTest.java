/*
 * Tests how JSONMultiplexer.getBaseModel picks a model class from each record's type and how it
 * treats incomplete input. It also tests the defaults of the message parser. Records are built
 * from FULL, the keys shared by every model, with type-specific keys in front. The models helper
 * joins them into one result array.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import nl.talbenix.tjuna.groeigids.models.BaseModel;
import nl.talbenix.tjuna.groeigids.models.Childdisease;
import nl.talbenix.tjuna.groeigids.models.Measurement;
import nl.talbenix.tjuna.groeigids.models.Message;
import nl.talbenix.tjuna.groeigids.models.Milestone;
import nl.talbenix.tjuna.groeigids.models.Teeth;

import org.json.JSONObject;
import org.junit.Test;

public class JSONMultiplexerTest {

	private static final String FULL = "'entry_id':'7','child_age':'3 maanden','date':'2020-01-02','pregnancy':'1','child_id':'2'";

	private static ArrayList<BaseModel> models(String... records) throws Exception {
		return JSONMultiplexer.getBaseModel(new JSONObject("{'result':[{" + String.join("},{", records) + "}]}"));
	}

	@Test
	public void fullRecordsGiveTheModelOfTheirType() throws Exception {
		// Types 1, 3, 4 and 6 give Measurement, Milestone, Teeth and Childdisease. An unknown type
		// such as 99 still gives a plain BaseModel instead of being dropped.
		ArrayList<BaseModel> list = models("'type':'1'," + FULL, "'type':'3','milestone_id':'9'," + FULL,
				"'type':'4','tooth':'A1','event':'change'," + FULL, "'type':'6'," + FULL, "'type':'99'," + FULL);

		assertEquals(5, list.size());
		assertTrue(list.get(0) instanceof Measurement);
		// A Milestone's getTypeId comes from milestone_id, here 9.
		assertEquals(9, ((Milestone) list.get(1)).getTypeId());
		Teeth teeth = (Teeth) list.get(2);
		assertEquals("A1", teeth.getTooth());
		// The event "change" becomes the title Gewisseld. The text ids from FULL come back as
		// ints, and pregnancy "1" reads as true.
		assertEquals("Gewisseld", teeth.getTitle());
		assertEquals(7, teeth.getEntry_id());
		assertEquals(4, teeth.getType());
		assertEquals(2, teeth.getChildId());
		assertTrue(teeth.isPregnancy());
		assertTrue(list.get(3) instanceof Childdisease);
		assertEquals(BaseModel.class, list.get(4).getClass());
	}

	@Test
	public void idsSentAsTheTextNullTakeTheirDefaults() throws Exception {
		// A milestone_id sent as the text "null" falls back to 1. The message's notification_id
		// and child_id sent that way fall back to -1.
		assertEquals(1, ((Milestone) models("'type':'3','milestone_id':'null'," + FULL).get(0)).getTypeId());
		ArrayList<Message> messages = JSONMultiplexer.getMessageModel(new JSONObject("{'result':[{'notification_id':'null','child_id':'null',"
				+ "'message_parent_id':1,'message_id':2,'title':'Welkom','body':'','sent_date':'2016-01-04 09:00:00','read':0,'share_enabled':1}]}"));
		assertEquals(1, messages.size());
		assertEquals("-1 -1", messages.get(0).getNotificationId() + " " + messages.get(0).getChildId());
	}

	@Test
	public void recordMissingAMandatoryKeyEmptiesTheList() throws Exception {
		// One record without date empties the whole list, not just that record. A null response
		// also gives an empty list rather than an error.
		assertEquals(0, models("'type':'1'," + FULL, "'type':'1'," + FULL.replace("'date':'2020-01-02',", "")).size());
		assertEquals(0, JSONMultiplexer.getBaseModel(null).size());
	}
}
