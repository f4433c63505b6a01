package com.bratavo.me.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.dialog.datehourutils.FromToAdapter;

/**
 * Shows the pages of a FromToAdapter in a ViewPager with tabs above it.
 */
public class SelectFromToDialog extends DialogFragment {

    @Bind(R.id.indicator)
    TabLayout indicator;
    @Bind(R.id.pgrDateHour)
    ViewPager pgrDateHour;

    private FragmentPagerAdapter adapter;

    public SelectFromToDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_date_hour, null);

        ButterKnife.bind(this, view);

        // The pages are fragments nested in this one, so the child fragment manager owns them.
        this.adapter = new FromToAdapter(getChildFragmentManager());
        this.pgrDateHour.setAdapter(this.adapter);
        // Runs after setAdapter so the tabs are built from the adapter's pages.
        this.indicator.setupWithViewPager(this.pgrDateHour);

        return view;
    }
}
