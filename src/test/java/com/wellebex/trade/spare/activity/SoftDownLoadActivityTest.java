/*
 * Checks, under Robolectric, that the software download list built from the tl_soft_config
 * parameter shows one row per JSON entry, and that a row's download button starts a chooser
 * wrapping an ACTION_VIEW intent for that entry's url. A TradeSessions helper is built before the
 * test and stopped after it. The activity is opened through that helper, and the started intent is
 * read from its application.
 */
package com.wellebex.trade.spare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.trade.R;
import com.wellebex.trade.more.TradeSessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The software download list (tl_soft_config): each entry's button opens its download address. */
@RunWith(RobolectricTestRunner.class)
public class SoftDownLoadActivityTest {

    /**
     * Built fresh in setUp and stopped in tearDown. The activity under test is opened through it,
     * and its app field is the application whose started activities are checked.
     */
    private TradeSessions trade;

    @Before
    public void setUp() throws Exception {
        trade = new TradeSessions(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        trade.stop();
    }

    @Test
    public void theDownloadButtonOpensTheEntrysAddress() {
        // The parameter is set before the activity opens, because the two rows the list must hold
        // come from this two-entry array.
        HsConfiguration.getInstance().getParamConfig().setValue("tl_soft_config",
                "[{\"name\":\"行情软件\",\"company\":\"期货公司\",\"url\":\"https://download.example/quote.apk\",\"ico\":\"trade_tips_img\"},"
                        + "{\"name\":\"交易软件\",\"company\":\"期货公司\",\"url\":\"https://download.example/trade.apk\",\"ico\":\"none\"}]");
        SoftDownLoadActivity activity = trade.open(SoftDownLoadActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.appListView);
        assertEquals(2, list.getAdapter().getItemCount());

        // The holder for position 1 is created and bound by hand, using that position's view type,
        // so the test gets a bound second row whatever the list has laid out. The FrameLayout
        // serves only as the parent for inflation.
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(new FrameLayout(activity), list.getAdapter().getItemViewType(1));
        list.getAdapter().onBindViewHolder(holder, 1);
        assertEquals("交易软件", ((TextView) holder.itemView.findViewById(R.id.appNameTextView)).getText().toString());
        holder.itemView.findViewById(R.id.appDownLoadBtn).performClick();

        // The button's start is read from the application's shadow. It must be a chooser whose
        // EXTRA_INTENT is a view intent carrying the second entry's url.
        Intent opened = shadowOf(trade.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
        Intent view = opened.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://download.example/trade.apk", view.getDataString());
    }
}
