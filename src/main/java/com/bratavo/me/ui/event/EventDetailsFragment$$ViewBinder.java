/*
 * Connects EventDetailsFragment's view fields to the views of its inflated layout, using Butter
 * Knife. For each field, bind looks the view up by id through the Finder and then casts it to the
 * field's declared type before assigning it. unbind sets the same fields back to null. bind must
 * run after the fragment's view exists, and unbind once that view goes away. The target's fields
 * must be reachable from this class, so they cannot be private.
 */
package com.bratavo.me.ui.event;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

/**
 * Fills the hour, general and button fields from the inflated view; findRequiredView fails if an
 * id is absent from the layout.
 */
public class EventDetailsFragment$$ViewBinder<T extends EventDetailsFragment> implements ViewBinder<T> {
  /**
   * source is the root that the Finder searches; the Finder decides how a lookup is done on it.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is used only by the cast that follows
    // it.
    View view;
    // The quoted text names the field in the error thrown when the id is missing.
    view = finder.findRequiredView(source, R.id.imgHourSeparator, "field 'imgHourSeparator'");
    // castView assigns the view with the field's own type; if the view has a different type, the
    // call fails with a message naming the field.
    target.imgHourSeparator = finder.castView(view, R.id.imgHourSeparator, "field 'imgHourSeparator'");
    view = finder.findRequiredView(source, R.id.txtStartHour, "field 'txtStartHour'");
    target.txtStartHour = finder.castView(view, R.id.txtStartHour, "field 'txtStartHour'");
    view = finder.findRequiredView(source, R.id.txtStartDay, "field 'txtStartDay'");
    target.txtStartDay = finder.castView(view, R.id.txtStartDay, "field 'txtStartDay'");
    view = finder.findRequiredView(source, R.id.txtEndHour, "field 'txtEndHour'");
    target.txtEndHour = finder.castView(view, R.id.txtEndHour, "field 'txtEndHour'");
    view = finder.findRequiredView(source, R.id.txtEndDay, "field 'txtEndDay'");
    target.txtEndDay = finder.castView(view, R.id.txtEndDay, "field 'txtEndDay'");
    view = finder.findRequiredView(source, R.id.txtAllDay, "field 'txtAllDay'");
    target.txtAllDay = finder.castView(view, R.id.txtAllDay, "field 'txtAllDay'");
    view = finder.findRequiredView(source, R.id.txtSingleDay, "field 'txtSingleDay'");
    target.txtSingleDay = finder.castView(view, R.id.txtSingleDay, "field 'txtSingleDay'");
    view = finder.findRequiredView(source, R.id.txtCalendarName, "field 'txtCalendarName'");
    target.txtCalendarName = finder.castView(view, R.id.txtCalendarName, "field 'txtCalendarName'");
    view = finder.findRequiredView(source, R.id.txtEventName, "field 'txtEventName'");
    target.txtEventName = finder.castView(view, R.id.txtEventName, "field 'txtEventName'");
    view = finder.findRequiredView(source, R.id.txtDescription, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txtDescription, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.layTags, "field 'layTags'");
    target.layTags = finder.castView(view, R.id.layTags, "field 'layTags'");
    view = finder.findRequiredView(source, R.id.txtLocation, "field 'txtLocation'");
    target.txtLocation = finder.castView(view, R.id.txtLocation, "field 'txtLocation'");
    view = finder.findRequiredView(source, R.id.txtAlarm, "field 'txtAlarm'");
    target.txtAlarm = finder.castView(view, R.id.txtAlarm, "field 'txtAlarm'");
    view = finder.findRequiredView(source, R.id.txtRepeating, "field 'txtRepeating'");
    target.txtRepeating = finder.castView(view, R.id.txtRepeating, "field 'txtRepeating'");
    // The two floating buttons are bound like the text fields, and no click listeners are attached
    // here.
    view = finder.findRequiredView(source, R.id.fabReschedule, "field 'fabReschedule'");
    target.fabReschedule = finder.castView(view, R.id.fabReschedule, "field 'fabReschedule'");
    view = finder.findRequiredView(source, R.id.fabEdit, "field 'fabEdit'");
    target.fabEdit = finder.castView(view, R.id.fabEdit, "field 'fabEdit'");
  }

  /**
   * Drops the view references so the fragment holds no views once they are destroyed.
   */
  @Override public void unbind(T target) {
    // Every field that bind sets is cleared here, so both lists must change together whenever a
    // field is added or removed.
    target.imgHourSeparator = null;
    target.txtStartHour = null;
    target.txtStartDay = null;
    target.txtEndHour = null;
    target.txtEndDay = null;
    target.txtAllDay = null;
    target.txtSingleDay = null;
    target.txtCalendarName = null;
    target.txtEventName = null;
    target.txtDescription = null;
    target.layTags = null;
    target.txtLocation = null;
    target.txtAlarm = null;
    target.txtRepeating = null;
    target.fabReschedule = null;
    target.fabEdit = null;
  }
}
