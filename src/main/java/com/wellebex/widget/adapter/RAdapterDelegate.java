package com.wellebex.widget.adapter;

import com.wellebex.widget.view.RViewHolder;

/** Picks the holder class for a position; each distinct class becomes one view type. */
public interface RAdapterDelegate<T> {
    Class<? extends RViewHolder> getViewHolderClass(int position);
}
