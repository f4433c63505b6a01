/*
 * Binds a DateHourFragment's tab indicator and date-hour pager fields to the views with matching
 * ids inside the given source, and clears both fields on unbind. findRequiredView fails when
 * either view is missing, so the layout must contain both ids.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class DateHourFragment$$ViewBinder<T extends com.bratavo.me.ui.dialog.datehourutils.DateHourFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.pgrDateHour, "field 'pgrDateHour'");
    target.pgrDateHour = finder.castView(view, R.id.pgrDateHour, "field 'pgrDateHour'");
  }

  @Override public void unbind(T target) {
    target.indicator = null;
    target.pgrDateHour = null;
  }
}
