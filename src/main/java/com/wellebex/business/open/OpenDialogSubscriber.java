/*
 * A MAIN-thread EventBus subscriber. It finds the page Activity for the event and copies the
 * fields of the JSON data into an OpenDialogBuilder, parsing clickEvent and buttons with fastjson.
 * For the custom type it renders the content as HTML. Each button tap becomes a CenterControlData
 * whose evt is the button's target, handled against that same Activity.
 */
package com.wellebex.business.open;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.open.dialog.OpenDialog;
import com.wellebex.business.open.dialog.OpenDialogBuilder;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 显示网页 JS openDialog 请求的弹框：在发起请求的页面（按 pageId 查找，找不到时为最上层页面）上，
 * 经 OpenDialogBuilder 按 type（text/image/url/custom）构建；按钮的 event 交给 CenterControlUtils。
 * data 的字段：type、title、content、clickEvent {clientJumpUrl, authType, iconName}、
 * buttons [{type, text, event, position}]。
 */
public class OpenDialogSubscriber {

    /**
     * MAIN thread mode is needed because the dialog and its views are created and shown on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDialog(OpenAPIOpenDialogEvent event) {
        final Activity activity = findPageActivity(event.getPageId());
        // A finishing page cannot show a dialog, so the request is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        JSONObject data = event.getData();
        // optString returns "" for missing keys, so absent fields reach the builder as empty
        // strings, not null.
        String type = data.optString("type");
        String content = data.optString("content");
        OpenDialogBuilder builder = new OpenDialogBuilder(activity)
                .setType(type)
                .setTitle(data.optString("title"))
                .setContent(content)
                .setClickEvent(JSON.parseObject(data.optString("clickEvent"), DialogClickEventDTO.class));
        List<DialogBtnItemDTO> buttons = JSON.parseArray(data.optString("buttons"), DialogBtnItemDTO.class);
        // When the buttons field is absent or does not parse, setButtons is skipped and the
        // builder's own button setup is used.
        if (buttons != null) {
            builder.setButtons(buttons, new OpenDialog.OnDialogBtnClickListener() {
                @Override
                public void onButtonClick(String nativeTargetUrl) {
                    CenterControlData control = new CenterControlData();
                    control.setEvt(nativeTargetUrl);
                    // The Activity captured at event time is used, so the jump starts from the
                    // page that asked for the dialog.
                    CenterControlUtils.handleIconClick(control, activity);
                }
            });
        }
        if (OpenDialogBuilder.TYPE_CUSTOM.equals(type)) {
            // 自定义弹框的内容为一段 HTML 文本
            TextView customView = new TextView(activity);
            customView.setText(Html.fromHtml(content));
            builder.setCustomView(customView);
        }
        OpenDialog dialog = builder.build();
        // build can return null, and then nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    private static Activity findPageActivity(String pageId) {
        PageManager pages = HybridCore.getInstance() == null ? null : HybridCore.getInstance().getPageManager();
        // The loop runs from the last page down to the first, so when two pages share an id the
        // later one wins. With no HybridCore or PageManager the loop does not run.
        for (int i = pages == null ? -1 : pages.getPageCount() - 1; i >= 0; i--) {
            if (pages.getPageAt(i).getPageId().equals(pageId)) {
                return pages.getPageAt(i).getActivity();
            }
        }
        // No page matched, so the dialog goes to the Activity the app manager reports as current.
        return HsActivityManager.getInstance().getCurrentActivity();
    }
}
