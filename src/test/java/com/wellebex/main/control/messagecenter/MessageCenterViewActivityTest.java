package com.wellebex.main.control.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.main.R;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.MessageCenterFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterViewActivityTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void categoriesShowTheirLastMessageAndUnreadCountAndOpenTheirList() throws Exception {
        servers.family(MessageCenterFamily.class).addMessage("2", "铜价周评", "研究报告：铜价高位震荡", "richtext://1");
        MessageCenterViewActivity activity = Robolectric.setupActivity(MessageCenterViewActivity.class);
        ListView list = activity.findViewById(R.id.message_type_list);
        // The list is filled only once the categories reply arrives, so the adapter may be null or
        // empty at first; two rows are expected, and the research row sits at position 1.
        ScreenTestSupport.await("categories listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View research = list.getAdapter().getView(1, null, list);
        assertEquals("研究报告", ((TextView) research.findViewById(R.id.title)).getText().toString());
        assertEquals("铜价周评", ((TextView) research.findViewById(R.id.content)).getText().toString());
        assertEquals("3", ((TextView) research.findViewById(R.id.num)).getText().toString());
        assertEquals(View.VISIBLE, research.findViewById(R.id.num).getVisibility());

        research.findViewById(R.id.servicenotification).performClick();
        // Robolectric records the started intent on the shadow application instead of launching
        // the screen, so the target class and its extras can be read back here.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ResearchReportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("center_type_key"));
        assertEquals("研究报告", opened.getStringExtra("title"));
    }
}
