/*
 * Models a task list that owns its top-level tasks (with subtasks nested under them), child lists,
 * display flags and per-list overdue and due-today counters. Every constructor that takes an
 * order, and setOrder, widen a class-wide order range, so HTList(String) can place a new list
 * after every order seen so far in this process. addTask and setIdentifier keep each task's label
 * equal to this list's identifier. The recordDueToday and recordOverdue methods are fed tasks one
 * at a time and bump counters that start at zero and are never reset. Parceling carries the scalar
 * fields and tasks but not child lists or counters.
 */
package com.bratavo.me.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bratavo.me.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HTList extends HTItem implements Parcelable {

    /**
     * Highest order passed through updateRange so far, shared by all instances; starting at -1
     * makes the first HTList(String) get order 0.
     */
    private static int maxPosition = -1;
    /**
     * Lowest order seen so far; starting at 1 means it never rises above 1.
     */
    private static int minPosition = 1;

    private String identifier;
    private String title;
    private int order;
    private boolean deleted;
    private boolean stack;
    private String stackId;
    private Action action;
    private boolean fixed;
    private String icon;
    private int overdueCount;
    private int dueTodayCount;
    private boolean open;

    private List<HTTask> tasks;
    private List<HTList> subLists;

    /**
     * Does not touch the shared order range and leaves every other field at its default, including
     * a null identifier.
     */
    @Deprecated
    public HTList() {
        tasks = new ArrayList<>();
        subLists = new ArrayList<>();
    }

    public HTList(String title) {
        // Takes the next order after the largest seen, for example 5 when lists with orders 0 to 4
        // already exist, and that call widens the range so the next new list gets 6.
        this("", title, maxPosition + 1, false, false, "", false, "", false);
        // Set after construction so the temporary id is also pushed onto tasks, though none exist
        // yet at this point.
        setIdentifier(TempIdMaker.generateId());
    }

    public HTList(String identifier, String title, int order, boolean deleted, boolean stack, String stackId, boolean fixed, String icon, boolean open) {
        this(identifier, title, order, deleted, stack, stackId, Action.DEFAULT, fixed, icon, open);
        tasks = new ArrayList<>();
        subLists = new ArrayList<>();
    }

    public HTList(String identifier, String title, int order, boolean deleted, boolean stack, String stackId, Action action, boolean fixed, String icon, boolean open) {
        this.identifier = identifier;
        this.title = title;
        this.order = order;
        this.deleted = deleted;
        this.stack = stack;
        this.stackId = stackId;
        this.action = action;
        this.fixed = fixed;
        this.icon = icon;
        this.open = open;
        dueTodayCount = 0;
        overdueCount = 0;
        updateRange(order);
        tasks = new ArrayList<>();
        subLists = new ArrayList<>();
    }

    /**
     * Copies only the scalar fields; tasks and child lists start empty, counters start at zero,
     * and the source's order is fed into the shared range again.
     */
    public HTList(HTList htList) {
        this(htList.getIdentifier(), htList.getTitle(), htList.getOrder(), htList.deleted, htList.isStack(), htList.stackId, htList.getAction(), htList.isFixed(), htList.getIcon(), htList.isOpen());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        // Relabels every top-level task so it keeps pointing at this list after the id changes.
        for (HTTask task : tasks) {
            task.setLabel(identifier);
        }
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
        updateRange(order);
    }

    /**
     * Static, so each list's order affects the range for all lists, including lists later
     * discarded.
     */
    private static void updateRange(int position) {
        maxPosition = Math.max(maxPosition, position);
        minPosition = Math.min(minPosition, position);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isStack() {
        return stack;
    }

    public boolean hasStackId() {
        return !TextUtils.isEmpty(stackId);
    }

    public String getStackId() {
        return stackId;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void setAction(Action action) {
        this.action = action;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<HTTask> getTasks() {
        return tasks;
    }

    public HTTask getTask(int position) {
        return tasks.get(position);
    }

    public int getTaskCount() {
        // Null check because setTasks may store a null list; addTask rebuilds one in that case.
        return tasks == null ? 0 : tasks.size();
    }

    public void clearTasks() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    public void addTask(HTTask task) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        // A task with a parent is attached under the first top-level task whose id matches its
        // parent id; if none matches, the task is not stored in this list, but its detail and
        // label below are still set.
        if (task.hasParent()) {
            for (HTTask parent : tasks) {
                if (task.getParentId().equals(parent.getId())) {
                    parent.addSubtask(task);
                    break;
                }
            }
        } else {
            tasks.add(task);
        }

        // Stamps the task with this list's title and identifier whether it ended up top-level,
        // nested or unattached.
        task.setDetail(getTitle());
        task.setLabel(this.getIdentifier());
    }

    public void removeTask(HTTask task) {
        if (tasks != null) {
            // Asks each top-level task whose id equals the task's parent id to drop it as a
            // subtask, then also removes it from the top level in case it was stored there.
            for (HTTask parent : tasks) {
                if (parent.getId().equals(task.getParentId())) {
                    parent.removeSubtask(task);
                }
            }
            tasks.remove(task);
        }
    }

    public int getSubListCount() {
        return subLists.size();
    }

    public void addSubList(HTList subList) {
        if (subLists == null) {
            subLists = new ArrayList<>();
        }
        subLists.add(subList);
    }

    public List<HTList> getSubLists() {
        return subLists;
    }

    public HTList getSubList(int position) {
        return subLists.get(position);
    }

    public boolean hasSubLists() {
        return subLists != null && subLists.size() > 0;
    }

    public void recordDueToday(HTTask task) {
        // Counts only unfinished top-level tasks whose due date is exactly the start of today,
        // since Date.equals compares milliseconds; a due time later in the day does not count.
        if (!task.isDone() && !task.hasParent() && task.hasDueDate() && task.getDueDate() != null && task.getDueDate().equals(TimeUtils.getStartOfToday())) {
            this.incrementDueToday();
        }
    }

    public void recordOverdue(HTTask task) {
        if (!task.isDone() && !task.hasParent()) {
            // A task due before the start of today counts once and returns, so a task with both a
            // past date and missed repeats is never counted twice.
            if (task.hasDueDate() && task.getDueDate().before(TimeUtils.getStartOfDay(new Date()))) {
                this.incrementOverdue();
                return;
            }
            // Otherwise a repeating task counts as overdue when it has missed at least one repeat.
            if (task.getRepeating() != HTRepeating.NEVER && task.countMissedRepeats() > 0) {
                this.incrementOverdue();
            }
        }
    }

    public void incrementDueToday() {
        dueTodayCount++;
    }

    public int getDueTodayCount() {
        return dueTodayCount;
    }

    public void incrementOverdue() {
        overdueCount += 1;
    }

    public int getOverdueCount() {
        return overdueCount;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o != null && o instanceof HTList) {
            HTList candidate = (HTList) o;
            String id = candidate.getIdentifier();
            // Lists compare by identifier alone; a list with a null identifier equals nothing, not
            // even itself.
            equals = this.identifier != null && this.identifier.equals(id);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the identifier.
        return identifier == null ? 0 : identifier.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.title);
        dest.writeInt(this.order);
        // Booleans are written as single bytes, 1 for true and 0 for false, and read back as
        // nonzero.
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.stack ? (byte) 1 : (byte) 0);
        dest.writeString(this.stackId);
        // A null action is written as -1; otherwise its ordinal, so both ends must share the same
        // Action constant order.
        dest.writeInt(this.action == null ? -1 : this.action.ordinal());
        dest.writeByte(this.fixed ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeByte((byte) (open ? 1 : 0));
        // Child lists and the two counters are not written.
        dest.writeTypedList(tasks);
    }

    /**
     * Reads the parcel directly, so the shared order range is not widened, counters are zero and
     * subLists starts empty.
     */
    protected HTList(Parcel in) {
        this.identifier = in.readString();
        this.title = in.readString();
        this.order = in.readInt();
        this.deleted = in.readByte() != 0;
        this.stack = in.readByte() != 0;
        this.stackId = in.readString();
        int tmpAction = in.readInt();
        // Maps the stored ordinal back through Action.values(), with -1 restoring null.
        this.action = tmpAction == -1 ? null : Action.values()[tmpAction];
        this.fixed = in.readByte() != 0;
        this.icon = in.readString();
        this.open = in.readByte() != 0;
        this.tasks = in.createTypedArrayList(HTTask.CREATOR);
        this.subLists = new ArrayList<>();
    }

    public static final Creator<HTList> CREATOR = new Creator<HTList>() {
        @Override
        public HTList createFromParcel(Parcel source) {
            return new HTList(source);
        }

        @Override
        public HTList[] newArray(int size) {
            return new HTList[size];
        }
    };

    /**
     * Stores the given list itself, so later changes to it show up here and a null list is
     * allowed.
     */
    public void setTasks(List<HTTask> tasks) {
        this.tasks = tasks;
    }

    public void setSubLists(List<HTList> subLists) {
        this.subLists = subLists;
    }
}
