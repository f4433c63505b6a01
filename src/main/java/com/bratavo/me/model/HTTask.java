/*
 * Holds one task of a to-do model, with its dates, estimates, flags, tags, subtasks and repeating
 * instances, and carries it between Android components as a Parcelable. New tasks get a temporary
 * id from TempIdMaker and a position just above or below static bounds that the field constructors
 * and setPosition keep widening. Subtasks and repeating instances point back to their owner by
 * storing its id in parentId or repeatParentId, where "0" means no owner. writeToParcel and the
 * Parcel constructor must handle fields in the same order; repeating instances are left out of the
 * parcel.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HTTask extends HTItem implements Parcelable {

    private String id;
    private String title;
    private int position;
    private boolean hasDueDate;
    private Date dueDate;
    private HTEnergy energy;
    private HTTime time;
    private HTRepeating repeating;
    private Date startDate;
    private HTNote note;
    private boolean flagged;
    private String description;
    /**
     * Id of the owning task; null and "0" both mean no parent, as hasParent checks.
     */
    private String parentId;
    /**
     * Filled by addSubtask or setSubtasks and parceled recursively, so each subtask's own subtasks
     * travel with it.
     */
    private ArrayList<HTTask> subtasks;
    private boolean done;
    private Date doneDate;
    private boolean scheduled;
    private Date reminderDate;
    private String label;
    private String detail;
    private List<HTTag> tags;
    private int sortOrder;
    private boolean expanded;
    private String repeatParentId;
    /**
     * Instances of a repeating task; never written to the parcel, so an unparceled task starts
     * with an empty list.
     */
    private ArrayList<HTTask> repeatingTasks;

    /**
     * Shared by every task in the process and, despite their names, hold positions rather than
     * ids; starting at -1 and 1 puts the first new task at position 0 whether pinned or not.
     */
    private static int maxTaskId = -1;
    private static int minTaskId = 1;

    public static final Creator<HTTask> CREATOR = new Creator<HTTask>() {
        @Override
        public HTTask createFromParcel(Parcel source) {
            return new HTTask(source);
        }

        @Override
        public HTTask[] newArray(int size) {
            return new HTTask[size];
        }
    };

    /**
     * Builds an undone task marked TO_CREATE, with "0" for parent and repeat parent, no dates and
     * zero estimates. Example with bounds max 4 and min -2: the delegated constructor records
     * position 4, which changes nothing; then an unpinned task moves to 5 and max becomes 5, while
     * a pinned one moves to -3 and min becomes -3.
     */
    public HTTask(String title, boolean pinned, String label, String detail) {
        this(TempIdMaker.generateId(), title, maxTaskId, false, null, HTEnergy.ZERO, HTTime.ZERO,
                HTRepeating.NEVER, null, null, false, "", "0", false, null, false, null, label,
                detail, 0, true, "0", Action.TO_CREATE);
        // pinned tasks go before all known positions, the others after them
        setPosition(pinned ? minTaskId - 1 : maxTaskId + 1);
    }

    /**
     * Copies every scalar field and shares the same Date, HTNote and tag objects with the source.
     * Tags go into a new list, so adding or clearing tags on one task leaves the other's list
     * alone; the copy starts with empty subtask and repeating-task lists.
     */
    public HTTask(HTTask task) {
        this(task.id, task.title, task.position, task.hasDueDate, task.dueDate, task.energy,
                task.time, task.repeating, task.startDate, task.note, task.flagged,
                task.description, task.parentId, task.done, task.doneDate, task.scheduled,
                task.reminderDate, task.label, task.detail, task.sortOrder, task.expanded,
                task.repeatParentId, task.getAction());
        this.tags = new ArrayList<>();
        tags.addAll(task.getTags());
    }

    /**
     * Takes label right after parentId, unlike the full constructor where it follows reminderDate,
     * and passes an empty detail.
     */
    public HTTask(String id, String title, int position, boolean hasDueDate, Date dueDate,
            HTEnergy energy, HTTime time, HTRepeating repeating, Date startDate, HTNote note,
            boolean flagged, String description, String parentId, String label, boolean done, Date doneDate, boolean scheduled,
            Date reminderDate, int sortOrder, boolean expanded, String repeatParentId,
            Action action) {
        this(id, title, position, hasDueDate, dueDate, energy, time, repeating, startDate, note,
                flagged, description, parentId, done, doneDate, scheduled, reminderDate, label, "",
                sortOrder, expanded, repeatParentId, action);
    }

    /**
     * Full constructor that the other non-Parcel constructors end in; it also widens the static
     * position bounds with the given position.
     */
    public HTTask(String id, String title, int position, boolean hasDueDate, Date dueDate,
                  HTEnergy energy, HTTime time, HTRepeating repeating, Date startDate, HTNote note,
                  boolean flagged, String description, String parentId, boolean done, Date doneDate,
                  boolean scheduled, Date reminderDate, String label, String detail, int sortOrder,
                  boolean expanded, String repeatParentId, Action action) {

        this.id = id;
        this.title = title;
        this.position = position;
        this.hasDueDate = hasDueDate;
        this.dueDate = dueDate;

        // Null estimates and a null repeat rule fall back to ZERO and NEVER, so these three fields
        // leave this constructor non-null.
        this.energy = energy != null ? energy : HTEnergy.ZERO;
        this.time = time != null ? time : HTTime.ZERO;
        this.repeating = repeating != null ? repeating : HTRepeating.NEVER;

        this.startDate = startDate;
        this.note = note;
        this.flagged = flagged;
        this.description = description;
        this.parentId = parentId;
        this.done = done;
        this.doneDate = doneDate;
        this.scheduled = scheduled;
        this.reminderDate = reminderDate;
        this.label = label;
        this.detail = detail;
        this.sortOrder = sortOrder;
        this.expanded = expanded;
        this.repeatParentId = repeatParentId;
        setAction(action);

        // Lists start empty; subtasks and repeating instances are attached afterwards through
        // addSubtask and addRepeatingTask.
        subtasks = new ArrayList<>();
        repeatingTasks = new ArrayList<>();
        tags = new ArrayList<>();

        updateIdBounds(position);
    }


    // keeps track of the highest and lowest positions seen so far
    private static void updateIdBounds(int pos) {
        maxTaskId = Math.max(maxTaskId, pos);
        minTaskId = Math.min(minTaskId, pos);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Also widens the static bounds, so moving a task to 10 raises maxTaskId to at least 10 for
     * every later new task.
     */
    public void setPosition(int position) {
        this.position = position;
        updateIdBounds(position);
    }

    public boolean hasDueDate() {
        return hasDueDate;
    }

    /**
     * Passing false drops any stored date, so right after this call a false flag comes with a null
     * dueDate.
     */
    public void setDueDate(boolean hasDueDate, Date dueDate) {
        this.hasDueDate = hasDueDate;
        if (hasDueDate) {
            this.dueDate = dueDate;
        } else {
            this.dueDate = null;
        }
    }

    public Date getDueDate() {
        return dueDate;
    }

    public HTEnergy getEnergy() { return energy; }

    public void setEnergy(HTEnergy energy) { this.energy = energy; }

    public HTTime getTime() { return time; }

    public void setTime(HTTime time) { this.time = time; }

    public HTRepeating getRepeating() {  return repeating; }

    public void setRepeating(HTRepeating repeating) {  this.repeating = repeating; }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public HTNote getNote() { return note; }

    public void setNote(HTNote note) { this.note = note; }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Treats both null and "0" as no parent; "0" is what the new-task constructor stores.
     */
    public boolean hasParent() {
        return parentId != null && !parentId.equals("0");
    }

    /**
     * Appends without a duplicate check and links the subtask back by this task's current id. The
     * due date is copied only when this task has one and the subtask has none, so a subtask's own
     * date is kept.
     */
    public void addSubtask(HTTask subtask) {
        subtasks.add(subtask);
        subtask.setParentId(this.id);
        if (this.hasDueDate && subtask.dueDate == null) {
            subtask.setDueDate(true, this.dueDate);
        }
    }

    /**
     * Matches through equals, that is by id, and removes the first match; the removed subtask
     * keeps its parentId.
     */
    public boolean removeSubtask(HTTask subtask) { return subtasks.remove(subtask); }

    public List<HTTask> getSubtasks() {
        return subtasks;
    }

    public boolean hasSubtasks() {
        return subtasks != null && subtasks.size() > 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isDone() {
        return done;
    }

    public Date getDoneDate() {
        return doneDate;
    }

    /**
     * A second call keeps the first done date; nothing in this class sets done back to false.
     */
    public void markDone() {
        if (!done) {
            done = true;
            doneDate = new Date();
        }
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public Date getReminderDate() {return reminderDate; }

    public void setReminderDate(Date reminderDate) {
        this.reminderDate = reminderDate;
    }

    /**
     * Creates the list on demand so a task whose tags field is null can still take tags.
     */
    public void addTag(HTTag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }

    public List<HTTag> getTags() { return this.tags; }

    public void clearTags() {
        if (tags != null) {
            tags.clear();
        }
    }

    /**
     * Counts occurrences from the start date up to now, stepping by the Calendar field that
     * getFrequency returns; the start itself counts when it is in the past. Example, daily, start
     * 09:00 two days ago, now 08:00: two days ago and yesterday are before now, today's 09:00 is
     * not, giving 2. A future start gives 0; a non-NEVER rule needs a non-null start date.
     */
    public int countMissedRepeats() {
        int missedRepeats = 0;
        if (getRepeating() != HTRepeating.NEVER) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getStartDate());
            while (calendar.getTime().before(now)) {
                missedRepeats++;
                calendar.add(getRepeating().getFrequency(), 1);
            }
        }
        return missedRepeats;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setRepeatParentId(String repeatParentId) {
        this.repeatParentId = repeatParentId;
    }

    public String getRepeatParentId() {
        return repeatParentId;
    }

    public boolean hasRepeatParent() {
        return !repeatParentId.equals("0");
    }

    public void addRepeatingTask(HTTask repeatingTask) {
        repeatingTasks.add(repeatingTask);
        repeatingTask.setRepeatParentId(this.id);
    }

    public boolean hasRepeatingTasks() {
        return repeatingTasks != null && repeatingTasks.size() > 0;
    }

    public HTTask getRepeatingTask(int positon) { return repeatingTasks.get(positon); }

    public int getRepeatingTaskCount() { return repeatingTasks.size(); }

    public HTTask getNextRepeatingTask() {

        // Fails fast for a NEVER rule or an empty instance list, so callers check
        // hasRepeatingTasks before calling.
        if (getRepeating() == HTRepeating.NEVER || repeatingTasks.size() <= 0) {
            throw new IllegalStateException("This tasks with id " + getId() + " doesn't have repeating tasks");
        }
        // finds the next repeating task that is not done and which date is ealier (is the next one to do)
        HTTask nextTask = getRepeatingTask(0);
        // Element 0 is the starting candidate. A later instance replaces it only when that
        // instance is not done and the candidate is done or starts later. Every instance's start
        // date must be non-null.
        for (int i = 1; i < getRepeatingTaskCount(); i++) {

            HTTask task = getRepeatingTask(i);
            // Example with instances A done, B open starting day 5, C open starting day 3: B
            // replaces A because A is done, then C replaces B because it starts earlier, so C is
            // returned. If every instance is done, element 0 is returned.
            if (!task.isDone() && (nextTask.isDone() || task.getStartDate().before(nextTask.getStartDate()))) {
                nextTask = task;
            }
        }

        return nextTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Dates go as epoch milliseconds and enums as ordinals, both with -1 for null, so
        // reordering enum constants changes what an existing parcel decodes to.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeByte(this.hasDueDate ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dueDate != null ? this.dueDate.getTime() : -1);
        dest.writeInt(this.energy == null ? -1 : this.energy.ordinal());
        dest.writeInt(this.time == null ? -1 : this.time.ordinal());
        dest.writeInt(this.repeating != null ? this.repeating.ordinal() : -1);
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeParcelable(this.note, 0);
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeString(this.description);
        dest.writeString(this.parentId);
        dest.writeTypedList(this.subtasks);
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
        dest.writeLong(this.doneDate != null ? this.doneDate.getTime() : -1);
        dest.writeByte(this.scheduled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.reminderDate != null ? this.reminderDate.getTime() : -1);
        dest.writeString(this.label);
        dest.writeString(this.detail);
        dest.writeList(this.tags);
        dest.writeString(this.repeatParentId);
        dest.writeInt(this.sortOrder);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        dest.writeInt(getAction() == null ? -1 : getAction().ordinal());
    }

    /**
     * Reads fields in writeToParcel order. Unlike the field constructors, a -1 ordinal leaves
     * energy, time or repeating null instead of ZERO or NEVER, and the static position bounds are
     * not updated.
     */
    protected HTTask(Parcel in) {

        this.id = in.readString();
        this.title = in.readString();
        this.position = in.readInt();
        this.hasDueDate = in.readByte() != 0;
        long tmpDueDate = in.readLong();
        this.dueDate = tmpDueDate == -1 ? null : new Date(tmpDueDate);
        int tmpEnergy = in.readInt();
        this.energy = tmpEnergy == -1 ? null : HTEnergy.values()[tmpEnergy];
        int tmpTime = in.readInt();
        this.time = tmpTime == -1 ? null : HTTime.values()[tmpTime];
        int tmpRepeating = in.readInt();
        this.repeating = tmpRepeating == -1 ? null : HTRepeating.values()[tmpRepeating];
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        this.note = in.readParcelable(HTNote.class.getClassLoader());
        this.flagged = in.readByte() != 0;
        this.description = in.readString();
        this.parentId = in.readString();
        this.subtasks = in.createTypedArrayList(HTTask.CREATOR);
        this.done = in.readByte() != 0;
        long tmpDoneDate = in.readLong();
        this.doneDate = tmpDoneDate == -1 ? null : new Date(tmpDoneDate);
        this.scheduled = in.readByte() != 0;
        long tmpAlarm = in.readLong();
        this.reminderDate = tmpAlarm == -1 ? null : new Date(tmpAlarm);
        this.label = in.readString();
        this.detail = in.readString();
        this.tags = in.readArrayList(HTTag.class.getClassLoader());
        this.repeatParentId = in.readString();
        this.sortOrder = in.readInt();
        this.expanded = in.readByte() != 0;
        int tmpAction = in.readInt();
        setAction(tmpAction == -1 ? null : Action.values()[tmpAction]);
        this.repeatingTasks = new ArrayList<>();
    }

    @Override
    public boolean equals(Object another) {

        // Compares ids only, so two tasks with the same id are equal whatever their other fields;
        // the other task's id must be non-null.
        return another != null && another instanceof HTTask && ((HTTask) another).getId().equals(id);
    }

    /**
     * Replaces contents in place, keeping the same list object; unlike addSubtask it neither sets
     * the new subtasks' parentId nor copies the due date.
     */
    public void setSubtasks(List<HTTask> subtasks) {
        this.subtasks.clear();
        this.subtasks.addAll(subtasks);
    }

    public void setTags(List<HTTag> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }
}
