/*
 * Shows a single image, sized to 70% of screen width with its aspect ratio kept, inside a
 * container limited to 75% by 80% of the screen. The image location comes from the builder's
 * content. A special resource prefix is rewritten through LightUtils; other locations starting
 * with http load from the network, and anything else loads as a local file, all through Glide. An
 * optional click event routes through CenterControlUtils, and the first "image"-type button
 * becomes a close icon placed by a three-letter position code. Format errors, unresolved addresses
 * and cleared or recycled images cancel the dialog.
 */
package com.wellebex.business.open.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.business.R;
import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.CenterControlUtils;
import com.wellebex.business.open.dialog.model.DialogBtnItemDTO;
import com.wellebex.business.open.dialog.model.DialogClickEventDTO;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.LightUtils;
import com.wellebex.common.utils.Tool;

import java.io.File;
import java.util.List;

class OpenImageDialog extends OpenDialog {
    /**
     * Size of the close icon in dp; it is also used to shift the icon onto the image.
     */
    private static final int CLOSE_ICON_SIZE = 24;
    private static final int DEFAULT_MARGIN = 10;

    private String imageUrl;
    private DialogClickEventDTO clickEvent;
    private List<DialogBtnItemDTO> buttons;
    private OpenDialog.OnDialogBtnClickListener listener;

    private AppCompatImageView imageView;

    OpenImageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    void bindBuilder(OpenDialogBuilder builder) {
        // content is read as the image location; a null value would throw at startsWith in
        // initViews.
        this.imageUrl = builder.content;
        this.clickEvent = builder.clickEvent;
        this.buttons = builder.buttons;
        this.listener = builder.listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_open_image_layout;
    }

    @Override
    public void initViews() {
        //有容器时，设置容器大小
        ViewGroup contentContainer = findViewById(R.id.contentContainer);
        if (contentContainer != null) {
            //设置内容容器 大小限制
            ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) (Tool.getScreenWidth() * 0.75);
                layoutParams.height = (int) (Tool.getScreenHeight() * 0.8);
            } else {
                layoutParams = new ViewGroup.LayoutParams((int) (Tool.getScreenWidth() * 0.75), (int) (Tool.getScreenHeight() * 0.8));
            }
            contentContainer.setLayoutParams(layoutParams);
        }

        imageView = findViewById(R.id.contentImageView);
        String finalUrl = imageUrl;
        String prefix = "http://lightresource";
        if (imageUrl.startsWith(prefix)) {
            // Skips the prefix plus the dot after it, so a value shaped as prefix + ".host/name"
            // leaves "host/name".
            String withoutPrefix = imageUrl.substring((prefix + ".").length());
            String[] split = withoutPrefix.split("/");
            // Exactly one slash must remain; any other count cancels the dialog before Glide is
            // called.
            if (2 != split.length) {
                //格式错误
                this.cancel();
                return;
            }
            String realUrl = String.format("%s.vhost.light.com/control/image/%s", split[0], split[1]);
            finalUrl = LightUtils.getRealUrl(realUrl);
            // A null from LightUtils means the address could not be resolved, so the dialog is
            // cancelled.
            if (finalUrl == null) {
                this.cancel();
                return;
            }
        }
        RequestBuilder<Bitmap> tRequestBuilder = Glide.with(getContext()).asBitmap();
        // Only the start is tested, so both http and https load as URLs, and everything else,
        // including relative paths, is treated as a file path.
        if (finalUrl.startsWith("http")) {
            tRequestBuilder = tRequestBuilder.load(finalUrl);
        } else {
            tRequestBuilder = tRequestBuilder.load(new File(finalUrl));
        }
        CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                showBitmap(resource, transition);
            }

            public void showBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A recycled bitmap or a missing image view closes the dialog through
                // AlertDialog's cancel.
                if (resource.isRecycled() || imageView == null) {
                    OpenImageDialog.super.cancel();
                    return;
                }
                // Draws from a mutable ARGB_8888 copy rather than the bitmap Glide handed over.
                Bitmap bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                int imageHeight = bitmap.getHeight();
                int imageWidth = bitmap.getWidth();
                // Example: an 800x1600 image gives a ratio of 2.0; on a 1080-wide screen
                // targetWidth is 756 and targetHeight is 1512.
                float ratio = imageHeight * 1.0f / imageWidth;
                int targetWidth = (int) (Tool.getScreenWidth() * 0.7);
                int targetHeight = (int) (targetWidth * ratio);

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = targetWidth;
                    layoutParams.height = targetHeight;
                } else {
                    layoutParams = new ViewGroup.LayoutParams(targetWidth, targetHeight);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // When Glide clears this target, the dialog is closed rather than left open.
                OpenImageDialog.super.cancel();
            }

        };
        tRequestBuilder.into(customTarget);

        // Taps on the image are wired up only when a jump URL is present.
        if (clickEvent != null && !TextUtils.isEmpty(clickEvent.getClientJumpUrl())) {
            //点击跳转
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before navigation starts, and the current Activity from
                    // HsActivityManager hosts the jump.
                    cancel();
                    CenterControlData centerControlData = new CenterControlData();
                    centerControlData.setEvt(clickEvent.getClientJumpUrl());
                    centerControlData.setNeedLogin(clickEvent.getAuthType());
                    centerControlData.setText(clickEvent.getIconName());
                    CenterControlUtils.handleIconClick(centerControlData, HsActivityManager.getInstance().getCurrentActivity());
                }
            });
        }
        if (buttons != null && buttons.size() >= 1) {
            // Outside touches stop dismissing as soon as any button was supplied; this is decided
            // before the type filter runs.
            setCanceledOnTouchOutside(false);
            //只支持一个按钮 移除非图片类按钮
            for (int i = buttons.size() - 1; i >= 0; i--) {
                if (!"image".equals(buttons.get(i).getType())) {
                    buttons.remove(i);
                }
            }
            DialogBtnItemDTO curButton = null;
            if (buttons.size() > 0) {
                // Only the first remaining image button is used; any others are ignored.
                curButton = buttons.get(0);
            }
            //添加
            if (curButton != null && contentContainer != null) {
                int horizontalRule = RelativeLayout.ALIGN_PARENT_RIGHT;
                int verticalRule = RelativeLayout.ABOVE;
                int marginBottom = DEFAULT_MARGIN;
                int marginTop = 0;
                int marginHorizontal = 0;
                // 位置编码：第1位 B 表示在图片下方，第2位 I 表示压在图片上，第3位 L/C 表示居左/居中，默认居右
                try {
                    // A null or short code throws inside this try and keeps whatever was set
                    // before the throw. For example, "B" alone ends up below and right-aligned
                    // with a 10 dp top gap, while null keeps the above-and-right defaults.
                    String position = curButton.getPosition();
                    // Example: "BIL" puts the icon below the image, pulled up 34 dp (24+10) so it
                    // overlaps, and 10 dp in from the left. "BOR" puts it below with a 10 dp gap,
                    // aligned right.
                    if ('B' == position.charAt(0)) {
                        verticalRule = RelativeLayout.BELOW;
                        marginBottom = 0;
                        marginTop = DEFAULT_MARGIN;
                    } else {
                        verticalRule = RelativeLayout.ABOVE;
                        marginBottom = DEFAULT_MARGIN;
                        marginTop = 0;
                    }
                    if ('I' == position.charAt(1)) {
                        marginHorizontal = DEFAULT_MARGIN;
                        if ('B' == position.charAt(0)) {
                            // A negative top margin moves the icon up past the image's bottom edge
                            // so it sits on the image.
                            marginTop = -(CLOSE_ICON_SIZE + DEFAULT_MARGIN);
                            marginBottom = 0;
                        } else {
                            marginBottom = -(CLOSE_ICON_SIZE + DEFAULT_MARGIN);
                        }
                    }
                    if ('L' == position.charAt(2)) {
                        horizontalRule = RelativeLayout.ALIGN_PARENT_LEFT;
                    } else if ('C' == position.charAt(2)) {
                        horizontalRule = RelativeLayout.CENTER_HORIZONTAL;
                    }
                } catch (Exception e) {

                }
                ImageView closeImage = new ImageView(getContext());
                closeImage.setImageResource(R.drawable.alert_close);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Tool.dpToPx(CLOSE_ICON_SIZE), Tool.dpToPx(CLOSE_ICON_SIZE));
                layoutParams.addRule(horizontalRule);
                // These rules take effect only when contentContainer is a RelativeLayout that
                // holds contentImageView.
                layoutParams.addRule(verticalRule, imageView.getId());
                layoutParams.bottomMargin = Tool.dpToPx(marginBottom);
                layoutParams.topMargin = Tool.dpToPx(marginTop);
                layoutParams.leftMargin = Tool.dpToPx(marginHorizontal);
                layoutParams.rightMargin = Tool.dpToPx(marginHorizontal);
                closeImage.setLayoutParams(layoutParams);
                contentContainer.addView(closeImage);

                String curBtnEvent = curButton.getEvent();
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes first, then passes the button's event to the listener; with no
                        // listener the tap only closes.
                        cancel();
                        if (listener == null) {
                            return;
                        }
                        listener.onButtonClick(curBtnEvent);
                    }
                });

            }
        } else {
            // With no buttons, touching outside dismisses the dialog.
            setCanceledOnTouchOutside(true);
        }
    }
}
