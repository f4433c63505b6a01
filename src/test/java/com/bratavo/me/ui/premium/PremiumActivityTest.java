/*
 * Robolectric tests of PremiumActivity's subscription flow. Before each test StubServer is started
 * and reset and a free account is signed in. Tests that buy also register the billing service with
 * the package manager and offer two priced products through IabHelper. The screen is opened and
 * prices are awaited on its buttons. A purchase button's start-for-result is then captured and
 * answered with a result from IabHelper.pay, and the account's isPremium user data and the
 * screen's texts are checked.
 */
package com.bratavo.me.ui.premium;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.billing.IabHelper;
import com.bratavo.me.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AccountManager am;
    private Account account;

    /** A free account registered on the server stand-in, signed in as log-in leaves it. */
    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        Host.signIn("pay@example.com");
        am = AccountManager.get(context);
        // Same name and account type as the signed-in account, so getUserData reads that account's
        // data.
        account = new Account("pay@example.com", "com.bratavo.me.account");
    }

    /** The device has Play's billing service, which sells both subscriptions. */
    private void playWithPrices() {
        // Registering the service and an intent filter for its BIND action lets a bind resolve on
        // the device. The test that skips this gets the setup error.
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(context.getPackageManager()).addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // The offered prices reach the buttons verbatim, as in "Yearly 39.99 €".
        IabHelper.offer("com.bratavo.me.subscription.monthly", "4.99 €");
        IabHelper.offer("com.bratavo.me.subscription.yearly", "39.99 €");
    }

    private PremiumActivity openWithPrices() throws Exception {
        playWithPrices();
        final PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        return showsPrices(activity);
    }

    private PremiumActivity showsPrices(final PremiumActivity activity) throws Exception {
        // Prices arrive asynchronously, so the wait is on the yearly button. The monthly one must
        // already be set by then.
        Host.waitFor(() -> text(activity, R.id.btnYearly).equals("Yearly 39.99 €"));
        assertEquals("Monthly 4.99 €", text(activity, R.id.btnMonthly));
        return activity;
    }

    /** Butter Knife takes the next click only once the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent buyScreen(Activity activity, int button) {
        click(activity, button);
        // Each purchase must start for a result with request code 10001. The intent is returned so
        // the test can answer it.
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, buy.requestCode);
        return buy.intent;
    }

    @Test
    public void paidMonthlySubscriptionReachesTheServerAndTheScreenShowsItsData() throws Exception {
        playWithPrices();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_premium));
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The intent from the menu item is reused to build the premium screen, which must then
        // show prices and a six-item feature list.
        PremiumActivity activity = showsPrices(Robolectric.buildActivity(PremiumActivity.class, premium).setup().get());
        assertEquals(6, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.rclPremium)).getAdapter().getItemCount());

        Intent buy = buyScreen(activity, R.id.btnMonthly);
        // A paid result marks the account premium, and the screen then switches to showing the
        // subscription's product, platform, price and mail address.
        shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, IabHelper.pay(buy));

        assertEquals("true", am.getUserData(account, "isPremium"));
        Host.waitFor(() -> text(activity, R.id.txtProduct).equals("Subscription: Monthly"));
        assertEquals("Platform: Android", text(activity, R.id.txtPlatform));
        assertEquals("Price: 4.99 €", text(activity, R.id.txtPrice));
        assertTrue(text(activity, R.id.txtMail2Task).endsWith("@mail2task.localhost"));

        // The manage button must open an ACTION_VIEW intent whose data starts with the payments
        // site.
        click(activity, R.id.btnManage);
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertTrue(manage.getDataString().startsWith("https://payments.google.com/"));
    }

    @Test
    public void withoutPlaysBillingServiceTheSetupFailsAndTheButtonsBuyNothing() throws Exception {
        // No billing service is registered here, so setup fails with a toast and a purchase button
        // starts nothing.
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.premium_error_setup), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnMonthly);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aCancelledOrUnpaidPurchaseLeavesTheAccountFree() throws Exception {
        PremiumActivity activity = openWithPrices();

        // the user backs out of Play's screen: no error is shown
        Intent buy = buyScreen(activity, R.id.btnYearly);
        // A cancelled result must not raise any toast.
        shadowOf(activity).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());

        // a purchase result that Play did not issue fails its check
        buy = buyScreen(activity, R.id.btnYearly);
        // A paid result with its signature replaced is rejected. The account stays "false".
        Intent forged = IabHelper.pay(buy).putExtra("INAPP_DATA_SIGNATURE", "forged");
        shadowOf(activity).receiveResult(buy, Activity.RESULT_OK, forged);
        assertEquals(context.getString(R.string.premium_error_subscription), ShadowToast.getTextOfLatestToast());
        assertEquals("false", am.getUserData(account, "isPremium"));
    }
}
