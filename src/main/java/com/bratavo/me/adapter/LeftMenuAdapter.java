/*
 * Feeds a cursor of menu rows into a list, inflating one of two row layouts according to each
 * row's isStack column. Each row is filled with its description, a due-count badge and, when its
 * icon column names one of four smart lists, a matching icon. newView picks the layout through
 * getViewType, and getItemViewType maps the same choice to 0 or 1 so recycled rows keep their
 * layout. getItem reads from the adapter's own items reference, which updateMenu replaces, while
 * getItemViewType and bindView go through the base adapter's cursor.
 */
package com.bratavo.me.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavo.me.R;
import com.bratavo.me.model.List;
import com.bratavo.me.model.util.MongoId;

public class LeftMenuAdapter extends SimpleCursorAdapter {
	/**
	 * Return values of getViewType; an isStack value of zero gives LIST, any other value gives
	 * STACK.
	 */
	static final int LIST = 1;
    static final int STACK = 2;
	
	/**
	 * Cursor that getItem reads; it is set by the constructor and replaced by updateMenu,
	 * separately from the cursor the base class holds.
	 */
	private Cursor items;
	
	public LeftMenuAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.items = c;
	}
    
	/**
	 * Points getItem at a new cursor and asks the list to redraw; the base adapter's cursor is
	 * left as it was.
	 */
	public void updateMenu(Cursor myCursor){
		this.items = myCursor;
		notifyDataSetChanged();
	}

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows above it are added or
        // removed.
        return position;
    }
	@Override
    public List getItem(int position) {
    	// Builds a fresh List model from the _id, description, icon and position columns; a
    	// missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
    	List myList = new List();
    	MongoId id = new MongoId();
		// moveToFirst followed by move(position) reaches the row that many steps past the first,
		// e.g. position 3 lands on the fourth row.
		items.moveToFirst();
    	items.move(position);
        id.setId(items.getString(items.getColumnIndexOrThrow("_id")));
        myList.setId(id);
        myList.setDescription(items.getString(items.getColumnIndexOrThrow("description")));
        myList.setIcon(items.getString(items.getColumnIndexOrThrow("icon")));
        myList.setPosition(items.getInt(items.getColumnIndexOrThrow("position")));
    	return myList;
    }
	
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    	View myView;
    	// Any value other than LIST or STACK falls back to the plain row layout.
    	switch (getViewType(cursor)) {
        case LIST:
        	myView = LayoutInflater.from(context).inflate(R.layout.menu_row, null);
            break;
        case STACK:
        	myView = LayoutInflater.from(context).inflate(R.layout.menu_row_stack, null);
            break;
        default:
        	myView = LayoutInflater.from(context).inflate(R.layout.menu_row, null);
            break;
    	}
    	return myView;
	}

    public int getViewType(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndexOrThrow("isStack")) == 0) ? LIST : STACK;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // The list recycles a row only into a row of the same layout: 0 for LIST, 1 for STACK.
    @Override
    public int getItemViewType(int position) {
        // Moves the base cursor to the row before reading isStack, and leaves the cursor at that
        // row afterwards.
        getCursor().moveToPosition(position);
        return getViewType(getCursor()) - LIST;
    }

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void bindView(View view, Context context, Cursor cursor) {
		// A new holder is built on every bind and is not stored on the view, so the three view
		// lookups run each time.
		ViewHolder holder = new ViewHolder();
        holder.titleView =(TextView)view.findViewById(R.id.list_title);
        holder.dueView = (TextView) view.findViewById(R.id.list_dued);
        holder.imageView = (ImageView) view.findViewById(R.id.menu_image);

        // The overdue column feeds the overdue badge and the due column the today badge.
        final int due = cursor.getInt(cursor.getColumnIndexOrThrow("overdue"));
        final int tomorrow = cursor.getInt(cursor.getColumnIndexOrThrow("due"));
        final String smartList = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        
        // Visibility is reset first because a recycled row may still show the icon and title from
        // the row it held before.
        holder.imageView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.VISIBLE);
        
		holder.titleView.setText(
        		cursor.getString(
        				cursor.getColumnIndexOrThrow("description")
        		)
        );
		
		holder.titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));		

		
		// Overdue wins: overdue 2 with due 5 shows 2 on the overdue shape, overdue 0 with due 5
		// shows 5 on the today shape, and both 0 hides the badge.
		if(due > 0) {
			holder.dueView.setVisibility(View.VISIBLE);
			holder.dueView.setText(Integer.toString(due));
			holder.dueView.setBackgroundResource(R.drawable.overdue_shape);
		} else if(tomorrow > due) {
			holder.dueView.setVisibility(View.VISIBLE);
			holder.dueView.setText(Integer.toString(tomorrow));
			holder.dueView.setBackgroundResource(R.drawable.today_shape);
		} else {
			holder.dueView.setVisibility(View.GONE);
		}
		
		// Rows whose icon is inbox, today, upcoming or calendar show the matching drawable with a
		// regular-weight title; any other icon keeps the light title and no image.
		if(smartList.equals("inbox")){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));		
			holder.imageView.setBackgroundResource(R.drawable.inbox);
		}
		
		
		if(smartList.equals("today")) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));		
			holder.imageView.setBackgroundResource(R.drawable.today);
		}
		
	    if (smartList.equals("upcoming")) {
	    	holder.imageView.setVisibility(View.VISIBLE);
	    	holder.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));		
	    	holder.imageView.setBackgroundResource(R.drawable.upcoming);
		}
	    
	    if (smartList.equals("calendar")) {
	    	holder.imageView.setVisibility(View.VISIBLE);
	    	holder.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));		
	    	holder.imageView.setBackgroundResource(R.drawable.calendar);
		}
        
        // The activated state is only checked on API 13 and above; an activated row gets the
        // regular title, and the sidebar colour replaces the badge shape set above.
        if (Build.VERSION.SDK_INT >= 13) {
	        if (view.isActivated()) {
	        	holder.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
	        	holder.dueView.setBackgroundColor(context.getResources().getColor(R.color.sidebar_back));
	        }
        }
        
	}
	
	
	/**
	 * Groups the three views that bindView looks up for one row.
	 */
	private class ViewHolder {
	    TextView dueView;
	    ImageView imageView;
	    TextView titleView;
	}
}
