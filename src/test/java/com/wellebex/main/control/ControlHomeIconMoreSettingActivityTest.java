package com.wellebex.main.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.main.R;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.main.control.data.ControlHomeIconData;
import com.wellebex.main.control.view.ControlHomeIntegrationView;
import com.wellebex.main.utils.HomeControlToolUtils;
import com.wellebex.main.utils.ItemDragHelperCallback;
import com.wellebex.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlHomeIconMoreSettingActivityTest {

    private Application app;
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
        HsConfiguration.getInstance().getWinnerDataManager().getCache().clear();
        HomeControlToolUtils.hasEdited = false;
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static List<String> grid(ControlHomeIntegrationView home) {
        ListAdapter adapter = ((android.widget.GridView) home.findViewById(R.id.control_home_icon_grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((CenterControlData) adapter.getItem(i)).getText());
        }
        return names;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void myAppsReorderedByDragAreSavedAndTheHomeGridShowsTheNewOrder() throws Exception {
        ControlHomeIntegrationView home = new ControlHomeIntegrationView(Robolectric.setupActivity(android.app.Activity.class));
        home.load();
        ScreenTestSupport.await("home icons from the template", () -> grid(home).size() == 4);
        assertEquals("[行情, 交易, 期货日历, 定制应用]", grid(home).toString());

        ForwardUtils.forward(app, "1-4-1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ControlHomeIconMoreSettingActivity settings = Robolectric.buildActivity(ControlHomeIconMoreSettingActivity.class, intent).setup().get();
        LinearLayout sections = settings.findViewById(R.id.activity_content_layout);
        assertEquals(2, sections.getChildCount());
        View mine = sections.getChildAt(0);
        assertEquals("我的应用", ((TextView) mine.findViewById(R.id.text_view)).getText().toString());
        RecyclerView myApps = mine.findViewById(R.id.recycler_view);
        assertEquals(3, myApps.getAdapter().getItemCount());

        TextView edit = settings.findViewById(R.id.right_tv);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // the drag of the first icon onto the third, as ItemTouchHelper reports it
        assertTrue(new ItemDragHelperCallback().onMove(myApps, holder(myApps, 0), holder(myApps, 2)));
        edit.performClick();

        ControlHomeIconData saved = (ControlHomeIconData) HsConfiguration.getInstance().getWinnerDataManager().getCache().get("my_choice_home_icon");
        List<String> savedNames = new ArrayList<>();
        for (CenterControlData icon : saved.getmIconList()) {
            savedNames.add(icon.getText());
        }
        assertEquals("[交易, 期货日历, 行情]", savedNames.toString());
        assertTrue(HomeControlToolUtils.hasEdited);

        home.onResume();
        assertEquals("[交易, 期货日历, 行情, 定制应用]", grid(home).toString());
    }
}
