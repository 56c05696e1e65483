/*
 * Opens the calendar screen through ForwardUtils with code "2-39" and checks that the started
 * intent targets MonneyCalendarActivity. It then builds that activity from the captured intent and
 * verifies that its WebView loaded the future_calendar_url parameter, which points at the calendar
 * page of the HTTP server from ScreenTestSupport.start(). Finally it fetches that URL directly and
 * checks the page text.
 */
package com.wellebex.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CalendarFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MonneyCalendarActivityTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theCalendarPageOpensAndLoadsTheCalendar() throws Exception {
        ForwardUtils.forward(RuntimeEnvironment.getApplication(), "2-39");
        // Robolectric only records the started intent and does not run it, so the activity is
        // built from that same intent below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MonneyCalendarActivity.class.getName(), intent.getComponent().getClassName());

        MonneyCalendarActivity activity = Robolectric.buildActivity(MonneyCalendarActivity.class, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.monneycalendar)).getLastLoadedUrl();
        assertEquals(HsConfiguration.getInstance().getParamConfig().getConfig("future_calendar_url"), url);
        assertTrue(url, url.startsWith(servers.http.getBaseUrl() + CalendarFamily.PAGE));
        // The delimiter \A matches only at the start of the input, so next() returns the whole
        // page as one token; try-with-resources closes the stream.
        try (Scanner page = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            assertTrue(page.next().contains("原油当月合约进入交割"));
        }
    }
}
