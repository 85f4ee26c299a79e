/*
 * Tests SetRingtoneService against a minimal media provider registered under MediaStore.AUTHORITY.
 * Each test starts the service with a bundled asset and polls broadcasts until it answers
 * RINGTONE_SET or ERROR. On success, the asset from the Audio98140 folder must be copied to the
 * same relative path on external storage. It must also be inserted once into the provider as a
 * notification-only sound and set as the default notification URI. For a missing asset, nothing
 * may be inserted and no default may be set.
 */
package com.velletor.romantic.saudimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** SetRingtoneService copying a bundled track and making it the default notification sound. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /** Stands in for the system's media provider: keeps the rows it is given. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every inserted row, in order; a row's 1-based position becomes the id in the URI that
         * insert returns.
         */
        final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert returns id 1, which the success test expects in the default
            // notification URI.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Maps an id back to its row (id 1 to index 0) and answers with the stored MIME type,
            // so only ids handed out by insert resolve.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MediaProvider media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider for MediaStore's authority, so the service's inserts land in
        // these rows.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Sends an ASSET AudioItem titled Tone for the named asset in folder Audio98140 and asks for
     * the notification type. It then polls up to 1000 rounds of 10 ms, idling the main looper each
     * round, and returns whichever answer broadcast it finds first.
     */
    private String setSound(String asset) throws InterruptedException {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(asset, "Tone", "", PlayerType.ASSET))
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio98140")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                String action = sent.getAction();
                if (SetRingtoneService.RINGTONE_SET.equals(action) || SetRingtoneService.ERROR.equals(action)) {
                    return action;
                }
            }
            Thread.sleep(10);
        }
        fail("no answer from SetRingtoneService");
        return null;
    }

    @Test
    public void bundledTrackBecomesDefaultNotificationSound() throws Exception {
        assertEquals(SetRingtoneService.RINGTONE_SET, setSound("track1.wav"));

        // The expected copy is the external storage root plus Audio98140/track1.wav, which mirrors
        // the asset path.
        File copy = new File(Environment.getExternalStorageDirectory(), "Audio98140/track1.wav");
        // The copy's size must equal the asset's length as reported by openFd.
        assertEquals(app.getAssets().openFd("Audio98140/track1.wav").getLength(), copy.length());
        ContentValues row = media.rows.get(0);
        assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        // Only the notification flag may be true, because TYPE_NOTIFICATION was the type
        // requested.
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertFalse(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertFalse(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        // The default must be the audio content URI for the copy's path, with id 1 from the first
        // insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()), 1),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void trackThatCannotBeCopiedBroadcastsError() throws Exception {
        assertEquals(SetRingtoneService.ERROR, setSound("no_such_track.wav"));

        // A failed copy must stop before anything is inserted into the provider.
        assertTrue(media.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
