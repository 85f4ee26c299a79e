/*
 * Runs the player screen for one bundled playlist: it builds or loads the playlist, lists its
 * tracks and controls playback through a bound AudioService, with an AudioCacheService handling
 * downloads. onCreate either builds the playlist from resource arrays or, when it needs expansion,
 * asks the playlist manager service to load or expand it, and the PlaylistManagerReceiver installs
 * the result. onStart binds the player service and registers three broadcast receivers, which
 * onStop unbinds and unregisters; the receivers and nested callbacks change this screen through
 * its package fields. Shuffle and repeat live in shared preferences and are pushed to both the
 * local and the service playlist. List position and track info survive recreation through
 * preferences and the saved instance state.
 */
package com.velletor.romantic.saudimusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Audio98159 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Preferences file holding the play order and repeat mode; getPlaylistMode and getRepeatMode
     * read it, setPlaylistMode and setRepeatMode write it.
     */
    private static final String PLAYER_PREFERENCES = "com.velletor.romantic.saudimusic.AudioActivity";

    private static final String PLAYLIST_PREFS_KEY = "PLAYLIST_MODE";

    private static final String REPEAT_PREFS_KEY = "REPEAT_MODE";

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills
     * it before every showing.
     */
    private static final int ABOUT_DIALOG_ID = 0;

    private static final int TRACK_INFO_DIALOG_ID = 2;

    private static final int GET_TRACK_INFO_DIALOG_ID = 3;

    /**
     * File the playlist manager loads from and saves to for this screen; loadPlaylist,
     * expandPlaylist and savePlaylist all pass it.
     */
    private static final String FILENAME = "Audio98159_playlist.json";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int; onCreate and onRestart
     * pass it as the MAX_AGE_MILLISECS extra.
     */
    private static final int PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    private static final String PLAYLIST_ID = "playlist_536383_524350_98159";

    /**
     * Path given to PlaylistExpander, the class name and the playlist id joined by a slash.
     */
    private static final String PLAYLIST_REF = "Audio98159/" + PLAYLIST_ID;

    /**
     * The list's first visible row and its pixel offset are stored under these two keys in the
     * activity's own preferences by savePlaybackPosition and read back by bindListAdapter.
     */
    private static final String LIST_INDEX_KEY = "listIndex";

    private static final String LIST_OFFSET_KEY = "listTop";

    /**
     * The playlist's player state, by enum name, and its current index are stored next to the
     * scroll position.
     */
    private static final String PLAYER_STATE_KEY = "playerState";

    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Bundle keys for the track info dialog state that onSaveInstanceState writes and onCreate
     * reads back.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";

    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";

    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";

    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";

    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    
    /**
     * Bundle keys for the refresh spinner request, the refresh menu flag, the expansion flag and
     * the title text.
     */
    private static final String PROGRESS_KEY = "StartProgressWhenActionReady";
    
    private static final String REFRESH_KEY = "NeedRefreshAction";
    
    private static final String EXPANDABLE_KEY = "PlaylistIsExpandable";

    private static final String STATE_KEY = "StatusText";

    /*package*/ Playlist playlist;
    
    /*package*/ AudioService audioService;
    
    /*package*/ AudioCacheService cacheService;
    
    /*package*/ AsyncLoader infoTask;

    /*package*/ AsyncLoader pendingPlaylistTask;

    /*package*/ AudioItem pendingInfoItem;
	
    /**
     * Created and registered in onStart, unregistered and set back to null in onStop; null means
     * not registered.
     */
    private Audio98159$PlaylistManagerReceiver playlistReceiver;
	
    /*package*/ boolean showingTrackInfo;
    
    /*package*/ String trackInfoTitle;
    
    /*package*/ String trackInfoAlbum;
    
    /*package*/ String trackInfoArtist;
    
    /*package*/ String trackInfoYear;
    
    /*package*/ String trackInfoShoutcast;
    
    /*package*/ String trackInfoDescription;
    
    /*package*/ volatile String lastBad7Html;
    
    /*package*/ int trackInfoScrollY;
    
    /*package*/ String statusText;
    
    /**
     * Cancelled and cleared in onStop when present.
     */
    private CacheSyncTask4 loadTask;

    /**
     * Passed to the service's applySettings whenever the connection hands it this screen's
     * playlist.
     */
    private static boolean debugEnabled = true;
    
    /*package*/ int themeId = -1;
    
    /*package*/ SeekBar seekBar;
    
    /*package*/ TextView currentTimeView;
    
    /*package*/ boolean serviceBound = false;
    
    /*package*/ ControlsHelper progressTimer = new ControlsHelper(new ProgressTimerCallback(this));

    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    private View trackInfoView;
    
    /**
     * Set as soon as bindService is called, before onServiceConnected has run, so onStart does not
     * bind twice and onStop still unbinds.
     */
    private boolean bindRequested = false;
    
    /**
     * Each of these flags gates both adding its context menu entry and acting on it in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    
    private boolean notificationEnabled = false;
    
    private boolean alarmEnabled = false;
    
    private boolean shareContextEnabled = true;
    
    /**
     * Decides in onCreateOptionsMenu whether the share action is kept and given an intent, or
     * removed.
     */
    private boolean shareMenuEnabled = true;
    
    /*package*/ boolean hasPendingUpdate = false;

    /*package*/ boolean cacheServiceBound;
    
    /**
     * Created and registered in onStart, unregistered and cleared in onStop.
     */
    private Audio98159$AudioServiceReceiver audioServiceReceiver;

    private Audio98159$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Decides in onCreate whether the action bar shows home as up.
     */
    private static HomeUpPolicy themeHelper = new HomeUpPolicy();

    /**
     * Created with the activity on the UI thread, so runnables posted from lookup callbacks run
     * there and may touch dialogs and views.
     */
    private final Handler handler = new Handler();
    
    /**
     * Holds the list's scroll state from the saved instance state until onResume applies it once
     * and clears it.
     */
    private Parcelable listState;
    
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    
    /**
     * Added to every list position to turn it into a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
    private TextView titleView;
    
    private TextView totalTimeView;
    
    /**
     * The refresh action from the options menu, or null when the menu has none; the spinner is
     * shown as its action view.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * show it; saved across recreation.
     */
    private boolean progressPending;
	
    /**
     * Whether the options menu keeps its refresh item; set when the playlist needs expansion.
     */
    private boolean needRefreshAction;
    
    /**
     * Result of Playlist.needsExpansion; decides whether onStop saves the playlist and onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    
    /*package*/ boolean initialLoad;
    
    /**
     * One reused toast, so a new message replaces the one on screen instead of queuing behind it.
     */
    private Toast toast = null;

    /*package*/ ServiceConnection playerConnection = new AudioServiceConnection(this);
	
    /**
     * Its onServiceConnected stores the cache service and loads the cache file.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /*package*/ Runnable seekUpdater = new SeekUpdater(this);

    /**
     * Builds the listening_to text for an item: the title, then whichever of album, artist and
     * year are non-empty in parentheses joined by commas, then the URI for a live stream. For
     * title T, album A and year Y this gives T (A, Y); with only an artist R it gives T (R). An
     * item with no title uses its URI alone.
     */
    private String buildNowPlayingText(AudioItem audioItem)
    {
        // Stays empty for a null item or one with neither title nor URI, and is still passed to
        // the format string.
        String s = "";
		if (audioItem != null) {
        String title = audioItem.getTitle();
        if ((title != null) && (title.length() > 0))
        {
            s = title;
            String album = audioItem.getAlbum();
            String artist = audioItem.getArtist();
            String year = audioItem.getYear();
            
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);
            // Parentheses appear only when at least one of the three parts is present, so a bare
            // title has none.
            if (hasAlbum || hasArtist || hasYear)
            {
                s += " (";
                // The order is always album, artist, year, and each later part is preceded by a
                // comma only when an earlier one was written.
                if (hasAlbum)
                {
                    s += album;
                    if (hasArtist)
                    {
                        s += ", " + artist;
                    }
                    if (hasYear)
                    {
                        s += ", " + year;
                    }
                }
                else if (hasArtist)
                {
                    s += artist;
                    if (hasYear)
                    {
                        s += ", " + year;
                    }
                }
                else if (hasYear)
                {
                    s += year;
                }
                s += ")";
            }

            // A live stream also shows its URI after a space, so a shared text points to the
            // station.
            if (audioItem.isLiveStream())
            {
                if (s.length() > 0)
                {
                    s += " ";
                }
                s += audioItem.getUri();
            }
        }
        else
        {
            // Without a title the URI stands alone, and an empty URI leaves the text empty.
            String path = audioItem.getUri();
            if ((path != null) && (path.length() > 0))
            {
                s = audioItem.getUri();
            }  
        }
		}

        return getString(R.string.listening_to, s);
    }
  
    /**
     * Asks SetRingtoneService to use the track at position as a ringtone, notification or alarm
     * sound. It first checks that external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream and, for ringtones, that the device has telephony.
     * Each failed check shows a long toast instead; the service reports back through broadcasts to
     * SetRingtoneReceiver.
     */
    private void setRingtoneFromTrack(int position, int type)
    {
        // Storage is checked first, so the no-storage message wins even when there is no playlist.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem audioItem = null;
                // An invalid index leaves the item null and ends at the could-not-get-item toast.
                if (playlist.isValidIndex(position))
                {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null)
                {
                    if (audioItem.getPlayerType().isLiveStream())
                    {
                        // getRingtoneTypeName throws IllegalArgumentException for a type other
                        // than the three RingtoneManager constants, so type must be one of them.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The service gets the item, the playlist's folder and the sound type as
                        // extras.
                        intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }   
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager service to load FILENAME, with maxAgeMillis as its
     * MAX_AGE_MILLISECS extra; the answer reaches the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.action.LOAD", null, Audio98159.this, Audio98159_PlaylistManager.class);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /*package*/ void bindListAdapter(ListView lv)
    {
        if (lv != null)
        {
            // The first call creates the adapter; later calls give the existing adapter the new
            // playlist, so the list keeps one adapter instance.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio98159));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // preserve position
            SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            // Scrolls to the row and pixel offset saved by savePlaybackPosition; with nothing
            // saved both are 0, the top of the list.
            if (preferences != null)
            {
                int index = preferences.getInt(LIST_INDEX_KEY, 0);
                int top = preferences.getInt(LIST_OFFSET_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // on the first load, start playing if the service asks for it
            if (initialLoad && playlist != null && audioService != null)
            {
                // True only when the service already holds this very playlist instance.
                boolean contains = playlist.isSameInstance(audioService.getPlaylist());
                // Track 0 starts if the service always auto-plays, or if it auto-plays new
                // playlists and is not already playing this one.
                if ((audioService.isAutoPlay()) || 
                    (audioService.isAutoPlayOnNewPlaylist() && !contains))
                {
                    playTrackAt(0);
                }
                // Cleared after the first bind with a service, so later rebinds, such as after a
                // refresh, do not start playback again.
                initialLoad = false;
            }
        }
       
    }

    // fills the track info fields from the item and the stream metadata
    /*package*/ void setTrackInfo(AudioItem item, TrackMetadata result)
    {
        // TrackMetadata.empty() is compared by identity, so only that instance counts as having
        // no metadata.
        if (result != null && result != TrackMetadata.empty())
        {
            // Blank lines separate the item's title from the stream title when the stream reports
            // one.
            String newline = System.getProperty("line.separator");
            // A stream title of length zero keeps only the item's title.
            if (result.getStreamTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + newline + newline + result.getStreamTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // The stream block reads online when the status is nonzero and offline when it is 0,
            // then gives current and unique listeners, peak listeners, maximum listeners and
            // bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                .append(result.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
                .toString();
        }
        else
        {
            // Without metadata the stream block is empty, and onPrepareDialog then hides that
            // section.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared in both cases, so those sections stay hidden for
        // items looked up this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /*package*/ boolean isCached(String uri)
    {
        // True only with a cache service set and a non-empty URI whose cache file, at the path the
        // service gives, exists on disk.
        return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getFilePath(uri)).exists();
    }

    /*package*/ void postTrackInfo(AudioItem audioItem, TrackMetadata result)
    {
        // Clearing both marks the lookup as finished, so onSaveInstanceState no longer saves the
        // item and a recreated activity does not start the lookup again.
        infoTask = null;
        pendingInfoItem = null;
		
        // the dialog has to be shown from the UI thread
        if (handler != null)
        {
            handler.post(new ShowTrackInfoRunnable(this, audioItem, result));
        }
    }

    // hands the new playlist to the service, keeping its current track where possible
    /*package*/ void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist nothing is sent.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service with no playlist skips the index matching and its player state is not
            // copied; it just receives the new playlist.
            if (servicePlaylist != null)
            {
                Playlist.prepareComparison();
                // If the service holds the activity's current playlist, the new one keeps its own
                // index. If it holds some other playlist that is not the new one either, the
                // method returns and the service is left alone.
                if (!servicePlaylist.isSameInstance(playlist))
                {
                    if (!servicePlaylist.isSameInstance(newPlaylist))
                    {
                        return;
                    }
                    // The service's current index is kept only if its item is still the one
                    // playing; otherwise the playing item is looked up in the new playlist, so a
                    // track that was at index 3 and now sits at 5 gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !servicePlaylist.getItem(index).isSameItem(audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            // Items are equal by URI, so a track whose other fields changed after a
                            // reload still maps to itself.
                            index = newPlaylist.indexOf(audioItem);
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // A track that is not found gives -1, which leaves the new playlist's own
                    // current index.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist carries over the service's play state whenever the service had
                // a playlist and no early return happened.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Setting and then refreshing the playlist is the same hand-off to the service that
            // playTrackAt and onClick use.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /*package*/ void updateShuffleIndicator(PlayOrder order)
    {
        // The indicator view is looked up on each call; SHUFFLE shows the on image and any other
        // order the off image.
        ImageView  shuffleIndicator = (ImageView )this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {      
            switch (order)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                      shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                      break;
            }      
        }   
    }

    /**
     * Applies a play order to the activity's playlist and to the service's, stores it under
     * PLAYLIST_PREFS_KEY, updates the indicator and shows a non-empty toastMessage. Choosing
     * SHUFFLE reshuffles the local playlist every time, but reshuffles the service's only when
     * matches reports it differs from the local one.
     */
    private void setPlaylistMode(PlayOrder order, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
		
        Playlist audioServicePlaylist = null;
        if (audioService != null)
        {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null)
        {
            audioServicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE)
            {
                // reshuffle only if the service is not already in our order
                boolean different;
                if (playlist != null)
                {
                    different = !audioServicePlaylist.matches(playlist);
                }
                else
                {
                    // With no local playlist there is nothing to compare, so the service's
                    // playlist is shuffled.
                    different = true;
                }
                if (different)
                {
                    audioServicePlaylist.shuffle();
                }
            }
        }
		
        updateShuffleIndicator(order);
		
        SharedPreferences preferences = getSharedPreferences(PLAYER_PREFERENCES, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // Stored by enum name and read back with valueOf in getPlaylistMode.
                editor.putString(PLAYLIST_PREFS_KEY, order.name());
                // commit saves before returning, so the onClick toggle and onPrepareOptionsMenu
                // read the new value.
                editor.commit();
            }
        }
        
        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }
    }

    /*package*/ void updateRepeatIndicator(RepeatMode mode)
    {
        // Each of the three modes has its own image; any other value shows the off image.
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            switch (mode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Pushes the repeat mode to the service and to the local playlist, stores it under
     * REPEAT_PREFS_KEY and updates the indicator; a non-empty toastMessage is shown as well.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
		
        updateRepeatIndicator(mode);
		
        SharedPreferences preferences = getSharedPreferences(PLAYER_PREFERENCES, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                // Stored by enum name so getRepeatMode can read it back with valueOf.
                editor.putString(REPEAT_PREFS_KEY, mode.name());
                editor.commit();
            }
        }
        
        if ((toastMessage != null) && (toastMessage.length() > 0))
        {
            showToast(toastMessage);
        }   
		
    }
    /*package*/ void updatePlayPauseButtons(boolean playing)
    {
        // The playing look is shown only while this screen's playlist is the one the service
        // plays, so another playlist's playback leaves the play button visible.
        boolean isPlaying = playing && isPlayingPlaylist();

        // Buttons are looked up on first use and cached; exactly one of play and pause is visible
        // after each call.
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /*package*/ boolean isDifferentHtml(String html)
    {
        // True for a non-null URI other than the last one recorded by StreamInfoCallback's error
        // path; onPrepareDialog uses it to skip a stream that just failed.
        return ((html != null) && !html.equals(lastBad7Html)); 
    }

    /*package*/ void playTrackAt(final int index)
    {
        // The local current index is set first so the list marks the same track the service is
        // told to play.
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        // The item is fetched through the list adapter with the same index, so the adapter's
        // positions are taken to match the playlist's indexes.
        AudioItem trackToPlay = (AudioItem)getListAdapter().getItem(index);
        if ((trackToPlay != null) && (audioService != null))
        {          
            // The service receives this playlist and has auto-play turned off, then the play
            // intent with TRACK_INDEX starts the chosen track.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
			
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", index);
            startService(intent);
			
            // Clearing the cached title view makes updatePlaybackControls set the title again from
            // the service's now-playing text.
            titleView = null;
            
            // If the service is not bound yet, the same intent binds it and onServiceConnected
            // refreshes the controls; otherwise they are refreshed now.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {        
                updatePlaybackControls();
            }
        }
    }

    private void showToast(String text)
    {
        if ((text != null) && (text.length() > 0))
        {
            // The toast is made once with empty text and reused; setText and show replace what it
            // displays.
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void setTotalTime(String totalTime)
    {
        // The view is looked up on first use and cached.
        if (totalTimeView == null)
        {
            totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers must pass one of the three constants.
     */
    private String getRingtoneTypeName(int type)
    {
        String s = null;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return s;
    }
    
    /*package*/ final void setCurrentTime(String time)
    {
        // The view is looked up on first use and cached; the blinking callback and the receivers
        // read the same field.
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
                
        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }            
    }

    /*package*/ final void expandPlaylist()
    {
        // Builds a playlist with no sources from PLAYLIST_REF and the stored order and repeat,
        // stores it as the manager's current playlist, then asks the manager to fill it from the
        // four resource arrays and save it to FILENAME. The answer arrives as PLAYLIST_EXPANDED,
        // or as an ERROR with ERROR_EXPANDING, and both hide the spinner shown here.
        Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio98159_PlaylistManager.class);
        Playlist setToExpand = new PlaylistExpander(Audio98159.this)
            .setPath(PLAYLIST_REF)
            .setCreateMode(PlaylistCreateMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(Audio98159.this.getClass().getName())
            .build();
        if (setToExpand != null)
        {
            // Stored in the manager's static slot before the service starts; the receiver reads
            // the same slot when PLAYLIST_EXPANDED arrives.
            Audio98159_PlaylistManager.setCurrentPlaylist(setToExpand);

            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98159_track_files);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98159_track_titles);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98159_track_descriptions);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98159_track_types);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", FILENAME);
            intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showRefreshProgress();
        }
        else
        {
            // If the builder gives nothing, a long toast is shown and the list is bound to the
            // playlist the activity already has.
            Toast.makeText(Audio98159.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }
    
    /*package*/ final void setTrackTitle(String title)
    {
        // statusText keeps the last title set, so it can go into the saved state and the receivers
        // can compare it with the no-track text.
        statusText = title;
        if (titleView == null)
        {
            titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /*package*/ final RepeatMode getRepeatMode()
    {
        // Preferences are read first; the playlist, then the service, then OFF are used only if no
        // mode came from them.
        RepeatMode mode = null;
        
        SharedPreferences preferences = getSharedPreferences(PLAYER_PREFERENCES, MODE_PRIVATE);
        if (preferences != null)
        {
            // A missing key yields OFF and valueOf never returns null, so with preferences
            // available mode is set here; valueOf throws for a stored name that is not a
            // RepeatMode.
            mode = RepeatMode.valueOf(preferences.getString(REPEAT_PREFS_KEY, RepeatMode.OFF.name()));
        }
        
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    
    /*package*/ final PlayOrder getPlaylistMode()
    {
        // Same lookup as getRepeatMode: preferences first, then the playlist, the service and
        // finally SEQUENTIAL.
        PlayOrder mode = null;
        
        SharedPreferences preferences = getSharedPreferences(PLAYER_PREFERENCES, MODE_PRIVATE);
        if (preferences != null)
        {
            // A missing key yields SEQUENTIAL; valueOf throws for a stored name that is not a
            // PlayOrder.
            mode = PlayOrder.valueOf(preferences.getString(PLAYLIST_PREFS_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlayOrder();
            }
            else
            {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    	
    }
    private void savePlaybackPosition()
    {	
        // The first visible row and its top pixel offset are saved so bindListAdapter can restore
        // the exact scroll position; an empty list saves offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor ed = preferences.edit();
            if (ed != null)
            {
                ed.putInt(LIST_INDEX_KEY, index);
                ed.putInt(LIST_OFFSET_KEY, top);
                // The playlist's player state and current index are saved next to the scroll
                // position when there is a playlist.
                if (playlist != null)
                {
                    ed.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    ed.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                ed.commit();  
            }
        } 
		
    }

    /**
     * Uses isSameInstance, the same test the receivers and syncServicePlaylist use to decide
     * whether the service is playing this screen's playlist.
     */
    final boolean isPlayingPlaylist()
    {
        return ((audioService != null) && (playlist != null) && (playlist.isSameInstance(audioService.getPlaylist())));
    }

    private boolean isPhoneDevice()
    {
        boolean yes = false;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony manager the device counts as a phone; with one, any phone type but
        // PHONE_TYPE_NONE does.
        yes = (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);    
        return yes;
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing: the service's now-playing
     * text, plus the URI for a live stream; otherwise the playlist's current item; otherwise the
     * screen's title. For example, a stream with text T and URI U gives listening_to with T, then
     * a space and U.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";

        if ((audioService != null) && audioService.hasCurrentTrack())
        {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is not shared as a title, though a live stream's URI is
            // still added.
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isLiveStream())
            {
                if (nowPlaying.length() > 0)
                {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        // An empty text falls back to the theme's screen title.
        if (nowPlaying.length() == 0)
        {
            nowPlaying = getString(R.string.listening_to, UiHelper.getTitleFor(this, themeId));
        }
        
		
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
		
        return share;
    }
	
    private void showRefreshProgress()
    {
	
        // Before the options menu exists there is no item to spin, so progressPending records the
        // request and onCreateOptionsMenu applies it.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }
    
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        // Also drops any pending request, so a later menu creation does not show the spinner.
        progressPending = false;
    }
    /*package*/ final void updatePlaybackControls()
    {
        // The seek bar is looked up on every call because onStop clears the field.
        seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // The controls are live only while the service plays this screen's playlist; otherwise
            // the bar is disabled and keeps its last progress.
            if ((audioService != null) && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack())
                {
                    // The bar's range is the track duration, so positions from the service go
                    // straight into setProgress.
                    seekBar.setMax(audioService.getDuration());
				
                    // in case we got restored before it was set up
                    if (titleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
				
                    // -1 from the service means no known position and shows as 0:00; the duration
                    // below uses the same rule.
                    int position = audioService.getCurrentPosition();		
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
				
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
				
                    if (audioService.isPlaying())
                    {
                        // Starts the once-a-second SeekUpdater, which reposts itself only while
                        // the service keeps playing.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist()
    {
        // Puts this screen's playlist in the manager's static slot and asks the manager to save it
        // to FILENAME.
        Intent saveIntent = new Intent("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.action.SAVE", null, Audio98159.this, Audio98159_PlaylistManager.class);
        saveIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", FILENAME);
        Audio98159_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		
        super.onActivityResult(requestCode, resultCode, data);
		
    }
    @Override
    public void onBackPressed() 
    {
        // ActivityTracker is told before the default handling finishes the activity.
        ActivityTracker.activityBackPressed(this);
        super.onBackPressed();
    }
	
    @Override
    public void onClick(View v)
    {
		
        if (v != null)
        {
            int id = v.getId();
		
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Play hands this playlist to the service first, so pressing play after
                    // another screen's playback switches the service to this list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
				
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts at the playlist's current index, or 0 without a playlist.
                    int i = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", i);
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
				
                    startService(intent);	
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise they only move the local current index and redraw the list, without
                // starting playback.
                if (isPlayingPlaylist())
                {	
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }						
                    }					
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {	
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }						
                    }					
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {	
                PlayOrder order = getPlaylistMode();
                // The shuffle box toggles: SEQUENTIAL turns shuffle on, and any other order turns
                // it off, each with a toast.
                if (order == PlayOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode mode = getRepeatMode();
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
                switch (mode)
                {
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
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      // Entries are added with the list position as their id and the action as their group, so the
      // id picks the track and the group picks what to do.
      int index = item.getItemId();
	
      boolean handled = false;
      // An id of -1 carries no position and goes to the default handling.
      if (index != -1)
      {
        	
         // the index is the raw position in the listview,
         // the globalIndex is the adjusted position in the playlist
         int globalIndex = index + listOffset;
        	
         	switch (item.getGroupId())
         	{
               // Groups 1 to 3 set the track as ringtone, notification or alarm sound only when
               // that feature is on, but report the item handled either way.
               case 1:  
                   {
                       if (ringtoneEnabled)
                       {
                           setRingtoneFromTrack(globalIndex, RingtoneManager.TYPE_RINGTONE);
                       }
                       handled = true;         
                   }
                   break;
            
               case 2:
                   {
                       if (notificationEnabled)
                       {
                           setRingtoneFromTrack(globalIndex, RingtoneManager.TYPE_NOTIFICATION);
                       }  
                       handled = true;
                   }
                   break;
               case 3:
                   {
                       if (alarmEnabled)
                       {
                           setRingtoneFromTrack(globalIndex, RingtoneManager.TYPE_ALARM);
                       }
                       handled = true;           
                   }
                   break;
               // Group 4 shares the chosen row's track, described by buildNowPlayingText, rather
               // than the one currently playing.
               case 4:
                   {
                       if (shareContextEnabled)
                       {
                           String shareText = "";
                           Intent share = null;
                           if (playlist != null)
                           {
                               AudioItem audioItem = playlist.getItem(globalIndex);
                               if (audioItem != null)
                               {
                                   shareText = buildNowPlayingText(audioItem);
                                   if (shareText.length() == 0)
                                   {
                                       shareText = getString(R.string.listening_to, UiHelper.getTitleFor(this, themeId));
                                   }
		
                                   share = new Intent(android.content.Intent.ACTION_SEND);
                                   share.setType("text/plain");
                                   share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                               }
                               else
                               {
                                   Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                               }
                           }
                           else
                           {
                               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                           }
                           if (share != null)
                           {
                               startActivity(share);
                           }
                       }
                       handled = true;           
                   }
                   break;		
                  		
               // Group 6 records the item and shows the progress dialog; onPrepareDialog then
               // starts the lookup for pendingInfoItem.
               case 6:
                   {
                       if (playlist != null)
                       {
                           AudioItem infoItem = playlist.getItem(globalIndex);
                           if (infoItem != null)
                           {
                               infoItem.getPlayerType().isLiveStream();
                               pendingInfoItem = infoItem;
                               showDialog(GET_TRACK_INFO_DIALOG_ID);
                           }
                       }
                       handled = true;
                   }
                   break;

               // Groups 11 and 12 download the track into the cache, with and without auto-play,
               // through the cache service when it is set, or else by starting AudioCacheService
               // with the URI and auto-play flag. Live streams and items that are not cacheable
               // are skipped.
               case 11:
                   {
                       if (playlist != null)
                       {
                           AudioItem playItem = playlist.getItem(globalIndex);
                           if (playItem != null)
                           {
                               if (playItem.isCacheable() && !playItem.getPlayerType().isLiveStream())
                               {
                                   if (cacheService != null)
                                   {
                                       cacheService.download(playItem.getUri(), false, true);
                                   }
                                   else
                                   {
                                       Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                       intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", playItem.getUri());
                                       intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
                                       startService(intent);
                                   }
                               }
                           }
                       }
                       handled = true;
                   }
                   break;			

               case 12:
                   {
                       if (playlist != null)
                       {
                           AudioItem queueItem = playlist.getItem(globalIndex);
                           if (queueItem != null)
                           {
                               if (queueItem.isCacheable() && !queueItem.getPlayerType().isLiveStream())
                               {
                                   if (cacheService != null)
                                   {
                                       cacheService.download(queueItem.getUri(), false, false);
                                   }
                                   else
                                   {
                                       Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                       intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", queueItem.getUri());
                                       intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
                                       startService(intent);
                                   }
                               }
                           }
                       }
                       handled = true;
                   }
                   break;	

               // Group 13 cancels a download only through a set cache service; without one nothing
               // happens.
               case 13:
                   {
                       if (playlist != null)
                       {
                           if (cacheService != null)
                           {
                               AudioItem cancelItem = playlist.getItem(globalIndex);
                               if (cancelItem != null)
                               {
                                   cacheService.cancelDownload(cancelItem.getUri());
                               }
                           }
                       }
                   }
                   handled = true;
                   break;		
	
               // Groups 14 and 15 both play the chosen track.
               case 14:
                   {
                       playTrackAt(globalIndex);
                       handled = true;
                   }
                   break;
               case 15:
                   {
                       playTrackAt(globalIndex);
                       handled = true;
                   }
                   break;					               
               // Groups 16 and 17 pause or stop only when the chosen row is the current track of
               // the playlist the service is playing; otherwise nothing happens.
               case 16:
                   {
                       if (audioService != null && playlist != null)
                       {
                           if (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(globalIndex))
                           {
                               audioService.refreshPlaylist();	
                               audioService.setAutoPlay(false);							
                               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));					
                           }			
                       }
                       handled = true;
                   }
                   break;
                  
               case 17:
                   {
                       if (audioService != null && playlist != null)
                       {
                           if (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(globalIndex))
                           {
                               audioService.refreshPlaylist();	
                               audioService.setAutoPlay(false);							
                               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));					
                           }
                       }
                       handled = true;
                   }
                   break;
               // Group 18 resets the track's cache hit count to 0 and, if it is the current track
               // of the service's playlist, also seeks it to the start; the list is redrawn when
               // either happened.
               case 18:
                   {
                       boolean refreshUI = false;
                       if (audioService != null && playlist != null)
                       {
                           if (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(globalIndex))
                           {
                               audioService.refreshPlaylist();
                               audioService.setAutoPlay(false);
                               audioService.seekTo(0);
                               if (cacheService != null)
                               {
                                   cacheService.setHits(playlist.getItemUri(globalIndex), 0);
                               }
                               refreshUI = true;
                           }
                           else
                           {
                               if (cacheService != null)
                               {
                                   cacheService.setHits(playlist.getItemUri(globalIndex), 0);
                                   refreshUI = true;
                               }
                           }
                       }
                       if (refreshUI)
                       {
                           BaseAdapter adapter = (BaseAdapter)getListAdapter();
                           if (adapter != null)
                           {
                               adapter.notifyDataSetChanged();
                           }
                       }
                       handled = true;
                   }
                   break;
                  
               // Group 19 deletes the cached file, through the cache service when it is set or by
               // starting AudioCacheService with a DELETE intent.
               case 19:
                   {
                       if (playlist != null)
                       {
                           if (cacheService != null)
                           {
                               AudioItem clearItem = playlist.getItem(globalIndex);
                               if (clearItem != null)
                               {
                                   cacheService.deleteItem(clearItem.getUri());
                               }
                           }
                           else
                           {
                               AudioItem clearItem = playlist.getItem(globalIndex);
                               if (clearItem != null)
                               {
                                   Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                   intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", clearItem.getUri());
                                   startService(intent);
                               }  
                           }
                       }
                       handled = true;
                   }
                   break;	               
               default:
                   // Unknown groups return the default result at once.
                   return super.onContextItemSelected(item);
         	}
      }		
      else 
      {
         handled = super.onContextItemSelected(item);
      }
		
      return handled;
   }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		
        // The controls stub is inflated with the music_controls layout; NO_ID leaves the inflated
        // root's own id in place.
        final ViewStub moduleControls = (ViewStub)findViewById(R.id.music_controls);
        if (moduleControls != null)
        {
            moduleControls.setLayoutResource(R.layout.music_controls);
            moduleControls.setInflatedId(View.NO_ID);
            View inflated = moduleControls.inflate();
            if (inflated == null)
            {
                moduleControls.setVisibility(View.GONE);
            }
            else
            {
                TextView title = (TextView)inflated.findViewById(R.id.track_title);
                if (title != null)
                {
                    try
                    {
                        // If ColorParser throws IllegalArgumentException, the title keeps its
                        // layout color.
                        title.setTextColor(ColorParser.parseColor("#" + "bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {	
                    	// leave color alone
                    }
                }
            }
        }

        // The activity is the click listener for every control, and onClick tells them apart by
        // view id.
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null)
        {	
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
                
		
        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
		
        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
		
        View shuffleIndicatorBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null)
        {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View  repeatIndicatorBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null)
        {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // The theme index is read once; -1 marks it as not yet read.
        if (themeId == -1)
        {
            themeId = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
			
            UiHelper.setupActionBar(actionBar, false, useHomeAsUp);
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();

		
        // A long press on the list opens the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);
		
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio98159_background_image);
        }
		
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            // The value is an ARGB color whose alpha byte 0x7f gives about half opacity, laid over
            // the background image.
            frostingView.setBackgroundColor(0x7f333333);
        }
        boolean startLoading = false;
        // Restores the track info fields and menu flags saved by onSaveInstanceState; startLoading
        // is true when a lookup was running or its dialog was open.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            String message = "got mLastBad7Html: " + lastBad7Html;
            pendingInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            startLoading = (pendingInfoItem != null) || showingTrackInfo;
                
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedInstanceState.getString(STATE_KEY);
            if (statusText != null)
            {
                // The restored title is written to the view right away.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(PROGRESS_KEY);
            needRefreshAction = savedInstanceState.getBoolean(REFRESH_KEY);
            playlistExpandable = savedInstanceState.getBoolean(EXPANDABLE_KEY);
        }
        // Only a fresh start, not a recreation, may auto-play from bindListAdapter.
        initialLoad = (savedInstanceState == null);
        // While the manager is still loading or expanding, no new request is made; the playlist
        // receiver installs whatever it produces.
        boolean isLoadingOrExpanding = Audio98159_PlaylistManager.isLoadingOrExpanding(this);
        if (!isLoadingOrExpanding)
        {
            playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98159_track_types, R.array.Audio98159_track_files);
            if (playlistExpandable)
            {
                // 0 is used when a track info lookup or dialog is being restored; otherwise
                // PLAYLIST_MAX_AGE_MILLISECS, one day.
                long maxAgeMillis = (!showingTrackInfo && !startLoading) ? PLAYLIST_MAX_AGE_MILLISECS : 0;
                // Expandable playlists keep the refresh action in the options menu.
                needRefreshAction = true;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // build the playlist from the resources
                playlist = new PlaylistExpander(Audio98159.this)
                    .setPath(PLAYLIST_REF)
                    .setSources(this, R.array.Audio98159_track_files, R.array.Audio98159_track_titles, R.array.Audio98159_track_descriptions, R.array.Audio98159_track_types)
                    .setCreateMode(PlaylistCreateMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(Audio98159.this.getClass().getName())
                    .build();
                	
                // bind to the array
                bindListAdapter(lv);
            }
        }

        else
        {
            // On a recreation these flags were already read from the bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98159_track_types, R.array.Audio98159_track_files);
                needRefreshAction = playlistExpandable;
                
            }
            // An expansion in progress requests the spinner, which waits for the menu if it does
            // not exist yet.
            if (Audio98159_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.attachLayout(this, (LinearLayout)findViewById(R.id.contentLayout));

        DisplayHelper.setupDisplay(this);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {	
        super.onCreateContextMenu(menu, v, menuInfo);
		
	
        // The cast relies on the list view being the one registered for the context menu, which
        // supplies adapter menu info.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterMenuInfo.position;
	
        // the index is the raw position in the listview,
        // the globalIndex is the adjusted position in the playlist
        int globalIndex = index + listOffset;
	
        // No entries are added without a playlist or for an index it rejects.
        if ((playlist != null) && playlist.isValidIndex(globalIndex))
        {
            AudioItem audioItem = playlist.getItem(globalIndex);
		
            if (audioItem != null)
            {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // Each entry's id is the list position and its group the action, matching
                // onContextItemSelected; the track info entry needs an item.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);	
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }	
		
		
		
            // The ringtone entry also needs a telephony device, the same check
            // setRingtoneFromTrack makes.
            if (ringtoneEnabled && isPhoneDevice())
            {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
		
            if (notificationEnabled)
            {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
		
            if (shareContextEnabled)
            {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {

        Dialog dialog = null;
		
        // Each dialog is built once until removeDialog; the lookup callbacks remove the progress
        // dialog, so it is built fresh for the next lookup.
        switch (id)
        {
            case ABOUT_DIALOG_ID:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
			                
            case TRACK_INFO_DIALOG_ID:
                {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // The inflated view is kept so onPrepareDialog can fill it and
                    // onSaveInstanceState can read its scroll offset.
                    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                    dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
                        .setOnCancelListener(new TrackInfoCancelListener3(this))
                        .create();
                }
                break;
            case GET_TRACK_INFO_DIALOG_ID:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
				                
                    // Cancelling the progress dialog goes to CancelLoadListener4.
                    progressDialog.setOnCancelListener(new CancelLoadListener4(this));
                }
                break;				
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
		
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created and reflects what was
                    // playing at that moment.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // Only expandable playlists keep refresh, and a spinner requested before the menu existed
        // is shown now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
   
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    { 
        ActivityTracker.activityDestroyed(this);
        super.onDestroy();

        AudioService audioServiceToStop = audioService;
		
        // A running info lookup is cancelled and the pending item dropped.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        // The service reference is dropped; unbinding already happened in onStop.
        audioService = null;
        
        if (backgroundImage != null)
        {
            // Both drawables are released so the background loaded in onCreate is no longer held.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
		
        // The list position plus listOffset is the playlist index; negative indexes are ignored.
        int index = position + listOffset;
        // to get the actual global index of playlist
        if (index >= 0)
        {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);	

    }
  
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        final int itemId = item.getItemId();
	
        switch (itemId)
        {

            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first because the expansion rebinds the list, and
                // bindListAdapter restores it from preferences.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
            	
                break;			
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle submenu items set the order without a toast and leave handled false, so
            // they also pass through the fallback chain below.
            case R.id.shuffle_mode_on:
                {
                    setPlaylistMode(PlayOrder.SHUFFLE, null);
                }
                break;
            case R.id.shuffle_mode_off:
                {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                }
                break;      
            case R.id.repeat_mode_off:
                {
                    // The repeat choices act only with a playlist; without one they fall through
                    // to the default handling.
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.OFF, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_single:
                {
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_all:
                {
                    if (playlist != null)
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        handled = true;
                    }
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;

                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;               
                break;
			
            default:
                
                break;
        }
		   
		
        // Unhandled items go to UiHelper and then to the base class; the item counts as handled if
        // any of them takes it.
        if (!handled && !UiHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
        {
            return false;
        }
		
        return true;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.activityPaused(this);
        super.onPause();
        // Saving on every pause keeps the scroll position for the next bindListAdapter.
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
		
        // Runs before each showing, so the track info view is refilled from the current fields
        // every time.
        if (id == TRACK_INFO_DIALOG_ID)
        {
            // Each section below is shown with its heading and line only when its text is
            // non-empty, and hidden with them otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                // title
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null)
                {
                    // An empty title shows the no-title text instead of a blank line.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
		
                // artist
                View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
                View artist_line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
			
                    if (artist_heading != null)
                    {
                        artist_heading.setVisibility(View.VISIBLE);
                    }
                    if (artist_line != null)
                    {
                        artist_line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }	
                else
                {
			
                    if (artist_heading != null)
                    {
                        artist_heading.setVisibility(View.GONE);
                    }
                    if (artist_line != null)
                    {
                        artist_line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
		
                // album
                View album_heading = trackInfoView.findViewById(R.id.album_heading);
                View album_line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
			
                    if (album_heading != null)
                    {
                        album_heading.setVisibility(View.VISIBLE);
                    }
                    if (album_line != null)
                    {
                        album_line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }	
                else
                {
			
                    if (album_heading != null)
                    {
                        album_heading.setVisibility(View.GONE);
                    }
                    if (album_line != null)
                    {
                        album_line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
		
                // year
                View year_heading = trackInfoView.findViewById(R.id.year_heading);
                View year_line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
			
                    if (year_heading != null)
                    {
                        year_heading.setVisibility(View.VISIBLE);
                    }
                    if (year_line != null)
                    {
                        year_line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }	
                else
                {
			
                    if (year_heading != null)
                    {
                        year_heading.setVisibility(View.GONE);
                    }
                    if (year_line != null)
                    {
                        year_line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
		
                // stream
                View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
			
                    if (shoutcast_heading != null)
                    {
                        shoutcast_heading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast_line != null)
                    {
                        shoutcast_line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }	
                else
                {
			
                    if (shoutcast_heading != null)
                    {
                        shoutcast_heading.setVisibility(View.GONE);
                    }
                    if (shoutcast_line != null)
                    {
                        shoutcast_line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
		
                // description
                View description_heading = trackInfoView.findViewById(R.id.description_heading);
                View description_line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
			
                    if (description_heading != null)
                    {
                        description_heading.setVisibility(View.VISIBLE);
                    }
                    if (description_line != null)
                    {
                        description_line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The saved offset is restored only when a description is shown, after the
                        // view has been laid out.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // restore the saved scroll position once laid out
                            scrollView.post(new ScrollPositionRunnable(this, scrollView));
                        }
                    }
                }	
                else
                {
			
                    if (description_heading != null)
                    {
                        description_heading.setVisibility(View.GONE);
                    }
                    if (description_line != null)
                    {
                        description_line.setVisibility(View.GONE);
                    }
                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }	
		
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG_ID)
        {
            // Each showing of the progress dialog starts the lookup for pendingInfoItem.
            AudioItem audioItem = pendingInfoItem;
            if (audioItem != null)
            {
                if (audioItem.getPlayerType().isLiveStream())
                {
                    // A stream whose URI last failed is not fetched again; its dialog opens with
                    // no stream metadata.
                    if (isDifferentHtml(audioItem.getUri()))
                    {
                        pendingInfoItem = audioItem;
                        StreamInfoCallback callback = new StreamInfoCallback(Audio98159.this, audioItem);
                        ArtworkTask task = new ArtworkTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                    else
                    {
                        // TrackMetadata.empty() makes setTrackInfo show only the title and
                        // description.
                        postTrackInfo(audioItem, TrackMetadata.empty());
                    }
                }
                else
                {
                    // Local tracks read their tags, from the app's assets or from the URI, and
                    // report to TrackInfoCallback4.
                    pendingInfoItem = audioItem;
                    TrackInfoCallback4 callback = new TrackInfoCallback4(Audio98159.this, audioItem);
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String path = audioItem.getUri();
                            // Asset path is folder + "/" + uri when a folder is set: folder
                            // "music" and uri "a.mp3" give "music/a.mp3"; no folder, or no
                            // playlist yet, leaves the uri as is.
                            String folderPath = playlist != null ? playlist.getFolder() : null;
                            if ((folderPath != null) && !"".equals(folderPath))
                            {
                                path = folderPath + "/" + path;
                            }
                			
                            // openFd throws IOException for a missing asset or one stored
                            // compressed, which is handled below.
                            task.execute(getAssets().openFd(path));
                        }
                        catch (IOException ioe)
                        {
				
                            ioe.printStackTrace();
                            // cleanup if the listener is not called
                            infoTask = null;
                            // Both fields are cleared here because the callback will not run for
                            // this lookup.
                            pendingInfoItem = null;

                            if (handler != null)
                            {
                                // The dialog is still shown, with title and description only,
                                // through InfoErrorRunnable on the UI thread.
                                handler.post(new InfoErrorRunnable(Audio98159.this, audioItem));
                            }
                        }
                    }	
                    else
                    {
                        LocalMetadataTask task = new LocalMetadataTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else if (handler != null)
            {
                // Without an item the progress dialog is closed with a toast.
                handler.post(new NoItemRunnable2(Audio98159.this));
		
            }	
	
        }
       
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null)
        {	
            SubMenu menuShuffle = shuffle.getSubMenu();
            if (menuShuffle != null)
            {
                PlayOrder mode = getPlaylistMode();
		
                // Checks the submenu item for the stored order; any order but SEQUENTIAL checks
                // shuffle on.
                MenuItem setShuffle = menuShuffle.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (setShuffle != null)
                {
                    setShuffle.setChecked(true);
                }
			        
            }
        }
			
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null)
        {	
            SubMenu menuRepeat = repeat.getSubMenu();
            if (menuRepeat != null)
            {
                RepeatMode mode = getRepeatMode();
                // Starts as off, so any mode without its own case checks the off item.
                int id = R.id.repeat_mode_off;
                switch (mode)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }		     
                MenuItem setRepeat = menuRepeat.findItem(id);
                if (setRepeat != null)
                {
                    setRepeat.setChecked(true);
                }		        
            }
        }
			
		
	
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists reload: an EXPANDED status expands again, a SAVED one loads
        // the file, and any other status leaves the playlist as it is.
        if (playlistExpandable)
        {
            ActivityTracker.activityRestarted();
            PlaylistStatus status = Audio98159_PlaylistManager.readStatus(Audio98159.this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            // Applied once and then cleared, so later resumes keep the user's own scrolling.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.activityResumed(this);
    }

    @Override 
    public Object onRetainNonConfigurationInstance() 
    { 
        // Marks a configuration change in progress; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state goes into the bundle under listState and is also kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // A pending item means a lookup was running; onCreate treats it as a reason to restore
        // loading.
        if (pendingInfoItem != null)
        {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingInfoItem);
        }
        outState.putString(LAST_BAD7_HTML_KEY, lastBad7Html);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The offset is read from the open dialog's view; when it is not open no offset is saved
        // and onCreate restores 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(PROGRESS_KEY, progressPending);
        outState.putBoolean(REFRESH_KEY, needRefreshAction);
        outState.putBoolean(EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATE_KEY, statusText);
    }

    /**
     * Called when the activity is becoming visible to the user. Followed by
     * onResume() if the activity invoked by the user, or onStop() if the
     * activity is being covered.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.activityStarted(this);
        ActionBar actionBar = this.getSupportActionBar();
        // The action bar theme is applied on every start.
        UiHelper.applyActionBarTheme(actionBar, themeId);
		
        PlayerType pt = PodcastPreferences.getPlayerType(this); 
        playerType = pt;
	
        // Binds once per start; bindRequested stays set until onStop unbinds, and
        // onServiceConnected fills in audioService.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent bindIntent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
	
        // A receiver is null when not registered, so each one is registered once per start and
        // released in onStop.
        if (audioServiceReceiver == null)
        {
            IntentFilter playerFilter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
            playerFilter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playerFilter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
            playerFilter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
            playerFilter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
            playerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio98159$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, playerFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio98159$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98159.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio98159$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Refreshes the controls from any service already set; onServiceConnected refreshes them
        // again after binding.
        updatePlaybackControls();
    }

	
    /**
     * Called when the activity is no longer visible to the user, because another
     * activity has been resumed and is covering this one.
     * This may happen because
     * the user is starting an entirely new activity, or because an existing
     * activity is being brought in front of this one. If the user navigates back to this activity,
     * onRestart() is invoked.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio98159_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
		
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
		
        // Unbinds when a bind was requested even if onServiceConnected has not run, then clears
        // both flags so the next onStart binds again.
        if (serviceBound || bindRequested)
        {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
		
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
		
		
        // Cached views are dropped so the next start looks them up again.
        titleView = null;
        seekBar = null;
        
        // Hides the spinner and clears any pending spinner request.
        hideRefreshProgress();
 
        ActivityTracker.activityStopped(this);
    }
 
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
 
    }
    

    /**
     * Binds to AudioService and reconciles this screen's playlist with the one the service holds.
     */
    static final class AudioServiceConnection implements ServiceConnection
    {
        final Audio98159 activity;

        AudioServiceConnection(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder is a ServiceBinder whose getService returns the AudioService.
            activity.audioService = (AudioService)((ServiceBinder)binder).getService();
            activity.serviceBound = true;
            activity.updatePlaybackControls();
            // A paused service makes the time blink immediately, as the Paused broadcast does.
            if (activity.audioService.getPlayerState() == PlayerState.Paused && activity.progressTimer != null)
            {
                activity.progressTimer.startBlinking();
            }
            if (activity.playlist != null)
            {
                Playlist playlist = activity.audioService.getPlaylist();
                // An absent or empty service playlist takes this one; a matching one is adopted.
                if (playlist == null || playlist.size() == 0)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                    activity.audioService.applySettings(debugEnabled);
                }
                else if (activity.playlist.shouldReplaceWith(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.applySettings(debugEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
                // On a fresh start the list is bound again, which may start track 0.
                if (activity.initialLoad)
                {
                    activity.bindListAdapter(activity.getListView());
                }
            }
            // Indicators are refreshed from preferences on each connection.
            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the bound flag changes here; the service reference stays set.
            activity.serviceBound = false;
        }
    }

    /**
     * Binds to AudioCacheService and loads this screen's cache file.
     */
    static final class CacheServiceConnection implements ServiceConnection
    {
        final Audio98159 activity;

        CacheServiceConnection(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // The binder is a ServiceBinder whose getService returns the AudioCacheService.
            activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
            activity.cacheServiceBound = true;
            // The cache file is loaded as soon as the service is available.
            activity.cacheService.loadCache("Audio98159_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            activity.cacheServiceBound = false;
        }
    }

    /**
     * Each run flips the current time between visible and invisible while playback is paused.
     */
    static final class ProgressTimerCallback implements Runnable
    {
        final Audio98159 activity;

        ProgressTimerCallback(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            if (activity.currentTimeView != null)
            {
                // hasPendingUpdate alternates on each run: true shows the time and false hides it,
                // so two runs make one blink.
                activity.currentTimeView.setVisibility(activity.hasPendingUpdate ? View.VISIBLE : View.INVISIBLE);
                activity.hasPendingUpdate = !activity.hasPendingUpdate;
            }
        }
    }

    /**
     * Moves the seek bar and the current time along, every second while playing.
     */
    static final class SeekUpdater implements Runnable
    {
        final Audio98159 activity;

        SeekUpdater(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // The loop ends quietly if the service or the seek bar is gone, as after onStop clears
            // the bar.
            if (activity.audioService != null && activity.seekBar != null)
            {
                int position = activity.audioService.getCurrentPosition();
                activity.seekBar.setProgress(position);
                // -1 means no known position and shows as 0:00.
                activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
                // Reposts itself a second later only while playing, so pausing or stopping ends
                // the loop.
                if (activity.audioService.isPlaying())
                {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                }
            }
        }
    }

    /**
     * A user's drag seeks while this playlist plays; the time label always follows the thumb.
     */
    static final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
    {
        final Audio98159 activity;

        SeekBarListener(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Progress set in code, as by SeekUpdater, has fromUser false and causes no seek, so
            // updates do not feed back into the service.
            if (fromUser && activity.audioService != null)
            {
                if (activity.isPlayingPlaylist())
                {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }

    /**
     * Shows the track info dialog with a live stream's status, on the UI thread.
     */
    static final class ShowTrackInfoRunnable implements Runnable
    {
        final Audio98159 activity;
        final AudioItem item;
        final TrackMetadata result;

        ShowTrackInfoRunnable(Audio98159 activity, AudioItem item, TrackMetadata result)
        {
            this.activity = activity;
            this.item = item;
            this.result = result;
        }

        @Override
        public final void run()
        {
            // The progress dialog is removed, not just dismissed, so onCreateDialog builds a fresh
            // one for the next lookup.
            activity.removeDialog(GET_TRACK_INFO_DIALOG_ID);
            activity.setTrackInfo(item, result);
            // Set before showDialog because onPrepareDialog fills the view only while it is true.
            activity.showingTrackInfo = true;
            activity.showDialog(TRACK_INFO_DIALOG_ID);
        }
    }

    /**
     * Hands a live stream's status to postTrackInfo; errors -3 and -1 mark the URL as bad.
     */
    static final class StreamInfoCallback implements PlaybackListener3
    {
        final Audio98159 activity;
        final AudioItem item;

        StreamInfoCallback(Audio98159 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onStreamReady(TrackMetadata result)
        {
            // postTrackInfo moves the work onto the UI thread through the handler.
            activity.postTrackInfo(item, result);
        }

        @Override
        public final void onLoadError(String url, int errorCode)
        {
            if (errorCode == -3 || errorCode == -1)
            {
                // Recording the URL makes isDifferentHtml false for it, so the next request for
                // that stream skips the fetch.
                activity.lastBad7Html = url;
            }
        }
    }

    /**
     * Fills and shows the track info dialog once a file's or asset's tags are read.
     */
    static final class TrackInfoCallback4 implements TrackInfoListener2
    {
        final Audio98159 activity;
        final AudioItem item;

        TrackInfoCallback4(Audio98159 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfoLoaded(TrackInfo trackInfo)
        {
            activity.removeDialog(GET_TRACK_INFO_DIALOG_ID);
            // A new track's description starts scrolled to the top.
            activity.trackInfoScrollY = 0;
            activity.trackInfoTitle = item.getTitle();
            // A null result still opens the dialog, with empty artist, album and year.
            activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
            activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
            activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            // Set before showDialog because onPrepareDialog fills the view only while it is true.
            activity.showingTrackInfo = true;
            activity.infoTask = null;
            activity.pendingInfoItem = null;
            activity.showDialog(TRACK_INFO_DIALOG_ID);
        }
    }

    /**
     * Shows the dialog with only the item's title and description when its asset can't be opened.
     */
    static final class InfoErrorRunnable implements Runnable
    {
        final Audio98159 activity;
        final AudioItem item;

        InfoErrorRunnable(Audio98159 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run()
        {
            // The progress dialog is removed so the next lookup gets a fresh one.
            activity.removeDialog(GET_TRACK_INFO_DIALOG_ID);
            activity.trackInfoScrollY = 0;
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.showingTrackInfo = true;
            activity.showDialog(TRACK_INFO_DIALOG_ID);
        }
    }

    /**
     * Closes the loading dialog with a toast when there is no item to look up.
     */
    static final class NoItemRunnable2 implements Runnable
    {
        final Audio98159 activity;

        NoItemRunnable2(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // Removing the progress dialog ends the lookup before the toast appears.
            activity.removeDialog(GET_TRACK_INFO_DIALOG_ID);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The track info dialog's OK button.
     */
    static final class TrackInfoOkListener2 implements DialogInterface.OnClickListener
    {
        final Audio98159 activity;

        TrackInfoOkListener2(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            // Cleared so the saved state no longer records the dialog as open.
            activity.showingTrackInfo = false;
        }
    }

    /**
     * Back press or outside touch on the track info dialog.
     */
    static final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener
    {
        final Audio98159 activity;

        TrackInfoCancelListener3(Audio98159 activity)
        {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialog)
        {
            // Same as the OK button, so closing the dialog either way clears the flag.
            activity.showingTrackInfo = false;
        }
    }
}
