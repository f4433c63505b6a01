/*
 * Looks up the title and hour TextViews by id in source and assigns them to an
 * OverviewEventViewHolder; unbind nulls both, and a missing required view makes bind fail.
 */
package com.bratavo.me.ui.track.overview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class OverviewEventViewHolder$$ViewBinder<T extends OverviewEventViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtHour, "field 'txtHour'");
    target.txtHour = finder.castView(view, R.id.txtHour, "field 'txtHour'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtHour = null;
  }
}
