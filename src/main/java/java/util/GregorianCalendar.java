package java.util;

import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Timebase;

public class GregorianCalendar extends Calendar {

	/**
	 * Value used to represent the BCE calendar era.
	 */
	public static final int BC = 0;

	/**
	 * Value used to represent the CE calendar era.
	 */
	public static final int AD = 1;
	private static int[] maxParams;

	public GregorianCalendar() {
		this(TimeZone.getDefault(), Timebase.currentTimeMillis());
	}

	public GregorianCalendar(long milliseconds) {
		this(TimeZone.getDefault(), milliseconds);
	}

	public GregorianCalendar(TimeZone zone) {
		this(zone, Timebase.currentTimeMillis());
	}

	public GregorianCalendar(int year, int month, int day) {
		this(TimeZone.getDefault(), Timebase.currentTimeMillis());
		clear();
		set(year, month, day);
		tzParams[ERA] = AD;
		isParamSet[ERA] = true;
	}

	public GregorianCalendar(int year, int month, int day, int hour, int minute) {
		this(TimeZone.getDefault(), Timebase.currentTimeMillis());
		clear();
		tzParams[ERA] = AD;
		set(year, month, day, hour, minute);
		isParamSet[ERA] = true;
	}

	public GregorianCalendar(int year, int month, int day, int hour, int minute,
			int second) {
		this(year, month, day, hour, minute);
		tzParams[SECOND] = second;
		isParamSet[SECOND] = true;
	}

	public GregorianCalendar(TimeZone zone, long milliseconds) {
		super(zone);
		// The table is shared by all instances and built on first construction.
		if (maxParams == null)
			maxParams = new int[] { 1, 5000000, 11, 53, 4, 28, 365, 7, 4, 1,
					11, 23, 59, 59, 999, 43200000, 3600000 };
		setTimeInMillis(milliseconds);
	}

	public void add(int field, int amount) {
		// Day fields count days and week fields weeks; computeTime carries an overflow into the
		// larger fields. The hour, minute, second and millisecond fields move the instant by that
		// much elapsed time.
		if (field >= HOUR && field <= MILLISECOND) {
			long unit = field <= HOUR_OF_DAY ? 3600000 : field == MINUTE ? 60000
					: field == SECOND ? 1000 : 1;
			setTimeInMillis(getTimeInMillis() + amount * unit);
			return;
		}
		if (field == DAY_OF_WEEK || field == DAY_OF_YEAR)
			field = DATE;
		else if (field == WEEK_OF_YEAR || field == WEEK_OF_MONTH
				|| field == DAY_OF_WEEK_IN_MONTH) {
			field = DATE;
			amount *= 7;
		}
		int day = get(DATE);
		set(field, get(field) + amount);
		keepDay(field, day);
	}

	/**
	 * After a MONTH or YEAR change, a day that the new month lacks becomes its last day.
	 */
	private void keepDay(int field, int day) {
		if ((field == MONTH || field == YEAR) && get(DATE) != day)
			set(DATE, 0);
	}

	public boolean after(Object cal) {
		try {
			// A null or non-GregorianCalendar argument makes the cast throw, and the method
			// returns false.
			GregorianCalendar gc = (GregorianCalendar) cal;
			if (this.getTimeInMillis() > gc.getTimeInMillis())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean before(Object cal) {
		try {
			GregorianCalendar gc = (GregorianCalendar) cal;
			if (this.getTimeInMillis() < gc.getTimeInMillis())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	protected void computeFields() {
		synchronized (this)
		{
			int[] fields = calcFields(time, getTimeZone().getID()
					.getBytes());
			ArrayUtils.arraycopy(fields, 0, tzParams, 0, tzParams.length);
			// Set validity flags
			for (int j = 0; j < 17; j++) {
				isParamSet[j] = true;
				tzParamStamp[j] = 1;
			}
		}
	}

	private static native int[] calcFields(long time, byte[] timeZoneID);

	protected void computeTime() {
		synchronized (this)
		{
			// Unset fields fall back to defaults before the native call so calcTime always
			// receives a full field array.
			if (!isParamSet[YEAR])
				tzParams[YEAR] = 1970;
			if (!isParamSet[MONTH])
				tzParams[MONTH] = 0;
			if (!isParamSet[DATE])
				tzParams[DATE] = 1;
			// Derive HOUR_OF_DAY from HOUR and AM_PM, an unset AM_PM being AM, when needed
			if (!isParamSet[HOUR_OF_DAY]
					|| (tzParamStamp[HOUR] > tzParamStamp[HOUR_OF_DAY])) {
				if (isParamSet[HOUR]) {
					tzParams[HOUR_OF_DAY] = tzParams[HOUR];
					if ((tzParams[AM_PM] == PM) && (tzParams[HOUR] != 12))
						tzParams[HOUR_OF_DAY] += 12;
					else if (tzParams[HOUR] == 12)
						tzParams[HOUR_OF_DAY] = 0;
				} else
					tzParams[HOUR_OF_DAY] = 0;
			}

			if (!isParamSet[MINUTE])
				tzParams[MINUTE] = 0;
			if (!isParamSet[SECOND])
				tzParams[SECOND] = 0;
			if (!isParamSet[MILLISECOND])
				tzParams[MILLISECOND] = 0;

			time = calcTime(tzParams, getTimeZone().getID().getBytes());
		}
	}

	private static native long calcTime(int[] fieldValues, byte[] timeZoneID);

	public boolean equals(Object object) {
		try {
			if (!(object instanceof GregorianCalendar))
				return false;
			GregorianCalendar cal = (GregorianCalendar) object;
			// Computing both times computes the fields that are compared.
			if (this.getTimeInMillis() != cal.getTimeInMillis())
				return false;
			int len = tzParams.length;
			if (!ArrayUtils.arrayComp(tzParams, 0, cal.tzParams, 0, len))
				return false;
			if (this.getTimeInMillis() == cal.getTimeInMillis()
					&& this.getFirstDayOfWeek() == cal.getFirstDayOfWeek()
					&& this.getTimeZone().equals(cal.getTimeZone())
					&& this.getMinimalDaysInFirstWeek() == cal
							.getMinimalDaysInFirstWeek())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public int getGreatestMinimum(int field) {
		return getMinimum(field);
	}

	public int getLeastMaximum(int field) {
		return maxParams[field];
	}

	public int getMaximum(int field) {
		// The maximum is the least maximum plus a 0 to 3 delta taken from two bits of the constant
		// at position 2*field.
		return maxParams[field] + ((1187392 >> (field << 1)) & 3);
	}

	public int getMinimum(int field) {
		if (field == DAY_OF_WEEK_IN_MONTH)
			return -1;
		if (field == ZONE_OFFSET)
			return -43200000; // means -12 hrs
		// Bit field of 226 gives a minimum of 0 or 1 for each field.
		return (226 >> field) & 1;
	}

	public synchronized int hashCode() {
		// Depends only on week settings, so calendars that are equal always hash equally.
		return this.getFirstDayOfWeek() ^ this.getMinimalDaysInFirstWeek();
	}

	public void roll(int field, boolean up) {
		long millis = getTimeInMillis();
		// Day and week fields step a day or a week, as add counts them, through the week, year
		// or month that holds them, whose day is pos; a step out of it goes to its other end.
		int pos = (field == DAY_OF_YEAR || field == WEEK_OF_YEAR) ? DAY_OF_YEAR
				: (field == WEEK_OF_MONTH || field == DAY_OF_WEEK_IN_MONTH) ? DATE
				: field == DAY_OF_WEEK ? DAY_OF_WEEK : -1;
		if (pos != -1) {
			int step = (pos == DATE || field == WEEK_OF_YEAR) ? 7 : 1;
			int was = get(pos);
			add(DATE, up ? step : -step);
			if (up == (get(pos) > was))
				return;
			setTimeInMillis(millis);
			do {
				was = get(pos);
				add(DATE, up ? -step : step);
			} while (up == (get(pos) < was));
			add(DATE, up ? step : -step);
			return;
		}
		// A value that spills into a larger field is undone: up wraps to the minimum, down tries
		// the next lower value, as a month ends on day 28 to 31. MONTH and YEAR keep the day as
		// add does.
		int day = get(DATE);
		int min = getMinimum(field);
		int value = get(field) + (up ? 1 : -1);
		if (value < min)
			value = getMaximum(field);
		for (int tries = 0; tries < 4; tries++) {
			set(field, value);
			keepDay(field, day);
			if (get(field) == value)
				return;
			setTimeInMillis(millis);
			value = up ? min : value - 1;
		}
	}
}
