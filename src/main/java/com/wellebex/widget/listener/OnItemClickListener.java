package com.wellebex.widget.listener;

import android.view.View;

/** Click on a row of an RAdapter list. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
