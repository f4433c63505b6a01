/*
 * Connects TrackTodayFragment's three counters, its list, three floating buttons and two container
 * views to the views with matching ids in source. Every lookup goes through findRequiredView, so
 * each id must exist in the inflated layout, and the error text names the field that failed.
 */
package com.bratavo.me.ui.track.today;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TrackTodayFragment$$ViewBinder<T extends TrackTodayFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNumTasks, "field 'txtNumTasks'");
    target.txtNumTasks = finder.castView(view, R.id.txtNumTasks, "field 'txtNumTasks'");
    view = finder.findRequiredView(source, R.id.txtNumFavs, "field 'txtNumFavs'");
    target.txtNumFavs = finder.castView(view, R.id.txtNumFavs, "field 'txtNumFavs'");
    view = finder.findRequiredView(source, R.id.txtNumHours, "field 'txtNumHours'");
    target.txtNumHours = finder.castView(view, R.id.txtNumHours, "field 'txtNumHours'");
    view = finder.findRequiredView(source, R.id.rclTrackToday, "field 'rclTrackToday'");
    target.rclTrackToday = finder.castView(view, R.id.rclTrackToday, "field 'rclTrackToday'");
    view = finder.findRequiredView(source, R.id.fabAddEvent, "field 'fabAddEvent'");
    target.fabAddEvent = finder.castView(view, R.id.fabAddEvent, "field 'fabAddEvent'");
    view = finder.findRequiredView(source, R.id.fabAddTask, "field 'fabAddTask'");
    target.fabAddTask = finder.castView(view, R.id.fabAddTask, "field 'fabAddTask'");
    view = finder.findRequiredView(source, R.id.fabMenu, "field 'fabMenu'");
    target.fabMenu = finder.castView(view, R.id.fabMenu, "field 'fabMenu'");
    // emptyView and todayView are assigned without castView, so their fields hold plain View
    // references.
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.todayView, "field 'todayView'");
    target.todayView = view;
  }

  /**
   * All nine fields are nulled so the fragment drops its view references. bind must run again
   * before any of them is used.
   */
  @Override public void unbind(T target) {
    target.txtNumTasks = null;
    target.txtNumFavs = null;
    target.txtNumHours = null;
    target.rclTrackToday = null;
    target.fabAddEvent = null;
    target.fabAddTask = null;
    target.fabMenu = null;
    target.emptyView = null;
    target.todayView = null;
  }
}
