/*
 * Looks up the title TextView by id in source and assigns it to an OverviewTaskViewHolder's
 * txtTitle; unbind sets it back to null.
 */
package com.bratavo.me.ui.track.overview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class OverviewTaskViewHolder$$ViewBinder<T extends OverviewTaskViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
  }
}
