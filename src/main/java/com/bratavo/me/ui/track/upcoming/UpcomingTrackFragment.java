/*
 * Shows upcoming weeks in a pager. onCreateView binds the views, logs the screen and sets the
 * action bar title, then hands the pager to UpcomingAdapter with a start date of tomorrow. While a
 * swipe is in progress, the arrow buttons and the page titles fade out and back in. The buttons
 * move the pager, and the adapter calls setPrevVisible to show or hide the back arrow.
 */
package com.bratavo.me.ui.track.upcoming;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.ui.BaseFragment;
import com.bratavo.me.ui.track.upcoming.single.UpcomingTrackSingleFragment;

import java.util.Calendar;

public class UpcomingTrackFragment extends BaseFragment implements UpcomingAdapter.LimitedInfiniteAdapterEvent {

	@Bind(R.id.pgrUpcoming) ViewPager pgrUpcoming;
	@Bind(R.id.btnNext) ImageButton btnNext;
	@Bind(R.id.btnPrev) ImageButton btnPrev;

	public static UpcomingTrackFragment newInstance() {
		return new UpcomingTrackFragment();
	}

	UpcomingAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_track_upcoming, container, false);
		ButterKnife.bind(this, view);

		getAnalytics().logTrackUpcomingView();

		final AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle(R.string.track_upcoming_title);

		final Calendar startDate = Calendar.getInstance();
		// Week 0 starts one day after today.
		startDate.add(Calendar.DAY_OF_YEAR, 1);
		adapter = new UpcomingAdapter(pgrUpcoming, getChildFragmentManager(), startDate.getTime(), this);

		pgrUpcoming.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Alpha is 1 at rest and 0 halfway through a swipe: offset 0.25 gives 0.5, and
				// offset 0.5 gives 0.
				float alpha = Math.abs(0.5f - positionOffset) * 2;
				btnNext.setAlpha(alpha);
				btnPrev.setAlpha(alpha);
				// A slot not yet created is null, and anything thrown here only skips the fade for
				// this frame.
				try {
					UpcomingTrackSingleFragment fragment = (UpcomingTrackSingleFragment) adapter.getCurrentFragment();
					fragment.setTitleAlpha(alpha);

					// Position is the left page of the swipe, so 0 means the previous and current
					// pages are both on screen, and 1 means current and next.
					if (position == 0) {
						fragment = (UpcomingTrackSingleFragment) adapter.getPrevFragment();
						fragment.setTitleAlpha(alpha);
					} else if (position == 1) {
						fragment = (UpcomingTrackSingleFragment) adapter.getNextFragment();
						fragment.setTitleAlpha(alpha);
					}
				} catch (Exception e) { }
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = pgrUpcoming.getCurrentItem();
				// Moves one page right; once the pager is idle on page 2 the adapter shifts the
				// weeks forward.
				pgrUpcoming.setCurrentItem(currentItem + 1, true);
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 0 always holds the previous week, and settling there makes the adapter
				// shift back one week when allowed.
				pgrUpcoming.setCurrentItem(0, true);
			}
		});

		return view;
	}

	@Override
	public void setPrevVisible(boolean visible) {
		if (visible) {
			btnPrev.setVisibility(View.VISIBLE);
		} else {
			btnPrev.setVisibility(View.GONE);
		}
	}
}
