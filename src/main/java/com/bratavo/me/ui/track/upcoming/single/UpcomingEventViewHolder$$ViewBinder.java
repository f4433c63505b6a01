/*
 * Finds the title and hour text views for UpcomingEventViewHolder in the given source and assigns
 * them. unbind nulls both fields again.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class UpcomingEventViewHolder$$ViewBinder<T extends UpcomingEventViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtHour, "field 'txtHour'");
    target.txtHour = finder.castView(view, R.id.txtHour, "field 'txtHour'");
  }

  /**
   * Mirrors bind field for field, so any added binding needs a matching reset here.
   */
  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtHour = null;
  }
}
