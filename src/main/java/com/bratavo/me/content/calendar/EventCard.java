/*
 * Shows one stored calendar event as a detail card and offers reschedule, edit and delete actions
 * on it. The activity reads the event id from its launching intent, loads the event row and its
 * calendar row, fills the header, text, alarm, repeat and tag views, and then wires the two
 * buttons. onResume reloads and refills the card, so changes made in the NewEvent screen appear on
 * return. Each action is blocked when the calendar is read-only, and some are blocked for
 * non-premium users on Google or iCal events. Rescheduling and editing pass the id to NewEvent,
 * while deletion goes through Operation and closes the card when it reports success.
 */
package com.bratavo.me.content.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.bratavo.me.BaseActivity;
import com.bratavo.me.R;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.model.Event;
import com.bratavo.me.model.Tag;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.ArraySettings;
import com.bratavo.me.utils.DateUtils;

import java.util.ArrayList;

public class EventCard extends BaseActivity implements Operation.DeleteListener {

	String TAG = "Event Card";
	Context context;
	Event myEvent;
	/**
	 * Primary key of the shown event, taken from the "event_id" extra and reused for every
	 * database lookup and for the NewEvent intents.
	 */
	String id;
	private AppData userData;
	Button rescheduleButton, deleteButton;
	LinearLayout buttonsLayout, cardHeadOneDay, cardHeadAllDay, cardHeadTwoDays;
	FrameLayout buttonsLayoutAlert;
	ArrayList<Tag> tagList;
	TextView tvLocation, tvDescription, tvCalendar, tvTitle, tvDate, tvSDate, tvEDate, tvSHour1, tvEHour1, tvSHour2, tvEHour2, tvRepeating, tvAllDayDate, tvAlarm;
	LinearLayout tagsView;
	Calendar myCalendar;
	Menu menu;
	SettingsData settings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_card);
        context = this;
        settings = new SettingsData(context);
        
        getSupportActionBar().setTitle(R.string.event_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the launching intent must carry extras with
        // "event_id".
        id = extras.getString("event_id");
        
		userData = new AppData(this);
		
		// The order matters: fillCard reads myEvent, which getInfo sets, and writes into views
		// that getViews binds. The listeners need the button fields that getViews binds.
		getInfo();
		getViews();
		fillCard();
		setButtonListeners();
    } 
    
    @Override
	public void onResume() {
	   	super.onResume(); 
	   	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	// Re-reading the row picks up edits saved by NewEvent before the card is drawn again.
    	getInfo();
    	fillCard();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    //google analytics
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
    
    /**
     * Builds the whole card from myEvent. The calendar is looked up from the event's calendar id
     * each time, so the read-only checks in the listeners and the menu use the current row.
     */
    private void fillCard(){
		myCalendar = CalendarTable.getOne(this, "_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(myEvent.getCalendar())));
		
	    // Premium users always get the action buttons. Free users get the alert panel in place of
	    // the buttons only for events that came from Google or iCal.
	    if(this.userData.isPremium() == 1) {
	    	buttonsLayout.setVisibility(View.VISIBLE);
	    	buttonsLayoutAlert.setVisibility(View.GONE);
	    } else {
	    	if (myEvent.getIsGoogleEvent()==1 || myEvent.getIsIcalEvent()==1){
	    		buttonsLayout.setVisibility(View.GONE);
		    	buttonsLayoutAlert.setVisibility(View.VISIBLE);
	    	} else {
	    		buttonsLayout.setVisibility(View.VISIBLE);
		    	buttonsLayoutAlert.setVisibility(View.GONE);
	    	}
	    }
	    
		String sDate, eDate;
		sDate = myEvent.getStart_date();
		eDate = myEvent.getEnd_date();
		
		// Exactly one of the three header layouts is made visible: the all-day header for all-day
		// events, the one-day header when start and end dates match, and otherwise the two-day
		// header with separate dates.
		if (myEvent.getAllday() == 1){
			cardHeadOneDay.setVisibility(View.GONE);
			cardHeadAllDay.setVisibility(View.VISIBLE);
			cardHeadTwoDays.setVisibility(View.GONE);
			tvAllDayDate.setText(DateUtils.formatEventDate(DateUtils.getDateFromString(sDate)));
		} else { //not all-day
			String sHour, eHour;
			// A time format of 0 shows the stored hour strings unchanged. Any other value converts
			// them with DateUtils.time12h.
			if (settings.getDefaultTimeFormat() == 0) {
				sHour = myEvent.getStart_hour();
				eHour = myEvent.getEnd_hour();
			} else {
				sHour = DateUtils.time12h(myEvent.getStart_hour());
				eHour = DateUtils.time12h(myEvent.getEnd_hour());
			}
			if (sDate.equals(eDate)){
				cardHeadOneDay.setVisibility(View.VISIBLE);
				cardHeadAllDay.setVisibility(View.GONE);
				cardHeadTwoDays.setVisibility(View.GONE);
				tvDate.setText(DateUtils.formatEventDate(DateUtils.getDateFromString(sDate)));
				tvSHour1.setText(sHour);
				tvEHour1.setText(eHour);
			} else {
				cardHeadOneDay.setVisibility(View.GONE);
				cardHeadAllDay.setVisibility(View.GONE);
				cardHeadTwoDays.setVisibility(View.VISIBLE);				
				tvSDate.setText(DateUtils.formatEventDate(DateUtils.getDateFromString(sDate)));
				tvSHour2.setText(sHour);
				tvEDate.setText(DateUtils.formatEventDate(DateUtils.getDateFromString(eDate)));
				tvEHour2.setText(eHour);
			}
		}
		
		tvCalendar.setText(myCalendar.getDescription());
		tvTitle.setText(myEvent.getTitle());
		tvDescription.setText(myEvent.getDescription());
		if (myEvent.getLocation().equals("")){
			tvLocation.setVisibility(View.GONE);
		} else {
			tvLocation.setVisibility(View.VISIBLE);
			tvLocation.setText(myEvent.getLocation());
		}		
		if (myEvent.getIsPopup() == 0) {
			tvAlarm.setVisibility(View.GONE);
		} else {
			// first digit is the unit (minutes, hours, days, weeks), the rest is the amount
			String defaultEventAlarm = myEvent.getAlarmRemind();
			// For example, a stored value of "130" gives residue 1 and ticks 30, so the text
			// becomes 30 followed by the plural hour string for 30. A unit digit outside 0 to 3
			// leaves the text empty.
			int residue = Integer.valueOf(defaultEventAlarm.substring(0, 1));
			int ticks = Integer.valueOf(defaultEventAlarm.substring(1));
			String eventAlarm = "";

			switch (residue){
				case 0:
					eventAlarm = ticks+" "+context.getResources().getQuantityString(R.plurals.minute_string, ticks);
				break;
				case 1:
					eventAlarm = ticks+" "+context.getResources().getQuantityString(R.plurals.hour_string, ticks);
				break;
				case 2:
					eventAlarm = ticks+" "+context.getResources().getQuantityString(R.plurals.day_string, ticks);
				break;
				case 3:
					eventAlarm = ticks+" "+context.getResources().getQuantityString(R.plurals.week_string, ticks);
				break;
			}
			tvAlarm.setVisibility(View.VISIBLE);
			tvAlarm.setText(eventAlarm);
		}
		// A repeat value of 0 means no repetition. Any other value is used as an index into the
		// repeating labels array.
		if (myEvent.getRepeating() == 0 ){
			tvRepeating.setVisibility(View.GONE);
		} else {
			tvRepeating.setVisibility(View.VISIBLE);
			tvRepeating.setText((CharSequence) ArraySettings.getRepeatingArray(context).get(Integer.valueOf(myEvent.getRepeating())));
		}
		tagList = myEvent.getTags();
		int nTags = 0;
		// setTags reads the tagList field, so tagList must be assigned first.
		nTags = setTags();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (myEvent.getDescription().equals("")){
			if (nTags > 0 && nTags < 4){
				params.height = 400;
			}
			if (nTags == 0){
				params.height = 250;
			}
		}
    }
    
    /**
     * Both listeners check the same calendar read-only flag first. Reschedule is refused to free
     * users for Google or iCal events, while delete is refused to free users only for Google
     * events.
     */
    private void setButtonListeners(){
    	rescheduleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myCalendar.getIsReadOnly() == 1){
					Toast.makeText(context, R.string.calendar_readonly, Toast.LENGTH_SHORT).show();
				} else if (userData.isPremium() == 0 && (myEvent.getIsGoogleEvent()==1 || myEvent.getIsIcalEvent()==1)) {
					Toast.makeText(context, R.string.free_accounts_alert, Toast.LENGTH_SHORT).show();
				} else {
					// Reschedule opens NewEvent with the event id plus quickAction "reschedule".
					// The edit menu item sends only the id.
					Activity host = (Activity) context;
					Intent intent = new Intent(context, com.bratavo.me.content.calendar.NewEvent.class);
					Bundle bundle = new Bundle();
					bundle.putString("event_id", id);
					bundle.putString("quickAction", "reschedule");
					intent.putExtras(bundle);														
					host.startActivity(intent);
					host.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
    	
    	deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myCalendar.getIsReadOnly() == 1){
					Toast.makeText(context, R.string.calendar_readonly, Toast.LENGTH_SHORT).show();
				} else if (userData.isPremium() == 0 && myEvent.getIsGoogleEvent()==1 ) {
					Toast.makeText(context, R.string.free_accounts_alert, Toast.LENGTH_SHORT).show();
				} else {
					// The event is re-read from the table here, and this local variable hides the
					// myEvent field inside the dialog listeners.
					final Event myEvent = EventTable.getOne(context, "_id = " + DatabaseUtils.sqlEscapeString(id));
					final Operation newCall = new Operation(context);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogHT);
					
					// For a repeating event, the user picks between item 0, which deletes this
					// occurrence's row, and item 1, which deletes the row whose id is
					// getRepeatingEvent. Any other item only closes the dialog.
					if (myEvent.getRepeating() > 0){
						final String[] repeatingArray = context.getResources().getStringArray(R.array.repeatingAdvanced);
						final Event myEventMaster = EventTable.getOne(context, "_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(myEvent.getRepeatingEvent())));
						
						builder.setTitle(context.getResources().getString(R.string.repeating_dialog_title));
						builder.setCancelable(true);
						// The event's repeat value is passed as the initially checked item of the
						// choice list.
						builder.setSingleChoiceItems(repeatingArray, myEvent.getRepeating(), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						        switch(item){
						        case 0:
						        	newCall.delete(myEvent);
						        break;
						        case 1:
						        	newCall.delete(myEventMaster);
						        break;
						        }
						    	dialog.dismiss();
						    }
						});
						builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();								
							}							
						});
						builder.create();
						builder.show();
					} else {
						builder.setTitle(getResources().getString(R.string.event_delete_text));
						builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialogInterface, int arg1) {
							}
						});
						// For a non-repeating event, a plain confirm dialog deletes the row only
						// when the positive button is pressed.
						builder.setPositiveButton(context.getResources().getString(R.string.deleteevent), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
				        		   newCall.delete(myEvent);
				        		   dialog.dismiss();
					           }
					       });
						builder.create();
						builder.show();
					}
				}
			}
		});
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		// Because && binds tighter than ||, this reads as (Google or iCal event and free user) or
		// a read-only calendar. Returning false keeps the options menu from showing.
		if ((myEvent.getIsGoogleEvent() == 1 || myEvent.getIsIcalEvent() == 1) && userData.isPremium() == 0 || myCalendar.getIsReadOnly() == 1){
			result = false;
		} else {
			this.menu = menu;
			getSupportMenuInflater().inflate(R.menu.event_card, menu);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the card with the right-push animation. The edit item opens NewEvent for
		// the current event.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);				
			break;
			case R.id.event_edit:
				editEvent(myEvent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void markAsDone(Event myEvent){
		Operation newCall = new Operation(this);
		newCall.put(myEvent);
	}
	
	private void editEvent(Event myEvent){
		Intent intent = new Intent(this, com.bratavo.me.content.calendar.NewEvent.class);
		Bundle bundle = new Bundle();
		// getId() returns an object whose toString() supplies the string form expected by the
		// "event_id" extra.
		bundle.putString("event_id", myEvent.getId().toString());
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private void getInfo(){
		try {
			// A query that finds no row throws CursorIndexOutOfBoundsException, which is caught
			// here and leaves the card.
			myEvent = EventTable.getOne(getApplicationContext(), "_id = " + DatabaseUtils.sqlEscapeString(id));
		} catch (CursorIndexOutOfBoundsException e){
			onBackPressed();
		}
	}
	
	private void getViews(){
		cardHeadOneDay = (LinearLayout) findViewById(R.id.card_head_oneDay);
		cardHeadAllDay = (LinearLayout) findViewById(R.id.card_head_allDay);
		cardHeadTwoDays = (LinearLayout) findViewById(R.id.card_head_twoDays);
		tvDate = (TextView) findViewById(R.id.event_card_date);
		tvSDate = (TextView) findViewById(R.id.event_card_sDate);
		tvEDate = (TextView) findViewById(R.id.event_card_eDate);
		tvSHour1 = (TextView) findViewById(R.id.event_card_sHour1);
		tvEHour1 = (TextView) findViewById(R.id.event_card_eHour1);
		tvSHour2 = (TextView) findViewById(R.id.event_card_sHour2);
		tvEHour2 = (TextView) findViewById(R.id.event_card_eHour2);
		tvAllDayDate = (TextView) findViewById(R.id.event_card_allDayDate);
		tvCalendar = (TextView) findViewById(R.id.card_calendar);
		tvTitle = (TextView) findViewById(R.id.card_title);
		tvDescription = (TextView) findViewById(R.id.card_description);
		tvLocation = (TextView) findViewById(R.id.card_location);
		tvAlarm = (TextView) findViewById(R.id.card_alarm);
		tvRepeating = (TextView) findViewById(R.id.card_repeating);
		tagsView = (LinearLayout) findViewById(R.id.card_tags);
		rescheduleButton = (Button) findViewById(R.id.event_card_reschedule);
		deleteButton = (Button) findViewById(R.id.event_card_delete);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
		buttonsLayoutAlert = (FrameLayout) findViewById(R.id.buttonsLayoutAlert);
	}
	
	/**
	 * Fills up to six fixed tag views in order and hides the rest. With two tags, for example,
	 * slots 1 and 2 show text, slots 3 to 6 are hidden, and the method returns 2. Tags past the
	 * sixth are not shown, so the count never exceeds 6.
	 */
	private int setTags(){
		int tvIds[] = {R.id.card_tag1, R.id.card_tag2, R.id.card_tag3, R.id.card_tag4, R.id.card_tag5, R.id.card_tag6};
		int i, ntags=0;
		for (i=0; i<tvIds.length; i++){
			TextView tv = (TextView) findViewById(tvIds[i]);
			if (i >= tagList.size()){
				tv.setVisibility(View.GONE);
				continue;
			}
			tv.setText(tagList.get(i).getDescription());
			tv.setVisibility(View.VISIBLE);
			ntags++;
		}
		return ntags;
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, finish() is called and the right-push animation
		// replaces the default transition.
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onDeleteDone(String response) {
		onBackPressed();
	}

	@Override
	public void onDeleteError(VolleyError error) {
	}
}
