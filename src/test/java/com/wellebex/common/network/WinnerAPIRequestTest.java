/*
 * Checks that the quote token request returns a token that the local QuoteTokenFamily issued.
 * setUp clears the database and preferences and initialises HsConfiguration before starting the
 * servers. The callback puts the response code and body into a one-slot queue, and the test
 * unwraps the token from a JSON string held inside the data field.
 */
package com.wellebex.common.network;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.json.JSONObject;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.ShPrefUtils;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.QuoteTokenFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class WinnerAPIRequestTest {

    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBUtils.getInstance(context).init();
        DBUtils.getInstance(context).clearAll();
        ShPrefUtils.getInstance(context).clear();
        HsConfiguration.getInstance().init(context);
        servers = StandInServers.start(context);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theQuoteTokenComesInsideTheDataString() throws Exception {
        BlockingQueue<String> answers = new ArrayBlockingQueue<String>(1);
        WinnerAPIRequest.requestQuoteToken(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answers.add("failure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answers.add(response.code() + " " + response.body().string());
            }
        });

        String answer = answers.poll(10, TimeUnit.SECONDS);
        // The answer doubles as the assertion message, so a failure or an unexpected status shows
        // in the report.
        assertTrue(answer, answer.startsWith("200 "));
        // read as the splash screen reads it
        String data = new JSONObject(answer.substring(4)).optString("data");
        String token = new JSONObject(data).optString("access_token");
        assertTrue(servers.family(QuoteTokenFamily.class).isIssued(token));
    }
}
