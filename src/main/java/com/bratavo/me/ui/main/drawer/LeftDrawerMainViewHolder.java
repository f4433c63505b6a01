/*
 * Binds one drawer row to an HTList and turns taps on the row into navigation or folder toggling.
 * bind stores the list and sets the label, icon and due badge, each chosen mostly from the list's
 * icon string; onClick and toggleFolder later read that stored list, so a holder must be bound
 * before it is clicked. Taps on the icon button go to the OpenCloseStack listener to expand or
 * collapse a folder, and taps elsewhere on the row go to the OnItemSelected listener. The
 * touch-helper callbacks only change the row's background colour.
 */
package com.bratavo.me.ui.main.drawer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTList;
import com.bratavo.me.ui.utils.swipeanddismiss.leftmenu.HTLeftMenuItemTouchHelperViewHolder;

public class LeftDrawerMainViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, HTLeftMenuItemTouchHelperViewHolder {

    private TextView nameText;
    private TextView dueText; //either number of due or number of overdue
    private ImageButton iconButton;

    /**
     * Receives taps on the row body, while stackListener receives taps on the folder icon.
     */
    private OnItemSelected itemListener;
    private OpenCloseStack stackListener;

    /**
     * Set by bind and read on every click; it stays null until the first bind.
     */
    private HTList boundList;

    public LeftDrawerMainViewHolder(View itemView, OnItemSelected itemListener, OpenCloseStack stackListener) {
        super(itemView);
        // Both the row and the icon button use this holder as their listener, and onClick tells
        // them apart by view id.
        itemView.setOnClickListener(this);
        iconButton = (ImageButton) itemView.findViewById(R.id.imgIcon);
        iconButton.setOnClickListener(this);
        nameText = (TextView) itemView.findViewById(R.id.txtName);
        dueText = (TextView) itemView.findViewById(R.id.txtDueOverDue);

        this.itemListener = itemListener;
        this.stackListener = stackListener;
    }

    /**
     * A recycled holder keeps whatever an earlier list left on its views, so the helpers below set
     * text and visibility explicitly each time.
     */
    public void bind(HTList htList) {
        this.boundList = htList;
        bindName(htList);
        bindIcon(htList);
        bindBadge(htList);
    }

    private void bindName(HTList htList) {
        String name;
        // A switch on a String throws NullPointerException for a null value, so every bound list
        // needs an icon. The five fixed icons get localized labels; anything else
        // shows the list's own name.
        switch (htList.getIcon()) {
            case "today":
                name = HTApplication.getAppContext().getResources().getString(R.string.left_drawer_main_today);
                break;
            case "upcoming":
                name = HTApplication.getAppContext().getResources().getString(R.string.left_drawer_main_upcoming);
                break;
            case "calendar":
                name = HTApplication.getAppContext().getResources().getString(R.string.left_drawer_main_calendar);
                break;
            case "inbox":
                name = HTApplication.getAppContext().getResources().getString(R.string.left_drawer_main_inbox);
                break;
            case "tracks":
                name = HTApplication.getAppContext().getResources().getString(R.string.left_drawer_main_tracks);
                break;
            default:
                //group or folder that isn't inbox
                name = htList.getTitle();
                break;
        }
        nameText.setText(name);
    }

    private void bindIcon(HTList htList) {
        // Reset to visible first because a recycled holder may last have been bound to a group,
        // which hides the button.
        iconButton.setVisibility(View.VISIBLE);
        switch (htList.getIcon()) {
            case "today":
                iconButton.setImageResource(R.drawable.ic_left_menu_today_white_24dp);
                break;
            case "upcoming":
                iconButton.setImageResource(R.drawable.ic_left_menu_upcoming_white_24dp);
                break;
            case "calendar":
                iconButton.setImageResource(R.drawable.ic_left_menu_calendar_white_24dp);
                break;
            case "inbox":
                iconButton.setImageResource(R.drawable.ic_left_menu_inbox_white_24dp);
                break;
            case "tracks":
                iconButton.setImageResource(R.drawable.ic_left_menu_tracks_white_24dp);
                break;
            default:
                //group or Folder here
                if (htList.isStack()) {
                    if (htList.isOpen()) {
                        iconButton.setImageResource(R.drawable.ic_folder_open_white_24dp);
                    } else {
                        iconButton.setImageResource(R.drawable.ic_folder_white_24dp);
                    }
                } else {
                    //group, hide the icon button
                    iconButton.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // The icon button's id selects the folder toggle; the only other view registered with this
        // listener is the row itself, which falls through to navigation.
        switch (view.getId()) {
            case R.id.imgIcon:
                toggleFolder();
                break;
            default:
                //the whole item
                switch (boundList.getIcon()) {
                    case "today":
                        itemListener.openToday();
                        break;
                    case "upcoming":
                        itemListener.openUpcoming();
                        break;
                    case "calendar":
                        itemListener.openCalendar();
                        break;
                    // Inbox always opens as a list, even though its icon keeps it out of
                    // the folder check below.
                    case "inbox":
                        itemListener.openList(boundList);
                        break;
                    case "tracks":
                        itemListener.openTracks();
                        break;
                    default:
                        //if folder, open folder, otherwise open list
                        if (boundList.isStack()) {
                            itemListener.openFolder(boundList);
                        } else {
                            itemListener.openList(boundList);
                        }
                        break;
                }
                break;
        }

    }

    private void bindBadge(HTList htList) {
        // Reset to visible first because a recycled holder may have hidden the badge for a
        // previous list.
        dueText.setVisibility(View.VISIBLE);
        // Overdue wins over due today: with 3 due today and 2 overdue the badge shows 2 on the
        // overdue shape, with 3 due and 0 overdue it shows 3 on the due shape, and with both 0 it
        // is hidden.
        if (htList.getDueTodayCount() == 0 && htList.getOverdueCount() == 0) {
            //hide
            dueText.setVisibility(View.GONE);
        } else if (htList.getOverdueCount() > 0) {
            //show number of overdue
            dueText.setText(String.valueOf(htList.getOverdueCount()));
            dueText.setBackgroundResource(R.drawable.shape_overdue);
        } else {
            //show number of due today
            dueText.setText(String.valueOf(htList.getDueTodayCount()));
            dueText.setBackgroundResource(R.drawable.shape_due);
        }
    }

    private void toggleFolder() {
        // Lists that are not stacks have no folder icon, so the toggle does nothing for them. An
        // open folder counts as expanded and collapses; otherwise it expands. Both are always
        // animated.
        if (boundList.isStack()) {
            if (boundList.isOpen()) {
                // getAdapterPosition is the holder's current position in the adapter and can be
                // RecyclerView.NO_POSITION, which is -1, while a layout update is pending.
                stackListener.collapseFolder(boundList, getAdapterPosition(), true);
            } else {
                stackListener.expandFolder(boundList, getAdapterPosition(), true);
            }
        }
    }

    @Override
    public void onItemSelected() {
        // Highlights the row while the touch helper reports it as selected; the colour is fixed
        // here rather than read from resources.
        itemView.setBackgroundColor(Color.parseColor("#4FC3F7"));
    }

    @Override
    public void onItemClear() {
        // Zero is a fully transparent colour, so whatever is behind the row shows through again.
        itemView.setBackgroundColor(0);
    }

    /**
     * Implemented by the listener passed to the constructor; inbox rows and rows that are not
     * stacks both use openList.
     */
    public interface OnItemSelected {
        void openToday();

        void openUpcoming();

        void openCalendar();

        void openTracks();

        void openFolder(HTList list);

        void openList(HTList list);
    }

    /**
     * Receives folder toggles from the icon button together with the holder's adapter position.
     */
    public interface OpenCloseStack {
        //called when a folder is opened or closed
        void expandFolder(HTList list, int position, boolean animate);

        void collapseFolder(HTList list, int position, boolean animate);
    }
}
