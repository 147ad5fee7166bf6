package com.galvodor.whereami.utilities.genericAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Definition for an item which is used inside the Adapter as Element.
 */
public interface IItem<T, VH extends RecyclerView.ViewHolder>
        extends IIdentifyable<T> {

}
