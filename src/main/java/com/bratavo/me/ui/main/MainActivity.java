/*
 * Hosts the navigation drawer and a single content area. Every in-place navigation goes through
 * show, which swaps the fragment in R.id.content, sets the toolbar title and closes the drawer.
 * Single tasks, events and tracks open their own activities instead. On a fresh start, the first
 * screen comes from the saved default-screen setting. The menu requests a sync, logs out or opens
 * premium, and a TokenExpired event on the bus sends the user back to login.
 */
package com.bratavo.me.ui.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.api.user.Logout;
import com.bratavo.me.database.sync.HTSyncAdapter;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.calendar.CalendarFragment;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.list.ListFragment;
import com.bratavo.me.ui.list.ViewPagerListFragment;
import com.bratavo.me.ui.login.LoginActivity;
import com.bratavo.me.ui.main.drawer.LeftDrawerMainFragment;
import com.bratavo.me.ui.premium.PremiumActivity;
import com.bratavo.me.ui.stack.ViewPagerStackFragment;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.ui.track.SingleTrackActivity;
import com.bratavo.me.ui.track.TracksFragment;
import com.bratavo.me.ui.track.TracksFragment$NavigateTo;
import com.bratavo.me.ui.track.today.TrackTodayFragment;
import com.bratavo.me.ui.track.upcoming.UpcomingTrackFragment;
import com.bratavo.me.ui.track.upcoming.single.UpcomingTrackSingleFragment;
import com.bratavo.me.utils.AppData;
import com.squareup.otto.Subscribe;

/**
 * The main screen: a toolbar, the drawer and the screen chosen in it.
 */
public class MainActivity extends BaseActivity implements LeftDrawerMainFragment.NavigateTo,
                                                         TracksFragment$NavigateTo, CalendarFragment.NavigateTo,
                                                         TrackTodayFragment.NavigateTo,
                                                         UpcomingTrackSingleFragment.NavigateTo,
                                                         ListFragment.NavigateTo {

    /**
     * Kept so show can close the drawer after each navigation.
     */
    private DrawerLayout drawerLayout;

    /**
     * Replaces the screens before it (splash, login).
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With both flags the back stack is cleared, so Back leaves the app instead of returning
        // to splash or login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; syncState makes the icon match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.left_drawer_main_open, R.string.left_drawer_main_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // After recreation the fragment manager restores the screen that was shown, so the default
        // screen is opened only on a fresh start.
        if (savedInstanceState == null) {
            openDefaultScreen();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sync: {
                // Only the first account of this type is synced; with none, nothing happens and
                // the item still counts as handled.
                Account[] accounts = AccountManager.get(this).getAccountsByType("com.bratavo.me.account");
                if (accounts.length > 0) {
                    HTSyncAdapter.requestSync(accounts[0], HTApplication.getBus());
                }
                return true;
            }
            case R.id.action_logout: {
                // The server is told with the device token, the local account is cleared, and then
                // login opens in a cleared task so Back cannot return here.
                Logout.getInstance().logout(AppData.getDeviceToken());
                HTApplication.clearAccount();
                LoginActivity.start(this, true, true);
                return true;
            }
            case R.id.action_premium:
                PremiumActivity.launch(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void onTokenExpired(HTApplication.TokenExpired event) {
        // Posted on the thread of the server call, so the screen changes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login opens in a fresh, cleared task, replacing this screen.
                LoginActivity.start(MainActivity.this, true, true);
                Toast.makeText(MainActivity.this, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDefaultScreen() {
        // Any value other than the three named ones, including none, opens today. Example:
        // "calendar" goes to ensureAccount.
        switch (AppData.getDefaultScreen(this)) {
            case "upcoming":
                openUpcoming();
                break;
            case "calendar":
                ensureAccount();
                break;
            case "tracks":
                openTracks();
                break;
            default:
                openToday();
                break;
        }
    }

    private void show(Fragment screen, CharSequence title) {
        // Replaced without addToBackStack, so Back leaves the activity instead of returning to the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, screen).commit();
        // The action bar exists because onCreate set the toolbar as the support action bar.
        getSupportActionBar().setTitle(title);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the calendar.
     */
    @Override
    public void ensureAccount() {
        show(CalendarFragment.newInstance(), getString(R.string.left_drawer_main_calendar));
    }

    @Override
    public void navigateToEvent(HTEvent event) {
        EventActivity.startWithEvent(this, event);
    }

    @Override
    public void openToday() {
        show(TrackTodayFragment.newInstance(), getString(R.string.left_drawer_main_today));
    }

    @Override
    public void openUpcoming() {
        show(UpcomingTrackFragment.newInstance(), getString(R.string.left_drawer_main_upcoming));
    }

    @Override
    public void openTracks() {
        show(TracksFragment.newInstance(), getString(R.string.left_drawer_main_tracks));
    }

    @Override
    public void openTrack(HTTrack track) {
        SingleTrackActivity.start(this, track);
    }

    @Override
    public void openTask(HTTask task) {
        TaskActivity.start(this, task);
    }

    @Override
    public void openEvent(HTEvent event) {
        EventActivity.startWithEvent(this, event);
    }

    @Override
    public void openList(HTList list) {
        // Lists open as tab pages and folders open as stacks; both use the list's title in the
        // toolbar.
        show(ViewPagerListFragment.newInstance(list), list.getTitle());
    }

    @Override
    public void openFolder(HTList list) {
        show(ViewPagerStackFragment.newInstance(list), list.getTitle());
    }
}
