/*
 * Shared base for notice-style dialogs. It copies title, buttons and listener from the builder.
 * setupContent shows the title when it is non-empty and builds up to two "btn"-type buttons in one
 * row, separated by a thin divider. Each button closes the dialog, then passes its event string to
 * the listener. Subclass layouts provide the titleContainer, titleTextView, btnLinearLayout and
 * btnContainer ids, and any that are missing are skipped.
 */
package com.wellebex.business.open.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellebex.business.R;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.common.utils.Tool;

import java.util.List;

abstract class OpenNoticeDialog extends OpenDialog {
    private String title;
    private List<DialogBtnItemDTO> buttons;
    private OpenDialog.OnDialogBtnClickListener listener;

    protected OpenNoticeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    void bindBuilder(OpenDialogBuilder builder) {
        this.title = builder.title;
        // Same list object as the builder's; setupContent removes entries from it.
        this.buttons = builder.buttons;
        this.listener = builder.listener;
    }

    @Override
    protected void setupContent() {
        LinearLayout titleContainer = findViewById(R.id.titleContainer);
        TextView textViewTitle = findViewById(R.id.titleTextView);
        // A null or empty title leaves the title views as the layout defines them.
        if (!TextUtils.isEmpty(title)) {
            if (titleContainer != null) {
                titleContainer.setVisibility(View.VISIBLE);
            }

            if (textViewTitle != null) {
                textViewTitle.setText(title);

            }
        }

        LinearLayout buttonLayout = findViewById(R.id.btnLinearLayout);
        LinearLayout buttonContainer = findViewById(R.id.btnContainer);
        // With no buttons, touching outside closes the dialog and the button row is hidden.
        if (buttons == null || buttons.size() == 0) {
            setCanceledOnTouchOutside(true);
            if (buttonLayout != null) {
                buttonLayout.setVisibility(View.GONE);
            }
        } else {
            setCanceledOnTouchOutside(false);
            // If the button views are missing, setup stops here with outside-touch closing already
            // disabled.
            if (buttonContainer == null || buttonLayout == null) {
                return;
            }
            buttonLayout.setVisibility(View.VISIBLE);
            //移除非按钮类的操作
            for (int i = buttons.size() - 1; i >= 0; i--) {
                if (!"btn".equals(buttons.get(i).getType())) {
                    buttons.remove(i);
                }
            }
            // Caps the count at two: three "btn" items show only the first two, and one item shows
            // one.
            int btnCount = 2;
            if (buttons.size() < 2) {
                btnCount = buttons.size();
            }
            for (int i = 0; i < btnCount; i++) {
                if (i != 0) {
                    View divider = new View(getContext());
                    // A 0.5 dp vertical line is inserted before the second button only.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool.dpToPx(0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
                    divider.setLayoutParams(layoutParams);
                    divider.setBackgroundColor(Color.parseColor("#fff0f0f0"));
                    buttonContainer.addView(divider);
                }
                String btnTitle = buttons.get(i).getText();
                String btnEvent = buttons.get(i).getEvent();
                TextView textView = new TextView(getContext());
                // Zero width with weight 1 splits the row evenly among the buttons.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textView.setLayoutParams(layoutParams);
                textView.setSingleLine();
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setPadding(0, Tool.dpToPx(13), 0, Tool.dpToPx(13));
                textView.setText(btnTitle);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes before notifying, so the listener runs after the dialog is
                        // dismissed.
                        cancel();
                        if (listener == null) {
                            return;
                        }
                        listener.onButtonClick(btnEvent);
                    }
                });
                // A lone button gets the same color as the second of two buttons, while the first
                // of two gets the other color.
                if (i == 0) {
                    if (1 == btnCount) {
                        textView.setTextColor(Color.parseColor("#E3454B"));
                    } else {
                        textView.setTextColor(Color.parseColor("#555555"));
                    }
                } else {
                    textView.setTextColor(Color.parseColor("#E3454B"));
                }
                buttonContainer.addView(textView);
            }

        }
    }
}
