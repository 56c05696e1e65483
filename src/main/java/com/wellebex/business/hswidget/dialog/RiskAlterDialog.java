/*
 * A two-button dialog built through its Builder. create inflates risk_alter_dialog, sets the
 * message and binds each button to its text and listener, then applies the outside-touch and
 * cancel flags. A button with no text is hidden. A button with no listener simply dismisses the
 * dialog.
 */
package com.wellebex.business.hswidget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.business.R;

/**
 * Reminder about the risk assessment (expired or required) with a button to the assessment
 * and one to close.
 */
public class RiskAlterDialog extends Dialog {

    public RiskAlterDialog(Context context) {
        super(context, R.style.bizwidgets_dialog);
    }

    public static class Builder {
        private final Context context;
        /**
         * Cancelable by default, so the back key closes the dialog unless a caller turns this off.
         */
        private boolean cancelable = true;
        /**
         * False by default, so outside taps do not close the dialog.
         */
        private boolean outsideTouchable;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the values set so far, so one Builder can produce
         * several dialogs.
         */
        public RiskAlterDialog create() {
            final RiskAlterDialog dialog = new RiskAlterDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.risk_alter_dialog);
            ((TextView) dialog.findViewById(R.id.risk_alter_message)).setText(message);
            bind(dialog, (Button) dialog.findViewById(R.id.risk_alter_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.risk_alter_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // the outside flag first: turning it on would make the dialog cancelable again
            dialog.setCanceledOnTouchOutside(outsideTouchable);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * A null text hides the button, so a dialog with only a positive button is made by never
         * calling setNegativeButton.
         */
        private void bind(final RiskAlterDialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A caller's listener replaces the dismiss, so that listener must close the
                    // dialog itself if it should go away.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
