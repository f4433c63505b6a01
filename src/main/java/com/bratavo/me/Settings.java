/*
 * Shows and edits the user's app preferences on one screen, backed by a SettingsData instance.
 * onCreate inflates the layout, getViews binds the widgets and registers this activity as the
 * click listener, and getDefaultSetting fills each row's summary text from the stored values. A
 * click either flips a stored boolean, opens ShowWebView with a url and title, starts the welcome
 * tour, or goes to showDialogOptions, which opens a SelectListDialog built from a string array or
 * from a content provider cursor. The dialog reports the chosen row back through
 * onSelectArrayResourceDone or onSelectCursorDone, keyed by the row's layout id, which save the
 * choice and refresh that row's text. The settings field is created in getDefaultSetting, so that
 * call must finish before any click or dialog callback runs.
 */
package com.bratavo.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.bratavo.me.customViews.SelectListDialog;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.welcometour.ViewPagerFragmentActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Implements both SelectListDialog listener interfaces so the pickers it opens can report a choice
 * back here; callbacks are routed by the layout id passed as each dialog's second constructor
 * argument.
 */
public class Settings extends BaseActivity  implements View.OnClickListener, SelectListDialog.SelectCursorListener, SelectListDialog.SelectArrayResourceListener {
    /**
     * Resource id of the string array most recently handed to an array-backed picker;
     * showDialogOptions overwrites it in every array case.
     */
    int array_string;
    private Context context;
    Cursor cursorOptions;
    ToggleButton switchNotifications;
    ToggleButton switchAddTask;
    ToggleButton switchQuickPanel;
    RelativeLayout lyDefaultScreen;
    RelativeLayout lyNotifications;
    RelativeLayout lyTimeFormat;

    RelativeLayout lyDefaultList;
    RelativeLayout lyAddTask;
    RelativeLayout lyEnableQuick;

    RelativeLayout lyDefaultCalendar;
    RelativeLayout lyWeeksStart;
    RelativeLayout lyEventDuration;
    RelativeLayout lyEventAlarm;

    RelativeLayout lyBratavo;
	RelativeLayout lyFaqSupport;
    RelativeLayout lyWelcomeTour;
	RelativeLayout lyFeedback;

    TextView tvDefaultScreen;
    TextView tvDefaultTimeFormat;
    TextView tvDefaultList;
	TextView tvDefaultCalendar;
	TextView tvWeeksStart;
	TextView tvEventDuration;
	TextView tvEventAlarm;
	TextView tvAppVersion;
	
	TextView tvBratavo;
	TextView tvFaqSupport;
    TextView tvWelcomeTour;
	TextView tvFeedback;

    /**
     * Created in getDefaultSetting; every click handler and selection callback reads or writes
     * preferences through it, so it stays null until onCreate reaches that call.
     */
    private SettingsData settings;
    private Dialog d;
	List values;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    PackageInfo pInfo;
	    
		super.onCreate(savedInstanceState);
		context =this;
		setContentView(R.layout.settings);
		// Must run before the version lookup and getDefaultSetting, since both write into the
		// TextViews it looks up.
		getViews();
		
		try {
	        // Flag 0 requests only basic package info, which is enough for versionName; if the own
	        // package is not found the version text keeps whatever the layout holds.
	        pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
	        tvAppVersion.setText(pInfo.versionName);
	     } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	     }
		
        getDefaultSetting();
        
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // A transparent drawable hides the action bar icon while the up arrow enabled above stays
        // visible.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId())
	        {
	            
	            // Up navigation closes the screen with the same right-push animation used for
	            // back, then still passes the item on to the superclass.
	            case android.R.id.home:
	            	finish();
	                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	                break;
	        }
	        
	        return super.onOptionsItemSelected(item);

	    }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

	 private void getViews() {
		    switchNotifications=(ToggleButton)findViewById(R.id.switch_notifications);
			switchAddTask=(ToggleButton)findViewById(R.id.switch_add_task);
			switchQuickPanel=(ToggleButton)findViewById(R.id.switch_quick_panel);
			
		    lyDefaultScreen=(RelativeLayout)findViewById(R.id.default_screen_layout);
		    lyNotifications=(RelativeLayout)findViewById(R.id.notifications_layout);
            lyTimeFormat=(RelativeLayout)findViewById(R.id.time_format_layout);
            lyDefaultList=(RelativeLayout)findViewById(R.id.default_list_layout);
			lyAddTask=(RelativeLayout)findViewById(R.id.add_task_layout);
            lyEnableQuick=(RelativeLayout)findViewById(R.id.enable_quick_layout);
            lyDefaultCalendar=(RelativeLayout)findViewById(R.id.default_calendar_layout);
            lyWeeksStart=(RelativeLayout)findViewById(R.id.weeks_start_layout);
            lyEventDuration=(RelativeLayout)findViewById(R.id.event_duration_layout);
            lyEventAlarm=(RelativeLayout)findViewById(R.id.event_alarm_layout);
            
            lyBratavo=(RelativeLayout)findViewById(R.id.bratavo_layout);
            lyFaqSupport=(RelativeLayout)findViewById(R.id.faq_layout);
            lyWelcomeTour=(RelativeLayout)findViewById(R.id.welcome_tour_layout);
			lyFeedback=(RelativeLayout)findViewById(R.id.feedback_layout);
			
			tvDefaultScreen=(TextView)findViewById(R.id.default_screen_text);
			tvDefaultTimeFormat=(TextView)findViewById(R.id.default_time_format_text);
            tvDefaultList=(TextView)findViewById(R.id.default_list_text);
            tvDefaultCalendar=(TextView)findViewById(R.id.default_calendar_text);
            tvWeeksStart=(TextView)findViewById(R.id.weeks_start_text);
            tvEventDuration=(TextView)findViewById(R.id.event_duration_text);
            tvEventAlarm=(TextView)findViewById(R.id.event_alarm_text);
            tvAppVersion=(TextView)findViewById(R.id.app_version);
            
            tvBratavo=(TextView)findViewById(R.id.bratavo_text);
			tvFaqSupport=(TextView)findViewById(R.id.faq_text);
            tvWelcomeTour=(TextView)findViewById(R.id.welcome_tour_text);
			tvFeedback=(TextView)findViewById(R.id.feedback_text);

            // Only these views route to onClick; the notification, add-task and quick-panel rows
            // are not registered, so for those three settings just the toggle buttons themselves
            // react.
            View[] viewsWithListener = {lyDefaultScreen,switchNotifications,switchAddTask,switchQuickPanel,
                    lyDefaultList,lyDefaultCalendar,lyWeeksStart,lyFaqSupport,
                    lyFeedback,lyWelcomeTour,lyEventDuration,lyEventAlarm,lyBratavo,lyTimeFormat};

            for (View v : viewsWithListener) {
                v.setOnClickListener(this);
            }
	 
	 }
	 
	 private void getDefaultSetting() {
		    settings=new SettingsData(this);

		    switchNotifications.setChecked(settings.getNotifications());
			switchAddTask.setChecked(settings.getAddTaskToTop());
			switchQuickPanel.setChecked(settings.getEnableQuickPanel());

            // The stored default screen is an index into the defaultScreen array, e.g. a stored 1
            // shows the array's second entry; an index outside the array throws.
            List<String> defScr = Arrays.asList(getResources().getStringArray(R.array.defaultScreen));
            String currentDefScreen=(defScr.get(settings.getDefaultScreen()));
            tvDefaultScreen.setText(currentDefScreen);

            List<String> defTimeFormat = Arrays.asList(getResources().getStringArray(R.array.timeFormat));
            String currentTimeFormat=(defTimeFormat.get(settings.getDefaultTimeFormat()));
            tvDefaultTimeFormat.setText(currentTimeFormat);
			
			// An empty string means no default list has been chosen and the row keeps its layout
			// text; otherwise the stored id is matched against _id to fetch the list's
			// description.
			if(!settings.getDefaultList().equals("")) {
				com.bratavo.me.model.List myList = ListTable.getOne(this, "_id = '"+settings.getDefaultList()+"'");
				tvDefaultList.setText(myList.getDescription());
		    }
			
			if(!settings.getDefaultCalendar().equals("")) {
				Calendar myCalendar =  CalendarTable.getOne(this, "_id = '"+settings.getDefaultCalendar()+"'");
				tvDefaultCalendar.setText(myCalendar.getDescription());
		    }

            // Week start and event duration are stored as positions in their arrays, the same
            // convention the pickers use for their selected index.
            tvWeeksStart.setText(getResources().getStringArray(R.array.start_day)[settings.getWeeksStartOn()]);
            tvEventDuration.setText(getResources().getStringArray(R.array.duration_dialog)[settings.getDefaultEventDuration()]);


            // The alarm setting follows the same index convention, read into alarm_dialog.
            int alarmRemind = settings.getDefaultEventAlarm();
            String[] textAlarmArray = getResources().getStringArray(R.array.alarm_dialog);
            tvEventAlarm.setText(textAlarmArray[alarmRemind]);
		
	 }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.switch_notifications:
                // Each toggle flips the stored value instead of reading the button's checked
                // state; the two stay in step because getDefaultSetting seeded the button from
                // that same value.
                settings.setNotifications(!settings.getNotifications());
                break;
            case R.id.switch_add_task:
                settings.setAddTaskToTop(!settings.getAddTaskToTop());
                break;
            case R.id.switch_quick_panel:
                settings.setEnableQuickPanel(!settings.getEnableQuickPanel());
                break;
            case R.id.bratavo_layout:
            case R.id.faq_layout:
            case R.id.feedback_layout:
                // The three link rows share showWebView, which picks the address and title from
                // the view id.
                showWebView(view.getId());
                break;
            case R.id.welcome_tour_layout:
                Intent intent = new Intent(getApplicationContext(),ViewPagerFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Every other registered row is a picker row; an id with no case in showDialogOptions
            // opens no picker.
            default:
                showDialogOptions(view.getId());
                break;
        }
    }

    private void showWebView (int id){
        Intent intent = new Intent(getApplicationContext(),ShowWebView.class);
        Bundle b = new Bundle();
        // Empty strings remain if the id matches none of the cases; the title is taken from the
        // row's label so the opened screen is titled like the row tapped.
        String _url="";
        String title="";
        switch (id) {
            case R.id.bratavo_layout:
                _url="http://app.example";
                title=tvBratavo.getText().toString();
                break;
            case R.id.faq_layout:
                _url="http://support.app.example";
                title=tvFaqSupport.getText().toString();
                break;
            case R.id.feedback_layout:
                _url="http://app.example/contact";
                title=tvFeedback.getText().toString();
                break;
        }
        // The keys "url" and "title" are the names under which ShowWebView receives the extras.
        b.putString("url", _url);
        b.putString("title", title);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	/**
	 * Array rows get a dialog with a title string, the row id as callback key, the array resource
	 * and the current stored index so it can pre-select it; list and calendar rows get a cursor
	 * moved to its first row plus the position of the stored id instead.
	 */
	protected void showDialogOptions(int id) {
        cursorOptions=null;
        switch (id) {
            case R.id.default_screen_layout:
                    array_string=R.array.defaultScreen;
                    SelectListDialog newFragment = new SelectListDialog(R.string.default_screen, R.id.default_screen_layout,array_string,settings.getDefaultScreen());
                    newFragment.show(getSupportFragmentManager(), "DefaultScreen");
                break;
            case R.id.time_format_layout:
                array_string=R.array.timeFormat;
                SelectListDialog newFragmentTimeFormat = new SelectListDialog(R.string.time_format, R.id.time_format_layout,array_string,settings.getDefaultTimeFormat());
                newFragmentTimeFormat.show(getSupportFragmentManager(), "TimeFormat");
                break;
            case R.id.default_list_layout:
                // Queries the provider's list path, leaving out deleted lists, stacks and the
                // built-in lists recognised by their icon, ordered by position so the dialog's row
                // indexes follow that order.
                Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "list");
                Cursor valuesCursor = context.getContentResolver().query(
                        contentUri, null,
                        "deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar' AND isStack<>1",
                        null, "position");
                valuesCursor.moveToFirst();

                // getPosition receives the same filter and the stored list id, to yield the
                // current default's index among those rows for pre-selection.
                SelectListDialog newFragmentList = new SelectListDialog(R.string.list_dialog_title, R.id.default_list_layout,valuesCursor,
                        ListTable.getPosition(context, "deleted <> 1 AND icon<>'all' AND icon<>'today' AND icon<>'upcoming' AND icon<>'calendar' AND isStack<>1 ",settings.getDefaultList()));
                newFragmentList.show(getSupportFragmentManager(), "List");
                break;
            case R.id.default_calendar_layout:
                AppData userData =new AppData(context);

                contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, "calendar");
                // Non-premium users can't pick Google or iCal calendars
                if (userData.isPremium()==0) {
                    valuesCursor = context.getContentResolver().query(
                            contentUri, null,
                            "icon<>'all' AND isGoogleCalendar=0 AND isIcalCalendar=0",
                            null, "position");
                } else {
                    // Premium users may pick any calendar except the one with icon 'all', as long
                    // as it is not read-only.
                    valuesCursor = context.getContentResolver().query(
                            contentUri, null, "icon<>'all' AND isReadOnly=0", null,
                            "position");
                }
                // The cursor is moved to its first row before being handed over; the dialog works
                // on this cursor and passes it back in onSelectCursorDone.
                valuesCursor.moveToFirst();
                SelectListDialog newFragmentCalendar = new SelectListDialog(R.string.calendar_dialog_title, R.id.default_calendar_layout,valuesCursor,
                        CalendarTable.getPosition(context, "icon<>'all' AND isReadOnly=0",settings.getDefaultCalendar()));
                newFragmentCalendar.show(getSupportFragmentManager(), "Calendar");
                break;
            case R.id.weeks_start_layout:
                array_string=R.array.start_day;
                SelectListDialog newFragmentWeeksStartOn = new SelectListDialog(R.string.weeks_starts_on, R.id.weeks_start_layout,array_string,settings.getWeeksStartOn());
                newFragmentWeeksStartOn.show(getSupportFragmentManager(), "WeekStart");
                break;
            case R.id.event_duration_layout:
                array_string=R.array.duration_dialog;
                SelectListDialog newFragmentEventDuration = new SelectListDialog(R.string.default_event_duration, R.id.event_duration_layout,array_string,settings.getDefaultEventDuration());
                newFragmentEventDuration.show(getSupportFragmentManager(), "EventDuration");
                break;
            case R.id.event_alarm_layout:
                array_string=R.array.alarm_dialog;
                SelectListDialog newFragmentEventAlarm = new SelectListDialog(R.string.default_event_alarm, R.id.event_alarm_layout,array_string,settings.getDefaultEventAlarm());
                newFragmentEventAlarm.show(getSupportFragmentManager(), "Alarm");
                break;
        }

        if (d == null) {
            d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.reusable_dialog);

        }
		AlertDialog.Builder b = new AlertDialog.Builder(this);
        	b.setTitle("Select new priority");
    }
	
	private String defaultCalendar(int which) {
		 return "";
	}

    @Override
    public void onSelectCursorDone(int resource, Cursor myCursor,int selected) {
        switch (resource) {
            case R.id.default_list_layout:
                myCursor.moveToFirst();
                // moveToFirst then move(selected) lands on the chosen row: selected 2 goes to the
                // first row and steps two forward to the third.
                myCursor.move(selected);
                // The row's _id is saved as a string, the same value getDefaultSetting later
                // matches against _id; the description is what the row displays.
                settings.setDefaultList(myCursor.getString(myCursor.getColumnIndexOrThrow(ListTable.COLUMNS._id.name())));
                tvDefaultList.setText(myCursor.getString(myCursor.getColumnIndexOrThrow(ListTable.COLUMNS.description.name())));
                break;
            case R.id.default_calendar_layout:
                myCursor.moveToFirst();
                // Same positioning as for lists, applied to the calendar cursor.
                myCursor.move(selected);
                settings.setDefaultCalendar(myCursor.getString(myCursor.getColumnIndexOrThrow(CalendarTable.COLUMNS._id.name())));
                tvDefaultCalendar.setText(myCursor.getString(myCursor.getColumnIndexOrThrow(CalendarTable.COLUMNS.description.name())));
                break;
        }
    }

    @Override
    public void onSelectArrayResourceDone(int resource, int array_resource,int selected) {
        switch (resource) {
            case R.id.default_screen_layout:
                settings.setDefaultScreen(selected);
                tvDefaultScreen.setText(getResources().getStringArray(R.array.defaultScreen)[selected]);
                break;
            case R.id.time_format_layout:
                settings.setDefaultTimeFormat(selected);
                tvDefaultTimeFormat.setText(getResources().getStringArray(R.array.timeFormat)[selected]);
                break;
            case R.id.weeks_start_layout:
                settings.setWeeksStartOn(selected);
                tvWeeksStart.setText(getResources().getStringArray(R.array.start_day)[selected]);
                break;
            case R.id.event_duration_layout:
                settings.setDefaultEventDuration(selected);
                tvEventDuration.setText(getResources().getStringArray(R.array.duration_dialog)[selected]);
                break;
            case R.id.event_alarm_layout:
                settings.setDefaultEventAlarm(selected);
                tvEventAlarm.setText(getResources().getStringArray(R.array.alarm_dialog)[selected]);
                break;
        }
    }
}
