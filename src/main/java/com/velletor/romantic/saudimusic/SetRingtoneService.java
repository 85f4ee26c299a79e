/*
 * Handles one intent at a time on the IntentService worker thread: the intent carries the
 * AudioItem, the folder name and the sound type. The track is copied byte for byte, registered in
 * the MediaStore and, only when a row comes back, made the default. Whatever happens, exactly one
 * broadcast with no extras ends each request, so a receiver learns success or failure but not
 * which track.
 */
package com.velletor.romantic.saudimusic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (an asset, or a file reached by its uri) into the given folder on external
 * storage, adds it to the MediaStore as a ringtone, notification or alarm sound, makes it the
 * default sound of that type, and broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    public static final String AUDIO_ITEM = "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE";
    public static final String RINGTONE_SET = "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.velletor.romantic.saudimusic.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // Without RINGTONE_TYPE the track becomes the phone ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR so that every exit short of a stored MediaStore row, including a caught
        // exception or a null insert result, broadcasts ERROR.
        String action = ERROR;
        try {
            String uri = item.getUri();
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            // The result is ignored: if the folder cannot be made, the FileOutputStream below
            // throws and the catch keeps ERROR.
            dir.mkdirs();
            // The copy is named by the last segment of the uri, so "tones/a.mp3" gives a.mp3; a
            // file of that name already in the folder is overwritten.
            File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
            // a bundled track lies in the playlist's folder of the assets
            InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();
            // The nested tries close the output before the input, each even when the copy fails
            // partway.
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri)));
            // For a type other than these three, all three flags are false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // The content uri is chosen by the file's path.
            Uri row = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (row != null) {
                // The default changes only after the insert has stored the file's row.
                RingtoneManager.setActualDefaultRingtoneUri(this, type, row);
                action = RINGTONE_SET;
            }
        } catch (IOException | SecurityException e) {
            // action stays ERROR; SecurityException: the app may not write the system settings
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
