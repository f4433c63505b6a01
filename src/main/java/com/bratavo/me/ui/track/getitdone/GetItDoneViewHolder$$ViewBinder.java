/*
 * Fills a GetItDoneViewHolder's due date, title and list name fields from views found by id in
 * source, each cast to the field's type. A missing id fails at bind time with the field name in
 * the message. unbind nulls all three so the holder keeps no views.
 */
package com.bratavo.me.ui.track.getitdone;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class GetItDoneViewHolder$$ViewBinder<T extends GetItDoneViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtDueDate, "field 'txtDueDate'");
    target.txtDueDate = finder.castView(view, R.id.txtDueDate, "field 'txtDueDate'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtListName, "field 'txtListName'");
    target.txtListName = finder.castView(view, R.id.txtListName, "field 'txtListName'");
  }

  @Override public void unbind(T target) {
    target.txtDueDate = null;
    target.txtTitle = null;
    target.txtListName = null;
  }
}
