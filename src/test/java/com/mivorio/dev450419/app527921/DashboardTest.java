/*
 * Tests check the grid of Dashboard_000: one cell per title, each showing its title and subtitle
 * from resources, and a tap on cell i starts the i-th screen with FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.mivorio.dev450419.app527921;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void showsOneCellPerTitle() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        String[] subtitles = dashboard.getResources().getStringArray(R.array.activity_000_subtitles);
        // Four cells, matching the four screens in the tap test.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter build a new cell for each position.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.dashboard_title)).getText().toString());
            assertEquals(subtitles[i], ((TextView) cell.findViewById(R.id.dashboard_subtitle)).getText().toString());
            System.out.println("Dashboard cell " + i + ": " + titles[i] + " - " + subtitles[i]);
        }
    }

    @Test
    public void tapOnACellOpensItsScreen() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        Class<?>[] screens = {Audio94265.class, Audio95629.class, Audio96050.class, Audio96068.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // Started activities are taken from the queue in order, so each pass reads the start
            // its own click made.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Masking checks only this flag and ignores any other flags on the intent.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }
}
