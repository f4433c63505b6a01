/*
 * Binds and clears the toolbar field of a SingleTrackActivity through ButterKnife's finder.
 * Binding fails with the given field description if the R.id.toolbar view is missing.
 */
package com.bratavo.me.ui.track;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class SingleTrackActivity$$ViewBinder<T extends SingleTrackActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulling the field drops the activity's reference to the toolbar view on unbind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
