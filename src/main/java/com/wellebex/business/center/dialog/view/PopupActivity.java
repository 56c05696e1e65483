/*
 * A dialog that shows one activity image with a close button; tapping the image runs the bean's
 * click action and then dismisses the dialog. initViews() first loads the image through Glide as a
 * bitmap only to learn its size. It then sizes the ImageView to fit inside screen-based limits
 * while keeping the aspect ratio. Finally it loads the same URL into that view through
 * ControlToolUtils.loadImage.
 */
package com.wellebex.business.center.dialog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.business.R;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.business.center.dialog.base.CenterControlDialog;
import com.wellebex.business.center.dialog.base.CenterControlDialogCallback;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;
import com.wellebex.business.center.dialog.utils.CenterDataUtils;
import com.wellebex.common.utils.Tool;

public class PopupActivity extends CenterControlDialog {
    private ImageView activityImage;

    /**
     * The limits are the screen width minus 60dp and the screen height minus 98dp, worked out once
     * when the dialog is constructed.
     */
    private int maxImageWidth = Tool.getScreenWidth() - Tool.dpToPx(60.0F);
    private int maxImageHeight = Tool.getScreenHeight() - Tool.dpToPx(98.0F);

    public PopupActivity(Context context, CenterControlPopupAboutModel.ActivityBean.ActivityListBean activityListBean, CenterControlDialogCallback callback) {
        super(context, activityListBean, callback);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.center_control_popup_activity);
        activityImage = findViewById(R.id.activity_iv);
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is converted by CenterDataUtils before the shared icon-click handler
                // acts on it.
                CenterControlUtils.handleIconClick(CenterDataUtils.convert(bean), context);
                dismiss();
            }
        });

        ImageView btn = findViewById(R.id.close_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final String stringUrl = bean.getImage_path();

        // This bitmap request exists only to measure the image; the bitmap is not kept after
        // showBitmap() returns.
        Glide.with(context).asBitmap().load(stringUrl).placeholder(R.drawable.icon_home_default).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(new CustomTarget<Bitmap>(){
            @Override
            public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                showBitmap(resource,transition);
            }

            public void showBitmap(@androidx.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The bitmap's pixel sizes are passed through dpToPx, so the starting size is
                // scaled by the screen density.
                int width = Tool.dpToPx((float) resource.getWidth());
                int height = Tool.dpToPx((float) resource.getHeight());
                // The ratio comes from the raw bitmap sizes, so the density scaling does not
                // change it.
                float scale = (float) resource.getWidth() / (float) resource.getHeight();
                // For example, take a density factor of 2 and a 600x400 bitmap: that gives
                // 1200x800 with scale 1.5. With maxImageWidth 1000, the width becomes 1000 and the
                // height (int)(666.67+0.5)=667. With maxImageHeight 600, the height becomes 600
                // and the width 900. The height check runs after the width check, so the final
                // size is within both limits.
                if(width > maxImageWidth){
                    width = maxImageWidth;
                    height = (int) (width / scale + 0.5f);
                }
                if(height > maxImageHeight){
                    height = maxImageHeight;
                    width = (int) (height * scale + 0.5f);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                activityImage.setLayoutParams(layoutParams);

                // The second load fills the already sized view, using its own placeholder.
                ControlToolUtils.loadImage(stringUrl, activityImage, context, R.drawable.banner_home_integration_default);
            }

            // Nothing is held from the measuring load, so there is nothing to release here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });


    }
}
