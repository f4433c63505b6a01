/*
 * Row holder for one list inside a stack: the constructor has ButterKnife fill txtTitle from the
 * item view, and bindList then shows the given list's title there.
 */
package com.bratavo.me.ui.stack;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bratavo.me.R;
import com.bratavo.me.model.HTList;

public class StackListViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.txtTitle)
    TextView txtTitle;

    public StackListViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    /**
     * Relies on the constructor's binding, as txtTitle is null until it has run.
     */
    public void bindList(HTList list) {
        txtTitle.setText(list.getTitle());
    }
}
