package nl.talbenix.tjuna.groeigids.utils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders persisted JSON records by their "date" (yyyy-MM-dd), newest first. Records without a
 * readable date go last and compare equal to each other, so a stable sort keeps their order.
 */
public class SortDateComparator implements Comparator<JSONObject> {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public int compare(JSONObject first, JSONObject second) {
		long firstTime = getTime(first);
		long secondTime = getTime(second);
		if (firstTime == secondTime) {
			return 0;
		}
		return firstTime > secondTime ? -1 : 1;
	}

	private long getTime(JSONObject record) {
		if (record == null || record.isNull("date")) {
			return Long.MIN_VALUE;
		}
		try {
			Date date = format.parse(record.optString("date"));
			return date.getTime();
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}
}
