package com.velletor.romantic.saudimusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/** Action bar, title and options menu handling shared by the playlist screens. */
final class UiHelper {

    /**
     * The playlist screens in the order the launcher lists them (R.array.screen_titles holds
     * their titles in the same order); a screen's theme index is its place here.
     */
    static final String[] SCREENS = { "Audio98140", "Audio98141", "Audio98142", "Audio98143",
            "Audio98148", "Audio98150", "Audio98155", "Audio98158", "Audio98159", "Audio98160" };

    /** The screen Up returns to: the launcher, or null for the launcher itself. */
    static Class<?> findParent(Activity activity) {
        return activity instanceof MainActivity ? null : MainActivity.class;
    }

    /** The place of the context's screen in SCREENS, -1 for any other context. */
    static int getThemeIndex(Context context) {
        return Arrays.asList(SCREENS).indexOf(context.getClass().getSimpleName());
    }

    /** The title of the screen with the given theme index, the app name for an unknown index. */
    static String getTitleFor(Context context, int themeIndex) {
        String[] titles = context.getResources().getStringArray(R.array.screen_titles);
        return themeIndex >= 0 && themeIndex < titles.length ? titles[themeIndex]
                : context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean homeButtonEnabled, boolean homeAsUp) {
        actionBar.setHomeButtonEnabled(homeButtonEnabled);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Shows the screen's title in the action bar. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
        actionBar.setTitle(getTitleFor(activity, themeIndex));
    }

    /** Called again on every start: the title stays shown while the screen has a theme index. */
    static void applyActionBarTheme(ActionBar actionBar, int themeIndex) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(themeIndex != -1);
        }
    }

    /**
     * Handles the items every screen shares: Up (home) goes back to the launcher, About shows
     * dialog 0, which each screen creates with AboutDialogFactory. Returns false for the rest.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Class<?> parent = findParent(activity);
            if (parent == null) {
                return false;
            }
            activity.startActivity(new Intent(activity, parent)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
            return true;

        case R.id.about:
            activity.showDialog(0);
            return true;

        default:
            return false;
        }
    }
}
