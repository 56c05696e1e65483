package com.wellebex.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.application.CommonApplication;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.PageConfig;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.setting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Only compared as decoded text, never requested in these tests.
     */
    private static final String WECHAT_URL = "http://127.0.0.1:1/wechat/follow";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the app's content provider under its authority, then initialises and empties
        // the database so each test starts from an empty store.
        Robolectric.setupContentProvider(MyContentProvider.class, app.getPackageName() + ".mycontentprovider");
        DBUtils.getInstance(app).init();
        DBUtils.getInstance(app).clearAll();
        CommonApplication.init(app);
        // Runs main-looper work queued by initialisation before the configs are loaded.
        ShadowLooper.idleMainLooper();
        PageConfig.getInstance(app).loadConfig(R.raw.main_page_config);
        PageConfig.getInstance(app).loadConfig(R.raw.biz_page_config);
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        params.setValue(ParamConfig.officialWebsite, "http://127.0.0.1:1/home");
        // An empty e-mail value is what the test expects to hide the e-mail row.
        params.setValue(ParamConfig.emailKey, "");
        params.setValue(ParamConfig.sercicesTelephone, "95555");
        params.setValue(ParamConfig.wechatNumber, "winner_futures");
        params.setValue(ParamConfig.wechatUrl, WECHAT_URL);
    }

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionTheContactsAndAWechatCodeThatReadsBack() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("6.3.6.1", text(activity, R.id.version_number));
        assertEquals("95555", text(activity, R.id.service_number));
        assertEquals("winner_futures", text(activity, R.id.pubilc));
        assertEquals(View.GONE, activity.findViewById(R.id.e_mail_total).getVisibility());

        // The shown bitmap is read back as ARGB pixels, binarised and decoded, proving that the
        // image encodes WECHAT_URL rather than merely existing.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.wechat_figure)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(WECHAT_URL, new QRCodeReader().decode(image).getText());

        activity.findViewById(R.id.website_total).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        // The website row hands the URL and the title to HtmlActivity through extras.
        assertEquals("http://127.0.0.1:1/home", web.getStringExtra("key_url"));
        assertEquals("官网", web.getStringExtra("activity_title_key"));

        activity.findViewById(R.id.service_number).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in; it does not place the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());

        activity.findViewById(R.id.copyright).performClick();
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCopyrightPageShowsTheClientVersionAndTheCompany() {
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // Values are set under these literal keys before the page is built, and the assertions
        // below read them back from its views.
        params.setValue("copyright_possess_company", "示例期货有限公司");
        params.setValue("about", "期货交易客户端");
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("客户端版本号: 6.3.6.1", ((TextView) about.findViewById(R.id.help_client_version_tx)).getText().toString());
        assertEquals("版权所有: 示例期货有限公司", ((TextView) about.findViewById(R.id.help_all_rights_reserved_tx)).getText().toString());
        assertEquals("期货交易客户端", ((TextView) about.findViewById(R.id.help_about_tx)).getText().toString());
        // The server app version row is expected to be hidden in this setup.
        assertEquals(View.GONE, about.findViewById(R.id.help_server_app_version_tx).getVisibility());
    }
}
