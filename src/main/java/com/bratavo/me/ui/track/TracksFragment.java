/*
 * Lists the user's tracks in a RecyclerView, or shows a not-premium layout instead. onCreateView
 * builds the adapter and divider decoration, onActivityCreated starts the loader whose result
 * replaces the adapter's tracks, and an adapter observer fades between the list and the empty
 * view. While started, the fragment listens on the application bus, so clean-up, track-created and
 * track-deleted events update the adapter on the UI thread. Track clicks go to the host activity
 * through TracksFragment$NavigateTo.
 */
package com.bratavo.me.ui.track;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.DBInitializer.CleanEverything;
import com.bratavo.me.database.loader.AllTracksLoader;
import com.bratavo.me.database.sync.gcm.message.track.TrackCreated;
import com.bratavo.me.database.sync.gcm.message.track.TrackDeleted;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TracksFragment extends BaseFragment implements LoaderCallbacks<List<HTTrack>>,
                                                                TracksViewHolder.OnTrackClickListener {

    @Bind(R.id.layNotPremium) View layNotPremium;
    @Bind(R.id.rclTracks) RecyclerView rclTracks;
    @Bind(R.id.emptyView) View emptyView;

    /**
     * Package-visible; TracksFragment$1 through $4 read it directly.
     */
    TracksAdapter adapter;

    public static TracksFragment newInstance() {
        Bundle args = new Bundle();
        TracksFragment fragment = new TracksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop, so bus events reach the fragment
        // only between onStart and onStop.
        HTApplication.getBus().register(this);

        AccountManager accountManager = AccountManager.get(getActivity());
        // At least one account of this type must exist, or accounts[0] throws. Boolean.valueOf
        // gives false for a missing or non-"true" value, which shows the not-premium layout.
        Account[] accounts = accountManager.getAccountsByType("com.bratavo.me.account");
        if (Boolean.valueOf(accountManager.getUserData(accounts[0], "isPremium"))) {
            layNotPremium.setVisibility(View.GONE);
            rclTracks.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the empty view in the layout, unlike GONE in the not-premium branch.
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            layNotPremium.setVisibility(View.VISIBLE);
            rclTracks.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 16 must match the case in onCreateLoader, which rejects any other id. initLoader
        // reuses an existing loader with this id and delivers its last result again.
        getLoaderManager().initLoader(16, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host check runs first, so a host without the interface fails before any view is
        // inflated.
        if(!(getActivity() instanceof TracksFragment$NavigateTo))
            throw new RuntimeException("Activity containing TracksFragment must implement NavigateTo interface");

        View view = inflater.inflate(R.layout.fragment_tracks, container, false);

        ButterKnife.bind(this, view);

        // A fresh, empty adapter is built for each new view, and the loader result fills it.
        adapter = new TracksAdapter(this);

        rclTracks.setAdapter(adapter);
        rclTracks.setLayoutManager(new LinearLayoutManager(getContext()));
        // The medium_margin dimension becomes the spacing above stack rows.
        rclTracks.addItemDecoration(new DividerItemDecoration(getActivity(), getActivity().getResources().getDimension(R.dimen.medium_margin)));

        // Registered after setAdapter, the observer reacts to every notification the adapter sends
        // from here on.
        adapter.registerAdapterDataObserver(adapterObserver);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.Tracks));

        return view;
    }

    @Override
    public Loader<List<HTTrack>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 16:
                return new AllTracksLoader(getActivity());
        }
        throw new IllegalArgumentException("Unsupported loader id: " + id);
    }

    @Override
    public void onLoadFinished(Loader<List<HTTrack>> loader, List<HTTrack> data) {
        onTracksLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) { }

    /**
     * Replacing marks every track expanded and refreshes the whole list, which runs the observer's
     * onChanged.
     */
    public void onTracksLoaded(Loader<List<HTTrack>> loader, List<HTTrack> data) {
        adapter.replaceTracks(data);
    }

    /**
     * The cast holds because onCreateView rejects hosts that do not implement the interface.
     */
    @Override
    public void onTrackClicked(HTTrack track) {
        ((TracksFragment$NavigateTo) getActivity()).openTrack(track);
    }

    /**
     * Fades between emptyView and the list. onChanged picks the direction by count, onItemRangeRemoved reruns it
     * only when the count falls to 0, and onItemRangeInserted only when it reaches exactly 1.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if(adapter.getItemCount() > 0) {
                emptyView.animate().alpha(0.0f).setListener(new HideAnimationListener(emptyView));
                rclTracks.animate().alpha(1.0f).setListener(new ShowAnimationListener(rclTracks));
            } else {
                emptyView.animate().alpha(1.0f).setListener(new ShowAnimationListener(emptyView));
                rclTracks.animate().alpha(0.0f).setListener(new HideAnimationListener(rclTracks));
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if(adapter.getItemCount() == 0) onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Example: an insertion that takes an empty list straight to 3 rows leaves the count
            // above 1, so onChanged is not rerun.
            if(adapter.getItemCount() == 1) onChanged();
        }
    };

    @Subscribe
    public void cleanEverything(CleanEverything everything) {
        // Otto delivers on the posting thread, so adapter changes are moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearTracks();
            }
        });
    }

    /**
     * A created track is appended as the last top-level entry, after the tracks already shown.
     */
    @Subscribe
    public void trackCreated(final TrackCreated trackCreated) {
        final HTTrack track = trackCreated.getTrack();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addTrack(track);
            }
        });
    }

    /**
     * removeTrack matches by equals, so a track that is not in the list changes nothing.
     */
    @Subscribe
    public void trackDeleted(final TrackDeleted trackDeleted) {
        final HTTrack track = trackDeleted.getTrack();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.removeTrack(track);
            }
        });
    }
}
