package com.wellebex.business.hswidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.R;

import java.util.Map;

/**
 * The one shared message/confirm dialog of the app. createDialog builds it for a page with a
 * type and a text; the caller then sets the button listeners and calls show. Types: 2 order
 * confirmation and 19 order with stop loss (rows from setOrderInfo), 4 risk terms (a URL is
 * shown as a page), 5 text input (the text is the title), 1 and 18 questions with confirm and
 * cancel; every other type is a message with a single confirm button. Both buttons dismiss
 * until a caller sets its own listener.
 */
public class FutureTradeDialog {

    /** Seconds a timed message stays up. */
    static final int TIMING_SECONDS = 3;

    private static FutureTradeDialog instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView contentText;
    private EditText inputEdit;
    private LinearLayout orderLayout;
    private WebView webView;
    private Button confirmButton;
    private Button cancelButton;
    private View buttonDivider;
    private Map<String, String> orderInfo;
    private Runnable timing;

    public static synchronized FutureTradeDialog getInstance() {
        if (instance == null) {
            instance = new FutureTradeDialog();
        }
        return instance;
    }

    /** Order fields shown by the next order confirmation (types 2 and 19). */
    public void setOrderInfo(Map<String, String> orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void createDialog(Context context, int type, String content) {
        dismiss();
        this.context = context;
        dialog = new Dialog(context, R.style.bizwidgets_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.future_trade_dialog);
        titleText = (TextView) dialog.findViewById(R.id.trade_dialog_title);
        contentText = (TextView) dialog.findViewById(R.id.trade_dialog_content);
        inputEdit = (EditText) dialog.findViewById(R.id.trade_dialog_input);
        orderLayout = (LinearLayout) dialog.findViewById(R.id.trade_dialog_order);
        webView = (WebView) dialog.findViewById(R.id.trade_dialog_web);
        confirmButton = (Button) dialog.findViewById(R.id.trade_dialog_confirm);
        cancelButton = (Button) dialog.findViewById(R.id.trade_dialog_cancel);
        buttonDivider = dialog.findViewById(R.id.trade_dialog_button_divider);

        titleText.setText(R.string.bizwidgets_dialog_title);
        if (type == 2 || type == 19) {
            titleText.setText(R.string.bizwidgets_order_confirm_title);
            contentText.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
            addOrderRows(type == 19);
        } else if (type == 5) {
            titleText.setText(content);
            contentText.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        } else if (type == 4 && content != null && content.startsWith("http")) {
            titleText.setText(R.string.bizwidgets_risk_title);
            contentText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(content);
        } else {
            if (type == 4) {
                titleText.setText(R.string.bizwidgets_risk_title);
            }
            contentText.setText(content);
        }
        if (type == 4) {
            confirmButton.setText(R.string.bizwidgets_agree);
            cancelButton.setText(R.string.bizwidgets_disagree);
        }
        if (!(type == 1 || type == 2 || type == 4 || type == 5 || type == 18 || type == 19)) {
            hideCancelButton();
        }
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(close);
        cancelButton.setOnClickListener(close);
    }

    /** createDialog, then show. */
    public void showDialog(Context context, int type, String content) {
        createDialog(context, type, content);
        show();
    }

    public void show() {
        if (dialog == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dialog.show();
    }

    public void dismiss() {
        if (timing != null) {
            handler.removeCallbacks(timing);
            timing = null;
        }
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the page that held it is already gone
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public EditText getInputEditText() {
        return inputEdit;
    }

    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
        }
    }

    /** Back and outside taps no longer close it; only the buttons do. */
    public void setNotCancelable() {
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    /** Counts the confirm button down and closes the dialog when it reaches zero. */
    public void startTiming() {
        if (dialog == null) {
            return;
        }
        final CharSequence label = confirmButton.getText();
        timing = new Runnable() {
            int left = TIMING_SECONDS;

            @Override
            public void run() {
                if (left <= 0) {
                    dismiss();
                    return;
                }
                confirmButton.setText(label + "(" + left + "s)");
                left--;
                handler.postDelayed(this, 1000);
            }
        };
        timing.run();
    }

    private void addOrderRows(boolean withStopLoss) {
        String[] keys = context.getResources().getStringArray(R.array.bizwidgets_order_keys);
        String[] labels = context.getResources().getStringArray(R.array.bizwidgets_order_labels);
        int count = withStopLoss ? keys.length : keys.length - 2;
        for (int i = 0; i < count; i++) {
            String value = orderInfo == null ? null : orderInfo.get(keys[i]);
            if (value == null) {
                continue;
            }
            View row = View.inflate(context, R.layout.future_trade_dialog_row, null);
            ((TextView) row.findViewById(R.id.trade_dialog_row_label)).setText(labels[i]);
            ((TextView) row.findViewById(R.id.trade_dialog_row_value)).setText(value);
            orderLayout.addView(row);
        }
    }
}
