/*
 * Drives the main screen's left drawer under Robolectric, reading each drawer row's txtName
 * through Host.rowTexts. One test signs up on CreateAccountActivity, opens MainActivity with the
 * intent that screen started and adds lists from the drawer's edit field. The other seeds lists
 * directly into the provider, then expands and collapses a folder and reorders through
 * LeftDrawerMainAdapter, checking the order persistOrder stores.
 */
package com.bratavo.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.ui.createaccount.CreateAccountActivity;
import com.bratavo.me.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static List<String> drawerRows(Activity main) {
        // Texts of the drawer rows currently bound, top to bottom.
        return Host.rowTexts((RecyclerView) main.findViewById(R.id.rclLeftDrawer), R.id.txtName);
    }

    @Test
    public void signUpDownloadsTheAccountThenTheDrawerShowsItAndAddsLists() throws Exception {
        StubServer.start();
        StubServer.reset();
        Activity signUp = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.edtEmail)).setText("main@example.com");
        ((EditText) signUp.findViewById(R.id.edtPassword)).setText("secret1");
        signUp.findViewById(R.id.btnCreateAccount).performClick();
        // A one-slot array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(signUp).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // the first download stored the new account's inbox
        Cursor lists = RuntimeEnvironment.getApplication().getContentResolver().query(ListContract.listUri, null, null, null, null);
        assertEquals(1, lists.getCount());
        lists.close();

        // MainActivity is built with the sign-up screen's intent, so it starts the way that screen
        // launched it.
        final Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Five rows are the fixed entries, including the downloaded inbox; waiting covers loading
        // that may finish after setup.
        Host.waitFor(() -> drawerRows(main).size() == 5);
        assertEquals("[Today, Upcoming, Calendar, Inbox, Tracks]", drawerRows(main).toString());

        EditText addList = (EditText) main.findViewById(R.id.edtAddList);
        // A name of only spaces is refused with a toast and no list is added.
        addList.setText("  ");
        addList.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.left_drawer_main_error_empty_list_name), ShadowToast.getTextOfLatestToast());

        addList.setText("Groceries");
        addList.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> drawerRows(main).contains("Groceries"));
        // Index 5 or later means the new list comes after the five fixed rows.
        assertTrue(drawerRows(main).indexOf("Groceries") >= 5);
    }

    @Test
    public void aFolderExpandsAndCollapsesAndDraggedListsKeepTheirOrder() throws Exception {
        Host.freshDatabase();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // l1 names f1 as its parent, so "Reports" stays hidden until the "Work" folder is
        // expanded.
        ListContract.insertList(new com.bratavo.me.model.HTList("f1", "Work", 10, false, true, "", false, "", false), context);
        ListContract.insertList(new com.bratavo.me.model.HTList("l1", "Reports", 11, false, false, "f1", false, "", false), context);
        ListContract.insertList(new com.bratavo.me.model.HTList("l2", "Home", 12, false, false, "", false, "", false), context);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> drawerRows(main).size() == 7);
        assertEquals("[Today, Upcoming, Calendar, Inbox, Tracks, Work, Home]", drawerRows(main).toString());

        RecyclerView rows = (RecyclerView) main.findViewById(R.id.rclLeftDrawer);
        // Without an item animator, expand and collapse show up in the row list as soon as the
        // click returns.
        rows.setItemAnimator(null);
        // Child 5 is "Work", the first row after the fixed entries; clicking its icon toggles the
        // folder.
        rows.getChildAt(5).findViewById(R.id.imgIcon).performClick();
        assertEquals("[Today, Upcoming, Calendar, Inbox, Tracks, Work, Reports, Home]", drawerRows(main).toString());
        rows.getChildAt(5).findViewById(R.id.imgIcon).performClick();
        assertEquals("[Today, Upcoming, Calendar, Inbox, Tracks, Work, Home]", drawerRows(main).toString());

        com.bratavo.me.ui.main.drawer.LeftDrawerMainAdapter adapter =
                (com.bratavo.me.ui.main.drawer.LeftDrawerMainAdapter) rows.getAdapter();
        // Moving a fixed row (index 4, "Tracks") is refused and returns false.
        assertEquals(false, adapter.moveItem(4, 5));
        // With the folder collapsed, index 6 is "Home" and index 5 is "Work", so this puts "Home"
        // above the folder.
        adapter.moveItem(6, 5);
        adapter.persistOrder();
        Cursor stored = context.getContentResolver().query(ListContract.leftMenuUri, null, null, null, null);
        List<String> order = new ArrayList<>();
        while (stored.moveToNext()) {
            order.add(ListContract.fromCursor(stored).getTitle());
        }
        stored.close();
        // The stored order keeps "Reports" right after its folder "Work".
        assertEquals("[Home, Work, Reports]", order.toString());
    }
}
