package com.velletor.romantic.saudimusic;

import android.app.ListActivity;
import android.widget.ListAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric, prints what the launcher lists, opens the
 * screen named by -Dscreen (Audio98140 by default) and prints its track list. Run it with
 * mvn -B test -Dtest=RunFromLauncher -Dscreen=Audio98140 (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunFromLauncher {

    @Test
    public void run() throws Exception {
        AndroidHost host = new AndroidHost();
        MainActivity launcher = host.startLauncher();
        ListAdapter screens = launcher.getListAdapter();
        System.out.println("Launcher lists:");
        for (int i = 0; i < screens.getCount(); i++) {
            System.out.println("  " + screens.getItem(i));
        }
        int index = Arrays.asList(UiHelper.SCREENS).indexOf(System.getProperty("screen", "Audio98140"));
        ListActivity screen = (ListActivity) host.open(launcher, index);
        ListAdapter tracks = screen.getListAdapter();
        System.out.println(screens.getItem(index) + " lists:");
        for (int i = 0; tracks != null && i < tracks.getCount(); i++) {
            AudioItem item = (AudioItem) tracks.getItem(i);
            System.out.println("  " + item.getTitle() + " (" + item.getUri() + ")");
        }
    }
}
