/*
 * Assigns the fragment's list and title views. Each is looked up by id in the layout and cast, and
 * an exception naming the field is thrown if one is absent. unbind sets both fields back to null.
 */
package com.bratavo.me.ui.track.review;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class ReviewTrackFragment$$ViewBinder<T extends ReviewTrackFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    target.rclTrack = finder.castView((View) finder.findRequiredView(source, R.id.rclTrack, "field 'rclTrack'"), R.id.rclTrack, "field 'rclTrack'");
    target.txtTitle = finder.castView((View) finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'"), R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    target.rclTrack = null;
    target.txtTitle = null;
  }
}
