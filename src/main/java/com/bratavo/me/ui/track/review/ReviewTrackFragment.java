/*
 * Shows one review track as a scrolling list of days and their tasks, under a title giving the
 * track's date span. The HTTrack comes in through the arguments built by newInstance. A
 * TrackReviewLoader produces the List<TrackData>, and the loaded list goes to the ReviewAdapter
 * created in onCreateView. Task taps come back from the adapter and are passed to the hosting
 * activity, which must implement NavigateTo. The fragment is registered on the application bus
 * only between onStart and onStop.
 */
package com.bratavo.me.ui.track.review;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.loader.TrackReviewLoader;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.track.TrackData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReviewTrackFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        ReviewTaskViewHolder.OnReviewTaskViewHolderEvent {

    @Bind(R.id.rclTrack) RecyclerView rclTrack;
    @Bind(R.id.txtTitle) TextView txtTitle;

    private HTTrack track;
    private ReviewAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events arrive only while the fragment is
        // started.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    public static ReviewTrackFragment newInstance(HTTrack track) {
        Bundle args = new Bundle();
        // The key is read back in onCreate.
        args.putParcelable("track", track);
        ReviewTrackFragment fragment = new ReviewTrackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = getArguments().getParcelable("track");
        // A fragment created without newInstance has no track, and both the title and the loader
        // need one.
        if (track == null) {
            throw new IllegalStateException("GetItDoneTrackFragment needs a track");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapter already exists when results arrive. The id
        // 16 must match the one checked in onCreateLoader.
        getLoaderManager().initLoader(16, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_track_review, container, false);
        ButterKnife.bind(this, root);

        // The fragment itself receives the task taps that the adapter relays.
        adapter = new ReviewAdapter(this);
        rclTrack.setAdapter(adapter);
        rclTrack.setLayoutManager(new LinearLayoutManager(getActivity()));
        updateTitle();
        return root;
    }

    /**
     * Works back from today to the period's start and writes the range with the end first. Periods
     * other than a work week start getDayCount() - 1 days before today, so a 7-day period covers
     * today and the six days before it.
     */
    private void updateTitle() {
        Calendar endCal = Calendar.getInstance();
        Calendar startCal = (Calendar) endCal.clone();

        //set the start calendar
        if (track.getPeriod() == HTTrack.Period.WORK_WEEK) {
            // For a work week, any day other than Sunday steps back two extra days before the four
            // below. That puts the start six days back on most days and four days back on a
            // Sunday.
            if (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                startCal.add(Calendar.DAY_OF_YEAR, -2);
            }
            startCal.add(Calendar.DAY_OF_YEAR, -5 + 1);
        } else {
            //other tracks, go back the period's day count - 1
            startCal.add(Calendar.DAY_OF_YEAR, -track.getPeriod().getDayCount() + 1);
        }

        //generate title date
        String titleText;
        // In the same month, a range ending on day 14 and starting on day 8 reads as the month
        // name, then "14 - 08".
        if (endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)) {
            //same month, generate title without year and repeating month
            SimpleDateFormat formatMonth = new SimpleDateFormat("LLL", Locale.getDefault());
            SimpleDateFormat formatDay = new SimpleDateFormat("dd", Locale.getDefault());
            titleText = formatMonth.format(endCal.getTime()) + " " + formatDay.format(endCal.getTime()) +
                    " - " + formatDay.format(startCal.getTime());
        } else {
            //gen title without year
            SimpleDateFormat format = new SimpleDateFormat("LLL dd", Locale.getDefault());
            // When the months differ, both ends carry their own month name.
            titleText = format.format(endCal.getTime()) + " - " + format.format(startCal.getTime());
        }
        txtTitle.setText(titleText);
    }

    @Override
    public Loader<List<TrackData>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 16:
                // The loader is built from the track read in onCreate.
                return new TrackReviewLoader(track, getActivity());
        }
        throw new IllegalArgumentException("Unsupported loader id: " + id);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw callback types force this unchecked cast; the loader from onCreateLoader yields
        // a List<TrackData>.
        onTracksLoaded(loader, (List<TrackData>) data);
    }

    public void onTracksLoaded(Loader<List<TrackData>> loader, List<TrackData> tracks) {
        // setTracks copies the list and redraws every row.
        adapter.setTracks(tracks);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Throws ClassCastException if the host activity does not implement NavigateTo.
     */
    @Override
    public void onTaskClicked(HTTask task) {
        ((NavigateTo)getActivity()).onTaskSelected(task);
    }

    public interface NavigateTo {
        void onTaskSelected(HTTask task);
    }
}
