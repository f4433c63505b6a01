/*
 * Builds one tag label for a TableRow from a Tag's description: single-line, light sans-serif text
 * in the light_blue colour on the tag_shape background.
 */
package com.bratavo.me.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TableRow;
import android.widget.TextView;

import com.bratavo.me.R;
import com.bratavo.me.model.Tag;

public class TagHelper {

    public static TextView getTagView(Context context, Tag myTag){
        TextView thisTag;
        // Weight 1 makes the tags in a row share leftover width equally. The margins here and the
        // padding below are raw pixels, while the text size of 15 is in sp.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(10, 0, 8, 0);
        thisTag=new TextView(context);
        thisTag.setBackgroundResource(R.drawable.tag_shape);
        thisTag.setText(myTag.getDescription());
        thisTag.setLayoutParams(params);
        thisTag.setPadding(12,5,12,5);
        thisTag.setSingleLine();
        thisTag.setTextSize(15);
        thisTag.setTextColor(context.getResources().getColor(R.color.light_blue));
        thisTag.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL)); //light
        return(thisTag);
    }

}
