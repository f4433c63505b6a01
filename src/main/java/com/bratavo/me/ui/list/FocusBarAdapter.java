/*
 * Feeds a ViewPager with five tabs, each a ListFragment over one HTList seen through a different
 * filter. Fragments are built on demand in getItem from the current `list`, so setList, updateTask
 * and removeTask change what tabs created later receive. setList also posts ListLoaded on the app
 * bus for tabs that already exist. selectedPage only affects which tab icon getTabIcon draws as
 * selected.
 */
package com.bratavo.me.ui.list;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bratavo.me.HTApplication;
import com.bratavo.me.model.HTList;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.ui.list.focusfilter.ActiveFilter;
import com.bratavo.me.ui.list.focusfilter.CompletedFilter;
import com.bratavo.me.ui.list.focusfilter.DuedFilter;
import com.bratavo.me.ui.list.focusfilter.ProgrammedFilter;
import com.bratavo.me.ui.list.focusfilter.StarredFilter;

/**
 * Five tabs, each a ListFragment over the same list with a different filter. Tab indexes must
 * agree between getTabIcon and getItem.
 */
public class FocusBarAdapter extends FragmentStatePagerAdapter {

    /**
     * Read by getItem each time a tab's fragment is built; updateTask and removeTask change this
     * same object.
     */
    private HTList list;

    /**
     * Must be updated through setSelectedPage when the page changes, or getTabIcon keeps drawing
     * the old tab as selected.
     */
    private int selectedPage;

    public FocusBarAdapter(FragmentManager fm, HTList list) {
        super(fm);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Must match the cases 0 to 4 in getItem and the indexes getTabIcon is asked for.
        return 5;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    @DrawableRes
    public int getTabIcon(int index) {
        // The same icons as a folder's tabs.
        return com.bratavo.me.ui.stack.FocusBarAdapter.getIconResource(index, selectedPage == index);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 4 matches no case, and null is returned.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = ListFragment.newInstance(list, new ActiveFilter(list));
                break;
            case 1:
                fragment = ListFragment.newInstance(list, new DuedFilter(list));
                break;
            case 2:
                fragment = ListFragment.newInstance(list, new StarredFilter(list));
                break;
            case 3:
                fragment = ListFragment.newInstance(list, new ProgrammedFilter(list));
                break;
            case 4:
                // Completed tasks can't be completed again, so this tab has no swipe.
                fragment = ListFragment.newInstance(list, new CompletedFilter(list), false);
                break;
        }

        return fragment;
    }

    public void setList(HTList list) {
        this.list = list;
        // A null list is stored but no ListLoaded is posted, so existing tabs are not told about
        // it.
        if (list != null) {
            // tell the tabs that the list has been loaded
            HTApplication.getBus().post(new ListLoaded(list));
        }
    }

    /**
     * Adds the task to the list when it belongs there, so tabs created later show it.
     */
    public void updateTask(HTTask task) {
        // Only a task whose label equals the list's identifier is added; any other task is
        // ignored. Fragments that already exist are not told about the change here.
        if (list.getIdentifier().equals(task.getLabel())) {
            list.addTask(task);
        }
    }

    public void removeTask(HTTask task) {
        // Removed from the shared list whatever its label is.
        list.removeTask(task);
    }

    /**
     * Carried on the app bus from setList to the tabs that already exist.
     */
    static class ListLoaded {
        public HTList list;
        public ListLoaded(HTList list) {
            this.list = list;
        }
    }
}
