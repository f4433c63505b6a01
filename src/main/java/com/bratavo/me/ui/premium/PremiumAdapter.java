/*
 * Shows a fixed list of premium features in a RecyclerView, with one row for each constant of the
 * nested Message enum. Each constant supplies a title string, a description string and an icon
 * drawable. getItemCount reports the number of constants, and onBindViewHolder picks the constant
 * at the row position in declaration order, so the rows follow the enum's order.
 * onCreateViewHolder inflates the row layout and wraps it in a holder whose view fields are bound
 * from that layout by id.
 */
package com.bratavo.me.ui.premium;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;

public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.PremiumSubscriptionViewHolder> {

    /**
     * Each constant is one row: adding a constant adds a row, and reordering the constants
     * reorders the rows, because the position indexes values() directly. All six constants
     * currently return the same icon.
     */
    enum Message {
        EMAIL_TO_TASK {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_email_to_task;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_email_to_task;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        },
        TRACKS {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_tracks;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_tracks;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        },
        CALENDARS {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_calendars;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_calendars;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        },
        SYNC_CALENDARS {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_sync_calendars;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_sync_calendars;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        },
        ADD_NOTES {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_add_notes;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_add_notes;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        },
        STACKS {
            @Override
            @StringRes int getTitleRes(){
                return R.string.premium_title_stacks;
            }
            @Override
            @StringRes int getDescriptionRes(){
                return R.string.premium_description_stacks;
            }
            @Override
            @DrawableRes int getIconRes() {
                return R.drawable.ic_premium_header_golden;
            }
        };

        /**
         * Every constant must implement these three methods; the returned ids feed
         * setImageResource and setText in onBindViewHolder.
         */
        abstract @StringRes int getTitleRes();
        abstract @StringRes int getDescriptionRes();
        abstract @DrawableRes int getIconRes();
    }

    @Override
    public void onBindViewHolder(PremiumSubscriptionViewHolder viewHolder, int position) {
        // The position ranges from 0 to getItemCount() - 1, which is values().length - 1, so the
        // index stays in bounds; for example, position 2 yields CALENDARS.
        Message model = Message.values()[position];

        viewHolder.imgImage.setImageResource(model.getIconRes());
        // setText with an int treats it as a string resource id and shows that string, not the
        // number.
        viewHolder.txtTitle.setText(model.getTitleRes());
        viewHolder.txtSubtitle.setText(model.getDescriptionRes());
    }

    @Override
    public PremiumSubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        final View itemView = layoutInflater.inflate(
                R.layout.row_premium_feature,
                parent,
                false);

        PremiumSubscriptionViewHolder holder = new PremiumSubscriptionViewHolder(this, itemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return Message.values().length;
    }

    public static class PremiumSubscriptionViewHolder extends RecyclerView.ViewHolder {

        final PremiumAdapter adapter;

        /**
         * Filled by ButterKnife.bind in the constructor from the ids in row_premium_feature; the
         * fields are null until then.
         */
        @Bind(R.id.imgImage) ImageView imgImage;
        @Bind(R.id.txtTitle) TextView txtTitle;
        @Bind(R.id.txtSubtitle) TextView txtSubtitle;

        public PremiumSubscriptionViewHolder(PremiumAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            // Must run after super(view); it fills the annotated fields from the inflated row.
            ButterKnife.bind(this, view);
        }

    }

}
