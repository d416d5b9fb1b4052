/*
 * Keeps an epoch time and a table of 17 fields in step lazily. Each set marks the time and fields
 * stale; getTimeInMillis then rebuilds the time through the subclass's computeTime and recomputes
 * the fields from it, and get forces that path before reading a field. Each set also stamps its
 * field with a rising counter, so a subclass can tell which fields were set last, and clear zeroes
 * values, flags and stamps.
 */
package java.util;

/**
 * Holds a time and its calendar fields; a subclass converts between the two.
 */
public abstract class Calendar {

	public static final int ERA = 0;
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int WEEK_OF_YEAR = 3;
	public static final int WEEK_OF_MONTH = 4;
	public static final int DATE = 5;
	public static final int DAY_OF_YEAR = 6;
	public static final int DAY_OF_WEEK = 7;
	public static final int DAY_OF_WEEK_IN_MONTH = 8;
	public static final int AM_PM = 9;
	public static final int HOUR = 10;
	public static final int HOUR_OF_DAY = 11;
	public static final int MINUTE = 12;
	public static final int SECOND = 13;
	public static final int MILLISECOND = 14;
	public static final int ZONE_OFFSET = 15;
	public static final int DST_OFFSET = 16;

	/**
	 * Value of AM_PM for the hours from noon to midnight.
	 */
	public static final int PM = 1;

	protected int[] tzParams = new int[17];
	protected boolean[] isParamSet = new boolean[17];
	protected int[] tzParamStamp = new int[17];
	protected long time;

	private TimeZone zone;
	private boolean isTimeSet;
	private boolean areFieldsSet;
	/**
	 * computeFields stamps every field 1, so set starts above it.
	 */
	private int nextStamp = 2;

	protected Calendar(TimeZone zone) {
		this.zone = zone;
	}

	/**
	 * Computes the time from the fields.
	 */
	protected abstract void computeTime();

	/**
	 * Computes the fields from the time.
	 */
	protected abstract void computeFields();

	/**
	 * Returns the value of the given field.
	 */
	public int get(int field) {
		// Going through getTimeInMillis first turns pending sets into a time and recomputed
		// fields, so a field read after a set reflects the recomputed time, not just the raw value
		// stored.
		getTimeInMillis();
		if (!areFieldsSet) {
			computeFields();
			areFieldsSet = true;
		}
		return tzParams[field];
	}

	/**
	 * Sets the given field; the time is computed again when next asked for.
	 */
	public void set(int field, int value) {
		tzParams[field] = value;
		isParamSet[field] = true;
		// Stamps only rise: after set(YEAR) then set(MONTH), the month's stamp is the higher one.
		// The counter is never reset, not even by clear.
		tzParamStamp[field] = nextStamp++;
		// Clearing both flags makes the next get or getTimeInMillis call computeTime before
		// anything is read.
		isTimeSet = false;
		areFieldsSet = false;
	}

	/**
	 * Sets the year, month and date.
	 */
	public final void set(int year, int month, int date) {
		set(YEAR, year);
		set(MONTH, month);
		set(DATE, date);
	}

	/**
	 * Sets the year, month, date, hour of day and minute.
	 */
	public final void set(int year, int month, int date, int hour, int minute) {
		set(year, month, date);
		set(HOUR_OF_DAY, hour);
		set(MINUTE, minute);
	}

	/**
	 * Sets the year, month, date, hour of day, minute and second.
	 */
	public final void set(int year, int month, int date, int hour, int minute, int second) {
		set(year, month, date, hour, minute);
		set(SECOND, second);
	}

	/**
	 * Unsets every field.
	 */
	public final void clear() {
		for (int i = 0; i < 17; i++) {
			tzParams[i] = 0;
			isParamSet[i] = false;
			tzParamStamp[i] = 0;
		}
		isTimeSet = false;
		areFieldsSet = false;
	}

	/**
	 * Returns the time in milliseconds since the epoch. A time computed from the fields computes
	 * the fields again from it, so that they are normalised.
	 */
	public long getTimeInMillis() {
		if (!isTimeSet) {
			computeTime();
			// Passing through setTimeInMillis recomputes every field from the new time and marks
			// both flags set, so the raw values given to set are replaced.
			setTimeInMillis(time);
		}
		return time;
	}

	/**
	 * Sets the time in milliseconds since the epoch and computes the fields.
	 */
	public void setTimeInMillis(long millis) {
		time = millis;
		isTimeSet = true;
		computeFields();
		areFieldsSet = true;
	}

	public TimeZone getTimeZone() {
		return zone;
	}

	/**
	 * Returns the first day of the week, Sunday (1).
	 */
	public int getFirstDayOfWeek() {
		return 1;
	}

	/**
	 * Returns the days the first week of a year must hold.
	 */
	public int getMinimalDaysInFirstWeek() {
		return 1;
	}
}
