/*
 * Pages five StackFragments over the same list, each built with a different focus filter, and maps
 * page indexes to tab icons. It also keeps that shared list in step with edits: tasks and
 * sub-lists are added, replaced or removed among its sub-lists. Setting a non-null list posts a
 * StackLoaded event on the application bus. Page index and tab index are the same number, so
 * getCount, getItem and getIconResource must change together.
 */
package com.bratavo.me.ui.stack;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.list.focusfilter.ActiveFilter;
import com.bratavo.me.ui.list.focusfilter.CompletedFilter;
import com.bratavo.me.ui.list.focusfilter.DuedFilter;
import com.bratavo.me.ui.list.focusfilter.ProgrammedFilter;
import com.bratavo.me.ui.list.focusfilter.StarredFilter;

import java.util.List;

public class FocusBarAdapter extends FragmentStatePagerAdapter {

    private HTList list;

    /**
     * Defaults to 0, so the first tab shows its selected icon until setSelectedIndex is called.
     */
    private int selectedIndex;

    public FocusBarAdapter(FragmentManager fm, HTList list) {
        super(fm);
        this.list = list;
    }

    @Override
    public int getCount() {
        return 5;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @DrawableRes
    public int getIconResource(int index) {
        // Example: with selectedIndex 2, index 2 gives the white star icon and index 0 the blue
        // list icon.
        return getIconResource(index, selectedIndex == index);
    }

    /**
     * The tab icons, shared with the list's tabs.
     */
    @DrawableRes
    public static int getIconResource(int index, boolean selected) {
        // An index outside 0 to 4 matches no case and returns 0.
        int drawableRes = 0;

        switch (index) {
            case 0:
                drawableRes = selected ?
                        R.drawable.ic_list_white_36dp : R.drawable.ic_list_blue_300_36dp;
                break;
            case 1:
                drawableRes = selected ?
                        R.drawable.ic_today_white_36dp : R.drawable.ic_today_blue_300_36dp;
                break;
            case 2:
                drawableRes = selected ?
                        R.drawable.ic_star_border_white_36dp : R.drawable.ic_star_border_blue_300_36dp;
                break;
            case 3:
                drawableRes = selected ?
                        R.drawable.ic_programmed_tasks_white_36dp : R.drawable.ic_programmed_tasks_blue_300_36dp;
                break;
            case 4:
                drawableRes = selected ?
                        R.drawable.ic_done_white_36dp : R.drawable.ic_done_blue_300_36dp;
                break;
        }

        return drawableRes;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 4 returns null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = StackFragment.newInstance(list, new ActiveFilter(list));
                break;
            case 1:
                fragment = StackFragment.newInstance(list, new DuedFilter(list));
                break;
            case 2:
                fragment = StackFragment.newInstance(list, new StarredFilter(list));
                break;
            case 3:
                fragment = StackFragment.newInstance(list, (new ProgrammedFilter(list)));
                break;
            case 4:
                //StackFragment for the completed tasks tab
                fragment = StackFragment.newInstance(list, new CompletedFilter(list), false);
        }

        return fragment;
    }

    public void setList(HTList list) {
        this.list = list;
        if (list != null) {
            //post an event to notify subscribers that the list has been loaded
            HTApplication.getBus().post(new StackLoaded(list));
        }
    }

    public void updateTask(HTTask task) {
        // The task goes to the first sub-list whose identifier equals its label; with no match it
        // is dropped.
        for(HTList l : list.getSubLists()) {
            if(l.getIdentifier().equals(task.getLabel())) {
                l.addTask(task);
                break;
            }
        }
    }

    public void removeTask(HTTask task) {
        for (HTList l : list.getSubLists()) {
            List<HTTask> tasks = l.getTasks();
            // The break stops iterating a task list right after changing it; every sub-list is
            // still searched.
            for (HTTask t : tasks) {
                if (t.equals(task)) {
                    l.removeTask(t);
                    break;
                }
            }
        }
    }

    public void updateList(HTList list) {
        for(HTList l : this.list.getSubLists()) {
            // The incoming list takes over the old entry's tasks and sub-lists and replaces it at
            // the same index, so only its own fields change.
            if(list.equals(l)) {
                int index = this.list.getSubLists().indexOf(l);
                list.setTasks(l.getTasks());
                list.setSubLists(l.getSubLists());
                this.list.getSubLists().set(index, list);
            }
        }
    }

    public void addList(HTList list) {
        this.list.addSubList(list);
    }

    public void removeList(HTList list) {
        // Removes the first sub-list equal to the given one; nothing changes when none matches.
        this.list.getSubLists().remove(list);
    }

    static class StackLoaded {
        public HTList list;
        public StackLoaded(HTList list) {
            this.list = list;
        }
    }
}
