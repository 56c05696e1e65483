/*
 * Popup used as a drop-down list; its listener reports which option was picked and from which
 * control.
 */
package com.wellebex.trade.bank.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉选择弹出框
 */
public class SpinnerPopwindow extends PopupWindow {

	/** 选中某项：position 选项位置，v 选项视图，resourceId 触发下拉的控件 id */
	public interface IOnItemSelectListener {
		void onItemSelect(int position, View v, int resourceId);
	}
}
