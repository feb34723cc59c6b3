/*
 * Looks up a screen's position in the dashboard's class-name array, then uses that same index to
 * read its title and icon, so the class-name, title and icon arrays must list the screens in the
 * same order. getThemeId gives the index, which getTitle, applyTheme and updateTheme then read.
 * handleOptionsItem serves the home and about items, and getUpIntent builds the way back to
 * Dashboard_000.
 */
package com.mivorio.dev450419.app527921;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Action bar set-up shared by the list screens. A screen's theme id is its position among the
 * dashboard's cells, and picks the title and icon the dashboard shows for it.
 */
public final class ActionBarHelper {
    /**
     * Dialog id under which the screens' onCreateDialog builds the about dialog.
     */
    static final int DIALOG_ABOUT_ID = 0;

    /**
     * Returns the position of the context's class among the dashboard's class names, or -1 for a
     * screen the dashboard does not list.
     */
    public static int getThemeId(Context context) {
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_class_names);
        // Matches on the simple class name only. For example, with class names {A, B, C}, a screen
        // whose class is B gets 1, and a screen that is not listed gets -1 from indexOf.
        return Arrays.asList(classNames).indexOf(context.getClass().getSimpleName());
    }

    /**
     * The dashboard title of the screen with this theme id; the app name for -1.
     */
    public static String getTitle(Activity activity, int themeId) {
        if (themeId < 0) {
            return activity.getString(R.string.app_name);
        }
        // The position found in the class-name array indexes the titles array directly, so the
        // first listed screen takes the first title.
        return activity.getResources().getStringArray(R.array.activity_000_titles)[themeId];
    }

    public static void setupHomeButton(ActionBar bar, boolean useLogo, boolean homeAsUp) {
        bar.setDisplayUseLogoEnabled(useLogo);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getTitle(activity, themeId));
    }

    /**
     * Shows the screen's dashboard icon as the home icon. The screens call this on every start,
     * without checking for an action bar.
     */
    public static void updateTheme(ActionBar bar, int themeId) {
        if (bar == null || themeId < 0) {
            return;
        }
        // The icons are read through the bar's themed context, and the typed array is recycled
        // once the one drawable has been taken from it.
        TypedArray icons = bar.getThemedContext().getResources().obtainTypedArray(R.array.activity_000_icons);
        bar.setIcon(icons.getDrawable(themeId));
        icons.recycle();
    }

    /**
     * Handles the default options menu's items: home goes back to the dashboard, about opens the
     * about dialog. Returns false for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = getUpIntent(activity);
                // The dashboard has no up intent, so returning false leaves the home press to the
                // caller.
                if (upIntent == null) {
                    return false;
                }
                activity.startActivity(upIntent);
                return true;
            case R.id.about:
                // showDialog hands DIALOG_ABOUT_ID to the activity's onCreateDialog, which builds
                // the dialog the first time it is asked for.
                activity.showDialog(DIALOG_ABOUT_ID);
                return true;
            default:
                return false;
        }
    }

    /**
     * The intent back to the dashboard, clearing the screens above it; null on the dashboard
     * itself, which has none to go back to.
     */
    public static Intent getUpIntent(Activity activity) {
        if (activity instanceof Dashboard_000) {
            return null;
        }
        return new Intent(activity, Dashboard_000.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
