/*
 * Looks up each of the eight views that UpcomingDayViewHolder marks for binding inside the given
 * source and stores it in the matching field, cast to that field's type. unbind sets the same
 * eight fields back to null so the holder stops referring to those views.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class UpcomingDayViewHolder$$ViewBinder<T extends UpcomingDayViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in the source; the text names the field for
    // that error. The single local view is reused for every lookup.
    view = finder.findRequiredView(source, R.id.layDayInfo, "field 'layDayInfo'");
    // castView converts the found view to the declared field type, which is ViewGroup here and
    // TextView for the rest.
    target.layDayInfo = finder.castView(view, R.id.layDayInfo, "field 'layDayInfo'");
    view = finder.findRequiredView(source, R.id.txtDayNumber, "field 'txtDayNumber'");
    target.txtDayNumber = finder.castView(view, R.id.txtDayNumber, "field 'txtDayNumber'");
    view = finder.findRequiredView(source, R.id.txtDayName, "field 'txtDayName'");
    target.txtDayName = finder.castView(view, R.id.txtDayName, "field 'txtDayName'");
    view = finder.findRequiredView(source, R.id.txtEmptyDay, "field 'txtEmptyDay'");
    target.txtEmptyDay = finder.castView(view, R.id.txtEmptyDay, "field 'txtEmptyDay'");
    view = finder.findRequiredView(source, R.id.layHeaders, "field 'layHeaders'");
    target.layHeaders = finder.castView(view, R.id.layHeaders, "field 'layHeaders'");
    view = finder.findRequiredView(source, R.id.txtNumTasks, "field 'txtNumTasks'");
    target.txtNumTasks = finder.castView(view, R.id.txtNumTasks, "field 'txtNumTasks'");
    view = finder.findRequiredView(source, R.id.txtNumFavs, "field 'txtNumFavs'");
    target.txtNumFavs = finder.castView(view, R.id.txtNumFavs, "field 'txtNumFavs'");
    view = finder.findRequiredView(source, R.id.txtNumHours, "field 'txtNumHours'");
    target.txtNumHours = finder.castView(view, R.id.txtNumHours, "field 'txtNumHours'");
  }

  /**
   * Clears exactly the fields that bind filled, in the same order, so a view added to one method
   * needs the matching line in the other.
   */
  @Override public void unbind(T target) {
    target.layDayInfo = null;
    target.txtDayNumber = null;
    target.txtDayName = null;
    target.txtEmptyDay = null;
    target.layHeaders = null;
    target.txtNumTasks = null;
    target.txtNumFavs = null;
    target.txtNumHours = null;
  }
}
