package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for the screens under Robolectric: starts the launcher and the screen tapped
 * in it, binds AudioService and runs the service requests the screens make, as Android would.
 * It also holds the steps every screen test takes: a row tapped and played, track info shown.
 */
final class AndroidHost {

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;

    AndroidHost() {
        // The host's media: every track the player opens plays for 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent(app, AudioService.class)));
    }

    MainActivity startLauncher() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the launcher's row and starts the screen it asks for. */
    Activity open(MainActivity launcher, int row) throws ClassNotFoundException {
        shadowOf(launcher.getListView()).performItemClick(row);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        run();
        return activity;
    }

    /** Starts the launcher and opens the screen of this class from it. */
    <T extends Activity> T open(Class<T> screen) throws ClassNotFoundException {
        return screen.cast(open(startLauncher(),
                Arrays.asList(UiHelper.SCREENS).indexOf(screen.getSimpleName())));
    }

    /** Taps a row: AudioService plays its track, the screen shows its title and times. */
    void playRow(ListActivity screen, int row, String title) {
        shadowOf(screen.getListView()).performItemClick(row);
        run();
        assertEquals(PlayerState.Playing, audioService.getPlayerState());
        assertEquals(title, audioService.getCurrentItem().getTitle());
        assertEquals(title, text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    /** Clicks a view of the screen, such as a player button. */
    void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        run();
    }

    /** A drag on the seek bar: the service seeks and the screen shows the new time. */
    void seek(Activity screen, int millis, String time) {
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, millis, true);
        run();
        assertEquals(millis, audioService.getCurrentPosition());
        assertEquals(time, text(screen, R.id.time_current));
    }

    /** The context menu's track info entry on a row; returns the dialog shown last. */
    Dialog showTrackInfo(Activity screen, int row) {
        RoboMenuItem trackInfo = new RoboMenuItem(row);
        trackInfo.setGroupId(6);
        assertTrue(screen.onContextItemSelected(trackInfo));
        run();
        return ShadowDialog.getLatestDialog();
    }

    /** Track info on a row comes back: the dialog shows the title and one more detail. */
    Dialog checkTrackInfo(Activity screen, int row, String title, int detailId, String detail) {
        Dialog dialog = showTrackInfo(screen, row);
        assertTrue(dialog.isShowing());
        assertEquals(title, text(dialog, R.id.title_text));
        assertEquals(detail, text(dialog, detailId));
        return dialog;
    }

    /** Track info on row 0, a bundled tone: its title and the item's description. */
    Dialog checkBundledTrackInfo(Activity screen) {
        return checkTrackInfo(screen, 0, "Tone in A", R.id.description_text, "A short bundled tone");
    }

    /** Paused, the current time blinks: hidden half a second on, shown again half a second later. */
    static void checkBlinks(View time) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A stream server on 127.0.0.1 whose status page /7.html answers page[0]; asks[0] counts. */
    static HttpServer startShoutcast(String[] page, int[] asks) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            asks[0]++;
            byte[] body = page[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs posted work and every service request until none is left. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String service = intent.getComponent().getClassName();
            if (service.endsWith("_PlaylistManager")) {
                handle(service, intent);
            } else if (service.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A playlist manager handles a request on its worker thread; here it is done in place. */
    private void handle(String service, Intent intent) {
        try {
            IntentService manager = (IntentService) Robolectric.buildService(
                    Class.forName(service).asSubclass(IntentService.class), intent).create().get();
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent",
                    Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(manager, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
