/*
 * Connects PremiumActivity's annotated fields and click handlers to the views of its inflated
 * layout, and clears them again. bind resolves each id through the Butter Knife finder against the
 * given source and assigns the cast view to the matching field. For the three buttons it also
 * attaches a debounced click listener that calls back into the activity. bind has to run after the
 * layout exists, because every lookup is required and fails when the id is absent; unbind drops
 * the references bind assigned.
 */
package com.bratavo.me.ui.premium;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bratavo.me.R;

// Generated code from Butter Knife. Do not modify!
public class PremiumActivity$$ViewBinder<T extends com.bratavo.me.ui.premium.PremiumActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings passed to findRequiredView and castView only feed the error message
   * raised when an id is missing or its view has the wrong type, so they must name the same field
   * and method as the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnMonthly, "field 'btnMonthly' and method 'onMonthlyButtonClicked'");
    target.btnMonthly = finder.castView(view, R.id.btnMonthly, "field 'btnMonthly'");
    // DebouncingOnClickListener drops clicks that follow too closely on one another, so a quick
    // double tap on a price button reaches the activity once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view p0 is not passed on, because the activity's handlers take no
          // arguments.
          target.onMonthlyButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btnYearly, "field 'btnYearly' and method 'onYearlyButtonClicked'");
    target.btnYearly = finder.castView(view, R.id.btnYearly, "field 'btnYearly'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onYearlyButtonClicked();
        }
      });
    // Views without handlers are looked up and cast in one expression. castView fails if the
    // view's class does not match the field's declared type, for example if the rclPremium view in
    // the layout were no longer a RecyclerView.
    target.collapsingToolbar = finder.castView(finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'"), R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.rclPremium = finder.castView(finder.findRequiredView(source, R.id.rclPremium, "field 'rclPremium'"), R.id.rclPremium, "field 'rclPremium'");
    target.layAlreadyPremium = finder.castView(finder.findRequiredView(source, R.id.layAlreadyPremium, "field 'layAlreadyPremium'"), R.id.layAlreadyPremium, "field 'layAlreadyPremium'");
    target.layPremiumButtons = finder.castView(finder.findRequiredView(source, R.id.layPremiumButtons, "field 'layPremiumButtons'"), R.id.layPremiumButtons, "field 'layPremiumButtons'");
    target.txtPlatform = finder.castView(finder.findRequiredView(source, R.id.txtPlatform, "field 'txtPlatform'"), R.id.txtPlatform, "field 'txtPlatform'");
    target.txtProduct = finder.castView(finder.findRequiredView(source, R.id.txtProduct, "field 'txtProduct'"), R.id.txtProduct, "field 'txtProduct'");
    target.txtPrice = finder.castView(finder.findRequiredView(source, R.id.txtPrice, "field 'txtPrice'"), R.id.txtPrice, "field 'txtPrice'");
    target.txtSubscriptionDate = finder.castView(finder.findRequiredView(source, R.id.txtSubscriptionDate, "field 'txtSubscriptionDate'"), R.id.txtSubscriptionDate, "field 'txtSubscriptionDate'");
    target.txtNextPaymentDate = finder.castView(finder.findRequiredView(source, R.id.txtNextPaymentDate, "field 'txtNextPaymentDate'"), R.id.txtNextPaymentDate, "field 'txtNextPaymentDate'");
    target.prgLoading = finder.castView(finder.findRequiredView(source, R.id.prgLoading, "field 'prgLoading'"), R.id.prgLoading, "field 'prgLoading'");
    target.layPremiumInfo = finder.castView(finder.findRequiredView(source, R.id.layPremiumInfo, "field 'layPremiumInfo'"), R.id.layPremiumInfo, "field 'layPremiumInfo'");
    target.txtMail2Task = finder.castView(finder.findRequiredView(source, R.id.txtMail2Task, "field 'txtMail2Task'"), R.id.txtMail2Task, "field 'txtMail2Task'");
    target.imgHeader = finder.castView(finder.findRequiredView(source, R.id.imgHeader, "field 'imgHeader'"), R.id.imgHeader, "field 'imgHeader'");
    // btnManage has a click method but no field, so only a listener is set here and unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btnManage, "method 'onManageButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onManageButtonClicked();
        }
      });
  }

  /**
   * Nulls every field that bind assigned so the activity no longer holds its views; the listeners
   * themselves stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.btnMonthly = null;
    target.btnYearly = null;
    target.collapsingToolbar = null;
    target.toolbar = null;
    target.rclPremium = null;
    target.layAlreadyPremium = null;
    target.layPremiumButtons = null;
    target.txtPlatform = null;
    target.txtProduct = null;
    target.txtPrice = null;
    target.txtSubscriptionDate = null;
    target.txtNextPaymentDate = null;
    target.prgLoading = null;
    target.layPremiumInfo = null;
    target.txtMail2Task = null;
    target.imgHeader = null;
  }
}
