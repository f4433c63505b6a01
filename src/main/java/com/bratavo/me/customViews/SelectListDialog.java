/*
 * Shows a single-choice list, filled either from a string-array resource or from the "description"
 * column of a Cursor, with the given position preselected. Each constructor sets one source and
 * optionally an Item. That combination decides which of the four listener interfaces the host
 * activity must implement: onAttach casts for exactly that case, and the click handler calls the
 * matching one before dismissing. resource is an id handed back unchanged so one host can tell its
 * lists apart, and title is a string resource id.
 */
package com.bratavo.me.customViews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bratavo.me.R;
import com.bratavo.me.model.Item;
import com.bratavo.me.model.Task;

public class SelectListDialog extends DialogFragment{
	
	/**
	 * The WithItem variants also hand back the Item given to the constructor. In all of them,
	 * which is the clicked position in the list.
	 */
	public interface SelectArrayResourceListener{
		public void onSelectArrayResourceDone(int id, int arrayResource, int which);
	}
	public interface SelectCursorListener{
		public void onSelectCursorDone(int resource, Cursor cursor, int which);
	}
	public interface SelectArrayResourceListenerWithItem{
		public void onSelectArrayResourceDone(int id, int arrayResource, Item item, int which);
	}
	public interface SelectCursorListenerWithItem{
		public void onSelectCursorDone(int resource, Cursor cursor, Item item, int which);
	}
	
	SelectArrayResourceListener arrayResourceListener;
	SelectCursorListener cursorListener;
	SelectArrayResourceListenerWithItem arrayResourceListenerWithItem;
	SelectCursorListenerWithItem cursorListenerWithItem;
	
	/**
	 * A null cursor and an array_resource of 0 each mean that source is not used.
	 */
	Cursor myCursor = null;
	int array_resource = 0;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Also serves as the re-creation marker: 0 means the fragment came from the empty constructor.
	 */
	int title;
	int resource;
	int selected;
	Item myItem;
	
	public SelectListDialog(){}

	public SelectListDialog(int dialog_title, int resource, int array, int selected) {
		title = dialog_title;
		this.resource = resource; 
	    array_resource = array;
	    this.selected = selected;
	}
	/**
	 * The Task is stored as a plain Item, so after this the dialog treats it like any other Item.
	 */
	public SelectListDialog(int dialog_title, int resource, int array, Task item, int selected) {
		this.title = dialog_title;
		this.resource = resource; 
	    this.array_resource = array;
	    this.selected = selected;
	    this.myItem = item;
	}
	public SelectListDialog(int dialog_title, int resource, Cursor cursor, int selected) {
		title = dialog_title;
		this.resource = resource; 
	    this.myCursor = cursor;
	    this.selected = selected;
	}
	public SelectListDialog(int dialog_title, int resource, Cursor cursor, Item item, int selected) {
		this.title = dialog_title;
		this.resource = resource; 
	    this.myCursor = cursor;
	    this.selected = selected;
	    this.myItem = item;
	}
	/**
	 * Casts only for the source and Item combination that was set. A dialog with neither source
	 * casts nothing, and a failed cast is rethrown naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	if(myCursor != null && myItem == null)cursorListener = (SelectCursorListener) activity;
        	if(array_resource != 0 && myItem == null) arrayResourceListener = (SelectArrayResourceListener) activity;
        	if(myCursor != null && myItem != null)cursorListenerWithItem = (SelectCursorListenerWithItem) activity;
        	if(array_resource != 0 && myItem != null) arrayResourceListenerWithItem = (SelectArrayResourceListenerWithItem) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ");
        }
    }
	/**
	 * Only the array-resource path is fully saved here; myItem must be Serializable for
	 * putSerializable.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("title", title);
		outState.putInt("resource", resource);
		outState.putInt("array_resource", array_resource);
		outState.putInt("selected", selected);
		outState.putSerializable("myItem", myItem);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Re-created through the empty constructor: the fields come back from the saved state and the
		// listeners are taken again for them. A cursor is not kept, so a dialog fed by one comes back
		// with no rows.
		if(savedInstanceState != null && title == 0){
			title = savedInstanceState.getInt("title");
			resource = savedInstanceState.getInt("resource");
			array_resource = savedInstanceState.getInt("array_resource");
			selected = savedInstanceState.getInt("selected");
			myItem = (Item) savedInstanceState.getSerializable("myItem");
			onAttach(getActivity());
		}
		setDialogBuider();
		// Rows show the cursor's "description" column. which is the row position, and the host
		// gets the same cursor back so it can move to that row.
		if(myCursor != null)dialogBuilder.setSingleChoiceItems(myCursor,selected, "description", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(myItem == null)
            		cursorListener.onSelectCursorDone(resource, myCursor, which);
            	else 
            		cursorListenerWithItem.onSelectCursorDone(resource, myCursor, myItem, which);
            	dialog.dismiss();
			}
        });
		// which is the index into the array resource. The dialog closes right after the listener
		// returns.
		if(array_resource != 0)dialogBuilder.setSingleChoiceItems(array_resource, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(myItem == null)
            		arrayResourceListener.onSelectArrayResourceDone(resource, array_resource, which);
            	else 
            		arrayResourceListenerWithItem.onSelectArrayResourceDone(resource, array_resource, myItem, which);
            	dialog.dismiss();
			}
        });
		return dialogBuilder.show();
	}
	/**
	 * The Builder(Context, int) constructor that takes a theme exists from API 11, hence the
	 * annotation. Its theme is R.style.AlertDialogHT.
	 */
	@TargetApi(11)
	private void setDialogBuider()
	{		
		dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogHT);
		// Cancel only dismisses, so no listener hears about it.
		dialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
		// title is resolved as a string resource, so it must hold a valid id, including after it
		// is restored from the saved state.
		dialogBuilder.setTitle(this.getResources().getString(title));
	}
}
