/*
 * Drives a three-page ViewPager that appears endless over weeks. Slots 0, 1 and 2 hold the weeks
 * before, at and after weekOffset, and getItem creates each fragment lazily. When a swipe settles
 * on an edge page, onPageScrollStateChanged shifts the slot array and weekOffset by one and calls
 * notifyDataSetChanged. getItemPosition and getItemId then place the kept fragments relative to
 * the new offset. Backward shifts stop once the previous week would reach minWeekOffset, and the
 * listener is told whether the previous-week button should show.
 */
package com.bratavo.me.ui.track.upcoming;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bratavo.me.ui.track.upcoming.single.UpcomingTrackSingleFragment;
import com.bratavo.me.ui.utils.infinitefragmentviewpager.InfiniteFragmentPagerFragment;

import java.util.Calendar;
import java.util.Date;

public class UpcomingAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Three slots indexed by pager position; a null slot is filled on the next getItem call for
     * that position.
     */
    private Fragment[] fragments;

    /**
     * Week shown in the middle slot; it starts at 1 so that page 0, where the pager opens, shows
     * week 0.
     */
    private int weekOffset;
    private UpcomingAdapter.LimitedInfiniteAdapterEvent listener;
    private int minWeekOffset = 0;
    private Date startDate;
    private int currentPosition;

    public UpcomingAdapter(ViewPager pager, FragmentManager fm, Date startDate, UpcomingAdapter.LimitedInfiniteAdapterEvent listener) {
        super(fm);
        this.listener = listener;
        listener.setPrevVisible(false);
        this.weekOffset = 1;
        this.startDate = startDate;
        fragments = new Fragment[getCount()];
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(this);
        pager.setCurrentItem(0, false);
        pager.addOnPageChangeListener(this);
    }

    public void moveForward(){
        // Slots shift left and slot 2 is left null, so getItem builds the week after the new
        // offset when the pager asks for it.
        weekOffset++;
        fragments[0] = fragments[1];
        fragments[1] = fragments[2];
        fragments[2] = null;
    }

    public void moveBackward(){
        // Mirror of moveForward: slot 0 is left null for the week before the new offset.
        weekOffset--;
        fragments[2] = fragments[1];
        fragments[1] = fragments[0];
        fragments[0] = null;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[0] = createPrevFragment();
                    break;
                case 1:
                    fragments[1] = createCurrentFragment();
                    break;
                case 2:
                    fragments[2] = createNextFragment();
                    break;
            }
        }
        return fragments[position];
    }

    private Fragment createPrevFragment() {
        return validatedFragment(weekOffset - 1);
    }

    private Fragment createCurrentFragment() {
        return validatedFragment(weekOffset);
    }

    private Fragment createNextFragment() {
        return validatedFragment(weekOffset + 1);
    }

    /**
     * The check backs the cast in getItemPosition, which reads every pager object as an
     * InfiniteFragmentPagerFragment.
     */
    private Fragment validatedFragment(int newOffset) {
        Fragment fragment = createWeekFragment(newOffset);
        if (!(fragment instanceof InfiniteFragmentPagerFragment)) {
            throw new IllegalArgumentException("The fragment returned by getPage must implement InfiniteFragmentPagerFragment");
        }
        return fragment;
    }

    protected Fragment createWeekFragment(int newOffset) {
        final Calendar date = Calendar.getInstance();
        date.setTime(startDate);
        // Adding to DAY_OF_WEEK moves the date by whole days, so offset 2 lands 14 days after
        // startDate.
        date.add(Calendar.DAY_OF_WEEK, newOffset * 7);
        return UpcomingTrackSingleFragment.newInstance(date.getTime(), newOffset);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // Distance from the middle week mapped to a slot: with weekOffset 5, index 4, 5 and 6 give
        // positions 0, 1 and 2, while index 3 gives POSITION_NONE and the pager drops that
        // fragment.
        int result = ((InfiniteFragmentPagerFragment) object).getIndex() - weekOffset;
        if (Math.abs(result) > 1) {
            // The object is not within the +1/-1 delta
            result = POSITION_NONE;
        } else {
            // The position is normalized back to the 3 pages state
            result = result + 1;
        }
        return result;
    }


    public Fragment getPrevFragment(){
        return fragments[0];
    }

    public Fragment getCurrentFragment(){
        return fragments[1];
    }

    public Fragment getNextFragment(){
        return fragments[2];
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments by this id, so ids follow the week rather than
        // the slot: weekOffset 3 at position 2 gives id 4.
        return weekOffset + position - 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(state==ViewPager.SCROLL_STATE_IDLE){
            if(currentPosition==0){
                // With weekOffset 1 the previous week is 0, equal to minWeekOffset, so the pager
                // stays on page 0 and the previous button is hidden instead of shifting further
                // back.
                if(minWeekOffset<weekOffset-1){
                    moveBackward();
                }else{
                    listener.setPrevVisible(false);
                }
            }else{
                listener.setPrevVisible(true);
            }

            if(currentPosition==2){
                moveForward();
            }


            // Makes the pager re-query getItemPosition so that kept fragments move to their new
            // slots after a shift.
            notifyDataSetChanged();
        }
    }

    public interface LimitedInfiniteAdapterEvent{
        void setPrevVisible(boolean visible);
    }
}
