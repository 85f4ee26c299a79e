package com.velletor.romantic.saudimusic;

import java.io.IOException;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * The playback service every screen binds to. It plays the playlist a screen hands it with one
 * MediaPlayer (bundled tracks from the assets, the others from their URL), takes play, pause,
 * stop, next and previous intents, and broadcasts its state, position, track and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioService";

    public final static String ACTION_PLAY = "com.velletor.romantic.saudimusic.audio.action.PLAY";
    public final static String ACTION_PAUSE = "com.velletor.romantic.saudimusic.audio.action.PAUSE";
    public final static String ACTION_STOP = "com.velletor.romantic.saudimusic.audio.action.STOP";
    public final static String ACTION_NEXT = "com.velletor.romantic.saudimusic.audio.action.NEXT";
    public final static String ACTION_PREVIOUS = "com.velletor.romantic.saudimusic.audio.action.PREVIOUS";

    public final static String BROADCAST_STATE_CHANGED = "com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED";
    public final static String BROADCAST_POSITION_CHANGED = "com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED";
    public final static String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public final static String BROADCAST_TRACK_CHANGED = "com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED";
    public final static String BROADCAST_ERROR = "com.velletor.romantic.saudimusic.broadcast.ERROR";

    public final static String EXTRA_TRACK_INDEX = "com.velletor.romantic.saudimusic.extra.TRACK_INDEX";
    public final static String EXTRA_PLAYER_TYPE = "com.velletor.romantic.saudimusic.extra.PLAYER_TYPE";
    public final static String EXTRA_STATE = "com.velletor.romantic.saudimusic.extra.STATE";
    public final static String EXTRA_SEEK_POSITION = "com.velletor.romantic.saudimusic.extra.SEEK_POSITION";
    public final static String EXTRA_NOW_PLAYING_TEXT = "com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT";
    public final static String EXTRA_ERROR_MESSAGE = "com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE";

    private Playlist playlist;
    private MediaPlayer player;
    private PlayerState playerState = PlayerState.Stopped;
    /** The track the player holds; it may differ from the playlist's current one. */
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private int playerType;
    /** While set and nothing is loaded, an opening screen plays its first track; screens clear it. */
    private boolean autoPlay = true;
    /** The screens' debug flag: state changes are logged while it is set. */
    private boolean debug;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                playCurrent();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                playlist.previous();
                playCurrent();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Brings a playlist just handed over in step with the player: it shows the player's state. */
    void refreshPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(playerState);
        }
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    /** True while a prepared track is playing or paused. */
    boolean hasCurrentTrack() {
        return playerState == PlayerState.Playing || playerState == PlayerState.Paused;
    }

    /** True when the current track comes over the network rather than from the assets. */
    boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    /** True when a screen that opens should start its first track: auto-play is on and nothing is loaded. */
    boolean isAutoPlay() {
        return autoPlay && playerState == PlayerState.Stopped;
    }

    /** True while a track is loaded, so a screen that opens with another playlist takes over. */
    boolean isAutoPlayOnNewPlaylist() {
        return playerState != PlayerState.Stopped;
    }

    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    void applySettings(boolean debug) {
        this.debug = debug;
    }

    void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The position in milliseconds, or -1 without a prepared track. */
    int getCurrentPosition() {
        return hasCurrentTrack() ? player.getCurrentPosition() : -1;
    }

    /** The duration in milliseconds, or -1 without a prepared track. */
    int getDuration() {
        return hasCurrentTrack() ? player.getDuration() : -1;
    }

    void seekTo(int position) {
        if (hasCurrentTrack()) {
            player.seekTo(position);
            sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED)
                    .putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    /** Plays the track at index, or the current one for -1; a paused current track resumes. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        }
        if (playerState == PlayerState.Paused && playlist.getCurrentItem() == currentItem) {
            player.start();
            setState(PlayerState.Playing);
        } else {
            playCurrent();
        }
    }

    private void pause() {
        if (playerState == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    /** Loads the playlist's current track into a new player and prepares it; onPrepared starts it. */
    private void playCurrent() {
        releasePlayer();
        currentItem = playlist.getCurrentItem();
        if (currentItem == null) {
            setState(PlayerState.Stopped);
            return;
        }
        nowPlayingText = currentItem.getTitle();
        sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED)
                .putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
        sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                .putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setState(PlayerState.Preparing);
        try {
            if (currentItem.isAsset()) {
                // bundled tracks lie in the playlist's folder of the assets
                String folder = playlist.getFolder();
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.isEmpty()
                        ? currentItem.getUri() : folder + "/" + currentItem.getUri());
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == player) {
            mp.start();
            setState(PlayerState.Playing);
        }
    }

    /** A finished track is followed as the playlist's repeat mode says, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        if (playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail("MediaPlayer error " + what + " (" + extra + ")");
        }
        return true;
    }

    /** Stops and tells the screens why the current track could not be played. */
    private void fail(String reason) {
        if (debug) {
            Log.d(TAG, "cannot play " + currentItem.getUri() + ": " + reason);
        }
        stop();
        sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE,
                "Cannot play " + currentItem.getTitle()));
    }

    private void setState(PlayerState state) {
        if (debug) {
            Log.d(TAG, playerState + " -> " + state);
        }
        playerState = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        sendBroadcast(new Intent(BROADCAST_STATE_CHANGED)
                .putExtra(EXTRA_STATE, state.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
