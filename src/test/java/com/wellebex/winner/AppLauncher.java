package com.wellebex.winner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellebex.common.provider.MyContentProvider;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.standin.StandInServers;
import com.wellebex.winner.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launch example: starts the stand-in servers, stores the settings that point the app at
 * them, opens the app's launcher screen as the home screen would, accepts the agreement, runs
 * until the main screen shows (passing the first-run guide as a user would) and prints what the
 * main screen shows. {@code mvn -B test -Dtest=AppLauncher}
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers servers = prepare(app);
        try {
            Activity splash = startLauncher(app);
            System.out.println("launch screen: " + screenText(splash));
            Dialog agreement = latestDialog();
            System.out.println("agreement: " + dialogText(agreement));
            tapDialog(agreement, true);
            HsMainActivity main = runUntil(app, HsMainActivity.class, 60_000);
            System.out.println("main screen: " + screenText(main));
        } finally {
            servers.stop();
        }
    }

    /**
     * Starts the stand-ins and stores the settings that point at them. Robolectric attaches the
     * manifest's content providers to the application's base ContextImpl; a device attaches them
     * to the Application object itself, which the app's MyContentProvider keeps as its context
     * (CommonApplication casts it to Application), so the provider is attached here as a device
     * would.
     */
    public static StandInServers prepare(Application app) throws Exception {
        new MyContentProvider().attachInfo(app, null);
        return StandInServers.start(app);
    }

    /** The launcher entry of the manifest, opened as the home screen opens it. */
    public static Activity startLauncher(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Builds the activity the intent names and runs it to the resumed state. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        step();
        return activity;
    }

    /** Lets the main looper run for a short while (virtual time advances with it). */
    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(10);
    }

    /**
     * Runs the app, opening each screen it starts, until one of the given type shows; the
     * first-run guide is swiped through as a user would.
     */
    public static <T extends Activity> T runUntil(Application app, Class<T> type, long timeoutMs) throws Exception {
        long realEnd = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < realEnd) {
            step();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                continue;
            }
            Activity activity = start(next);
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
            if (activity instanceof GuideActivity) {
                swipeThroughGuide((GuideActivity) activity);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        throw new AssertionError(type.getSimpleName() + " did not show" + (dialog != null && dialog.isShowing()
                ? "; a dialog shows: " + dialogText(dialog) : ""));
    }

    /** Runs the app (its clock with it) until the condition holds. */
    public static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError(what);
        }
    }

    /** Goes to the last guide page and drags further left, as a user leaves the guide. */
    public static void swipeThroughGuide(GuideActivity guide) throws InterruptedException {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        step();
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 400, 0));
        step();
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shows");
        }
        return dialog;
    }

    /** Taps the dialog's right (positive) or left (negative) button. */
    public static void tapDialog(Dialog dialog, boolean positive) throws InterruptedException {
        View button = dialog.findViewById(positive ? com.wellebex.widget.R.id.dialog_trade_alert_bottom_right
                : com.wellebex.widget.R.id.dialog_trade_alert_bottom_left);
        button.performClick();
        step();
    }

    public static String dialogText(Dialog dialog) {
        return String.join(" | ", texts(dialog.getWindow().getDecorView()));
    }

    /** The texts the screen shows, in layout order. */
    public static String screenText(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
