/*
 * Finds the txtTitle and txtDescription views by id in source and assigns them to a
 * TracksViewHolder, cast to the field types, and unbind nulls both. findRequiredView throws when a
 * view is absent, so the layout must contain both ids.
 */
package com.bratavo.me.ui.track;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TracksViewHolder$$ViewBinder<T extends TracksViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtDescription, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txtDescription, "field 'txtDescription'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtDescription = null;
  }
}
