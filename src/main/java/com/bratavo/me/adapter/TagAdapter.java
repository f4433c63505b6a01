/*
 * Lists tags from a cursor as rows with a checkbox and lets the user pick some of them. Picks are
 * kept in an ArrayList of Tag objects and matched to rows by description. bindView ticks and
 * colours a row when its description appears in that list, and the click listener toggles the row
 * and adds to or removes from the same list. The constructor stores the caller's list itself, so
 * the caller sees every change; setSelectedItems swaps in another list.
 */
package com.bratavo.me.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavo.me.R;
import com.bratavo.me.model.Tag;

import java.util.ArrayList;

public class TagAdapter extends CursorAdapter {
    /**
     * These point at the views of the row bound most recently and are overwritten on each bindView
     * call.
     */
    TextView tagDescription;
    CheckBox cb;
    RelativeLayout tag_row;
	private Cursor items;
	private Context context;
	/**
	 * Tags the user has picked, compared with rows by description only.
	 */
	private ArrayList<Tag> selectedItems;
    private static final String TAG = "TagAdapter";
	
	public TagAdapter(Context context, Cursor c, ArrayList<Tag> selectedItems) {
		super(context, c);
		this.items = c;
		this.context = context;
		this.selectedItems = selectedItems;
	}
	

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

	
	
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    	View myView;
    	myView = LayoutInflater.from(context).inflate(R.layout.tag_row, null);

    	return myView;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        final String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        
        tagDescription = (TextView) view.findViewById(R.id.tag_description);
        Boolean shouldBeChecked = false;
        // Every selected tag is compared with the row, and any match ticks it; duplicate entries
        // still give a single tick.
        for (Tag selectedItem : selectedItems) {
        	if (selectedItem.getDescription().equals(description)) {
        		Log.d(TAG, "coincidiendo "+selectedItem.getDescription() + "->" + description);
				shouldBeChecked = true;
			}
        }

        // Index 0 is the unselected text colour and index 1 the selected one.
        int[] colors = new int[] {
        	context.getResources().getColor(R.color.light_grey),
        	context.getResources().getColor(R.color.light_blue)
        }; 
		cb = (CheckBox) view.findViewById(R.id.tag_check);
        cb.setChecked(shouldBeChecked);
        tagDescription.setTextColor((shouldBeChecked) ? colors[1] : colors[0]);        

        
        tagDescription.setText(description);
        // The whole row takes the click, not just the checkbox.
        view.setOnClickListener(tag_listener);
	}
	
    // Toggles a tag row; at most six tags can be selected
    private View.OnClickListener tag_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	CheckBox cb = (CheckBox) v.findViewById(R.id.tag_check);
        	TextView description = (TextView) v.findViewById(R.id.tag_description);
        	
        	// The current state is read from the row's checkbox, so the view rather than the
        	// cursor decides whether this click selects or deselects.
        	if (cb.isChecked()) {
        		cb.setChecked(false);
        		description.setTextColor(context.getResources().getColor(R.color.light_grey));
        		// Removes the entries whose description equals the text shown on the row.
        		for (int i = 0; i < selectedItems.size(); i++) {
        			if (selectedItems.get(i).getDescription().equals(description.getText().toString())) {
        				selectedItems.remove(selectedItems.get(i));
        			}
				}
        		
        	}else{
        		// With six tags already picked, the click leaves the box unticked and the list
        		// unchanged.
        		if(selectedItems.size() < 6){
        			cb.setChecked(true);
        			description.setTextColor(context.getResources().getColor(R.color.light_blue));
        			// The new Tag is built from the displayed description alone.
        			selectedItems.add(new Tag(description.getText().toString()));
        		}
        	}
        }
    };


	/**
	 * Returns the cursor given to the constructor.
	 */
	public Cursor getItems() {
		return items;
	}

	public ArrayList<Tag> getSelectedItems() {
		return selectedItems;
	}


	public void setSelectedItems(ArrayList<Tag> selectedItems) {
		this.selectedItems = selectedItems;
	}

}
