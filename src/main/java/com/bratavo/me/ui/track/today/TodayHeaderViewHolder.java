/*
 * Shows one section header of the today list, either for tasks or for events, and picks its title
 * string and icon from the type passed to setHeaderType. The constructor binds the title and icon
 * views through ButterKnife, which fills the fields setHeaderType writes to.
 */
package com.bratavo.me.ui.track.today;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

/**
 * ViewHolder that shows the header Tasks/Events
 */
public class TodayHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * These are the header types setHeaderType accepts. TodayAdapter passes TYPE_TASK only for
     * position 0 when there are tasks, and TYPE_EVENT in every other header case.
     */
    public static final int TYPE_TASK = 0;
    public static final int TYPE_EVENT = 1;

    @Bind(R.id.txtTitle)
    TextView txtTitle;
    @Bind(R.id.imgIcon)
    ImageView imgIcon;

    public TodayHeaderViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * Sets the type of this header
     *
     * @param type The type to set
     */
    public void setHeaderType(int type) {
        String title;
        Drawable icon;

        // Any value other than the two type constants throws before any view is touched, so a
        // recycled header never keeps text from another type.
        switch (type) {
            case TYPE_TASK:
                //header of the task list
                title = HTApplication.getAppContext().getString(R.string.track_today_list_header_task);
                icon = ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.ic_done_blue_700_24dp);
                break;
            case TYPE_EVENT:
                //header of the event list
                title = HTApplication.getAppContext().getString(R.string.track_today_list_header_event);
                icon = ContextCompat.getDrawable(HTApplication.getAppContext(), R.drawable.ic_access_time_blue_700_24dp);
                break;
            default:
                throw new IllegalArgumentException("Unsupported header type");
        }
        txtTitle.setText(title);
        imgIcon.setImageDrawable(icon);
    }
}
