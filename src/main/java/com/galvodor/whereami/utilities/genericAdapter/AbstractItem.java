package com.galvodor.whereami.utilities.genericAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract class which implements {@link IItem}
 */
public abstract class AbstractItem<Item extends IItem, VH extends RecyclerView.ViewHolder>
        implements IItem<Item, VH> {
    /**
     * Identifier set for this item
     */
    protected long mIdentifier = -1;

}
