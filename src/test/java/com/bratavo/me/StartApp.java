/*
 * Walks the launch flow screen by screen. open builds the activity an intent names, show settles
 * and prints it, and type fills fields; the run ends on a toast or on the opened drawer.
 */
package com.bratavo.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavo.me.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in, launches the app at its launcher
 * activity and prints each screen it goes through, signing a demo user up on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // setup takes each activity through create, start and resume before it is printed.
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screen = show(open(Host.nextActivity()));

        screen.findViewById(R.id.btnSignUp).performClick();
        screen = show(open(shadowOf(screen).getNextStartedActivity()));
        type(screen, R.id.edtEmail, "demo@example.com");
        type(screen, R.id.edtPassword, "demo-password");
        System.out.println("> taps \"" + ((TextView) screen.findViewById(R.id.btnCreateAccount)).getText() + "\"");
        screen.findViewById(R.id.btnCreateAccount).performClick();
        final Activity signUp = screen;
        final Intent[] next = new Intent[1];
        // Ends on whichever comes first, a toast or an activity started from the sign-up screen;
        // while a toast exists, the started-activity queue is not polled.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null
                || (next[0] = shadowOf(signUp).getNextStartedActivity()) != null);
        // With no next screen, the toast's text is printed and the run stops there.
        if (next[0] == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        screen = show(open(next[0]));
        // false opens the drawer at once, without animation, so the next show prints it open.
        System.out.println("> opens the menu");
        ((android.support.v4.widget.DrawerLayout) screen.findViewById(R.id.drawer_layout))
                .openDrawer(android.support.v4.view.GravityCompat.START, false);
        show(screen);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Text is set directly with no key events, and the log names the field by its resource entry
     * name.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        System.out.println("> types \"" + text + "\" into " + screen.getResources().getResourceEntryName(field));
    }

    private static Activity show(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        View root = screen.getWindow().getDecorView();
        // Twenty rounds of idle, a layout at 1080 x 1920 and a 50 ms sleep give about one second
        // for background work and posted updates to land.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Host.layOut(root, 1080, 1920);
            Thread.sleep(50);
        }
        print(root);
        return screen;
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text when present, else the hint in brackets, else nothing; buttons and
            // fields print too because they are TextViews.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
