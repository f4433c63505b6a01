/*
 * Edits one HTEvent, either new or given, and stores it. onCreate takes the event from saved
 * state, else from the arguments, else makes a fresh one. onCreateView fills the form and starts
 * the calendar and tag loaders. Date and time pickers, the all-day box, the calendar spinner and
 * the alarm and tag dialogs write into event at once and refresh their labels. The text fields and
 * the repeating spinner reach event only through readForm, which runs on save and on state save.
 * saveEvent checks the title, creates or updates the event through EventContract, reschedules
 * alarms and reports back to the host activity.
 */
package com.bratavo.me.ui.event;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.bratavo.me.R;
import com.bratavo.me.alarm.ScheduleTodayAndTomorrowAlarms;
import com.bratavo.me.database.contract.EventContract;
import com.bratavo.me.database.loader.AllCalendarsLoader;
import com.bratavo.me.database.loader.AllTagsLoader;
import com.bratavo.me.model.HTAlarmTime;
import com.bratavo.me.model.HTCalendar;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTRepeating;
import com.bratavo.me.model.HTTag;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.dialog.HTDatePickerDialog;
import com.bratavo.me.ui.dialog.SelectAlarmDialog;
import com.bratavo.me.ui.dialog.SelectTagDialog;
import com.bratavo.me.utils.AppData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates a new event (newInstance) or edits a given one (newInstanceForEvent) and stores it
 * through EventContract. The host activity must implement OnEventEditEvent.
 */
public class EventEditFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, SelectAlarmDialog.AlarmChanged, SelectTagDialog.TagDialogListener {
    /**
     * The locale is read once when the class loads. The pattern gives the full weekday, the short
     * month and a two-digit day, such as "Monday Mar 05".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE LLL dd", Locale.getDefault());

    /**
     * The same key serves the fragment arguments and the saved state.
     */
    private static final String ARG_EVENT = "event";
    /**
     * Loader ids only have to be distinct within this fragment's LoaderManager.
     */
    private static final int LOADER_CALENDARS = 13;
    private static final int LOADER_TAGS = 14;
    private static final String DIALOG_ALARM = "alarm_dialog";
    private static final String DIALOG_TAGS = "tags_dialog";

    private EditText edtTitle;
    private Spinner spnCalendar;
    private CheckBox chkAllDay;
    private Button btnStartDate;
    private Button btnStartTime;
    private Button btnEndDate;
    private Button btnEndTime;
    private EditText edtLocation;
    private EditText edtDescription;
    private Button btnAlarm;
    private Spinner spnRepeating;
    private Button btnTags;

    private HTEvent event;
    /**
     * Chooses create or update in saveEvent and the action bar title.
     */
    private boolean isNew;
    /**
     * Empty until the calendars loader delivers. The spinner listener indexes this list, and
     * bindCalendars builds the spinner from it.
     */
    private List<HTCalendar> calendars = new ArrayList<>();
    private List<HTTag> allTags = new ArrayList<>();


    /* *********************************************************************************************
     * LIFECYCLE
     *********************************************************************************************/
    public EventEditFragment() {
        // Required empty public constructor
    }

    /**
     * A new event, with the default calendar, alarm and duration from AppData.
     */
    public static EventEditFragment newInstance() {
        return new EventEditFragment();
    }

    public static EventEditFragment newInstanceForEvent(HTEvent event) {
        EventEditFragment fragment = new EventEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments because it carries the edits made before the
        // fragment was recreated.
        if (savedInstanceState != null) {
            event = savedInstanceState.getParcelable(ARG_EVENT);
        } else if (getArguments() != null) {
            event = getArguments().getParcelable(ARG_EVENT);
        }
        // Only newInstanceForEvent sets arguments, and arguments survive recreation, so isNew
        // stays correct after a restore.
        isNew = getArguments() == null;
        // The fallback when neither source holds an event, which is the newInstance case on a
        // first start.
        if (event == null) {
            event = new HTEvent();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies typed text into event first; readForm does nothing if the view was never created.
        readForm();
        outState.putParcelable(ARG_EVENT, event);
    }


    /* *********************************************************************************************
     * MENU
     *********************************************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The item counts as handled even when saveEvent stops on an empty title.
            case R.id.menSave:
                saveEvent();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }


    /* *********************************************************************************************
     * VIEW
     *********************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Validate
        if (!(getActivity() instanceof OnEventEditEvent)) {
            // The check runs before any view is built, so a host without the interface fails at
            // once instead of at the cast in saveEvent.
            throw new RuntimeException("Activity containing EventEdit must implement OnEventEditEvent interface");
        }

        View view = inflater.inflate(R.layout.fragment_event_edit, container, false);
        // The host must also be a BaseActivity, or this cast throws.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(isNew ? R.string.event_create : R.string.event_edit);
        }

        edtTitle = (EditText) view.findViewById(R.id.edtTitle);
        spnCalendar = (Spinner) view.findViewById(R.id.spnCalendar);
        chkAllDay = (CheckBox) view.findViewById(R.id.chkAllDay);
        btnStartDate = (Button) view.findViewById(R.id.btnStartDate);
        btnStartTime = (Button) view.findViewById(R.id.btnStartTime);
        btnEndDate = (Button) view.findViewById(R.id.btnEndDate);
        btnEndTime = (Button) view.findViewById(R.id.btnEndTime);
        edtLocation = (EditText) view.findViewById(R.id.edtLocation);
        edtDescription = (EditText) view.findViewById(R.id.edtDescription);
        btnAlarm = (Button) view.findViewById(R.id.btnAlarm);
        spnRepeating = (Spinner) view.findViewById(R.id.spnRepeating);
        btnTags = (Button) view.findViewById(R.id.btnTags);

        btnStartDate.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);
        btnEndDate.setOnClickListener(this);
        btnEndTime.setOnClickListener(this);
        btnAlarm.setOnClickListener(this);
        btnTags.setOnClickListener(this);

        // The form is filled from event on every view creation; after a restore, event already
        // holds the text that readForm saved.
        edtTitle.setText(event.getTitle());
        edtDescription.setText(event.getDescription());
        edtLocation.setText(event.getLocation());
        chkAllDay.setChecked(event.isAllDay());
        // The listener is attached after setChecked, so setting the initial state does not trigger
        // a rebind.
        chkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                event.setAllDay(isChecked);
                bindTimes();
            }
        });
        // The repeating value doubles as the spinner position; an out-of-range value leaves the
        // spinner's default selection.
        if (event.getRepeating().getValue() < spnRepeating.getCount()) {
            spnRepeating.setSelection(event.getRepeating().getValue());
        }
        // Spinner also reports its initial selection, so after bindCalendars the event takes the
        // shown calendar's id, which is the first calendar when none matched.
        spnCalendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                event.setCalendarId(calendars.get(position).getIdentifier());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        bindTimes();
        bindAlarm();
        bindTags();

        // initLoader reuses a loader that already exists, so after recreation the data already
        // loaded is delivered again to onLoadFinished.
        getLoaderManager().initLoader(LOADER_CALENDARS, null, this);
        getLoaderManager().initLoader(LOADER_TAGS, null, this);
        return view;
    }

    private void bindTimes() {
        // Built on each call so the current 12/24-hour setting applies, giving "14:30" or "2:30
        // PM".
        SimpleDateFormat hourFormat = new SimpleDateFormat(AppData.is24HourFormat(getActivity()) ? "HH:mm" : "h:mm a", Locale.getDefault());
        btnStartDate.setText(dateFormat.format(event.getStartDate()));
        btnEndDate.setText(dateFormat.format(event.getEndDate()));
        btnStartTime.setText(hourFormat.format(event.getStartDate()));
        btnEndTime.setText(hourFormat.format(event.getEndDate()));
        // All-day events hide the time buttons but keep their stored hours, which come back when
        // the box is unchecked.
        int timeVisibility = event.isAllDay() ? View.GONE : View.VISIBLE;
        btnStartTime.setVisibility(timeVisibility);
        btnEndTime.setVisibility(timeVisibility);
    }

    private void bindAlarm() {
        btnAlarm.setText(event.getAlarm().toString());
    }

    private void bindTags() {
        List<String> names = new ArrayList<>();
        for (HTTag tag : event.getTags()) {
            names.add(tag.getName());
        }
        // Names joined in the event's tag order, such as "Work, Family".
        btnTags.setText(names.isEmpty() ? getString(R.string.event_tags_none) : TextUtils.join(", ", names));
    }

    private void bindCalendars() {
        List<String> names = new ArrayList<>();
        // Stays 0 when no calendar matches the event's id, so the spinner then shows the first
        // calendar.
        int selected = 0;
        for (int i = 0; i < calendars.size(); i++) {
            names.add(calendars.get(i).getDescription());
            if (calendars.get(i).getIdentifier().equals(event.getCalendarId())) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCalendar.setAdapter(adapter);
        spnCalendar.setSelection(selected);
    }


    /* *********************************************************************************************
     * DATA
     *********************************************************************************************/
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_CALENDARS:
                return new AllCalendarsLoader(getActivity());
            case LOADER_TAGS:
                return new AllTagsLoader(getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_CALENDARS:
                // The callbacks are raw, so the data is cast according to the loader id.
                calendars = (List<HTCalendar>) data;
                bindCalendars();
                break;
            case LOADER_TAGS:
                // Only stored; the tag picker receives whatever this list holds when it opens,
                // which is empty before the load finishes.
                allTags = (List<HTTag>) data;
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    private void readForm() {
        // edtTitle is null before onCreateView, and then event is left as it is.
        if (edtTitle == null) {
            return;
        }
        // The title is trimmed, so a title of only spaces becomes empty and is rejected by
        // saveEvent; description and location are kept as typed.
        event.setTitle(edtTitle.getText().toString().trim());
        event.setDescription(edtDescription.getText().toString());
        event.setLocation(edtLocation.getText().toString());
        // The spinner position indexes HTRepeating.values(), so the spinner entries must follow
        // the enum order.
        event.setRepeating(HTRepeating.values()[spnRepeating.getSelectedItemPosition()]);
    }

    private void saveEvent() {
        readForm();
        // For example, a title of "   " is trimmed to "" and gets the error; nothing is stored in
        // that case.
        if (event.getTitle().isEmpty()) {
            edtTitle.setError(getString(R.string.event_error_empty_title));
            return;
        }

        if (isNew) {
            // Only creation is logged, with "Form" as the source.
            EventContract.createEvent(event, getActivity());
            getAnalytics().logAddEvent("Form", event.getTitle(), 1);
        } else {
            EventContract.updateEvent(event, getActivity());
        }
        // The reminder follows the stored time.
        ScheduleTodayAndTomorrowAlarms.scheduleAlarms(getActivity());
        ((OnEventEditEvent) getActivity()).onEventSaved(event);
    }


    /* *********************************************************************************************
     * USER ACTIONS
     *********************************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartDate:
                pickDate(true);
                break;
            case R.id.btnEndDate:
                pickDate(false);
                break;
            case R.id.btnStartTime:
                pickTime(true);
                break;
            case R.id.btnEndTime:
                pickTime(false);
                break;
            case R.id.btnAlarm:
                SelectAlarmDialog.newInstance(event.getAlarm(), this).show(getFragmentManager(), DIALOG_ALARM);
                break;
            case R.id.btnTags:
                showTagPicker();
                break;
        }
    }

    private void pickDate(final boolean start) {
        final Calendar cal = Calendar.getInstance();
        // The picker opens on the current start or end date.
        cal.setTime(start ? event.getStartDate() : event.getEndDate());
        new HTDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date changes; cal keeps the hour and minute that the event already had.
                cal.set(year, month, dayOfMonth);
                setTime(start, cal.getTime());
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final boolean start) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(start ? event.getStartDate() : event.getEndDate());
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute change; the date and seconds come from the current
                // value.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                setTime(start, cal.getTime());
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), AppData.is24HourFormat(getActivity())).show();
    }

    /**
     * A new start moves the end with it, so the event keeps its length.
     */
    private void setTime(boolean start, Date time) {
        // The length is taken before either date changes. An event from 10:00 to 11:30 given a
        // 14:00 start gets a 15:30 end; changing only the end leaves the start where it is.
        long length = event.getEndDate().getTime() - event.getStartDate().getTime();
        if (start) {
            event.setStartDate(time);
            event.setEndDate(new Date(time.getTime() + length));
        } else {
            event.setEndDate(time);
        }
        bindTimes();
    }

    private void showTagPicker() {
        // The event's current tags are passed so the dialog can preselect them.
        SelectTagDialog.newInstanceForTags(allTags, event.getTags(), this).show(getFragmentManager(), DIALOG_TAGS);
    }

    @Override
    public void onTagsSelected(ArrayList<HTTag> tags, ArrayList<Boolean> selected, ArrayList<Boolean> newTags) {
        // The tag set is replaced with the entries checked in the dialog; tags and selected are
        // parallel lists matched by index.
        event.clearTags();
        for (int i = 0; i < tags.size(); i++) {
            if (selected.get(i)) event.addTag(tags.get(i));
        }
        bindTags();
    }

    /**
     * A cancelled tag dialog leaves the event's tags unchanged.
     */
    @Override
    public void onCancel() { }

    @Override
    public void onAlarmChanged(HTAlarmTime alarm) {
        // The new alarm is stored in event at once and saved with the rest of the event in
        // saveEvent.
        event.setAlarm(alarm);
        bindAlarm();
    }

    // Callbacks the hosting activity must implement
    public interface OnEventEditEvent {
        /**
         * Of these callbacks, this class itself calls only onEventSaved.
         */
        void onEventSaved(HTEvent event);
        void onEventDeleted(HTEvent event);
        void onClose();
        void onEditRequested(HTEvent event);
    }
}
