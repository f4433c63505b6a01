/*
 * Supplies the week pager with one SingleWeekFragment per page, each built for the week a given
 * number of weeks from now.
 */
package com.bratavo.me.ui.calendar.week;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.bratavo.me.ui.calendar.week.single.SingleWeekFragment;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerAdapter;

import java.util.Calendar;

public class WeekAdapter extends InfiniteFragmentPagerAdapter {

    public WeekAdapter(ViewPager viewPager, FragmentManager mgr) {
        super(viewPager, mgr);
    }

    @Override
    protected Fragment createFragment(int offset) {
        // Offset counts whole weeks from the current moment, so -1 gives this same time one week
        // earlier; offset is also passed on as the page index.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.WEEK_OF_YEAR, offset);
        return SingleWeekFragment.newInstance(calendar.getTime(), offset);
    }
}
