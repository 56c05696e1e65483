package com.wellebex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.home.manager.ViewMapping;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.manager.HsActivityManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens pages by page id ("1-4", "1-50-4" ...) through the page tables of PageConfig. A page that
 * is an Activity is started with the common extras (activity_id, title_name); a page that is a
 * view of the main screen is shown there through UiManager, bringing the main screen forward.
 */
public final class ForwardUtils {

    /** The main screen, which hosts the view pages. */
    public static final String MAIN_PAGE = "1-4";
    public static final String LOGIN_PAGE = "1-50-4";
    public static final String TRADE_LOGIN_PAGE = "1-21-1";

    private ForwardUtils() {
    }

    public static void forward(Context context, String pageId) {
        forward(context, pageId, null);
    }

    /**
     * Opens the page; the intent's extras (and flags) go with it. Unknown pages are logged and
     * ignored. Without a context (no activity left open) the application's is used.
     */
    public static void forward(Context context, String pageId, Intent intent) {
        if (context == null) {
            context = HsConfiguration.getInstance().getContext();
        }
        PageConfig pages = PageConfig.getInstance(context);
        String id = resolveGoto(pages, pageId);
        Class<?> activityClass = pages.getActivityClass(id);
        if (activityClass != null) {
            Intent target = intent != null ? new Intent(intent) : new Intent();
            target.setClass(context, activityClass);
            target.putExtra("activity_id", id);
            String title = pages.getTitle(id);
            if (!target.hasExtra("title_name") && title != null) {
                target.putExtra("title_name", title);
            }
            startActivity(context, target);
        } else if (ViewMapping.getMapping().containsKey(id) || pages.getViewClass(id) != null) {
            Activity current = HsActivityManager.getInstance().getCurrentActivity();
            Class<?> mainClass = pages.getActivityClass(MAIN_PAGE);
            if (mainClass != null && (current == null || current.getClass() != mainClass)) {
                Intent main = new Intent(context, mainClass);
                main.putExtra("activity_id", MAIN_PAGE);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(context, main);
            }
            Bundle extras = intent != null ? intent.getExtras() : null;
            UiManager.getInstance().openPage(id, extras);
        } else {
            HsLog.error("ForwardUtils", "no page for id " + pageId);
        }
    }

    /** Opens the page, closing the pages above an open instance of it. */
    public static void forwardClearTop(Context context, String pageId, Intent intent) {
        Intent target = intent != null ? new Intent(intent) : new Intent();
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        forward(context, pageId, target);
    }

    /** Opens the page, reusing it when it is already on top. */
    public static void forwardSingleTop(Context context, String pageId, Intent intent) {
        Intent target = intent != null ? new Intent(intent) : new Intent();
        target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        forward(context, pageId, target);
    }

    /** Opens the user login, which continues to the given pages (when not null) after login. */
    public static void forwardLogin(Context context, String nextPageId, String nextNextPageId) {
        Intent intent = new Intent();
        if (nextPageId != null) {
            intent.putExtra("next_activity_id", nextPageId);
        }
        if (nextNextPageId != null) {
            intent.putExtra("next_next_activity_id", nextNextPageId);
        }
        forward(context, LOGIN_PAGE, intent);
    }

    /** Opens a trade page, through the trade login first when no trade account is logged in. */
    public static void forwardTrade(Context context, String pageId, Intent intent) {
        if (HsConfiguration.getInstance().getTradeInfoConfig().isTradeLoggedIn()) {
            forward(context, pageId, intent);
        } else {
            Intent target = intent != null ? new Intent(intent) : new Intent();
            target.putExtra("next_activity_id", pageId);
            forward(context, TRADE_LOGIN_PAGE, target);
        }
    }

    /** Starts the intent as it is, from any context. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Follows "goto" entries of the page table to the page that is really opened. */
    private static String resolveGoto(PageConfig pages, String pageId) {
        String id = pageId;
        Set<String> seen = new HashSet<>();
        PageConfig.PageItem item = pages.getPage(id);
        while (item != null && item.getGotoId() != null && seen.add(id)) {
            id = item.getGotoId();
            item = pages.getPage(id);
        }
        return id;
    }
}
