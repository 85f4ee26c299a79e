/*
 * Runs a list screen for one bundled playlist and controls a bound AudioService from it. onCreate
 * either builds the playlist straight from resource arrays or, when those need expanding, asks
 * Audio98158_PlaylistManager to load a saved copy or expand a fresh one, and the answers come back
 * by broadcast. onStart binds the audio service and registers three receivers, and onStop undoes
 * all of that, so service references and cached views are null-checked throughout. Buttons, list
 * clicks and context-menu items become intents for the audio, cache and ringtone services, while
 * shuffle and repeat choices are kept in shared preferences. A track info dialog is filled by
 * background lookups whose state survives recreation through the saved instance state.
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
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * onClick serves the play, pause, prev, next and both mode-indicator views wired up in onCreate,
 * plus the stop id.
 */
public class Audio98158 extends SherlockListActivity implements View.OnClickListener {
    static boolean debugEnabled = true;
    
    /**
     * Static, so every instance shares it; onCreate asks it whether the home button acts as up for
     * the "list" screen.
     */
    private static HomeUpPolicy sActionBarStyler = new HomeUpPolicy();
    
    /**
     * -1 means not yet read; onCreate fills it once from UiHelper, and the value then picks the
     * action bar theme and the app title used in share texts.
     */
    int themeIndex = -1;
    
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    // playlist management
    Playlist playlist;
    AsyncLoader pendingAction;
    
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so each is registered once per start and stop pair.
     */
    private Audio98158$AudioServiceReceiver audioServiceReceiver;
    private Audio98158$SetRingtoneReceiver ringtoneReceiver;
    private Audio98158$PlaylistManagerReceiver playlistReceiver;
    
    // a Toast to display messages
    private Toast toast = null;
    
    // binding to the service that actually plays audio
    AudioService audioService;
    
    boolean cacheBound;
    /**
     * Null when not bound; the download and delete menu actions then fall back to starting
     * AudioCacheService with an intent, while cancel and hit reset need it bound.
     */
    AudioCacheService cacheService;
    
    /**
     * Last text handed to setTrackTitle, kept even while the title view is missing and saved
     * across recreation as StatusText; the receivers compare it with the no-track string.
     */
    String statusText;

    // flag to make sure we bind to the service only once
    boolean serviceBound = false;
    /**
     * Set when bindService is called; together with serviceBound it keeps onStart from binding
     * twice and lets onStop unbind a bind that hasn't connected yet.
     */
    private boolean bindPending = false;

    // ringtone features enabled
    private boolean ringtoneEnabled = false;
    
    // notification sound features enabled
    private boolean notificationEnabled = false;
    
    // alarm sound features enabled
    private boolean alarmEnabled = false;
    
    // share features enabled
    private boolean shareEnabled = true;
    /**
     * Read in onCreateOptionsMenu to keep the share action provider or remove the share item.
     */
    private boolean showShareMenu = true;

    boolean pendingPlay = false;

    private ImageView backgroundImage;

    /**
     * Cancelled and cleared in onStop.
     */
    private ArtworkTask artworkTask;
    /**
     * Background lookup feeding the track info dialog; cleared when a result is posted, when the
     * progress dialog is cancelled and in onDestroy.
     */
    AsyncLoader trackInfoTask;
    /**
     * Item whose info is being fetched; set before showDialog(3), read in onPrepareDialog, and
     * saved as GettingTrackInfo so a recreated activity knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * URL of the last live stream whose status lookup failed with code -1 or -3;
     * isDifferentFromLastHtml then skips querying it again. Being volatile, a write from any
     * thread is seen by the UI thread.
     */
    volatile String lastErrorHtml;
    
    /**
     * True when the resource playlist has to go through the playlist manager; then onStop saves it
     * and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;

    private boolean retainingInstance;
    
    /**
     * Keeps the refresh item in the options menu; onCreate sets it for manager-driven playlists,
     * and it is restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it once the item is created.
     */
    private boolean refreshProgressPending;
    private MenuItem refreshMenuItem;
    /**
     * Added to list positions to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;
    /**
     * Scroll state of the list: saved in onSaveInstanceState, read in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    
    /**
     * True while the track info dialog (id 2) is open; the OK and cancel listeners clear it,
     * onPrepareDialog fills the dialog only while it is set, and it is saved across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Scroll offset of the dialog's ScrollView, saved while the dialog is open and reapplied by
     * ScrollToBottom; every new result resets it to 0.
     */
    int trackInfoScrollY;

    /**
     * True only for a launch without saved state; the first updateListAdapter with a bound service
     * may then auto-play track 0, and it clears the flag.
     */
    boolean needsRefresh;

    private ImageButton playButton;

    private ImageButton pauseButton;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread even when posted from a background callback.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation at creation, or -1 when no display was found.
     */
    private int rotation = -1;

    /**
     * Used both for the bind in onStart and for the re-bind in playTrackAt, and unbound in onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

    /**
     * Blinks the current-time view while paused; startTimeBlink and stopTimeBlink drive it.
     */
    ControlsHelper timeBlink = new ControlsHelper(new BlinkRunnableAlt(this));
    /**
     * Posted to the seek bar one second after a refresh while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdateRunnableAlt(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports the back press to ActivityTracker before the default handling finishes the
        // activity.
        ActivityTracker.activityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play does nothing until the service is bound.
                if (audioService != null) {
                    // Hands the displayed playlist to the service first, so play always uses this
                    // screen's playlist and its current index.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the service is asked for index 0.
                    startIntent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // With the service on this playlist, prev and next go to the service; otherwise
                // only the local current index moves and the list redraws, without starting
                // playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles from the saved mode rather than the playlist's own, so the preferences
                // decide what the current mode is.
                if (loadPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentMode = loadRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step applies, saves
                // and toasts the new mode.
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        // An id of -1 goes straight to the superclass.
        if (itemId != -1) {
            // Items carry the list position as their id, so the playlist index is that plus
            // listOffset; for example row 3 with offset 0 selects playlist item 3. The group id
            // picks the action.
            int position = listOffset + itemId;
            // onCreateContextMenu adds groups 1 to 4 and 6; the other groups below are handled
            // here as well.
            switch (item.getGroupId()) {
                case 1:
                    // Each sound option acts only while its feature flag is on; startSetRingtone
                    // does the remaining checks and shows a toast for each failure.
                    if (ringtoneEnabled)
                        startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled)
                        startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled)
                        startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(position);
                            if (selected != null) {
                                String text = formatNowPlaying(selected);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, UiHelper.getTitleFor(this, themeIndex)) : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            selected.getPlayerType().isLiveStream();
                            trackInfoItem = selected;
                            // Opens the progress dialog; onPrepareDialog for id 3 then starts the
                            // lookup for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        // Only cacheable, non-live items are downloaded; a bound cache service is
                        // called directly, otherwise the request goes by intent, and this group
                        // asks for playback after download (AUTOPLAY true).
                        if (selected != null && selected.isCacheable() && !selected.getPlayerType().isLiveStream()) {
                            if (cacheService != null) {
                                // The third argument mirrors the AUTOPLAY extra of the intent
                                // path: true here, false for download only.
                                cacheService.download(selected.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download only
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null && selected.isCacheable() && !selected.getPlayerType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null)
                            cacheService.cancelDownload(selected.getUri());
                    }
                    break;
                // Groups 14 and 15 both play the track at this position.
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                case 16:
                    // Pause and stop act only when the item is the service's current track in this
                    // same playlist; auto-play is turned off before the request is sent.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the service's current item the player type is also reset to 0; in
                        // either branch a bound cache service has the item's hit count set to 0.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.setPlayerType(0);
                            if (cacheService != null)
                                cacheService.setHits(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setHits(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        // The list redraws only when one of the branches above did something.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // delete from cache
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(position);
                        if (selected != null) {
                            // A bound cache service deletes directly, otherwise a DELETE intent
                            // carries the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteItem(selected.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass's answer directly, bypassing the
                    // handled flag.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflates the playback controls into the stub and tints their title; a missing stub
        // leaves the screen without controls.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep the id given in their own layout.
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // keep the default color
                    }
                }
            }
        }
        
        // button listeners
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // Play and pause are kept in fields because updatePlayPauseButtons switches their
        // visibility; prev and next only need the listener.
        if (playButton != null) playButton.setOnClickListener(this);
        
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) button.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);
        
        // indicators
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) indicatorShuffleBox.setOnClickListener(this);
        
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) indicatorRepeatBox.setOnClickListener(this);

        // theme name (to remember for later)
        if (themeIndex == -1)
            themeIndex = UiHelper.getThemeIndex(this);

        // styling
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, sActionBarStyler.shouldUseHomeAsUp(this, "list"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        // setup to show the context menu
        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio98158_background_image);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // A half-transparent dark overlay: alpha 0x7F over the gray 0x333333.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // Each key read here must match the one written in onSaveInstanceState;
            // trackInfoPending notes an info dialog or lookup that was open before recreation.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        
        // Only a launch without saved state may auto-play, as checked in updateListAdapter.
        needsRefresh = savedInstanceState == null;

        // While the manager is still working, no playlist is built here and the screen waits for
        // its broadcast; a recreated activity keeps its restored flags.
        if (Audio98158_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98158_track_types, R.array.Audio98158_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            // Only an expansion shows the spinner; a plain load does not.
            if (Audio98158_PlaylistManager.isExpanding(this))
                showProgressAction();
        }
        else {
            // The track types and files arrays decide whether the playlist is built directly or
            // through the manager.
            playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98158_track_types, R.array.Audio98158_track_files);
            if (!playlistExpandable) {
                // build the playlist directly from the resources
                playlist = new PlaylistExpander(this)
                    .setPath("Audio98158/playlist_536383_524350_98158")
                    .setSources(
                        this
                        , R.array.Audio98158_track_files
                        , R.array.Audio98158_track_titles
                        , R.array.Audio98158_track_descriptions
                        , R.array.Audio98158_track_types
                    )
                    .setCreateMode(PlaylistCreateMode.AUTOMATIC)
                    .setPlayOrder(loadPlaylistMode())
                    .setRepeatMode(loadRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // A direct build needs no manager round trip, so the list is filled at once.
                updateListAdapter(list);
            }
            else {
                needRefreshAction = true;
                // reload a saved playlist when it is older than 24 hours
                long maxAgeMillisecs = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                // With an info dialog open or pending the age limit sent is 0 instead of 86400000
                // ms, which is 24 × 60 × 60 × 1000.
                loadPlaylistWithin(maxAgeMillisecs);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        ActivityTracker.attachLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        DisplayHelper.setupDisplay(this);
        
        // remember device rotation
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Items are added with the raw list position as id, and onContextItemSelected adds
        // listOffset on its own.
        final int currentListIndex = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(currentListIndex)) {
                AudioItem item = playlist.getItem(currentListIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // Track info is offered only when the item exists, while the sound and share
                    // entries appear for any valid index.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a phone radio, checked by hasPhoneService.
                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 0 about, 2 track info, 3 progress while track info is fetched.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // track info
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog fills this same view each time dialog 2 is
                // shown.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);

                OkListener okListener = new OkListener(this);
                builder.setPositiveButton(android.R.string.ok, okListener);

                TrackInfoCancelListener cancelListener = new TrackInfoCancelListener(this);
                builder.setOnCancelListener(cancelListener);

                dialog = builder.create();
                break;
            case 3:
                // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                ProgressCancelListener progressListener = new ProgressCancelListener(this);
                progressDialog.setOnCancelListener(progressListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareMenu) {
            com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from the track playing
                    // at that moment.
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item stays only for manager-driven playlists, and a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending)
                showProgressAction();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        AudioService prev = audioService;
        
        if (trackInfoTask != null) {
            // Cancels a running lookup and forgets its item.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        
        audioService = null;
        if (backgroundImage != null) {
            // Clears both drawables before dropping the view reference.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int adjustedPosition = position + listOffset;

        // A negative index, possible only with a negative listOffset, is ignored.
        if (adjustedPosition >= 0)
            playTrackAt(adjustedPosition);

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                }
                consumed = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before the playlist is rebuilt by expansion.
                savePlaybackPosition();
                expandPlaylist();
                consumed =  true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                consumed = true;
                break;
            // The shuffle items leave consumed false, so they also go on to UiHelper and the
            // superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items are consumed only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // The toast shows whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            default:
                break;
        }

        // Unconsumed items go to UiHelper first, then to the superclass.
        return consumed || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.activityPaused(this);
        super.onPause();

        // save list position
        savePlaybackPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The dialog is filled only while showingTrackInfo is set and the view from
            // onCreateDialog exists.
            if (!showingTrackInfo || trackInfoView == null)
                return;

            TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
                // A null or empty title falls back to the no-title text.
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    titleTextView.setText(trackInfoTitle);
                }
                else {
                    titleTextView.setText(getString(R.string.track_has_no_title));
                }
            }
            
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            // Each field shows its heading, line and text together, or hides all three when the
            // value is null or empty; the album, year, stream and description blocks below follow
            // the same rule.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                if (artistTextView != null) {
                    artistTextView.setText(trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                if (artistLine != null) artistLine.setVisibility(View.GONE);
                if (artistTextView != null) artistTextView.setVisibility(View.GONE);
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                if (albumTextView != null) {
                    albumTextView.setText(trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                if (albumLine != null) albumLine.setVisibility(View.GONE);
                if (albumTextView != null) albumTextView.setVisibility(View.GONE);
            }
            
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                if (yearTextView != null) {
                    yearTextView.setText(trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                if (yearLine != null) yearLine.setVisibility(View.GONE);
                if (yearTextView != null) yearTextView.setVisibility(View.GONE);
            }
            
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
            }

            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                if (descriptionTextView != null) {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    // Posted so the scroll runs after layout, when the ScrollView has its content;
                    // it restores trackInfoScrollY.
                    if (sv != null)
                        sv.post(new ScrollToBottom(this, sv));
                }
            }
            else {
                if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
            }
        }
        else if (id == 3) {
            // Id 3 starts the lookup for trackInfoItem: a live stream's status, an asset's tags or
            // a file's tags.
            AudioItem pending = trackInfoItem;
            if (pending != null) {
                if (pending.getPlayerType().isLiveStream()) {
                    String url = pending.getUri();
                    // only query the stream again if it did not fail last time
                    boolean foundMetadata = isDifferentFromLastHtml(url);
                    // isDifferentFromLastHtml is also false for a null URL, so such items go
                    // straight to empty metadata.
                    if (foundMetadata) {
                        AudioItem finalItem = pending;
                        trackInfoItem = finalItem;
                        ShoutcastTaskCallback callback = new ShoutcastTaskCallback(this, finalItem);
                        ArtworkTask task = new ArtworkTask(callback);
                        trackInfoTask = task;
                        task.execute(url);
                    }
                    else {
                        // Posts empty metadata without querying the stream.
                        postTrackInfo(pending, TrackMetadata.empty());
                    }
                }
                else {
                    // set it as being retrieved, so the cancel and success callbacks can tell the difference
                    trackInfoItem = pending;
                    TrackInfoCallback callback = new TrackInfoCallback(this, pending);
                    if (pending.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String assetPath = pending.getUri();
                            // Asset paths are relative to the playlist's folder when it has one:
                            // folder "a" and URI "b.mp3" open "a/b.mp3".
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            if (folderName != null && !"".equals(folderName))
                                assetPath = folderName + "/" + assetPath;
                            AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                            task.execute(assetFd);
                        }
                        catch (IOException e) {
                            // An asset that can't be opened clears the lookup state and posts
                            // ItemErrorRunnable, which shows the dialog with only the title and
                            // description.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                ItemErrorRunnable errorRunnable = new ItemErrorRunnable(this, pending);
                                mainHandler.post(errorRunnable);
                            }
                        }
                    }
                    else {
                        LocalMetadataTask task = new LocalMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(pending.getUri());
                    }
                }
            }
            else if (mainHandler != null) {
                // No item to look up: MissingItemRunnable closes the progress dialog with a toast.
                mainHandler.post(new MissingItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // highlight the active shuffle mode
        com.actionbarsherlock.view.MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            com.actionbarsherlock.view.SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeMenu != null) {
                PlayOrder currentMode = loadPlaylistMode();
                // Checks the submenu item matching the saved mode; any mode other than SEQUENTIAL
                // checks shuffle-on.
                int idToCheck = currentMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                com.actionbarsherlock.view.MenuItem idToCheckMenuItem = shuffleModeMenu.findItem(idToCheck);
                if (idToCheckMenuItem != null)
                    idToCheckMenuItem.setChecked(true);
            }
        }

        // highlight the active repeat mode
        com.actionbarsherlock.view.MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            com.actionbarsherlock.view.SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeMenu != null) {
                int idToCheck;
                RepeatMode currentMode = loadRepeatMode();
                switch (currentMode) {
                    case OFF:
                        idToCheck = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        idToCheck = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        idToCheck = R.id.repeat_mode_all;
                        break;
                    default:
                        idToCheck = R.id.repeat_mode_off;
                        break;
                }
                com.actionbarsherlock.view.MenuItem idToCheckMenuItem = repeatModeMenu.findItem(idToCheck);
                if (idToCheckMenuItem != null)
                    idToCheckMenuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-driven playlists are refreshed; the status read from the manager decides
        // between a re-expansion and a reload.
        if (playlistExpandable) {
            ActivityTracker.activityRestarted();

            PlaylistStatus status = Audio98158_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // reload a saved playlist when it is older than 24 hours
                loadPlaylistWithin(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onResume applies this state to the list once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Also kept in the field, so a resume without recreation restores the same scroll.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Written only when non-null, so onCreate reads its absence as no pending lookup.
        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastErrorHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view and written only while the dialog is open.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.activityStarted(this);
        
        UiHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binds at most once per start; onStop clears both flags so the next start binds again.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent startIntent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it isn't running.
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
            filter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio98158$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio98158$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio98158$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        
        // Brings the seek bar up to date now; it stays disabled until the service is bound and on
        // this playlist.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio98158_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (artworkTask != null) {
            artworkTask.cancel(true);
            artworkTask = null;
        }
        // Unbinds when connected or while a bind is pending. bindPending is cleared too, so the
        // next onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // With these cleared, setTrackTitle and refreshSeekBar look the views up again, and
        // refreshSeekBar then resets the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner together with any pending request to show it.
        hideProgressAction();
        
        ActivityTracker.activityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Builds a plain-text ACTION_SEND intent from the service's now-playing text plus a shareable
     * URI when it has a track, else from the playlist's current item, else from the listening_to
     * text with the app title.
     */
    private Intent buildShareIntent() {
        String currentTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String streamTitle = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
                currentTitle = getString(R.string.listening_to, streamTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (currentTitle.length() > 0) {
                    // A space separates the title text from the URI, which is also shared alone
                    // when there is no title.
                    currentTitle += " ";
                }
                currentTitle += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            currentTitle = formatNowPlaying(playlist.getCurrentItem());
        }

        if (currentTitle.length() == 0) {
            currentTitle = getString(R.string.listening_to, UiHelper.getTitleFor(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTitle);
        return shareIntent;
    }

    // builds the "listening to" share text for a track
    private String formatNowPlaying(AudioItem item) {
        String streamTitle = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                streamTitle = title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Extras go in parentheses in album, artist, year order, separated by commas:
                // title "T", album "A" and year "Y" give "T (A, Y)"; artist "R" alone gives "T
                // (R)".
                if (hasAlbum || hasArtist || hasYear) {
                    streamTitle += " (";
                    if (hasAlbum) {
                        streamTitle += album;
                        if (hasArtist)
                            streamTitle += ", " + artist;
                        if (hasYear)
                            streamTitle += ", " + year;
                    }
                    else if (hasArtist) {
                        streamTitle += artist;
                        if (hasYear)
                            streamTitle += ", " + year;
                    }
                    else if (hasYear) {
                        streamTitle += year;
                    }
                    streamTitle += ")";
                }
                // A shareable URI is appended after a space.
                if (item.hasShareableUri()) {
                    if (streamTitle.length() > 0) {
                        streamTitle += " ";
                    }
                    streamTitle += item.getUri();
                }
            }
            else {
                // Without a title the URI alone is used.
                String url = item.getUri();
                if (url != null && url.length() > 0)
                    streamTitle = item.getUri();
            }
        }
        // The result is always wrapped in the listening_to string.
        return getString(R.string.listening_to, streamTitle);
    }

    // asks SetRingtoneService to use the selected track as ringtone, notification or alarm sound
    private void startSetRingtone(int position, int ringtoneType) {
        // External storage must be mounted before anything else is checked; each failed check
        // shows its own toast.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (!item.getPlayerType().isLiveStream()) {
                        // A phone radio is needed only for the ringtone type; notification and
                        // alarm sounds skip that check.
                        if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(Audio98158.this, SetRingtoneService.class);
                            intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist within the given age; its replies are
     * handled by Audio98158$PlaylistManagerReceiver.
     */
    private void loadPlaylistWithin(long maxAgeMillisecs) {
        Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.action.LOAD", null,
                this, Audio98158_PlaylistManager.class);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98158_playlist.json");
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    // updates the list adapter
    void updateListAdapter(ListView list) {
        if (list != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // one.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio98158));
            }
            else {
                // The cast requires the adapter in place to be the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // restore list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Uses listIndex and listTop saved by savePlaybackPosition, defaulting to row 0 at
                // offset 0.
                getListView().setSelectionFromTop(index, top);
            }

            // Runs once per fresh launch and only when the service is bound; track 0 starts if the
            // service always auto-plays, or if it auto-plays new playlists and this one isn't
            // already loaded.
            if (needsRefresh && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isAutoPlay() || (audioService.isAutoPlayOnNewPlaylist() && !playingThisPlaylist)) {
                    playTrackAt(0);
                }

                needsRefresh = false;
            }
        }
    }

    // fills the track info fields from the stream status
    void setTrackInfo(AudioItem item, TrackMetadata result) {
        // Uses reference comparison against TrackMetadata.empty().
        if (result != null && result != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getStreamTitle().length() > 0) {
                // A stream title goes below the item title after a blank line: "Song" with stream
                // title "Now" gives "Song", an empty line, then "Now".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getStreamTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (online when the status is non-zero), current and
            // unique listeners, peak listeners, max listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(result.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // No tag fields are read for a stream, so artist, album and year are always blank here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the lookup state at once and posts the result through the main handler, so it may be
     * called from a background callback.
     */
    void postTrackInfo(AudioItem item, TrackMetadata result) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (mainHandler != null) {
            Runnable trackInfoRunnable = new TrackLoadRunnableAlt(Audio98158.this, item, result);
            mainHandler.post(trackInfoRunnable);
        }
    }

    private void updateShuffleIcon(PlayOrder order) {
        ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (order) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    // sets the shuffle mode and rebuilds the current play order to go along with it
    private void setPlaylistMode(PlayOrder order, String toastText) {
        Playlist servicePlaylist;

        // set on local instance
        if (playlist != null) {
            playlist.setPlayOrder(order);
            // SHUFFLE also reorders the playlist; SEQUENTIAL only sets the mode, with no further
            // call.
            if (order == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean tracksAreSame = false;

                if (playlist != null && servicePlaylist.matches(playlist))
                    tracksAreSame = true;

                // shuffle the service playlist unless it already has the same tracks
                if (!tracksAreSame)
                    servicePlaylist.shuffle();
            }
        }

        // refresh UI
        updateShuffleIcon(order);

        // save state to preferences, so that we remember what it was
        SharedPreferences update = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (update != null) {
            SharedPreferences.Editor editor = update.edit();
            if (editor != null) {
                // Saved under PLAYLIST_MODE, the key loadPlaylistMode reads.
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes before returning.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, saves REPEAT_MODE
     * for loadRepeatMode, and toasts only when text is given.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIcon(mode);

        // save state to preferences, so that we remember what it was
        SharedPreferences update = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        if (update != null) {
            SharedPreferences.Editor editor = update.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Redraws both indicators from the saved preferences.
     */
    void updateModeIcons() {
        updateShuffleIcon(loadPlaylistMode());
        updateRepeatIcon(loadRepeatMode());
    }

    // shows either the play or the pause button
    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only while playing and on this playlist; otherwise play shows, so playback
        // of another playlist never shows pause here.
        boolean playing = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound and its file for a non-empty URL exists on disk.
     */
    boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * False for null and for the URL of the last failed lookup, which keeps onPrepareDialog from
     * querying that stream again.
     */
    boolean isDifferentFromLastHtml(final String html) {
        return html != null && !html.equals(lastErrorHtml);
    }

    // hands the activity's playlist to the service, keeping the service's current track
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareComparison is called before the isSameInstance and matches checks below.
                Playlist.prepareComparison();
                // When the service already holds the activity's playlist object, only the player
                // state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service on a playlist that doesn't match keeps it; the method returns
                    // without handing the new one over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service playlist's index is unset or no longer points at the
                    // playing item, the item is searched for in the new playlist; a playing track
                    // at position 4 of the new list gives index 4.
                    if (index == -1 || !servicePlaylist.getItem(index).isSameItem(audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that isn't valid, such as -1 for a track not found, leaves the new
                    // playlist's current index as it was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copies the service's player state into the new playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void playTrackAt(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item is read from the adapter at the same index, so adapter positions must equal
        // playlist indexes and the adapter must already be set.
        AudioItem result = (AudioItem)getListAdapter().getItem(index);

        if (result != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-play is turned off before the explicit play request is sent.
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", index);
            startService(startIntent);
            // With the title view cleared, the next refreshSeekBar sets the title from the
            // service.
            trackTitleView = null;

            // When not marked bound, a bind is started with the same intent; otherwise the seek
            // bar is refreshed now.
            if (!serviceBound) {
                bindPending = true;
                bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Reuses one Toast, so quick repeated changes replace the text shown rather than stacking new
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    // ringtone type for text messages
    private String ringtoneTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three RingtoneManager types used by the context menu are valid; any
                // other value throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Builds a playlist with the path, modes and owner but no sources, stores it as the manager's
     * current playlist, and asks the manager to fill it from the four resource arrays and save it,
     * showing the spinner meanwhile.
     */
    final void expandPlaylist() {
        Context context = getApplicationContext();
        Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.action.EXPAND", null,
                context, Audio98158_PlaylistManager.class);

        Playlist playlistToExpand = new PlaylistExpander(this)
            .setPath("Audio98158/playlist_536383_524350_98158")
            .setCreateMode(PlaylistCreateMode.AUTOMATIC)
            .setPlayOrder(loadPlaylistMode())
            .setRepeatMode(loadRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (playlistToExpand != null) {
            // The playlist travels through the manager's static field, not the intent;
            // PlaylistManagerReceiver reads it back with getCurrentPlaylist.
            Audio98158_PlaylistManager.setCurrentPlaylist(playlistToExpand);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98158_track_files);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98158_track_titles);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98158_track_descriptions);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98158_track_types);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98158_playlist.json");
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();
        }
        else {
            // If the build fails, the list is refreshed with the existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even without the view, so the text survives until the view exists and
     * across recreation.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // returns the saved repeat mode, falling back to the playlist's or service's
    final RepeatMode loadRepeatMode() {
        RepeatMode restoredRepeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        // A missing key gives OFF and valueOf throws for an unknown stored name, so the fallbacks
        // below apply only when no preferences object is returned.
        if (prefs != null)
            restoredRepeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if (restoredRepeatMode == null) {
            if (playlist != null) {
                restoredRepeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                restoredRepeatMode = audioService.getRepeatMode();
            }
            else {
                restoredRepeatMode = RepeatMode.OFF;
            }
        }

        return restoredRepeatMode;
    }

    // returns the saved play order, falling back to the playlist's or service's
    final PlayOrder loadPlaylistMode() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        // A missing key gives SEQUENTIAL; as with repeat mode, the fallbacks below apply only
        // without preferences.
        if (prefs != null)
            result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

        if (result == null) {
            if (playlist != null)
                result = playlist.getPlayOrder();
            else if (audioService != null)
                result = audioService.getPlayOrder();
            else
                result = PlayOrder.SEQUENTIAL;
        }

        return result;
    }

    /**
     * Stores the first visible row and its pixel offset, plus the playlist's state and index; row
     * 5 scrolled up 12 px stores listIndex 5 and listTop -12.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listElement = getListView().getChildAt(0);
        // With no row on screen the offset is 0.
        int listTop = listElement == null ? 0 : listElement.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // whether the user is playing the playlist that is displayed/managed here
    final boolean isPlayingThisPlaylist() {
        // False while unbound or without a playlist; otherwise matches compares the service's
        // playlist with this one.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    void stopTimeBlink() {
        // Does nothing until currentTimeView has been looked up; the view is made visible after
        // blinking stops.
        if (timeBlink != null && currentTimeView != null) {
            timeBlink.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Assumes a phone when there is no telephony service; only PHONE_TYPE_NONE counts as no
        // phone.
        return telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent unusedShareIntentPlaceholder() {
        return null;
    }

    // progress

    private void showProgressAction() {
        // Without the refresh item yet, the request is remembered and onCreateOptionsMenu shows it
        // later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clears a pending request too, so the spinner isn't shown later.
        refreshProgressPending = false;
    }

    // brings seek bar, times, title and buttons in line with the service
    final void refreshSeekBar() {
        // Always looks the seek bar up again, since onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Disabled unless the service is bound and on this playlist.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    // The bar's range is the track duration, in the same unit as
                    // getCurrentPosition and the POSITION_CHANGED extra.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    // While playing, seekBarUpdater runs after 1000 ms.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static field and asks it to write
     * Audio98158_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98158.PlaylistManager.action.SAVE", null,
                this, Audio98158_PlaylistManager.class);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98158_playlist.json");
        Audio98158_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (timeBlink != null) {
            timeBlink.startBlinking();
        }
    }

    /** Fills and shows the track info dialog once a file's or asset's tags are read. */
    static final class TrackInfoCallback implements TrackInfoListener2 {
        final Audio98158 activity;
        final AudioItem item;

        TrackInfoCallback(Audio98158 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfoLoaded(TrackInfo trackInfo) {
            // Closes the progress dialog and resets the scroll before the info dialog shows new
            // content.
            activity.removeDialog(3);
            activity.trackInfoScrollY = 0;
            activity.trackInfoTitle = item.getTitle();
            // A null result still opens the dialog, with empty artist, album and year.
            activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
            activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
            activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.showingTrackInfo = true;
            // With the lookup state cleared, onSaveInstanceState no longer records a lookup in
            // progress.
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.showDialog(2);
        }
    }

    /** Hands a live stream's status to postTrackInfo; errors -3 and -1 mark the URL as bad. */
    static final class ShoutcastTaskCallback implements PlaybackListener3 {
        final Audio98158 activity;
        final AudioItem item;

        ShoutcastTaskCallback(Audio98158 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onStreamReady(TrackMetadata result) {
            activity.postTrackInfo(item, result);
        }

        @Override
        public final void onLoadError(String url, int errorCode) {
            // Other error codes leave lastErrorHtml alone, so that stream is queried again next
            // time.
            if (errorCode == -3 || errorCode == -1) activity.lastErrorHtml = url;
        }
    }

    /** Shows the dialog with only the item's title and description when its asset can't be opened. */
    static final class ItemErrorRunnable implements Runnable {
        final Audio98158 activity;
        final AudioItem item;

        ItemErrorRunnable(Audio98158 activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            // Unlike TrackInfoCallback it leaves trackInfoTask and trackInfoItem alone, since the
            // caller already cleared them.
            activity.removeDialog(3);
            activity.trackInfoScrollY = 0;
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }

    /** Closes the loading dialog with a toast when there is no item to look up. */
    static final class MissingItemRunnable implements Runnable {
        final Audio98158 activity;

        MissingItemRunnable(Audio98158 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    /** The track info dialog's OK button. */
    static final class OkListener implements DialogInterface.OnClickListener {
        final Audio98158 activity;

        OkListener(Audio98158 activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Clearing the flag stops onPrepareDialog from refilling the dialog and
            // onSaveInstanceState from recording it as open.
            activity.showingTrackInfo = false;
        }
    }

    /** Back press or outside touch on the track info dialog. */
    static final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
        final Audio98158 activity;

        TrackInfoCancelListener(Audio98158 activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }

    /** Cancelling the loading dialog stops the running lookup and forgets the pending item. */
    static final class ProgressCancelListener implements DialogInterface.OnCancelListener {
        final Audio98158 activity;

        ProgressCancelListener(Audio98158 activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Without a running task, cancelling changes no state.
            if (activity.trackInfoTask != null) {
                activity.trackInfoTask.cancel(true);
                activity.trackInfoTask = null;
                activity.trackInfoItem = null;
                activity.trackInfoScrollY = 0;
                activity.removeDialog(3);
            }
        }
    }

    /** Scrolls the track info dialog back to its saved offset. */
    static final class ScrollToBottom implements Runnable {
        final Audio98158 activity;
        final ScrollView scrollView;

        ScrollToBottom(Audio98158 activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() {
            // Scrolls to trackInfoScrollY, which is 0, the top, after a fresh result.
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
    }
}
