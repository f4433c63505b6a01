/*
 * Connects a TodayHeaderViewHolder's title and icon fields to the views with those ids under
 * source in bind, casting each to its field type. unbind sets both fields back to null.
 */
package com.bratavo.me.ui.track.today;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class TodayHeaderViewHolder$$ViewBinder<T extends TodayHeaderViewHolder> implements ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
        target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
        view = finder.findRequiredView(source, R.id.imgIcon, "field 'imgIcon'");
        target.imgIcon = finder.castView(view, R.id.imgIcon, "field 'imgIcon'");
    }

    @Override public void unbind(T target) {
        target.txtTitle = null;
        target.imgIcon = null;
    }
}
