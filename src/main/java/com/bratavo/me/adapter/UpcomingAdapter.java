/*
 * Builds a seven-day expandable list in which each group is one day counted from the Calendar
 * stored in conf under "start_date", and each child is a string Map for an event, a task or an
 * empty-day placeholder. The constructor reads cursor rows into maps and drops each into its day
 * bucket through getIndexForCalendar, copying multi-day events into the following days. It then
 * puts a placeholder into each empty day and finally puts matching tasks at the front of their
 * days. The view and type methods read these buckets: a day's first entry decides whether it is
 * empty, and a "starred" key marks a task. Header totals are recomputed on every group render.
 */
package com.bratavo.me.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavo.me.R;
import com.bratavo.me.listener.EventEditListener;
import com.bratavo.me.listener.TaskEditListener;
import com.bratavo.me.model.Task;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Custom adapter to handle the data of the Upcoming fragment.
 */
public class UpcomingAdapter extends BaseExpandableListAdapter{

	/**
	 * Stored as the "rowType" string of every map built from the cursor.
	 */
	private static final int EVENT = 9;
	/**
	 * One list per day, where index 0 is conf's start date; prefillDataArrayWithPlaceholders must
	 * create all seven before anything is added by index.
	 */
	private List<ArrayList<Map>> events = new ArrayList<ArrayList<Map>>();
    private List<ArrayList<Map>> allEvents = new ArrayList<>();
	private Context context;
	private List taskList;
	Fragment fragment;
	Map<String,Object> conf;
	/**
	 * These values serve as view type indices for groups (0 and 1) and children (0 to 2), so they
	 * must stay below getGroupTypeCount and getChildTypeCount.
	 */
	static final int TYPE_WEEK_EMPTY = 0;
	static final int TYPE_WEEK = 1;
	static final int TYPE_TASK = 2;
	SettingsData settings;
	protected float totalHours = 0;
	String weekDaysShort[];
	/**
	 * After the first group render this refers to conf's own start Calendar, not a copy.
	 */
	Calendar groupDate;

	/**
	 * The cursor must supply every column read below, or getColumnIndexOrThrow throws, and conf
	 * must map "start_date" to a Calendar; the cursor is closed here once it has been read.
	 */
	public UpcomingAdapter(Context context, Cursor eventsCursor, List tasks, Map<String,Object> conf, Fragment fragment){
		this.context = context;
		this.conf = conf;
		this.taskList = tasks;
		this.fragment = fragment;

        this.allEvents = new ArrayList<>();
		totalHours = 0;
		weekDaysShort = context.getResources().getStringArray(R.array.weekdaysshort);

		prefillDataArrayWithPlaceholders();

		// Parse the Cursor with a reusable Event
		HashMap<String,String> reEvent;
		while(eventsCursor.moveToNext()) {
			reEvent = new HashMap<String,String>();
			reEvent.put("allday", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("allday")));
			reEvent.put("description", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("description")));
			reEvent.put("start_hour", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("start_hour")));
			reEvent.put("end_hour", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("end_hour")));
			reEvent.put("start_date", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("start_date")));
			reEvent.put("end_date", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("end_date")));
			reEvent.put("title", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("title")));
			reEvent.put("sdate", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("sdate")));
			reEvent.put("edate", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("edate")));
			reEvent.put("calendar", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("calendar")));
			reEvent.put("_id", eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("_id")));
            // Any value other than "yes" counts as non-empty in the type checks.
            reEvent.put("emptyDay","no!");
            reEvent.put("rowType", String.valueOf(EVENT));
			// Takes the characters from index 8 of start_date; addTasksToData compares this
			// against the same slice of the task dates, and generatePlaceHolderEvent pads the day
			// to two digits to match it.
			reEvent.put("monthDay",eventsCursor.getString(eventsCursor.getColumnIndexOrThrow("start_date")).substring(8));

			// The requested date range for the query
			Calendar c = Calendar.getInstance();
			// A copy is used so that clamping the event start below never moves conf's Calendar.
			c.setTimeInMillis(((Calendar) conf.get("start_date")).getTimeInMillis());

			// Event start and end dates
			Calendar eventStartCalendar = Calendar.getInstance();
			eventStartCalendar.setTime(DateUtils.getDateFromString(reEvent.get("start_date")));

			// An event that began before the range is clamped to the first day, so it lands in
			// bucket 0 and shows that day's number.
			if (eventStartCalendar.getTimeInMillis() < c.getTimeInMillis()) {
				eventStartCalendar.setTimeInMillis(c.getTimeInMillis());
				reEvent.put("monthDay", DateUtils.getDateToString(eventStartCalendar.getTime(), "dd"));
			}
			Calendar eventEndCalendar = Calendar.getInstance();
			eventEndCalendar.setTime(DateUtils.getDateFromString(reEvent.get("end_date")));

			// The bucket is the whole number of days from the range start, so an event two days
			// after the start goes to index 2; indices of 7 or more are not shown.
			int index = getIndexForCalendar(eventStartCalendar);
			if (index<7)
				events.get(index).add(reEvent);
			// Each later day the event spans gets its own copy, up to bucket 6.
			long diff = DateUtils.getDateDiff(eventStartCalendar.getTime(), eventEndCalendar.getTime(), TimeUnit.DAYS);
			for (int i=0;i<diff;i++) {
				// A copy is needed because each day stores its own monthDay and offset.
				HashMap<String,String> reEvent2 = (HashMap<String, String>) reEvent.clone();
				// The index moves forward before the check, so copies past the last bucket are
				// dropped.
				if (++index>6) break;
				Calendar dayCalendar = (Calendar) eventStartCalendar.clone();
				dayCalendar.add(Calendar.DATE, i+1);
				reEvent2.put("monthDay", DateUtils.getDateToString(dayCalendar.getTime(), "dd"));
				// The offset counts days after the clamped start; getGroupInfoForGroupPosition
				// uses it to count that day's hours from midnight.
				reEvent2.put("offset",""+(i+1));
				// An event that ends at exactly 00:00 is left off its final day. For example, with
				// diff 2 the copy for day +1 is added, and the loop stops before adding the one
				// for day +2.
				if (i==diff-1 && reEvent.get("end_hour").equals("00:00")) break;
				events.get(index).add(reEvent2);
			}

		}

		eventsCursor.close();
		// Placeholders must come before tasks, because addTasksToData reads the first entry of
		// every bucket and an empty list would throw.
		generateDummyEventsForEmptyDays();
		addTasksToData();
	}
    public List<ArrayList<Map>> getEvents() {
        return allEvents;
    }
	/**
	 * A task matches a day only by comparing day-of-month strings: the due date for non-repeating
	 * tasks, the repeating date otherwise. A matching task replaces the placeholder or is inserted
	 * at index 0. As a result, tasks come before events, and a later-listed task ends up ahead of
	 * an earlier one.
	 */
	private void addTasksToData() {
		for (ArrayList<Map> m: events) {

			for (Object t: taskList) {
				boolean add = false;
				if (((Task)t).getRepeating() == 0) {
					if (m.get(0).get("monthDay").equals(((Task) t).getDue().substring(8))) {
						add = true;
					}
				}
				else {
					if (m.get(0).get("monthDay").equals(((Task) t).getRepeatingDate().substring(8))) {
						add = true;
					}
				}
				if (add) {
					Map<String, String> reusableTask = new HashMap<String, String>();
					reusableTask.put("title",((Task)t).getTitle());
					reusableTask.put("_id",((Task)t).getId().toString());
					reusableTask.put("starred",""+((Task)t).getStarred());
					// Replacing the placeholder makes the day stop counting as empty; a second
					// task then sees a non-empty first entry and is inserted instead.
					if (m.get(0).get("emptyDay").equals("yes")) {
						reusableTask.put("monthDay", m.get(0).get("monthDay").toString());
						reusableTask.put("emptyDay", "no");
						m.set(0, reusableTask);
					}
					else {
						reusableTask.put("monthDay", m.get(0).get("monthDay").toString());
						reusableTask.put("emptyDay", "no");
						m.add(0, reusableTask);
					}
				}
			}
		}
	}

	public Map generatePlaceHolderEvent(Calendar calendar){
		Map<String, String> reusableEvent = new HashMap<String, String>();
		reusableEvent.put("emptyDay","yes");
		// Pads single digits, so day 5 becomes "05" and matches the two-character slices compared
		// in addTasksToData.
		String day = ""+calendar.get(Calendar.DAY_OF_MONTH);
		if (day.length()==1)
			day = "0"+day;
		reusableEvent.put("monthDay", day);
		return reusableEvent;
	}

	/**
	 * Fills the data array with empty objects so that it is possible to add stuff to them later.
	 */
	public void prefillDataArrayWithPlaceholders(){
		for (int i=0 ;i<7; i++){
			ArrayList<Map> reusableDay = new ArrayList<Map>();
			this.events.add(reusableDay);
		}
	}

    /**
     * Generates placeholder events for the days that has no events.
     */
	public void generateDummyEventsForEmptyDays(){
		// A reusable Calendar object
		Calendar date = Calendar.getInstance();
		for (int i=0; i<this.events.size(); i++){
			// Resets to the start each time; bucket i stands for start plus i days.
			date.setTimeInMillis(((Calendar)conf.get("start_date")).getTimeInMillis());
			date.add(Calendar.DATE,i);
			// If the current array has no entries, an event is added for that day to fill it
			if (this.events.get(i).size()==0){
				this.events.get(i).add(generatePlaceHolderEvent(date));
			}
		}
	}

	/**
	 * Gets an index position from a calendar date object
	 * @param eventDate the date of the calendar object
	 * @return the index position in the events array
	 */
	public int getIndexForCalendar(Calendar eventDate){
		Calendar date = Calendar.getInstance();
		// Copies the start value so that conf's Calendar is left untouched.
		date.setTimeInMillis(((Calendar) conf.get("start_date")).getTimeInMillis());
		return (int) DateUtils.getDateDiff(date.getTime(), eventDate.getTime(), TimeUnit.DAYS);
	}

	@Override
	public int getGroupCount() {
		return events.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition < events.size() ? events.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return events.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return events.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, and hasStableIds reports false to match.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * In an empty day every child is type 0; a task is recognised by its "starred" key, which
	 * cursor events never carry.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type;
		if (events.get(groupPosition).get(0).get("emptyDay").equals("yes"))
			type = TYPE_WEEK_EMPTY;
		else {
			if (events.get(groupPosition).get(childPosition).get("starred") != null)
				type = TYPE_TASK;
			else
				type = TYPE_WEEK;
		}

		return type;
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getGroupType(int groupPosition) {
		int type;

		if (events.get(groupPosition).get(0).get("emptyDay").equals("yes"))
			type = TYPE_WEEK_EMPTY;
		else
			type = TYPE_WEEK;

		return type;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Because groupDate is conf's Calendar itself, the shift here must be undone by the
		// reverse add before returning, or the start date seen by the other methods would drift.
		groupDate = groupDate == null ? (Calendar)conf.get("start_date") : groupDate;
		groupDate.add(Calendar.DAY_OF_MONTH, groupPosition);

		int type = getGroupType(groupPosition);
		View v = convertView;
		RowHeader holder = null;
		if (v == null){
			// A new view is built only when none is recycled; reuse depends on the list passing
			// back a view of the same group type, so the holder fields fit.
			switch (type){
				case TYPE_WEEK_EMPTY:
					holder = new RowHeader();
					v = LayoutInflater.from(context).inflate(R.layout.track_upcoming_row_header_empty, null);
					holder.day = (TextView)v.findViewById(R.id.day);
					holder.dayName = (TextView)v.findViewById(R.id.dayName);
					v.setTag(holder);
					break;
				case TYPE_WEEK:
					holder = new RowHeader();
					v = LayoutInflater.from(context).inflate(R.layout.track_upcoming_row_header, null);
					holder.day = (TextView)v.findViewById(R.id.day);
					holder.dayName = (TextView)v.findViewById(R.id.dayName);
					holder.starred = (TextView)v.findViewById(R.id.starred);
					holder.hours = (TextView)v.findViewById(R.id.upcomingHours);
					holder.tasks = (TextView)v.findViewById(R.id.tasks);
					holder.bottomGroupSeparator = v.findViewById(R.id.bottomGroupHeaderSeparator);
					v.setTag(holder);
					break;
			}
		} else {
			holder = (RowHeader)convertView.getTag();
		}

		holder.day.setText(groupDate.get(Calendar.DAY_OF_MONTH)+"");
		// Week day names start on Monday, Calendar's DAY_OF_WEEK starts on Sunday
		int dayIndex = groupDate.get(Calendar.DAY_OF_WEEK);
		if (dayIndex==1)
            dayIndex=6;
        else
            dayIndex-=2;
		holder.dayName.setText(weekDaysShort[dayIndex].toUpperCase());

		if (type != TYPE_WEEK_EMPTY){
			Map<String,String> m = getGroupInfoForGroupPosition(groupPosition);

			holder.starred.setText(m.get("starred"));
			holder.hours.setText(m.get("totalHours").equals("-1.0") ? "24h" : (String)m.get("totalHours"));
			holder.tasks.setText(m.get("tasks"));

			if (isExpanded){
				holder.bottomGroupSeparator.setVisibility(View.VISIBLE);
			} else {
				holder.bottomGroupSeparator.setVisibility(View.GONE);
			}
		}
		groupDate.add(Calendar.DAY_OF_MONTH, -groupPosition);
		return v;
	}

	/**
	 * Counts tasks and starred tasks and adds up event hours for one day. Any all-day event sets
	 * the sum to -1, and from then on no further hours are added. The result is returned as
	 * strings ready for the header.
	 */
	private HashMap<String, String> getGroupInfoForGroupPosition(int groupPosition) {
		HashMap<String, String> ret = new HashMap<String, String>();
		int starred = 0;
		int tasks = 0;
		float h = 0;
		for (Map e: events.get(groupPosition)){
			if (e.containsKey("starred")){
				tasks++;
				if (e.get("starred").equals("1")) starred++;
			}
			else{
				settings = new SettingsData(context);
				SimpleDateFormat format;
				if (settings.getDefaultTimeFormat() == 0)
				 	format = new SimpleDateFormat(
				        "yyyy-MM-dd HH:mm");
				else
					format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				if (h != -1) {
					try {
						// Only events whose "allday" is not "1" contribute measured hours.
						if (!e.get("allday").equals("1")){
							start.setTime(format.parse((String)e.get("sdate")));
							end.setTime(format.parse((String)e.get("edate")));
							// For a continuation copy, the start moves forward by offset days and
							// is reset to midnight. An event from 22:00 to 02:00 the next day
							// therefore counts 2h on the second day.
							if (e.containsKey("offset")) {
								start.add(Calendar.DAY_OF_MONTH, (Integer.valueOf((String) e.get("offset"))));
								start.set(Calendar.HOUR_OF_DAY, 0);
								start.set(Calendar.MINUTE, 0);
								start.set(Calendar.SECOND, 0);
								start.set(Calendar.MILLISECOND, 0);
							}

							// Obtains the difference in minutes and returns the result as hours
							float hourDifference = (float) TimeUnit.MILLISECONDS.toMinutes(
									end.getTimeInMillis() - start.getTimeInMillis()
							)/60;

							// Check if the calculated difference is correct (next day events)
							if ((24-start.get(Calendar.HOUR_OF_DAY)) < hourDifference){
								hourDifference = 24 - start.get(Calendar.HOUR_OF_DAY);
							}
							h+=hourDifference;
						}
						else {h=-1; continue;}
					} catch (ParseException ex){
						// An unparseable date is logged, and that event adds no hours.
						ex.printStackTrace();
					}
				}
				else {h=-1; continue;}
			}
		}

		String totalHoursWOIntCheck;
		// An all-day marker or a sum of 24 or more both display as 24.
		if (h == -1){
			totalHoursWOIntCheck = "24";
		} else if (h >= 24){
			totalHoursWOIntCheck = "24";
		} else {
			// The decimal separator follows the default locale, which is why the comma is replaced
			// before parsing below.
			totalHoursWOIntCheck  = String.format("%.1f", h);
		}

		float roundedHours = Float.parseFloat(totalHoursWOIntCheck.replaceAll(",", "."));
		// Whole values drop the decimal, so 3.0 shows as "3h", while 2.5 keeps its formatted text,
		// as in "2.5h".
		String s = roundedHours % 1.0 == 0 ? String.format("%dh", (int)roundedHours) : totalHoursWOIntCheck + "h";

		ret.put("starred", starred+"");
		ret.put("tasks", tasks+"");
		ret.put("totalHours", s);

		return ret;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Empty-day children get a blank View with no holder fields set.
		int type = getChildType(groupPosition, childPosition);
		Map data = events.get(groupPosition).get(childPosition);

		View v = convertView;
		DayModeRow holder;

		if (v == null){
			holder = new DayModeRow();
			switch (type){
			case TYPE_WEEK_EMPTY:
				v = new View(context);
				break;
			case TYPE_WEEK:
				v = LayoutInflater.from(context).inflate(R.layout.track_event_row, null);
				holder.titleView = (TextView)v.findViewById(R.id.event_title);
				holder.hourView = (TextView)v.findViewById(R.id.event_hour);

				holder.calendarIcon = v.findViewById(R.id.calendar_color);
				holder.quickPanelTrigger = v.findViewById(R.id.event_options);
				holder.separator = v.findViewById(R.id.separator);

				break;
			case TYPE_TASK:
				v = LayoutInflater.from(context).inflate(R.layout.track_task_row, null);

				holder.starred = (ImageView)v.findViewById(R.id.starred);
				holder.titleView = (TextView)v.findViewById(R.id.title);

				holder.quickPanelTrigger = v.findViewById(R.id.event_options);
				holder.separator = v.findViewById(R.id.separator);

				break;
			}

			v.setTag(holder);

		} else {
			holder = (DayModeRow)convertView.getTag();
		}

		settings = new SettingsData(context);
		switch (type){
		case TYPE_WEEK:
			holder.titleView.setText((String)data.get("title"));
			if (data.get("allday").equals("1")){
				holder.hourView.setText(context.getString(R.string.allday_text));
			} else {
				if(settings.getDefaultTimeFormat() == 0){
					holder.hourView.setText(data.get("start_hour")+"-"+data.get("end_hour"));
				} else {
					holder.hourView.setText(DateUtils.time12h((String)data.get("start_hour"))+"-"+DateUtils.time12h((String)data.get("end_hour")));
				}
			}
			break;
            case TYPE_TASK:
			holder.titleView.setText((String)data.get("title"));
			holder.starred.setVisibility(Integer.parseInt((String) data.get("starred"))==1 ? View.VISIBLE : View.INVISIBLE);
			break;
		}

        settings = new SettingsData(context);

        // The trigger is null for empty-day rows, so it is checked before use.
        if (settings.getEnableQuickPanel()) {
            if (holder.quickPanelTrigger != null) {
                holder.quickPanelTrigger.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.quickPanelTrigger != null) {
                holder.quickPanelTrigger.setVisibility(View.INVISIBLE);
            }
        }
        // Only real event and task rows get listeners, the separator, and logging.
        if (type != TYPE_WEEK_EMPTY) {
                switch (type) {
                    case TYPE_TASK:
                        holder.quickPanelTrigger.setOnClickListener(new TaskEditListener(
                                childPosition,
                                data.get("_id").toString(),
                                fragment,
                                context));
                        break;
                    default:
                        holder.quickPanelTrigger.setOnClickListener(new EventEditListener(
                                childPosition,
                                data.get("_id").toString(),
                                context,
                                fragment));
                }
                // This relies on the quick panel trigger sitting two levels below the row view in
                // both row layouts.
                View row = (View) holder.quickPanelTrigger.getParent().getParent();


                // Tapping the row uses the listener forms without the fragment, while the quick
                // panel trigger uses the forms that take it.
                if (type == TYPE_WEEK)
                    row.setOnClickListener(new EventEditListener(childPosition, data.get("_id").toString(), context));
                else
                    row.setOnClickListener(new TaskEditListener(childPosition, data.get("_id").toString(), context));

                if (type == TYPE_TASK)
                    Log.d("UpcomingAdapter", "Tarea adaptada " + childPosition);
                else
                    Log.d("UpcomingAdapter", "Evento adaptado " + childPosition);

                // The last child in a day hides its separator.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }
            }

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Toast.makeText(context, "hola", Toast.LENGTH_SHORT).show();
			}
		});

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Clicks are handled by the listeners set in getChildView, not by list selection.
		return false;
	}

	/**
	 * A header holder is cached on the view through setTag; the empty-day layout fills in only day
	 * and dayName.
	 */
	static class RowHeader{
		TextView day;
		TextView dayName;
		TextView starred;
		TextView hours;
		TextView tasks;
		View bottomGroupSeparator;
	}

	/**
	 * A row holder whose filled fields depend on the row type; fields the type does not use stay
	 * null.
	 */
	static class DayModeRow{
    	View dateContainer;
    	TextView timeLeftView;
    	TextView titleView;
    	TextView hourView;
    	View calendarIcon;
    	ImageView starred;
        View quickPanelTrigger;
    	View separator;
    }

}
