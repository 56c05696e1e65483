/*
 * An image view used as a mask layer whose opacity can never rise above half.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 蒙版图层
 *
 */
public class MaskLayerView extends AppCompatImageView {


    public MaskLayerView(Context context) {
        super(context);
    }

    public MaskLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Clamps alpha to [0, 0.5], e.g. 0.8 becomes 0.5 and -0.2 becomes 0, before passing it on.
     */
    @Override
    public void setAlpha(float alpha) {
        //最大透明度 0.5f
        if (alpha > 0.5f) {
            alpha = 0.5f;
        }
        //最小透明度
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        super.setAlpha(alpha);
    }
}
