/*
 * Activity that creates a new calendar event or edits a stored one, chosen by the "event_id"
 * extra: an empty id fills defaults (the day picked in navigation or today, times rounded from the
 * default duration, the default calendar and the default alarm), otherwise inflateEvent loads the
 * event and its calendar. Date, time, list and tag dialogs call back into the listener methods
 * here, which update both the visible text and the shared myEvent. The OK button copies the text
 * fields in with setParamsToEvent, checks the dates and title, and sends the event through
 * Operation as a post or put. The done callbacks schedule the event's notification and close the
 * screen. myEvent, settings and the hour and end-date views are static so the static nested
 * TimePickerFragment can read and change them.
 */
package com.bratavo.me.content.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.VolleyError;
import com.bratavo.me.R;
import com.bratavo.me.customViews.SelectDateDialog;
import com.bratavo.me.customViews.SelectListDialog;
import com.bratavo.me.customViews.TagDialog;
import com.bratavo.me.database.CalendarTable;
import com.bratavo.me.database.ContentProviderDb;
import com.bratavo.me.database.EventTable;
import com.bratavo.me.helpers.TagHelper;
import com.bratavo.me.model.Calendar;
import com.bratavo.me.model.Event;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Tag;
import com.bratavo.me.notifications.ScheduledNotification;
import com.bratavo.me.operations.Operation;
import com.bratavo.me.preferences.AppData;
import com.bratavo.me.preferences.NavData;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.ArraySettings;
import com.bratavo.me.utils.DateUtils;
import com.bratavo.me.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class NewEvent extends SherlockFragmentActivity implements
		TagDialog.TagDialogListener, SelectDateDialog.SelectDateListener,
		Operation.PostListener, Operation.PutListener,
		SelectListDialog.SelectArrayResourceListener,
		SelectListDialog.SelectCursorListener {

	String TAG = "New Event";
	/**
	 * Static so TimePickerFragment can reach it; each onCreate reassigns it, so every instance of
	 * this screen shares the latest event.
	 */
	static Event myEvent;
	/**
	 * Tags collected by fillTags, which adds each tag only if it is not already present;
	 * setParamsToEvent copies this list into the event before saving.
	 */
	ArrayList<Tag> myTags = new ArrayList<Tag>();
	String listDescription;
	Context context;
	Date startDate, endDate;
	/**
	 * Null or empty selects creation mode, which posts; any other value is looked up and later
	 * put.
	 */
	String event_id;
	private EditText etTitle;
	/**
	 * Static so TimePickerFragment can write the chosen times and a moved end date.
	 */
	private static TextView tvSHour, tvEHour, tvEDate;
	private TextView tvSDate;
	private TextView tvAlarmTime;
	private TextView tvAlarmNotification;
	private EditText etDescripcion;
	private TextView tvCalendar;
	private ScrollView scrollEvent;
	Calendar myCalendar;
	private FrameLayout layoutTags;
	private TextView tvRepeat;
	private TableLayout tableTags;
	private EditText etLocation;
	private TextView tvReminder;
	private LinearLayout layoutAlarms;
	private View closeAlarms;
	private static SettingsData settings;
	ArrayList<Tag> tagList;
	TableRow rowTag1, rowTag2;
	private CheckBox checkboxAllday;
	private TextView tvTags;
	private AppData userData;
	String quickAction;
	/**
	 * True when the loaded event already repeated; together with a repeating value above 0 it
	 * makes a put ask whether to update the whole series.
	 */
	boolean wasRepeating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get The view
		setContentView(R.layout.event_edit);
		context = this;
		getViews();
		userData = new AppData(context);
		myEvent = new Event();
		NavData navData = new NavData(this.getApplicationContext());

		// Get the ID
		Bundle b = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the launching intent must carry
		// a bundle.
		event_id = b.getString("event_id");
		settings = new SettingsData(this);

		if (event_id == null || event_id.equals("")) {

			// Both the calendar id and text set from the extras are replaced below by the default
			// calendar from settings.
			myEvent.setCalendar(b.getString("calendar_id"));

			listDescription = b.getString("calendar_description");

			tvCalendar.setText(listDescription);
			// A value of -1 means no day was picked; the picked day is consumed and reset to -1 so
			// a later new event does not reuse it.
			if (navData.getDaySelected() != -1) {
				java.util.Calendar temp = java.util.Calendar.getInstance();
				temp.setTimeInMillis(navData.getDaySelected());
				endDate = temp.getTime();
				startDate = temp.getTime();
				navData.setDaySelected((long) -1);
			} else {
				startDate = (Date) DateUtils.getTodayDate();
				endDate = DateUtils.getTodayDate();
			}
			tvSDate.setText(DateUtils.formatEventDate(startDate));
			tvEDate.setText(DateUtils.formatEventDate(endDate));
			String time1;
			String time2;
			// Format 1 shows 12-hour text; the event itself always stores the 24-hour string from
			// getDefaultTime.
			if (settings.getDefaultTimeFormat() == 1) {
				time1 = DateUtils.time12h(getDefaultTime(0));
				time2 = DateUtils.time12h(getDefaultTime(1));
			} else {
				time1 = getDefaultTime(0);
				time2 = getDefaultTime(1);
			}
			tvSHour.setText(time1);
			tvEHour.setText(time2);
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();

			// The default time is appended to the format pattern so the stored value holds date
			// and time together; getDefaultTime reads the clock again on each call.
			myEvent.setSdate(DateUtils.getDateToString(startDate, "yyyy-MM-dd "
					+ getDefaultTime(0)));
			myEvent.setEdate(DateUtils.getDateToString(endDate, "yyyy-MM-dd "
					+ getDefaultTime(1)));
			// The where clause is built by string concatenation around the calendar id from
			// settings.
			myCalendar = CalendarTable.getOne(this, "_id = '"
					+ settings.getDefaultCalendar() + "'");
			tvCalendar.setText(myCalendar.getDescription());
			myEvent.setCalendar(settings.getDefaultCalendar());
			// Must follow the calendar lookup because setParamsToEvent reads the Google and iCal
			// flags from myCalendar.
			setParamsToEvent();
			tvAlarmTime.setText(getAlarmString(settings
					.getDefaultEventAlarm()));
			// alarm_dialog (labels) and alarm_values (stored codes) are parallel arrays, so the
			// same index gives the label and the code.
			String[] valueArray = (String[]) getResources().getStringArray(
					R.array.alarm_values);
			myEvent.setAlarmRemind(valueArray[settings.getDefaultEventAlarm()]);
			etTitle.requestFocus();
			setAction("post");
		} else {
			// Edit mode loads the event; inflateEvent may close the screen for an offline
			// repeating event.
			inflateEvent(event_id);
			setAction("put");
		}
		// Optional quick actions jump to one part of the form: location scrolls down and focuses
		// the field, reschedule opens the start-date picker, alarm opens the alarm list; any
		// exception raised in this block is ignored.
		try {
			quickAction = b.getString("quickAction");
			if (quickAction == null && quickAction.equals("")) {
			} else {
				if (quickAction.equals("location")) {
					scrollEvent.scrollTo(0, scrollEvent.getHeight());
					etLocation.requestFocus();
				} else if (quickAction.equals("reschedule")) {
					// The "eventFromDate" type makes onSelectDateDone treat the result as a new
					// start date.
					DialogFragment newFragment = new SelectDateDialog(
							"eventFromDate",
							DateUtils.getDateFromString(myEvent.getSdate()));
					newFragment.show(getSupportFragmentManager(), "datePicker");
				} else if (quickAction.equals("alarm")) {
					showAlarmDialog();

				}
			}
		} catch (Exception e) {

		}

		// Listeners are attached only after the event and calendar are loaded, since several
		// handlers read myEvent and myCalendar.
		setClickListeners();
		getSupportActionBar().hide();
		// Set the Cancel Button
		findViewById(R.id.cancelbutton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});

	}

	/**
	 * Index into the alarm label array; it must lie inside that array or the lookup throws.
	 */
	private String getAlarmString(int defaultEventAlarm) {
		String[] textAlarmArray = (String[]) getResources().getStringArray(
				R.array.alarm_dialog);
		return textAlarmArray[defaultEventAlarm];
	}

	// Returns the default start time when hour is 0, otherwise the default
	// end time
	private String getDefaultTime(int hour) {

		// Proposes start and end times from the current clock and the default duration setting,
		// returning "HH:mm" with zero padding: the start when hour is 0, the end otherwise. Each
		// call reads the clock on its own.
		int hourOfDay = java.util.Calendar.getInstance().get(
				java.util.Calendar.HOUR_OF_DAY);
		int hourOfDay2 = hourOfDay;
		int minute = java.util.Calendar.getInstance().get(
				java.util.Calendar.MINUTE);
		int minute2 = minute;

		int timeDefault = settings.getDefaultEventDuration();
		// Duration setting 0 is 15 minutes, 1 is 30 minutes, 2 is one hour, 3 is two hours; any
		// other value gives a two-hour event starting on the half or full hour.
		switch (timeDefault) {
		case 0:
			// 15 minutes
			if (minute > 0 && minute < 15) {
				minute = 15;
				minute2 = 30;
			}
			if (minute > 15 && minute < 30) {
				minute = 30;
				minute2 = 45;
			}
			if (minute > 30 && minute < 45) {
				minute = 45;
				minute2 = 0;
				hourOfDay2 = hourOfDay + 1;
			}
			if (minute > 45 && minute < 60) {
				minute = 0;
				minute2 = 15;
				hourOfDay++;
				hourOfDay2 = hourOfDay;
			}
			break;
		case 1:
			// 30 minutes
			if (minute > 0 && minute < 30) {
				minute = 30;
				minute2 = 0;
				hourOfDay2 = hourOfDay + 1;
			}
			if (minute > 30 && minute < 60) {
				minute = 0;
				minute2 = 30;
				hourOfDay++;
				hourOfDay2 = hourOfDay;
			}
			break;
		case 2:
			// 1 hour
			if (minute < 30) {
				minute = 30;
				minute2 = 30;
				hourOfDay2 = hourOfDay + 1;
			}
			if (minute > 30) {
				minute = 0;
				minute2 = 0;
				hourOfDay++;
				hourOfDay2 = hourOfDay + 1;
			}
			break;
		case 3:
			// 2 hours
			if (hourOfDay != 24) {
				hourOfDay2 = hourOfDay + 2;
			} else {
				hourOfDay2 = 1;
			}

			break;
		default:
			// Like the one-hour case with a two-hour end: 10:40 gives 11:00 to 13:00.
			if (minute < 30) {
				minute = 30;
				minute2 = 30;
				hourOfDay2 = hourOfDay + 2;
			}
			if (minute > 30) {
				minute = 0;
				minute2 = 0;
				hourOfDay++;
				hourOfDay2 = hourOfDay + 2;
			}
			break;

		}

		String minuteString;
		String hourString;
		// Pads single digits, so hour 9 and minute 5 become "09:05".
		if (hour == 0) {
			minuteString = ":" + Integer.toString(minute);
			hourString = Integer.toString(hourOfDay);
			if (minute <= 9) {
				minuteString = ":0" + Integer.toString(minute);
			}
			if (hourOfDay < 10) {
				hourString = "0" + Integer.toString(hourOfDay);
			}
		} else {
			minuteString = ":" + Integer.toString(minute2);
			hourString = Integer.toString(hourOfDay2);
			if (minute2 <= 9) {
				minuteString = ":0" + Integer.toString(minute2);
			}
			if (hourOfDay2 < 10) {
				hourString = "0" + Integer.toString(hourOfDay2);
			}
		}

		return hourString + minuteString;
	}

	// Method to set the action of the ok button depending if it is a put or a
	// post
	private void setAction(final String type) {
		// Installs a fresh OK handler each call; calling it again is how the button is re-enabled
		// after it is cleared.
		findViewById(R.id.okbutton).setOnClickListener(
				new View.OnClickListener() {
					// Kept on the listener so the series dialog's positive button can send the put
					// through the same Operation.
					Operation newCall;

					public void onClick(final View v) {
						// set the information to the event object.
						setParamsToEvent();

						// Date order is checked first, then a non-empty title; either failure
						// shows a toast and sends nothing.
						if (isDateValid()) {
							if (!myEvent.getTitle().equals("")) {
								newCall = new Operation(NewEvent.this);
								if (type.equals("post")) {
									newCall.post(myEvent);
								} else {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											context,
											R.style.AlertDialogHT);
									// For an event that was and still is repeating, the user is
									// asked whether the change applies to the whole series, which
									// is stored as the event named by getRepeatingEvent.
									if (wasRepeating
											&& myEvent.getRepeating() > 0) {

										final Event myEventMaster = EventTable
												.getOne(context,
														"_id = '"
																+ myEvent
																		.getRepeatingEvent()
																+ "'");

										builder.setTitle(v.getContext()
												.getResources()
												.getString(
														R.string.repeating_dialog_title));
										builder.setMessage(v.getContext()
												.getResources()
												.getString(
														R.string.change_all_serie_event));
										builder.setCancelable(true);
										// Cancelling reinstalls the handler because the OK
										// listener is cleared right after the dialog is shown.
										builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(DialogInterface dialog) {
												setAction(type);
											}
										});
										builder.setPositiveButton(
												v.getContext()
														.getResources()
														.getString(
																R.string.done),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														// Copies this occurrence's edited data onto the
														// series master and sends the master instead of the
														// occurrence.
														Event newMaster = myEventMaster
																.setDataFrom(myEvent);
														newCall.put(newMaster);
													}
												});
										builder.setNegativeButton(
												v.getContext()
														.getResources()
														.getString(
																R.string.cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

														// Declining also restores the OK handler so the user
														// can edit and try again.
														setAction(type);
														dialog.dismiss();
													}
												});

										AlertDialog alert = builder.create();
										alert.show();

									} else {
										newCall.put(myEvent);
									}

									// After an update is sent, or the series dialog is shown, the
									// OK button stops responding until the dialog is cancelled or
									// the update fails. A post leaves the button active.
									findViewById(R.id.okbutton)
											.setOnClickListener(null);
								}
							} else {
								// Duration 0 is Toast.LENGTH_SHORT.
								Toast.makeText(context,
										"You have to enter at least the title",
										0).show();
							}
						} else {
							Toast.makeText(context, R.string.invalid_date, 0)
									.show();
						}

					}
				});
	}

	/**
	 * Fill the myEvent object with the values of the event_edit layout
	 */
	private void setParamsToEvent() {
		// Copies only the text fields, tags and calendar flags; dates, times, alarm and repeat
		// rule are written directly by their dialogs.
		myEvent.setTitle(etTitle.getText().toString());
	
		myEvent.setDescription(etDescripcion.getText().toString());
		myEvent.setTags(myTags);
		myEvent.setLocation(etLocation.getText().toString());
		myEvent.setIsGoogleEvent(0);
		myEvent.setIsIcalEvent(0);
		// Flags start at 0; a Google calendar marks the event Google, and an iCal calendar is
		// checked after it, so if both flags were set the event ends up marked iCal only.
		if (myCalendar.getIsGoogleCalendar() == 1) {
			myEvent.setIsGoogleEvent(1);
			myEvent.setIsIcalEvent(0);
			
		}
		if (myCalendar.getIsIcalCalendar() == 1) {
			myEvent.setIsIcalEvent(1);
			myEvent.setIsGoogleEvent(0);

		}

		// A repeating event anchors its rule on the start date; a single event clears the weekday
		// list and the interval.
		if (myEvent.getRepeating() != 0) {
			myEvent.setRepeatingDate(myEvent.getStart_date());
		} else {
			myEvent.setByday(new ArrayList<String>());
			myEvent.setInterval(0);
		}
	}

	/*
	 * Check if the end date is after the start date
	 */
	private boolean isDateValid() {
		// Compares the date parts first; only when both dates are equal and the event is not
		// all-day are the "HH:mm" hours compared, so start 10:30 and end 10:15 on the same day is
		// invalid while equal times are valid.
		boolean isValid = true;
		Date eDate = DateUtils.getDateFromString(myEvent.getEnd_date());
		Date sDate = DateUtils.getDateFromString(myEvent.getStart_date());
		if (eDate.before(sDate)) {
			isValid = false;
		} else if (eDate.equals(sDate)) {
			if (myEvent.getAllday() == 0) {
				Integer minuteStart = Integer.valueOf(myEvent.getStart_hour()
						.split(":")[1]);
				Integer minuteEnd = Integer.valueOf(myEvent.getEnd_hour()
						.split(":")[1]);
				Integer hourStart = Integer.valueOf(myEvent.getStart_hour()
						.split(":")[0]);
				Integer hourEnd = Integer.valueOf(myEvent.getEnd_hour().split(
						":")[0]);

				if (hourStart > hourEnd) {
					isValid = false;
				}
				if (hourStart == hourEnd && minuteStart > minuteEnd) {
					isValid = false;
				}
			}
		}
		return isValid;
	}

	/**
	 * Inflate the view with the information from the event
	 */
	private void inflateEvent(String event_id) {
		// Replaces the new Event created in onCreate with the stored one and loads its calendar
		// for the flags and name.
		myEvent = EventTable.getOne(context, "_id = '" + event_id + "'");
		myCalendar = CalendarTable.getOne(context, "_id = '"
				+ myEvent.getCalendar() + "'");

		// Repeating events can be edited only while online; otherwise the screen closes and the
		// return skips filling the views.
		if (myEvent.getRepeating() != 0) {
			if (!Utils.isOnline(context)) {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.error_modify_offline_event), 0)
						.show();
				onBackPressed();
				return;
			}
		}
		String start_date = myEvent.getStart_date();
		tvSDate.setText(DateUtils
				.formatEventDate(DateUtils.getDateFromString(start_date)));
		// All-day events get no clock times here; the all-day label is written further down.
		if (myEvent.getAllday() != 1) {
			if (settings.getDefaultTimeFormat() == 1) {
				tvSHour.setText(DateUtils.time12h(myEvent.getStart_hour()));
			} else {
				tvSHour.setText(myEvent.getStart_hour());
			}
		}
		String end_date = myEvent.getEnd_date();
		tvEDate.setText(DateUtils.formatEventDate(DateUtils
				.getDateFromString(end_date)));

		if (myEvent.getAllday() != 1) {
			if (settings.getDefaultTimeFormat() == 1) {
				tvEHour.setText(DateUtils.time12h(myEvent.getEnd_hour()));
			} else {
				tvEHour.setText(myEvent.getEnd_hour());
			}
		}

		if (myEvent.getRepeating() != 0) {

			// The repeating value is used as the key into the repeating label map.
			tvRepeat.setText(ArraySettings.getRepeatingArray(context).get(
					myEvent.getRepeating()));

		}
		// Kept as Date objects because the date pickers open on these values.
		startDate = DateUtils.getDateFromString(myEvent.getStart_date());
		endDate = DateUtils.getDateFromString(myEvent.getEnd_date());

		tvCalendar.setText(myCalendar.getDescription());
		etTitle.setText(myEvent.getTitle());
		etDescripcion.setText(myEvent.getDescription());
		etLocation.setText(myEvent.getLocation());
		// A popup alarm is shown by reverse lookup: the stored code is matched against
		// alarm_values and the label at the same index is used; no match leaves the label empty.
		if (myEvent.getIsPopup() == 1) {

			String[] textAlarmArray = (String[]) getResources()
					.getStringArray(R.array.alarm_dialog);
			String[] valueArray = (String[]) getResources().getStringArray(
					R.array.alarm_values);

			String defaultEventAlarm = myEvent.getAlarmRemind();
			String textAlarmRemind = "";
			for (int i = 0; i < textAlarmArray.length; i++) {
				if (defaultEventAlarm.equals(valueArray[i])) {
					textAlarmRemind = textAlarmArray[i];
				}
			}
			tvAlarmTime.setText(textAlarmRemind);
			tvReminder.setVisibility(View.GONE);
			layoutAlarms.setVisibility(View.VISIBLE);
		} else {
			tvReminder.setVisibility(View.VISIBLE);
			layoutAlarms.setVisibility(View.GONE);
		}

		// Overrides any hour text with the all-day label and ticks the box so the hour pickers
		// stay disabled.
		if (myEvent.getAllday() != 0) {
			checkboxAllday.setChecked(true);
			tvSHour.setText(R.string.allday_text);
			tvEHour.setText(R.string.allday_text);
		}

		tagList = myEvent.getTags();

		// Also seeds myTags, which the save path uses as the event's tags.
		fillTags(tagList);

		// Remembered so the OK handler can offer the change-all-series dialog.
		if (myEvent.getRepeating() > 0) {
			wasRepeating = true;
		}

	}

	/*
	 * Get the different views from the layout
	 */
	private void getViews() {
		// Must run after setContentView; several fields typed as TextView hold EditText views from
		// the layout.
		scrollEvent = (ScrollView) findViewById(R.id.scrollEvent);
		etTitle = (EditText) findViewById(R.id.editTitle);
		tvSDate = (EditText) findViewById(R.id.editFromDate);
		tvSHour = (EditText) findViewById(R.id.editFromHour);
		tvEDate = (EditText) findViewById(R.id.editToDate);
		tvEHour = (EditText) findViewById(R.id.editToHour);
		checkboxAllday = (CheckBox) findViewById(R.id.checkbox_allday);
		tvReminder = (TextView) findViewById(R.id.editReminder);
		layoutAlarms = (LinearLayout) findViewById(R.id.layoutAlarms);
		tvAlarmTime = (EditText) findViewById(R.id.editAlarmTime);
		tvAlarmNotification = (EditText) findViewById(R.id.editAlarmNotification);
		closeAlarms = findViewById(R.id.close_alarms);

		etDescripcion = (EditText) findViewById(R.id.editDescription);
		tvCalendar = (TextView) findViewById(R.id.editCalendar);
		tableTags = (TableLayout) findViewById(R.id.tableTags);
		tvTags = (TextView) findViewById(R.id.textTags);
		layoutTags = (FrameLayout) findViewById(R.id.layoutTags);
		tvRepeat = (TextView) findViewById(R.id.editRepeat);
		etLocation = (EditText) findViewById(R.id.editLocation);
	}

	/*
	 * Add the click listeners
	 */
	private void setClickListeners() {

		// Opening the reminder row shows the alarm section and immediately opens the alarm list.
		tvReminder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tvReminder.setVisibility(View.GONE);
				layoutAlarms.setVisibility(View.VISIBLE);
				showAlarmDialog();

			}
		});

		// Closing the alarm section resets the alarm code to "000" and the popup flag to 0;
		// inflateEvent shows the alarm section only when that flag is 1.
		closeAlarms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tvReminder.setVisibility(View.VISIBLE);
				layoutAlarms.setVisibility(View.GONE);
				myEvent.setAlarmRemind("000");
				myEvent.setIsPopup(0);

			}
		});

		// Checking all-day keeps only the date parts and sets the flag to 1; unchecking recomputes
		// default times from the current clock and appends them to the dates.
		checkboxAllday.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if (checked) {
					tvSHour.setText(getString(R.string.allday_text));
					tvEHour.setText(getString(R.string.allday_text));
					myEvent.setSdate(myEvent.getStart_date());
					myEvent.setEdate(myEvent.getEnd_date());
					myEvent.setAllday(1);
				} else {
					tvSHour.setText(getDefaultTime(0));
					tvEHour.setText(getDefaultTime(1));
					myEvent.setSdate(myEvent.getStart_date() + " "
							+ getDefaultTime(0));
					myEvent.setEdate(myEvent.getEnd_date() + " "
							+ getDefaultTime(1));
					myEvent.setAllday(0);

				}

			}
		});
		// Returning true consumes every touch so the field never takes focus or opens a keyboard;
		// the picker opens only on ACTION_UP, once per tap.
		tvSDate.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					DialogFragment newFragment = new SelectDateDialog(
							"eventFromDate", startDate);
					newFragment.show(getSupportFragmentManager(), "datePicker");

				}
				return true;
			}
		});

		tvEDate.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The end-date picker also receives the current start date as an extra
					// argument.
					DialogFragment newFragment = new SelectDateDialog(
							"eventToDate", endDate,
							DateUtils.getDateFromString(myEvent
									.getStart_date()));
					newFragment.show(getSupportFragmentManager(), "datePicker");
				}
				return true;
			}
		});

		// Hour pickers are disabled for all-day events; the fragment tag "initHour" or "endHour"
		// tells TimePickerFragment which time is being set.
		tvSHour.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (myEvent.getAllday() != 1) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DialogFragment newFragment = new TimePickerFragment();
						newFragment.show(getSupportFragmentManager(), "initHour");
					}
				}

				return true;
			}
		});

		tvEHour.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (myEvent.getAllday() != 1) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						DialogFragment newFragment = new TimePickerFragment();
						newFragment.show(getSupportFragmentManager(), "endHour");
					}
				}

				return true;
			}
		});

		tvAlarmTime.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showAlarmDialog();
				}

				return true;
			}
		});
		tvAlarmNotification.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
				}

				return true;
			}
		});

		// Non-premium users may pick only local calendars (neither Google nor iCal); premium users
		// may pick any writable one. Both queries exclude the calendar whose icon is "all" and
		// sort by position.
		tvCalendar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Uri contentUri = Uri.withAppendedPath(
						ContentProviderDb.CONTENT_URI, "calendar");
				Cursor valuesCursor;

				if (userData.isPremium() == 0) {
					valuesCursor = context.getContentResolver().query(
							contentUri,
							null,
							"icon<>'all' AND isGoogleCalendar=0 AND isIcalCalendar=0",
							null, "position");
				} else {
					valuesCursor = context.getContentResolver().query(
							contentUri, null,
							"icon<>'all' AND isReadOnly=0",
							null, "position");
				}

				// Positions the cursor on the first row before handing it to the list dialog;
				// onSelectCursorDone moves it again.
				valuesCursor.moveToFirst();

				DialogFragment newFragment = new SelectListDialog(
						R.string.calendar_dialog_title,
						R.id.default_calendar_layout,
						valuesCursor,
						CalendarTable.getPosition(context,
								"icon<>'all' AND isReadOnly=0",
								myEvent.getCalendar()));
				newFragment.show(getSupportFragmentManager(), "Calendar");

			}
		});

		layoutTags.setOnClickListener(new View.OnClickListener() {

			// Tags are editable only when neither the calendar nor the event is Google or iCal.
			public void onClick(View v) {
				if (myCalendar.getIsIcalCalendar() != 1
						&& myEvent.getIsGoogleEvent() != 1
						&& myCalendar.getIsGoogleCalendar() != 1
						&& myEvent.getIsIcalEvent() != 1) {
					DialogFragment newFragment = new TagDialog(myTags);
					newFragment.show(getSupportFragmentManager(), "TagDialog");
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.no_tags),

							Toast.LENGTH_SHORT).show();
				}

			}
		});

		tvRepeat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Changing the repeat rule needs a connection, matching the online check for
				// repeating events in inflateEvent.
				if (Utils.isOnline(context)) {

					DialogFragment newFragment;
					// A stored repeating value of 6 preselects list position 5; other values are
					// used directly as the position.
					if (myEvent.getRepeating() == 6) {
						newFragment = new SelectListDialog(
								R.string.repeating_dialog_title,
								R.id.editRepeat, R.array.repeatingArray, 5);
					} else {
						newFragment = new SelectListDialog(
								R.string.repeating_dialog_title,
								R.id.editRepeat, R.array.repeatingArray,
								myEvent.getRepeating());
					}
					newFragment.show(getSupportFragmentManager(), "Repeating");
				} else {
					Toast.makeText(context,
							getResources().getString(R.string.repeating_offline_event),

							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Confirms a new repeat rule: Done keeps it, Cancel restores the previous value passed in and
	 * its label. The dialog does not block, so the caller applies the new value first and Cancel
	 * reverts it later.
	 */
	private void askChangeRepeating(final int before) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.repeating_confirmation));
		builder.setPositiveButton(getString(R.string.done),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tvRepeat.setText(ArraySettings.getRepeatingArray(
								context).get(before));
						myEvent.setRepeating(before);
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showAlarmDialog() {
		DialogFragment newFragment = null;
		// The alarm map gives the list index for a stored alarm code; the dialog is preselected at
		// that index when some alarm_values entry contains the current code, else at position 0.
		HashMap<String, Integer> alarm = (HashMap<String, Integer>) ArraySettings
				.getAlarmArray(context);
		String[] values = (String[]) getResources().getStringArray(
				R.array.alarm_values);

		for (String value : values) {
			if (value.contains(myEvent.getAlarmRemind())) {
				newFragment = new SelectListDialog(R.string.default_event_alarm,
						R.id.event_alarm_layout, R.array.alarm_dialog,
						alarm.get(myEvent.getAlarmRemind()));
				break;

			} else {
				newFragment = new SelectListDialog(R.string.default_event_alarm,
						R.id.event_alarm_layout, R.array.alarm_dialog, 0);
			}
		}

		newFragment.show(getSupportFragmentManager(), "Alarm");
	}

	public void onSelectDateDone(String type, DialogFragment dialog) {

		// Builds the picked day at local midnight: clear drops the time fields before set, and the
		// DatePicker month is zero-based like GregorianCalendar.
		int month = (int) ((SelectDateDialog) dialog).getMyDatePicker()
				.getMonth();
		int day = ((SelectDateDialog) dialog).getMyDatePicker()
				.getDayOfMonth();
		int year = ((SelectDateDialog) dialog).getMyDatePicker().getYear();
		GregorianCalendar gc = new GregorianCalendar();
		gc.clear();
		gc.set(year, month, day);

		Date pickedDate = new Date(gc.getTimeInMillis());
		// Guards the comparison below for a screen that never set an end date.
		if (endDate == null) {
			endDate = pickedDate;
		}

		// A new start date keeps the current start hour unless the event is all-day.
		if (type.equals("eventFromDate")) {
			startDate = pickedDate;

			tvSDate.setText(DateUtils.formatEventDate(startDate));

			if (checkboxAllday.isChecked()) {
				myEvent.setSdate(DateUtils.getDateToString(startDate,
						"yyyy-MM-dd"));
			} else {
				myEvent.setSdate(DateUtils.getDateToString(startDate,
						"yyyy-MM-dd")
						+ " "
						+ myEvent.getStart_hour());
			}
			// If the new start falls after the end, the end moves to the same day and keeps its
			// hour, so the range never goes backwards from here.
			if (startDate.after(endDate)) {
				if (checkboxAllday.isChecked()) {
					myEvent.setEdate(DateUtils.getDateToString(startDate,
							"yyyy-MM-dd"));
				} else {
					myEvent.setEdate(DateUtils.getDateToString(startDate,
							"yyyy-MM-dd")
							+ " "
							+ myEvent.getEnd_hour());
				}
				tvEDate.setText(DateUtils.formatEventDate(startDate));
				endDate = startDate;
			}

		} else if (type.equals("eventToDate")) {
			endDate = pickedDate;
			tvEDate.setText(DateUtils.formatEventDate(endDate));

			if (checkboxAllday.isChecked()) {
				myEvent.setEdate(DateUtils.getDateToString(endDate,
						"yyyy-MM-dd"));
			} else {
				myEvent.setEdate(DateUtils.getDateToString(endDate,
						"yyyy-MM-dd")
						+ " "
						+ myEvent.getEnd_hour());
			}
		}

	}

	/**
	 * Clearing a date leaves the event unchanged.
	 */
	public void onSelectDateClear(String type, DialogFragment dialog) {

	}

	public void onTagsDialogDone(DialogFragment dialog) {
		if (myCalendar.getIsIcalCalendar() == 1
				&& myCalendar.getIsGoogleCalendar() == 1) {
			Toast.makeText(context, getString(R.string.no_tags),
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog's selection replaces the shown tags and, through fillTags, the event's
			// tag list.
			ArrayList<Tag> selectedTags = ((TagDialog) dialog).getAdapter()
					.getSelectedItems();

			fillTags(selectedTags);
		}

	}

	public void fillTags(ArrayList<Tag> selectedTags) {
		TextView thisTag;
		// Rebuilds the tag display from scratch: both rows are emptied, every tag is placed in the
		// first row, and the second row stays empty.
		rowTag1 = ((TableRow) findViewById(R.id.tagTableRow1));
		rowTag2 = ((TableRow) findViewById(R.id.tagTableRow2));
		if (rowTag1.getChildCount() >= 1) {
			rowTag1.removeAllViews();
		}
		if (rowTag2.getChildCount() >= 1) {
			rowTag2.removeAllViews();
		}
		// setParamsToEvent later overwrites the event's tags with myTags, which this loop extends.
		myEvent.setTags(selectedTags);
		for (Tag selectedTag : selectedTags) {
			thisTag = TagHelper.getTagView(context, selectedTag);
			rowTag1.addView(thisTag);
			if (!myTags.contains(selectedTag)) {
				myTags.add(selectedTag);
			}
		}
		// An empty selection hides the table and shows the placeholder text instead.
		if (selectedTags.size() == 0) {
			tableTags.setVisibility(View.GONE);
			tvTags.setVisibility(View.VISIBLE);
		} else {
			tableTags.setVisibility(View.VISIBLE);
			tvTags.setVisibility(View.GONE);
		}
	}

	public void onTagsDialogCancel(DialogFragment dialog) {
	}

	/**
	 * Static nested dialog, so it works only through the static myEvent, settings and views of the
	 * activity.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		/**
		 * Set by the first onTimeSet so repeated callbacks for the same dialog apply the time
		 * once; reset each time the dialog is created.
		 */
		boolean loaded;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			loaded = false;
			int hour = 0;
			int minute = 0;
			// Both stored hours must be "HH:mm" strings; the fragment tag decides which one the
			// picker opens on.
			String hourStart = String.valueOf(myEvent.getStart_hour().split(
					":")[0]);
			String hourEnd = String.valueOf(myEvent.getEnd_hour().split(":")[0]);
			String minuteStart = String.valueOf(myEvent.getStart_hour().split(
					":")[1]);
			String minuteEnd = String.valueOf(myEvent.getEnd_hour().split(":")[1]);
			if (getTag().equals("initHour")) {
				hour = Integer.parseInt(hourStart);
				minute = Integer.parseInt(minuteStart);
			}
			if (getTag().equals("endHour")) {
				hour = Integer.parseInt(hourEnd);
				minute = Integer.parseInt(minuteEnd);
			}
			// Create a new instance of TimePickerDialog and return it

			TimePickerDialog myDialog;
			// Setting 0 shows a 24-hour picker, anything else a 12-hour one.
			if (settings.getDefaultTimeFormat() == 0) {
				myDialog = new TimePickerDialog(getActivity(), this, hour,
						minute, true);
			} else {
				myDialog = new TimePickerDialog(getActivity(), this, hour,
						minute, false);
			}
			myDialog.setTitle(getResources().getString(
					R.string.event_time_title));
			// The positive button is re-labelled Done and uses the dialog itself as its click
			// handler, which delivers the time to onTimeSet.
			myDialog.setButton(TimePickerDialog.BUTTON_POSITIVE,
					getResources().getString(R.string.done), myDialog);
			return myDialog;
		}

		public void onDismiss(DialogInterface dialog) {

		}

		/**
		 * Computes an end time from the picked time using the default duration, e.g. 10:50 with 15
		 * minutes gives 11:05 and with 30 minutes 11:20; the one- and two-hour cases keep the
		 * minute.
		 */
		public void onTimeSet(TimePicker view, int hourIni, int minuteIni) {
			if (!loaded) {
				loaded = true;

				int minuteFin = minuteIni;
				int hourFin = hourIni;
				int timeDefault = settings.getDefaultEventDuration();
				switch (timeDefault) {
				case 0:
					// 15 minutes
					if (minuteIni < 45) {
						minuteFin = minuteIni + 15;
					} else {
						minuteFin = minuteIni + 15 - 60;
						if (hourIni != 24) {
							hourFin = hourIni + 1;
						} else {
							hourFin = 0;
						}
					}
					break;
				case 1:
					// 30 minutes
					if (minuteIni < 30) {
						minuteFin = minuteIni + 30;
					} else {
						minuteFin = minuteIni + 30 - 60;
						if (hourIni != 24) {
							hourFin = hourIni + 1;
						} else {
							hourFin = 0;
						}
					}
					break;
				case 2:
					// 1 hour
					if (hourIni != 24) {
						hourFin = hourIni + 1;
					} else {
						hourFin = 0;
					}

					break;
				case 3:
					// 2 hours
					if (hourIni != 24) {
						hourFin = hourIni + 2;
					} else {
						hourFin = 1;
					}

					break;
				default:
					// 15 minutes
					if (minuteIni < 45) {
						minuteFin = minuteIni + 15;
					} else {
						minuteFin = minuteIni + 15 - 60;
						if (hourIni != 24) {
							hourFin = hourIni + 1;
						} else {
							hourFin = 0;
						}
					}
					break;

				}
				if (minuteFin > 59) {
					minuteFin = 0;
					hourFin = hourFin + 1;
				}

				// the end time passes midnight
				if (hourFin == 24 && getTag().equals("initHour")) {
					hourFin = 0;
					// cambiamos dia...
					Date eDate = DateUtils.getDateFromString(myEvent
							.getEnd_date());
					Date sDate = DateUtils.getDateFromString(myEvent
							.getStart_date());
					if (eDate.equals(sDate)) {
						GregorianCalendar myCal = new GregorianCalendar();
						myCal.setTime(eDate);
						myCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
						Date newDate = new java.util.Date();
						newDate.setTime(myCal.getTimeInMillis());
						tvEDate.setText(DateUtils.formatEventDate(newDate));
						myEvent.setEdate(DateUtils.getDateToString(newDate)
								+ " " + tvEHour.getText().toString());
						
					}

				}
				// Two hours from 23:xx gives hour 25, shown as 01, with the same next-day move of
				// the end date.
				if (hourFin == 25 && getTag().equals("initHour")) {
					hourFin = 1;
					Date eDate = DateUtils.getDateFromString(myEvent
							.getEnd_date());
					Date sDate = DateUtils.getDateFromString(myEvent
							.getStart_date());
					if (eDate.equals(sDate)) {
						GregorianCalendar myCal = new GregorianCalendar();
						myCal.setTime(eDate);
						myCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
						Date newDate = new java.util.Date();
						newDate.setTime(myCal.getTimeInMillis());
						tvEDate.setText(DateUtils.formatEventDate(newDate));
						myEvent.setEdate(DateUtils.getDateToString(newDate)
								+ " " + tvEHour.getText().toString());
						
					}

				}

				// Pads to two digits so 9:05 becomes "09:05", the form the hour parsing above
				// expects.
				String minuteStart = Integer.toString(minuteIni);
				String minuteEnd = Integer.toString(minuteFin);
				String hourStart = Integer.toString(hourIni);
				String hourEnd = Integer.toString(hourFin);
				if (minuteIni < 10) {
					minuteStart = "0" + Integer.toString(minuteIni);
				}
				if (minuteFin < 10) {
					minuteEnd = "0" + Integer.toString(minuteFin);
				}
				if (hourIni < 10) {
					hourStart = "0" + Integer.toString(hourIni);
				}
				if (hourFin < 10) {
					hourEnd = "0" + Integer.toString(hourFin);
				}

				String time = hourStart + ":" + minuteStart;
				String time1 = hourEnd + ":" + minuteEnd;
				// Picking the start also sets the computed end; picking the end changes only the
				// end and ignores the computed value.
				if (getTag().equals("initHour")) {
					myEvent.setSdate(myEvent.getStart_date() + " " + time);
					myEvent.setEdate(myEvent.getEnd_date() + " " + time1);
				} else {
					myEvent.setEdate(myEvent.getEnd_date() + " " + time);
				}

				// The event keeps 24-hour strings; only the displayed text is converted for the
				// 12-hour setting.
				if (settings.getDefaultTimeFormat() == 1) {
					time = DateUtils.time12h(time);
					time1 = DateUtils.time12h(time1);
				}
				if (getTag().equals("initHour")) {

					tvSHour.setText(time);
					tvEHour.setText(time1);
				}
				if (getTag().equals("endHour")) {
					tvEHour.setText(time);
				}
			}

		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse fade transition as the screen closes.
		overridePendingTransition(R.anim.fadeout_back, R.anim.fadein_back);
		finish();
	}

	@Override
	public void onPostDone(Item myItem) {
		// Only a saved Event schedules its notification and closes the screen; any other item
		// leaves it open.
		if (myItem instanceof Event) {
			ScheduledNotification.activateAlarm((Activity) context,
					(Event) myItem);
			this.onBackPressed();
		}

	}

	/**
	 * The OK button stays active after a failed post, so the user can retry.
	 */
	public void onPostError(VolleyError error) {
		Toast.makeText(context, "ERROR " + error, 0).show();

	}

	public void onPutDone(Item myItem) {
		if (myItem instanceof Event) {
			ScheduledNotification.activateAlarm((Activity) context,
					(Event) myItem);
			this.onBackPressed();
		}

	}

	public void onPutError(VolleyError error) {
		Toast.makeText(context, "There was an error with the server", 0).show();
		// Restores the OK handler that was cleared when the put was sent.
		setAction("put");

	}

	public void onSelectArrayResourceDone(int resource, int array_resource,
			int selected) {
		// Dispatches by the array the list dialog was built from; other arrays are ignored.
		switch (array_resource) {
		case R.array.alarm_dialog:
			// The selected index maps to the stored code in alarm_values and to the label in
			// alarm_dialog.
			myEvent.setAlarmRemind(getResources().getStringArray(
					R.array.alarm_values)[selected]);
			myEvent.setIsPopup(1);

			tvAlarmTime.setText(getResources().getStringArray(
					R.array.alarm_dialog)[selected]);
			tvAlarmNotification.setText(R.string.event_notification);
			break;
		case R.array.repeatingArray:
			// Asks for confirmation before applying the new rule, passing the old value so Cancel
			// can restore it.
			if (selected != myEvent.getRepeating()) {
				askChangeRepeating(myEvent.getRepeating());
			}

			tvRepeat.setText(getResources().getStringArray(
					R.array.repeatingArray)[selected]);

			// The numeric value is recovered by reverse lookup of the shown label in the repeating
			// map, so labels must be unique there.
			myEvent.setRepeating(ArraySettings.getKeyByValue(
					ArraySettings.getRepeatingArray(context),
					(String) tvRepeat.getText()));

			break;

		default:
			return;
		}

	}

	public void onSelectCursorDone(int resource, Cursor myCursor, int selected) {

		// moveToFirst then move(selected) lands on row index selected, e.g. 2 gives the third row.
		myCursor.moveToFirst();
		myCursor.move(selected);
		myEvent.setCalendar(myCursor.getString(myCursor
				.getColumnIndexOrThrow("_id")));
		tvCalendar.setText(myCursor.getString(myCursor
				.getColumnIndexOrThrow("description")));
		// Reloads the calendar so setParamsToEvent applies the new calendar's Google and iCal
		// flags.
		myCalendar = CalendarTable.getOne(context, "_id = '"
				+ myEvent.getCalendar() + "'");

	}
}
