/*
 * Connects a TodayEventViewHolder's view fields to the views of its row layout and clears them
 * again. bind looks up each required view by id under source and assigns it, casting the three
 * text views to their field type; unbind sets all four fields back to null.
 */
package com.bratavo.me.ui.track.today;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TodayEventViewHolder$$ViewBinder<T extends TodayEventViewHolder> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        // The colour view is kept as a plain View with no cast, since its field is typed View and
        // only its background is set.
        view = finder.findRequiredView(source, R.id.calendar_color, "field 'color'");
        target.color = view;
        view = finder.findRequiredView(source, R.id.txtHour, "field 'txtHour'");
        target.txtHour = finder.castView(view, R.id.txtHour, "field 'txtHour'");
        view = finder.findRequiredView(source, R.id.txtLocation, "field 'txtLocation'");
        target.txtLocation = finder.castView(view, R.id.txtLocation, "field 'txtLocation'");
        view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
        target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    }

    @Override public void unbind(T target) {
        target.color = null;
        target.txtHour = null;
        target.txtLocation = null;
        target.txtTitle = null;
    }
}
