package com.wellebex.main.control.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.main.R;
import com.wellebex.main.activity.ScreenTestSupport;
import com.wellebex.main.control.messagecenter.MessageCenterContentTextViewActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.standin.http.CustomerServiceFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineCustomerServiceTest {

    private Application app;
    private StandInServers servers;
    private OnlineCustomerService activity;
    private ListView chat;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = ScreenTestSupport.start();
        activity = Robolectric.setupActivity(OnlineCustomerService.class);
        chat = activity.findViewById(R.id.listview);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private View ask(String question) throws InterruptedException {
        int before = chat.getAdapter().getCount();
        ((EditText) activity.findViewById(R.id.et_text)).setText(question);
        activity.findViewById(R.id.btn_send_right).performClick();
        ScreenTestSupport.await("answered", () -> chat.getAdapter().getCount() == before + 2);
        return chat.getAdapter().getView(before + 1, null, chat);
    }

    @Test
    public void aQuestionGetsTheMatchingAnswersAndOneOpensAsText() throws Exception {
        View answer = ask("开户");

        assertEquals("[开户]", servers.family(CustomerServiceFamily.class).asked.toString());
        RadioGroup options = (RadioGroup) ((ViewGroup) answer.findViewById(R.id.liner)).getChildAt(0);
        RadioButton first = (RadioButton) options.getChildAt(0);
        assertEquals("1.如何开户", first.getText().toString());

        first.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCenterContentTextViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("digest").contains("期货开户"));
    }

    @Test
    public void aQuestionWithoutAnswersGetsTheReminder() throws Exception {
        View answer = ask("天气");
        assertEquals(CustomerServiceFamily.REMINDER, ((TextView) answer.findViewById(R.id.tv_usermessage)).getText().toString());
    }
}
