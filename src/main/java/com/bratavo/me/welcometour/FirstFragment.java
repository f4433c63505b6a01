/*
 * Builds the first page of the welcome tour by inflating the shared tour layout, showing its first
 * section, hiding the second, and filling the title, description and image with step-one
 * resources. The tour activity's pager adapter creates it through newInstance for position 0.
 */
package com.bratavo.me.welcometour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import com.bratavo.me.R;

public class FirstFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager, which attaches whatever onCreateView returns.
        View v = inflater.inflate(R.layout.welcome_tour_fragment, container, false);
        v.findViewById(R.id.wtLayout1).setVisibility(View.VISIBLE);
        v.findViewById(R.id.wtLayout2).setVisibility(View.GONE);
        TextView wtTextStepTit = (TextView) v.findViewById(R.id.wtStepTitle);
        TextView wtStepDesc = (TextView) v.findViewById(R.id.wtStepDescription);

        // Set proper lang
        wtTextStepTit.setText(getResources().getString(R.string.wt_step1_title));
        wtStepDesc.setText(getResources().getString(R.string.wt_step1_description));

        final ImageView fragmentLayout =(ImageView) v.findViewById(R.id.fragmentLayout);
        fragmentLayout.setBackgroundResource(R.drawable.image_step1);

        return v;


    }

    public static FirstFragment newInstance(String text) {

        FirstFragment f = new FirstFragment();

        return f;

    }

}
