/*
 * Builds an AlertDialog around a DatePicker that starts at myDate, with limits, title and
 * quick-date buttons chosen by the type string. onAttach takes the host activity as the listener.
 * The Set and Clear buttons report the type and this fragment back to it, and the host then reads
 * the chosen date through getMyDatePicker and any task it passed in through getMyTask.
 * onCreateDialog must call setDialogBuider before the type branches, because those branches set
 * the title on the builder it creates.
 */
package com.bratavo.me.customViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.bratavo.me.R;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Task;
import com.bratavo.me.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker fragment whose state comes from the constructor fields; type, the dates and the tasks
 * are also kept in the saved instance state so the dialog survives re-creation. type selects the title,
 * limits and buttons, and is passed back to the listener so one activity can tell several date
 * dialogs apart.
 */
public class SelectDateDialog extends DialogFragment{
	
	/**
	 * Both callbacks receive the dialog's type as dateName. Done comes from the Set button. Clear
	 * comes from the Clear button, which is offered only when type is not one of the two event
	 * types.
	 */
	public interface SelectDateListener{
		public void onSelectDateDone(String dateName, DialogFragment datePicker);
		public void onSelectDateClear(String dateName, DialogFragment datePicker);
	}
	
	/**
	 * Replaced on each onCreateDialog. The value is read only through getMyDatePicker, because
	 * init is given no change listener.
	 */
	DatePicker myDatePicker;
	SelectDateListener mListener;

	/**
	 * Recreated by setDialogBuider on every onCreateDialog, so titles set in one build do not
	 * carry over.
	 */
	AlertDialog.Builder dialogBuilder;
	
	Button today;
	Button tomorrow;
	Button twoDays;
	Button nextWeek;

	String type;
	Date myDate;
	/**
	 * Read only in the eventToDate branch, where it becomes the picker's lower bound, so that type
	 * needs a non-null limit.
	 */
	Date myDateLimit;
	/**
	 * The parent's due and schedule dates bound the picker. In the start and event branches, the
	 * child's due date also takes part in the upper bound.
	 */
	Task parentTask;
	Task childTask;
	
	/**
	 * Not used to build the dialog; it is carried through re-creation so the host can get it back
	 * from getMyTask.
	 */
	Task myTask;
	
	/**
	 * Used when the fragment is re-created; type stays null, which tells onCreateDialog to restore
	 * every field from the saved state.
	 */
	public SelectDateDialog(){}
	
	public SelectDateDialog(String type, Date date){
		this.type = type;
		this.myDate = date;
	}
	public SelectDateDialog(String type, Date date, Date myDateLimit){
		this.type = type;
		this.myDate = date;
		this.myDateLimit = myDateLimit;
	}	
	/**
	 * The Items are cast to Task here, so passing an Item that is not a Task fails at construction
	 * with a ClassCastException.
	 */
	public SelectDateDialog(String type, Date date, Item parentTask, Item childTask){
		this.type = type;
		this.myDate = date;
		this.parentTask = (Task)parentTask;
		this.childTask = (Task)childTask;
	}
	public SelectDateDialog(String type, Date date, Task myTask){
		this.type = type;
		this.myDate = date;
		this.myTask = myTask;
	}
	public SelectDateDialog(String type, Date date, Date myDateLimit, Task myTask){
		this.type = type;
		this.myDate = date;
		this.myDateLimit = myDateLimit;
		this.myTask = myTask;
	}	
	public SelectDateDialog(String type, Date date, Item parentTask, Item childTask, Task myTask){
		this.type = type;
		this.myDate = date;
		this.parentTask = (Task)parentTask;
		this.childTask = (Task)childTask;
		this.myTask = myTask;
	}
	
	/**
	 * The host activity must implement SelectDateListener. Otherwise the cast fails and is
	 * rethrown with the activity's toString in the message.
	 */
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            mListener = (SelectDateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ");
        }
    }
	/**
	 * Each value must be Serializable to go through putSerializable, so Task has to be
	 * Serializable for this to compile.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("type", type);
		outState.putSerializable("myDate", myDate);
		outState.putSerializable("myDateLimit", myDateLimit);
		outState.putSerializable("parentTask", parentTask);
		outState.putSerializable("childTask", childTask);
		outState.putSerializable("myTask", myTask);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		
		// Restores only when type is still null. A fragment that still holds its constructor
		// fields keeps them and ignores the bundle.
		if(savedInstanceState != null && type == null){
			type = savedInstanceState.getString("type");
			myDate = (Date) savedInstanceState.getSerializable("myDate");
			myDateLimit = (Date) savedInstanceState.getSerializable("myDateLimit");
			parentTask = (Task) savedInstanceState.getSerializable("parentTask");
			childTask = (Task) savedInstanceState.getSerializable("childTask");
			myTask = (Task) savedInstanceState.getSerializable("myTask");
		}
		
		// The picker opens on myDate, which must be non-null because Calendar.setTime reads its
		// time.
		Calendar c = Calendar.getInstance();
		c.setTime(myDate);
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		
		// Today's year, month and day are taken once when the dialog is built, and the quick
		// buttons count from them, not from the picked date.
		Calendar c2 = Calendar.getInstance();
		final int yearToday = c2.get(Calendar.YEAR);
		final int monthToday = c2.get(Calendar.MONTH);
		final int dayToday = c2.get(Calendar.DAY_OF_MONTH);
		
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.due_date_dialog, null);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			contentView.findViewById(R.id.hideIfLessThanHoney).setVisibility(View.GONE);
		
		setDialogBuider();
		
		myDatePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
		today = (Button) contentView.findViewById(R.id.button_due_today);
		tomorrow = (Button) contentView.findViewById(R.id.button_due_tomorrow);
		nextWeek = (Button) contentView.findViewById(R.id.button_due_nextweek);

		// Passing null means no change callback; the host reads the value from the picker when Set
		// is pressed.
		myDatePicker.init(year, month, day, null);

		// For due dates the lower bound is today. With a parent task, its due date caps the range
		// unless it is "0000-00-00". If the parent is scheduled (getScheduled() == 1), its
		// schedule date replaces today as the lower bound, since that setMinDate runs second.
		if(type.equals("due")){
			dialogBuilder.setTitle(R.string.duedate_dialog_title);
			Date date = DateUtils.getTodayDate();
			myDatePicker.setMinDate(date.getTime());
			if(parentTask instanceof Task){
				if(!parentTask.getDue().equals("0000-00-00"))
					myDatePicker.setMaxDate((DateUtils.getDateFromString(parentTask.getDue())).getTime());
				if(parentTask.getScheduled() == 1)
					myDatePicker.setMinDate((DateUtils.getDateFromString(parentTask.getSchedule())).getTime());
			}
		}
		// The upper bound is the smallest of the parent's schedule, the parent's due and the
		// child's due, and it is applied only when that minimum is above 0. The lower bound is
		// today, set again after the max.
		if(type.equals("start")){
			dialogBuilder.setTitle(R.string.startdate_dialog_title);
			Date date = DateUtils.getTodayDate();
			myDatePicker.setMinDate(date.getTime());
			if(parentTask instanceof Task){
				long min = DateUtils.getMinOfThreeDates((DateUtils.getDateFromString(parentTask.getSchedule())).getTime(), 
														(DateUtils.getDateFromString(parentTask.getDue())).getTime(), 
														(DateUtils.getDateFromString(childTask.getDue())).getTime());
				if(min>0)myDatePicker.setMaxDate(min);
				myDatePicker.setMinDate(date.getTime());
			}
		}
		// Same as start, except the lower bound is myDateLimit instead of today.
		if(type.equals("eventToDate")){
			dialogBuilder.setTitle(R.string.startdate_dialog_title);
			Date date = myDateLimit;
			myDatePicker.setMinDate(date.getTime());
			if(parentTask instanceof Task){
				long min = DateUtils.getMinOfThreeDates((DateUtils.getDateFromString(parentTask.getSchedule())).getTime(), 
														(DateUtils.getDateFromString(parentTask.getDue())).getTime(), 
														(DateUtils.getDateFromString(childTask.getDue())).getTime());
				if(min>0)myDatePicker.setMaxDate(min);
				myDatePicker.setMinDate(date.getTime());
			}
		}
		if(type.equals("eventFromDate")){
			dialogBuilder.setTitle(R.string.startdate_dialog_title);
			Date date = DateUtils.getTodayDate();
			myDatePicker.setMinDate(date.getTime());
			if(parentTask instanceof Task){
				long min = DateUtils.getMinOfThreeDates((DateUtils.getDateFromString(parentTask.getSchedule())).getTime(), 
														(DateUtils.getDateFromString(parentTask.getDue())).getTime(), 
														(DateUtils.getDateFromString(childTask.getDue())).getTime());
				if(min>0)myDatePicker.setMaxDate(min);
				myDatePicker.setMinDate(date.getTime());
			}
		}

		DateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
		String strDate = sdf.format(myDate);
		// For the two event types the title built above is overwritten with myDate in the pattern
		// weekday, month, day, year (for example "Mon, Jan 06, 2025").
		if(type.equals("eventFromDate") || type.equals("eventToDate"))dialogBuilder.setTitle(strDate);
			
		dialogBuilder.setView(contentView);
		// Event types relabel the first two buttons so they jump to today+1 and today+2. The other
		// types keep them as today and today+1.
		if(type.equals("eventFromDate") || type.equals("eventToDate")){
			today.setText(R.string.tomorrow);
			today.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDatePicker.init(yearToday, monthToday, dayToday+1, null);
				}
			});
			tomorrow.setText(R.string.two_days);
			tomorrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDatePicker.init(yearToday, monthToday, dayToday+2, null);
				}
			});
		}else{
			today.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDatePicker.init(yearToday, monthToday, dayToday, null);
				}
			});
			tomorrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDatePicker.init(yearToday, monthToday, dayToday+1, null);
				}
			});
		}
		
		// In every type this button jumps to seven days after today, not seven days after the
		// picked date.
		nextWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDatePicker.init(yearToday, monthToday, dayToday+7, null);
			}
		});

		// show() both creates and displays the dialog, and the shown instance is what the fragment
		// manages.
		return dialogBuilder.show();
	}
	/**
	 * Set is always added. Clear is left out for eventToDate and eventFromDate. type must already
	 * be non-null when this runs.
	 */
	private void setDialogBuider()
	{
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mListener.onSelectDateDone(type, SelectDateDialog.this);
			}
		});
		if(!type.equals("eventToDate") && !type.equals("eventFromDate")){
			dialogBuilder.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mListener.onSelectDateClear(type, SelectDateDialog.this);
				}
			});
		}
	}
	public DatePicker getMyDatePicker()
	{
		return myDatePicker;
	}
	public Task getMyTask()
	{
		return myTask;
	}
}
