// Stand-in for the hybrid framework's page activity (com.wellebex.gmubase, not available): a
// BaseLayout (spacer, header, content) as the window content, the page's GmuConfig from the
// intent, and the hooks onSetContentView and onInitPage run in that order from onCreate.
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageBaseActivity extends AppCompatActivity implements IHybridPage {

    /** Title of a GMU page given by its opener. */
    public static final String BUNDLE_KEY_GMU_TITLE = "bundle_key_gmu_title";

    /** Receives this activity's results (for callers that started something from it). */
    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected BaseLayout mLayout;
    private GmuConfig mGmuConfig;
    private IActivityEvent mActivityEvent;
    private String mPageId;
    private int mDefaultStatusBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultStatusBarColor = getWindow().getStatusBarColor();
        GmuConfig config = getIntent().getParcelableExtra(GmuManager.BUNDLE_KEY_GMU_CONFIG);
        mGmuConfig = config != null ? config : new GmuConfig(null);
        JSONObject input = getGMUInputParam();
        mPageId = input != null && !TextUtils.isEmpty(input.optString("pageid"))
                ? input.optString("pageid") : getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

        mLayout = new BaseLayout(this);
        setContentView(mLayout);
        mLayout.getHeader().setTitle(initialTitle(input));

        if (HybridCore.getInstance() == null) {
            HybridCore.initHybridFramework(this);
        }
        HybridCore.getInstance().getPageManager().pushPage(this);
        pageIn();
        onSetContentView(this, mLayout.getContent());
        onInitPage();
    }

    private CharSequence initialTitle(JSONObject input) {
        String title = getIntent().getStringExtra(BUNDLE_KEY_GMU_TITLE);
        JSONObject config = mGmuConfig.getConfig();
        if (TextUtils.isEmpty(title) && config != null) {
            title = config.optString("title");
        }
        if (TextUtils.isEmpty(title) && input != null) {
            title = input.optString("title");
        }
        return TextUtils.isEmpty(title) ? getTitle() : title;
    }

    /** Builds the page's views into the content column. */
    protected abstract void onSetContentView(Context context, ViewGroup content);

    /** Runs after onSetContentView. */
    protected void onInitPage() {
    }

    /** Called when the page comes in (after it is created). */
    public void pageIn() {
    }

    /** Called when the page goes out (when it finishes). */
    public void pageOut() {
    }

    public Header getHeader() {
        return mLayout == null ? null : mLayout.getHeader();
    }

    public BaseLayout getBaseLayout() {
        return mLayout;
    }

    @Override
    public String getPageId() {
        return mPageId;
    }

    /** The page's configuration (empty for a page not opened as a GMU). */
    public GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    /** The parameters the page was opened with, or null. */
    public JSONObject getGMUInputParam() {
        return mGmuConfig == null ? null : mGmuConfig.getInputParams();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** Keeps a page option in the page's config, also for a re-created page. */
    public void save2GmuConfig(String key, Object value) {
        try {
            JSONObject config = mGmuConfig.getConfig();
            if (config == null) {
                config = new JSONObject();
                mGmuConfig.setValue("config", config);
            }
            config.put(key, value);
            getIntent().putExtra(GmuManager.BUNDLE_KEY_GMU_CONFIG, mGmuConfig);
        } catch (JSONException ignored) {
            // a value JSON cannot hold (NaN) is not kept
        }
    }

    public void setIActivityEvent(IActivityEvent event) {
        mActivityEvent = event;
    }

    /** The header's back button and the system back key: the usual back handling (fragments, then finish). */
    public void onBackButtonClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onBackButtonClicked(null);
    }

    /** Lays the page out under a transparent status bar; the spacer keeps the header below it. */
    @SuppressWarnings("deprecation")
    public void setImmersiveMode(boolean immersive) {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(immersive ? flags | layoutFlags : flags & ~layoutFlags);
        window.setStatusBarColor(immersive ? Color.TRANSPARENT : mDefaultStatusBarColor);
        mLayout.getfillEmptyPostionView().setVisibility(immersive && mLayout.getHeader().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /** tint: the status bar takes the header's colour; otherwise the theme's. */
    public void setSystemBarTint(boolean tint) {
        Drawable background = mLayout.getHeader().getBackground();
        if (tint && background instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        } else {
            getWindow().setStatusBarColor(mDefaultStatusBarColor);
        }
    }

    public void setStausBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mActivityEvent != null) {
            mActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        pageOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (HybridCore.getInstance() != null) {
            HybridCore.getInstance().getPageManager().removePage(this);
        }
    }
}
