/*
 * Shows a caller-supplied view as the dialog body while keeping OpenNoticeDialog's title and
 * button handling, which looks up its ids inside that view.
 */
package com.wellebex.business.open.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public class OpenCustomDialog extends OpenNoticeDialog {

    private View customView;

    public OpenCustomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        // Never inflated, because createContentView is overridden.
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public View createContentView() {
        return customView;
    }

    @Override
    void bindBuilder(OpenDialogBuilder builder) {
        // super copies title, buttons and listener; without it setupContent would find no buttons
        // to build.
        super.bindBuilder(builder);
        this.customView = builder.customView;
    }
}
