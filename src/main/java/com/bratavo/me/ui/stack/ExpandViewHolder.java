/*
 * Holds an expand row. The adapter stores the row's list through setList, and a click on
 * imgExpand, bound by ButterKnife in the constructor, passes that list to the OnExpandList
 * listener.
 */
package com.bratavo.me.ui.stack;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratavo.me.R;
import com.bratavo.me.model.HTList;

public class ExpandViewHolder extends RecyclerView.ViewHolder {

    private final OnExpandList listener;
    private HTList list;

    public ExpandViewHolder(View itemView, OnExpandList listener) {
        super(itemView);
        this.listener = listener;
        ButterKnife.bind(this, itemView);
    }

    public void setList(HTList list) {
        this.list = list;
    }

    @OnClick(R.id.imgExpand)
    public void expandList() {
        // Passes whatever list setList stored last; it is null if the row was never bound.
        listener.onExpand(list);
    }

    /**
     * Implement interface to listen for clicks on the expand image
     */
    public interface OnExpandList {
        void onExpand(HTList list);
    }
}
