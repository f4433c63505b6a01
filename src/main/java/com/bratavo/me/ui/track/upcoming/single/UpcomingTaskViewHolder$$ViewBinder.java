/*
 * Finds the title text view for UpcomingTaskViewHolder and assigns it to the holder. unbind nulls
 * that field again.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class UpcomingTaskViewHolder$$ViewBinder<T extends UpcomingTaskViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
  }
}
