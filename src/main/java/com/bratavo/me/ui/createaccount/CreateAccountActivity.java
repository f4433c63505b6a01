/*
 * Signs a user up with an email, a password and the device language, and reacts to the server's
 * answer. The button sends the fields to Register.registerAsync with this activity as the
 * ApiCallback.Register. onRegisterResult moves to the UI thread and logs the outcome to analytics.
 * A successful result passes the returned user to LoginActivity.signIn; every other result shows a
 * toast chosen by the result.
 */
package com.bratavo.me.ui.createaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bratavo.me.R;
import com.bratavo.me.api.ApiCallback;
import com.bratavo.me.api.user.Register;
import com.bratavo.me.model.HTUser;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.login.LoginActivity;

import java.util.Locale;

/**
 * Signs a new user up; a new account then goes on as a log-in does.
 */
public class CreateAccountActivity extends BaseActivity implements ApiCallback.Register {

    EditText edtEmail;
    EditText edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        findViewById(R.id.btnCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are sent exactly as typed, with no check here; bad input comes back
                // as INVALID_EMAIL or INVALID_PASSWORD. The language is the bare code, such as
                // "en".
                Register.getInstance().registerAsync(edtEmail.getText().toString(), edtPassword.getText().toString(),
                        Locale.getDefault().getLanguage(), CreateAccountActivity.this);
            }
        });
        getAnalytics().logSignupView();
    }

    /**
     * Arrives on an OkHttp thread.
     */
    @Override
    public void onRegisterResult(final RegisterResult result, final HTUser user) {
        // The toast and the sign-in both touch the UI, so they must not run on the calling network
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success logs 1 with no reason; a failure logs 0 with the enum name, such as
                // "USER_ALREADY_EXISTS".
                getAnalytics().logSignupClick("email", result == RegisterResult.OK ? 1 : 0,
                        result == RegisterResult.OK ? null : result.name());
                final int message;
                switch (result) {
                    case OK:
                        LoginActivity.signIn(CreateAccountActivity.this, user);
                        // Returning here skips the toast, so a successful sign-up shows no
                        // message.
                        return;
                    case INVALID_EMAIL:
                        message = R.string.create_account_error_invalid_email;
                        break;
                    case INVALID_PASSWORD:
                        message = R.string.create_account_error_invalid_password;
                        break;
                    case USER_ALREADY_EXISTS:
                        message = R.string.create_account_error_user_exists;
                        break;
                    case USER_ALREADY_EXISTS_BUT_NOT_VALIDATED:
                        message = R.string.create_account_error_not_validated;
                        break;
                    default:
                        // Any other result value gets the generic failure text.
                        message = R.string.create_account_error_failure;
                }
                Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
