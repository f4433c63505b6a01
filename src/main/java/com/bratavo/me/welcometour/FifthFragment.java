/*
 * Builds the final tour page's view from the shared step layout and keeps no state of its own;
 * newInstance only constructs it.
 */
package com.bratavo.me.welcometour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavo.me.R;

/**
 * Last step of the tour: the shared step layout with wtLayout2 (start button and links) shown in
 * place of the step text. ViewPagerFragmentActivity wires the buttons when this page is selected.
 */
public class FifthFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the pager, not the inflater, adds the page to its
        // container.
        View v = inflater.inflate(R.layout.welcome_tour_fragment, container, false);
        // Both sections are set explicitly, so the result does not rest on the layout's own
        // visibility values.
        v.findViewById(R.id.wtLayout1).setVisibility(View.GONE);
        v.findViewById(R.id.wtLayout2).setVisibility(View.VISIBLE);

        return v;
    }

    public static FifthFragment newInstance(String text) {

        FifthFragment f = new FifthFragment();

        return f;
    }

}
