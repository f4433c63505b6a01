/*
 * Holds one calendar event: its ids, title, time span, calendar, alarm, repetition fields and
 * tags, plus a display color and calendar name. New events come from the no-argument constructor
 * with defaults read from AppData, copies from the copy constructor, and Android transport from
 * writeToParcel and the Parcel constructor, which must handle fields in the same order. The day,
 * week and month checks compare formatted date strings and return false if anything in them
 * throws. Equality uses the identifier alone.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratavo.me.HTApplication;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.utils.AppData;
import com.bratavo.me.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HTEvent extends HTItem implements Parcelable {
    private int id;
    private String identifier;
    private String title;
    private Date startDate;
    private Date endDate;
    private boolean allDay;
    private String calendarId;

    private HTColor color;

    private String description;
    private HTAlarmTime alarm;
    private String location;
    private HTRepeating repeating;
    private Date repeatUntil;
    /**
     * The value "0" means no rule; hasRepeatRule and isRepeatSeries both test against it.
     */
    private String repeatRule;

    private String calendarName;

    private List<HTTag> tags;

    /**
     * Copy constructor. Dates, the alarm and the tag objects are shared with the source, not
     * cloned. color resets to NULL and calendarName to "", because the delegated constructor sets
     * them.
     */
    public HTEvent(HTEvent event) {
        this(event.getId(),
                event.getIdentifier(),
                event.getTitle(),
                event.getStartDate(),
                event.getEndDate(),
                event.isAllDay(),
                event.getCalendarId(),
                event.getDescription(),
                event.getAlarm(),
                event.getLocation(),
                event.getRepeating(),
                event.getRepeatUntil(),
                event.getRepeatRule()
        );

        // Copies the tag references into this event's own new list, so clearing one event's tags
        // leaves the other event's list intact.
        this.tags.addAll(event.getTags());
    }

    /**
     * Builds a new unsaved event: id 0, a temporary identifier from TempIdMaker, the default
     * calendar and alarm from AppData, no repetition and rule "0".
     */
    public HTEvent() {
        this(0,
                TempIdMaker.generateId(),
                "",
                null,
                null,
                false,
                AppData.getDefaultCalendar(HTApplication.getAppContext()),
                "",
                AppData.getDefaultEventAlarm(HTApplication.getAppContext()),
                "",
                HTRepeating.NEVER,
                null,
                "0");

        // Start is the current moment; the same Calendar is then moved forward so the end is start
        // plus the default duration, e.g. 60 minutes later when that setting is 60.
        Calendar cal = Calendar.getInstance();
        startDate = cal.getTime();

        //End date follows the start date by the default event duration
        cal.add(Calendar.MINUTE, AppData.getDefaultEventDuration(HTApplication.getAppContext()));
        endDate = cal.getTime();

        // Must come after the delegated constructor, which sets color to NULL.
        setColor(HTColor.getDefault());
    }
    public HTEvent(int id, String identifier, String title, Date startDate, Date endDate, boolean allDay, String calendarId, String description, HTAlarmTime alarm, String location, HTRepeating repeating, Date repeatUntil, String repeatRule) {
        this.id = id;
        this.identifier = identifier;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.allDay = allDay;
        this.calendarId = calendarId;
        // Color is not a parameter; it starts as NULL and only setColor changes it.
        this.color = HTColor.NULL;
        this.description = description;
        this.alarm = alarm;
        this.location = location;
        this.repeating = repeating;
        this.repeatUntil = repeatUntil;
        this.repeatRule = repeatRule;
        this.calendarName = "";

        // A fresh list that the copy constructor and addTag then fill.
        this.tags = new ArrayList<>();
    }

    public int getId() {
        return this.id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setStartDate(Date myDate) {
        this.startDate = myDate;
    }

    public void setEndDate(Date myDate) {
        this.endDate = myDate;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public HTColor getColor() {
        return this.color;
    }

    public void setColor(HTColor color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public HTAlarmTime getAlarm() {
        return alarm;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public HTRepeating getRepeating() {
        return repeating;
    }

    public Date getRepeatUntil() {
        return repeatUntil;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) { this.title = title; }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlarm(HTAlarmTime alarm) {
        this.alarm = alarm;
    }

    public void setRepeating(HTRepeating repeating) {
        this.repeating = repeating;
    }

    public void setRepeatUntil(Date date) { this.repeatUntil = date; }

    public String getCalendarName() {
        return this.calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public void addTag(HTTag tag) {
        this.tags.add(tag);
    }

    /**
     * Returns the live list, so changes made by the caller alter this event's tags.
     */
    public List<HTTag> getTags() {
        return this.tags;
    }

    public void clearTags() {
        this.tags.clear();
    }

    /**
     * Checks for the same calendar day in the default time zone; an event ending exactly at
     * midnight of the next day counts as spanning two days.
     */
    public boolean isSingleDay() {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        boolean isSameDay =
                start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR) &&
                        start.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                        start.get(Calendar.YEAR) == end.get(Calendar.YEAR);

        return isSameDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor one for one; null dates are written
        // as -1 and null enums as ordinal -1, and the reader turns both back into null.
        dest.writeInt(this.id);
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        dest.writeString(this.calendarId);
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeString(this.description);
        // The alarm is nested as a Parcelable and read back with HTAlarmTime's class loader.
        dest.writeParcelable(this.alarm, 0);
        dest.writeString(this.location);
        dest.writeInt(this.repeating == null ? -1 : this.repeating.ordinal());
        dest.writeLong(this.repeatUntil != null ? this.repeatUntil.getTime() : -1);
        dest.writeString(this.repeatRule);
        // Written as a typed list and read back through HTTag.CREATOR into a new ArrayList.
        dest.writeTypedList(this.tags);
        dest.writeString(this.calendarName);
    }

    protected HTEvent(Parcel in) {
        this.id = in.readInt();
        this.identifier = in.readString();
        this.title = in.readString();
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.allDay = in.readByte() != 0;
        this.calendarId = in.readString();
        int tmpColor = in.readInt();
        this.color = tmpColor == -1 ? null : HTColor.values()[tmpColor];
        this.description = in.readString();
        this.alarm = in.readParcelable(HTAlarmTime.class.getClassLoader());
        this.location = in.readString();
        int tmpRepeating = in.readInt();
        this.repeating = tmpRepeating == -1 ? null : HTRepeating.values()[tmpRepeating];
        long tmpRepeatUntil = in.readLong();
        this.repeatUntil = tmpRepeatUntil == -1 ? null : new Date(tmpRepeatUntil);
        this.repeatRule = in.readString();
        this.tags = in.createTypedArrayList(HTTag.CREATOR);
        this.calendarName = in.readString();
    }

    /**
     * True when repeating is anything but NEVER while repeatRule is still "0"; hasRepeatRule tests
     * the rule alone.
     */
    public boolean isRepeatSeries() {
        return this.getRepeating() != HTRepeating.NEVER && this.getRepeatRule().equals("0");
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * All-day events count as 1440 minutes whatever their dates; otherwise the gap is truncated to
     * whole minutes, e.g. 90 minutes 59 seconds gives 90.
     */
    public long getDurationMinutes() {
        long minutes;
        if (this.isAllDay()) {
            minutes = 24 * 60;
        } else {
            long millis = this.getEndDate().getTime() - this.getStartDate().getTime();
            long seconds = millis / 1000;
            minutes = seconds / 60;
        }

        return minutes;
    }

    /**
     * Clips the event to the day that starts at c and ends one day later, then measures what
     * remains. All-day events again count as 1440.
     */
    public long getTodayDurationMinutes() {
        long minutes;
        if (this.isAllDay()) {
            minutes = 24 * 60;
        } else {
            Calendar c = TimeUtils.getStartOfDayCalendar(new Date());

            Calendar eventStart = Calendar.getInstance();
            eventStart.setTime(this.getStartDate());
            TimeUtils.clearTime(eventStart);

            Calendar eventEnd = Calendar.getInstance();
            eventEnd.setTime(this.getEndDate());
            TimeUtils.clearTime(eventEnd);

            // eventStart had its time cleared only for this comparison: a start on an earlier day
            // moves to c, and a start on c's day or later keeps its real time.
            if (eventStart.before(c)) {
                eventStart.setTime(c.getTime());
            } else {
                eventStart.setTime(this.getStartDate());
            }

            // If c is midnight today, an event from 22:00 yesterday to 01:00 today gives c to
            // 01:00, which is 60 minutes; one from 23:00 today to 02:00 tomorrow ends at c plus
            // one day, which is also 60 minutes.
            if (eventEnd.after(c)) {
                eventEnd.setTime(c.getTime());
                eventEnd.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                eventEnd.setTime(this.getEndDate());
            }

            long millis = eventEnd.getTime().getTime() - eventStart.getTime().getTime();
            long seconds = millis / 1000;
            minutes = seconds / 60;
        }

        return minutes;
    }

    public boolean hasRepeatRule() {
        return !repeatRule.equals("0");
    }

    /**
     * Events compare equal when their identifiers match. All other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof HTEvent)) {
            return false;
        }

        String otherIdentifier = ((HTEvent)o).getIdentifier();
        return this.identifier.equals(otherIdentifier);
    }

    /**
     * The day counts when its formatted string equals the start's or end's, or sorts strictly
     * between them, so the check follows date order only as far as the format's string order does.
     * Any exception during formatting yields false.
     */
    public boolean isOnDay(Date day) {
        try {
            String pickedDate = EventContract.formatDate(day);
            String startDate = EventContract.formatDate(this.startDate);
            String endDate = EventContract.formatDate(this.endDate);

            return pickedDate.equals(startDate) ||
                    pickedDate.equals(endDate) || (
                    pickedDate.compareTo(startDate) > 0 &&
                            pickedDate.compareTo(endDate) < 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Covers the first through the last day of day's month; time of day is kept, but overlapsRange
     * compares only yyyyMMdd.
     */
    public boolean isVisibleInMonth(Date day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDayOfMonth = calendar.getTime();
            // getActualMaximum gives 28 to 31 depending on the month and year.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDayOfMonth = calendar.getTime();

            return overlapsRange(firstDayOfMonth, lastDayOfMonth);

        } catch (Exception e) {
            return false;
        }
    }


    public boolean isVisibleInWeek(Date day) {
        try {
            // The seven days the week page shows, from the week-start setting.
            int weekStartsOn = AppData.getWeekStartsOn(HTApplication.getAppContext());
            Date firstDayOfWeek = TimeUtils.rewindToDayOfWeek(weekStartsOn, day).getTime();
            Date lastDayOfWeek = TimeUtils.getWeekEndCalendar(weekStartsOn, day).getTime();

            return overlapsRange(firstDayOfWeek, lastDayOfWeek);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * yyyyMMdd strings sort in date order, so string comparison acts as a day comparison with the
     * time dropped. Returns false only when the start lies outside from–to, the end lies outside
     * it, and the range is not inside the event. Example: an event on days 3 to 20 with a range of
     * days 5 to 11 has both ends outside, but the range is inside it, so the result is true.
     */
    public boolean overlapsRange(Date from, Date to) {
        try {
            SimpleDateFormat mdyFormat = new SimpleDateFormat("yyyyMMdd");
            String fromDate = mdyFormat.format(from);
            String toDate = mdyFormat.format(to);
            String startDate = mdyFormat.format(getStartDate());
            String endDate = mdyFormat.format(getEndDate());

            return !(
                    (fromDate.compareTo(startDate) > 0 || toDate.compareTo(startDate) < 0) && (fromDate.compareTo(endDate) > 0 || toDate.compareTo(endDate) < 0) && (fromDate.compareTo(startDate) < 0 || toDate.compareTo(endDate) > 0)
            );

        } catch (Exception e) {
            return false;
        }
    }

    public static final Parcelable.Creator<HTEvent> CREATOR = new Parcelable.Creator<HTEvent>() {
        @Override
        public HTEvent createFromParcel(Parcel source) {
            return new HTEvent(source);
        }

        @Override
        public HTEvent[] newArray(int size) {
            return new HTEvent[size];
        }
    };
}
