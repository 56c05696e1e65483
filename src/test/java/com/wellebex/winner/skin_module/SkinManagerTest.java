/*
 * Exercises the SkinManager singleton. setUp runs init and changeSkin to day, so each test starts
 * on the day skin whatever the previous test left. The first test registers an activity with two
 * text views tagged in two ways, switches to night, checks the new colours and both stored
 * preferences, and re-inits to see the name kept. It then unregisters and checks that switching
 * back no longer reaches the views. The second test shows that a SKIN_TYPE of 1 in the default
 * preferences brings the next init back to day.
 */
package com.wellebex.winner.skin_module;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.winner.R;
import com.wellebex.winner.skin_module.constant.SkinConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance is shared by every test, which is why setUp resets it.
     */
    private final SkinManager skin = SkinManager.getInstance();

    @Before
    public void setUp() {
        skin.init(app);
        skin.changeSkin("day");
    }

    @Test
    public void changeSkinReskinsRegisteredActivityAndSurvivesReload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        // The tag under skin_tag_id holds two rules joined by "|". The names carry both colours:
        // tc_151824_FFFFFF gives 0xFF151824 on day and 0xFFFFFFFF on night, as asserted below.
        title.setTag(R.id.skin_tag_id, "skin:tc_151824_FFFFFF:textColor|skin:bg_FFFFFF_212121:background");
        TextView plainTag = new TextView(activity);
        // A plain setTag without the skin_tag_id key is picked up as well.
        plainTag.setTag("skin:tc_646363_A8A8A8:textColor");
        root.addView(title);
        root.addView(plainTag);
        activity.setContentView(root);
        // Registering applies the current day skin at once, as the next assert shows.
        skin.register(activity);
        assertEquals(0xFF151824, title.getCurrentTextColor());

        skin.changeSkin("night");

        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFFA8A8A8, plainTag.getCurrentTextColor());
        // Night is stored as 2. The 1 passed here is only the default when the key is absent.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("SKIN_TYPE", 1));
        assertEquals("night", app.getSharedPreferences(SkinConfig.getPreferenceName(false), Context.MODE_PRIVATE)
                .getString("key_plugin_suffix", ""));
        // A new init keeps night, read from the stored suffix.
        skin.init(app);
        assertEquals("night", skin.getCurrentSkinName());

        // After unregister, the view keeps its night colour when the skin changes back.
        skin.unregister(activity);
        skin.changeSkin("day");
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
    }

    @Test
    public void resetSkinTypeMeansDayOnNextStart() {
        skin.changeSkin("night");
        // what the settings page's reset writes
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SKIN_TYPE", 1).commit();
        // init goes back to day because SKIN_TYPE is 1, even though changeSkin had stored night
        // just before.
        skin.init(app);
        assertEquals("day", skin.getCurrentSkinName());
    }
}
