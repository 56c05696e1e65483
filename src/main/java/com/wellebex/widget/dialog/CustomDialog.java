package com.wellebex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellebex.widget.R;

/**
 * Dialog showing a given layout, whose views get click listeners by id; also builds the small
 * progress dialog (spinner and optional message) used while a request runs.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Spinner with the message below it; an empty message hides the text. */
    public static CustomDialog createProgressDialog(Context context, String message) {
        CustomDialog dialog = new CustomDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_custom_progress);
        TextView messageView = dialog.findViewById(R.id.custom_progress_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return dialog;
    }

    /** Sets what a click on the view with the id does; returns this for chaining. */
    public CustomDialog setViewClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public static class Builder {
        private final Context context;
        private int themeResId = R.style.CustomDialog;
        private int layoutResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, themeResId);
            if (layoutResId != 0) {
                dialog.setContentView(layoutResId);
            }
            return dialog;
        }
    }
}
