/*
 * A single shared Android dialog that shows a one-button tip or a two-button stop-loss prompt.
 * Callers call initDialog with an Activity, then the setters, then showTipsContent or
 * showTitleLayout to build the view, and finally show(). The setters only take effect if they come
 * before the build, because the view reads the text at that point. Each button dismisses the
 * dialog, drops the shared reference and calls back through StopLossListener, so a later prompt
 * needs a fresh initDialog.
 */
package com.wellebex.trade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.home.inter.StopLossListener;

public class TipsDialog {
    /**
     * Static, so every TipsDialog works on the same window. initDialog replaces it, and the button
     * handlers set it to null.
     */
    public static Dialog dialog;
    private static TipsDialog instance = null;
    /**
     * show() and cancel() change this; the button handlers clear it when they dismiss the
     * dialog.
     */
    private Boolean showing = false;
    private Context context;
    private LayoutInflater layoutInflater;
    private String buttonText;
    private String cancelText;
    private String message;
    private StopLossListener stopLossListener;
    private boolean autoDismiss = true;
    private boolean adjustWindowSize = false;

    public TipsDialog() {
        // Each new object overwrites the singleton, so getInstance returns whichever TipsDialog
        // was built last.
        instance = this;
    }


    public static TipsDialog getInstance() {
        if (instance == null) {
            instance = new TipsDialog();
        }
        return instance;
    }

    public void show() {
        // Without a prepared dialog this call does nothing and showing stays unchanged.
        if (dialog != null) {
            dialog.show();
            showing = true;
        }
    }

    public Boolean isShowing() {
        return showing;
    }

    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
            showing = false;
        }
    }

    /**
     * context must be an Activity, because it is cast to Activity and becomes the dialog's owner.
     * A null or finishing context leaves no dialog, so nothing is shown.
     */
    public void initDialog(Context context) {
        this.context = context;
        if (dialog != null) {
            Activity activity = dialog.getOwnerActivity();
            // && binds tighter than ||, so the old dialog is dismissed if its owner is alive and
            // not finishing, or if the current page is "trade". In every case the reference is
            // then dropped.
            if (activity != null && !activity.isFinishing() || "trade".equals(UiManager.getInstance().getCurrentView().getPageName())) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (dialog == null) {
            if (context != null) {
                dialog = new Dialog(context, R.style.dialog);
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.setOwnerActivity(activity);
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }

        }
        // No dialog for a null or finishing context: show() and the show methods then do nothing.
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        //不可按返回键取消
        dialog.setCancelable(false);
        // Any listener from an earlier prompt is cleared here, so setStopLossListener has to be
        // called after initDialog.
        stopLossListener = null;
        // Both build methods use this inflater, so they depend on initDialog having run
        // successfully.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Builds the single-button tip and does not show it; without a dialog from initDialog it
     * returns at once.
     */
    public void showTipsContent() {
        if (dialog == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = layoutInflater.inflate(com.wellebex.trade.R.layout.tips_dialog_layout, null);

        double heightFactor = 0.8;
        double widthFactor = 0.8;
        // The code reads element 1 of the scaled size as the height and element 0 as the width.
        // Both use 0.8 factors.
        int height = Integer.parseInt(Tool.getScaledScreenSize(context, heightFactor,
                widthFactor).get(1).toString());
        int width = Integer.parseInt(Tool.getScaledScreenSize(context, heightFactor,
                widthFactor).get(0).toString());

        TextView tipsTv = (TextView) view.findViewById(com.wellebex.trade.R.id.tips);
        ScrollView scrollview = (ScrollView) view
                .findViewById(com.wellebex.trade.R.id.scroll);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollview.getLayoutParams();
        // If the message is empty, the layout's own default text stays in place.
        if (!Tool.isEmpty(message)) {
            tipsTv.setText(message);
        }

        TextView btn = (TextView) view.findViewById(com.wellebex.trade.R.id.btn);
        if (!Tool.isEmpty(buttonText)) {
            btn.setText(buttonText);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides closing the dialog, this resets adjustWindowSize, so resizing has to be
                // requested again for the next tip. onCancel runs after the dialog is gone.
                dialog.dismiss();
                dialog = null;
                showing = false;
                adjustWindowSize = false;
                if (stopLossListener != null) {
                    stopLossListener.onCancel();
                }
            }
        });

        // Android requires window features to be requested before any content is added, so this
        // call has to stay ahead of addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // Resizing happens only when setAdjustWindowSize(true) was called before this build.
        if (adjustWindowSize) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            // Example: if the screen is taller than the scaled height of 1600px and 112dp converts
            // to 336px, the window is capped at 1600px and the scroll view gets 1264px. That
            // leaves room for the button and padding.
            if (dm.heightPixels > height) {
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = height;
                lp.height = height - Tool.dpToPx(112.0F);
                scrollview.setLayoutParams(lp);
                dialog.getWindow().setAttributes(params);
            }

            // This branch runs only when the scaled width exceeds the screen width. It reuses
            // params, so if both branches run, the window ends up with WRAP_CONTENT height.
            if (dm.widthPixels < width) {
                params.width = width;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = width;
                scrollview.setLayoutParams(lp);
                dialog.getWindow().setAttributes(params);
            }

        }


    }


    /**
     * Builds the cancel/set stop-loss prompt. Either button writes "false" to
     * is_click_stoploss_tips in the runtime config before calling onCancel or onConfirm.
     */
    public void showTitleLayout() {
        if (dialog == null) {
            return;
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = layoutInflater.inflate(com.wellebex.trade.R.layout.tips_dialogtitle_layout, null);
        TextView cancelButton = (TextView) view.findViewById(com.wellebex.trade.R.id.btn_cancle);
        if (!Tool.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!Tool.isEmpty(message)) {
            TextView tipsText = (TextView) view.findViewById(com.wellebex.trade.R.id.tips);
            tipsText.setText(message);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                showing = false;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_click_stoploss_tips", "false");
                if (stopLossListener != null) {
                    stopLossListener.onCancel();
                }
            }
        });

        TextView setButton = (TextView) view.findViewById(com.wellebex.trade.R.id.btn_set);
        if (!Tool.isEmpty(buttonText)) {
            setButton.setText(buttonText);
        }
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                showing = false;
                HsConfiguration.getInstance().getRuntimeConfig().setConfig("is_click_stoploss_tips", "false");
                if (stopLossListener != null) {
                    stopLossListener.onConfirm();
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Like the other text setters, this is read only when a build method inflates the view; an
     * empty value keeps the layout's default.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMessage(String mSetMessage) {
        this.message = mSetMessage;
    }

    public void setStopLossListener(StopLossListener mStopLossListener) {
        this.stopLossListener = mStopLossListener;
    }

    public void setCancelText(String mCancelText) {
        this.cancelText = mCancelText;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setAdjustWindowSize(boolean isAdjust) {
        this.adjustWindowSize = isAdjust;
    }

}
