/*
 * Shows a playlist of audio tracks in a list with playback controls and drives the audio service
 * by starting it with play, pause, stop, previous and next intents. The playlist is built straight
 * from resource arrays, or loaded and expanded by Audio98155_PlaylistManager, whose broadcasts
 * Audio98155$PlaylistManagerReceiver turns back into calls here. onStart binds the service and
 * registers three receivers; onStop undoes each, so code here checks audioService and cached views
 * for null. Shuffle and repeat modes live in shared preferences and are pushed into both
 * playlists. Track info is looked up in the background behind progress dialog 3, then shown in
 * dialog 2.
 */
package com.velletor.romantic.saudimusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio98155
extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Max age passed to loadPlaylist for a normal load and after a restart; 86,400,000 ms is 24
     * hours. onCreate passes 0 instead while track info is showing or being restored.
     */
    private static final long DEFAULT_REFRESH_THRESHOLD_MILLISECS = 86400000;
    /**
     * File name the playlist manager loads from and saves to; expandPlaylist also passes it so the
     * expanded list is saved under the same name.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio98155_playlist.json";
    /**
     * Action strings that select the playlist manager's job: expand, load or save.
     */
    private static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.action.EXPAND";
    private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.action.LOAD";
    private static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.action.SAVE";
    /**
     * Broadcasts the playlist manager answers with; they are package-visible because
     * Audio98155$PlaylistManagerReceiver compares against them, and onStart registers for each of
     * them.
     */
    static final String PLAYLIST_MANAGER_BROADCAST_EXPANDED = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_MANAGER_BROADCAST_LOADED = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_MANAGER_BROADCAST_NOT_LOADED = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_MANAGER_BROADCAST_SAVED = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_MANAGER_ERROR = "com.velletor.romantic.saudimusic.Audio98155.PlaylistManager.broadcast.ERROR";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, except the list state
     * key, which onRestoreInstanceState reads.
     */
    private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SAVED_LIST_STATE = "listState";
    private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SAVED_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String SAVED_STATUS_TEXT = "StatusText";
    private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
    /**
     * Results broadcast by the ringtone service; onStart registers Audio98155$SetRingtoneReceiver
     * for both.
     */
    static final String SET_RINGTONE_RINGTONE_SET = "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET";
    static final String SET_RINGTONE_ERROR = "com.velletor.romantic.saudimusic.SetRingtoneService.ERROR";
    static boolean defaultEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home button acts as up
     * for the "list" screen.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    /**
     * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
     * a second start from registering it twice.
     */
    private Audio98155$PlaylistManagerReceiver playlistReceiver;
    private AsyncLoader pendingTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info text, saved with the activity and reapplied by
     * ScrollPositionRestorer; each newly loaded item resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Section texts for the track info dialog; onPrepareDialog hides a section's heading, rule and
     * text when its string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being looked up. It is saved with the activity, so a lookup
     * interrupted by recreation starts again when the progress dialog is prepared.
     */
    AudioItem pendingItem;
    /**
     * Background lookup running for the track info dialog; cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared when a result arrives.
     */
    AsyncLoader currentTask;
    /**
     * Last stream URL whose status lookup failed; isNewHtml skips a new lookup for that same URL.
     * volatile makes a write from any thread visible to the next check.
     */
    volatile String lastHtml;
    /**
     * True when the playlist comes from the playlist manager rather than straight from resources;
     * it selects the load or expand path in onCreate and onRestart and the save in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * True only for a creation without saved state; refreshList uses it to decide on auto play
     * once the service is bound, then clears it.
     */
    boolean firstLoad;
    private boolean configChanging;
    /**
     * List scroll state from the bundle, applied once in onResume and then dropped so later
     * resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * Refresh menu item whose action view becomes the progress spinner; null before the menu
     * exists or when the refresh item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made while refreshItem was null; onCreateOptionsMenu shows the
     * spinner once the item exists.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist needs expansion.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is meant to show; its listeners clear it, and
     * onPrepareDialog fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned in this
     * class, so it stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * Playlist shown in the list; replaced wholesale by Audio98155$PlaylistManagerReceiver when a
     * load or expansion finishes.
     */
    Playlist playlist;
    AsyncLoader pendingLoader;
    /**
     * Cached seek bar; onStop nulls it so the next refresh looks it up again in the current
     * layout.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; saved with the
     * activity and compared against the no_track text by the service receiver.
     */
    String statusText;
    /**
     * Bound audio service, null after onDestroy; callers check it, directly or through
     * isPlayingPlaylist, before use.
     */
    AudioService audioService;
    private Audio98155$AudioServiceReceiver audioServiceReceiver;
    boolean stopRequested;
    /**
     * Cache service; when it is null the context menu's cache actions start AudioCacheService with
     * an intent instead.
     */
    AudioCacheService cacheService;
    private Audio98155$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate reads the theme index only in that case.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so each new message replaces the text of the previous one.
     */
    private Toast toast = null;
    /**
     * Binding flags: onStart binds only when both are false, playTrack binds when not bound, and
     * onStop unbinds when either is true and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches; they are private and not changed in this class, so ringtone, notification
     * and alarm entries are never offered while sharing is.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean resumeRequested = false;
    /**
     * Created with the activity on its thread; lookup results and failures are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new ServiceBinderConnection(this);
    private ServiceConnection cacheConnection = new CacheBinderConnection(this);
    /**
     * Blinks the current time view while playback is paused; showCurrentTime stops it.
     */
    ControlsHelper progressController = new ControlsHelper(new ViewBlinkTask2(this));
    /**
     * Posted on the seek bar one second after refreshSeekBar sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateTask2(this);

    /**
     * Builds the listening_to text for an item. With a title, non-empty artist, album and year
     * follow in brackets, comma separated, and a shareable URI is appended after a space; title
     * "Song", artist "A" and year "2000" give "Song (A, 2000)". Without a title the URI alone is
     * used, and a null item gives an empty track text.
     */
    private String describeTrack(AudioItem item) {
        String trackText;
        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String performer = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasPerformer = performer != null && performer.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The bracket is added only when at least one detail is present, so a bare title
                // stays "Song".
                if (hasPerformer || hasAlbum || hasYear) {
                    String extraInfo = trackText + " (";
                    if (hasPerformer) {
                        extraInfo = extraInfo + performer;
                        if (hasAlbum) {
                            extraInfo = extraInfo + ", " + album;
                        }
                        if (hasYear) {
                            extraInfo = extraInfo + ", " + year;
                        }
                    } else if (hasAlbum) {
                        extraInfo = extraInfo + album;
                        if (hasYear) {
                            extraInfo = extraInfo + ", " + year;
                        }
                    } else if (hasYear) {
                        extraInfo = extraInfo + year;
                    }
                    trackText = extraInfo + ")";
                }
                // A shareable URI is appended only in the titled branch; an untitled item already
                // uses its URI as the whole text.
                if (item.hasShareableUri()) {
                    if (trackText.length() > 0) {
                        trackText = trackText + " ";
                    }
                    trackText = trackText + item.getUri();
                }
            } else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    trackText = item.getUri();
                } else {
                    trackText = "";
                }
            }
        } else {
            trackText = "";
        }
        // The track text always goes through the listening_to format string, even when it is
        // empty.
        return this.getString(R.string.listening_to, new Object[] {trackText});
    }

    /**
     * Maps the sound type codes 1, 2 and 4 that onContextItemSelected passes to labels for error
     * toasts; any other code throws IllegalArgumentException.
     */
    private String typeLabel(int ringtoneType) {
        String label = "";
        switch (ringtoneType) {
            case 1: {
                label = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                label = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                label = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return label;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for type 1, that the device is a phone; the first failing
     * check shows a toast. Otherwise SetRingtoneService is started with the item, the playlist
     * folder and the type.
     */
    private void setAsSound(int directIndex, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        boolean isExternalStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
        if (isExternalStorageAvailable) {
            if (this.playlist != null) {
                AudioItem itemToSet = null;
                if (this.playlist.isValidIndex(directIndex)) {
                    itemToSet = this.playlist.getItem(directIndex);
                }
                if (itemToSet != null) {
                    if (itemToSet.isLiveStream()) {
                        // Live streams are refused for any type, with the type's label in the
                        // message.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.typeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (!this.isPhoneCapable() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", itemToSet);
                        ringtoneIntent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        ringtoneIntent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.typeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null or empty messages are ignored, and the single toast is created lazily on first use.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file if it is no older than
     * maxAgeMillisecs; the manager replies with LOADED or NOT_LOADED, and NOT_LOADED leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this, Audio98155_PlaylistManager.class);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter, later calls swap the
     * playlist into it. Then the scroll position saved by savePlaybackPosition is restored, and on
     * a fresh creation auto play may start track 0.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio98155));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // getPreferences is private to this activity, the same store that savePlaybackPosition
            // writes listIndex and listTop to.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, y);
            }
            // The check waits for both a playlist and a bound service; firstLoad stays true until
            // a call meets both, so a later refreshList can still auto play.
            if (this.firstLoad && this.playlist != null && this.audioService != null) {
                boolean deepEquals = this.playlist.matches(this.audioService.getPlaylist());
                // Reads as isAutoPlay() || (isAutoPlayOnNewPlaylist() && !deepEquals). Track 0
                // starts when the service is idle, or when it is busy with a different playlist.
                if (this.audioService.isAutoPlay() || this.audioService.isAutoPlayOnNewPlaylist() && !deepEquals) {
                    this.playTrack(0);
                }
                this.firstLoad = false;
            }
        }
    }

    /**
     * Fills the track info fields from a stream's status data, or from the item alone when there is none.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata result) {
        // TrackMetadata.empty() is compared by identity and treated like null: only the item's own
        // title and description are then used.
        if (result != null && result != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a stream title, the dialog title stacks the item title and the stream title
            // with a blank line between, e.g. "Radio", a blank line, "Song".
            if (result.getStreamTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getStreamTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (status 0 is offline), current and unique listeners,
            // peak listeners, max listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                    ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Stream results carry no tag data, so artist, album and year are cleared and their
        // sections hidden.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for it.
     */
    boolean isCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
    }

    /**
     * False for null and for the last URL whose stream lookup failed, so onPrepareDialog shows
     * empty metadata for it without a new lookup.
     */
    boolean isNewHtml(String unescapedHtml) {
        return unescapedHtml != null && !unescapedHtml.equals(this.lastHtml);
    }

    /**
     * Clears the running task and pending item before posting, so a save between now and the
     * posted task does not store the item and restart its lookup.
     */
    void postTrackInfo(AudioItem item, TrackMetadata result) {
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new ItemLoadedTask(this, item, result));
        }
    }

    /**
     * Unknown orders show the off icon, like SEQUENTIAL.
     */
    private void updateShuffleIcon(PlayOrder order) {
        ImageView img = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (img != null) {
            switch (order) {
                case SEQUENTIAL: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }

    /**
     * Applies a play order to the screen's playlist and to the service's, persists it and shows
     * the toast when one is given. Choosing SHUFFLE reshuffles at once.
     */
    private void setPlaylistMode(PlayOrder order, String confirmMessage) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist serviceList = null;
        if (this.audioService != null) {
            serviceList = this.audioService.getPlaylist();
        }
        // The service's list is shuffled separately only when it is a different instance; a shared
        // instance was already shuffled above and would otherwise be shuffled twice.
        if (serviceList != null) {
            serviceList.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean serviceIsLocal = false;
                if (this.playlist != null) {
                    serviceIsLocal = serviceList.isSameInstance(this.playlist);
                }
                if (!serviceIsLocal) {
                    serviceList.shuffle();
                }
            }
        }
        this.updateShuffleIcon(order);
        // Same preferences file that getPlaylistMode reads; commit writes synchronously, so a read
        // right after sees the new value.
        SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", order.name());
                prefsEditor.commit();
            }
        }
        if (confirmMessage != null && confirmMessage.length() > 0) {
            this.showToast(confirmMessage);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        ImageView img = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (img != null) {
            switch (mode) {
                case OFF: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    img.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }

    /**
     * Both icons follow the stored modes, not the playlist objects.
     */
    void updateModeIcons() {
        this.updateShuffleIcon(this.getPlaylistMode());
        this.updateRepeatIcon(this.getRepeatMode());
    }

    /**
     * Unlike the play order, the repeat mode is set on the service itself and on the local
     * playlist, then persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String confirmMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        this.updateRepeatIcon(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (confirmMessage != null && confirmMessage.length() > 0) {
            this.showToast(confirmMessage);
        }
    }

    /**
     * The argument means "playing". It is forced to false when the service is on another playlist,
     * so this screen then shows Play. Exactly one of Play and Pause is visible, the other GONE.
     */
    void updatePlayControls(boolean trackVisible) {
        if (trackVisible) {
            trackVisible = this.isPlayingPlaylist();
        }
        boolean playing = trackVisible;
        // Buttons are looked up once and cached; a missing button is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, carrying over its current track and state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist. When the service has no
        // playlist yet, the new one is handed over as is.
        if (this.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = this.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                // The receiver has already made newPlaylist this.playlist, so this asks whether
                // the service holds that very object. If not, a playlist not matching the new one
                // stays with the service untouched and the method returns.
                if (!oldPlaylist.isSameInstance(this.playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentPosition = oldPlaylist.getCurrentIndex();
                    // The old index is trusted only if it still points at the item the service is
                    // playing. Otherwise the item is looked up in the new list (items are equal by
                    // URI), and -1 means it was not found.
                    if (currentPosition == -1 || !oldPlaylist.getItem(currentPosition).isSameItem(this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentPosition = newPlaylist.indexOf(currentItem);
                        } else {
                            currentPosition = -1;
                        }
                    }
                    // An index of -1 or past the end leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentPosition)) {
                        newPlaylist.setCurrentIndex(currentPosition);
                    }
                }
                // The player state is copied whenever the service had a playlist, including the
                // same-instance case.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            // refreshPlaylist follows setPlaylist here, as it does wherever this class sets the
            // service's playlist.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Reports true when no TelephonyManager is available.
     */
    private boolean isPhoneCapable() {
        // A missing TelephonyManager counts as phone-capable; otherwise PHONE_TYPE_NONE means the
        // device is not a phone.
        boolean phoneCapable = true;
        TelephonyManager phone = (TelephonyManager)this.getSystemService("phone");
        if (phone != null) {
            phoneCapable = phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return phoneCapable;
    }

    /**
     * Starts a track: the local playlist's current index is set, the service takes this playlist,
     * auto play is turned off and a play intent carries the index. If the service is not bound the
     * same intent binds it; otherwise the seek bar refreshes at once.
     */
    void playTrack(int trackIndex) {
        AudioItem selectedItem = null;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // Nothing is sent when the adapter has no item at the index or the service is not bound,
        // though the local index has already changed.
        if ((selectedItem = (AudioItem)this.getListAdapter().getItem(trackIndex)) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", trackIndex);
            this.startService(playIntent);
            // Nulling the cached title view makes refreshSeekBar fetch the now playing text again
            // for the new track.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                // Marked before bindService, so onStart does not issue a second bind while this
                // one is pending.
                this.serviceBinding = true;
                this.bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshSeekBar();
            }
        }
    }

    /**
     * Share text in order of preference: the service's now playing text plus its current item's
     * shareable URI; else the local current item through describeTrack; else the screen title. A
     * service playing "Song" with no shareable URI gives the listening_to text for "Song".
     */
    private Intent buildShareIntent() {
        String content = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                content = this.getString(R.string.listening_to, new Object[] {trackTitle});
            }
            AudioItem cachedItem = this.audioService.getCurrentItem();
            if (cachedItem != null && cachedItem.hasShareableUri()) {
                if (content.length() > 0) {
                    content = content + " ";
                }
                content = content + cachedItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem localItem = this.playlist.getCurrentItem();
            content = this.describeTrack(localItem);
        }
        // Text still empty, such as a service track with no text and no shareable URI, falls back
        // to the screen title from UiHelper.
        if (content.length() == 0) {
            content = this.getString(R.string.listening_to, new Object[] {UiHelper.getTitleFor(this, this.themeId)});
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", content);
        return shareIntent;
    }

    /**
     * The spinner lives in the refresh item's action view; without the item the request is
     * remembered for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any remembered request, so a later menu creation shows no spinner.
     */
    final void hideProgressIndicator() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Stops the paused-state blinking and makes the time visible again.
     */
    void showCurrentTime() {
        if (this.progressController != null && this.currentTimeView != null) {
            this.progressController.stopBlinking();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void pauseProgress() {
        if (this.progressController != null) {
            this.progressController.startBlinking();
        }
    }

    /**
     * Puts the bar and the current time back at the start, looking the bar up if onStop cleared
     * it.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    /**
     * Syncs the bar and time labels with the service. The bar is looked up every time, since
     * onStop clears it, and enabled only when the service plays this screen's playlist. With a
     * current track its max is the duration and its progress the position, where -1 shows 0 and
     * 0:00; the change listener and play controls are set as well.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasCurrentTrack()) {
                    int max = this.audioService.getDuration();
                    this.seekBar.setMax(max);
                    // A null cached title view, after playTrack or onStop, means the title is
                    // fetched from the service again.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // Schedules one progress update a second later, only while the service is
                        // playing.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
                this.updatePlayControls(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * A missing view is skipped, and a found one is cached for later calls.
     */
    private void setTotalTime(String totalTimeText) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTimeText);
        }
    }

    final void setCurrentTime(String currentTimeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Builds an empty playlist for the fixed path with the stored modes, publishes it through
     * Audio98155_PlaylistManager's static current playlist and asks the manager to fill it from
     * four resource arrays and then save it. The EXPANDED broadcast delivers the result, and the
     * spinner shows meanwhile.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null, this.getApplicationContext(), Audio98155_PlaylistManager.class);
        Playlist expandingPlaylist = new PlaylistExpander(this).setPath("Audio98155/playlist_536383_524350_98155").setCreateMode(PlaylistCreateMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (expandingPlaylist != null) {
            Audio98155_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98155_track_files);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98155_track_titles);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98155_track_descriptions);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98155_track_types);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgressIndicator();
        } else {
            // When the builder returns null, the list is redrawn with the playlist the screen
            // already had.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * statusText is set before the view lookup, so it is kept for saving even when the view is
     * missing.
     */
    final void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as default; valueOf throws IllegalArgumentException for a stored
     * name it does not know. The playlist, service and OFF fallbacks are reached only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Saves the first visible row and its top offset, e.g. row 5 scrolled 20 px up gives listIndex
     * 5 and listTop -20, which refreshList passes to setSelectionFromTop. The playlist's player
     * state and current track are stored too.
     */
    private void savePlaybackPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View headerView = this.getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int y = headerView == null ? 0 : headerView.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", y);
                if (this.playlist != null) {
                    prefsEditor.putString("playerState", this.playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True only with a bound service and a playlist that matches the service's; playback
     * broadcasts and the seek bar act only then.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * The playlist is handed over through the manager's static current playlist before the service
     * starts, since the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null, this, Audio98155_PlaylistManager.class);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Audio98155_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.activityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop go to the service as start intents. Previous and next go to the service
     * only when it plays this playlist; otherwise they move the local playlist's current item and
     * redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The service takes this screen's playlist first, so Play plays it even if
                    // another was loaded; the track index is the playlist's current one, or 0
                    // without a playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    playIntent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(prevIntent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(nextIntent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                PlayOrder currentPlaylistMode = this.getPlaylistMode();
                if (currentPlaylistMode == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentRepeatMode = this.getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                switch (currentRepeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The menu item's id carries the list position and its group the action, as
     * onCreateContextMenu sets them; listOffset turns the position into a playlist index. An id of
     * -1 or an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            position += this.listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    // Each sound action also checks its switch, so a group arriving with the
                    // switch off does nothing but still counts as handled.
                    if (this.ringtoneEnabled) {
                        this.setAsSound(position, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        this.setAsSound(position, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        // Group 3 is the alarm entry; it passes sound type 4.
                        this.setAsSound(position, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        // Sharing starts ACTION_SEND directly with the describeTrack text; the
                        // empty check falls back to the screen title.
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem sharingItem = this.playlist.getItem(position);
                            if (sharingItem != null) {
                                String shareText = this.describeTrack(sharingItem);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, new Object[] {UiHelper.getTitleFor(this, this.themeId)});
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(position);
                        if (infoItem != null) {
                            infoItem.isLiveStream();
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog starts the lookup for that item.
                            this.pendingItem = infoItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        AudioItem playItem = this.playlist.getItem(position);
                        if (playItem != null && playItem.isCacheable() && !playItem.isLiveStream()) {
                            // With the cache service bound the download is requested directly and
                            // the break skips the intent; otherwise AudioCacheService is started
                            // with AUTOPLAY true.
                            if (this.cacheService != null) {
                                this.cacheService.download(playItem.getUri(), false, true);
                                break;
                            }
                            Intent serviceIntent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", playItem.getUri());
                            serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem queueItem = this.playlist.getItem(position);
                        if (queueItem != null && queueItem.isCacheable() && !queueItem.isLiveStream()) {
                            // Same as the case above but with AUTOPLAY false.
                            if (this.cacheService != null) {
                                this.cacheService.download(queueItem.getUri(), false, false);
                                break;
                            }
                            Intent serviceIntent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", queueItem.getUri());
                            serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem refreshItem = this.playlist.getItem(position);
                        if (refreshItem == null) break;
                        this.cacheService.cancelDownload(refreshItem.getUri());
                    }
                    break;
                }
                // Groups 14 and 15 both start the track at that position.
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                case 16: {
                    if (this.audioService == null || this.playlist == null) break;
                    // Pause acts only when this playlist is the service's and the position is its
                    // current track.
                    boolean current = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (!current) break;
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    break;
                }
                case 17: {
                    if (this.audioService == null || this.playlist == null) break;
                    // Stop acts under the same condition as pause.
                    boolean current = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (!current) break;
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                case 18: {
                    if (this.audioService == null || this.playlist == null) break;
                    boolean restartable = false;
                    // For the service's current track the service seeks to the start and the cache
                    // hit count is reset; for any other track only the hit count is reset, and
                    // only with the cache service. The list is redrawn when either happened.
                    boolean current = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                    if (current) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setHits(this.playlist.getItemUri(position), 0);
                        }
                        restartable = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setHits(this.playlist.getItemUri(position), 0);
                        restartable = true;
                    }
                    if (restartable) {
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        AudioItem clearItem = this.playlist.getItem(position);
                        if (clearItem != null) {
                            // Delete uses the bound cache service or, without it, a DELETE intent
                            // to AudioCacheService.
                            if (this.cacheService != null) {
                                this.cacheService.deleteItem(clearItem.getUri());
                                break;
                            }
                            Intent serviceIntent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", clearItem.getUri());
                            this.startService(serviceIntent);
                        }
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen in order: layout and control stub, click listeners, theme and action bar,
     * context menu, background, restored state, then the playlist. The playlist comes from the
     * manager when it needs expansion or is built straight from resource arrays; if the manager is
     * already busy, no new request is made and its broadcast delivers the list.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id given in their own layout.
            stub.setInflatedId(View.NO_ID);
            // An inflation returning null hides the stub instead.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color string is rejected the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalArgumentException) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)this.findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View indicator = this.findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = this.findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = UiHelper.getThemeIndex(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView list = this.getListView();
        // Long-pressing a row opens the menu built by onCreateContextMenu.
        this.registerForContextMenu(list);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio98155_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7F, about half opaque, laid over the background image.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo = false;
        // State saved by onSaveInstanceState; a saved pendingItem also counts as restoring track
        // info.
        if (icicle != null) {
            this.showingTrackInfo = icicle.getBoolean(SAVED_SHOWING_TRACK_INFO);
            restoringTrackInfo = this.showingTrackInfo;
            this.lastHtml = icicle.getString("LastBad7Html");
            String lastHtml2 = "got mLastBad7Html: " + this.lastHtml;
            this.pendingItem = (AudioItem)icicle.getParcelable(SAVED_GETTING_TRACK_INFO);
            if (this.pendingItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = icicle.getString(SAVED_TRACK_INFO_TITLE);
            this.trackInfoAlbum = icicle.getString(SAVED_TRACK_INFO_ALBUM);
            this.trackInfoArtist = icicle.getString(SAVED_TRACK_INFO_ARTIST);
            this.trackInfoYear = icicle.getString(SAVED_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = icicle.getString(SAVED_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = icicle.getString(SAVED_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = icicle.getInt(SAVED_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = icicle.getString(SAVED_STATUS_TEXT);
            // A saved title is shown at once, before the service is bound.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = icicle.getBoolean(SAVED_START_PROGRESS_WHEN_READY);
            this.needRefreshAction = icicle.getBoolean(SAVED_NEED_REFRESH_ACTION);
            this.playlistIsExpandable = icicle.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh creation may auto play in refreshList.
        this.firstLoad = icicle == null;
        // When the manager is idle, the need for expansion is decided from the resource arrays; an
        // expandable playlist is loaded with the 24-hour max age, or 0 while track info is showing
        // or restoring.
        if (!Audio98155_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.needsExpansion(this, R.array.Audio98155_track_types, R.array.Audio98155_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                long maxAge = DEFAULT_REFRESH_THRESHOLD_MILLISECS;
                if (this.showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0L;
                }
                this.loadPlaylist(maxAge);
            } else {
                // Not expandable: the playlist is built straight from the four resource arrays
                // with the stored modes and shown at once.
                this.playlist = new PlaylistExpander(this).setPath("Audio98155/playlist_536383_524350_98155").setSources(this, R.array.Audio98155_track_files, R.array.Audio98155_track_titles, R.array.Audio98155_track_descriptions, R.array.Audio98155_track_types).setCreateMode(PlaylistCreateMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.refreshList(list);
            }
        } else {
            // The manager is busy, so no request is made; the flags come from the bundle unless
            // this is a fresh creation, and the spinner shows while it is expanding.
            if (icicle == null) {
                this.playlistIsExpandable = Playlist.needsExpansion(this, R.array.Audio98155_track_types, R.array.Audio98155_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            if (Audio98155_PlaylistManager.isExpanding(this)) {
                this.showProgressIndicator();
            }
        }
        // STREAM_MUSIC, so the volume keys adjust music playback on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.attachLayout(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        DisplayHelper.setupDisplay(this);
        WindowManager wm = (WindowManager)this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Adds track info, only for a non-null item, and each enabled sound and share entry; ids are
     * the raw list position and groups match onContextItemSelected's cases. The ringtone entry
     * also requires a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Positions outside the playlist get no menu entries at all.
        int selectedIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(selectedIndex)) {
            AudioItem selectedItem = this.playlist.getItem(selectedIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.isPhoneCapable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
     * while a lookup runs. onPrepareDialog fills 2 and starts the lookup for 3 each time they are
     * shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case 2: {
                // The view is kept in a field because onPrepareDialog and onSaveInstanceState need
                // it after creation.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TrackInfoLoadingCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * The share provider gets the share intent as it stands when the menu is built, and the
     * refresh item stays only when needRefreshAction is set, showing a spinner remembered from
     * before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is assigned only here, which is how showProgressIndicator reaches it.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showProgressIndicator();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running lookup, drops the pending item and the service reference, and clears the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        AudioService svc = this.audioService;
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List positions become playlist indices through listOffset; negative results are ignored.
        int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * handled is true for stop, share, refresh, goto_current_track, and the repeat modes when a
     * playlist exists; shuffle options and other ids leave it false, so UiHelper and then super
     * get the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.share: {
                Intent sendIntent = this.buildShareIntent();
                this.startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshList can restore it when
                // the new list arrives.
                this.savePlaybackPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService svc = this.audioService;
                }
                // The toast is shown in every case, with or without a playlist.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saving on every pause keeps the stored scroll current for refreshList.
     */
    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();
        this.savePlaybackPosition();
        this.configChanging = false;
    }

    /**
     * Dialog 2 is filled from the track info fields only while showingTrackInfo is set; dialog 3
     * starts a lookup for pendingItem. A live stream uses ArtworkTask unless isNewHtml rejects its
     * URL, an asset uses AssetInfoTask on a descriptor from the assets, and any other item uses
     * LocalMetadataTask on its URI. With no pending item NoTrackInfo is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            TextView text;
            if (this.showingTrackInfo && this.trackInfoView != null) {
                text = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text.setText(this.trackInfoTitle);
                    } else {
                        text.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View header = this.trackInfoView.findViewById(R.id.artist_heading);
                View headerRule = this.trackInfoView.findViewById(R.id.artist_line);
                TextView sectionText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, shoutcast and description sections all follow one rule:
                // non-empty text shows heading, rule and text, and empty text hides all three.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoArtist);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.album_heading);
                headerRule = this.trackInfoView.findViewById(R.id.album_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoAlbum);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.year_heading);
                headerRule = this.trackInfoView.findViewById(R.id.year_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoYear);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                headerRule = this.trackInfoView.findViewById(R.id.shoutcast_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoShoutcast);
                        sectionText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
                header = this.trackInfoView.findViewById(R.id.description_heading);
                headerRule = this.trackInfoView.findViewById(R.id.description_line);
                sectionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.VISIBLE);
                    }
                    if (sectionText != null) {
                        sectionText.setText(this.trackInfoDescription);
                        sectionText.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so the scroll applies after the text is laid out.
                            sv.post(new ScrollPositionRestorer(this, sv));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (headerRule != null) {
                        headerRule.setVisibility(View.GONE);
                    }
                    if (sectionText != null) {
                        sectionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem savedItem = this.pendingItem;
            if (savedItem != null) {
                if (savedItem.isLiveStream()) {
                    if (this.isNewHtml(savedItem.getUri())) {
                        this.pendingItem = savedItem;
                        ShoutcastInfoCallback statusCallback = new ShoutcastInfoCallback(this, savedItem);
                        ArtworkTask statusTask = new ArtworkTask(statusCallback);
                        this.currentTask = statusTask;
                        statusTask.execute(new String[] {savedItem.getUri()});
                    } else {
                        // A URL that failed before is not retried; empty metadata shows the item's
                        // own title and description.
                        this.postTrackInfo(savedItem, TrackMetadata.empty());
                    }
                } else {
                    this.pendingItem = savedItem;
                    TrackInfoCallback infoCallback = new TrackInfoCallback(this, savedItem);
                    boolean isAudioAsset = savedItem.isAsset();
                    if (isAudioAsset) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        this.currentTask = assetTask;
                        try {
                            String filePath = savedItem.getUri();
                            String audioFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The asset path is the playlist folder plus the URI, so folder
                            // "tracks" and "a.mp3" give "tracks/a.mp3"; a null or empty folder
                            // leaves the URI alone.
                            String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + filePath : filePath;
                            assetTask.execute(new AssetFileDescriptor[] {this.getAssets().openFd(assetPath)});
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened the task is dropped and
                            // AssetInfoFailure shows the info dialog from the item alone.
                            e.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new AssetInfoFailure(this, savedItem));
                            }
                        }
                    } else {
                        LocalMetadataTask fileTask = new LocalMetadataTask(infoCallback);
                        this.currentTask = fileTask;
                        fileTask.execute(new String[] {savedItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                // No item to look up: NoTrackInfo closes the progress dialog and shows a toast.
                this.handler.post(new NoTrackInfo(this));
            }
        }
    }

    /**
     * Checks the submenu entries for the stored shuffle and repeat modes each time the menu is
     * shown; an unknown repeat mode checks Off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int checkedId;
                switch (repeatMode) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed: an EXPANDED status expands again and SAVED reloads
     * with the 24-hour max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistIsExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Audio98155_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DEFAULT_REFRESH_THRESHOLD_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied in onResume, after the list has its adapter.
        this.listState = state.getParcelable(SAVED_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set true only here and back to false in onPause.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, any pending lookup item, the failed stream URL, the track info texts
     * and scroll, the spinner and refresh flags, and the title. pendingItem is written only when
     * non-null, so onCreate reads null otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable(SAVED_LIST_STATE, this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable(SAVED_GETTING_TRACK_INFO, this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean(SAVED_SHOWING_TRACK_INFO, this.showingTrackInfo);
        // The info dialog's scroll is captured only while it shows.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(SAVED_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(SAVED_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(SAVED_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(SAVED_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(SAVED_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(SAVED_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(SAVED_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(SAVED_START_PROGRESS_WHEN_READY, this.startProgressWhenReady);
        outState.putBoolean(SAVED_NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, this.playlistIsExpandable);
        outState.putString(SAVED_STATUS_TEXT, this.statusText);
    }

    /**
     * Binds the audio service unless it is bound or binding, registers the three receivers once
     * each, then syncs the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.activityStarted(this);
        UiHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent bindIntent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
            this.bindService(bindIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            // Filter for the audio service receiver; each filter here also carries the DEFAULT
            // category.
            IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio98155$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(SET_RINGTONE_RINGTONE_SET);
            filter.addAction(SET_RINGTONE_ERROR);
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio98155$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_BROADCAST_LOADED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_NOT_LOADED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_SAVED);
            filter.addAction(PLAYLIST_MANAGER_BROADCAST_EXPANDED);
            filter.addAction(PLAYLIST_MANAGER_ERROR);
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio98155$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // Runs after the receivers are registered; with no bound service yet the bar is only
        // disabled.
        this.refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * pendingTask, unbinds the service and unregisters every receiver. Cached views are dropped so
     * the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistIsExpandable && !Audio98155_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        // Unbinding also covers a bind still pending, and both flags are reset so onStart binds
        // again.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears a remembered spinner request.
        this.hideProgressIndicator();
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }

    /** Shows the track info dialog from the item alone when its asset could not be opened. */
    static final class AssetInfoFailure implements Runnable {
        final Audio98155 screen;
        final AudioItem item;

        AssetInfoFailure(Audio98155 screen, AudioItem item) {
            this.screen = screen;
            this.item = item;
        }

        public final void run() {
            // removeDialog discards the progress dialog rather than only hiding it.
            screen.removeDialog(3);
            screen.pendingItem = null;
            screen.currentTask = null;
            screen.trackInfoTitle = item.getTitle();
            screen.trackInfoArtist = "";
            screen.trackInfoAlbum = "";
            screen.trackInfoYear = "";
            screen.trackInfoShoutcast = "";
            screen.trackInfoDescription = item.getDescription();
            // A newly loaded item's info starts scrolled to the top.
            screen.trackInfoScrollY = 0;
            screen.showingTrackInfo = true;
            screen.showDialog(2);
        }
    }

    /** Closes the progress dialog and reports that no track info could be got. */
    static final class NoTrackInfo implements Runnable {
        final Audio98155 screen;

        NoTrackInfo(Audio98155 screen) {
            this.screen = screen;
        }

        public final void run() {
            screen.removeDialog(3);
            Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    /** Scrolls the track info back to its saved vertical offset. */
    static final class ScrollPositionRestorer implements Runnable {
        final Audio98155 screen;
        final ScrollView scrollView;

        ScrollPositionRestorer(Audio98155 screen, ScrollView scrollView) {
            this.screen = screen;
            this.scrollView = scrollView;
        }

        public final void run() {
            scrollView.scrollTo(0, screen.trackInfoScrollY);
        }
    }

    /** Receives a stream's status for the track info dialog; codes -3 and -1 mark its URL bad. */
    static final class ShoutcastInfoCallback implements PlaybackListener3 {
        final Audio98155 screen;
        final AudioItem item;

        ShoutcastInfoCallback(Audio98155 screen, AudioItem item) {
            this.screen = screen;
            this.item = item;
        }

        public final void onLoadError(String url, int code) {
            // Recording the URL makes isNewHtml false for it, so the next info request for that
            // stream shows empty metadata without a lookup.
            if (code == -3 || code == -1) {
                screen.lastHtml = url;
            }
        }

        public final void onStreamReady(TrackMetadata metadata) {
            // postTrackInfo clears the task and pending item and posts the result through the
            // handler.
            screen.postTrackInfo(item, metadata);
        }
    }

    /** Fills the track info from a file's tags and swaps the progress dialog for the info dialog. */
    static final class TrackInfoCallback implements TrackInfoListener2 {
        final Audio98155 screen;
        final AudioItem item;

        TrackInfoCallback(Audio98155 screen, AudioItem item) {
            this.screen = screen;
            this.item = item;
        }

        public final void onTrackInfoLoaded(TrackInfo info) {
            screen.removeDialog(3);
            screen.pendingItem = null;
            screen.trackInfoTitle = item.getTitle();
            // A null info leaves artist, album and year empty, so those sections are hidden.
            screen.trackInfoArtist = info != null ? info.getArtist() : "";
            screen.trackInfoAlbum = info != null ? info.getAlbum() : "";
            screen.trackInfoYear = info != null ? info.getYear() : "";
            screen.trackInfoShoutcast = "";
            screen.trackInfoDescription = item.getDescription();
            screen.trackInfoScrollY = 0;
            screen.showingTrackInfo = true;
            screen.currentTask = null;
            screen.showDialog(2);
        }
    }

    /** Cancelling the track info dialog clears showingTrackInfo. */
    static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
        final Audio98155 screen;

        TrackInfoCancelListener(Audio98155 screen) {
            this.screen = screen;
        }

        public final void onCancel(DialogInterface dialog) {
            screen.showingTrackInfo = false;
        }
    }

    /** Any button of the track info dialog clears showingTrackInfo. */
    static final class TrackInfoOkListener implements DialogInterface.OnClickListener {
        final Audio98155 screen;

        TrackInfoOkListener(Audio98155 screen) {
            this.screen = screen;
        }

        public final void onClick(DialogInterface dialog, int which) {
            screen.showingTrackInfo = false;
        }
    }

    /** Cancelling the progress dialog cancels the running lookup and forgets its item. */
    static final class TrackInfoLoadingCancelListener implements DialogInterface.OnCancelListener {
        final Audio98155 screen;

        TrackInfoLoadingCancelListener(Audio98155 screen) {
            this.screen = screen;
        }

        public final void onCancel(DialogInterface dialog) {
            // Only a running task is cancelled; removeDialog then discards the progress dialog.
            if (screen.currentTask != null) {
                screen.currentTask.cancel(true);
                screen.currentTask = null;
                screen.pendingItem = null;
                screen.removeDialog(3);
            }
        }
    }
}
