/*
 * Generated ButterKnife binder for the fragment: bind looks up the RecyclerView and the title
 * TextView by id in the source view and stores them in the target's fields, and unbind clears both
 * fields.
 */
package com.bratavo.me.ui.track.upcoming.single;

import android.view.View;

import butterknife.ButterKnife;

import com.bratavo.me.R;

public class UpcomingTrackSingleFragment$$ViewBinder<T extends UpcomingTrackSingleFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so a
    // missing view shows up at bind time.
    view = finder.findRequiredView(source, R.id.rclUpcoming, "field 'rclUpcoming'");
    target.rclUpcoming = finder.castView(view, R.id.rclUpcoming, "field 'rclUpcoming'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields means the fragment must not touch the views after unbinding.
    target.rclUpcoming = null;
    target.txtTitle = null;
  }
}
