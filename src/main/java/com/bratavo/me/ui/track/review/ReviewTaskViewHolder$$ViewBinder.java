/*
 * Assigns the task row holder's five view fields. Each view is looked up by id in the inflated row
 * and cast to the field's type, and an exception naming the field is thrown if a view is absent.
 * unbind resets all five fields to null, so the holder no longer holds the row's views.
 */
package com.bratavo.me.ui.track.review;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.bratavo.me.R;

public class ReviewTaskViewHolder$$ViewBinder<T extends ReviewTaskViewHolder> implements ViewBinder<T> {
  /**
   * Every id here must be present in the task row layout, or binding fails when the row is
   * created.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtDueDate, "field 'txtDueDate'");
    target.txtDueDate = finder.castView(view, R.id.txtDueDate, "field 'txtDueDate'");
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtListName, "field 'txtListName'");
    target.txtListName = finder.castView(view, R.id.txtListName, "field 'txtListName'");
    view = finder.findRequiredView(source, R.id.imgFav, "field 'imgFav'");
    target.imgFav = finder.castView(view, R.id.imgFav, "field 'imgFav'");
    view = finder.findRequiredView(source, R.id.imgStatus, "field 'imgStatus'");
    target.imgStatus = finder.castView(view, R.id.imgStatus, "field 'imgStatus'");
  }

  /**
   * Must clear every field that bind assigns.
   */
  @Override public void unbind(T target) {
    target.txtDueDate = null;
    target.txtTitle = null;
    target.txtListName = null;
    target.imgFav = null;
    target.imgStatus = null;
  }
}
