/*
 * Binds the two number pickers of a SelectAlarmDialog by their ids from a source view. If either
 * view is missing or has the wrong type, the Finder reports it using the field description. unbind
 * clears both fields again.
 */
package com.bratavo.me.ui.dialog;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class SelectAlarmDialog$$ViewBinder<T extends SelectAlarmDialog> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pkrNumber, "field 'pkrNumber'");
    target.pkrNumber = finder.castView(view, R.id.pkrNumber, "field 'pkrNumber'");
    view = finder.findRequiredView(source, R.id.pkrMeasure, "field 'pkrMeasure'");
    target.pkrMeasure = finder.castView(view, R.id.pkrMeasure, "field 'pkrMeasure'");
  }

  /**
   * Nulls both picker references so the dialog stops holding views from the layout it was bound
   * to.
   */
  @Override public void unbind(T target) {
    target.pkrNumber = null;
    target.pkrMeasure = null;
  }
}
