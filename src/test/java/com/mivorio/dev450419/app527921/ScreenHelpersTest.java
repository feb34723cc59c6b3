/*
 * Checks the app's screen helpers under Robolectric: the about dialog's texts, home-button
 * navigation, the lifecycle helper's banner slot and launch path, time formatting, and a
 * self-stopping periodic runner. Each test builds its own activity, and no state is shared between
 * tests. Shadows read what the real Android classes hide, such as a dialog's title or the next
 * started intent. The main looper is idled by hand so that timed work actually runs.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    @Test
    public void aboutDialogShowsItsText() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        AlertDialog dialog = AboutDialogFactory.createAboutDialog(dashboard);
        // The dialog is shown before its views are looked up, since text() finds them by id inside
        // the dialog.
        dialog.show();
        assertEquals("About Tone Player", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", text(dialog, R.id.app_version));
        assertEquals("Developed by Example Developer", text(dialog, R.id.app_developer));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_developer).getVisibility());
        assertEquals("Build 4.6.2/336", text(dialog, R.id.build_version));
        assertEquals("Copyright 2016", text(dialog, R.id.copyright));
        // The analytics notice must stay hidden while the developer line stays visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.analytics_notice).getVisibility());
    }

    @Test
    public void homeGoesBackToTheDashboardExceptOnTheDashboard() {
        // A plain Activity stands in for any screen other than the dashboard.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem home = new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, "Home");
        assertTrue(ActionBarHelper.handleOptionsItem(screen, home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
        // The up intent must carry CLEAR_TOP, so the dashboard already in the back stack is reused
        // rather than stacked again.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // The same home item on the dashboard returns false and starts nothing.
        assertFalse(ActionBarHelper.handleOptionsItem(dashboard, home));
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void lifecycleRunsTheRotationWithoutShowingABannerAndLaunchesAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        // The TextView fills index 0, so whatever onCreate appends becomes index 1.
        content.addView(new TextView(activity));
        // The calls that follow walk a full cycle: create, start, resume, then a stop and restart,
        // a back press, and finally destroy.
        ActivityLifecycleHelper.onCreate(activity, content);
        ActivityLifecycleHelper.onStart(activity);
        ActivityLifecycleHelper.onResume(activity);
        ActivityLifecycleHelper.onPause(activity);
        ActivityLifecycleHelper.onStop(activity);
        ActivityLifecycleHelper.onRestart();
        ActivityLifecycleHelper.onStart(activity);
        ActivityLifecycleHelper.onResume(activity);
        ActivityLifecycleHelper.onBackPressed(activity);
        ActivityLifecycleHelper.onPause(activity);
        ActivityLifecycleHelper.onStop(activity);
        ActivityLifecycleHelper.onDestroy(activity);
        // The banner slot is still the empty view the rotation found no network for.
        assertEquals(2, content.getChildCount());
        assertSame(View.class, content.getChildAt(1).getClass());
        // No interstitial loads in this build, so a launch is not held back.
        ActivityLauncher.launchActivityByName(activity, "Dashboard_000", "Dashboard");
        assertEquals(Dashboard_000.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeIsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        // Partial seconds are dropped, so 59,999 ms shows as 0:59.
        assertEquals("0:59", TimeFormatter.format(59_999));
        assertEquals("1:00", TimeFormatter.format(60_000));
        // Minutes do not roll into hours: 3,723,000 ms is 3,723 s, which is 62 min 3 s.
        assertEquals("62:03", TimeFormatter.format(3_723_000));
    }

    @Test
    public void aRunnerThatItsTaskStopsTicksNoMore() {
        // One-element arrays let the lambda change the count and reach the runner before the
        // runner is assigned.
        int[] runs = {0};
        PeriodicRunner[] runner = {null};
        runner[0] = new PeriodicRunner(() -> {
            runs[0]++;
            runner[0].stop();
        });
        runner[0].start();
        // Idling two seconds of looper time gives the runner room for more ticks, so a count of
        // one proves stop() from inside the task blocked any further run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, runs[0]);
    }

    /**
     * Casts the found view to TextView, so the id must name a text view inside the shown dialog.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
