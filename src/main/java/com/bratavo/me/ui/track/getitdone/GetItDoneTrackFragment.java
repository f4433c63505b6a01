/*
 * Displays the tasks of one track, passed in through the arguments, as a list that fades against
 * an empty view. onCreate reads the track, onCreateView builds the adapter and attaches the
 * observer, and onActivityCreated starts the loader. The loader's results go through showTasks
 * into the adapter, whose change notifications drive the fades. A tap on a task comes back through
 * onTaskClicked and goes to the hosting activity.
 */
package com.bratavo.me.ui.track.getitdone;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.database.loader.TrackGetItDoneLoader;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.utils.animation.HideAnimationListener;
import com.bratavo.me.ui.utils.animation.ShowAnimationListener;

import java.util.List;

public class GetItDoneTrackFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<HTTask>>, GetItDoneViewHolder.OnGetItDoneViewHolderEvent {
    @Bind(R.id.rclTrack) RecyclerView rclTrack;
    @Bind(R.id.emptyView) View emptyView;
    GetItDoneAdapter adapter;
    private HTTrack track;

    /**
     * Fades the empty view and the list against each other according to whether the adapter has
     * any items.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter.getItemCount() > 0) {
                emptyView.animate().alpha(0).setListener(new HideAnimationListener(emptyView));
                rclTrack.animate().alpha(1).setListener(new ShowAnimationListener(rclTrack));
            } else {
                emptyView.animate().alpha(1).setListener(new ShowAnimationListener(emptyView));
                rclTrack.animate().alpha(0).setListener(new HideAnimationListener(rclTrack));
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Only a removal that empties the list needs the swap back to the empty view.
            if(adapter.getItemCount() == 0)
                onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // A count of exactly one after an insert means the list was empty before, so the list
            // fades in; later inserts need no change.
            if(adapter.getItemCount() == 1) {
                onChanged();
            }
        }
    };


    /**
     * The track is stored as a parcelable argument under the "track" key, which onCreate reads
     * back.
     */
    public static GetItDoneTrackFragment newInstance(HTTrack track) {
        Bundle args = new Bundle();
        args.putParcelable("track", track);

        GetItDoneTrackFragment fragment = new GetItDoneTrackFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered with the application bus only between onStart and onStop; onStop unregisters
        // before calling super.
        HTApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        HTApplication.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        track = getArguments().getParcelable("track");
        // A fragment built without newInstance, or with a null track, fails here.
        if(track == null) {
            throw new IllegalStateException("GetItDoneTrackFragment needs a track");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapter exists before the loader can deliver data;
        // the id must match the case in onCreateLoader.
        getLoaderManager().initLoader(16, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track_get_it_done, container, false);
        ButterKnife.bind(this, view);

        adapter = new GetItDoneAdapter(this);
        rclTrack.setAdapter(adapter);
        rclTrack.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Without this observer, the notifyDataSetChanged in setTasks would never toggle the empty
        // view.
        adapter.registerAdapterDataObserver(adapterObserver);

        return view;
    }

    @Override
    public Loader<List<HTTask>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 16:
                return new TrackGetItDoneLoader(track, getActivity());
            default:
                throw new IllegalArgumentException("Unsupported loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<List<HTTask>> loader, List<HTTask> data) {
        showTasks(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<HTTask>> loader) {

    }

    public void showTasks(Loader<List<HTTask>> loader, List<HTTask> data) {
        adapter.setTasks(data);
    }

    /**
     * Casts the host activity to NavigateTo; an activity that does not implement it throws
     * ClassCastException on the first tap.
     */
    @Override
    public void onTaskClicked(HTTask task) {
        ((NavigateTo) getActivity()).openTask(task);
    }


    public interface NavigateTo{
        void openTask(HTTask task);
    }
}
