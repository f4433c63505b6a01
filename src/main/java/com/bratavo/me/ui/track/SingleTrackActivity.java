/*
 * Shows a single track in one of three fragments, picked by the track's type. start packs the
 * track into an Intent extra; onCreate reads it back, titles the toolbar and adds the matching
 * fragment to R.id.fragment_container. The fragments call back through their NavigateTo interfaces
 * to open tasks and events. A TrackDeleted bus event for this same track closes the activity on
 * the UI thread.
 */
package com.bratavo.me.ui.track;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.database.sync.gcm.message.track.TrackDeleted;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.model.HTTask;
import com.bratavo.me.model.HTTrack;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.event.EventActivity;
import com.bratavo.me.ui.task.TaskActivity;
import com.bratavo.me.ui.track.getitdone.GetItDoneTrackFragment;
import com.bratavo.me.ui.track.overview.OverviewTrackFragment;
import com.bratavo.me.ui.track.review.ReviewTrackFragment;
import com.squareup.otto.Subscribe;

public class SingleTrackActivity extends BaseActivity implements GetItDoneTrackFragment.NavigateTo,
                                                                    OverviewTrackFragment.NavigateTo,
                                                                    ReviewTrackFragment.NavigateTo {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private HTTrack track;

    /**
     * The track travels as a Parcelable under the key "track", the same key onCreate reads.
     */
    public static void start(Context ctx, HTTrack track) {
        Intent i = new Intent(ctx, SingleTrackActivity.class);
        i.putExtra("track", track);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_track);

        // Binding must follow setContentView, since the toolbar is looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras returns null when the Intent carries no extras, so the activity depends on
        // being launched with the extra that start sets.
        track = getIntent().getExtras().getParcelable("track");

        getSupportActionBar().setTitle(track.getTitle());

        if (track == null)
            throw new IllegalStateException("SingleTrackActivity needs a track");

        // A type outside these three cases adds no fragment and leaves the container empty.
        switch (track.getType()) {
            case GET_IT_DONE:
                showGetItDoneTrack(track);
                break;
            case OVERVIEW:
                showOverviewTrack(track);
                break;
            case REVIEW:
                showReviewTrack(track);
                break;
        }
    }

    /**
     * The three show methods differ only in the fragment class they build from the track and add
     * to the container.
     */
    private void showGetItDoneTrack(HTTrack track) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, GetItDoneTrackFragment.newInstance(track))
                .commit();
    }
    private void showOverviewTrack(HTTrack track) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, OverviewTrackFragment.newInstance(track))
                .commit();
    }
    private void showReviewTrack(HTTrack track) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, ReviewTrackFragment.newInstance(track))
                .commit();
    }

    @Override
    public void openTask(HTTask task) {
        TaskActivity.start(this, task);
    }

    @Override
    public void onTaskSelected(HTTask task) {
        openTask(task);
    }

    @Override
    public void navigateToEvent(HTEvent event) {
        EventActivity.startWithEvent(this, event);
    }

    @Subscribe
    public void trackDeleted(TrackDeleted trackDeleted) {
        // The comparison uses HTTrack.equals, so a different instance that is equal to the shown
        // track also closes the activity.
        if(!trackDeleted.getTrack().equals(track)) return;

        // Otto calls subscribers on the posting thread, so finish is handed to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
