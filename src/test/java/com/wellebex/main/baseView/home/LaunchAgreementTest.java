/*
 * Starts the launcher and reads the first-launch agreement dialog. It finds the dialog's styled
 * message text, expects exactly two clickable links, and checks that their text is the two
 * bracketed titles in order. Clicking each link must start OriginalHtmlActivity with that title as
 * an extra. Building the activity from the started intent must show a page whose h3 heading is the
 * title. textViews walks the dialog's view tree to find the message.
 */
package com.wellebex.main.baseView.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.business.webview.OriginalHtmlActivity;
import com.wellebex.main.baseView.HomeTestSupport;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The agreement dialog of the first launch: its links open the user agreement and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAgreementTest {

    private StandInServers servers;

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theLinksOfTheLaunchAgreementOpenTheUserAgreementAndThePrivacyPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = AppLauncher.prepare(app);
        AppLauncher.startLauncher(app);
        // The loop keeps the last matching text view in tree order, not the first.
        TextView message = null;
        for (TextView text : textViews(AppLauncher.latestDialog().getWindow().getDecorView())) {
            if (text.getText() instanceof Spanned && text.getText().toString().contains("《用户协议》")) {
                message = text;
            }
        }
        Spanned links = (Spanned) message.getText();
        // Collects every ClickableSpan across the whole message, from 0 to its length.
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            // The text a span covers must be the title wrapped in the brackets, for example 《 +
            // titles[0] + 》 for the first span.
            assertEquals("《" + titles[i] + "》", links.subSequence(links.getSpanStart(spans[i]), links.getSpanEnd(spans[i])).toString());
            // The message view is passed as the clicked widget, as a real tap on the link would
            // do.
            spans[i].onClick(message);
            Intent page = HomeTestSupport.nextStarted();
            assertEquals(OriginalHtmlActivity.class.getName(), page.getComponent().getClassName());
            // The page receives its title through the "activity_title_key" extra, so it must match
            // the link text without the brackets.
            assertEquals(titles[i], page.getStringExtra("activity_title_key"));
            // The page is built from the started intent, so it sees the same extras the app
            // passed.
            OriginalHtmlActivity shown = Robolectric.buildActivity(OriginalHtmlActivity.class, page).setup().get();
            assertTrue(HomeTestSupport.shownPage(shown).contains("<h3>" + titles[i] + "</h3>"));
        }
    }

    /**
     * Collects TextViews depth-first, with parents before children. A TextView's own contents are
     * not searched, and a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
