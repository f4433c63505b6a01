/*
 * Login screen. The login button sends the typed email, the password and the device token to
 * Login, which answers through onLoginResult. On success, signIn registers the account with
 * AccountManager and passes it to HTApi. It then shows a progress dialog while DBInitializer does
 * the first download, and opens MainActivity when that is done. Download progress arrives as
 * PageInfo events on the app bus, so the progress listener is registered just before the download
 * starts and unregistered when it ends.
 */
package com.bratavo.me.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.PageInfo;
import com.bratavo.me.api.user.Login;
import com.bratavo.me.model.HTUser;
import com.bratavo.me.database.DBInitializer;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.createaccount.CreateAccountActivity;
import com.bratavo.me.ui.dialog.PleaseWaitDialog;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Subscribe;

/**
 * Logs the user in, creates the app's account on the device and goes on to the main screen.
 */
public class LoginActivity extends BaseActivity implements ApiCallback.Login {

    EditText edtEmail;
    EditText edtPassword;

    /**
     * Logout and token expiry pass true for both flags, so the login screen becomes the only
     * activity in a fresh task.
     */
    public static void start(Context context, boolean newTask, boolean clearTask) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes back through onLoginResult, because this activity implements
                // ApiCallback.Login.
                Login.getInstance().loginAsync(edtEmail.getText().toString(), edtPassword.getText().toString(),
                        AppData.getDeviceToken(), LoginActivity.this);
            }
        });
        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().logLoginSignupClick();
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });
        getAnalytics().logLoginView();
    }

    /**
     * Arrives on an OkHttp thread.
     */
    @Override
    public void onLoginResult(final LoginRegister result, final HTUser user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A success is logged with 1 and the new account; a failure is logged with 0 and
                // the result's name.
                if (result == LoginRegister.OK) {
                    Account account = signIn(LoginActivity.this, user);
                    getAnalytics().logLogin(LoginActivity.this, "email", 1, account, null);
                } else {
                    getAnalytics().logLogin(LoginActivity.this, "email", 0, null, result.name());
                    // Only INCORRECT gets its own message; every other failed result shows the
                    // general failure text.
                    Toast.makeText(LoginActivity.this, result == LoginRegister.INCORRECT
                            ? R.string.login_error_incorrect : R.string.login_error_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Creates the app's account for the user, with the user data the app reads, sets the API
     * credentials, downloads the user's data and then opens the main screen. Sign-up goes on
     * through here too.
     */
    public static Account signIn(final BaseActivity activity, HTUser user) {
        AccountManager am = AccountManager.get(activity);
        // MainActivity looks up accounts of this same type to request a sync.
        Account account = new Account(user.getEmail(), "com.bratavo.me.account");
        Bundle userData = new Bundle();
        userData.putString("id", user.getId());
        userData.putString("token", user.getToken());
        // AccountManager user data holds strings only, so the booleans are stored as text.
        userData.putString("isPremium", String.valueOf(user.isPremium()));
        userData.putString("isKickstarterPremium", String.valueOf(user.isKickstarter()));
        // addAccountExplicitly returns false when the account cannot be added, for example when it
        // already exists.
        if (!am.addAccountExplicitly(account, user.getPassword(), userData)) {
            // The account is still there after its token expired: it takes the new user data.
            for (String key : userData.keySet()) {
                am.setUserData(account, key, userData.getString(key));
            }
        }
        // Set before DBInitializer.start, which is given the same AccountManager and account.
        HTApi.setCredentials(am, account);

        // The maximum of 1 only lasts until the first non-empty PageInfo sets the real total.
        final MaterialDialog progressDialog = PleaseWaitDialog.createWithMaxProgress(activity, 1).show();
        // The first download announces its number of steps, then marks each step done.
        final Object progress = new Object() {
            @Subscribe
            public void onPageInfo(final PageInfo pageInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pageInfo.isEmpty()) {
                            progressDialog.incrementProgress(1);
                        } else {
                            progressDialog.setMaxProgress(pageInfo.getTotal());
                        }
                    }
                });
            }
        };
        // Registered before the download starts, so its first PageInfo is not missed.
        HTApplication.getBus().register(progress);
        DBInitializer.start(am, account, activity, new DBInitializer.FirstLoadingDone() {
            @Override
            public void onFirstLoadingDone() {
                // Unregistered first, so later PageInfo events no longer reach the dialog that is
                // about to be dismissed.
                HTApplication.getBus().unregister(progress);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // MainActivity.start clears the task, so the login screen does not stay
                        // behind it.
                        MainActivity.start(activity);
                    }
                });
            }
        }, HTApplication.getBus());
        return account;
    }
}
