/*
 * Builds the third page of the welcome tour by inflating the shared tour layout, showing its first
 * section, hiding the second, and filling the title, description and image with step-three
 * resources. The tour activity's pager adapter creates it through newInstance for position 2.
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

public class ThirdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.welcome_tour_fragment, container, false);
        v.findViewById(R.id.wtLayout1).setVisibility(View.VISIBLE);
        v.findViewById(R.id.wtLayout2).setVisibility(View.GONE);
        TextView wtTextStepTit = (TextView) v.findViewById(R.id.wtStepTitle);
        TextView wtStepDesc = (TextView) v.findViewById(R.id.wtStepDescription);

        // Set proper lang
        wtTextStepTit.setText(getResources().getString(R.string.wt_step3_title));
        wtStepDesc.setText(getResources().getString(R.string.wt_step3_description));

        final ImageView fragmentLayout =(ImageView) v.findViewById(R.id.fragmentLayout);
        fragmentLayout.setBackgroundResource(R.drawable.image_step3);

        return v;

    }

    /**
     * Each call returns a fresh instance; the pager adapter only asks for one when no fragment
     * exists yet for position 2.
     */
    public static ThirdFragment newInstance(String text) {

        ThirdFragment f = new ThirdFragment();

        return f;

    }

}
