package com.wellebex.trade.bank.view;

/**
 * 银期转账页面对外提供的等待框（FuturesBankActivity 实现）
 */
public interface IDialogInterface {

	/** 显示等待框 */
	void showDialog();
}
