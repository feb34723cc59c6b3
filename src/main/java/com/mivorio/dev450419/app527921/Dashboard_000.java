/*
 * A grid screen whose cells launch activities by class name. A cell's position picks both the
 * title and the class name from two string arrays, so the two arrays must list their entries in
 * the same order. The adapter is created in onCreate, refreshed on configuration changes and
 * released before the activity is torn down.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The launcher: a grid with one cell per list screen. A tap opens the screen named at the same
 * position of the class-name array.
 */
public class Dashboard_000 extends SherlockActivity implements ActivityNameProvider, AdapterView.OnItemClickListener {
    /**
     * Created in onCreate; onConfigurationChanged and onDestroy both assume it exists.
     */
    private DashboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000);
        GridView grid = (GridView) findViewById(R.id.gridview);
        adapter = new DashboardAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // The grid's columns are adjusted once the layout is known, through a global layout
        // listener.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnsLayoutListener(this));
    }

    /**
     * Reads the class names from the given context's resources, so any context of this app gives
     * the same array.
     */
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_class_names);
    }

    /**
     * position indexes both arrays; an array shorter than the grid makes this throw
     * ArrayIndexOutOfBoundsException.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String title = getResources().getStringArray(R.array.activity_000_titles)[position];
        ActivityLauncher.launchActivityByName(this, getClassNamesArray(this)[position], title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter reloads its resources for the new configuration without the activity being
        // recreated.
        adapter.updateResources(this);
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy() so the adapter is done while the
        // activity is still intact.
        adapter.releaseResources();
        super.onDestroy();
    }
}
