/*
 * Base for the pop-up dialogs. Subclasses supply a content view, either by layout id or directly,
 * and receive builder settings through bindBuilder before display. onCreate fixes the order: the
 * title bar is removed, the content view is set, a one-time resize is registered, then
 * setupContent and initViews run. Both of those later steps rely on findViewById, so they need the
 * view already attached.
 */
package com.wellebex.business.open.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.wellebex.business.R;
import com.wellebex.common.utils.Tool;

public abstract class OpenDialog extends AlertDialog {

    protected OpenDialog(@NonNull Context context) {
        super(context, R.style.AlertDialogStyle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        View view = createContentView();
        setContentView(view);
        //布局调整大小
        adjustSizeOnLayout(view);
        //设置内容
        setupContent();
        initViews();
    }

    abstract void bindBuilder(OpenDialogBuilder builder);

    /**
     * 创建布局
     *
     * @return 布局根视图
     */
    public View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    @Override
    public void show() {
        //宿主Activity已结束时不显示
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return;
            }
        }
        super.show();
    }

    /**
     * 根据布局文件内容 调整弹框大小：默认宽为屏幕75%，高为屏幕80%范围内最大
     *
     * @param view 布局文件 根视图
     */
    protected void adjustSizeOnLayout(View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so the resize happens only for the first
                // layout pass.
                view.removeOnLayoutChangeListener(this);
                int calcHeight = v.getHeight();
                int screenWidth = Tool.getScreenWidth(view.getContext());
                int screenHeight = Tool.getScreenHeight(view.getContext());
                int setWidth = (int) (screenWidth * 0.75);
                int maxHeight = (int) (screenHeight * 0.8);
                // Example: on a 1080x1920 screen the width becomes 810 and the height is the
                // measured height capped at 1536.
                int setHeight = calcHeight > maxHeight ? maxHeight : calcHeight;
                Window dialogWindow = getWindow();
                // Without a window the size is left as the theme sets it.
                if (dialogWindow == null) {
                    return;
                }
                dialogWindow.setLayout(setWidth, setHeight);
            }
        });
    }

    protected void setupContent() {

    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public interface OnDialogBtnClickListener {
        void onButtonClick(String nativeTargetUrl);
    }
}
