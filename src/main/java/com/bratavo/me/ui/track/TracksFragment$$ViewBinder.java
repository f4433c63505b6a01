/*
 * Binds and clears three views of a TracksFragment through ButterKnife's finder. The not-premium
 * layout and the empty view are bound as plain Views, and the track list is cast to RecyclerView.
 * Each lookup fails with its field description if the id is missing.
 */
package com.bratavo.me.ui.track;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TracksFragment$$ViewBinder<T extends TracksFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layNotPremium, "field 'layNotPremium'");
    target.layNotPremium = view;
    view = finder.findRequiredView(source, R.id.rclTracks, "field 'rclTracks'");
    target.rclTracks = finder.castView(view, R.id.rclTracks, "field 'rclTracks'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  /**
   * All three references are nulled together, so the fragment holds none of these views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.layNotPremium = null;
    target.rclTracks = null;
    target.emptyView = null;
  }
}
