package com.velletor.romantic.saudimusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

/** Audio content activity. */
public class Audio98140 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Managed dialog ids shared by showDialog, onCreateDialog, onPrepareDialog and removeDialog;
     * the loading dialog and the info dialog must keep distinct values because onPrepareDialog
     * branches on them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOADING = 3;

    static boolean debugEnabled = true;
    /**
     * One policy object for every instance of this activity; onCreate asks it, with the key
     * "list", whether the action bar home button acts as up.
     */
    private static HomeUpPolicy helper = new HomeUpPolicy();

    // track info
    String trackInfoTitle;
    /**
     * Together with trackInfoTitle, these strings feed the track info dialog; setTrackInfo fills
     * them, onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog
     * hides any section whose string is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * Vertical scroll offset of the info dialog's scroll view; it is captured in
     * onSaveInstanceState only while the dialog is showing and is zeroed by TrackInfoRunnable
     * before each fresh result.
     */
    int trackInfoScrollY;
    /**
     * Live stream uri that isNewTrackUrl treats as already failed; a pending item with this same
     * uri gets TrackMetadata.empty() at once instead of a new ArtworkTask. Being volatile, a write
     * from any thread is seen by the UI thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * Cancelled with interruption and cleared in onStop so no load outlives the visible activity.
     */
    private CacheRefreshTask trackInfoTask;
    /**
     * Root of the inflated info dialog layout, null until onCreateDialog first builds
     * DIALOG_TRACK_INFO; onPrepareDialog and onSaveInstanceState find the section views and scroll
     * view inside it.
     */
    private View trackInfoView;

    // Ui customization
    boolean autoRefresh = false;
    /**
     * shareEnabled gates the share entry in the row context menu and its handler;
     * shareActionEnabled decides whether the action bar share item gets a ShareActionProvider or
     * is removed.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Set by TrackInfoRunnable just before the info dialog is shown; onPrepareDialog fills the
     * dialog only while it is true, and on recreation it forces the saved playlist to be reloaded
     * with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Keeps the refresh item in the options menu; it is true when the resource playlist needs
     * expansion and is carried through saved state as "NeedRefreshAction".
     */
    private boolean refreshNeeded;
    /**
     * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean progressPending;

    // playlist components
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Raised in onRetainNonConfigurationInstance and lowered again in onPause.
     */
    private boolean retainingConfig;
    /**
     * True only when onCreate ran without saved state; updateListAdapter consumes it once both the
     * playlist and the service are present, so auto play of track 0 happens at most once per fresh
     * start.
     */
    boolean needsRefresh;
    private MenuItem refreshMenuItem;
    /**
     * True when the track arrays need expansion; it decides whether onStop saves the playlist file
     * and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Each flag gates both the context menu entry and the matching handler case, so while false
     * neither the entry appears nor does a stray selection set a sound.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Added to a list position to get a playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick; with its default of 0, row 3 maps to playlist
     * index 3.
     */
    private int listOffset;
    /**
     * The activity's own playlist; PlaylistManagerReceiver replaces it on load or expansion, and
     * it is compared by identity with the service's playlist to tell whether the service is
     * playing it.
     */
    Playlist playlist;
    AsyncLoader pendingPlaylistTask;

    // audio service components
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * -1 means not yet resolved; onCreate resolves it once through UiHelper, and the same index
     * themes the action bar and supplies the fallback share title.
     */
    int themeIndex = -1;
    /**
     * One toast is created lazily and reused, so quick successive messages replace its text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * bindingRequested is raised before bindService so repeated onStart calls do not bind twice;
     * onStop unbinds when either flag is set and clears both, and playTrack binds only while
     * serviceBound is false.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;

    // broadcast receivers
    private AudioServiceReceiver serviceReceiver;
    /**
     * Like serviceReceiver and playlistReceiver, created and registered in onStart only when null,
     * and unregistered and nulled in onStop.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    // cache service components
    boolean cacheEnabled;
    /**
     * While null, the download and delete cases fall back to starting AudioCacheService with an
     * intent, while cancel and rewind do nothing.
     */
    AudioCacheService cacheService;

    // ui
    private ImageView backgroundImage;
    /**
     * Views looked up lazily and cached; trackTitleView and seekBar are nulled in onStop so the
     * next use finds them again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotalView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * statusText keeps the last text given to setTrackTitle even if the view is missing, so it
     * survives recreation under "StatusText" and can be compared with the no_track string.
     */
    TextView timeCurrentView;
    String statusText;

    // track info
    AudioItem pendingItem;
    /**
     * pendingItem names the item whose track info is being loaded and is saved under
     * "GettingTrackInfo", so a recreated activity goes back down the loading path; currentTask is
     * the running loader, cancelled in onDestroy.
     */
    AsyncLoader currentTask;

    /**
     * Rotation of the default display recorded at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * The bound player service; null before binding and after onDestroy, which is why nearly every
     * control path checks it first.
     */
    AudioService audioService;

    /**
     * Created with the activity, so posted runnables run on the thread that built it, the one that
     * drives the activity's dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * List view state saved in onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then cleared so it does not override later scrolling.
     */
    private Parcelable listState;

    /**
     * Player and cache connections hold this activity; onStart and playTrack bind
     * playerConnection, and onStop unbinds it.
     */
    private ServiceConnection playerConnection =
            new AudioServiceConnection(this);
    private ServiceConnection cacheConnection =
            new AudioCacheServiceConnection(this);

    /**
     * Drives the current time blink while playback is paused; startTimeBlink and stopTimeBlink
     * start and stop it.
     */
    ControlsHelper progressTicker = new ControlsHelper(new VisibilityBlinkTask(this));
    /** Whether the blinking time is shown; VisibilityBlinkTask flips it. */
    boolean timeViewShown;
    /**
     * Posted on the seek bar with a one second delay by refreshControls while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdater(this);

    /**
     * Builds a one-line share text: the title, then the non-empty artist, album and year in
     * brackets joined by commas, then the uri if it is shareable, all formatted through
     * listening_to. For title "Song", artist "A", no album, year "2001" and shareable uri "u" the
     * inner text is "Song (A, 2001) u". A null item passes an empty string to the format.
     */
    private String describeTrack(AudioItem trackItem) {
        String message = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();
            if (title != null && title.length() > 0) {
                message = title;

                // add artist/album/year info
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    message += " (";
                    if (hasArtist) {
                        message += artist;
                        if (hasAlbum) {
                            message += ", " + album;
                        }
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasAlbum) {
                        message += album;
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasYear) {
                        message += year;
                    }
                    message += ")";
                }

                if (trackItem.hasShareableUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += trackItem.getUri();
                }
            } else {
                // Without a title, the uri alone becomes the text, and unlike the branch above
                // this does not check hasShareableUri.
                title = trackItem.getUri();
                if (title != null && title.length() > 0) {
                    message = trackItem.getUri();
                }
            }
        }
        // A String array assigned to Object[] is passed as the whole varargs array, so it fills
        // exactly one format argument.
        Object[] params = new String[] { message };
        message = getString(R.string.listening_to, params);
        return message;
    }

    /**
     * Sets the track at the given index as ringtone, notification or alarm
     * sound.
     *
     * @param index the index of the track to assign
     *
     * @param type one of
     * {@link android.media.RingtoneManager#TYPE_RINGTONE} or
     * {@link android.media.RingtoneManager#TYPE_NOTIFICATION} or
     * {@link android.media.RingtoneManager#TYPE_ALARM}
     */
    private void setAsRingtone(int index, int type) {
        // Checks run in a fixed order: mounted external storage, a playlist, a valid index with an
        // item, then the live stream and ringtone rules; each failure shows its own toast, and
        // only the last branch hands the work to SetRingtoneService.
        String state = Environment.getExternalStorageState();
        boolean sdcardwrite = Environment.MEDIA_MOUNTED.equals(state);
        if (sdcardwrite) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null and ends in the could-not-get toast
                // instead of an exception.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream has no fixed file to assign, so any of the three sound types
                    // is refused for it, with the type named through getTypeLabel.
                    if (item.getPlayerType().isLiveStream()) {
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                getTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG)
                                .show();
                    } else if (!isTelephonyMissing() &&
                            type == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(
                                R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type as extras; its outcome comes back as a RINGTONE_SET or ERROR
                        // broadcast caught by SetRingtoneReceiver.
                        Intent ringtoneService = new Intent(this,
                                SetRingtoneService.class);
                        ringtoneService.putExtra(
                                "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM",
                                item);
                        ringtoneService.putExtra(
                                "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneService.putExtra(
                                "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(ringtoneService);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager's LOAD action for the JSON file, passing maxAge as the maximum
     * age in milliseconds; onCreate passes 0 or 86,400,000 (24 h) and onRestart passes 86,400,000.
     * The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.LOAD",
                null, this, Audio98140_PlaylistManager.class);
        intent.putExtra(
                "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
                "Audio98140_playlist.json");
        intent.putExtra(
                "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Binds the playlist to the list, restores the scroll position and may start the first track.
     * A null list view makes it do nothing, and the needsRefresh flag stays set for a later call.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // load list adapter
            if (getListAdapter() == null) {
                // The adapter is created only once; later calls swap the playlist into the same
                // adapter, so the list keeps its adapter across reloads.
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio98140);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the per-activity preferences that saveListPosition writes; with nothing saved
            // both values default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // restore list position
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Needs the service to be bound already; if it is not, needsRefresh stays true and a
            // later call, for example from PlaylistManagerReceiver, gets another chance.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean canSwap = playlist.isSameInstance(audioService
                        .getPlaylist());

                // && binds tighter than ||, so this reads isAutoPlay() || (isAutoPlayOnNewPlaylist() &&
                // !canSwap).
                // An idle service always starts track 0; a stopped one does so only when it holds
                // a different playlist.
                if (audioService.isAutoPlay() || audioService.isAutoPlayOnNewPlaylist() && !canSwap) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the auto play check runs only once.
                needsRefresh = false;
            }
        }
    }

    /** Fills the track info fields from the item and its stream metadata. */
    void setTrackInfo(AudioItem item, TrackMetadata result) {
        // item must be non-null because both branches read it. TrackMetadata.empty() is compared
        // by identity and treated like a missing result.
        if (result != null && result != TrackMetadata.empty()) {
            // With a stream title "Live" and item title "Song", trackInfoTitle becomes "Song", a
            // blank line, then "Live".
            String separator = System.getProperty("line.separator");
            if (result.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator
                        + result.getStreamTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline from a nonzero stream status, current and unique
            // listeners, peak listeners, maximum listeners, and bitrate, each through its own
            // format string.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()),
                            Integer.valueOf(result.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so those dialog sections are hidden for
        // any result this method handles.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, so state saved after this point no longer restarts
     * the load, then posts the dialog swap to the handler so a caller on another thread does not
     * touch dialogs directly.
     */
    void postTrackInfo(AudioItem item, TrackMetadata result) {
        currentTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new TrackInfoRunnable(this, item, result));
        }
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon. A missing
     * indicator view leaves the call with no effect.
     */
    private void updateShuffleIndicator (PlayOrder playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(
                R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
            case SHUFFLE:
                Drawable shuffleOn = getResources().getDrawable (
                        R.drawable.ic_indicator_shuffle_on);
                shuffleIndicator.setImageDrawable(shuffleOn);
                break;

            case SEQUENTIAL:
                Drawable shuffleOff = getResources().getDrawable (
                        R.drawable.ic_indicator_shuffle_off);
                shuffleIndicator.setImageDrawable(shuffleOff);
                break;

            default:
                shuffleOff = getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off);
                shuffleIndicator.setImageDrawable(shuffleOff);
            }
        }
    }

    /**
     * Applies the order to the local playlist, shuffling it for SHUFFLE, then to the service's
     * playlist, updates the icon, persists the choice and finally shows the message. Menu callers
     * pass null so they stay silent, while the indicator box passes a toast text.
     */
    private void setPlaylistMode(PlayOrder playlistMode,
            String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist service = null;
        if (audioService != null) {
            service = audioService.getPlaylist();
        }

        if (service != null) {
            service.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                // The service list is reshuffled only when there is no local playlist or
                // matches reports a different order. A list already in the same order is left
                // alone.
                if (playlist == null || !service.matches(playlist)) {
                    service.shuffle();
                }
            }
        }

        updateShuffleIndicator(playlistMode);

        // The enum name stored under "PLAYLIST_MODE" is what getPlaylistMode parses back; commit
        // writes synchronously before the toast is shown.
        SharedPreferences offset =
                getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity",
                        MODE_PRIVATE);
        if (offset != null) {
            SharedPreferences.Editor editor = offset.edit();
            if (editor != null) {
                String name = playlistMode.name();
                editor.putString("PLAYLIST_MODE", name);
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value falls back to the off
     * icon.
     */
    private void updateRepeatIndicator (RepeatMode playlistMode) {
        ImageView repeatIndicator = (ImageView) findViewById(
                R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (playlistMode) {
            case OFF:
                Drawable repeatOff = getResources()
                        .getDrawable(
                                R.drawable.ic_indicator_repeat_off);
                repeatIndicator.setImageDrawable(repeatOff);
                break;

            case ONE_TRACK:
                Drawable singleOn = getResources()
                        .getDrawable(
                                R.drawable.ic_indicator_repeat_one);
                repeatIndicator.setImageDrawable(singleOn);
                break;

            case ALL_TRACKS:
                Drawable onAll = getResources()
                        .getDrawable(
                                R.drawable.ic_indicator_repeat_all);
                repeatIndicator.setImageDrawable(onAll);
                break;

            default:
                onAll = getResources().getDrawable (
                        R.drawable.ic_indicator_repeat_off);
                repeatIndicator.setImageDrawable(onAll);
                break;
            }
        }
    }

    /**
     * Applies the mode to the service before the local playlist, then updates the icon and stores
     * the enum name under "REPEAT_MODE", where getRepeatMode reads it back.
     */
    private void setRepeatMode(RepeatMode playlistMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(playlistMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(playlistMode);
        }

        updateRepeatIndicator(playlistMode);

        SharedPreferences offset =
                getSharedPreferences (
                        "com.velletor.romantic.saudimusic.AudioActivity",
                        MODE_PRIVATE);
        if (offset != null) {
            SharedPreferences.Editor editor = offset.edit();
            if (editor != null) {
                String name = playlistMode.name();
                editor.putString("REPEAT_MODE", name);
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * holds this activity's playlist, so isPlaying true while another playlist plays still shows
     * play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // only show pause if playing current playlist
        boolean playing = isPlaying && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Returns whether the cache holds a file for the given uri. */
    boolean isCached(String uri) {
        // getFilePath is reached only with a bound cache service and a non-empty uri.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * True for any non-null uri that differs from lastBadHtml; a null uri gives false, and with
     * lastBadHtml null every non-null uri counts as new.
     */
    private boolean isNewTrackUrl(String html) {
        boolean newTrackHtml = false;
        if (html != null && !html.equals(lastBadHtml)) {
            newTrackHtml = true;
        }

        return newTrackHtml;
    }

    /**
     * Marks the index as current, hands this playlist to the service with auto play off, and sends
     * the play action with the index as TRACK_INDEX. When not yet bound, the same intent is used
     * to bind; otherwise the controls refresh at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // update current track
            playlist.setCurrentIndex(index);
        }

        // The current index is set above even when the service is absent, so the list still shows
        // the chosen row.
        if ((AudioItem) getListAdapter().getItem(index) != null
                && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceIntent.putExtra(
                    "com.velletor.romantic.saudimusic.extra.TRACK_INDEX",
                    index);
            startService(serviceIntent);
            // Dropping the cached title view makes refreshControls set the title from the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                bindService(serviceIntent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                this.refreshControls();
            }
        }
    }

    /**
     * Displays a quick message using a toast.
     *
     * @param message the text to show
     */
    private void showToast(String message) {
        // Null or empty messages are ignored; otherwise the shared toast gets the new text and is
        // shown again.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException, and every caller here passes one of the three.
     */
    private String getTypeLabel(int type) {
        String typeLabel = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeLabel = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeLabel = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeLabel = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * Looks the view up on first use and keeps it; a layout without it makes the call do nothing.
     */
    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to expand the resource arrays into a saved playlist. Unlike
     * onCreate, no sources are set on the expander; the four array ids travel in the intent
     * instead, and the built playlist is stored in the manager's static slot before the EXPAND
     * action starts.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio98140_PlaylistManager.class);

        PlaylistExpander expander =
                new PlaylistExpander(this)
                .setPath("Audio98140/playlist_536383_524350_98140")
                .setCreateMode(PlaylistCreateMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName());
        // The mode setters read the persisted preferences, so the expanded playlist starts with
        // the user's shuffle and repeat choice.
        Playlist playlist = expander.build();

        if (playlist != null) {
            Audio98140_PlaylistManager.setPlaylist(playlist);

            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio98140_track_files);
            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio98140_track_titles);
            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio98140_track_descriptions);
            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio98140_track_types);
            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
                    "Audio98140_playlist.json");

            // Asks the manager to write the JSON file after expanding, so a later LOAD can find
            // it.
            intent.putExtra(
                    "com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            // The spinner is hidden again by the PLAYLIST_EXPANDED broadcast or by an ERROR
            // broadcast with status ERROR_EXPANDING.
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // When nothing could be built, the adapter is rebound to the existing playlist so the
            // list still reflects it.
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is updated before the view lookup, so saved state keeps the text even when the
     * title view is missing.
     */
    final void setTrackTitle(String message) {
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * The stored name wins: with nothing stored the default "OFF" parses to RepeatMode.OFF. The
     * playlist and service fallbacks are reached only when the preferences object is null, and a
     * stored name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode playlistMode = null;
        SharedPreferences preferences =
                getSharedPreferences(
                        "com.velletor.romantic.saudimusic.AudioActivity",
                        MODE_PRIVATE);
        if (preferences != null) {
            String name = preferences.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name());
            playlistMode = RepeatMode.valueOf(name);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                playlistMode = audioService.getRepeatMode();
            } else {
                playlistMode = RepeatMode.OFF;
            }
        }
        return playlistMode;
    }

    /**
     * Same lookup for the play order under "PLAYLIST_MODE", defaulting to SEQUENTIAL; the playlist
     * and service fallbacks apply only when the preferences object is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences preferences =
                getSharedPreferences(
                        "com.velletor.romantic.saudimusic.AudioActivity",
                        MODE_PRIVATE);
        if (preferences != null) {
            String name = preferences.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            playlistMode = PlayOrder.valueOf(name);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and the pixel offset of its top edge, which is negative when
     * the row is partly scrolled off. Row 5 scrolled up 20 px stores listIndex 5 and listTop -20,
     * which updateListAdapter restores with setSelectionFromTop(5, -20).
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences list = getPreferences(MODE_PRIVATE);
        if (list != null) {
            SharedPreferences.Editor editor = list.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Player state and current track are stored in the same per-activity
                    // preferences next to the scroll position.
                    editor.putString(
                            "playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Identity, not equality: an equal but separately loaded playlist counts as not playing. It is
     * false while either side is missing.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlayingPlaylist = false;
        if (audioService != null && playlist != null) {
            isPlayingPlaylist = playlist.isSameInstance(audioService
                    .getPlaylist());
        }
        return isPlayingPlaylist;
    }

    /** Stops the current time blinking and shows the time again. */
    private void stopTimeBlink() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stopBlinking();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when there is no TelephonyManager or when its phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean isTelephonyMissing() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text from three sources in order: the service's now-playing text, skipping
     * the no_track placeholder, plus a shareable uri; else the local playlist's current item via
     * describeTrack; else the theme title. Now-playing "Song" with shareable uri "u" gives the
     * listening_to text for "Song" followed by " u".
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService
                    .getNowPlayingText();
            if (trackTitle != null &&
                    trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                Object[] trackParams = new String[] { trackTitle };
                shareMessage = getString(R.string.listening_to,
                        trackParams);
            }
            AudioItem trackItem =
                    audioService.getCurrentItem();
            if (trackItem != null && trackItem.hasShareableUri()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += trackItem.getUri();
            }
        } else if (playlist != null) {
            // -1 means the local playlist has no current track, which leaves the message empty for
            // the fallback below.
            if (playlist.getCurrentIndex() != -1) {
                shareMessage = describeTrack(playlist.getCurrentItem());
            }
        }
        // Only an empty text reaches the fallback, which fills listening_to with the theme's title
        // for themeIndex.
        if (shareMessage.length() == 0) {
            Object[] trackParams =
                    new String[] { UiHelper
                            .getTitleFor(this,
                                    themeIndex) };
            shareMessage = getString(R.string.listening_to,
                    trackParams);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view when the item exists;
     * otherwise it only records the request, and onCreateOptionsMenu shows the spinner once the
     * item is found.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /** Resets the seek bar and the current time. */
    private void resetSeekBar() {
        // Sets the bar to 0 and the time to "0:00" for a stopped player.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not bring the spinner back.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Re-finds the seek bar each time and enables it only while the service plays this playlist.
     * The bar's max and progress come from the service's duration and position in the same unit,
     * -1 from either shows "0:00", and progress updates are posted one second later while playing.
     */
    final void refreshControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService
                            .getDuration());

                    // The title is set only when the cached view was dropped, as playTrack and
                    // onStop do, so it is not overwritten on every refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentTime =
                            audioService.getCurrentPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter
                                .format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime =
                            audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter
                                .format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // start updating the progress
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A fresh listener is installed on each refresh, replacing the previous one on the
                // same bar.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBarChangeListener(this));

                boolean playing = audioService
                        .isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Stores the playlist in the manager's static slot and then starts the SAVE action for the
     * same JSON file that loadPlaylist reads; the PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.action.SAVE",
                null, this, Audio98140_PlaylistManager.class);
        intent.putExtra(
                "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
                "Audio98140_playlist.json");
        Audio98140_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /** Starts blinking the current time. */
    void startTimeBlink() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    /**
     * Both icons come from the persisted preferences, not from the playlist objects.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the track the
     * service currently has selected.
     */
    void syncServicePlaylist(Playlist loadedPlaylist) {
        // Does nothing unless both a service and a loaded playlist exist; a service without a
        // playlist simply receives the loaded one.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the identity checks below.
                Playlist.prepareComparison();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // The service's playlist is neither the activity's nor the loaded one, so
                    // another playlist is active and is left untouched.
                    if (!servicePlaylist.isSameInstance(loadedPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the item the service
                    // is playing. Otherwise the item is looked up in the loaded list (items are equal
                    // by uri).
                    int focusedIndex = servicePlaylist.getCurrentIndex();
                    if (focusedIndex == -1 || !servicePlaylist.getItem(focusedIndex)
                            .isSameItem(audioService.getCurrentItem())) {
                        // find the service's current item in the loaded list
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            focusedIndex = loadedPlaylist.indexOf(item);
                        } else {
                            focusedIndex = -1;
                        }
                    }
                    // An index that isValidIndex rejects leaves the loaded list's current index as
                    // it was.
                    if (loadedPlaylist.isValidIndex(focusedIndex)) {
                        loadedPlaylist.setCurrentIndex(focusedIndex);
                    }
                }
                // The loaded list takes the service's player state so its rows show the real play
                // state.
                loadedPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; every result goes to the superclass.
        switch (requestCode) {
        default:
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.activityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Play hands this playlist to the service and sends its current index, 0 when there is no
        // playlist; a playlist with no current track sends -1. Pause and stop only send the
        // service action.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    int currentTrack = playlist != null
                            ? playlist.getCurrentIndex() : 0;

                    serviceIntent.putExtra(
                            "com.velletor.romantic.saudimusic.extra.TRACK_INDEX",
                            currentTrack);
                    serviceIntent.putExtra(
                            "com.velletor.romantic.saudimusic.extra.PLAYER_TYPE",
                            0);
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this playlist it moves to the previous track itself;
                // otherwise only the local index moves and the adapter redraw shows the new row,
                // and no playback starts.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The box toggles between SEQUENTIAL and SHUFFLE, based on the persisted mode
                // rather than the playlist's own order.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap moves one step along OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
                // toast for the new mode.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * @see #onCreateContextMenu(android.view.ContextMenu, View,
     *          android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position given in onCreateContextMenu and the group id picks the
        // action, so index = id + listOffset. Groups 1 to 4 and 6 are added there; groups 11 to 19
        // are handled as well. An id of -1 and unknown groups go to the superclass.
        boolean handled = true;
        if (item.getItemId() != -1) {
            int offset = listOffset;
            int index = item.getItemId() + offset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                // Builds a plain-text ACTION_SEND for this one track from describeTrack; a missing
                // playlist or item gives an error toast and nothing is started.
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem trackItem =
                                playlist.getItem(index);
                        if (trackItem != null) {
                            String message = describeTrack(trackItem);
                            if (message.length() == 0) {
                                Object[] params = new String[] { UiHelper
                                        .getTitleFor(this,
                                                themeIndex) };
                                message = getString(R.string.listening_to,
                                        params);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }

                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        trackItem.getPlayerType().isLiveStream();
                        // Storing the item and showing the loading dialog is all that happens
                        // here; onPrepareDialog starts the loader for pendingItem.
                        pendingItem = trackItem;
                        // show loading dialog
                        showDialog(DIALOG_TRACK_INFO_LOADING);
                    }
                }
                break;

            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly with auto play on; otherwise a DOWNLOAD
                        // intent with FROM_URI and AUTOPLAY true starts AudioCacheService.
                        boolean podcast = trackItem.isCacheable();
                        if (podcast) {
                            boolean listenOnly = trackItem.getPlayerType().isLiveStream();
                            if (!listenOnly) {
                                if (cacheService != null) {
                                    boolean autoPlay = true;
                                    cacheService.download(trackItem.getUri(),
                                            false, autoPlay);
                                } else {
                                    Intent serviceIntent =
                                            new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    serviceIntent.putExtra(
                                            "com.velletor.romantic.saudimusic.extra.FROM_URI",
                                            trackItem.getUri());
                                    boolean autoPlay = true;
                                    serviceIntent.putExtra(
                                            "com.velletor.romantic.saudimusic.extra.AUTOPLAY",
                                            autoPlay);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        // Same path as the case above, but with auto play off both for the direct
                        // call and in the intent.
                        boolean podcast = trackItem.isCacheable();
                        if (podcast) {
                            boolean listenOnly = trackItem.getPlayerType().isLiveStream();
                            if (!listenOnly) {
                                if (cacheService != null) {
                                    boolean autoPlay = false;
                                    cacheService.download(trackItem.getUri(),
                                            false, autoPlay);
                                } else {
                                    Intent serviceIntent =
                                            new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    serviceIntent.putExtra(
                                            "com.velletor.romantic.saudimusic.extra.FROM_URI",
                                            trackItem.getUri());
                                    boolean autoPlay = false;
                                    serviceIntent.putExtra(
                                            "com.velletor.romantic.saudimusic.extra.AUTOPLAY",
                                            autoPlay);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null) {
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    if (cacheService != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16:
                // Pause is sent only when the service plays this playlist and the row is its
                // current track; other rows are ignored.
                if (audioService != null &&
                        playlist != null) {
                    boolean playlistActive = playlist.isSameInstance(
                            audioService.getPlaylist());
                    if (playlistActive && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                // Stop follows the same rule as pause: this playlist must be active and the row
                // must be the current track.
                if (audioService != null &&
                        playlist != null) {
                    boolean playlistActive = playlist.isSameInstance(
                            audioService.getPlaylist());
                    if (playlistActive && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                    }
                }
                break;

            case 18:
                if (audioService != null &&
                        playlist != null) {
                    // For the playing row this seeks to 0 and resets its cache hits to 0; for any
                    // other row only the hits are reset, which needs the cache service. The rows
                    // are redrawn only when something changed.
                    boolean refresh = false;
                    boolean playlistActive = playlist.isSameInstance(
                            audioService.getPlaylist());
                    if (playlistActive && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setHits(
                                    playlist.getItemUri(index), 0);
                        }

                        refresh = true;
                    } else {
                        if (cacheService != null) {
                            // reset the cache position as well
                            cacheService.setHits(
                                    playlist.getItemUri(index), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Deletes the cached copy through the bound cache service or, without one, through
                // a DELETE intent carrying the uri.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(trackItem.getUri());
                        } else {
                            final Intent serviceIntent =
                                    new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            serviceIntent.putExtra(
                                    "com.velletor.romantic.saudimusic.extra.FROM_URI",
                                    trackItem.getUri());
                            startService(serviceIntent);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls stub must be inflated before the buttons are looked up, because the play,
        // pause, prev and next views live in the inflated layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub layout =
                (ViewStub) findViewById(R.id.music_controls);
        if (layout != null) {
            layout.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated root keep the id declared in its own layout.
            layout.setInflatedId(View.NO_ID);
            View inflated = layout.inflate();
            if (inflated == null) {
                layout.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)
                        inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // ColorParser gets the fixed gray; if it throws IllegalArgumentException the
                    // title keeps its layout color.
                    try {
                        String shade = "#bebebe";
                        trackTitleView.setTextColor(
                                ColorParser.parseColor(shade));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Each control is wired to this activity's onClick only if the layout has it.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null)
            imageButton.setOnClickListener(this);

        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null)
            indicator.setOnClickListener(this);
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null)
            indicator.setOnClickListener(this);

        // Resolved once per instance; the same index later themes the action bar in onStart.
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean upEnabled = helper.shouldUseHomeAsUp(
                    this, "list");
            boolean homeButtonEnabled = false;
            UiHelper.setupActionBar(actionBar, homeButtonEnabled, upEnabled);
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        // set up the list view
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio98140_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // ARGB colour with alpha 0x7F, about half opaque, over dark gray 0x333333.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Counts track info as showing when a load was pending at save time, so the recreated
        // activity reloads the playlist at once.
        boolean isShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString(
                    "LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                isShowingTrackInfo = true;
            } else {
                isShowingTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            statusText = savedInstanceState
                    .getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        // A fresh start asks updateListAdapter to consider auto play; a recreation does not.
        needsRefresh = (savedInstanceState == null);

        // While the manager is already loading or expanding, no new request is started; its
        // broadcast will deliver the playlist. The expansion flags are computed only on a fresh
        // start, since recreation restored them.
        if (Audio98140_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable =
                        Playlist.needsExpansion(this,
                            R.array.Audio98140_track_types,
                            R.array.Audio98140_track_files);
            }
            // check playlist status
            if (Audio98140_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        } else {
            // Arrays that need expansion go through the manager's saved file; otherwise the
            // playlist is built here from the four resource arrays and shown at once.
            boolean needsExpansion =
                    Playlist.needsExpansion(this,
                            R.array.Audio98140_track_types,
                            R.array.Audio98140_track_files);
            playlistExpandable = needsExpansion;

            if (needsExpansion) {
                refreshNeeded = true;

                // always reload if track info is going to be shown,
                // otherwise only if older than one day
                long duration = (showingTrackInfo || isShowingTrackInfo)
                        ? 0
                        : 24*60*60*1000L;
                loadPlaylist(duration);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setPath("Audio98140/playlist_536383_524350_98140")
                        .setSources(this,
                            R.array.Audio98140_track_files,
                            R.array.Audio98140_track_titles,
                            R.array.Audio98140_track_descriptions,
                            R.array.Audio98140_track_types)
                        .setCreateMode(PlaylistCreateMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker
        .attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        DisplayHelper.setupDisplay(this);

        // remember default display rotation
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        // Kept in the rotation field; it stays -1 when no default display is returned.
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * @see #onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Each entry is added with its action as group id and the list position as item id, which
        // onContextItemSelected turns back into a playlist index. An invalid index adds nothing
        // and sets no header.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int offset = listOffset;
        int index;
        index = info.position + offset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                // The track info entry is offered only when the item exists.
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(
                        R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and isTelephonyMissing returning true.
            if (ringtoneEnabled && isTelephonyMissing()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs on demand to be customized and shown later by
     * {@link #onPrepareDialog(int, Dialog)}.
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and kept until removeDialog; onPrepareDialog
        // runs each time one is shown, so per-show work belongs there.
        switch (id) {
        case DIALOG_ABOUT:
            return AboutDialogFactory.createAboutDialog(this);

        case DIALOG_TRACK_INFO_LOADING:
            ProgressDialog dialog = new ProgressDialog(this);
            String loadingLabel = getString(R.string.getting_track_info);
            dialog.setMessage(loadingLabel);
            dialog.setIndeterminate(true);
            // Cancelling the loading dialog is handled by LoadCancelListener with access to this
            // activity.
            dialog.setOnCancelListener(new LoadCancelListener(this));
            return dialog;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater =
                    LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its sections.
            trackInfoView = inflater.inflate(R.layout.audio_track_info,
                    null);

            return new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                    new DialogOkListener(this))
                    .setOnCancelListener(new DialogCancelListener(this))
                    .create();

        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets its intent when the menu is built, so it shares the track known
        // at that moment.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) itemShare
                        .getActionProvider();
                if (shareProvider != null) {
                    // save the share provider's history in a separate file
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only while the playlist is expandable; a spinner requested
        // earlier through progressPending is shown now that the item exists.
        if (refreshNeeded) {
            // refresh action item will be animated to show the playlist is
            // loading but is not ready yet
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels any running track info loader with interruption and drops the service and
        // pending item references.
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService service = this.audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        this.audioService = null;

        // Clearing the drawables lets the background image be released with the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * @see android.app.ListActivity#onListItemClick(ListView, View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds the offset and plays the row; negative indexes are skipped, and super still runs.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stop, refresh and share are handled here only; shuffle items are applied and still
        // passed on; repeat items count as handled only when a playlist exists.
        boolean handled = true;
        // refreshed means the item was handled here. False sends it on to UiHelper.handleOptionsItem
        // and then the superclass.
        boolean refreshed;
        switch (item.getItemId()) {
        case R.id.stop:
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(),
                        null, this, this.audioService.getClass()));
            }
            refreshed = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expansion, so the rebuilt list reopens at the
            // same place.
            saveListPosition();
            expandPlaylist();
            refreshed = true;
            break;

        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            refreshed = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            refreshed = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            refreshed = false;
            break;

        case R.id.repeat_mode_off:
            refreshed = playlist != null;
            if (refreshed) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;

        case R.id.repeat_mode_single:
            refreshed = playlist != null;
            if (refreshed) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;

        case R.id.repeat_mode_all:
            refreshed = playlist != null;
            if (refreshed) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = this.audioService;
            }
            // This case always ends with the no current track toast.
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            refreshed = true;
            break;

        default:
            refreshed = false;
            break;
        }
        handled = refreshed || UiHelper.handleOptionsItem(this, item);
        if (!handled) {
            // see if superclass wants to handle it
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Saving on every pause means any return, including after recreation, restores the scroll
        // position.
        ActivityTracker.activityPaused(this);
        super.onPause();

        // save application data
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info dialog, five sections are filled. Each of artist, album, year, stream
        // status and description shows its heading, divider and text only when the text is
        // non-empty, and is hidden otherwise. For the loading dialog, a loader is started for
        // pendingItem.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set, as TrackInfoRunnable does before
            // showing the dialog.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText =
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null &&
                            trackInfoTitle.length() > 0) {
                        // An empty title shows the track_has_no_title text instead.
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText
                                .setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading =
                        trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                        trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading =
                        trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                        (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading =
                        trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                        (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading =
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                        trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading =
                        trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                        trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Posting defers ScrollRunnable until the scroll view has been laid out
                        // with the new text.
                        ScrollView scrollView =
                                (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_LOADING) {
            // Live streams use ArtworkTask unless their uri equals lastBadHtml; local items use
            // AssetInfoTask for assets and LocalMetadataTask otherwise. With no pending item an
            // error toast is posted.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                PlayerType playerType = pendingItem.getPlayerType();
                // check for live stream type
                if (playerType.isLiveStream()) {
                    // skip urls that already failed before
                    if (isNewTrackUrl(pendingItem.getUri())) {
                        this.pendingItem = pendingItem;

                        TrackLoadCallback trackCallback = new TrackLoadCallback(
                                this, pendingItem);
                        ArtworkTask task = new ArtworkTask(trackCallback);
                        this.currentTask = task;
                        task.execute(new String[] { pendingItem.getUri() });
                    } else {
                        // A uri that failed before is answered at once with the empty metadata,
                        // which setTrackInfo treats like no result.
                        postTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                } else {
                    this.pendingItem = pendingItem;

                    TrackInfoLoadedCallback callback =
                            new TrackInfoLoadedCallback(
                                    this, pendingItem);
                    if (pendingItem.isAsset()) {
                        // read the track info from the bundled asset
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.currentTask = task;
                        try {
                            // A non-empty playlist folder is prefixed: folder "music" and uri
                            // "a.mp3" open the asset "music/a.mp3".
                            String uri = pendingItem.getUri();
                            String folder = this.playlist != null
                                    ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(
                                    uri);
                            task.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoFallbackTask(this,
                                        pendingItem));
                            }
                        }
                    } else {
                        LocalMetadataTask task =
                                new LocalMetadataTask(callback);
                        this.currentTask = task;
                        task.execute(new String[] { pendingItem
                                .getUri() });
                    }
                }

            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entry matching the persisted shuffle mode is
        // checked.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu = null;
        if (shuffle != null) {
            subMenu = shuffle.getSubMenu();
            if (subMenu != null) {
                MenuItem item = null;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    item = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        subMenu = null;
        if (repeat != null) {
            subMenu = repeat.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();

                MenuItem item = null;
                int itemId;
                // OFF and any unknown mode both check the repeat off entry.
                switch (mode) {
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;

                case OFF:
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react. An EXPANDED status expands again, a SAVED status
        // reloads the file with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Audio98140_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 86,400,000 ms is 24 * 60 * 60 * 1000, the same one-day limit onCreate uses.
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume, where it is applied after the adapter is in place.
        listState = state.getParcelable("listState");
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.activityResumed(this);
    }

    /**
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag stays true until the next onPause lowers it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here are the ones onCreate and onRestoreInstanceState read back; the
        // list state is also kept in the field.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        // The scroll offset is captured only while the info dialog shows; otherwise the key is
        // omitted and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",
                        trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle",
                trackInfoTitle);
        outState.putString("TrackInfoAlbum",
                trackInfoAlbum);
        outState.putString("TrackInfoArtist",
                trackInfoArtist);
        outState.putString("TrackInfoYear",
                trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        outState.putBoolean("NeedRefreshAction",
                refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds with the START action and player type 0 at most once per start; the three
        // receivers are registered only when not already present. refreshControls runs at once and
        // disables the seek bar if the service is not yet bound.
        super.onStart();
        ActivityTracker.activityStarted(this);

        UiHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound) {
            if (!this.bindingRequested) {
                this.bindingRequested = true;
                Intent intent =
                        new Intent("com.velletor.romantic.saudimusic.audio.action.START",
                                null, this,
                                AudioService.class);
                intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE",
                        0);
                bindService(intent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        if (this.serviceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.serviceReceiver = new AudioServiceReceiver(this);
            if (this.serviceReceiver != null) {
                registerReceiver(this.serviceReceiver, intentFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter(
                            "com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
                    .addAction("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, intentFilter);
            }
        }

        refreshControls();
    }

    @Override
    protected void onStop() {
        // Saves the playlist unless the manager is busy, then cancels the info task, unbinds,
        // unregisters every receiver, drops cached views and hides the spinner, so onStart can
        // redo all of it.
        super.onStop();

        // keep a single and local copy of the playlist for now
        if (playlistExpandable) {
            if (!Audio98140_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        // unbindService is called after a request was made even if the connection has not reported
        // yet; both flags are then cleared for the next onStart.
        if (this.serviceBound || this.bindingRequested) {
            unbindService(playerConnection);
            this.serviceBound = false;
            this.bindingRequested = false;
        }

        if (this.serviceReceiver != null) {
            unregisterReceiver(this.serviceReceiver);
            this.serviceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cleared so the next onStart and refreshControls look the views up again.
        this.trackTitleView = null;
        this.seekBar = null;

        hideProgressAction();

        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    /** Called when an audio cache service event is broadcast. */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio98140 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // cache events need no handling here
        }
    }

    /** Called when the audio service state changes. */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio98140 activity;

        public AudioServiceReceiver(Audio98140 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service holds this activity's playlist
            // instance, so another playlist's playback never changes these controls.
            String action = intent.getAction();

            // only follow the service while it plays this activity's playlist
            if (activity.isPlayingPlaylist()) {
                if ("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED".equals(action)) {
                    String stateText = intent
                            .getStringExtra("com.velletor.romantic.saudimusic.extra.STATE");
                    intent.getIntExtra(
                            "com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
                    // The STATE extra holds a PlayerState name. Stopped resets the bar and clears
                    // the title unless it already shows no_track; Playing refreshes the controls;
                    // Preparing shows the service title and zero progress; Paused starts the time
                    // blink.
                    PlayerState state = PlayerState.valueOf(stateText);
                    switch (state) {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null &&
                            !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.refreshControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;

                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;

                    default:
                        break;
                    }

                    // the list rows show the play state, so keep them updated
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The new position drives both the bar and the time text; a missing extra
                        // counts as 0.
                        int seekPosition = intent.getIntExtra(
                                "com.velletor.romantic.saudimusic.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter
                                .format(seekPosition));
                    }
                } else if ("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String trackText = intent
                            .getStringExtra("com.velletor.romantic.saudimusic.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no_track string. A non-empty text while the
                    // service is stopped becomes "" unless the title already shows no_track, so a
                    // stale title is cleared.
                    if (trackText == null || trackText.length() == 0) {
                        trackText = activity.getString(R.string.no_track);
                    } else {
                        // clear the previous title
                        if (activity.audioService != null) {
                            PlayerState playerState =
                                    activity.audioService
                                    .getPlayerState();
                            if (playerState == PlayerState.Stopped) {
                                if (activity.statusText != null &&
                                    !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                                    trackText = "";
                                }
                            }
                        }
                    }

                    activity.setTrackTitle(trackText);
                } else if ("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED".equals(action)) {
                    // track changes need no handling here
                } else if ("com.velletor.romantic.saudimusic.broadcast.ERROR".equals(action)) {
                    // A non-null error message replaces the track title.
                    String statusMessage =
                            intent.getStringExtra("com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE");
                    if (statusMessage != null) {
                        activity.setTrackTitle(statusMessage);
                    }
                }
            }
        }
    }

    /** Provides event-driven loading and saving of playlist files. */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio98140 activity;

        public PlaylistManagerReceiver(Audio98140 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Loaded: installs the new playlist with the persisted modes, syncs the service,
            // rebinds the adapter, saves the file again, refreshes the controls, and blinks the
            // time if this playlist is paused.
            if ("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before activity.playlist is replaced, so the identity test compares
                // with the playlist that was shown before the load.
                boolean requestPlay = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist()
                                .isSameInstance(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();

                final Playlist playlist =
                        Audio98140_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    // save the loaded playlist
                    activity.playlist = playlist;
                    // The persisted preferences override the modes stored in the file, and the
                    // save below writes them back.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    // update the list adapter to reflect the latest
                    activity.updateListAdapter(activity.getListView());

                    activity.updateIndicators();

                    activity.savePlaylist();

                    if (requestPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    // play/stop button and duration may have changed
                    activity.refreshControls();

                    // show the paused state if this playlist is paused
                    if (activity.audioService != null &&
                            activity.isPlayingPlaylist() &&
                            activity.audioService.getPlayerState() ==
                            PlayerState.Paused) {
                        activity.startTimeBlink();
                    }
                }
            } else if ("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // request the list be expanded
                activity.expandPlaylist();
            } else if ("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same install steps as for a load, without saving or refreshing the controls; the
                // spinner is hidden even when no playlist came back.
                boolean requestPlay = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSameInstance(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playlistMode = activity.getPlaylistMode();

                final Playlist playlist = Audio98140_PlaylistManager
                        .getPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    // update the list adapter to reflect the latest
                    activity.updateListAdapter(activity.getListView());

                    activity.updateIndicators();

                    if (requestPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                activity.hideProgressAction();
            } else if ("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // nothing to update once saved
            } else if ("com.velletor.romantic.saudimusic.Audio98140.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The STATUS extra holds a PlaylistStatus name; only ERROR_EXPANDING changes
                // anything, by hiding the spinner that expandPlaylist started.
                String error =
                        intent.getStringExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.STATUS");
                if (error != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(error);
                    switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /** Receives broadcasts when a ringtone operation has completed. */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio98140 activity;

        public SetRingtoneReceiver(Audio98140 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // no feedback is shown when the ringtone was set
            } else if ("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR".equals(action)) {
                // no feedback is shown on errors either
            }
        }
    }

    /** Replaces the loading dialog with the track info of a live stream item. */
    static final class TrackInfoRunnable implements Runnable {

        final Audio98140 activity;
        final AudioItem item;
        final TrackMetadata result;

        TrackInfoRunnable(Audio98140 activity, AudioItem item, TrackMetadata result) {
            this.activity = activity;
            this.item = item;
            this.result = result;
        }

        @Override
        public void run() {
            // The loading dialog is removed, not just dismissed, so the next request creates a new
            // one and onPrepareDialog starts a new load. showingTrackInfo must be set before
            // showDialog because onPrepareDialog fills the dialog only while it is true.
            activity.removeDialog(DIALOG_TRACK_INFO_LOADING);
            activity.trackInfoScrollY = 0;
            activity.setTrackInfo(item, result);
            activity.showingTrackInfo = true;
            activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /** Seeks the service where the user drags the bar; the current time follows the thumb. */
    static final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        final Audio98140 activity;

        SeekBarChangeListener(Audio98140 activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress from the progress runnable reports fromUser false and never seeks.
            if (fromUser && activity.audioService != null) {
                // The progress is in the unit of the service's duration, which refreshControls set
                // as the bar's max.
                activity.audioService.seekTo(progress);
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
