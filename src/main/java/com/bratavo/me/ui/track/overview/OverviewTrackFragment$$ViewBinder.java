/*
 * Binds OverviewTrackFragment's rclOverview and txtTitle from the source views by id and casts
 * them to the field types. bind fails on a missing id, and unbind releases both references by
 * setting them to null.
 */
package com.bratavo.me.ui.track.overview;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class OverviewTrackFragment$$ViewBinder<T extends OverviewTrackFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rclOverview, "field 'rclOverview'");
    target.rclOverview = finder.castView(view, R.id.rclOverview, "field 'rclOverview'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.rclOverview = null;
    target.txtTitle = null;
  }
}
