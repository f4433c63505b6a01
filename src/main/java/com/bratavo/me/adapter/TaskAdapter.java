/*
 * Shows a flat list of Task objects, choosing one of three row layouts for each: completed tasks,
 * subtasks whose subtask field is not "0", and top-level tasks. getView inflates the layout on
 * first use and caches the looked-up views in a ViewHolder on the row's tag. It then fills in the
 * title, the star, the quick-panel button and a coloured subtitle for due, overdue or completion
 * dates. remove and insert edit the parentTask list in place and trigger a redraw.
 */
package com.bratavo.me.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavo.me.R;
import com.bratavo.me.listener.TaskEditListener;
import com.bratavo.me.model.Task;
import com.bratavo.me.preferences.SettingsData;
import com.bratavo.me.utils.DateUtils;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
	
    /**
     * Values returned by getItemViewType; the list keeps recycled views separately for each, which
     * is why getViewTypeCount returns 3.
     */
    static final int TYPE_PARENT = 0;
    static final int TYPE_CHILDREN = 1;
    static final int TYPE_COMPLETED = 2;

	private String TAG = "TASK ADAPTER";
		
	private EnhancedListView myList;
	private ArrayList<Task> parentTask;
	private HashMap<Task, List<Task>> childTask;
	/**
	 * Counts tasks with starred equal to 1, worked out once in the four-argument constructor;
	 * later edits to the list leave it unchanged.
	 */
	public int totalFavTasks = 0;
    Context context;
    Fragment fragment;
	
    SettingsData settings;
	private boolean multiMode;

	private HashSet<Integer> checkedItems;

	public TaskAdapter(Context context, Fragment fragment, ArrayList<Task> parentTask, HashMap<Task, List<Task>> childTask, EnhancedListView myList) {
		this.context = context;
		this.fragment = fragment;
		this.parentTask = parentTask;
		this.childTask = childTask;
		this.myList = myList;
		checkedItems = new HashSet<Integer>();
		// getCount and getItem read parentTask, so this loop relies on the fields assigned above.
		for (int i = 0; i < this.getCount(); i++) {
			if(getItem(i).getStarred() == 1) totalFavTasks++;
		}
	}
    
	/**
	 * This constructor leaves fragment null, and getView passes that null fragment on to
	 * TaskEditListener.
	 */
	public TaskAdapter(Context context, ArrayList<Task> parentTask, HashMap<Task, List<Task>> childTask, EnhancedListView myList) {
		this.context = context;
		this.parentTask = parentTask;
		this.childTask = childTask;
		this.myList = myList;
		checkedItems = new HashSet<Integer>();
	}
	
    @Override
    public int getItemViewType(int position) {
        // Completed overrides subtask, so a completed subtask returns TYPE_COMPLETED.
        int type = TYPE_PARENT;
        if (!getItem(position).getSubtask().equals("0")) type = TYPE_CHILDREN;
        if (getItem(position).getCompleted() == 1) type = TYPE_COMPLETED;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
		
	/**
	 * Empties the backing list without notifying, so the list is not redrawn until something else
	 * calls notifyDataSetChanged.
	 */
	public void clear() {
		parentTask.clear();
	}
	
	public void remove(int position) {
		parentTask.remove(position);
		notifyDataSetChanged();
	}
	
	public void insert(int position, Task item){
		parentTask.add(position, item);
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return parentTask.size();
    }

    @Override
    public Task getItem(int position) {
        return parentTask.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change when rows move.
        return false;
    }
    
	private class ViewHolder {
		TextView titleView;
		LinearLayout taskContent;
		ImageButton taskDetails;
		TextView subtitle;
		/**
		 * Position of the task last bound to this row.
		 */
		int position;
	}  
    
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
    	
		int starred = 0;
		int dued = 0;
		String due = "0000-00-00";
    	int overdue = 0;
    	String title = "";
    	String repeating = "";

        int type = getItemViewType(position);
        ViewHolder holder;
		
		// A recycled view already has the right layout, because the list only hands back views of
		// the same type.
		if (view == null) {
		    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    switch (type) {
              case TYPE_PARENT:
            	view = infalInflater.inflate(R.layout.task_parent_row, null);
                break;
              case TYPE_CHILDREN:
            	view = infalInflater.inflate(R.layout.task_child_row, null);
            	break;
              case TYPE_COMPLETED:
                  view = infalInflater.inflate(R.layout.task_row_completed, null);
                  break;
            	
            }
		    
		    holder = new ViewHolder();
		    holder.taskDetails = (ImageButton) view.findViewById(R.id.task_options);
	        holder.subtitle =(TextView) view.findViewById(R.id.task_subtitle);
	        holder.titleView =(TextView) view.findViewById(R.id.task_title);
	        holder.taskContent = (LinearLayout) view.findViewById(R.id.task_content);

	        
		    view.setTag(holder);
		    
		} else {
			holder = (ViewHolder) view.getTag();
		  }
		

		Task todoItem = getItem(position);
		title = todoItem.getTitle();
        starred = todoItem.getStarred();
        dued = todoItem.getDued();
		due = todoItem.getDue();
        overdue = todoItem.getOverdue();
        repeating = todoItem.getRepeatingDate();
        // A task without an id leaves taskID empty instead of failing.
        String taskID = "";
        try {
        	taskID = todoItem.getId().toString();
		} catch (NullPointerException e) {}
        
		
      // Settings are read again for every row, so a change to the quick-panel preference shows on
      // the next redraw.
      settings = new SettingsData(context);
      if(settings.getEnableQuickPanel()){

      	holder.taskDetails.setVisibility(View.VISIBLE);
      	holder.taskDetails.setOnClickListener(new TaskEditListener(position, taskID, fragment, context));      		
      } else {
      	holder.taskDetails.setVisibility(View.INVISIBLE);
      }
        
		if(starred == 0) view.findViewById(R.id.star_icon).setVisibility(View.GONE);
		else view.findViewById(R.id.star_icon).setVisibility(View.VISIBLE);        
      
		Date today = DateUtils.getTodayDate();
		Date repeatingDate = DateUtils.getDateFromString(repeating);
		
        
        // Completed tasks skip the due logic and show their completion date instead.
        if (type != TYPE_COMPLETED) {
	        
	    	// Checks run in order: overdue count, then an explicit due date, then a repeating date
	    	// equal to today; e.g. overdue 3 shows the plural overdue text even when a due date is
	    	// set.
	    	if (overdue > 0) {
				String txtDueDate = context.getResources().getQuantityString(R.plurals.taskovertimes, overdue, overdue);
			    holder.subtitle.setTextColor(context.getResources().getColor(R.color.overdue));
		        holder.subtitle.setText(txtDueDate);
	    	} else if(!due.equals("0000-00-00")) { 
	    		
				Date dueDate = DateUtils.getDateFromString(due);
				String txtDueDate = DateUtils.getStringDueDate(context, dueDate);
				
				// A due date equal to today gets the due-today colour, a later one the due colour,
				// and an earlier one the overdue colour.
				if(today.equals(dueDate)) {
				    holder.subtitle.setTextColor(context.getResources().getColor(R.color.duetoday));
			        holder.subtitle.setText(txtDueDate);
				} else {
					if(today.before(dueDate)) {
						holder.subtitle.setTextColor(context.getResources().getColor(R.color.due));
						holder.subtitle.setText(txtDueDate);
		    		} else {
	        			holder.subtitle.setTextColor(context.getResources().getColor(R.color.overdue));
	    				holder.subtitle.setText(txtDueDate);
		    		}
		    	}
			} else if (today.equals(repeatingDate)) {
			    holder.subtitle.setTextColor(context.getResources().getColor(R.color.duetoday));
		        holder.subtitle.setText(context.getResources().getString(R.string.taskduetoday));
			}
	
			// The subtitle is hidden only with no due flag, no overdue count and no repeat today.
			// A title under 50 characters then gets 10dp left and 8dp top padding, with 0.5 added
			// before truncating to pixels; at density 2 that is 20 and 16 pixels.
			if (dued == 0 && overdue == 0 && !today.equals(repeatingDate)) {
			 	float scale = context.getResources().getDisplayMetrics().density;
			 	if(title.length() < 50) holder.titleView.setPadding((int)(10 * scale + 0.5f), (int)(8 * scale + 0.5f), 0, 0); 
			    holder.subtitle.setVisibility(View.INVISIBLE);		    
			} else {
			    holder.subtitle.setVisibility(View.VISIBLE);
			}
        
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            // Shows the completion date, parsed and reformatted through DateUtils with the pattern
            // given.
            holder.subtitle.setText(DateUtils.getDateToString(DateUtils.getDateFromString(this.getItem(position).getCompletedDate()), "dd-MM-yyy"));
            holder.subtitle.setTextColor(context.getResources().getColor(R.color.due));
        }

        holder.position = position;

		 holder.titleView.setText(parentTask.get(position).getTitle());

        return view;
    }
    
    
    @Override
	public boolean areAllItemsEnabled () {
    	// Returning false makes the list ask isEnabled for each position, which BaseAdapter
    	// answers with true.
    	return false;
    }
       
	@Override
	public boolean isEmpty () {
		// Always reports non-empty, so the list never switches to an empty view for this adapter.
		return false;
	}
	
}
