/*
 * Wraps an HTEvent as a displayable slice. The inherited start and end dates stay the whole
 * event's, while separate start and end fields bound the part shown on one day. split and
 * splitInto turn one event into a single slice, or into one slice per calendar day when it crosses
 * a day boundary, and they skip events whose start is not before their end. getTimeRange and
 * getDurationMinutes read the slice bounds, except for all-day events.
 */
package com.bratavo.me.ui.calendar.utils;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HTEventShowable extends HTEvent
{
  /**
   * Slice bounds; they begin equal to the event's dates and differ from them only after setStart
   * or setEnd.
   */
  private Date start;
  private Date end;

  public HTEventShowable(HTEvent event)
  {
    this(event.getId(), event.getIdentifier(), event.getTitle(), event.getStartDate(), event.getEndDate(), event.isAllDay(),
        event.getCalendarId(), event.getDescription(), event.getAlarm(), event.getLocation(), event.getRepeating(),
        event.getRepeatUntil(), event.getRepeatRule());
    // Colour is copied separately because the field constructor does not take it.
    setColor(event.getColor());
  }

  public HTEventShowable(int id, String identifier, String title, Date startDate, Date endDate, boolean allDay,
                         String calendarId, String description, HTAlarmTime alarmTime,
                         String location, HTRepeating repeating, Date repeatUntil, String repeatRule)
  {
    super(id, identifier, title, startDate, endDate, allDay, calendarId, description, alarmTime, location, repeating, repeatUntil,
          repeatRule);
    this.start = startDate;
    this.end = endDate;
  }

  public HTEventShowable(String title)
  {
    this(0, title, null, null, null, false, null, null, null, null, null, null, null);
  }

  //region Getters & Setters
  @Override public void setStartDate(Date startDate)
  {
    // Changing the whole event's start also resets the slice start, keeping the two in step.
    super.setStartDate(startDate);
    setStart(startDate);
  }

  @Override public void setEndDate(Date endDate)
  {
    super.setEndDate(endDate);
    setEnd(endDate);
  }

  /**
   * Moves only the slice bound and leaves the event's own dates untouched.
   */
  public void setStart(Date start)
  {
    this.start = start;
  }

  public Date getStart()
  {
    return start;
  }

  public Date getEnd()
  {
    return end;
  }

  public void setEnd(Date end)
  {
    this.end = end;
  }
  //endregion

  //region Others
  public String getTimeRange()
  {
    String display;

    if (isAllDay())
    {
      display = HTApplication.getAppContext().getResources().getString(R.string.event_edit_date_and_hour_all_day);
    }
    else
    {
      // Created on each call in the default locale; e.g. a slice from 09:30 to 11:00 shows "09:30
      // - 11:00".
      final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

      display = hourFormat.format(start) + " - " + hourFormat.format(end);
    }

    return display;
  }

  @Override public long getDurationMinutes()
  {
    long duration;

    if (isAllDay())
    {
      // All-day events report the whole event's duration from HTEvent, not the slice's.
      duration = super.getDurationMinutes();
    }
    else
    {
      long startTime = start.getTime();
      long endTime = end.getTime();

      // Milliseconds become whole minutes, truncating; e.g. 09:30 to 11:00 is 5,400,000 ms, giving
      // 90.
      duration = (endTime - startTime) / 1000 / 60;
    }

    return duration;
  }

  @Override public boolean equals(Object o)
  {
    // Equality is HTEvent's, and this override adds no comparison of the slice start or end.
    return super.equals(o);
  }
  //endregion

  //region Splitters
  public static List<HTEventShowable> split(HTEvent event)
  {
    List<HTEventShowable> result = new ArrayList<>();
    return splitInto(event, result);
  }

  public static List<HTEventShowable> splitInto(HTEvent event, List<HTEventShowable> target)
  {
    // Ignore empty or invalid events
    if (!event.getStartDate().before(event.getEndDate()))
    {
      // A zero-length or reversed event yields no slices, and target comes back unchanged.
      return target;
    }

    HTEventShowable showable = new HTEventShowable(event);

    if (spansMultipleDays(showable))
    {
      splitIntoDays(showable, target);
    }
    else
    {
      target.add(showable);
    }

    return target;
  }

  private static boolean spansMultipleDays(HTEventShowable event)
  {
    Calendar startDate = TimeUtils.getStartOfDayCalendar(event.getStart());
    Calendar endDate   = TimeUtils.getStartOfDayCalendar(event.getEnd());

    // Start-of-day values are compared, so any end on a later calendar day counts, including an
    // end exactly at the next day's start.
    return endDate.after(startDate);
  }

  /**
   * Called only once spansMultipleDays is true, so the do-while's first pass is always wanted.
   * E.g. Monday 22:00 to Wednesday 02:00 gives Monday 22:00 to the end of Monday, then all of
   * Tuesday, then Wednesday from its start to 02:00, with day starts and ends taken from
   * TimeUtils.
   */
  private static void splitIntoDays(HTEvent event, List<HTEventShowable> results)
  {
    Calendar startDateCal = TimeUtils.getStartOfDayCalendar(event.getStartDate());
    Calendar endDateCal = TimeUtils.getStartOfDayCalendar(event.getEndDate());

    Date      startDate         = event.getStartDate();
    Date      endOfStartDay     = TimeUtils.getEndOfDay(event.getStartDate());

    do
    {
      HTEventShowable iterable = new HTEventShowable(event);
      iterable.setStart(startDate);
      iterable.setEnd(endOfStartDay);

      results.add(iterable);

      // startDate becomes the start of the next day, so every slice after the first begins at a
      // day boundary.
      startDateCal.add(Calendar.DAY_OF_MONTH, 1);
      startDate = startDateCal.getTime();
      endOfStartDay = TimeUtils.getEndOfDay(startDate);
    }
    while (startDateCal.before(endDateCal));

    // Add last day
    HTEventShowable iterable = new HTEventShowable(event);
    iterable.setStart(startDate);
    // The last slice ends at the event's real end rather than at the day's end.
    iterable.setEnd(event.getEndDate());

    results.add(iterable);
  }
  //endregion
}
