/*
 * Binds the three TextView fields of TodayTaskViewHolder to views found in the given source by
 * resource id, and sets those fields back to null on unbind.
 */
package com.bratavo.me.ui.track.today;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TodayTaskViewHolder$$ViewBinder<T extends TodayTaskViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.txtDueDate, "field 'txtDueDate'");
    target.txtDueDate = finder.castView(view, R.id.txtDueDate, "field 'txtDueDate'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtListName, "field 'txtListName'");
    target.txtListName = finder.castView(view, R.id.txtListName, "field 'txtListName'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the holder's references to the views.
    target.txtDueDate = null;
    target.txtTitle = null;
    target.txtListName = null;
  }
}
