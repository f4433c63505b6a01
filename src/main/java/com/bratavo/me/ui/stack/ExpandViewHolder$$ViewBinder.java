/*
 * Binds the required imgExpand view in the source to the target's expandList through a
 * DebouncingOnClickListener, which drops rapid repeat clicks. unbind has nothing to clear because
 * no view fields are kept.
 */
package com.bratavo.me.ui.stack;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.bratavo.me.R;

public class ExpandViewHolder$$ViewBinder<T extends ExpandViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.imgExpand, "method 'expandList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.expandList();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
