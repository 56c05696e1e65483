package com.wellebex.widget.listener;

import android.view.View;

/** Long press on a row of an RAdapter list; true when the press is consumed. */
public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
