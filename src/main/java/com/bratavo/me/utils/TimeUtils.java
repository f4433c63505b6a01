package com.bratavo.me.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static long daysBetween(Date date1, Date date2) {
		return timeBetween(date1, date2, TimeUnit.DAYS);
	}

	public static long timeBetween(Date date1, Date date2, TimeUnit unit) {
		Date day1 = getStartOfDay(date1);
		Date day2 = getStartOfDay(date2);
		// Despite the name, this holds milliseconds between the two midnights in local wall-clock
		// time, so daylight saving shifts do not alter it. It is negative when date2 is earlier
		// than date1.
		TimeZone timeZone = TimeZone.getDefault();
		long diffInDays = (day2.getTime() + timeZone.getOffset(day2.getTime()))
				- (day1.getTime() + timeZone.getOffset(day1.getTime()));
		// convert() truncates toward zero. For example, 47 hours gives 1 day.
		return unit.convert(diffInDays, TimeUnit.MILLISECONDS);
	}

	public static Date getStartOfToday() {
		return getStartOfDay(new Date());
	}

	public static Date getStartOfDay(Date date) {
		Calendar calendar = getStartOfDayCalendar(date);
		return calendar.getTime();
	}

	/**
	 * Uses the default time zone, so "start of day" is local midnight.
	 */
	public static Calendar getStartOfDayCalendar(Date date) {
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime(date);
		TimeUtils.clearTime(timeCalendar);
		return timeCalendar;
	}

	public static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	// Steps back day by day until the given day of the week is reached.
	public static Calendar rewindToDayOfWeek(int dayOfWeek, Date date) {
		Calendar weekCalendar = Calendar.getInstance();
		weekCalendar.setTime(date);
		// dayOfWeek must be a Calendar constant from 1 to 7, or the loop never ends. It takes at
		// most 6 steps and keeps the time of day.
		while (weekCalendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			weekCalendar.add(Calendar.DATE, -1);
		}
		return weekCalendar;
	}

	public static Calendar getWeekEndCalendar(int weekStartsOn, Date date) {
		Calendar weekCalendar = rewindToDayOfWeek(weekStartsOn, date);
		weekCalendar.add(Calendar.DAY_OF_WEEK, 6);
		return weekCalendar;
	}

	public static Date getDayStart(Date date) {
		return getStartOfDayCalendar(date).getTime();
	}

	// One minute before the start of the next day.
	public static Date getEndOfDay(Date date) {
		Calendar calendar = getStartOfDayCalendar(date);
		calendar.add(Calendar.DATE, 1);
		// Yields 23:59:00.000, so the final minute of the day falls after this bound.
		calendar.add(Calendar.MINUTE, -1);
		return calendar.getTime();
	}

	public static Calendar getCalendarForDayOfWeek(Date date, int weekStartsOn) {
		// The week's first day on or before date, as the week's rows start (rewindToDayOfWeek).
		Calendar calendar = rewindToDayOfWeek(weekStartsOn, date);
		TimeUtils.clearTime(calendar);
		return calendar;
	}

	// One minute before the start of the following week.
	public static Calendar getEndOfWeek(Date date, int weekStartsOn) {
		Calendar calendar = getCalendarForDayOfWeek(date, weekStartsOn);
		// Moves exactly 7 days forward.
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		calendar.add(Calendar.MINUTE, -1);
		return calendar;
	}

	public static Calendar getFirstDayOfMonth(Date date) {
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime(date);
		timeCalendar.set(Calendar.DAY_OF_MONTH, 1);
		TimeUtils.clearTime(timeCalendar);
		return timeCalendar;
	}

	// One minute before the first day of the next month.
	public static Calendar getEndOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// add() clamps the day of month, for example the 31st becomes the 30th. The result stays
		// inside the next month before being reset to its 1st.
		calendar.add(Calendar.MONTH, 1);
		Date nextMonth = calendar.getTime();
		Calendar nextMonthFirstDay = getFirstDayOfMonth(nextMonth);
		nextMonthFirstDay.add(Calendar.MINUTE, -1);
		return nextMonthFirstDay;
	}
}
