/*
 * Shows a playlist of audio tracks with play, pause, stop, previous and next controls, a seek bar,
 * shuffle and repeat indicators, and per-track context-menu actions. It binds to AudioService in
 * onStart and unbinds in onStop, and registers three broadcast receivers in the same span; these
 * call back into the package-private methods and fields here to keep the UI in step with the
 * service and the playlist manager. The playlist is built directly from resource arrays when no
 * expansion is needed; otherwise Audio98150_PlaylistManager loads or expands it and the result
 * arrives by broadcast. Shuffle and repeat modes are stored in shared preferences and pushed onto
 * both the local and the service playlists, playback commands go to the service as started
 * intents, and track info is fetched by async tasks behind a progress dialog.
 */
package com.velletor.romantic.saudimusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio98150 extends SherlockListActivity implements View.OnClickListener {
	static boolean debugEnabled = true;
	
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, passed as the playlist manager's maximum age for normal
	 * loads.
	 */
	private static final long MILLISECONDS_IN_ONE_DAY = 1000L * 60 * 60 * 24;
	
	/**
	 * File name the playlist manager uses for every load, expand and save request made here.
	 */
	private final static String playlistFileName = "Audio98150_playlist.json";

	private static final PlayerType defaultStreamType = PlayerType.STREAM;
	
	/**
	 * Static, so it is shared by all instances; onCreate asks it whether the action bar's home
	 * button acts as up.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	/**
	 * Dialog ids used here: 0 is the about dialog, 2 the track-info dialog and 3 this progress
	 * dialog.
	 */
	private static final int PROGRESS_DIALOG = 3;
	
	/**
	 * Stays -1 until onCreate reads the theme index; it selects the action-bar theme and the title
	 * used as the share fallback.
	 */
	int activityIndex = -1;

	private PlayerType streamType = defaultStreamType;
	
	/**
	 * One toast is reused, so repeated mode toggles replace its text instead of queueing several
	 * toasts.
	 */
	private Toast toast = null;	
	
	boolean serviceBound = false;
	/**
	 * Marks a bindService call already made, so onStart and playTrack do not bind twice; onStop
	 * unbinds when either flag is set and clears both.
	 */
	private boolean bindRequested = false;
	
	/**
	 * These flags gate both which context-menu entries are added and which selections are acted
	 * on; here only sharing starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	private Audio98150$AudioServiceReceiver audioServiceReceiver;
	private Audio98150$SetRingtoneReceiver setRingtoneReceiver;
	private Audio98150$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Inflated once in onCreateDialog for id 2 and filled again in each onPrepareDialog call.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
	String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose track info is being fetched; saved in the instance state so the fetch can restart
	 * after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task; showTrackInfo clears it and onDestroy cancels it.
	 */
	AsyncLoader currentTask;
	/**
	 * A live stream whose URI equals this value skips the metadata fetch and gets empty metadata;
	 * it is saved across recreation.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Whether the track arrays need expansion by the playlist manager; it decides whether onStop
	 * saves the playlist and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True only on a fresh create; setupList uses it to autoplay at most once.
	 */
	boolean firstLoad;
	
	boolean blinkVisible = false;

	/**
	 * Posts task results and dialog work back onto the main thread's queue.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Playlist shown by the list; the playlist-manager receiver replaces it with each loaded or
	 * expanded result.
	 */
	Playlist playlist;
	
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	
	private boolean retainingConfig;
	
	private int lastRotation = -1;
	
	/**
	 * Saved list scroll state; it is restored in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;
	
	/**
	 * Action-bar item that shows the spinner; it is null before the menu exists or when the
	 * refresh item was removed.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Whether the refresh item stays in the options menu; it is set when the playlist comes from
	 * the playlist manager.
	 */
	private boolean needRefreshAction;
	
	AsyncLoader playlistLoader;
	
	boolean cacheBound;
	
	private CacheRefreshTask5 refreshTask;
	
	/**
	 * Added to list positions to get playlist indices in click and context-menu handling.
	 */
	private int listOffset;
	
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	
	/**
	 * Last text passed to setTrackTitle; the state receiver compares it with the no-track string,
	 * and it is saved across recreation.
	 */
	String statusText;
	
	/**
	 * True only when both references exist and the service holds this exact playlist instance, not
	 * merely an equal one.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSameInstance(audioService.getPlaylist()));
	}
	
	/**
	 * Builds the share text for one item. An untitled item uses its URI (or nothing); a titled
	 * item repeats its title and adds the non-empty fields in parentheses, and live streams get
	 * their URI appended. Example: title "Song", album "A", no artist gives "Song (Song, A)",
	 * which is then passed into the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel == null || trackLabel.length() <= 0) {
				if (item.getUri() != null && item.getUri().length() > 0) {
					trackLabel = item.getUri();
				}
				else {
					trackLabel = "";
				}
			}
			else {
				String title = item.getTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean hasTitle = (title != null && title.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				if (hasTitle || hasAlbum || hasArtist) {
					trackLabel += " (";
					if (hasTitle) {
						trackLabel += title;
						if (hasAlbum) {
							trackLabel += ", " + album;
						}
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
					}
					else if (hasAlbum) {
						trackLabel += album;
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
					}
					else if (hasArtist) {
						trackLabel += artist;
					}
					trackLabel += ")";
				}
				if (item.isLiveStream()) {
					if (trackLabel.length() > 0) trackLabel += " ";
					trackLabel += item.getUri();
				}
			}
		}
		
		// The label is always wrapped in the listening_to string, so even an empty label yields
		// the formatted resource text.
		return getString(R.string.listening_to, trackLabel);
	}
	
	/**
	 * Checks that external storage is mounted, that a playlist exists, that the index is valid,
	 * that the item is not a live stream and, for ringtones, that the device has telephony. It
	 * then hands the item, the playlist folder and the type to SetRingtoneService; each failed
	 * check shows a long toast instead.
	 */
	private void setAsRingtone(int index, int type) {
		String folder;
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (!item.isLiveStream()) {
						if (!isTelephonyIdle() && type == RingtoneManager.TYPE_RINGTONE) {
							// ringtones can't be set on a device without a phone
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent setter = new Intent(this, SetRingtoneService.class);
							if (setter != null) {
								setter.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", item);
								folder = playlist.getFolder();
								setter.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER", folder);
								setter.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", type);
								startService(setter);
							}
						}
					}
					else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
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
			// no external storage
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Fills the trackInfo fields that onPrepareDialog renders for dialog 2. Real metadata appends
	 * the stream title after two line breaks and builds a block with online or offline (from a
	 * non-zero stream status), current and unique listeners, peak, maximum and bitrate. Artist,
	 * album and year are always cleared, and item must be non-null.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata result) {
		// Compared by reference, so only the instance returned by empty() counts as no metadata.
		if (result != null && result != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (result.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + result.getStreamTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, result.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the finished task and the pending item so a restart does not fetch again, then posts
	 * the dialog work to run on the main queue after the current callback returns.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata result) {
		if (currentTask != null) currentTask = null;
		if (pendingItem != null) pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PrepareTrackRunnable2(this, item, result));
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file with the given maximum age; the
	 * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent xmlLoader;
		
		xmlLoader = new Intent("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.action.LOAD", null, this, Audio98150_PlaylistManager.class);
		if (xmlLoader != null) {
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", playlistFileName);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
			startService(xmlLoader);
		}
	}

	/**
	 * Creates the playlist adapter on the first call and afterwards only swaps its playlist, then
	 * restores the scroll position that savePosition stored. On the first load, once both a
	 * playlist and the service exist, it plays track 0 when the service autoplays, or when it
	 * autoplays new playlists and is not already on this one. firstLoad is cleared only in that
	 * case, so a later call can still autoplay.
	 */
	void setupList(ListView list) {
		if (list != null) {
			Playlist set_playlist = playlist;
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, set_playlist, R.layout.audio_list_row_audio98150);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(set_playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Default 0, 0 scrolls to the top when no position was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
	        	listView.setSelectionFromTop(index, top);
			}
			if (firstLoad && (playlist != null) && (audioService != null)) {
				boolean servicePlaying = playlist.isSameInstance(audioService.getPlaylist());
				boolean autoStart = audioService.isAutoPlay();
				if (autoStart || (audioService.isAutoPlayOnNewPlaylist() && !servicePlaying)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}
	
	/**
	 * True only with a bound cache service and a non-empty path whose cache file exists on disk.
	 */
	boolean isCached(String path) {
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getFilePath(path)).exists();
	}
	
	/**
	 * Installs newPlaylist in the service. If the service holds a different but matching playlist,
	 * its position carries over; a non-matching one is left in place and nothing is installed.
	 * With no service playlist the new one is installed as is. Example: the service is on index 4
	 * of an equal list, but its current item sits at index 2 of newPlaylist, so indexOf gives 2
	 * and that becomes the new current index.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Runs before the matches check below; keep that order.
				Playlist.prepareComparison();
				// Compares against the field, which the receivers have already set to newPlaylist,
				// so this is false when the service already holds that instance and only the state
				// is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					// -1 means no current track; an index whose item differs from the service's
					// current item is replaced by a lookup of that item by path.
					if (currentTrack == -1 || !servicePlaylist.getItem(currentTrack).isSameItem(audioService.getCurrentItem())) {
						// find the service's current item in the new playlist (items are equal by path)
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
						}
						else {
							currentTrack = -1;
						}
					}
					// A lookup that fails or falls outside the list leaves newPlaylist's own index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * SEQUENTIAL and any unlisted mode show the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the local playlist, reshuffling on SHUFFLE, and to the service's
	 * playlist, which is only reshuffled when it does not match the local one, so a shared or
	 * matching list is not shuffled twice. The mode is committed to the AudioActivity preferences
	 * under PLAYLIST_MODE, and a toast appears only for a non-empty message (menu items pass
	 * null).
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			
			// add new shuffle order
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			
			// add new shuffle order
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.matches(playlist))) {
				servicePlaylist.shuffle();	
			}
		}
		
		// update the state of the indicator
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Preferences come first, defaulting to SEQUENTIAL when the key is absent; a stored name that
	 * is not a PlayOrder constant makes valueOf throw.
	 */
	PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		// if we don't have anything from preferences, check playlist, then service 
		if (playlistMode == null) {
			// check playlist
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * OFF and any unlisted mode show the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets repeat on the service itself rather than on its playlist, and on the local playlist,
	 * then commits REPEAT_MODE and shows a toast for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same lookup as getPlaylistMode, with OFF as the default; the fallback chain is reached only
	 * when no preferences object is returned.
	 */
	RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		// if we don't have anything from preferences, check playlist, then service 
		if (repeatMode == null) {
			// check playlist
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The pause button shows only when the caller reports playing and the service is on this
	 * playlist; otherwise the play button shows. Example: Preparing passes true, but if the
	 * service is on another screen's playlist, play stays visible.
	 */
	void updatePlayPauseButtons(boolean isPlayingPlaylist) {
		isPlayingPlaylist = isPlayingPlaylist && isPlayingPlaylist();
		
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False for null and for the URI recorded in lastBadHtml, which makes onPrepareDialog skip the
	 * fetch.
	 */
	boolean isStatusChanged(String newStatus) {
		return (newStatus != null && !newStatus.equals(lastBadHtml));
	}
	
	/**
	 * Stores the first visible row and its pixel offset so setupList can restore them with
	 * setSelectionFromTop, plus the playlist's player state and current index. getPreferences uses
	 * the activity's own file, not the AudioActivity file that holds the modes.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * Whether the device has a phone radio (or its type can't be determined).
	 */
	private boolean isTelephonyIdle() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Marks the track as current, reads it from the adapter (so the index must be a valid adapter
	 * position), installs this playlist in the service with autoplay off, and sends the play
	 * action with TRACK_INDEX. When the service is not bound yet, the same intent is used to bind.
	 */
	void playTrack(int selectedTrack) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedTrack);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(selectedTrack);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
	
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", selectedTrack);
			startService(intent);
			
			// Clearing the cached title view makes updateSeekBar set the title from the service's
			// now-playing text.
			trackTitleView = null;
			
			if (serviceBound) {
				updateSeekBar();
			}
			else {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Empty or null messages show nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Get the localized string for a particular ringtone type.
	 * @param type ringtone type
	 * @return localized string
	 */
	private String getRingtoneTypeName(int type) {
		String typeString = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeString = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeString = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeString = getString(R.string.alarm_sound);
			break;

		default:
			// Callers pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeString;
	}
	
	/**
	 * Package-private so the receivers can use it; onStop clears it and updateSeekBar looks it up
	 * on every call.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Looked up lazily; when it is null, updateSeekBar refreshes the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null) totalTimeView.setText(totalTime);
	}
	
	/**
	 * Looks the view up on first use; nothing is shown if the layout lacks it.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(currentTime);
	}
	
	/**
	 * Builds an empty playlist shell with the current modes, stores it as the manager's current
	 * playlist and starts an EXPAND request carrying the four resource array ids, the file name
	 * and the save-after flag. The spinner then runs until PLAYLIST_EXPANDED or an expansion ERROR
	 * arrives. If the builder returns null, a toast is shown and the list is rebound to the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent xmlLoader;
		Playlist set_playlist;
		
		xmlLoader = new Intent("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio98150_PlaylistManager.class);
		set_playlist = new PlaylistExpander(this)
			.setPath("Audio98150" + "/" + "playlist_536383_524350_98150")
			.setCreateMode(PlaylistCreateMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (set_playlist != null) {
			// Stored before the request is started, so the shell is in place when the expansion
			// runs.
			Audio98150_PlaylistManager.setCurrentPlaylist(set_playlist);
			
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98150_track_files);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98150_track_titles);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98150_track_descriptions);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98150_track_types);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", playlistFileName);
			xmlLoader.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(xmlLoader);
			
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			setupList(list);
		}
	}

	/**
	 * statusText is recorded even if the view is missing, so the title survives recreation through
	 * the instance state.
	 */
	final void setTrackTitle(String newTitle) {
		statusText = newTitle;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(newTitle);
	}
	
	/**
	 * Prefers the service's now-playing text unless it is the no-track string, appending the URI
	 * for live streams; otherwise it labels the playlist's current item. An empty label falls back
	 * to the activity's title, and the result is a plain-text send intent.
	 */
	private Intent createShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLiveStream()) {
					if (trackLabel.length() > 0) trackLabel += " ";
					trackLabel += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = buildTrackLabel(playlist.getCurrentItem());
		}
		if (trackLabel.length() == 0) {
			// with no track label, fall back to the activity's title
			trackLabel = getString(R.string.listening_to, UiHelper.getTitleFor(this, activityIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}
	
	/**
	 * With the menu item present, the spinner replaces its action view; otherwise the request is
	 * held in startProgressWhenReady until the menu is created.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any deferred request, so a later menu creation does not start the spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Looks up the seek bar on every call and disables it unless the service is on this playlist.
	 * With a current track, the maximum is the duration and the progress is the position, or 0
	 * when the position is -1, and both time labels are set. It then installs the seek listener
	 * and sets the play/pause buttons from the service's playing state.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int trackPosition = audioService.getCurrentPosition();
					if (trackPosition != -1) {
						seekBar.setProgress(trackPosition);
						setCurrentTime(TimeFormatter.format(trackPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int trackLength = audioService.getDuration();
					if (trackLength != -1) {
						setTotalTime(TimeFormatter.format(trackLength));
					}
					else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						// One update is posted 1000 ms later on the seek bar's queue, and only
						// while the service is playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Drives the time-label blink while paused; the receivers start and stop it.
	 */
	ControlsHelper controlsHelper = new ControlsHelper(new BlinkRunnable5(this));

	Runnable progressUpdater = new ProgressRunnable(this);
	
	/**
	 * Points the manager at this activity's playlist and starts a SAVE request; the PLAYLIST_SAVED
	 * reply causes no action in the receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.action.SAVE", null, this, Audio98150_PlaylistManager.class);
		if (intent != null) {
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", playlistFileName);
			Audio98150_PlaylistManager.setCurrentPlaylist(playlist);
			startService(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling finishes the activity.
		ActivityTracker.activityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and indicator boxes. Play installs this playlist and starts at
	 * its current index (0 without a playlist); pause and stop send the service's actions.
	 * Previous and next go through the service only when it is on this playlist; otherwise they
	 * just move the local cursor and redraw the list, without playing anything.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Installing first makes the service play this playlist even if it held
					// another one.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
		
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int startTrack = 0;
					if (playlist != null) {
						startTrack = playlist.getCurrentIndex();
					}
					intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", startTrack);
					intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder oldMode = getPlaylistMode();
				PlayOrder newMode;
				String message;
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (oldMode == PlayOrder.SEQUENTIAL) {
					newMode = PlayOrder.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					newMode = PlayOrder.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setPlaylistMode(newMode, message);
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				String message;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with its own toast.
				switch (mode) {
				case OFF:
					message = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, message);
					break;
				
				case ONE_TRACK:
					message = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, message);
					break;
				
				case ALL_TRACKS:
					message = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, message);
					break;
				
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the raw list position and the group id selects the action;
	 * onCreateContextMenu adds groups 1 to 4 and 6. Each listed group returns true even when its
	 * feature flag blocks the action, and unknown groups or an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: item id 3 with an offset of 0 selects playlist index 3.
			int position = listOffset + itemId;
			AudioItem selectedItem;
			Intent intent;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:		// set as ringtone
				if (ringtoneEnabled) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				return true;
				
			case 2:		// set as notification sound
				if (notificationEnabled) setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				return true;
				
			case 3:		// set as alarm sound
				if (alarmEnabled) setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				return true;
				
			case 4:		// share
				if (shareEnabled) {
					intent = null;
					if (playlist != null) {
						selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String label = buildTrackLabel(selectedItem);
							if (label.length() == 0) {
								// with no track label, fall back to the activity's title
								label = getString(R.string.listening_to, UiHelper.getTitleFor(this, activityIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, label);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
				
			case 6:		// show track info
				if (playlist != null) {
					selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.isLiveStream();
						pendingItem = selectedItem;
						// Showing the dialog triggers onPrepareDialog, which starts the metadata
						// task for pendingItem.
						showDialog(PROGRESS_DIALOG);
					}
				}
				return true;
				
			case 11:	// pre-cache track
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Groups 11 and 12 both download cacheable, non-live tracks, through the bound
					// cache service or else a DOWNLOAD intent; 11 passes true and 12 passes false
					// as the third argument and AUTOPLAY extra.
					if (selected != null && selected.isCacheable() && !selected.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, true);
						}
						else {
							intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							if (intent != null) {
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selected.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				return true;
				
			case 12:	// pre-fetch track
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null && selected.isCacheable() && !selected.isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, false);
						}
						else {
							intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							if (intent != null) {
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selected.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				return true;
				
			case 13:	// remove from cache
				// Needs a bound cache service; without one, nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				return true;
				
			case 14:	// play selected track
				playTrack(position);
				return true;
				
			case 15:	// play next from selected track
				playTrack(position);
				return true;
				
			case 16:	// play track
				// Acts only when this row is the service's current track on this playlist, and
				// then sends the service's pause action.
				if (audioService != null && playlist != null && (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					if (intent != null) {
						startService(intent);
					}
				}
				return true;
				
			case 17:	// pause track
				// Same check as group 16, but sends the stop action.
				if (audioService != null && playlist != null && (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					if (intent != null) {
						startService(intent);
					}
				}
				return true;
				
			case 18:	// start at zero
				// When the row is the service's current track, playback seeks to zero and the
				// cache hit count is reset; otherwise only the hit count is reset, which needs the
				// cache service. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean inSamePlaylist = (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (inSamePlaylist) {
						// reset the current track's position to zero
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						updated = true;
						if (audioCacheService != null) {
							audioCacheService.setHits(playlist.getItemUri(position), 0);
						}
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setHits(playlist.getItemUri(position), 0);
							updated = true;
						}
					}
					if (updated) {
						BaseAdapter audioListAdapter = (BaseAdapter)getListAdapter();
						if (audioListAdapter != null) audioListAdapter.notifyDataSetChanged();
					}
				}
				return true;
				
			case 19:	// delete track
				if (playlist != null) {
					selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Deletes through the bound cache service, or else starts a DELETE intent
						// for the item's URI.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						}
						else {
							intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							if (intent != null) {
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Inflates the controls stub, wires the buttons, applies the theme and background, restores
	 * saved state and then picks the playlist source. With no manager task running, the playlist
	 * is built directly or loaded; with one running, only flags are set and the task's broadcast
	 * supplies the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated root has in its own layout.
			viewStub.setInflatedId(View.NO_ID);
			View inflatedView = viewStub.inflate();
			if (inflatedView != null) {
				TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
						// keep the default text color
					}
				}
			}
			else {
				viewStub.setVisibility(View.GONE);
			}
		}
		
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);

		// Resolved once; a later onCreate on the same instance keeps the value.
		if (activityIndex == -1) activityIndex = UiHelper.getThemeIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, activityIndex);
		}
		
		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = 
			(ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(
				backgroundImage,
				getResources(),
				R.drawable.audio98150_background_image);
		}
		
		View frosting = 
			findViewById(R.id.background_frosting);
		if (frosting != null) {
			int color = 2134061875;
			frosting.setBackgroundColor(color);
		}
		
		boolean needLoadFromDatabase = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info fetch was pending or the dialog was showing; the load below
			// then passes 0 instead of one day.
			needLoadFromDatabase = (pendingItem != null) ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum= savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts back the title text from before recreation.
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may autoplay, so recreating the activity does not restart playback.
		firstLoad = (savedInstanceState == null);
		
		// if no loader task is running, the playlist is loaded here
		if (!Audio98150_PlaylistManager.isLoadingOrExpanding(this)) {
			// When no expansion is needed, the playlist is built synchronously from the four
			// arrays and bound at once; otherwise the manager loads it and needRefreshAction keeps
			// the refresh item.
			playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98150_track_types, R.array.Audio98150_track_files);
			if (!playlistExpandable) {
				Playlist setPlaylist = new PlaylistExpander(this)
					.setPath("Audio98150" + "/" + "playlist_536383_524350_98150")
					.setSources(this, R.array.Audio98150_track_files, R.array.Audio98150_track_titles, R.array.Audio98150_track_descriptions, R.array.Audio98150_track_types)
					.setCreateMode(PlaylistCreateMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				playlist = setPlaylist;
				setupList(list);
			}
			else {
				needRefreshAction = true;
				long maxAge = (!showingTrackInfo && !needLoadFromDatabase) ? MILLISECONDS_IN_ONE_DAY : 0;
				loadPlaylist(maxAge);
			}
		}
		else {
			// A recreated activity keeps its saved flags; a fresh one recomputes them while the
			// manager's task is still running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.needsExpansion(this, R.array.Audio98150_track_types, R.array.Audio98150_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio98150_PlaylistManager.isExpanding(this)) {
				// Restarts the spinner for an expansion still in progress.
				showProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.attachLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		DisplayHelper.setupDisplay(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}	
	}

	/**
	 * Offers actions only for rows with a valid playlist index. Each item's id is the raw list
	 * position, which onContextItemSelected turns back into an index. The ringtone entry also
	 * needs telephony, while notification, alarm and share depend only on their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		AudioItem selectedItem;
		int groupId;
		int itemId;
		// menuInfo comes from the registered list view, so it is an AdapterContextMenuInfo.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				groupId = 6;
				itemId = info.position;
				int order = 0;
				menu.add(groupId, itemId, order, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (isTelephonyIdle()) {
					groupId = 1;
					itemId = info.position;
					int order = 0;
					menu.add(groupId, itemId, order, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				groupId = 2;
				itemId = info.position;
				int order = 0;
				menu.add(groupId, itemId, order, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				groupId = 3;
				itemId = info.position;
				int order = 0;
				menu.add(groupId, itemId, order, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				groupId = 4;
				itemId = info.position;
				int order = 0;
				menu.add(groupId, itemId, order, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Creates each dialog once: 0 is the about dialog, 2 is the track-info dialog whose OK and
	 * cancel listeners clear its flag, and 3 is the indeterminate progress dialog whose cancel
	 * listener stops the load. Each later show goes through onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog =
				new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener2(this))
					.setOnCancelListener(new ClearFlagOnCancelListener2(this))
					.create();
			break;
			
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			if (progressDialog != null) {
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadListener(this));							
			}
			dialog = progressDialog;
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The share provider receives an intent built now, so its text reflects the track at
	 * menu-creation time. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner request made before the menu existed is replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the pending item and the service reference, and removes the
	 * background drawables from the image view.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();

		AudioService destroyService = audioService;
				
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Negative indices are ignored; the default handling still runs.
		if (index >= 0) playTrack(index);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Shuffle items return false, so handling also continues through UiHelper and the superclass.
	 * Repeat items are handled only with a playlist, and the result short-circuits: true stops
	 * further handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				if (stopIntent != null) {
					startService(stopIntent);
				}
			}
			result = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved first so setupList restores it after the rebuilt
			// playlist arrives.
			savePosition();
			expandPlaylist();
			result = true;
			break;
		
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			result = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			else {
				result = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			else {
				result = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			else {
				result = false;
			}
			break;
		
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			// This toast is shown whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
			
		default:
			result = false;
			break;
		}

		return result || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		
		super.onPause();
		
		// Saves the scroll position and playlist state each time the screen leaves the foreground.
		savePosition();
		
		retainingConfig = false;
	}
	
	/**
	 * For dialog 2, each field shows its heading, line and text only when its value is non-empty,
	 * and a description scrolls the view after layout. For the progress dialog, it starts the
	 * metadata fetch for pendingItem: station metadata for live streams, asset or file metadata
	 * otherwise. With no pending item it posts the error runnable.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				ScrollView scrollView;
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					}
					else {
						titleText.setText(trackInfoTitle);
					}
				}
						
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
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
				else {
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
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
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
				else {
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
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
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
				else {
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
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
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
				else {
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
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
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
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToEndRunnable2(this, scrollView));
						}
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG) {
			AudioItem idItem = pendingItem;

			if (idItem != null) {
				// A stream whose URI equals lastBadHtml gets empty metadata at once instead of a
				// new fetch.
				if (idItem.isLiveStream()) {
					// stream: fetch the station metadata
					if (isStatusChanged(idItem.getUri())) {
						pendingItem = idItem;
						PlaybackHandler handler = new PlaybackHandler(this, idItem);
						ArtworkTask task = new ArtworkTask(handler);
						currentTask = task;
						task.execute(idItem.getUri());
					}
					else {
						TrackMetadata fromBad7 = TrackMetadata.empty();
						showTrackInfo(idItem, fromBad7);
					}
				}
				else {
					pendingItem = idItem;
					RemoteTrackInfoHandler handler = new RemoteTrackInfoHandler(this, idItem);
					if (idItem.isAsset()) {
						// read asset metadata
						AssetInfoTask task = new AssetInfoTask(handler);
						currentTask = task;
						AssetFileDescriptor descriptor;
						try {
							String relPath = idItem.getUri();
							String mediaFolder = playlist != null ? playlist.getFolder() : null;
							String fullPath = relPath;
							// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null
							// or empty folder uses the URI as is.
							if (mediaFolder != null && !"".equals(mediaFolder)) {
								fullPath = mediaFolder + "/" + relPath;
							}
							descriptor = getAssets().openFd(fullPath);
							task.execute(descriptor);
						}
						catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new StartTrackRunnable(this, idItem));
							}
						}
					}
					else {
						// read file metadata
						LocalMetadataTask task = new LocalMetadataTask(handler);
						currentTask = task;
						task.execute(idItem.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					uiHandler.post(new ShowErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes; unknown repeat
	 * modes check the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu submenu = modeItem.getSubMenu();
			if (submenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				int menuId = (playlistMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem = submenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu submenu = modeItem.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId = 0;
				switch (repeatMode) {
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					default:
						menuId = R.id.repeat_mode_off;
						break;
				}
				if (menuId != 0) {
					MenuItem menuItem = submenu.findItem(menuId);
					if (menuItem != null) {
						menuItem.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only manager-built playlists are refreshed: status EXPANDED expands again, SAVED reloads
		// with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Audio98150_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAge = MILLISECONDS_IN_ONE_DAY;
				loadPlaylist(maxAge);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys written here are the ones onCreate and onRestoreInstanceState read back; the
		// dialog scroll offset is saved only while track info is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to the service with the START action unless a bind is already done or requested, and
	 * registers each receiver only if it is not yet registered, matching the unregistering in
	 * onStop. updateSeekBar then runs with whatever service reference exists at this point.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), activityIndex);
		
		streamType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = 
				new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
				
			audioServiceReceiver = new Audio98150$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio98150$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, ringtoneFilter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = 
				new IntentFilter("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98150.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio98150$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, playlistFilter);
		}
		
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * refresh task, unbinds and unregisters everything onStart set up, clears the cached views so
	 * they are looked up again, and stops the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio98150_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		hideProgress();
	
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService ps = audioService;
	}
}
