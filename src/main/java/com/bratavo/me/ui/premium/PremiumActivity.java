/*
 * Shows a premium subscription screen with two modes. For users who are not premium it sets up a
 * billing helper, fills the monthly and yearly buttons with store prices and starts purchases; for
 * premium users it fetches and displays the current subscription's details. onCreate reads the
 * account and its flags, picks a header image and toolbar colour, then calls updateViews, which
 * chooses between the two modes. Results come back through callbacks: the helper drives the setup,
 * inventory and purchase callbacks, while server work runs on AsyncTask threads whose callbacks
 * return with runOnUiThread. The account, its user data and premiumHelper are shared by all these
 * callbacks.
 */
package com.bratavo.me.ui.premium;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.R;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.payment.Subscribe;
import com.bratavo.me.api.user.UserData;
import com.bratavo.me.billing.SkuDetails;
import com.bratavo.me.model.HTSubscriptionData;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.dialog.PleaseWaitDialog;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PremiumActivity extends BaseActivity implements ApiCallback.SubscribeCallback, ApiCallback.UserData, PremiumHelperResponses {

  public static void launch(Context context) {
    context.startActivity(new Intent(context, PremiumActivity.class));
  }

  /**
   * Filled by the generated view binder when ButterKnife.bind runs in onCreate; all of these are
   * null before that call.
   */
  @Bind(R.id.btnMonthly) Button btnMonthly;
  @Bind(R.id.btnYearly) Button btnYearly;
  @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout collapsingToolbar;
  @Bind(R.id.toolbar) Toolbar toolbar;
  @Bind(R.id.rclPremium) RecyclerView rclPremium;
  @Bind(R.id.layAlreadyPremium) ViewGroup layAlreadyPremium;
  @Bind(R.id.layPremiumButtons) ViewGroup layPremiumButtons;
  @Bind(R.id.txtPlatform) TextView txtPlatform;
  @Bind(R.id.txtProduct) TextView txtProduct;
  @Bind(R.id.txtPrice) TextView txtPrice;
  @Bind(R.id.txtSubscriptionDate) TextView txtSubscriptionDate;
  @Bind(R.id.txtNextPaymentDate) TextView txtNextPaymentDate;
  @Bind(R.id.prgLoading) ProgressBar prgLoading;
  @Bind(R.id.layPremiumInfo) ViewGroup layPremiumInfo;
  @Bind(R.id.txtMail2Task) TextView txtMail2Task;
  @Bind(R.id.imgHeader) ImageView imgHeader;

  private AccountManager accountManager;
  private PremiumHelper premiumHelper;
  /**
   * Shown while the billing helper sets up and queries prices; each of the ending callbacks of
   * that flow dismisses it.
   */
  private MaterialDialog waitDialog;
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView.Adapter adapter;
  private Account account;
  /**
   * Set when subscription data arrive; the manage button opens its extra value as a URI.
   */
  private HTSubscriptionData subscriptionData;

  /**
   * Bounds of the window in which isChristmasPromo selects the seasonal header; both are fixed
   * once, at class load.
   */
  private static final Date christmasStart;
  private static final Date christmasEnd;
  private String userId;

  static {
    Calendar calendar= Calendar.getInstance();
    // clear removes the current time of day, so the bounds depend only on the year, month and date
    // that are set next.
    calendar.clear();
    calendar.set(Calendar.YEAR, 2015);
    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
    calendar.set(Calendar.DATE, 23);
    christmasStart = calendar.getTime();
    // The same calendar is reused, and its time fields are still zero, so the end bound is also a
    // midnight in the default time zone.
    calendar.set(Calendar.YEAR, 2016);
    calendar.set(Calendar.MONTH, Calendar.JANUARY);
    calendar.set(Calendar.DATE, 9);
    christmasEnd = calendar.getTime();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_premium);
    // Must follow setContentView so the binder can find the required views in the inflated layout.
    ButterKnife.bind(this);

    accountManager = AccountManager.get(this);
    // Assumes at least one account of this type exists and uses the first one; its "id" user data
    // becomes userId for the billing helper.
    account = accountManager.getAccountsByType("com.bratavo.me.account")[0];
    userId = accountManager.getUserData(account, "id");

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    collapsingToolbar.setTitle(getString(R.string.premium_title));

    // The header is chosen in priority order: the seasonal image while the window is open,
    // otherwise a flag-dependent image for premium users, otherwise the golden default.
    int headerResource = R.drawable.ic_premium_header_golden;
    if (isChristmasPromo()) {
      headerResource = R.drawable.ic_premium_header_christmas;
    } else if (isPremium()) {
      if (isKickstarterPremium()) headerResource = R.drawable.ic_premium_header_kickstarter;
      else headerResource = R.drawable.ic_premium_header_blue;
    }
    imgHeader.setImageResource(headerResource);
    // The header is decoded a second time as a Bitmap only so that Palette can sample its colours.
    final Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), headerResource);
    // generate works asynchronously; the toolbar scrim gets the image's vibrant swatch, or
    // BLUE_500 when Palette finds none.
    Palette.from(headerBitmap).generate(new Palette.PaletteAsyncListener() {
      @Override public void onGenerated(Palette palette) {
        int defaultColor = ContextCompat.getColor(PremiumActivity.this, R.color.BLUE_500);
        int headerColor = palette.getVibrantColor(defaultColor);
        collapsingToolbar.setContentScrimColor(headerColor);
      }
    });

    layoutManager = new LinearLayoutManager(this);
    rclPremium.setLayoutManager(layoutManager);
    adapter = new PremiumAdapter();
    rclPremium.setAdapter(adapter);

    // Both flags are true on first display, but only one applies: non-premium users get the
    // billing helper, and premium users get a subscription fetch.
    updateViews(true, true);
  }

  private boolean isKickstarterPremium() {
    // Boolean.valueOf is true only for the text "true", ignoring case; a missing key gives null,
    // which yields false.
    return Boolean.valueOf(accountManager.getUserData(account, "isKickstarterPremium"));
  }

  private boolean isPremium() {
    return Boolean.valueOf(accountManager.getUserData(account, "isPremium"));
  }

  private boolean isChristmasPromo() {
    Date now = new Date();
    // Both comparisons are strict, so the exact start and end instants count as outside the
    // window.
    return christmasStart.before(now) && christmasEnd.after(now);
  }

  /**
   * setupIabHelper matters only in the non-premium branch and fetchPremiumData only in the premium
   * branch; each branch fades one of the two layouts in and the other out.
   */
  private void updateViews(boolean setupIabHelper, boolean fetchPremiumData) {
    if (isPremium()) {
      layAlreadyPremium.animate().alpha(1f).setListener(new ShowAnimationListener(layAlreadyPremium));
      layPremiumButtons.animate().alpha(0f).setListener(new HideAnimationListener(layPremiumButtons));
      if (fetchPremiumData) {
        prgLoading.animate().alpha(1f).setListener(new ShowAnimationListener(prgLoading));
        layPremiumInfo.animate().alpha(0f).setListener(new HideAnimationListener(layPremiumInfo));
        // fetch runs off the main thread; its results arrive through onSubscriptionLoaded or
        // onUserDataError, which post their view updates back to the UI thread.
        new AsyncTask<Void, Void, Void>() {
          @Override protected Void doInBackground(Void... params) {
            UserData.getInstance().fetch(PremiumActivity.this);
            return null;
          }
        }.execute();
      }
    } else {
      layAlreadyPremium.animate().alpha(0f).setListener(new HideAnimationListener(layAlreadyPremium));
      layPremiumButtons.animate().alpha(1f).setListener(new ShowAnimationListener(layPremiumButtons));
      if (setupIabHelper) {
        waitDialog = PleaseWaitDialog.create(this).show();
        // The helper receives this activity, which implements PremiumHelperResponses, so the
        // setup, inventory and purchase results arrive in the callbacks below.
        premiumHelper = new PremiumHelper(this, this, userId);
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // A helper exists only if the non-premium branch created one, hence the null check.
    if (premiumHelper != null) premiumHelper.dispose();
    premiumHelper = null;
  }

  @Override public void ensureAccount() {
    waitDialog.dismiss();
    Toast.makeText(this, R.string.premium_error_setup, Toast.LENGTH_LONG).show();
  }

  @Override public void onSetupSucceeded() {
    // Setup success leaves the wait dialog open; the query that follows ends in onSkuDetailsLoaded
    // or onInventoryQueryFailed, and each of those closes it.
    premiumHelper.queryInventory();
  }

  @Override public void onInventoryQueryFailed() {
    waitDialog.dismiss();
    Toast.makeText(this, R.string.premium_error_query, Toast.LENGTH_LONG).show();
  }

  @Override public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
    // Only SKUs that the helper recognises as monthly or yearly update a button; other SKUs are
    // ignored, and an empty list leaves the default button texts.
    for (SkuDetails sku : skuDetailsList) {
      if (premiumHelper.isMonthly(sku)) showMonthlyPrice(sku);
      else if (premiumHelper.isYearly(sku)) showYearlyPrice(sku);
    }
    waitDialog.dismiss();
  }

  @Override public void onPurchased(final int resultCode, final String purchaseData, final String dataSignature) {
    // The premium flag is stored locally before the server call, so the updateViews call made from
    // onSubscribed takes the premium branch.
    accountManager.setUserData(account, "isPremium", "true");
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... params) {
        // The server call runs in the background and reports back through onSubscribed or
        // onSubscribeFailed.
        Subscribe.getInstance().subscribe(resultCode, purchaseData, dataSignature, PremiumActivity.this);
        return null;
      }
    }.execute();
  }

  @Override public void onPurchaseFailed() {
    Toast.makeText(this, R.string.premium_error_subscription, Toast.LENGTH_LONG).show();
  }

  @Override public void onPurchaseVerificationFailed() {
    Toast.makeText(this, R.string.premium_error_security, Toast.LENGTH_LONG).show();
  }

  private void showMonthlyPrice(SkuDetails sku) {
    // The store's price text fills the format resource, so that resource needs exactly one string
    // placeholder.
    final String price = String.format(getString(R.string.premium_button_monthly_format), sku.getPrice());
    btnMonthly.setText(price);
  }

  private void showYearlyPrice(SkuDetails sku) {
    final String price = String.format(getString(R.string.premium_button_yearly_format), sku.getPrice());
    btnYearly.setText(price);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // 10001 is the request code that both subscribe calls pass, so only those purchase results
      // reach the helper; every other request goes to the superclass.
      case 10001:
        premiumHelper.handleActivityResult(requestCode, resultCode, data);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @OnClick(R.id.btnYearly) public void onYearlyButtonClicked() {
    premiumHelper.subscribeYearly(this, 10001);
  }

  @OnClick(R.id.btnMonthly) public void onMonthlyButtonClicked() {
    premiumHelper.subscribeMonthly(this, 10001);
  }

  @OnClick(R.id.btnManage) public void onManageButtonClicked() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(subscriptionData.getExtra()));
    startActivity(intent);
  }

  @Override public void onSubscribed() {
    // Reached after the background subscribe call, so the view update is posted to the UI thread.
    // Passing false keeps a second billing helper from being built, and passing true fetches the
    // new subscription data.
    runOnUiThread(new Runnable() { public void run() {
      updateViews(false, true);
    }});
  }

  @Override public void onSubscribeFailed() {
    runOnUiThread(new Runnable() { public void run() {
      Toast.makeText(PremiumActivity.this, R.string.premium_error_subscription, Toast.LENGTH_LONG).show();
    }});
  }

  @Override public void onUserDataCleared() {
  }

  @Override public void onSubscriptionLoaded(final HTSubscriptionData data) {
    this.subscriptionData = data;
    runOnUiThread(new Runnable() { public void run() {
      String platform = String.format(getString(R.string.premium_info_platform), data.getPlatform());
      txtPlatform.setText(platform);

      String product = String.format(getString(R.string.premium_info_product), data.getProduct());
      txtProduct.setText(product);

      // A reference that is empty, or is the literal text "null", counts as no price, and the
      // price line is hidden.
      if (TextUtils.isEmpty(data.getReference()) || data.getReference().equals("null")) {
        txtPrice.setVisibility(View.GONE);
      } else {
        String price = String.format(getString(R.string.premium_info_price), data.getReference());
        txtPrice.setText(price);
        txtPrice.setVisibility(View.VISIBLE);
      }

      // Dates are shown as a four-digit year, a month and a day, separated by hyphens.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

      String subscriptionDate = String.format(getString(R.string.premium_info_subscription_date), dateFormat.format(data.getStartDate()));
      txtSubscriptionDate.setText(subscriptionDate);

      // Lifetime products have no next payment, so that line is hidden; every other product shows
      // its end date as the next payment.
      if (data.getProduct() == HTSubscriptionData.Product.FOR_LIFE) {
        txtNextPaymentDate.setVisibility(View.GONE);
      } else {
        String nextPaymentDate = String.format(getString(R.string.premium_info_next_payment_date), dateFormat.format(data.getEndDate()));
        txtNextPaymentDate.setText(nextPaymentDate);
        txtNextPaymentDate.setVisibility(View.VISIBLE);
      }

      // Once the fields are filled, the spinner started in updateViews fades out and the info
      // layout fades in.
      prgLoading.animate().alpha(0f).setListener(new HideAnimationListener(prgLoading));
      layPremiumInfo.animate().alpha(1f).setListener(new ShowAnimationListener(layPremiumInfo));
    } });
  }

  /**
   * On a fetch error only the eMail2Task text is set; the spinner and the info layout are left as
   * they were.
   */
  @Override public void onUserDataError(final String eMail2Task) {
    runOnUiThread(new Runnable() { public void run() {
      String mail2Task = String.format(getString(R.string.premium_info_mail2task), eMail2Task);
      txtMail2Task.setText(mail2Task);
    }});
  }
}
