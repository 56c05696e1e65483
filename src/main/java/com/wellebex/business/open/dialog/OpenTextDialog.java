/*
 * Shows the builder's content as plain text in the dialog's text view. When the builder also
 * supplied a click event with a jump URL, a tap on the text closes the dialog and opens that
 * target. bindBuilder must run before initViews, because initViews reads the two fields it fills.
 */
package com.wellebex.business.open.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellebex.business.R;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;
import com.wellebex.common.manager.HsActivityManager;

/**
 * text提示框
 */
class OpenTextDialog extends OpenNoticeDialog {


    OpenTextDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_open_text_layout;
    }

    @Override
    public void initViews() {

        TextView contentTextView = findViewById(R.id.contentTextView);
        // A layout without this view leaves the dialog blank and skips the click wiring below.
        if (contentTextView == null) return;
        contentTextView.setText(text);

        // With no click event, or an empty jump URL, the text gets no listener and tapping it does
        // nothing.
        if (clickEvent == null || TextUtils.isEmpty(clickEvent.getClientJumpUrl())) {
            return;
        }
        contentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the dialog before navigating. It then builds a "native" control from the
                // event's jump URL, auth type (passed as the login requirement) and icon name, and
                // hands it to the central handler together with the current foreground activity.
                cancel();
                CenterControlData control = new CenterControlData();
                control.setEvt(clickEvent.getClientJumpUrl());
                control.setNeedLogin(clickEvent.getAuthType());
                control.setText(clickEvent.getIconName());
                control.setType("native");
                CenterControlUtils.handleIconClick(control, HsActivityManager.getInstance().getCurrentActivity());
            }
        });

    }

    private String text;
    private DialogClickEventDTO clickEvent;

    @Override
    void bindBuilder(OpenDialogBuilder builder) {
        super.bindBuilder(builder);
        // Here content is display text; the web variant reads the same builder field as a URL.
        text = builder.content;
        clickEvent = builder.clickEvent;
    }


}
