/*
 * Binds and unbinds the title view of a StackListViewHolder: bind looks up R.id.txtTitle, failing
 * if the view is absent, and stores it cast in txtTitle; unbind sets that field back to null.
 */
package com.bratavo.me.ui.stack;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class StackListViewHolder$$ViewBinder<T extends StackListViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.txtTitle = null;
  }
}
