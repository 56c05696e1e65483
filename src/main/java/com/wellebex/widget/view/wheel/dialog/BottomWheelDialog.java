/*
 * Builds a full-width dialog anchored to the bottom of the window from a layout, and forwards
 * item, selection and color setters to its `WheelView`. The constructor wires both buttons with no
 * listener, so either one dismisses the dialog until `setCancelButton` or `setOkButton` replaces
 * its click handler. A handler reads the wheel's selected item at click time; during a fling that
 * is the row where the wheel will stop.
 */
package com.wellebex.widget.view.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellebex.widget.R;
import com.wellebex.widget.view.wheel.base.WheelItem;
import com.wellebex.widget.view.wheel.base.WheelView;

import java.util.Arrays;

/**
 * Dialog at the bottom of the screen with a title bar (cancel, title, confirm) over a wheel of
 * items. A button reports the item in the middle of the wheel to its listener; the dialog then
 * closes unless the listener returns true.
 */
public class BottomWheelDialog<T extends WheelItem> extends Dialog {

    public interface OnWheelClickListener<T> {
        /** Returns true to keep the dialog open. */
        boolean onClick(View view, T item);
    }

    private final TextView titleView;
    private final TextView cancelView;
    private final TextView okView;
    private final WheelView wheelView;

    public BottomWheelDialog(Context context) {
        super(context, R.style.BottomWheelDialog);
        setContentView(R.layout.dialog_bottom_wheel);
        titleView = findViewById(R.id.wheel_dialog_title);
        cancelView = findViewById(R.id.wheel_dialog_cancel);
        okView = findViewById(R.id.wheel_dialog_ok);
        wheelView = findViewById(R.id.wheel_dialog_wheel);
        // Default handlers make both buttons close the dialog even when no button setter is ever
        // called.
        setButton(cancelView, null, null);
        setButton(okView, null, null);
        Window window = getWindow();
        // `getWindow` may return null, so gravity and full-width layout are applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCancelButton(String text, OnWheelClickListener<T> listener) {
        setButton(cancelView, text, listener);
    }

    public void setOkButton(String text, OnWheelClickListener<T> listener) {
        setButton(okView, text, listener);
    }

    /**
     * `setItems` copies the wrapped array into the wheel's own list and moves the selection back
     * to the first item.
     */
    public void setWheels(T[] items) {
        wheelView.setItems(Arrays.asList(items));
    }

    public void setSelectedIndex(int index) {
        wheelView.setSelectedIndex(index);
    }

    public void setTextColor(int color) {
        wheelView.setTextColor(color);
    }

    public void setMaskLineColor(int color) {
        wheelView.setMaskLineColor(color);
    }

    public void setMaskRectColor(int color) {
        wheelView.setMaskRectColor(color);
    }

    @SuppressWarnings("unchecked")
    private void setButton(TextView button, String text, OnWheelClickListener<T> listener) {
        // A null text keeps the label from the layout, while the click handler is still replaced.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(v -> {
            // The unchecked cast holds because the wheel only receives items through `setWheels`,
            // which takes `T`. The dialog stays open only when a listener exists and returns true.
            if (listener == null || !listener.onClick(v, (T) wheelView.getSelectedItem())) {
                dismiss();
            }
        });
    }
}
