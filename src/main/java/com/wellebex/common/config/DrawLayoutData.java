package com.wellebex.common.config;

/**
 * 主界面抽屉（行情市场菜单）的数据；菜单项来自 QuoteItemConfig，这里不另存数据。
 */
public class DrawLayoutData {
}
