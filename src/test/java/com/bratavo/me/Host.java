/*
 * Test helpers that drive the app's asynchronous work to completion under Robolectric. waitFor is
 * the core loop: it polls a condition while draining started services and the main looper, and
 * nextActivity builds on it. signIn registers a user and installs its credentials through
 * AccountManager and HTApi, so later API calls are authenticated. The remaining helpers read text,
 * lay views out and tap rows as a screen would.
 */
package com.bratavo.me;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bratavo.me.api.HTApi;
import com.bratavo.me.api.user.Register;
import com.bratavo.me.model.HTUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the start class: runs the main looper while background
 * threads work, and runs the services the app starts.
 */
public class Host {

    /**
     * The database helper is a process-wide singleton; this gives the running test the database
     * of its own app.
     */
    public static void freshDatabase() throws Exception {
        java.lang.reflect.Field instance = com.bratavo.me.database.BratavoDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, which is allowed because the field is static; the second
        // null clears the helper it holds.
        instance.set(null, null);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline 15 s from now; the condition is checked first, so one that is already true
        // returns at once without running anything.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs queued services, then posted main-thread work, then sleeps 20 ms so
            // background threads can move on.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the next activity the app starts.
     */
    public static Intent nextActivity() throws Exception {
        final Intent[] next = new Intent[1];
        // Lambdas capture only effectively final locals, hence the one-element array;
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Loops until the queue is empty, so services that these services start are run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                // handleIntent runs the service's work on this thread; other services get one
                // start command with flags 0 and start id 1.
                Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<android.app.Service>) service, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Registers a free user on the server stand-in and signs in as log-in leaves it: the account
     * holds id and token, and the API uses them.
     */
    public static HTUser signIn(String email) throws Exception {
        final HTUser[] user = new HTUser[1];
        final CountDownLatch done = new CountDownLatch(1);
        Register.getInstance().registerAsync(email, "secret1", "en", (result, u) -> {
            user[0] = u;
            done.countDown();
        });
        // Fails the test if the callback has not come within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(email, "com.bratavo.me.account");
        Bundle data = new Bundle();
        data.putString("id", user[0].getId());
        data.putString("token", user[0].getToken());
        data.putString("isPremium", "false");
        am.addAccountExplicitly(account, "secret1", data);
        HTApi.setCredentials(am, account);
        return user[0];
    }

    public static String text(View view, int id) {
        // Throws ClassCastException when the view with this id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Measures and lays the view out at this size, as a screen of that size does. */
    public static void layOut(View view, int width, int height) {
        // EXACTLY specs force this size whatever the layout params ask; without a layout pass a
        // RecyclerView creates no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The text of the view with this id in each row a list shows, laid out on a tall screen. */
    public static List<String> rowTexts(RecyclerView rows, int id) {
        // Only the rows that fit in 4000 px are laid out as children, so a longer list returns
        // just its first rows.
        layOut(rows, 800, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), id));
        }
        return texts;
    }

    /** The row a list shows at a position, bound by its own adapter. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound on each call and is never attached to the list, so
        // no layout is needed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Picks an item of a list dialog as a tap does. */
    public static void choose(MaterialDialog dialog, int which) {
        ListView items = dialog.getListView();
        // getView with a null convertView builds the item's view; the id passed is the position
        // itself.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }
}
