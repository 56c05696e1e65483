/*
 * Keeps the parent file viewer but swaps its header for the app's own title bar. onInitPage lets
 * the parent build the page and sets the colors. It then copies the parent's title and empties and
 * hides the parent header. Next it inserts a new title layout at the top of the content, sizes it
 * for the status bar, and wires its back button to finish. Last, it sets the light-status-bar and
 * fullscreen-layout system UI flags.
 */
package com.wellebex.business.pdf;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.business.R;
import com.wellebex.business.hswidget.header.WinnerHeaderView;
import com.wellebex.business.utils.BaseModuleTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.winner.skin_module.SkinManager;

public class LightFileViewerActivity extends FileViewerActivity {

    @Override
    protected void onInitPage() {
        // 调用父类
        super.onInitPage();
        // Sets the content to vertical before the title layout is inserted at index 0, so the new
        // bar stacks above the viewer.
        showLoadFailedDialog();
        // 记录原标题
        CharSequence title = getHeader().getTitle();
        // 移除父类标题中内容
        getHeader().removeAllViews();
        // 隐藏掉父类的标题部分
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
        // Inflated without a parent, so it has no layout params until addView assigns the
        // container's defaults. adjustTitleBar relies on that, because it reads getLayoutParams
        // after the add.
        View titleLayout = getLayoutInflater().inflate(R.layout.winner_title_layout, null);
        mLayout.getContent().addView(titleLayout, 0);
        // 根据不同情况对标题栏进行适配
        adjustTitleBar(titleLayout);
        final WinnerHeaderView headerView = (WinnerHeaderView) titleLayout.findViewById(R.id.winner_title_header);
        headerView.setOnWinnerHeaderListener(new WinnerHeaderView.OnWinnerHeaderListener() {
            @Override
            public void onHeaderClick(String id) {
                // Only the back button id reacts; clicks with any other id are ignored.
                if ("head_btn_back".equals(id)) {
                    LightFileViewerActivity.this.finish();
                }
            }
        });
        headerView.setTitle(title);
        //沉浸式状态栏设置
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Paints the navigation bar black on API 21 and later; on older releases the status bar gets
     * the black color instead.
     */
    private void showLoadFailedDialog() {
        mLayout.getContent().setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        } else {
            this.setStausBarColor(Color.BLACK);
        }

    }

    private void adjustTitleBar(View titleLayout) {
        // In immersive mode the bar grows by the status bar height, which also becomes top
        // padding. For example, if dpToPx returns 132 and the status bar is 72, the height is 204
        // and the content starts 72 pixels down.
        int height = Tool.dpToPx(44f);
        if (BaseModuleTools.isImmersiveEnabled()){
            this.setImmersiveMode(true);
            int statusBarHeight = getBaseLayout().getStatusBarHeight();
            if (statusBarHeight > 0) {
                height += statusBarHeight;
                int left = 0;
                int right = 0;
                titleLayout.setPadding(left, statusBarHeight, right, 0);
            }
            // 判断颜色
            if (SkinManager.getInstance().getCurrentSkinName().equals("day")){
                StatusBarUitl.setStatusTextColor(true,this);
            }else {
                StatusBarUitl.setStatusTextColor(false,this);
            }
        } else {
            //设置系统状态栏的颜色
            this.setSystemBarTint(false);
        }
        // Without immersive mode the height stays at the 44 dp value and no padding is added.
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        titleLayout.setLayoutParams(params);
    }

}
