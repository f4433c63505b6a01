/*
 * Adds analytics to every screen fragment that extends it. onCreate creates the Google Analytics
 * tracker and the MixPanel helper, and onResume and onDestroy use both, so a subclass must call
 * the super methods. On each resume the simple class name is sent as the screen name and the soft
 * keyboard is hidden. The id field is written to the saved state.
 */
package com.bratavo.me.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bratavo.me.mixpanel.MixPanel;

@SuppressLint("ValidFragment")
public class BaseFragment extends SherlockFragment {
	String TAG = "BaseContent";
	String[] className;
	private String id = "";
	View thisView;
	private Tracker tracker;
	MixPanel mixPanel;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onResume of De crear tarea quien eres tu");
		outState.putString("id", id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker and mixPanel are only assigned here. onResume and onDestroy call them
		// without a null check.
		tracker = EasyTracker.getInstance(getActivity());
		mixPanel = new MixPanel(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The last dot-separated part is the simple class name, e.g.
		// "com.bratavo.me.content.TodayFragment" gives "TodayFragment". A name without a dot
		// sets no screen name, but the app view below is still sent.
		className = this.getClass().getName().split("\\.");
		if (className.length > 1) {
			mixPanel.trackScreen(className[className.length - 1]);
			tracker.set("&cd", className[className.length - 1]);
		}
		// The app-view hit carries whatever screen name the tracker last held through "&cd".
		tracker.send(MapBuilder.createAppView().build());

		// The soft keyboard is hidden every time any subclass resumes, not only when the screen is
		// first shown.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (id == "task") {
			ListFragment taskContent = new ListFragment(id, "");
			thisView = taskContent.getView(thisView);
		}
	}

	@Override
	public void onDestroy() {
		// Runs flush before super.onDestroy, so the MixPanel events queued during this fragment's
		// life are flushed while it still has its activity.
		mixPanel.flush();
		super.onDestroy();
	}
}
