/*
 * Binds a GetItDoneTrackFragment's rclTrack and emptyView from the source layout, and fails if
 * either id is missing. emptyView is assigned as a plain View without a cast, and unbind clears
 * both references.
 */
package com.bratavo.me.ui.track.getitdone;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class GetItDoneTrackFragment$$ViewBinder<T extends GetItDoneTrackFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rclTrack, "field 'rclTrack'");
    target.rclTrack = finder.castView(view, R.id.rclTrack, "field 'rclTrack'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override public void unbind(T target) {
    target.rclTrack = null;
    target.emptyView = null;
  }
}
