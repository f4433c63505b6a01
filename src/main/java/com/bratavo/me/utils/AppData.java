/*
 * Wraps the app's default SharedPreferences in static getters and setters, one key per setting,
 * with each getter supplying a default when its key is absent. Every method goes through
 * getDefaultPreferences, which builds the preferences object on first use and reuses it
 * afterwards, so only the first Context passed in matters. The week start and event duration are
 * stored as strings and parsed on read, and the last fetch date is kept as yyyy-MM-dd text with
 * Date conversions on both sides. Most writers use apply, which returns before the write reaches
 * disk; the device token and default event alarm writers use commit.
 */
package com.bratavo.me.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bratavo.me.HTApplication;
import com.bratavo.me.model.HTAlarmTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppData {
	/**
	 * Null until the first call to getDefaultPreferences, then kept for the life of the process.
	 */
	private static SharedPreferences defaultPreferences = null;

	public static SharedPreferences getDefaultPreferences(Context context) {
		if (defaultPreferences == null) {
			defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return defaultPreferences;
	}

	/**
	 * Removes every key at once, so each getter afterwards returns its default, e.g. getIdMaker
	 * gives 0 and getDefaultScreen gives "today".
	 */
	public static void clearPreferences(Context context) {
		getDefaultPreferences(context).edit().clear().apply();
	}

	public static boolean isAddTasksToTop(Context context) {
		return getDefaultPreferences(context).getBoolean("add_tasks_to_top", false);
	}

	public static int getIdMaker(Context context) {
		return getDefaultPreferences(context).getInt("id_maker", 0);
	}

	public static void setIdMaker(Context context, int id) {
		getDefaultPreferences(context).edit().putInt("id_maker", id).apply();
	}

	public static String getDefaultScreen(Context context) {
		return getDefaultPreferences(context).getString("default_screen", "today");
	}

	public static void setDefaultScreen(Context context, String screenName) {
		getDefaultPreferences(context).edit().putString("default_screen", screenName).apply();
	}

	public static String getTimeFormat(Context context) {
		return getDefaultPreferences(context).getString("time_format", "24h");
	}

	/**
	 * True when nothing is stored, because getTimeFormat defaults to "24h"; any other stored
	 * string gives false.
	 */
	public static boolean is24HourFormat(Context context) {
		return getTimeFormat(context).equals("24h");
	}

	public static void setTimeFormat(Context context, String format) {
		getDefaultPreferences(context).edit().putString("time_format", format).apply();
	}

	public static String getDeviceToken() {
		return getDefaultPreferences(HTApplication.getAppContext()).getString("device_token", "");
	}

	/**
	 * commit writes synchronously, so the token is on disk when this returns; the context comes
	 * from HTApplication because none is passed in.
	 */
	public static void setDeviceToken(String token) {
		getDefaultPreferences(HTApplication.getAppContext()).edit().putString("device_token", token).commit();
	}

	public static boolean isDeviceTokenRegistered(Context context) {
		return getDefaultPreferences(context).getBoolean("device_token_registered", false);
	}

	public static void setDeviceTokenRegistered(Context context, boolean registered) {
		getDefaultPreferences(context).edit().putBoolean("device_token_registered", registered).apply();
	}

	public static String getDefaultList(Context context) {
		return getDefaultPreferences(context).getString("default_list", "");
	}

	public static void setDefaultList(Context context, String listName) {
		getDefaultPreferences(context).edit().putString("default_list", listName).apply();
	}

	public static String getDefaultCalendar(Context context) {
		return getDefaultPreferences(context).getString("default_calendar", "");
	}

	public static void setDefaultCalendar(Context context, String calendarName) {
		getDefaultPreferences(context).edit().putString("default_calendar", calendarName).apply();
	}


	public static HTAlarmTime getDefaultEventAlarm(Context context) {
		// The stored string is whatever HTAlarmTime.encode wrote in setDefaultEventAlarm; when
		// nothing is stored, "00" goes to the constructor instead.
		String value = getDefaultPreferences(context).getString("default_event_alarm", "00");
		return new HTAlarmTime(value);
	}

	public static void setDefaultEventAlarm(Context context, HTAlarmTime defaultEventAlarm) {
		String value = defaultEventAlarm.encode();
		getDefaultPreferences(context).edit().putString("default_event_alarm", value).commit();
	}

	public static int getWeekStartsOn(Context context) {
		String weekStartsOnStr = getDefaultPreferences(context).getString("week_starts_on", String.valueOf(2));
		// Stored as a string, so a value that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException; setWeekStartsOn writes String.valueOf of an int.
		return Integer.valueOf(weekStartsOnStr);
	}

	public static void setWeekStartsOn(Context context, int weekStartsOn) {
		getDefaultPreferences(context).edit().putString("week_starts_on", String.valueOf(weekStartsOn)).apply();
	}

	public static int getDefaultEventDuration(Context context) {
		// Minutes held as a string, parsed like the week start; with nothing stored, "60" gives
		// 60.
		return Integer.parseInt(getDefaultPreferences(context).getString("default_event_duration", "60"));
	}

	public static void setDefaultEventDuration(Context context, int durationMinutes) {
		getDefaultPreferences(context).edit().putString("default_event_duration", String.valueOf(durationMinutes)).apply();
	}

	public static boolean areNotificationsEnabled(Context context) {
		return getDefaultPreferences(context).getBoolean("notifications_enabled", true);
	}

	public static boolean isQuickPanelEnabled(Context context) {
		return getDefaultPreferences(context).getBoolean("enable_quick_panel", true);
	}

	public static String getLastFetchDate(Context context) {
		return getDefaultPreferences(context).getString("last_fetch_date", "1970-01-01");
	}

	/**
	 * With nothing stored, "1970-01-01" parses to midnight of that date in the device's default
	 * time zone.
	 */
	public static Date getLastFetchDateValue(Context context) {
		String s = getLastFetchDate(context);
		return parseDate(s);
	}

	public static void setLastFetchDate(Context context, Date date) {
		// Same pattern as parseDate, so the time of day is dropped: storing 15:30 on some day
		// reads back as that day's midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String value = format.format(date);
		setLastFetchDateString(context, value);
	}

	public static void setLastFetchDateString(Context context, String s) {
		getDefaultPreferences(context).edit().putString("last_fetch_date", s).apply();
	}

	// Falls back to the current date when the string cannot be parsed.
	public static Date parseDate(String s) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date();
		}
	}

	public static long getLastManualSync(Context context) {
		// Passing the application context only matters on the first call, since the preferences
		// object is cached after that.
		return getDefaultPreferences(context.getApplicationContext()).getLong("last_manual_sync", 0);
	}

	public static void setLastManualSync(Context context, long value) {
		getDefaultPreferences(context.getApplicationContext()).edit().putLong("last_manual_sync", value).apply();
	}
}
