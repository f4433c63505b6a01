/*
 * Binds a PremiumSubscriptionViewHolder's three view fields to the views with the matching ids in
 * the source view, casting each to its field type, and clears them again on unbind.
 */
package com.bratavo.me.ui.premium;

import butterknife.ButterKnife;

import com.bratavo.me.R;

public class PremiumAdapter$PremiumSubscriptionViewHolder$$ViewBinder<T extends PremiumAdapter.PremiumSubscriptionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails when the id is absent from the source; the quoted field name is used
    // in that failure's message.
    target.imgImage = finder.castView(finder.findRequiredView(source, R.id.imgImage, "field 'imgImage'"), R.id.imgImage, "field 'imgImage'");
    target.txtTitle = finder.castView(finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'"), R.id.txtTitle, "field 'txtTitle'");
    target.txtSubtitle = finder.castView(finder.findRequiredView(source, R.id.txtSubtitle, "field 'txtSubtitle'"), R.id.txtSubtitle, "field 'txtSubtitle'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.imgImage = null;
    target.txtTitle = null;
    target.txtSubtitle = null;
  }
}
