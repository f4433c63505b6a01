/*
 * Shows Task objects as an expandable list: each entry of parentTask is a group, and its children
 * are the list that childTask maps it to. Group rows take the top-level or subtask layout from the
 * task's subtask field, and child rows always use the subtask layout. Both kinds of row are filled
 * by fillView, which sets the title, star, click listeners and a due or overdue subtitle. remove
 * and insert change only parentTask, so a task added as a group needs its own entry in childTask
 * before its children can be counted.
 */
package com.bratavo.me.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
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
import java.util.List;

public class TaskAdapterExpandable extends BaseExpandableListAdapter {
	
		private String TAG = "TASK ADAPTER";	
		
		private ArrayList<Task> parentTask;
		private HashMap<Task, List<Task>> childTask;
		private Cursor items;
		/**
		 * fillView increments this for every starred row it binds, so the count grows each time a
		 * starred row is drawn again.
		 */
		public int totalFavTasks = 0;
	    Context context;
	    
		
	    SettingsData settings;

	
	
	
	/**
	 * Stores the caller's lists themselves, so changes made through remove and insert show in
	 * them.
	 */
	public TaskAdapterExpandable(Context context, ArrayList<Task> parentTask, HashMap<Task, List<Task>> childTask, EnhancedListView myList) {
		this.context = context;
		this.parentTask = parentTask;
		this.childTask = childTask;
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
    public int getGroupCount() {
        return parentTask.size();
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
		// Looks up the group's task in childTask through Task's equals and hashCode; an empty list
		// gives a group with no children.
		return childTask.get(parentTask.get(groupPosition)).size();
    }
 
    @Override
    public Task getGroup(int groupPosition) {
        return parentTask.get(groupPosition);
    }
 
    @Override
    public Task getChild(int groupPosition, int childPosition) {
        return childTask.get(parentTask.get(groupPosition)).get(childPosition);
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
 
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		
		if (view == null) {
		    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // The layout is chosen by subtask when inflating. Recycled views match it through
		    // getGroupType.
		    if(this.getGroup(groupPosition).getSubtask().equals("0")) view = infalInflater.inflate(R.layout.task_parent_row, null);
		    else view = infalInflater.inflate(R.layout.task_child_row, null);
		}
		// Groups pass childIndex 0, which fillView does not use on the parent path.
		view = fillView("parent", groupPosition, 0, view);
        return view;
    }
    
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Returns 0 for a top-level task and 1 for a subtask, the same test getGroupView applies
        // when inflating.
        return this.getGroup(groupPosition).getSubtask().equals("0") ? 0 : 1;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
 
    }
    
    @Override
    public void onGroupCollapsed(int groupPosition) {
 
    }
    

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
			if (view == null) {
		    LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    view = infalInflater.inflate(R.layout.task_child_row, null);
		}
		view = fillView("child", groupPosition, childPosition, view);
        return view;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable.
        return false;
    }
    
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Every child gets combined id 0, and getCombinedGroupId does the same for groups.
        return 0;
    }
    
    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
    
    
    @Override
	public boolean areAllItemsEnabled () {
    	return false;
    }
       
	@Override
	public boolean isEmpty () {
		return false;
	}
	
    /**
     * Binds one task to a row: the type "parent" reads getGroup(parentIndex), and any other string
     * reads getChild(parentIndex, childIndex).
     */
    private View fillView(String type, int parentIndex, int childIndex, View view) {
    	
		int starred = 0;
		int dued = 0;
    	int overdue = 0;
		String due = "0000-00-00";
    	String title = "";
		String taskID = "";

    	
	    view.findViewById(R.id.task_content);
    	
    	ImageButton taskDetails = (ImageButton) view.findViewById(R.id.task_options);
        TextView subtitle =(TextView) view.findViewById(R.id.task_subtitle);
        TextView titleView =(TextView) view.findViewById(R.id.task_title);

		if(type.equals("parent")) {
			starred = this.getGroup(parentIndex).getStarred();
			dued = this.getGroup(parentIndex).getDued();
			due = this.getGroup(parentIndex).getDue();
	        overdue = this.getGroup(parentIndex).getOverdue();
	        title = this.getGroup(parentIndex).getTitle();
	         taskID = this.getGroup(parentIndex).getId().toString();
		} else {
			starred = this.getChild(parentIndex, childIndex).getStarred();
			dued = this.getChild(parentIndex, childIndex).getDued();
			due = this.getChild(parentIndex, childIndex).getDue();
	        overdue = this.getChild(parentIndex, childIndex).getOverdue();
	        title = this.getChild(parentIndex, childIndex).getTitle();
	        taskID = this.getChild(parentIndex, childIndex).getId().toString();
		}
		
        if(starred == 1) totalFavTasks++;
        
        // The row and the quick-panel button both get listeners built from the group index, so a
        // child row passes its parent's position.
        view.setOnClickListener(new TaskEditListener(parentIndex, taskID, context));

        settings = new SettingsData(context);
        if(settings.getEnableQuickPanel()){

        	taskDetails.setVisibility(View.VISIBLE);
        	taskDetails.setOnClickListener(new TaskEditListener(parentIndex, taskID, context));      		
        } else {
        	taskDetails.setVisibility(View.INVISIBLE);
        }
        
		titleView.setText(title);
		
		if(starred == 0) view.findViewById(R.id.star_icon).setVisibility(View.GONE);
		else view.findViewById(R.id.star_icon).setVisibility(View.VISIBLE);        
      
		// Subtitle visibility depends only on dued and overdue. With both 0, a title under 50
		// characters gets 10dp left and 8dp top padding; at density 1.5 that is 15 and 12 pixels
		// after adding 0.5 and truncating.
		if (dued == 0 && overdue == 0) {
			 	float scale = context.getResources().getDisplayMetrics().density;
			 	if(title.length() < 50) titleView.setPadding((int)(10 * scale + 0.5f), (int)(8 * scale + 0.5f), 0, 0); 
         		subtitle.setVisibility(View.INVISIBLE);		    
         	} else {
         		subtitle.setVisibility(View.VISIBLE);
         }        

		// An overdue count takes precedence over the due date; a due of 0000-00-00 means no date
		// and leaves the subtitle text unchanged.
		if (overdue > 0) {
			String txtDueDate = context.getResources().getQuantityString(R.plurals.taskovertimes, overdue, overdue);
		    subtitle.setTextColor(context.getResources().getColor(R.color.overdue));
	        subtitle.setText(txtDueDate);
    	} else if(!due.equals("0000-00-00")) { 
			Date dueDate = DateUtils.getDateFromString(due);
			Date today = DateUtils.getTodayDate();
			String txtDueDate = DateUtils.getStringDueDate(context, dueDate);
			
			// Today counts as upcoming here: a task due today shows the due colour, and one due
			// yesterday shows the overdue colour.
			if(today.before(dueDate) || today.equals(dueDate)) {
				subtitle.setTextColor(context.getResources().getColor(R.color.due));
				subtitle.setText(txtDueDate);
    		} else {
    			subtitle.setTextColor(context.getResources().getColor(R.color.overdue));
				subtitle.setText(txtDueDate);
    		}
    	}        

		
        return view;
    }
	
	
	
}
