/*
 * Builds the agenda day pages for an endless pager, one SingleAgendaFragment per position.
 */
package com.bratavo.me.ui.calendar.agenda;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.bratavo.me.ui.calendar.agenda.single.SingleAgendaFragment;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerAdapter;

import java.util.Calendar;

public class AgendaAdapter extends InfiniteFragmentPagerAdapter {

    public AgendaAdapter(ViewPager viewPager, FragmentManager fm) {
        super(viewPager, fm);
    }

    @Override
    protected Fragment createFragment(int position) {

        // The page date is now moved forward by position days and keeps the time of day. For
        // example, position 2 gives the day after tomorrow, and Calendar.add carries across year
        // ends.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, position);

        SingleAgendaFragment fragment = SingleAgendaFragment.newInstance(date.getTime(), position);
        return fragment;

    }

}
