/*
 * Holds one task record with its scheduling, repetition, tag and note data, and takes its _id from
 * Item. deserializeTask turns a JSON string into a Task in two passes: Gson fills fields by name,
 * then each known key is copied again through its setter. hasSubTasks and updateRepeating query
 * TaskTable for rows whose subtask or repeatingTask column equals this task's id text, so both
 * rely on MongoId.toString. setDataFrom and updateRepeating move data between a master task and
 * the repeating copies that point at it.
 */
package com.bratavo.me.model;

import android.content.Context;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bratavo.me.database.TaskTable;
import com.bratavo.me.model.util.MongoId;
import com.bratavo.me.model.util.Note;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task extends Item {
	private static final long serialVersionUID = 1L;
	private int position;
	private int overposition;
	private String list;
	private int completed;
	private String completedDate;
	private String title;
	private String description;
	private int starred;
	private int energy;
	private int time;
	private String due;
	private int dued;
	private int overdue;
	private String schedule;
	private int scheduled;
	private String selected;
	private int repeating;
	private String repeatingDate;
	private int ends;
	private int times;
	private String ondate;
	private int interval;
	private ArrayList<String> byday;
	private int monthly;	
	private ArrayList<Tag> tags;
	private String subtask;
	private int order;
	private int advanced;
	
	private String repeatingTask;
	private String creationDate;
	private String postponed;
	private Note note;
	private int action;

	
	

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * Fills every String field with a value: dates with the placeholder 0000-00-00, and subtask
	 * and repeatingTask with "0". Only byday, tags and note stay null.
	 */
	public Task(){
		position= 0;
		overposition= 0;
		list= "";
		completed= 0;
		completedDate= "0000-00-00";
		title= "";
		description= "";
		starred= 0;
		energy= 0;
		time= 0;
		due= "0000-00-00";
		dued= 0;
		overdue= 0;
		schedule= "0000-00-00";
		scheduled= 0;
		selected= "";
		repeating= 0;
		repeatingDate= "0000-00-00";
		ends= 0;
		times= 0; 
		ondate= "0000-00-00";
		interval= 0;
		monthly= 0;

		subtask= "0"; 
		repeatingTask= "0";
		creationDate= "0000-00-00";

		postponed= "0000-00-00";
		order= 0;
		action = 0;
		
		
	}
	/**
	 * Sets only the id and title. The other String fields stay null rather than taking the
	 * placeholders written by the no-argument constructor, and the ints stay 0.
	 */
	public Task(MongoId id, String sTitle){
		this._id = id;
		this.title =sTitle;
	}
	
	//Getters and Setters
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOverposition() {
		return overposition;
	}

	public void setOverposition(int overposition) {
		this.overposition = overposition;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(String completedDate) {
		this.completedDate = completedDate;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStarred() {
		return starred;
	}

	public void setStarred(int starred) {
		this.starred = starred;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getDue() {
		return due;
	}

	public void setDue(String due) {
		this.due = due;
	}

	public int getDued() {
		return dued;
	}

	public void setDued(int dued) {
		this.dued = dued;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public int getScheduled() {
		return scheduled;
	}

	public void setScheduled(int scheduled) {
		this.scheduled = scheduled;
	}

	public ArrayList getTags() {
		return tags;
	}

	public void setTags(ArrayList tags) {
		this.tags = tags;
	}

	
	/**
	 * Returns the stored selected text, not a boolean.
	 */
	public String isSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public int getOverdue() {
		return overdue;
	}

	public void setOverdue(int overdue) {
		this.overdue = overdue;
	}

	public int getRepeating() {
		return repeating;
	}

	public void setRepeating(int repeating) {
		this.repeating = repeating;
	}

	public String getRepeatingDate() {
		return repeatingDate;
	}

	public void setRepeatingDate(String repeatingDate) {
		this.repeatingDate = repeatingDate;
	}

	public int getEnds() {
		return ends;
	}

	public void setEnds(int ends) {
		this.ends = ends;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getOndate() {
		return ondate;
	}

	public void setOndate(String ondate) {
		this.ondate = ondate;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public ArrayList getByday() {
		return byday;
	}

	public void setByday(ArrayList byday) {
		this.byday = byday;
	}

	public int getMonthly() {
		return monthly;
	}

	public void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	public String getSubtask() {
		return subtask;
	}

	public void setSubtask(String subtask) {
		this.subtask = subtask;
	}

	
	public String getRepeatingTask() {
		return repeatingTask;
	}

	public void setRepeatingTask(String repeatingTask) {
		this.repeatingTask = repeatingTask;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getPostponed() {
		return postponed;
	}

	public void setPostponed(String postponed) {
		this.postponed = postponed;
	}

	public Note getNote() {
		return note;
	}

	/**
	 * Stores the array's JSON text in a new Note. The JSONObject overload does the same for an
	 * object.
	 */
	public void setNote(JSONArray note) {
		this.note = new Note(note);
	}

	public void setNote(JSONObject note) {
		this.note = new Note(note);
	}
	
	/**
	 * Keeps the given instance, so updateRepeating leaves the master and its copies sharing one
	 * Note object in memory.
	 */
	public void setNote(Note note) {
		this.note = note;
	}
	
	public int getAdvanced() {
		return advanced;
	}

	public void setAdvanced(int advanced) {
		this.advanced = advanced;
	}
	
	/**
	 * Set data of the new task onThe master task
	 * @param myTask
	 */
	public Task setDataFrom(Task myTask){
		// Needs this task to have an id. Its text goes into a fresh MongoId, so the returned task
		// does not hold this task's id object.
		String _id = this._id.toString();
		
		// No copy is made: myTask itself is changed and returned, so the caller's object now
		// carries this task's id.
		Task newMaster = myTask;
		newMaster.setId(new MongoId(_id));
		newMaster.setRepeating(myTask.getRepeating());
		// Resets repeatingTask to "0", the constructor default. The copies found by
		// updateRepeating hold their master's id there instead.
		newMaster.setRepeatingTask("0");
		return newMaster;
	}
	
	public boolean hasSubTasks(Context context){
		boolean response = false;
		// With no id there is nothing to match, so the result stays false.
		if(this.getId()!=null){
			// sqlEscapeString quotes the id as an SQL literal. Every row whose subtask column
			// equals it is loaded, and any match makes the result true.
			List <Task> subTasks = TaskTable.get(context, "subtask="+DatabaseUtils.sqlEscapeString(this.getId().toString()));
			if (subTasks.size() > 0){
				response = true;
			}
			
		}
		return response;
	}

	public static Task deserializeTask(Gson gson, String task){
		Task nTask = new Task();
		JsonParser parser = new JsonParser();
		// Parses the text once into a tree, so the same object feeds both Gson's mapping and the
		// explicit key reads below. Malformed JSON, or JSON that is not an object, throws here.
		JsonObject obj = parser.parse(task).getAsJsonObject();
		
		
		// Gson builds the task through the public no-argument constructor, so keys missing from
		// the JSON keep that constructor's placeholder values.
		nTask = gson.fromJson(obj, Task.class);
		
		// Read without a has check, so a JSON object that lacks list fails with a
		// NullPointerException.
		nTask.setList(obj.get("list").getAsString());
		// Each optional key that is present is written again through its setter, with getAsString
		// or getAsInt converting the value. A value of the wrong shape, such as an object where a
		// number is expected, throws.
		if(obj.has("description")){
			nTask.setDescription(obj.get("description").getAsString());
		}
		if(obj.has("title")){
			nTask.setTitle(obj.get("title").getAsString());
		}
		if(obj.has("position")){
			nTask.setPosition(obj.get("position").getAsInt());
		}
		if(obj.has("overposition")){
			nTask.setOverposition(obj.get("overposition").getAsInt());
		}
		if(obj.has("completed")){
			nTask.setCompleted(obj.get("completed").getAsInt());
		}
		if(obj.has("completedDate")){
			nTask.setCompletedDate(obj.get("completedDate").getAsString());
		}
		if(obj.has("starred")){
			nTask.setStarred(obj.get("starred").getAsInt());
		}
		if(obj.has("energy")){
			nTask.setEnergy(obj.get("energy").getAsInt());
		}
		if(obj.has("time")){
			nTask.setTime(obj.get("time").getAsInt());
		}
		if(obj.has("due")){
			nTask.setDue(obj.get("due").getAsString());
		}
		if(obj.has("dued")){
			nTask.setDued(obj.get("dued").getAsInt());
		}
		if(obj.has("overdue")){
			nTask.setOverdue(obj.get("overdue").getAsInt());
		}
		if(obj.has("schedule")){
			nTask.setSchedule(obj.get("schedule").getAsString());
		}
		if(obj.has("scheduled")){
			nTask.setScheduled(obj.get("scheduled").getAsInt());
		}
		if(obj.has("repeating")){
			nTask.setRepeating(obj.get("repeating").getAsInt());
		}
		if(obj.has("repeatingDate")){
			nTask.setRepeatingDate(obj.get("repeatingDate").getAsString());
		}
		if(obj.has("ends")){
			nTask.setEnds(obj.get("ends").getAsInt());
		}
		if(obj.has("times")){
			nTask.setTimes(obj.get("times").getAsInt());
		}
		if(obj.has("ondate")){
			nTask.setOndate(obj.get("ondate").getAsString());
		}
		if(obj.has("interval")){
			nTask.setInterval(obj.get("interval").getAsInt());
		}
		if(obj.has("monthly")){
			nTask.setMonthly(obj.get("monthly").getAsInt());
		}

		if(obj.has("subtask")){
			nTask.setSubtask(obj.get("subtask").getAsString());
		}
		if(obj.has("repeatingTask")){
			nTask.setRepeatingTask(obj.get("repeatingTask").getAsString());
		}
		if(obj.has("creationDate")){
			nTask.setCreationDate(obj.get("creationDate").getAsString());
		}
		
		// When note is absent, the task gets a Note holding the text [] instead of keeping a null
		// note. A note that is present stays as Gson mapped it.
		if(!obj.has("note")){
			nTask.setNote(new JSONArray());
		}
		if(obj.has("advanced")){
			nTask.setAdvanced(obj.get("advanced").getAsInt());
		}
		// Keys with no explicit copy above, such as tags, byday, selected, postponed and order,
		// keep whatever Gson mapped.
		return nTask;
		
	}
	
	/**
	 * Update all the repeating tasks with the data of the master
	 * @param context
	 */
	public void updateRepeating(Context context){
		ArrayList <Task> repeatingList;
		// Loads every row whose repeatingTask column equals this task's escaped id. Unlike
		// hasSubTasks, this does not check for a null id first.
		repeatingList = (ArrayList <Task>) TaskTable.get(context,"repeatingTask = "+DatabaseUtils.sqlEscapeString(this.getId().toString()));
		Task tmpTask;
		// Copies title, description, note, tags, list, energy and time onto each copy and saves it
		// with updateElement. The copies' dates, completion and repetition fields stay as stored.
		for(Task repTask : repeatingList){
			tmpTask = repTask;
			tmpTask.setTitle(this.getTitle());
			tmpTask.setDescription(this.getDescription());
			// The note and the tag list are assigned by reference, so every copy in memory shares
			// this task's objects.
			tmpTask.setNote(this.getNote());
			tmpTask.setTags(this.getTags());
			tmpTask.setList(this.getList());
			tmpTask.setEnergy(this.getEnergy());
			tmpTask.setTime(this.getTime());
			TaskTable.updateElement(tmpTask, context);
		}
		
	}
	
	
	
}
