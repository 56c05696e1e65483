/*
 * Inflates the full-screen scan action menu and forwards taps on its back, light and photo
 * controls to one registered listener. The menu stays hidden until setScanConfig supplies a
 * config, which also sets the hint and torch-off texts and may hide the photo button. The scan tip
 * and the light button take turns: showLightControls and showScanTip switch which one is shown.
 * showTorchOn and showTorchOff swap the light icon and label using the stored config, so they need
 * setScanConfig first.
 */
package com.wellebex.scanninggmu.fullscreenmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.scanninggmu.R;
import com.wellebex.scanninggmu.fullscreenmode.model.GMUScanConfig;

public class ScanActionMenuView extends FrameLayout {


    /**
     * Callbacks for the three menu actions. Only one listener is held, and while it is null every
     * tap does nothing.
     */
    public interface OnScanActionMenuListener {
        void onBackClick();

        void onLightClick();

        void onPhotoClick();
    }

    private OnScanActionMenuListener menuListener;

    public void setOnScanActionMenuListener(OnScanActionMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private LinearLayout lightButton;
    private ImageView backButton;
    private LinearLayout photoButton;
    private RelativeLayout defaultMenu;
    private TextView scanTipText;

    private ImageView lightIcon;
    private TextView lightText;
    private GMUScanConfig scanConfig;

    public ScanActionMenuView(Context context) {
        this(context, null);
    }

    public ScanActionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this view itself so findViewById can reach the layout children. The default
     * menu starts GONE so nothing shows before a config arrives.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.scanning_gmu_action_menu, this);

        scanTipText = (TextView) findViewById(R.id.txt_scan_tip);
        lightButton = (LinearLayout) findViewById(R.id.btn_scan_light);
        backButton = (ImageView) findViewById(R.id.img_back);
        lightIcon = (ImageView) findViewById(R.id.iv_scan_light);
        lightText = (TextView) findViewById(R.id.tv_scan_light);
        photoButton = (LinearLayout) findViewById(R.id.btn_photo);
        defaultMenu = (RelativeLayout) findViewById(R.id.rl_default_menu);
        defaultMenu.setVisibility(GONE);


        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onBackClick();
                }
            }
        });

        lightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Light taps are forwarded only while the button is exactly VISIBLE, which happens
                // after showLightControls runs with a config that enables the light controller.
                if (menuListener != null && isLightButtonVisible()) {
                    menuListener.onLightClick();
                }
            }
        });

        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onPhotoClick();
                }
            }
        });
    }

    /**
     * Shows the menu and applies the config. The photo button is only ever hidden here and never
     * shown again, so a later config that enables the album still leaves it GONE.
     */
    public void setScanConfig(GMUScanConfig scanConfig) {
        this.scanConfig = scanConfig;

        defaultMenu.setVisibility(VISIBLE);

        if (!this.scanConfig.isShowPhotoAlbum()) {
            photoButton.setVisibility(GONE);
        }

        if (this.scanConfig != null) {
            scanTipText.setText(this.scanConfig.getScanHintText());
        }

        if (this.scanConfig != null) {
            lightText.setText(this.scanConfig.getTorchCloseTips());
        }
    }

    /**
     * Hides the tip with INVISIBLE, which keeps its space, and shows the light button only when
     * the config allows it. This reads scanConfig, so setScanConfig must have run first.
     */
    public void showLightControls() {
        scanTipText.setVisibility(INVISIBLE);
        if (scanConfig.isShowLightController()) {
            lightButton.setVisibility(VISIBLE);
        } else {
            lightButton.setVisibility(INVISIBLE);
        }
    }

    public void showScanTip() {
        scanTipText.setVisibility(VISIBLE);
        lightButton.setVisibility(INVISIBLE);
    }

    public boolean isLightButtonVisible() {
        return lightButton.getVisibility() == VISIBLE;
    }

    public void setScanTip(String scanTip) {
        scanTipText.setText(scanTip);
    }

    /**
     * Changes only the icon and the label; switching the torch itself is left to whoever handles
     * onLightClick.
     */
    public void showTorchOn() {
        lightIcon.setImageResource(R.drawable.scangmu_full_flash_open);

        lightText.setText(scanConfig.getTorchOpenTips());
    }


    public void showTorchOff() {
        lightIcon.setImageResource(R.drawable.scangmu_full_flash_close);

        lightText.setText(scanConfig.getTorchCloseTips());
    }
}
