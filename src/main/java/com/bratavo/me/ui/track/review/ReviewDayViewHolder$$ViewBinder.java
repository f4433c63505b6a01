/*
 * Fills the day header holder's view fields from the inflated row. Each of the eight views is
 * looked up by id and cast to the field's type. findRequiredView throws an exception naming the
 * field when a view is absent, so every one of these ids must exist in the row layout. unbind sets
 * the same eight fields back to null, so the holder stops referencing the row's views.
 */
package com.bratavo.me.ui.track.review;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class ReviewDayViewHolder$$ViewBinder<T extends ReviewDayViewHolder> implements ViewBinder<T> {
  /**
   * Each field is looked up, then cast; the description string appears only in the error raised
   * when the view is missing or has the wrong type.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layDayInfo, "field 'layDayInfo'");
    target.layDayInfo = finder.castView(view, R.id.layDayInfo, "field 'layDayInfo'");
    view = finder.findRequiredView(source, R.id.txtDayNumber, "field 'txtDayNumber'");
    target.txtDayNumber = finder.castView(view, R.id.txtDayNumber, "field 'txtDayNumber'");
    view = finder.findRequiredView(source, R.id.txtDayName, "field 'txtDayName'");
    target.txtDayName = finder.castView(view, R.id.txtDayName, "field 'txtDayName'");
    view = finder.findRequiredView(source, R.id.txtEmptyDay, "field 'txtEmptyDay'");
    target.txtEmptyDay = finder.castView(view, R.id.txtEmptyDay, "field 'txtEmptyDay'");
    view = finder.findRequiredView(source, R.id.layHeaders, "field 'layHeaders'");
    target.layHeaders = finder.castView(view, R.id.layHeaders, "field 'layHeaders'");
    view = finder.findRequiredView(source, R.id.txtNumDone, "field 'txtNumDone'");
    target.txtNumDone = finder.castView(view, R.id.txtNumDone, "field 'txtNumDone'");
    view = finder.findRequiredView(source, R.id.txtNumFavs, "field 'txtNumFavs'");
    target.txtNumFavs = finder.castView(view, R.id.txtNumFavs, "field 'txtNumFavs'");
    view = finder.findRequiredView(source, R.id.txtNumOverdue, "field 'txtNumOverdue'");
    target.txtNumOverdue = finder.castView(view, R.id.txtNumOverdue, "field 'txtNumOverdue'");
  }

  /**
   * Clears exactly the fields that bind assigns; a field added to one method must be added to the
   * other.
   */
  @Override public void unbind(T target) {
    target.layDayInfo = null;
    target.txtDayNumber = null;
    target.txtDayName = null;
    target.txtEmptyDay = null;
    target.layHeaders = null;
    target.txtNumDone = null;
    target.txtNumFavs = null;
    target.txtNumOverdue = null;
  }
}
