/*
 * Binds and clears the txtTitle field of a TrackStackViewHolder through ButterKnife's finder.
 * Binding fails with the given field description when R.id.txtTitle is missing from the row.
 */
package com.bratavo.me.ui.track;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TrackStackViewHolder$$ViewBinder<T extends TrackStackViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  /**
   * Nulling the field drops the holder's reference to the row's text view.
   */
  @Override public void unbind(T target) {
    target.txtTitle = null;
  }
}
