/*
 * Tests the relative "sent" text that AgeCalculator gives a message parsed by JSONMultiplexer. It
 * also tests the FastDateTimeZoneProvider that Joda is pointed to. Both tests assert that the
 * provider in effect really is the app's, which would fail if Joda had picked its provider before
 * the property was set.
 */
package nl.talbenix.tjuna.groeigids.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import nl.talbenix.tjuna.groeigids.models.Message;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Joda runs with the zone provider that GroeiPad names; the property must be set before Joda
 * first looks up its provider.
 */
public class AgeCalculatorTest {

	@BeforeClass
	public static void useAppZoneProvider() {
		System.setProperty("org.joda.time.DateTimeZone.Provider", "nl.talbenix.tjuna.groeigids.utils.FastDateTimeZoneProvider");
	}

	/** The "sent" text of a message sent amount units of field before now, read as Inbox reads it. */
	private static String sentAgo(int field, int amount) throws Exception {
		// A negative amount moves the calendar back, so the message was sent amount units before
		// now.
		Calendar cal = Calendar.getInstance();
		cal.add(field, -amount);
		// Formatted in the JVM's default zone as yyyy-MM-dd HH:mm:ss, the shape sent_date has.
		String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
		JSONObject record = new JSONObject().put("notification_id", 1).put("child_id", 2).put("message_parent_id", 0)
				.put("message_id", 3).put("title", "t").put("body", "b").put("sent_date", sent).put("read", 0).put("share_enabled", 0);
		ArrayList<Message> messages = JSONMultiplexer.getMessageModel(new JSONObject().put("result", new org.json.JSONArray().put(record)));
		// getSentDate returns the relative text worked out from sent_date, not the timestamp
		// itself.
		return messages.get(0).getSentDate();
	}

	@Test
	public void timeAgoPicksItsUnitByDistance() throws Exception {
		assertEquals("5 minuten geleden", sentAgo(Calendar.MINUTE, 5));
		assertEquals("3 uren geleden", sentAgo(Calendar.HOUR_OF_DAY, 3));
		assertEquals("1 dag geleden", sentAgo(Calendar.DAY_OF_MONTH, 1));
		assertEquals("4 dagen geleden", sentAgo(Calendar.DAY_OF_MONTH, 4));
		// 20 days is shown in whole weeks rounded down: 20 / 7 = 2.
		assertEquals("2 weken geleden", sentAgo(Calendar.DAY_OF_MONTH, 20));
		assertEquals("5 maanden geleden", sentAgo(Calendar.MONTH, 5));
		// 30 months becomes years plus leftover months: 2 years and 6 months, written "2, 6".
		assertEquals("2, 6 jaar geleden", sentAgo(Calendar.MONTH, 30));
		// Text that is not a date gives 0 minutes instead of an error.
		assertEquals("0 minuten geleden", AgeCalculator.getTimeAgo("gisteren"));
		assertTrue(DateTimeZone.getProvider() instanceof FastDateTimeZoneProvider);
	}

	@Test
	public void zoneProviderFollowsDaylightSaving() {
		DateTimeZone amsterdam = DateTimeZone.forID("Europe/Amsterdam");
		// 01:00 UTC on 31 March 2024 is when Amsterdam moves from +1 to +2 hours. Offsets are in
		// milliseconds, and 3600000 is one hour.
		long switchToSummer = new DateTime(2024, 3, 31, 1, 0, DateTimeZone.UTC).getMillis();

		assertTrue(DateTimeZone.getProvider() instanceof FastDateTimeZoneProvider);
		assertEquals(3600000, amsterdam.getOffset(switchToSummer - 1));
		assertEquals(7200000, amsterdam.getOffset(switchToSummer));
		assertEquals(3600000, amsterdam.getStandardOffset(switchToSummer));
		assertEquals(switchToSummer, amsterdam.nextTransition(switchToSummer - 30L * 24 * 3600000));
		// Searching from 30 days on either side finds the same switch. previousTransition reports
		// the last millisecond before it, switchToSummer - 1.
		assertEquals(switchToSummer - 1, amsterdam.previousTransition(switchToSummer + 30L * 24 * 3600000));
		// 1 June falls in summer time, so the zone prints +02:00.
		assertEquals("2024-06-01T12:00:00.000+02:00", new DateTime(2024, 6, 1, 12, 0, amsterdam).toString());
	}
}
