/*
 * Tests the client base-info screen against the counter of the servers from
 * ScreenTestSupport.start(). setUp adds account 10001 to the counter and then resets the
 * networking: it closes the service network, empties DtkConfig's server list, clears the session
 * number, and connects the trade network to the counter's address. tearDown clears the bound
 * account and closes both networks before stopping the servers. Each test sets
 * BindAccountconfig.currentBindAccount, opens the activity, and waits for a field filled from the
 * counter's answer to 840011, as the await messages name the request.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPersonalBaseInformationActivityTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = ScreenTestSupport.start();
        servers.counter.getCounter().addAccount("10001", "111111", 1_000_000);
        // These steps run in this order so the trade connection opened last starts with no session
        // number and no listed service servers.
        MacsNetManager.closeServiceNetwork();
        DtkConfig.getInstance().getServerList().clear();
        MacsNetManager.setSessionNo(null);
        MacsNetManager.connectTradeServers(servers.counter.getAddress(), 0);
    }

    @After
    public void tearDown() {
        // currentBindAccount is static, so it is cleared here; otherwise the next test would start
        // with this test's account.
        BindAccountconfig.currentBindAccount = null;
        MacsNetManager.closeServiceNetwork();
        MacsNetManager.closeTradeNetwork();
        servers.stop();
    }

    @Test
    public void showsTheBoundAccountsClientDataFromTheCounter() throws Exception {
        BindAccountModel bound = new BindAccountModel();
        bound.setAppClientId("C10001");
        bound.setFundAccount("10001");
        BindAccountconfig.currentBindAccount = bound;

        NewPersonalBaseInformationActivity activity = Robolectric.setupActivity(NewPersonalBaseInformationActivity.class);
        TextView name = activity.findViewById(R.id.user_info_name);
        ScreenTestSupport.await("840011 answered", () -> "客户10001".equals(name.getText().toString()));

        String idNo = ((TextView) activity.findViewById(R.id.user_info_id)).getText().toString();
        // Only the length of the ID number is checked, and it must be 18 characters.
        assertEquals(18, idNo.length());
        assertEquals("男", ((TextView) activity.findViewById(R.id.user_info_sex)).getText().toString());
        assertEquals("1990.01.01", ((TextView) activity.findViewById(R.id.user_info_birthday)).getText().toString());
        assertEquals("20991231", ((TextView) activity.findViewById(R.id.user_info_date)).getText().toString());
        assertEquals("北京市西城区金融大街1号", ((TextView) activity.findViewById(R.id.user_info_address)).getText().toString());
    }

    @Test
    public void aRefusalWithoutTheIdNumberLeavesTheBirthdayEmpty() throws Exception {
        BindAccountModel bound = new BindAccountModel();
        // This binding has client id C99999 and no fund account. The screen still fills the sex
        // field from the refusal, and the birthday stays empty because no ID number came back.
        bound.setAppClientId("C99999");
        BindAccountconfig.currentBindAccount = bound;

        NewPersonalBaseInformationActivity activity = Robolectric.setupActivity(NewPersonalBaseInformationActivity.class);
        TextView sex = activity.findViewById(R.id.user_info_sex);
        // The test waits on the sex field because it is set even on a refusal; the birthday is
        // checked only after that.
        ScreenTestSupport.await("840011 refused", () -> "女".equals(sex.getText().toString()));
        assertEquals("", ((TextView) activity.findViewById(R.id.user_info_birthday)).getText().toString());
    }
}
