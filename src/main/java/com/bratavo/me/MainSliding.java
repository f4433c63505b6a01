/*
 * Hosts one content fragment inside a sliding-menu layout and keeps the action bar and its menu in
 * step with whatever that fragment shows. The fields mContent, type, listId and contentDescription
 * hold the current screen's state. onResume picks a default screen from settings when none was
 * restored, and switchContent swaps screens later. The sliding menu's open and close listeners
 * rebuild the action bar menu for the current type. Dialog callbacks change a Task and pass it to
 * the current fragment's itemPut.
 */
package com.bratavo.me;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.bratavo.me.content.CalendarFragment;
import com.bratavo.me.content.ListFragment;
import com.bratavo.me.content.TodayFragment;
import com.bratavo.me.content.UpcomingFragment;
import com.bratavo.me.content.calendar.NewEvent;
import com.bratavo.me.content.task.NewTask;
import com.bratavo.me.customViews.SelectDateDialog;
import com.bratavo.me.customViews.SelectListDialog;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.database.ListTable;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.List;
import com.bratavo.me.model.Task;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.ArraySettings;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Receives popup menu clicks, list, array and date picks from the select dialogs, and delete
 * results from Operation, all on the same activity instance.
 */
@SuppressLint("NewApi") public class MainSliding extends BaseSlidingActivity implements PopupMenu.OnMenuItemClickListener, SelectListDialog.SelectCursorListenerWithItem, SelectListDialog.SelectArrayResourceListenerWithItem, SelectDateDialog.SelectDateListener, Operation.DeleteListener {
	/**
	 * The fragment in content_frame: restored in onCreate, picked in onResume when still null,
	 * replaced by switchContent, and saved in onSaveInstanceState.
	 */
	private Fragment mContent;
	Operation myCall;
	AppData appData;
	private Menu menu;
	private String contentDescription;
	/**
	 * Set to "task", "calendar", "upcoming" or "today"; "task" gets the clear menu and every other
	 * value gets add_menu.
	 */
	private String type = "task";
	/**
	 * Id of the list or calendar on screen, passed as the list_id or calendar_id extra when
	 * starting NewTask or NewEvent; only default screen 0 and switchContent set it.
	 */
	private String listId;
	private Context context;
	private SettingsData settings;
	View syncInfoView;
	private String TAG = "MAIN";
	/**
	 * Tracks whether the ListFragment focus bar is shown; switchContent resets it because the new
	 * fragment starts without one.
	 */
	boolean focusOpen = false;
	
	public MainSliding() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Inflated once and reused by CheckOfllineData each time it shows the sync notice.
		syncInfoView = getLayoutInflater().inflate(R.layout.sync_info, null);
		
		// Force the overflow menu even on devices with a hardware menu key
		try {
		    // Writes the private static sHasPermanentMenuKey field through reflection; any
		    // exception is swallowed, so on failure the platform default stays.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception e) { }
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		// Restoring the fragment saved under "mContent" keeps onResume from replacing it with the
		// default screen.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		// The spinner stays hidden until a sync starts from action_sync.
		setSupportProgressBarIndeterminateVisibility(false);
		this.context= this;
		settings = new SettingsData(this);
		appData = new AppData(getApplicationContext());
		setContentView(R.layout.content_frame);
		getSupportActionBar().setIcon(R.drawable.top_logo);
		
		

	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Runs only when no fragment was restored or set. For example, default screen 0 loads the
		// Inbox list, uses its description as title and its id as listId. A value outside 0 to 3
		// matches no case and leaves mContent null.
		if(mContent == null){
			List myList;
			int defaultScreen = settings.getDefaultScreen();
			switch(defaultScreen){
			case 2: contentDescription = "";
											mContent = new UpcomingFragment();
											type = "upcoming";
											break;
			case 1: contentDescription = "";
											mContent = new CalendarFragment(getSupportActionBar());
											type = "calendar";
											break;
			case 0: 
											myList = ListTable.getInbox(context);
											contentDescription = myList.getDescription();
											listId = myList.getId().toString();
											getSupportActionBar().setTitle(contentDescription);
											mContent = new ListFragment(listId, contentDescription);
											type = "task";
											break;
			case 3: mContent = new TodayFragment(getSupportActionBar());
											Utils.setTodayActionBar(context, getSupportActionBar());
											type = "today";
											break;
			}
		}

		// Runs on every resume; commitAllowingStateLoss avoids the exception that a plain commit
		// throws once state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commitAllowingStateLoss();

		// Opening the menu swaps the action bar to the logo-only dock look with no title. It
		// starts the unsynced-data check, inflates dock_menu and hides any custom view. It does
		// nothing until onCreateOptionsMenu has stored the menu.
		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				if(menu != null){
					menu.clear();
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					getSupportActionBar().setTitle("");
					getSupportActionBar().setIcon(R.drawable.top_logo_bratavo);

					new CheckOfllineData().execute(menu);

					getSupportMenuInflater().inflate(R.menu.dock_menu, menu);
					if(getSupportActionBar().getCustomView() != null)
						getSupportActionBar().getCustomView().setVisibility(View.GONE);
				}
			}
		});
		
		// Closing restores the screen's look from type: "task" gets its title back and the clear
		// menu, and every other type shows the custom view again with add_menu.
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				if(menu != null){
					menu.clear();
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					getSupportActionBar().setIcon(R.drawable.top_logo);
					if (type.equals("task")) {
						getSupportActionBar().setTitle(contentDescription);
						getSupportMenuInflater().inflate(R.menu.clear, menu);
					}else{
						getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
						getSupportMenuInflater().inflate(R.menu.add_menu, menu);
					}
				}
			}
		});
		
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		
		this.menu = menu;
		
		if (!type.equals("task")) {
			getSupportMenuInflater().inflate(R.menu.add_menu, menu);
		}else {
			getSupportMenuInflater().inflate(R.menu.clear, menu);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		// Cases that break fall through to the superclass call at the end, while sync, settings
		// and logout return true directly.
		switch (item.getItemId()){

		case android.R.id.home:
			toggle();
			break;
		case R.id.focusbar:
			// The first press on a ListFragment with the bar closed shows it; any other press
			// hides it and clears the flag.
			if(mContent instanceof ListFragment && !focusOpen){
				focusOpen = true;
				((ListFragment) mContent).showFocusBar();
				break;
			}
			focusOpen = false;
			((ListFragment) mContent).hideFocusBar();
			break;
		case R.id.additem: {
			// Today and upcoming screens ask whether to add a task or an event through a popup.
			// The calendar screen opens NewEvent at once, and a task screen does nothing here.
			if(type.equals("today") || type.equals("upcoming")){
				PopupMenu popup = new PopupMenu(this, findViewById(R.id.additem));
				popup.setOnMenuItemClickListener(this);

				popup.inflate(R.menu.add_task_event_menu);

				popup.show();
			}
			if(type.equals("calendar")){
				Intent intent = new Intent(this, NewEvent.class);
				Bundle bundle = new Bundle();	
				bundle.putString("event_id", "");
				bundle.putString("calendar_id", listId);
				bundle.putString("calendar_description", contentDescription);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);


			}
		}
		break;
		case R.id.action_sync: {
			// Sync runs only when online. The spinner is turned on first, and the Operation is
			// built with this activity as its listener.
			if (Utils.isOnline(context)) {
				setSupportProgressBarIndeterminateVisibility(true);
				myCall = new Operation(this);
				myCall.syncExternalCalendars();
			}else{
				Toast.makeText(context, getResources().getString(R.string.errorapi), Toast.LENGTH_SHORT).show();
			}
		}
		return true;
		case R.id.action_settings: {
			Intent intent = new Intent(this, Settings.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		return true;
		case R.id.action_logout: {
			Utils.logout(this);
		}
		return true;
		case R.id.menuleft_menu: {
			PopupMenu popup = new PopupMenu(this, findViewById(R.id.menuleft_menu));
			popup.setOnMenuItemClickListener(this);
			popup.inflate(R.menu.dock_menu);
			popup.show();
		}
		break;
		default: return super.onOptionsItemSelected(item);
		}
		
		return super.onOptionsItemSelected(item);

	}
	
	@Override
	public boolean onMenuItemClick(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_task: {
			Intent intent = new Intent(this, NewTask.class);
			Bundle bundle = new Bundle();	
			bundle.putString("task_id", "");
			bundle.putString("list_id", listId);
			bundle.putString("list_description", contentDescription);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
			return true;
		case R.id.menu_add_event: {
			Intent intent = new Intent(this, NewEvent.class);
			Bundle bundle = new Bundle();	
			bundle.putString("event_id", "");
			bundle.putString("calendar_id", listId);
			bundle.putString("calendar_description", contentDescription);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
			return true;
		default:
			return false;
		}

	}
	
	@Override
	public ActionBar getActionBar() {
		return super.getActionBar();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the fragment by reference key so onCreate can get the same instance back after
		// recreation.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	

	/**
	 * State fields are set before the transaction so later listener calls and menu rebuilds see
	 * the new screen. The action bar work is posted 50 ms later: it closes the sliding menu and
	 * rebuilds the menu for the new type. When the description is empty, the title and custom view
	 * are left as they are.
	 */
	public void switchContent(final Fragment fragment, final String type, final String description, final String listId) {
		this.contentDescription = description;
		this.listId = listId;
		this.type = type;
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
		focusOpen = false;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getSlidingMenu().showContent();
				// menu must already be set by onCreateOptionsMenu by the time this runs.
				menu.clear();
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				if(!contentDescription.equals("")){
					getSupportActionBar().setCustomView(null);
					getSupportActionBar().setTitle(contentDescription);
				}
				getSupportActionBar().setIcon(R.drawable.top_logo);

				if (!type.equals("task")) {
					getSupportMenuInflater().inflate(R.menu.add_menu, menu);
				}else {
					getSupportMenuInflater().inflate(R.menu.clear, menu);
				}
			}
		}, 50);
	}

	
	// Shows the sync notice when tasks, lists or events have unsynced changes
	private class CheckOfllineData extends AsyncTask<Menu, Integer, Menu> {
		
		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread.
		 */
		java.util.List OffTasks;
		java.util.List OffLists;
		java.util.List OffEvents;
		
		protected Menu doInBackground(Menu... menu) {
			// The "action <> 0" filter picks rows whose action column is non-zero, i.e. changes
			// not yet synced.
			OffTasks = TaskTable.get(getApplicationContext(),"action <> 0");
			OffLists = ListTable.get(getApplicationContext(),"action <> 0");
			OffEvents = EventTable.get(getApplicationContext(),"action <> 0");
			return menu[0];
		}

		protected void onPostExecute(Menu menu) {
			// A single pending row in any of the three tables is enough to show the notice.
			if(OffTasks.size() > 0 || OffLists.size() > 0 || OffEvents.size() > 0)
				Crouton.make(MainSliding.this, syncInfoView).show();
		}
	}

	@Override
	public void onDeleteDone(String response) {
		
	}

	@Override
	public void onDeleteError(VolleyError error) {
		
	}

	@Override
	public void onSelectArrayResourceDone(int resource, int array_resource, Item myItem, int selected) {
		if(myItem instanceof Task) {
			String stringRep = this.getResources().getStringArray(array_resource)[selected];
			((Task)myItem).setRepeating(ArraySettings.getKeyByValue(ArraySettings.getRepeatingArray(context), stringRep));
			((Task)myItem).setRepeatingDate(DateUtils.getTodayString());
		}
		
		if(mContent instanceof ListFragment)
			((ListFragment) mContent).itemPut((Task) myItem);
		if(mContent instanceof UpcomingFragment)
			((UpcomingFragment) mContent).itemPut((Task) myItem);
		if(mContent instanceof TodayFragment)
			((TodayFragment) mContent).itemPut((Task) myItem);
		
	}

	@Override
	public void onSelectCursorDone(int resource, Cursor myCursor, Item myItem, int selected) {
		if(myItem instanceof Task)
			((Task)myItem).setList(myCursor.getString(myCursor.getColumnIndexOrThrow("_id")));
		if(mContent instanceof ListFragment)
			((ListFragment) mContent).itemPut((Task) myItem);
		if(mContent instanceof UpcomingFragment)
			((UpcomingFragment) mContent).itemPut((Task) myItem);
		if(mContent instanceof TodayFragment){
			((TodayFragment) mContent).itemPut((Task) myItem);
			((TodayFragment) mContent).setActionBar();
		}

		
	}

	@Override
	public void onSelectDateDone(String type, DialogFragment dialog) {

		Task myTask = ((SelectDateDialog)dialog).getMyTask();
		int month = ((SelectDateDialog)dialog).getMyDatePicker().getMonth();
		int day = ((SelectDateDialog)dialog).getMyDatePicker().getDayOfMonth();
		int year = ((SelectDateDialog)dialog).getMyDatePicker().getYear();

		GregorianCalendar gc = new GregorianCalendar();	
		gc.clear();
		gc.set(year, month, day);
		myTask.setDue(DateUtils.getDateToString(new Date(gc.getTimeInMillis())));
		myTask.setDued(1);
		if(mContent instanceof ListFragment)
			((ListFragment) mContent).itemPut((Task) myTask);
		if(mContent instanceof UpcomingFragment)
			((UpcomingFragment) mContent).itemPut((Task) myTask);
		if(mContent instanceof TodayFragment)
			((TodayFragment) mContent).itemPut((Task) myTask);		
		
	}

	@Override
	public void onSelectDateClear(String type, DialogFragment dialog) {

		Task myTask = ((SelectDateDialog)dialog).getMyTask();
		
		myTask.setDue("0000-00-00");
		myTask.setDued(0);
		if(mContent instanceof ListFragment)
			((ListFragment) mContent).itemPut((Task) myTask);
		if(mContent instanceof UpcomingFragment)
			((UpcomingFragment) mContent).itemPut((Task) myTask);
		if(mContent instanceof TodayFragment)
			((TodayFragment) mContent).itemPut((Task) myTask);
		
	}

}
