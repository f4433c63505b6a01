/*
 * Robolectric tests of the today home-screen widget: its list service, its rows and the click
 * broadcast its provider handles. Setup stores a Work list, calendar c1, an event at 10:00 today
 * and a task due today, then places one widget through ShadowAppWidgetManager. The helpers play
 * the home screen: rows builds the list factory through the service, row inflates one RemoteViews,
 * tap merges the row's fill-in into the click intent and hands it to the provider, and opened
 * drains the started activities. The Launcher shadow records list-change notices, so a test can
 * see that a database write reaches the placed widget.
 */
package com.bratavo.me.ui.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bratavo.me.Host;
import com.bratavo.me.R;
import com.bratavo.me.database.contract.CalendarContract;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.contract.ListContract;
import com.bratavo.me.database.contract.TaskContract;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTColor;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.main.MainActivity;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bratavo.me.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTodayTest.Launcher.class)
public class WidgetTodayTest {

    /** The home screen's part: it records which widgets were told their list changed. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Static, so tests can read it through the class without reaching the shadow instance; it
         * is cleared at the end of setup so only a test's own writes are counted.
         */
        static final List<Integer> changed = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Only notices for the today list are kept; other view ids are ignored.
            if (viewId == R.id.lstToday) changed.add(appWidgetId);
        }
    }

    private Application app;
    private HTList work;
    private int widgetId;

    @Before
    public void today() throws Exception {
        Host.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        work = new HTList("Work");
        ListContract.insertList(work, app);
        CalendarContract.insertCalendar(new HTCalendar("c1", "Home", HTColor.getDefault()), app);
        // Start of today plus 10 hours, i.e. 10:00 today, with the end one hour later, so the
        // event falls within today.
        Date start = new Date(TimeUtils.getStartOfDay(new Date()).getTime() + 10 * 3600000L);
        HTEvent dentist = new HTEvent(0, "e1", "Dentist", start, new Date(start.getTime() + 3600000L), false, "c1", "Main street",
                new HTAlarmTime("015"), "", HTRepeating.NEVER, null, "0");
        EventContract.insertEvents(Collections.singletonList(dentist), app);
        task("Buy milk");
        // The returned id is what the service intent carries, and what the notices must contain.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetTodayProvider.class, R.layout.widget_today);
        Launcher.changed.clear();
    }

    private void task(String title) {
        HTTask task = new HTTask(title, false, work.getIdentifier(), "");
        task.setDueDate(true, new Date());
        TaskContract.createTask(task, app);
    }

    /** The list's rows as the home screen gets them from the widget's service. */
    private RemoteViewsService.RemoteViewsFactory rows() {
        Intent intent = new Intent(app, WidgetTodayService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetTodayService.class, intent).create().get().onGetViewFactory(intent);
        // onCreate is called by hand, as the host does before it asks for count or rows.
        factory.onCreate();
        return factory;
    }

    /** As the home screen's list adapter does, marked as a collection's child so fill-ins apply. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) throws Exception {
        RemoteViews views = factory.getViewAt(position);
        // addFlags and FLAG_WIDGET_IS_COLLECTION_CHILD are not public API, so both are reached by
        // reflection.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(views, RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        return views.apply(app, new FrameLayout(app));
    }

    /** Taps the row: the home screen merges its fill-in into the list's click template and broadcasts it. */
    private void tap(View row) throws Exception {
        // The fill-in sits in a tag on layCell under an internal id, and its intent in a private
        // field, so both are read by reflection.
        int fillInTag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Object response = row.findViewById(R.id.layCell).getTag(fillInTag);
        Field fillInIntent = response.getClass().getDeclaredField("mFillIntent");
        fillInIntent.setAccessible(true);
        Intent fillIn = (Intent) fillInIntent.get(response);
        // The action string has to match the one the provider handles; with flags 0, fillIn keeps
        // the click's own component and action and adds the row's extras.
        Intent click = new Intent(app, WidgetTodayProvider.class).setAction("com.bratavo.me.widget.today.item.click");
        click.fillIn(fillIn, 0);
        new WidgetTodayProvider().onReceive(app, click);
    }

    /** The screens the tap started: the details over their parent, the main screen. */
    private Intent opened(Class<?> details) {
        // Keyed by class name so the order of the two starts doesn't matter; draining also leaves
        // nothing for the next tap.
        Map<String, Intent> started = new HashMap<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        assertEquals(2, started.size());
        assertTrue(started.containsKey(MainActivity.class.getName()));
        return started.get(details.getName());
    }

    @Test
    public void showsTodaysTasksAndEventsAndATapOpensOneOverItsParent() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = rows();
        // Four rows: task header, "Buy milk", event header, "Dentist".
        assertEquals(4, factory.getCount());
        assertEquals(app.getString(R.string.track_today_list_header_task), text(row(factory, 0), R.id.txtHeader));
        View task = row(factory, 1);
        assertEquals("Buy milk", text(task, R.id.txtTitle));
        assertEquals("Work", text(task, R.id.txtListName));
        assertEquals(app.getString(R.string.taskduetoday), text(task, R.id.txtDueDate));
        assertEquals(app.getString(R.string.track_today_list_header_event), text(row(factory, 2), R.id.txtHeader));
        View event = row(factory, 3);
        assertEquals("Dentist", text(event, R.id.txtTitle));
        assertEquals("Main street", text(event, R.id.txtLocation));

        tap(task);
        Intent details = opened(TaskActivity.class);
        assertEquals("Buy milk", ((HTTask) details.getParcelableExtra("task")).getTitle());

        tap(event);
        details = opened(EventActivity.class);
        assertEquals("Dentist", ((HTEvent) details.getParcelableExtra("event")).getTitle());
    }

    @Test
    public void aWriteToTheDatabaseRefreshesThePlacedWidget() {
        RemoteViewsService.RemoteViewsFactory factory = rows();
        // The write notifies the placed widget's list, but the factory only rereads when
        // onDataSetChanged is called, giving 4 + 1 = 5 rows under the existing task header.
        task("Call mum");
        assertTrue(Launcher.changed.contains(widgetId));
        factory.onDataSetChanged();
        assertEquals(5, factory.getCount());
    }
}
