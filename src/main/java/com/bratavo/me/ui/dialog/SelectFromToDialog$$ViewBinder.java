/*
 * Binds the tab indicator and the date/hour pager of a SelectFromToDialog by their ids from a
 * source view. If either view is missing or has the wrong type, the Finder reports it using the
 * field description. unbind clears both fields again.
 */
package com.bratavo.me.ui.dialog;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class SelectFromToDialog$$ViewBinder<T extends SelectFromToDialog> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.pgrDateHour, "field 'pgrDateHour'");
    target.pgrDateHour = finder.castView(view, R.id.pgrDateHour, "field 'pgrDateHour'");
  }

  /**
   * Nulls both references so the dialog stops holding views from the layout it was bound to.
   */
  @Override public void unbind(T target) {
    target.indicator = null;
    target.pgrDateHour = null;
  }
}
