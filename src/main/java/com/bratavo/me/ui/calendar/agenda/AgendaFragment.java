/*
 * Shows the agenda as an endless pager of day pages with previous and next buttons. While the user
 * drags between pages, the buttons and the day titles fade out toward the middle of the swipe and
 * fade back in. Event selections are passed up to the parent fragment.
 */
package com.bratavo.me.ui.calendar.agenda;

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
import com.bratavo.me.ui.calendar.agenda.single.SingleAgendaFragment;

public class AgendaFragment extends BaseFragment implements NavigateToEvent {

    ViewPager pager;
    AgendaAdapter adapter;
    ImageButton nextButton;
    ImageButton prevButton;

    public static AgendaFragment newInstance() {
        AgendaFragment fragment = new AgendaFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar_agenda, container, false);
        initViews(view);
        return view;

    }

    private void initViews(View view) {

        pager = (ViewPager) view.findViewById(R.id.pgrAgenda);
        adapter = new AgendaAdapter(pager, getChildFragmentManager());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Alpha is 1 when a page rests (offset 0 or 1) and falls to 0 halfway. For
                // example, offset 0.25 gives 2 × 0.25 = 0.5.
                float alpha = 2f * Math.abs(.5f - positionOffset);
                nextButton.setAlpha(alpha);
                prevButton.setAlpha(alpha);

                // Any exception from the fragment lookups or casts is ignored, so a missing page
                // only skips the title fade.
                try {
                    SingleAgendaFragment frg = (SingleAgendaFragment) adapter.getCurrentFragment();
                    frg.setTitleAlpha(alpha);
                    // Position 0 pairs the current page with the previous one, and position 1
                    // pairs it with the next one, so the neighbouring title fades along with the
                    // current one.
                    if (position == 0) {
                        SingleAgendaFragment previous = (SingleAgendaFragment) adapter.getPreviousFragment();
                        previous.setTitleAlpha(alpha);
                    }
                    else if (position == 1) {
                        SingleAgendaFragment next = (SingleAgendaFragment) adapter.getNextFragment();
                        next.setTitleAlpha(alpha);
                    }
                }
                catch(Exception e) {
                    // ignored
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
                // Jumps to page 2 with animation, and the previous button below jumps to page 0;
                // these are the positions onPageScrolled treats as next and previous.
                pager.setCurrentItem(2, true);
            }
        });
        prevButton = (ImageButton)view.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0, true);
            }
        });

    }

    /**
     * Forwards to the parent fragment, which must implement NavigateToEvent; CalendarFragment
     * does.
     */
    @Override
    public void navigateToEvent(HTEvent event) {
        ((NavigateToEvent) getParentFragment()).navigateToEvent(event);
    }

}
