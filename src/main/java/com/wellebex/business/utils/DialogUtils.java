/*
 * Builds two standard dialogs, and callers show them. The progress dialog cannot be closed by back
 * or an outside tap, so the caller must dismiss it when its work ends.
 */
package com.wellebex.business.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * 常用对话框：加载中提示和日期选择（默认今天）。
 */
public class DialogUtils {

    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static DatePickerDialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which DatePickerDialog also expects, so it is passed
        // unchanged.
        return new DatePickerDialog(context, listener, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }
}
