/*
 * Drives FutureNetStateWIndow through connected, disconnected, connecting and connected again. The
 * test advances the main looper's clock to check when the bar shows, what text it carries, and
 * when it hides by itself.
 */
package com.wellebex.business.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.wellebex.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FutureNetStateWIndowTest {

    @Test
    public void aLostConnectionStaysShownUntilItIsBackAndThenTheBarClosesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FutureNetStateWIndow bar = new FutureNetStateWIndow(activity);
        TextView text = bar.getContentView().findViewById(R.id.net_state_text);

        // A connected state with no earlier loss must not show the bar.
        bar.showConnected();
        assertFalse(bar.isShowing());

        bar.showDisconnected();
        // Ten seconds of looper time pass, so any timed hide would already have run. The
        // disconnected message must still be showing after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(bar.isShowing());
        assertEquals("网络连接已断开", text.getText().toString());

        bar.showConnecting();
        bar.showConnected();
        assertEquals("连接成功", text.getText().toString());
        // After exactly CONNECTED_SHOW_MS of looper time, the bar that showed the success text
        // must have closed without any further call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FutureNetStateWIndow.CONNECTED_SHOW_MS));
        assertFalse(bar.isShowing());
    }
}
