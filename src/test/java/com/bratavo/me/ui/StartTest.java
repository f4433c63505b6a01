/*
 * Exercises app start, sign-up, log-in and device-token refresh under Robolectric, against a stub
 * server that every test starts and resets first. launch() runs the splash screen through its
 * lifecycle and returns the intent Host reports as the next screen. submit() fills the email and
 * password fields of a screen, clicks its button, and waits until either a toast appears or an
 * activity is started. The tests then check the next screen, the toast text, or the token and
 * flags written as user data on the account in AccountManager.
 */
package com.bratavo.me.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.sync.gcm.MyInstanceIDListenerService;
import com.bratavo.me.ui.createaccount.CreateAccountActivity;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.ui.splash.SplashActivity;
import com.bratavo.me.utils.AppData;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test so each test starts from the stub server's reset state rather than
     * whatever an earlier test left.
     */
    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Sets the splash screen up fully, then asks Host for the intent it recorded as the next
     * activity; tests read the target class from that intent's component.
     */
    private static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Host.nextActivity();
    }

    @Test
    public void launchWithoutAccountOpensLoginAfterTheToken() throws Exception {
        long start = System.currentTimeMillis();
        Intent next = launch();
        // At least 500 ms must pass between starting the splash screen and getting the next
        // screen, so the splash path cannot skip straight ahead.
        assertTrue(System.currentTimeMillis() - start >= 500);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // By the time the login screen is chosen a device token must already be stored.
        assertFalse(AppData.getDeviceToken().isEmpty());
    }

    @Test
    public void aTokenRefreshFetchesTheNewToken() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // A stale token already marked as registered is seeded, so a passing check proves the
        // refresh replaced it.
        AppData.setDeviceToken("stale");
        AppData.setDeviceTokenRegistered(c, true);
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // The refresh only starts service work; running the started services is what lets the new
        // token reach AppData before the check.
        Host.runStartedServices();
        assertEquals(InstanceID.getInstance(c).getToken(c.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), AppData.getDeviceToken());
    }

    @Test
    public void launchWithAccountOpensMain() throws Exception {
        // An account of the app's type with an "id" user-data entry exists before launch, which
        // must route the splash screen to the main screen.
        Bundle data = new Bundle();
        data.putString("id", "u1");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("a@b.c", "com.bratavo.me.account"), "secret", data);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Any screen with edtEmail and edtPassword fields works here. It returns the started intent,
     * or null when a toast ended the wait first.
     */
    private static Intent submit(Class<? extends Activity> screen, int button, String email, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // Clearing toasts first means a non-null latest toast can only come from this click.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // A one-element array lets the lambda record the started intent, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // The || short-circuits: once a toast is present the started activity is not read, so a
        // refused submit returns null.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null
                || (next[0] = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensMain() throws Exception {
        Intent next = submit(CreateAccountActivity.class, R.id.btnCreateAccount, "new@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = am.getAccountsByType("com.bratavo.me.account")[0];
        // The token saved on the new account must match the one the stub server issued for that
        // email, and the premium flag is stored as the string "false".
        assertEquals(StubServer.tokenOf("new@example.com"), am.getUserData(account, "token"));
        assertEquals("false", am.getUserData(account, "isPremium"));
    }

    @Test
    public void signUpShowsEachRefusal() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Each submit builds a new screen, so every toast is read right after the submit that
        // caused it.
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "not-an-email", "secret1");
        assertEquals(c.getString(R.string.create_account_error_invalid_email), toast());
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "x@example.com", "123");
        assertEquals(c.getString(R.string.create_account_error_invalid_password), toast());
        // The first sign-up with this email succeeds; the second, identical one must be refused as
        // an existing user.
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "x@example.com", "secret1");
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "x@example.com", "secret1");
        assertEquals(c.getString(R.string.create_account_error_user_exists), toast());
    }

    @Test
    public void logInRefusesAWrongPasswordThenOpensMain() throws Exception {
        // The account is created and then removed locally, so the log-in below starts with no
        // stored account.
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "me@example.com", "secret1");
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        am.removeAccount(am.getAccountsByType("com.bratavo.me.account")[0], null, null);

        // A wrong password must end in a toast and start no activity.
        assertEquals(null, submit(LoginActivity.class, R.id.btnLogin, "me@example.com", "wrong1"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_incorrect), toast());

        Intent next = submit(LoginActivity.class, R.id.btnLogin, "me@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Account account = am.getAccountsByType("com.bratavo.me.account")[0];
        assertEquals(StubServer.tokenOf("me@example.com"), am.getUserData(account, "token"));
    }

    @Test
    public void logInAgainAfterTheTokenExpiredTakesTheNewToken() throws Exception {
        submit(CreateAccountActivity.class, R.id.btnCreateAccount, "again@example.com", "secret1");
        // After the stub server expires the first token, logging in again must store the server's
        // current token for that email.
        StubServer.expireToken("again@example.com");

        Intent next = submit(LoginActivity.class, R.id.btnLogin, "again@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = am.getAccountsByType("com.bratavo.me.account")[0];
        assertEquals(StubServer.tokenOf("again@example.com"), am.getUserData(account, "token"));
    }
}
