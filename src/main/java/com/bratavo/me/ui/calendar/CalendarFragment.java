/*
 * Hosts the calendar screen: a tab strip over a pager of agenda, week and month pages, plus an add
 * button that opens EventActivity. The host activity must implement NavigateTo, or onCreateView
 * throws. Event selections that child pages pass up through NavigateToEvent are handed on to that
 * activity. Each page shown, starting with the first, is logged to analytics, and so is the
 * add-button click.
 */
package com.bratavo.me.ui.calendar;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.event.EventActivity;

public class CalendarFragment extends BaseFragment implements View.OnClickListener, NavigateToEvent {

    private ViewPager pager;
    private FloatingActionButton fab;
    private CalendarAdapter adapter;
    private TabLayout tabLayout;

    public static CalendarFragment newInstance()
    {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    /**
     * Contract for the host activity, which receives the event that a calendar page asks to open.
     */
    public interface NavigateTo {

        public void navigateToEvent(HTEvent event);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The check runs before inflating, so a wrong host fails at once rather than on the first
        // event tap, where navigateToEvent casts to NavigateTo.
        if (!(getActivity() instanceof NavigateTo)) {
            throw new RuntimeException("Activity containing CalendarFragment must implement NavigateTo interface");
        }

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        initViews(view);
        // The listener added in initViews only reports later page changes, so the first page is
        // logged here.
        trackPage(pager.getCurrentItem());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.calendar));

        return view;

    }

    private void initViews(View view) {

        pager = (ViewPager) view.findViewById(R.id.pgrCalendar);
        // The child fragment manager nests the page fragments under this fragment, which lets them
        // reach it through getParentFragment.
        adapter = new CalendarAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.indicator);
        tabLayout.setupWithViewPager(pager);
        fab = (FloatingActionButton) view.findViewById(R.id.fabAdd);
        fab.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                trackPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Positions follow CalendarAdapter's order, and any other position logs nothing.
     */
    private void trackPage(int position) {
        switch (position) {
            case 0:
                getAnalytics().logCalendarAgendaView();
                break;
            case 1:
                getAnalytics().logCalendarWeekView();
                break;
            case 2:
                getAnalytics().logCalendarMonthView();
                break;

        }
    }

    @Override
    public void navigateToEvent(HTEvent event)  {

        NavigateTo nav = (NavigateTo) getActivity();
        nav.navigateToEvent(event);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fabAdd:
                getAnalytics().logAddEventCalendarClick();
                openEventActivity();
                break;
        }

    }

    private void openEventActivity() {

        EventActivity.start(getActivity());

    }

}
