/*
 * Creates month pages on demand for an infinite pager, each showing the current month shifted by
 * its position. The host can also push a new month to the adapter's first or last fragment.
 */
package com.bratavo.me.ui.calendar.month;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.bratavo.me.ui.calendar.month.single.SingleMonthFragment;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerAdapter;

import java.util.Calendar;
import java.util.Date;

public class MonthAdapter extends InfiniteFragmentPagerAdapter {

    public MonthAdapter(ViewPager viewPager, FragmentManager fm) {
        super(viewPager, fm);
    }

    @Override
    protected Fragment createFragment(int position) {
        Calendar date = Calendar.getInstance();
        // Position is a month offset from now: position 2 gives the month after next.
        date.add(Calendar.MONTH, position);

        return SingleMonthFragment.newInstance(date.getTime(), position);
    }

    /**
     * The casts rely on every page created by createFragment being a SingleMonthFragment.
     */
    public void updateCurrentPage(Date date) {
        ((SingleMonthFragment) getFirstFragment()).setMonth(date);
    }

    public void updatePreviousPage(Date date) {
        ((SingleMonthFragment) getLastFragment()).setMonth(date);
    }
}
