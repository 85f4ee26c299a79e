package com.velletor.romantic.saudimusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for the screens under Robolectric: starts the launcher and the screen tapped
 * in it, binds AudioService and runs the service requests the screens make, as Android would.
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
