package java.util;

import com.dallelor.system.ArrayUtils;
import com.dallelor.system.Timebase;

public class Date implements Cloneable {
	private transient Calendar gCalendar;

	public Date() {
		this(Timebase.currentTimeMillis());
	}

	public Date(int year, int month, int date) {
		this(year, month, date, 0, 0, 0);
	}

	public Date(int year, int month, int date, int hrs, int min) {
		this(year, month, date, hrs, min, 0);
	}

	public Date(int year, int month, int date, int hrs, int min, int sec) {
		// Year is stored as an offset from 1900; month counts from 0.
		gCalendar = new GregorianCalendar(year + 1900, month, date, hrs, min,
				sec);
	}

	public Date(long time) {
		gCalendar = new GregorianCalendar(time);
	}

	public Date(String string) throws IllegalArgumentException {
		gCalendar = new GregorianCalendar(Date.parse(string));
	}

	public static long UTC(int year, int month, int date, int hrs, int min,
			int sec) {
		GregorianCalendar gcal = new GregorianCalendar(TimeZone
				.getTimeZone("GMT"));
		// Clearing first keeps the current time's milliseconds and other fields out of the result.
		gcal.clear();
		gcal.set(year + 1900, month, date, hrs, min, sec);
		return gcal.getTimeInMillis();
	}

	public boolean after(Date when) {
		return gCalendar.getTimeInMillis() > when.getTime();
	}

	public boolean before(Date when) {
		return gCalendar.getTimeInMillis() < when.getTime();
	}

	public boolean equals(Object o) {
		return (o != null && o instanceof Date && this.getTime() == ((Date) o)
				.getTime());
	}

	public int getDate() {
		return gCalendar.get(Calendar.DATE);
	}

	public int getDay() {
		// Calendar numbers Sunday as 1, so this returns 0 for Sunday.
		return gCalendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public int getHours() {
		return gCalendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return gCalendar.get(Calendar.MINUTE);
	}

	public int getMonth() {
		return gCalendar.get(Calendar.MONTH);
	}

	public int getSeconds() {
		return gCalendar.get(Calendar.SECOND);
	}

	public long getTime() {
		return gCalendar.getTimeInMillis();
	}

	public int getTimezoneOffset() {
		// Result is in minutes, with the sign inverted: a zone at +1 h (3600000 ms) returns -60.
		return -((gCalendar.get(Calendar.ZONE_OFFSET) + gCalendar
				.get(Calendar.DST_OFFSET)) / 60000);
	}

	public int getYear() {
		return gCalendar.get(Calendar.YEAR) - 1900;
	}

	public int hashCode() {
		long tim = getTime();
		// Folds the high and low 32 bits of the time so that equal times hash equally.
		return (int) (tim ^ (tim >>> 32));
	}

	// toString() and toLocaleString() return a String containing a
	// user-readable date in the following format:
	// String day of week (3 letters)
	// plus space
	// String month (3 letters)
	// plus space
	// Date numeral, dd, (2 digits)
	// plus space
	// Hour, 24-hour clock (NB) (2 digits)
	// plus colon (:)
	// Minute, 2 digits
	// plus colon (:)
	// Second, 2 digits
	// plus space
	// plus time zone ID and space
	// Year, yyyy
	// toGMTString() returns date, month, year and time in GMT followed by "GMT".
	private String myFormat(int toString_gmt_local) {
		// Mode 1 gives weekday, month, two-digit day, hh:mm:ss, zone and year. Mode 2 gives day,
		// month, year, hh:mm:ss and "GMT", computed in the GMT zone.
		Calendar temp = gCalendar;
		if (toString_gmt_local == 2) // gmt format
			temp = new GregorianCalendar(TimeZone.getTimeZone("GMT"), gCalendar
					.getTimeInMillis());

		String monthString = "JanFebMarAprMayJunJulAugSepOctNovDec";
		String dayString = "SunMonTueWedThuFriSat";
		String tzone;
		int[] hms = new int[3];
		int mon_pos, day_pos, date, year;
		String mons;
		StringBuilder buf = new StringBuilder();
		tzone = temp.getTimeZone().getID();
		String dstZone = Timebase.getDSTTimeZone(tzone);

		// Daylight Savings Time (DST)
		if ((dstZone.length() > 0)
				&& (Timebase.isDST(gCalendar.getTimeInMillis(), tzone)))
			tzone = dstZone;

		if (tzone == null)
			tzone = "";
		else
			tzone += ' ';

		// Each name takes three characters, so month 1 selects offsets 3 to 6 of monthString,
		// "Feb".
		mon_pos = 3 * temp.get(Calendar.MONTH);
		day_pos = 3 * (temp.get(Calendar.DAY_OF_WEEK) - 1);

		date = temp.get(Calendar.DATE);
		year = temp.get(Calendar.YEAR);
		mons = monthString.substring(mon_pos, mon_pos + 3);
		hms[0] = temp.get(Calendar.HOUR_OF_DAY);
		hms[1] = temp.get(Calendar.MINUTE);
		hms[2] = temp.get(Calendar.SECOND);

		if (toString_gmt_local == 1)
			buf.append(dayString.substring(day_pos, day_pos + 3));
		else
			buf.append(date);

		buf.append(' ');
		buf.append(mons);
		buf.append(' ');
		if (toString_gmt_local == 1) {
			if (date < 10)
				buf.append('0');
			buf.append(date);
		} else
			buf.append(year);

		buf.append(' ');
		for (int i = 0; i < 3; i++) {
			if (hms[i] < 10)
				buf.append('0');
			buf.append(hms[i]);
			buf.append((i < 2) ? ':' : ' ');
		}

		if (toString_gmt_local == 1) {
			buf.append(tzone);
			buf.append(year);
		} else
			buf.append("GMT");
		return buf.toString();
	}

	public static long parse(String s) {
		s = s.toUpperCase();
		TimeZone tz = null;
		// Get rid of any paren grouping
		char[] ca = s.toCharArray();
		int op, csp = s.indexOf('(');
		while (csp != -1) {
			op = 1;
			int ep = csp + 1;
			// Nested parentheses are counted so the whole group, including inner groups, is cut
			// out. An unclosed group throws.
			while (op != 0) {
				if (ep == ca.length)
					throw new IllegalArgumentException("bad paren grouping");
				if (ca[ep] == ')')
					op--;
				if (ca[ep] == '(')
					op++;
				ep++;
			}
			// A group glued to a preceding digit, or sitting between two letters, is rejected
			// rather than removed.
			if ((csp > 0) && (ep < ca.length)) {
				char ch = ca[csp - 1];
				if (ch >= '0' && ch <= '9')
					throw new IllegalArgumentException("group follows digit");
				if ((ch >= 'A') && (ch <= 'Z')) {
					ch = ca[ep];
					if (ch >= '0' && ch <= '9')
						throw new IllegalArgumentException("group embedded");
					if (ch >= 'A' && ch <= 'Z')
						throw new IllegalArgumentException("group embedded");
				}
			}
			s = s.substring(0, csp) + s.substring(ep);
			ca = s.toCharArray();
			csp = s.indexOf('(');
		}

		// Verify string is only characters we know how to handle
		char pchar;
		int len = ca.length;
		for (int i = 0; i < len; i++) {
			char c = ca[i];
			// Letters arrive uppercased. '+' through ':' covers sign, comma, dot, slash, digits
			// and colon; tab through space covers whitespace.
			if (!((c >= '+' && c <= ':') || (c >= 'A' && c <= 'Z') || (c >= '\t' && c <= ' ')))
				throw new IllegalArgumentException("illegal characters");
		}

		// Tokenize parse string
		StringTokenizer st = new StringTokenizer(s, "\t\n\r:,/+-. ");

		// What we know about the "virtual" calendar date
		int year = -1;
		int month = -1;
		int day = -1;
		int hour = -1;
		int min = -1;
		int sec = -1;
		int millis = -1;
		int sstart = 0;
		int tzoff = -1;
		int listlen = "AM PM JA FE MA AP MAYJUNJULAU SE OC NO DE GMTUC UTCESTCSTMSTPSTEDTCDTMDTPDT"
				.getBytes().length / 3;
		byte[] monthsets = "AM PM JA FE MA AP MAYJUNJULAU SE OC NO DE GMTUC UTCESTCSTMSTPSTEDTCDTMDTPDT"
				.getBytes();

		// Letters glued to the minutes or seconds, as the PM of 10:30PM, are the next token.
		String rest = null;

		// Big loop to process tokens
		while (rest != null || st.hasMoreTokens()) {
			String token = (rest != null) ? rest : st.nextToken();
			rest = null;
			// sstart moves past each token so that indexOf finds this occurrence and not an
			// earlier identical one, for example the second "12" in "12 12".
			int epos = s.indexOf(token, sstart);
			char ch = ca[epos];
			if (epos == 0)
				pchar = ' ';
			else
				pchar = ca[epos - 1];
			if (ch >= '0' && ch <= '9') {
				// Accumulate the leading digits of the token
				int pos = epos + 1;
				int tdigit = ch - '0';
				int tend = epos + token.length();
				while (pos < tend && (ch = ca[pos++]) >= '0' && ch <= '9')
					tdigit = (tdigit * 10) + ch - '0';
				if (ch >= 'A' && ch <= 'Z' && pchar == ':')
					rest = s.substring(pos - 1, tend);
				int tlen = tend - epos;
				// Character following the token, if any
				if (tend < len)
					ch = ca[tend];

				if (pchar == '+' || pchar == '-') {
					if (year == -1) { // td is day or ddmmyy/ddyymm or
						// hhmm
						if (day == -1)
							day = tdigit;
						else
							year = tdigit;
					} else {
						// A signed number that follows the year is a zone offset. Values below 24
						// are whole hours; anything else is hhmm, so 530 gives 5*3600000 +
						// 30*60000 = 19800000 ms.
						if (tdigit < 24)
							tzoff = tdigit * 60 * 60000;
						else
							tzoff = (tdigit / 100) * 60 * 60000
									+ ((tdigit % 100) * 60000);

						if (pchar == '-' && tzoff != -1)
							tzoff = -tzoff;
					}
				} else if (pchar == '.') {
					if (millis == -1) {
						if (sec == -1 || (tlen != 3 && tlen != 6)) {
							throw new IllegalArgumentException(
									"bad millisecond format");
						}
						if (tlen == 3) {
							millis = tdigit;
						} else {
							// Six digits are microseconds, rounded to milliseconds: 123456 becomes
							// (123456+500)/1000 = 123. Three digits are used as they are.
							millis = (tdigit + 500) / 1000;
						}
					}
				} else if (tdigit > 70 && pchar != ':' && year == -1) { // td is
					// year
					year = tdigit;
				} else if (ch == ':') {
					if (day == -1)
						throw new IllegalArgumentException("6");
					else if (hour == -1)
						hour = tdigit;
					else if (min == -1)
						min = tdigit;
				} else if (ch == '/') {
					if (month == -1)
						month = tdigit - 1;
					else if (day == -1)
						day = tdigit;
				} else if (month == -1 && pchar != ':')
					month = tdigit - 1;
				else if (day == -1 && pchar != ':')
					day = tdigit;
				else if (year == -1 && pchar != ':')
					year = tdigit;
				else if (hour == -1)
					throw new IllegalArgumentException(
							"unrecognized time format");
				else if (min == -1)
					min = tdigit;
				else if (sec == -1)
					sec = tdigit;
			} else if (ch >= 'A' && ch <= 'Z') { // assumed month/day
				// name or time zone
				int i;
				int tmatch = listlen << 1;
				byte[] bt = token.getBytes();
				for (i = 0; i < listlen; i++) {
					// Entries are three bytes wide; an entry whose third byte is a space matches
					// on its first two letters only. Because of that, a two-letter prefix such as
					// MA can match before a longer entry such as MAY does.
					if (ArrayUtils.arrayComp(bt, 0, monthsets, i * 3, monthsets[(i * 3) + 2] == ' ' ? 2 : 3)) {
						if (i < 2) { // AM or PM
							// AM/PM needs an hour of 1 to 12 already parsed. PM adds 12 (3 PM
							// gives 15), and 12 AM becomes 0.
							if ((hour == 0) || (hour == -1) || (hour > 12))
								throw new IllegalArgumentException(
										"bad hours for AM");
							if (hour < 12)
								hour += 12 * i;
							else if (hour == 12 && i == 0)
								hour = 0;
						} else if (i <= 13)
							month = i - 2;
						else if ((i >= 14) && (i <= 16))
							tz = TimeZone.getTimeZone("GMT");
						else {
							// US zone entries map to whole-hour offsets. For example, EST (entry
							// 17) gives (12-17) = -5 h, and EDT (entry 21) gives (17-21) = -4 h.
							// The offset is used as a numeric one is.
							tzoff = (((i >= 21) ? 17 : 12) - i) * 60 * 60000;
						}
						tmatch = i;
					}
					// Stop searching three entries after a match
					if (i == (tmatch + 3))
						i = listlen;
				}
				// A word that matched no table entry is either ignored, when it starts with a
				// day-of-week prefix, or must equal a known zone ID or its DST name; otherwise
				// parsing fails.
				if (tmatch == (listlen << 1)) {
					if (token.length() <= 1
							|| !"MO TU WE TH FR SA SU".contains(token
									.substring(0, 2))) {
						String[] tzs = TimeZone.getAvailableIDs();
						int tdstzlen = tzs.length;
						for (i = 0; i < tdstzlen; i++) {
							if (token.equals(tzs[i])) // Standard TZ name
								break;
							String dstZone = Timebase.getDSTTimeZone(tzs[i]);
							if ((dstZone != null) && (token.equals(dstZone)))
								break;
						}
						if (i == tdstzlen)
							throw new IllegalArgumentException("9 " + token);

					}
				}
			}
			pchar = ch;
			sstart = epos + token.length() - ((rest != null) ? rest.length() : 0);
		}
		// PostProcessing
		if ((month == -1 || day == -1) || (min > 59) || (sec > 59))
			throw new IllegalArgumentException("cannot interpret date");
		if (hour == -1)
			hour = 0;
		if (min == -1)
			min = 0;
		if (sec == -1)
			sec = 0;
		if (millis == -1)
			millis = 0;
		Date now;
		// With no year given, the current year is used, or the previous year when the month lies
		// later in the year than now.
		if (year == -1) {
			now = new Date();
			year = now.getYear() + 1900;
			if (month > now.getMonth())
				year -= 1;
		}
		// Two-digit years pivot at 80: 85 becomes 1985 and 05 becomes 2005.
		if (year < 100) {
			if (year < 80)
				year += 2000;
			else
				year += 1900;
		}

		// An explicit numeric offset, or a US zone name's, makes GMT the base and is subtracted at
		// the end. A named or default zone leaves tzoff at 0, so the zone alone sets the offset.
		if (tzoff != -1)
			tz = TimeZone.getTimeZone("GMT");
		else if (tz == null) {
			tz = TimeZone.getDefault();
			tzoff = 0;
		} else {
			tzoff = 0;
		}
		GregorianCalendar gc = new GregorianCalendar(tz);
		gc.set(Calendar.MILLISECOND, millis);
		gc.set(year, month, day, hour, min, sec);
		return gc.getTimeInMillis() - tzoff;
	}

	public void setDate(int date) {
		gCalendar.set(Calendar.DATE, date);
	}

	public void setHours(int hours) {
		gCalendar.set(Calendar.HOUR_OF_DAY, hours);
	}

	public void setMinutes(int minutes) {
		gCalendar.set(Calendar.MINUTE, minutes);
	}

	public void setMonth(int month) {
		gCalendar.set(Calendar.MONTH, month);
	}

	public void setSeconds(int seconds) {
		gCalendar.set(Calendar.SECOND, seconds);
	}

	public void setTime(long time) {
		gCalendar.setTimeInMillis(time);
	}

	public void setYear(int year) {
		gCalendar.set(Calendar.YEAR, year + 1900);
	}

	public String toGMTString() {
		return myFormat(2);
	}

	public String toLocaleString() {
		return myFormat(1);
	}

	public String toString() {
		return myFormat(1);
	}
}
