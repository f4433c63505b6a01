/*
 * Binds the fragment's pager and two buttons from the inflated view. bind looks each one up by id
 * in the source view and casts it into the target's field, and findRequiredView fails when a view
 * is absent. unbind sets the same three fields back to null.
 */
package com.bratavo.me.ui.track.upcoming;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class UpcomingTrackFragment$$ViewBinder<T extends com.bratavo.me.ui.track.upcoming.UpcomingTrackFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what the finder reports if the view is missing or cannot be
    // cast.
    view = finder.findRequiredView(source, R.id.pgrUpcoming, "field 'pgrUpcoming'");
    target.pgrUpcoming = finder.castView(view, R.id.pgrUpcoming, "field 'pgrUpcoming'");
    view = finder.findRequiredView(source, R.id.btnNext, "field 'btnNext'");
    target.btnNext = finder.castView(view, R.id.btnNext, "field 'btnNext'");
    view = finder.findRequiredView(source, R.id.btnPrev, "field 'btnPrev'");
    target.btnPrev = finder.castView(view, R.id.btnPrev, "field 'btnPrev'");
  }

  @Override public void unbind(T target) {
    target.pgrUpcoming = null;
    target.btnNext = null;
    target.btnPrev = null;
  }
}
