/*
 * Gives fragments their host's analytics object; the host must be a BaseActivity.
 */
package com.bratavo.me.ui;

import android.support.v4.app.Fragment;

import com.bratavo.me.analytics.AnalyticsInterface;

public abstract class BaseFragment extends Fragment {

    public AnalyticsInterface getAnalytics() {
        return ((BaseActivity)getActivity()).getAnalytics();
    }

}
