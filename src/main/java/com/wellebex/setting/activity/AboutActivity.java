/*
 * Builds an about screen with the app name, the build version and contact rows for website, email,
 * address, service phone and WeChat, each read from the parameter configuration and hidden when
 * empty. Row clicks compose an email, forward to route pages, open the dialer or run an update
 * check against suggested and forced version keys. The WeChat URL is drawn as a 200-pixel QR code
 * in its row. Tapping that code opens a dialog with a 1000-pixel code, and a long press in the
 * dialog saves the current qrBitmap as a JPEG under DCIM. checkUpdateInfo starts AppUpgradeService
 * with the configured download URL when the user confirms.
 */
package com.wellebex.setting.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.dialog.FutureTradeDialog;
import com.wellebex.business.service.AppUpgradeService;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.constant.IntentTools;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.setting.BuildConfig;
import com.wellebex.setting.R;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.widget.toast.HsToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Intro:关于页面
 */
public class AboutActivity extends AbstractBaseActivity {
    private TextView appNameText,
            versionText,// 版本
            websiteText,// 官网
            emailText, // 邮箱
            addressText, // 地址
            serviceText, // 客服电话
            wechatText; // 微信

    private String website, email, address, servicePhone,wechatNumber,wechatUrl;

    private LinearLayout websiteLayout,wechatLayout,disclaimerLayout,copyrightLayout;
    private RelativeLayout emailLayout, addressLayout, serviceLayout;

    private Button upgradeButton;// 检查更新
    /**
     * Holds the most recently drawn QR code. createQrView overwrites it with the large code, so
     * saveBitmap saves that one once the dialog has been opened. It stays null if encoding failed.
     */
    Bitmap qrBitmap;
    /**
     * A new dialog is created on every tap. The close icon and the layout tap both dismiss
     * whichever dialog is current.
     */
    AlertDialog qrDialog;
    private ImageView wechatImage;
    
    @Override
    protected void onWellebexInitPage() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        appNameText = (TextView) findViewById(R.id.app_name);
        versionText = (TextView) findViewById(R.id.version_number);
        websiteLayout = (LinearLayout) findViewById(R.id.website_total);
        websiteText = (TextView) findViewById(R.id.website);
        emailLayout = (RelativeLayout) findViewById(R.id.e_mail_total);
        emailText = (TextView) findViewById(R.id.e_mail);
        addressLayout = (RelativeLayout) findViewById(R.id.address_total);
        addressText = (TextView) findViewById(R.id.address);
        serviceLayout = (RelativeLayout) findViewById(R.id.service_number_total);
        serviceText = (TextView) findViewById(R.id.service_number);
        wechatLayout = (LinearLayout) findViewById(R.id.wechat_figure_total);
        wechatImage = (ImageView) findViewById(R.id.wechat_figure);
        wechatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is assigned before createQrView runs, so the close listener inside
                // createQrView refers to this dialog.
                qrDialog = new AlertDialog.Builder(AboutActivity.this, R.style.AlertDialogStyle).create();
                FrameLayout dialogLayout = createQrView();
                qrDialog.setView(dialogLayout);
                qrDialog.setCanceledOnTouchOutside(true);
                qrDialog.show();
                dialogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(qrDialog.isShowing()){
                            qrDialog.dismiss();
                        }
                    }
                });
                dialogLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        saveBitmap();
                        // Returning false leaves the long press unconsumed, so lifting the finger
                        // can still fire the tap listener above, which closes the dialog.
                        return false;
                    }
                });
            }
        });
        wechatText = (TextView)findViewById(R.id.pubilc);
        disclaimerLayout = (LinearLayout) findViewById(R.id.disclaimer_total);
        copyrightLayout = (LinearLayout) findViewById(R.id.copyright);
        upgradeButton = (Button) findViewById(R.id.software_upgrade);
        // A theme style of "1" switches the upgrade button to the blue background. Any other value
        // keeps the layout's default.
        if ("1".equals(HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style"))) {
            upgradeButton.setBackgroundResource(R.drawable.submit_shape_blue);
        }
        appNameText.setText(R.string.app_name);

        // loadConfig must run before showListView, which reads the fields it sets to decide row
        // visibility and text.
        loadConfig();
        showListView();
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI limits the choice to mail apps. If none
                    // exists, startActivity throws, and the catch shows the no-email-app tip.
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + email));
                    data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
                    data.putExtra(Intent.EXTRA_TEXT, "这是内容");
                    startActivity(data);
                } catch (Exception e) {
                    Tool.showToastRes(R.string.about_no_email_app_tip);
                }
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开官网页面
                Intent intent = new Intent();
                // The site URL and page title are passed under the keys that route "1-90" reads.
                intent.putExtra("key_url", website);
                intent.putExtra("activity_title_key", "官网");
                ForwardUtils.forward(AboutActivity.this, "1-90", intent);
            }
        });
        // The disclaimer row appears only when the "disclaimer" config is non-empty. Its click
        // listener is attached either way.
        if (Tool.isEmpty(HsConfiguration.getInstance().getParamConfig().getConfig("disclaimer"))) {
            disclaimerLayout.setVisibility(View.GONE);
        } else {
            disclaimerLayout.setVisibility(View.VISIBLE);
        }
        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardUtils.forward(AboutActivity.this, "2-7-1");
            }
        });
        copyrightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardUtils.forward(AboutActivity.this, "1-91");
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击检查更新按钮
                checkUpdateInfo();
            }
        });
        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = servicePhone;//电话号码
                HsLog.debug("电话号码", phoneNumber);
                // An empty number shows a toast and stops before any intent is built.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Tool.showToast("号码为空");
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any failure to start the dialer is swallowed, so the tap does nothing.
                try {
                    ForwardUtils.startActivity(AboutActivity.this, intent);
                } catch (Exception e) {
                    //do nothing
                }
            }
        });

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup frameLayout) {
        View.inflate(context, R.layout.activity_about, getMainLayout());
    }

    /**
     * Returns a square QR bitmap, 200 pixels per side when isSmall is true and 1000 otherwise. A
     * WriterException or RuntimeException from encoding is printed and the method returns null.
     */
    private Bitmap createQrCode(String url, boolean isSmall) {
        int qrSize = 200;
        if(!isSmall){
            qrSize = 1000;
        }
        Bitmap qrcodeImage = null;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, qrSize, qrSize);
            qrcodeImage = matrixToBitmap(matrix);
        } catch (WriterException | RuntimeException e) {
            e.printStackTrace();
        }
        return qrcodeImage;
    }

    /**
     * Converts each matrix module to one pixel, black when set and white otherwise. The pixels go
     * into a row-major array: for width 200, module (3, 5) lands at index 5*200+3 = 1003. RGB_565
     * stores no alpha and uses two bytes per pixel, so a 1000-pixel code needs 1,000,000 pixels.
     */
    private Bitmap matrixToBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 从配置文件加载数据
     */
    private void loadConfig() {
        // Each value comes from the parameter configuration under the key spelled here.
        // showListView hides a row when its value is empty.
        website = HsConfiguration.getInstance().getParamConfig().getConfig("official_website");
        email = HsConfiguration.getInstance().getParamConfig().getConfig("email");
        address = HsConfiguration.getInstance().getParamConfig().getConfig("united_address");
        servicePhone = HsConfiguration.getInstance().getParamConfig().getConfig("sercices_telephone");
        wechatNumber =  HsConfiguration.getInstance().getParamConfig().getConfig("wechat_number");
        wechatUrl =  HsConfiguration.getInstance().getParamConfig().getConfig("wechat_url");
    }

    /**
     * 初始化界面显示
     */
    protected void showListView() {
        versionText.setText(BuildConfig.VERSION_NAME);
        // Every empty value hides its whole row, so no blank entries are shown.
        if (Tool.isEmpty(website)) {
            // 如果官网的信息不显示 则隐藏点击的位置
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteText.setText(website);
        }
        if (Tool.isEmpty(email)) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailText.setText(email);
        }
        if (Tool.isEmpty(address)) {
            addressLayout.setVisibility(View.GONE);
        } else
            addressText.setText(address);

        if (Tool.isEmpty(servicePhone)) {
            serviceLayout.setVisibility(View.GONE);
        } else
            serviceText.setText(servicePhone);

        // The row's visibility depends on wechatNumber, but the code is drawn from wechatUrl. If
        // encoding fails, qrBitmap is null and the image is left empty.
        if(Tool.isEmpty(wechatNumber)){
            wechatLayout.setVisibility(View.GONE);
        }else{
            wechatText.setText(wechatNumber);
            qrBitmap = createQrCode(wechatUrl,true);
            wechatImage.setImageBitmap(qrBitmap);

        }
    }

    /**
     * 检查更新软件版本
     */
    protected void checkUpdateInfo() {
        HsConfiguration config = HsConfiguration.getInstance();

        String suggestVersion = config.getParamConfig().getConfig("c_update_sug_ver");
        String forceVersion = config.getParamConfig().getConfig("c_update_force_ver");

        // The build version is compared first with the forced version and then with the suggested
        // one. A negative result against the forced version takes the else branch.
        if (Tool.compareVersion(BuildConfig.VERSION_NAME, forceVersion) >= 0) {
            if (Tool.compareVersion(BuildConfig.VERSION_NAME, suggestVersion) < 0) {
                // Both the confirm and cancel buttons dismiss the dialog, and confirm also starts
                // the download.
                FutureTradeDialog.getInstance().createDialog(AboutActivity.this, 1, "有版本更新");
                FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String downloadUrl = HsConfiguration.getInstance().getParamConfig()
                                .getConfig("c_update_url");
                        Intent intent = new Intent(AboutActivity.this,
                                AppUpgradeService.class);
                        intent.putExtra("mDownloadUrl",
                                downloadUrl);
                        // AppUpgradeService reads the download URL from the "mDownloadUrl" extra.
                        startService(intent);
                        FutureTradeDialog.getInstance().dismiss();
                    }
                });
                FutureTradeDialog.getInstance().getCancelButton().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FutureTradeDialog.getInstance().dismiss();
                    }
                });
                FutureTradeDialog.getInstance().show();

            } else {
                HsToast.makeText(getApplicationContext(), "已是最新版本.",Toast.LENGTH_LONG).show();
            }
        } else {
            // The trade network is closed before the update prompt in this branch. Only the
            // confirm button gets a listener here.
            MacsNetManager.closeTradeNetwork();
            FutureTradeDialog.getInstance().createDialog(AboutActivity.this, 1, "有版本更新");
            FutureTradeDialog.getInstance().getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String downloadUrl = HsConfiguration.getInstance().getParamConfig()
                            .getConfig("c_update_url");
                    Intent intent = new Intent(AboutActivity.this,
                            AppUpgradeService.class);
                    intent.putExtra("mDownloadUrl",
                            downloadUrl);
                    startService(intent);
                    FutureTradeDialog.getInstance().dismiss();
                }
            });
            FutureTradeDialog.getInstance().show();
        }
    }

    /**
     * Inflates the QR dialog content without a parent and redraws the code at 1000 pixels, which
     * replaces the smaller qrBitmap used by the row.
     */
    private FrameLayout createQrView(){
        FrameLayout qrView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.about_code, null);
        ImageView closeImg = (ImageView) qrView.findViewById(R.id.about_close);
        ImageView qrImg = (ImageView) qrView.findViewById(R.id.about_code);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog held in qrDialog, which was assigned just before this view
                // was built.
                qrDialog.dismiss();
            }
        });
        qrBitmap = createQrCode(wechatUrl,false);
        qrImg.setImageBitmap(qrBitmap);
        return qrView;
    }

    /**
     * 保存二维码到相册
     */
    public void saveBitmap() {
        // No code was drawn (createQrCode returned null), so there is nothing to save.
        if (qrBitmap == null) {
            Tool.showToast("图片保存失败");
            return;
        }
        // Without the storage-write permission, a dialog offers a path to the app settings and the
        // save stops. The user must tap the code again after granting the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new HsAlertDialog.Builder(this)
                    .setMessage("开启文件读写权限后才可保存二维码")
                    .setMessage("您已关闭文件读写权限，若需要进行该业务，需要开启文件读写权限")
                    .setNegativeButton("取消")
                    .setPositiveButton("去开启", (dialog, which) -> {
                        IntentTools.openAppSettings(this);
                        dialog.dismiss();
                    }).show();
            return;
        }
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/";
        if (TextUtils.isEmpty(filePath)) {
            Tool.showToast("图片保存失败");
            return;
        }
        // The file name is the current time down to the second, giving 14 digits plus ".jpg". Two
        // saves within the same second share a name, and the older file is deleted first.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        String date = sDateFormat.format(new Date(
                System.currentTimeMillis()));
        File file = new File(filePath, date + ".jpg");
        File fileParentPath = file.getParentFile();
        // The DCIM folder is created if it is missing. If creation fails, the save stops with a
        // failure toast.
        if (fileParentPath != null && !fileParentPath.exists() && !fileParentPath.mkdirs()) {
            Tool.showToast("图片保存失败");
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // The bitmap is written as a JPEG at quality 90. The finally block closes the
                // stream even if compress or flush throws.
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Tool.showToast("图片保存成功");
            Uri photoUri = Uri.fromFile(file);
            // The media-scanner broadcast lets the gallery index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
        } catch (IOException e) {
            // Any IOException from opening, writing or closing the file ends in the failure toast.
            e.printStackTrace();
            Tool.showToast("图片保存失败");
        }
    }

}
