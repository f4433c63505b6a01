/*
 * Supplies the three calendar tabs (agenda, week, month) to a ViewPager. It creates each page's
 * fragment on demand and gives each tab a localized title.
 */
package com.bratavo.me.ui.calendar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bratavo.me.R;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.calendar.agenda.AgendaFragment;
import com.bratavo.me.ui.calendar.month.MonthFragment;
import com.bratavo.me.ui.calendar.week.WeekFragment;

public class CalendarAdapter extends FragmentStatePagerAdapter {

    private Context context;

    /**
     * The context is kept only to read the title strings.
     */
    public CalendarAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count is fixed, and positions 0 to 2 must match the cases in getPageTitle,
        // getItem and CalendarFragment.trackPage.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // A position outside 0 to 2 falls through the switch and returns this empty title.
        String title = "";

        switch (position)
        {
            case 0:
                title = context.getResources().getString(R.string.calendar_agenda);
                break;
            case 1:
                title = context.getResources().getString(R.string.calendar_week);
                break;
            case 2:
                title = context.getResources().getString(R.string.calendar_month);
                break;
        }

        return title;

    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment, and a position outside 0 to 2 returns null.
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = AgendaFragment.newInstance();
                break;
            case 1:
                fragment = WeekFragment.newInstance();
                break;
            case 2:
                fragment = MonthFragment.newInstance();
                break;
        }

        return fragment;

    }

}
