/*
 * Hosts the week view: a ViewPager of single-week pages, previous and next buttons that scroll it,
 * and a scroll listener that fades the buttons and the page titles during a swipe. Event taps from
 * child pages arrive through navigateToEvent and are handed up to this fragment's own parent.
 */
package com.bratavo.me.ui.calendar.week;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.calendar.NavigateToEvent;
import com.bratavo.me.ui.calendar.week.single.SingleWeekFragment;

public class WeekFragment extends BaseFragment implements NavigateToEvent {

    ViewPager pager;
    WeekAdapter adapter;
    ImageButton nextButton;
    ImageButton prevButton;

    public static WeekFragment newInstance() {
        return new WeekFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar_week, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pgrWeek);

        // The child fragment manager makes the week pages children of this fragment, which is how
        // their getParentFragment casts reach navigateToEvent here.
        adapter = new WeekAdapter(pager, getChildFragmentManager());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Alpha is 1 when a page rests (positionOffset 0) and falls to 0 halfway through a
                // swipe, e.g. offset 0.25 gives 2 × |0.5 - 0.25| = 0.5 and offset 0.5 gives 0.
                float alpha = 2 * Math.abs(0.5f - positionOffset);
                nextButton.setAlpha(alpha);
                prevButton.setAlpha(alpha);

                try {
                    SingleWeekFragment f = (SingleWeekFragment) adapter.getCurrentFragment();
                    f.setTitleAlpha(alpha);
                    // Besides the current page, position 0 also fades the previous page's title
                    // and position 1 the next page's; any exception thrown while fetching or
                    // casting a page is ignored, leaving that title's alpha as it was.
                    if (position == 0) {
                        f = (SingleWeekFragment) adapter.getPreviousFragment();
                        f.setTitleAlpha(alpha);
                    } else {
                        if (position == 1) {
                            f = (SingleWeekFragment) adapter.getNextFragment();
                            f.setTitleAlpha(alpha);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        nextButton = (ImageButton) view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button scrolls, animated, to page 2 and the previous button below to
                // page 0.
                pager.setCurrentItem(2, true);
            }
        });

        prevButton = (ImageButton) view.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0, true);
            }
        });
    }

    /**
     * The parent fragment must implement NavigateToEvent, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void navigateToEvent(HTEvent event) {
        ((NavigateToEvent) getParentFragment()).navigateToEvent(event);
    }
}
