/*
 * Hosts a paged month view with next and previous buttons, fading the buttons and page titles as
 * the user swipes. The pager's adapter builds one SingleMonthFragment per position. Both the
 * buttons and the ChangeMonth callbacks move the pager to item 2 to go forward or item 0 to go
 * back, and the callbacks also push a date to one of the adapter's pages. Event selection from a
 * month page goes straight to the parent fragment, which must implement NavigateToEvent.
 */
package com.bratavo.me.ui.calendar.month;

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
import com.bratavo.me.ui.calendar.month.single.SingleMonthFragment;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MonthFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MonthFragment extends BaseFragment implements NavigateToEvent, ChangeMonth {

    ViewPager viewPager;
    MonthAdapter adapter;
    ImageButton nextButton;
    ImageButton prevButton;

    public MonthFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MonthFragment.
     */
    public static MonthFragment newInstance() {
        MonthFragment fragment = new MonthFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_month, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.pgrMonth);
        // The child fragment manager is used because the month pages are nested inside this
        // fragment.
        adapter = new MonthAdapter(viewPager, getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades out toward the middle of a swipe and back in at its end: offset 0 gives
                // alpha 1, 0.25 gives 0.5, 0.5 gives 0 and 0.75 gives 0.5.
                float alpha = 2 * Math.abs(0.5f - positionOffset);
                nextButton.setAlpha(alpha);
                prevButton.setAlpha(alpha);

                // Any failure casting or reaching a page is caught and ignored, so scrolling goes
                // on and only that title fade is skipped.
                try {

                    ((SingleMonthFragment) adapter.getCurrentFragment()).setTitleAlpha(alpha);

                    // Besides the current page, position 0 also fades the adapter's first fragment
                    // and position 1 its last.
                    if (position == 0) {
                        ((SingleMonthFragment) adapter.getFirstFragment()).setTitleAlpha(alpha);
                    } else if (position == 1) {
                        ((SingleMonthFragment) adapter.getLastFragment()).setTitleAlpha(alpha);
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        nextButton = (ImageButton) v.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button scrolls with animation to item 2 and the previous button to item
                // 0, the same items moveToNextMonth and moveToPreviousMonth use.
                viewPager.setCurrentItem(2, true);
            }
        });

        prevButton = (ImageButton) v.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
    }

    @Override
    public void moveToNextMonth(Date date) {
        // Scrolls forward, then sets the given date on the adapter's last fragment through
        // updatePreviousPage.
        viewPager.setCurrentItem(2, true);
        adapter.updatePreviousPage(date);
    }

    @Override
    public void moveToPreviousMonth(Date date) {
        // Scrolls back, then sets the given date on the adapter's first fragment through
        // updateCurrentPage.
        viewPager.setCurrentItem(0, true);
        adapter.updateCurrentPage(date);
    }

    @Override
    public void navigateToEvent(HTEvent event) {
        ((NavigateToEvent)getParentFragment()).navigateToEvent(event);
    }
}
