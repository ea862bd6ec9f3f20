package nl.talbenix.tjuna.groeigids.utils;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Joda-Time zone provider, named by the "org.joda.time.DateTimeZone.Provider" system property that
 * GroeiPad sets. It takes the zones from java.util.TimeZone instead of loading Joda's own zone
 * data files, which is slow on Android. Joda creates it through the public no-argument
 * constructor.
 */
public class FastDateTimeZoneProvider implements Provider {

	private final Set<String> ids;
	private final Map<String, DateTimeZone> zones = new HashMap<String, DateTimeZone>();

	public FastDateTimeZoneProvider() {
		Set<String> available = new HashSet<String>(Arrays.asList(TimeZone.getAvailableIDs()));
		available.add("UTC");
		ids = Collections.unmodifiableSet(available);
	}

	/**
	 * Returns null for ids that java.util.TimeZone does not know.
	 */
	@Override
	public synchronized DateTimeZone getZone(String id) {
		if (id == null || !ids.contains(id)) {
			return null;
		}
		if ("UTC".equals(id)) {
			return DateTimeZone.UTC;
		}
		DateTimeZone zone = zones.get(id);
		if (zone == null) {
			zone = new JavaTimeZone(TimeZone.getTimeZone(id));
			zones.put(id, zone);
		}
		return zone;
	}

	@Override
	public Set<String> getAvailableIDs() {
		return ids;
	}

	/**
	 * A Joda zone that asks java.util.TimeZone for its offsets. java.util.TimeZone does not list its
	 * transitions, so they are searched for: day by day up to a year away, then to the millisecond.
	 */
	private static class JavaTimeZone extends DateTimeZone {

		private static final long serialVersionUID = 1L;
		private static final long DAY = 24L * 60 * 60 * 1000;
		private static final int SEARCH_DAYS = 366;

		private final TimeZone zone;

		JavaTimeZone(TimeZone zone) {
			super(zone.getID());
			this.zone = zone;
		}

		@Override
		public String getNameKey(long instant) {
			return null;
		}

		@Override
		public int getOffset(long instant) {
			return zone.getOffset(instant);
		}

		@Override
		public int getStandardOffset(long instant) {
			return zone.inDaylightTime(new java.util.Date(instant)) ? zone.getOffset(instant) - zone.getDSTSavings() : zone.getOffset(instant);
		}

		@Override
		public boolean isFixed() {
			return false;
		}

		@Override
		public long nextTransition(long instant) {
			return findTransition(instant, DAY);
		}

		@Override
		public long previousTransition(long instant) {
			// Searching starts one ms earlier, as a change at instant itself does not count.
			long found = findTransition(instant - 1, -DAY);
			return found == instant - 1 ? instant : found;
		}

		/**
		 * Walks from instant in steps of step ms. Returns the first ms with the next offset
		 * (forwards) or the last ms before the current offset began (backwards), as Joda does;
		 * instant itself when no change lies within SEARCH_DAYS.
		 */
		private long findTransition(long instant, long step) {
			int offset = zone.getOffset(instant);
			long near = instant;
			for (int i = 0; i < SEARCH_DAYS; i++) {
				long far = near + step;
				if ((step > 0 && far < near) || (step < 0 && far > near)) {
					return instant;
				}
				if (zone.getOffset(far) != offset) {
					// The offset changes between near and far: bisect until they are 1 ms apart.
					while (Math.abs(far - near) > 1) {
						long middle = near + (far - near) / 2;
						if (zone.getOffset(middle) == offset) {
							near = middle;
						} else {
							far = middle;
						}
					}
					return far;
				}
				near = far;
			}
			return instant;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof JavaTimeZone && getID().equals(((JavaTimeZone) other).getID());
		}

		@Override
		public int hashCode() {
			return getID().hashCode();
		}
	}
}
