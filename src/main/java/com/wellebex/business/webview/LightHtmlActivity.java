/*
 * Hosts a web page in a fragment inside this activity, taking the start url and title from GMU
 * input parameters, then from intent extras, then from the overridable getWebUrl and getWebTitle
 * hooks. onWellebexInitPage decides whether the header shows and whether the container is padded
 * by the status bar height. It then passes a bundle with the frame, url and page id to
 * LightCore.showPage along with a LightWebFragment. The share header button builds its share info
 * from the title plus the url and description, which the fill callbacks can update later. Back
 * presses go to the fragment's handleBack first, and the activity closes only when the fragment
 * declines.
 */
package com.wellebex.business.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.business.R;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.inter.OnBackListener;
import com.wellebex.business.inter.OnShareDataFill;
import com.wellebex.business.lightcore.LightCore;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.social.JTSocialShareProxy;
import com.wellebex.social.model.JTSocialShareImageBO;
import com.wellebex.social.model.JTSocialShareInfoBO;
import com.wellebex.social.service.SocialShareService;

import org.json.JSONObject;

public class LightHtmlActivity extends AbstractBaseActivity implements OnShareDataFill {

    FrameLayout frameLayout;
    PageBaseFragment webFragment;
    private String title;
    private String url;
    private String description;
    OnBackListener backListener;

    @Override
    protected void onWellebexInitPage() {
        handStatusBar();
        frameLayout = (FrameLayout) findViewById(R.id.light_frame_layout);
        String url;
        boolean showBar = true; // 默认显示title
        if (getGMUInputParam() != null) {
            // With GMU input, the header shows only when navBarType is 1; a missing key reads as 0
            // and hides it.
            showBar = getGMUInputParam().optInt("navBarType") == 1;
            url = getGMUInputParam().optString("startPage");
            title = getGMUInputParam().optString("title");
        } else {
            url = getIntent().getStringExtra("key_url");
            title = getIntent().getStringExtra("activity_title_key");
        }
        // An empty url from either source falls back to the subclass hooks, and the title is
        // replaced with the hook's value too; both hooks return null here.
        if (TextUtils.isEmpty(url)) {
            url = getWebUrl();
            title = getWebTitle();
        }
        this.url = url;
        getHeaderView().setTitle(title);

        webFragment = new LightWebFragment();
        // The cast holds because LightWebFragment implements OnBackListener, and exit depends on
        // this listener.
        backListener = (OnBackListener) webFragment;

        // A showHead=false query parameter hides the header even when navBarType asked for it; any
        // exception while reading the parameter is swallowed and keeps the earlier choice.
        try {
            if ("false".equals(getQueryParam(url, "showHead"))) {
                showBar = false;
            }
        } catch (Exception e) {
        }

        if (!showBar) {
            // 是否显示标题栏
            getHeaderView().setVisibility(View.GONE);
            String navbar = "false"; // 默认不留出状态栏高度
            if (getGMUInputParam() != null) {
                int navBarType = getGMUInputParam().optInt("navBarType");
                // navBarType 2 hides the header but still reserves the status bar height.
                navbar = navBarType == 2 ? "true" : navbar;
            }
            // Otherwise the url's padding parameter decides: for page?showHead=false&padding=true
            // the container gets top padding, while a missing parameter yields "" and leaves it
            // unpadded.
            navbar = "false".equals(navbar) && url != null ? getQueryParam(url, "padding") : navbar;
            if ("true".equals(navbar)) {
                //noinspection ResourceType
                findViewById(R.id.light_frame_container).setPadding(0, Tool.getStatusBarHeight(), 0, 0);
            }
        }
        LightCore.showPage(LightCore.createBundle(frameLayout, url, getPageId()), webFragment, this);
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();

        // isneed_infomation_share 控制咨询分享功能是否显示
        // showshare 单页面分享功能是否显示
        boolean showshare = getGMUInputParam() != null ? getGMUInputParam().optBoolean("showshare", true) : true;
        if (HsConfiguration.getInstance().getParamConfig().getBoolean("isneed_infomation_share") && JTSocialShareProxy.isShareSupported() && showshare) {
            mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_share", null)});
        }
    }

    @Override
    public void onHeaderClick(String tag) {
        super.onHeaderClick(tag);
        if ("head_share".equals(tag)) {
            share();
        }
    }

    /**
     * Uses the latest url and description reported through the fill callbacks; a null or blank
     * description becomes a fixed placeholder text, and the image is always the app icon.
     */
    private void share() {
        final JTSocialShareInfoBO shareInfo = new JTSocialShareInfoBO()
                .setTitle(title) //分享的标题
                .setUrl(url) //简介链接的 url
                .setDesc(description != null && !"".equals(description.trim()) ? description : "点击查看详情")
                .setImage(new JTSocialShareImageBO(R.drawable.app_icon));
        JTSocialShareProxy.startShare(this, shareInfo, new SocialShareService.ISocialShareCallBack() {
            @Override
            public void onSuccess(String msg, String platType) {
                // A toast appears only when the callback names a platform.
                if (platType != null)
                    Tool.showToast(String.format("%s分享成功了", platType));
            }

            @Override
            public void onFail(String msg, String platType, Throwable e) {
                if (platType != null)
                    Tool.showToast(String.format("%s分享失败了", platType));
            }
        });
    }

    /**
     * 根据url, key 获取value 值
     *
     * @param url 例如http://host.example/user/login?code=xxayy&na=www
     * @param key 例如 code 或者 na
     * @return 在url 的key 没相应的value ,则默认是 ""
     */
    private String getQueryParam(String url, String key) {
        // 获取参数部分的字符串，即问号右侧字符串
        String paramMark = "?";
        int start = url.indexOf(paramMark) + paramMark.length();
        String paramStr = url.substring(start);
        // 获取各参数，存储数组中
        String[] paramArr = paramStr.split("&");
        // 遍历参数数组并查找key参数
        String value = "";
        for (String param : paramArr) {
            // The first parameter whose name equals key wins. The result stays "" when none
            // matches.
            if (param.startsWith(key + "=")) {
                value = param.substring(key.length() + 1);
                break;
            }
        }
        return value;
    }

    /**
     * Subclasses override these hooks to supply a page when neither GMU input nor intent extras
     * give a url.
     */
    protected String getWebTitle() {
        return null;
    }

    protected String getWebUrl() {
        return null;
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        View.inflate(context, R.layout.light_webview, getMainLayout());
    }

    @Override
    public void onFillTitle(CharSequence title) {

    }

    @Override
    public void onFillUrl(CharSequence url) {
        // Replaces the url that later share() calls send.
        this.url = url != null ? url.toString() : null;
    }

    @Override
    public void onFillDescription(CharSequence description) {
        this.description = description != null ? description.toString() : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled here; key repeats and the up event
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            closeMySoftKeyBoard();
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the share proxy.
        JTSocialShareProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    public PageBaseFragment getWebFragment() {
        return webFragment;
    }

    @Override
    protected void exit() {
        // The fragment consumes back while its history has an earlier distinct page; otherwise, or
        // once onDestroy has cleared the listener, the activity exits normally.
        if (backListener == null || !backListener.handleBack()) {
            super.exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backListener = null;
    }
}
