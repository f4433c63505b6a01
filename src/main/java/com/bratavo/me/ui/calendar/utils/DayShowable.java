/*
 * Holds one grid day, made up of its date and the event slices shown on it, with date comparisons
 * made through Calendar in the default time zone.
 */
package com.bratavo.me.ui.calendar.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayShowable
{
  /**
   * Day of month without padding, e.g. "5" or "23".
   */
  private final static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");

  private Date                 date;
  private List<HTEventShowable> events;

  public DayShowable(Date date)
  {
    this.date = date;
    this.events = new ArrayList<>();
  }

  //region Getters & Setters

  public Date getDate()
  {
    return date;
  }

  public String formatDay()
  {
    return dayOfMonthFormat.format(date);
  }

  public boolean isInSameMonth(Date otherDate)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(otherDate);

    Calendar thisCalendar = Calendar.getInstance();
    thisCalendar.setTime(date);

    // Only the month field is compared, not the year, so January 2020 and January 2021 count as
    // the same month.
    return calendar.get(Calendar.MONTH) == thisCalendar.get(Calendar.MONTH);
  }

  public boolean isToday()
  {
    return isSameDay(new Date());
  }

  public boolean isSameDay(Date otherDay)
  {
    Calendar calendarOther = Calendar.getInstance();
    calendarOther.setTime(otherDay);
    Calendar calendarThis = Calendar.getInstance();
    calendarThis.setTime(date);

    // Day, month and year must all match, while the time of day is ignored.
    return calendarOther.get(Calendar.DAY_OF_MONTH) == calendarThis.get(Calendar.DAY_OF_MONTH)
        && calendarOther.get(Calendar.MONTH) == calendarThis.get(Calendar.MONTH)
        && calendarOther.get(Calendar.YEAR) == calendarThis.get(Calendar.YEAR);
  }

  public List<HTEventShowable> getEvents()
  {
    // Returns the live list, so changes made through it change this day.
    return events;
  }

  public HTEventShowable getEvent(int index)
  {
    return events.get(index);
  }

  public int getEventCount()
  {
    return events.size();
  }

  public void addEvent(HTEventShowable event)
  {
    events.add(event);
  }

  public boolean removeEvent(HTEventShowable event)
  {
    // Matching uses equals, which HTEventShowable passes on to HTEvent; only the first match is
    // removed.
    return events.remove(event);
  }
  //endregion
}
