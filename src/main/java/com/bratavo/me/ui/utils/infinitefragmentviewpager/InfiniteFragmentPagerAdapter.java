/*
 * Keeps three fragment slots over an unbounded run of page indexes. getItem builds the page for
 * index offset - 1 + position, and getItemPosition and getItemId map fragments back by index.
 * Control runs from onPageSelected, which only records the slot, to onPageScrollStateChanged,
 * which on idle shifts offset and the slots together and then calls notifyDataSetChanged. The
 * pager then drops the page that fell out, keeps the other two under their new positions and asks
 * getItem for the emptied slot.
 */
package com.bratavo.me.ui.utils.infinitefragmentviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * Pager adapter over a sliding window of three pages (previous, current, next) that pages without
 * end both ways. The pager rests on the middle page 1; once a swipe settles on page 0 or 2 the
 * window moves by one and the pager is back on the middle page.
 */
public abstract class InfiniteFragmentPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Slots 0, 1 and 2 hold the previous, current and next page once instantiateItem has run; a
     * slot stays null from a shift until the pager rebuilds it.
     */
    private Fragment[] fragments;

    /**
     * Index of the page in the middle slot.
     */
    private int offset;
    /**
     * Slot last selected in the pager, read when scrolling settles.
     */
    private int currentPosition;

    public InfiniteFragmentPagerAdapter(ViewPager pager, FragmentManager fm) {
        super(fm);
        // Offset 0 is the middle page, so the three slots show offsets -1, 0 and 1.
        this.offset = 0;
        // Matches setCurrentItem(1) below, so an idle event before any swipe shifts nothing.
        this.currentPosition = 1;
        // The array must exist before setAdapter, because setAdapter can call getItem at once.
        fragments = new Fragment[getCount()];
        // A limit of 1 around the middle page keeps all three pages alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(this);
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(this);
    }

    /**
     * The page for the given offset from the first middle page, e.g. -1 is the page before it.
     */
    protected abstract Fragment createFragment(int offset);

    /**
     * Slots are shifted so each one keeps its page after offset changes. The emptied slot is
     * rebuilt by getItem after notifyDataSetChanged.
     */
    public void moveForward() {
        offset++;
        fragments[0] = fragments[1];
        fragments[1] = fragments[2];
        fragments[2] = null;
    }

    public void moveBackward() {
        offset--;
        fragments[2] = fragments[1];
        fragments[1] = fragments[0];
        fragments[0] = null;
    }

    @Override
    public Fragment getItem(int position) {
        // Offset 4 and position 0 ask for index 3, and position 2 for index 5; the result must
        // implement the interface because getItemPosition casts to it.
        Fragment fragment = createFragment(offset - 1 + position);
        if (!(fragment instanceof InfiniteFragmentPagerFragment)) {
            throw new IllegalArgumentException("The fragment returned by createFragment must implement InfiniteFragmentPagerFragment");
        }
        return fragment;
    }

    /**
     * Keeps the slot of each page shown, whether getItem made it or the fragment manager still held
     * it under its id.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // For example, with offset 3, a page at index 2 gives -1 and so position 0, while index 5
        // is dropped.
        int result = ((InfiniteFragmentPagerFragment) object).getIndex() - offset;
        if (Math.abs(result) > 1) {
            result = POSITION_NONE;
        } else {
            result = result + 1;
        }
        return result;
    }

    /**
     * The id is the page's index, not its slot, so a fragment keeps its id as the window shifts.
     */
    @Override
    public long getItemId(int position) {
        // Same mapping as getItem: offset 4 and position 2 give id 5.
        return offset + position - 1;
    }

    public Fragment getPreviousFragment() {
        return fragments[0];
    }

    public Fragment getFirstFragment() {
        return fragments[0];
    }

    public Fragment getCurrentFragment() {
        return fragments[1];
    }

    public Fragment getNextFragment() {
        return fragments[2];
    }

    public Fragment getLastFragment() {
        return fragments[2];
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
        // The window is shifted only once the scroll has settled, so a page is never swapped out
        // while it is moving.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Worked case from offset 0: settling on slot 2 runs moveForward and offset becomes 1.
            // The fragments of index 0 and 1 move to slots 0 and 1, index -1 maps to POSITION_NONE
            // and is dropped, and getItem(2) builds index 2.
            if (currentPosition == 0) {
                moveBackward();
            } else if (currentPosition == 2) {
                moveForward();
            }
            // After the shift, getItemPosition maps the kept fragments to their new slots.
            notifyDataSetChanged();
        }
    }
}
