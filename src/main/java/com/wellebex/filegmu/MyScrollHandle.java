package com.wellebex.filegmu;

import android.content.Context;
import android.graphics.Color;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.wellebex.filepdfgmu.R;

/**
 * The file viewer's scroll handle: the page-number tab on the PDF's right edge, in the viewer's
 * colours.
 */
public class MyScrollHandle extends DefaultScrollHandle {

    public MyScrollHandle(Context context) {
        super(context);
        setBackgroundResource(R.drawable.scroll_handle_left);
        setTextColor(Color.WHITE);
    }
}
