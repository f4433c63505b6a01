/*
 * Shows a tabbed pager for choosing a start time and an end time. The two times are kept as
 * Calendars rebuilt from epoch milliseconds stored in the arguments. newInstance stores both times
 * and the listener, and onCreate rebuilds the Calendars and falls back to the target fragment as
 * the listener. onCreateView attaches a FromToAdapter to the pager and links the tabs to it.
 * getCalendar returns the dialog's own Calendar objects, not copies, so whatever the pages change
 * in them is what Done reports.
 */
package com.bratavo.me.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.dialog.datehourutils.FromToAdapter;

import java.util.Calendar;
import java.util.Date;

public class SelectFromToDialog extends DialogFragment {

    @Bind(R.id.indicator)
    TabLayout indicator;
    @Bind(R.id.pgrDateHour)
    ViewPager pgrDateHour;

    private FragmentPagerAdapter adapter;
    private Calendar from;
    private Calendar to;
    FromToChanged fromToListener;

    public SelectFromToDialog() {

    }

    /**
     * The pages start at from and to; Done reports the chosen pair through FromToChanged.
     */
    public static SelectFromToDialog newInstance(Date from, Date to, FromToChanged listener) {
        Bundle args = new Bundle();
        // Times travel as milliseconds; a null from or to throws NullPointerException at
        // getTime().
        args.putLong("from", from.getTime());
        args.putLong("to", to.getTime());
        SelectFromToDialog dialog = new SelectFromToDialog();
        dialog.fromToListener = listener;
        if (listener instanceof Fragment) dialog.setTargetFragment((Fragment) listener, 0);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the target fragment does not implement
        // FromToChanged.
        if (fromToListener == null) fromToListener = (FromToChanged) getTargetFragment();
        // Without arguments, both Calendars keep the current time from getInstance().
        from = Calendar.getInstance();
        to = Calendar.getInstance();
        if (getArguments() != null) {
            from.setTimeInMillis(getArguments().getLong("from"));
            to.setTimeInMillis(getArguments().getLong("to"));
        }
    }

    /**
     * The time the page at position (0 from, 1 to) shows and changes.
     */
    public Calendar getCalendar(int position) {
        // Any position other than 0, not just 1, returns to.
        return position == 0 ? from : to;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_date_hour, null);

        ButterKnife.bind(this, view);

        this.adapter = new FromToAdapter(getChildFragmentManager());
        this.pgrDateHour.setAdapter(this.adapter);
        this.indicator.setupWithViewPager(this.pgrDateHour);

        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the Calendars' current instants, including any changes the pages made,
                // and then closes the dialog.
                fromToListener.onFromToChanged(from.getTime(), to.getTime());
                dismiss();
            }
        });

        return view;
    }

    //////////////////////////////////////////////////
    // Dialog listener
    //////////////////////////////////////////////////
    public interface FromToChanged {
        /**
         * from and to are new Date objects from Calendar.getTime().
         */
        void onFromToChanged(Date from, Date to);
    }
}
