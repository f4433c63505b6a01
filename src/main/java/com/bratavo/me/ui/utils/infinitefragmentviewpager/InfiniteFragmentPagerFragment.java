/*
 * getItemPosition reads each page's index here to find its slot.
 */
package com.bratavo.me.ui.utils.infinitefragmentviewpager;

/**
 * A page of an infinite pager: it knows its offset from the first page shown.
 */
public interface InfiniteFragmentPagerFragment {
    int getIndex();
}
