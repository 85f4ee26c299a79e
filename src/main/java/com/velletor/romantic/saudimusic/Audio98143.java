/*
 * Shows one fixed playlist as a list with player controls and keeps it in step with the
 * AudioService that actually plays it. onCreate either builds the playlist directly from resource
 * arrays or asks Audio98143_PlaylistManager to load or expand it; onStart binds the service and
 * registers three receivers, and onStop may save the playlist, then unbinds and unregisters them.
 * Playlist hand-over runs through isPlayingPlaylist, syncServicePlaylist and the service
 * connection, which compare playlists with matches and let the screen adopt the service's object
 * when they agree. Repeat mode and play order live in a shared preferences file, and the list
 * scroll position in the activity's own preferences. Track info uses two managed dialogs: 3 shows
 * progress while a task fetches data, and 2 shows the result held in the trackInfo fields.
 */
package com.velletor.romantic.saudimusic;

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
import android.content.res.AssetFileDescriptor;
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

/**
 * Displays a playlist.
 */
public class Audio98143 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean firstRun = true;

	/**
	 * Shared by every instance; onCreate asks it whether the home icon should act as up for the
	 * list screen.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	/** Receiver for broadcasts from the playlist manager */
	private Audio98143$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private AsyncLoader backgroundTask;

	/** View of the track info dialog */
	private View trackInfoView;

	/**
	 * Vertical scroll of the track-info text: captured in onSaveInstanceState while dialog 2 is
	 * open, restored in onCreate, reset to 0 whenever new info is filled in, and applied by
	 * Audio98143_ScrollToEndRunnable.
	 */
	int trackInfoScrollY;

	/**
	 * This and the five fields below feed dialog 2: setTrackInfo or the file callbacks fill them,
	 * onPrepareDialog shows each as a section and hides the section when the value is null or
	 * empty, and the bundle carries them across recreation.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/** Item whose track info is being fetched */
	AudioItem pendingItem;

	/** Task fetching the track info */
	AsyncLoader pendingTask;

	/** Last HTML string from which track info could not be parsed */
	volatile String lastBadHtml;

	/**
	 * True when Playlist.needsExpansion says the tracks must be built by the manager service; it
	 * decides whether onCreate loads, onRestart reloads or re-expands, and onStop saves the
	 * playlist.
	 */
	private boolean playlistIsExpandable;

	/** If the first track should be played once the list is shown */
	boolean needsSync;

	/** If the configuration is being retained */
	private boolean retainingConfig;

	/** Last saved state of the list */
	private Parcelable listState;

	/**
	 * The action-bar refresh item, kept only when needRefreshAction is set; while it is null the
	 * spinner cannot be shown and requests are deferred.
	 */
	private MenuItem refreshItem;

	/**
	 * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * start it; also carried in the bundle.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Whether the refresh item stays in the menu; set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while dialog 2 is open; set when it is shown and cleared by its OK and cancel
	 * listeners.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indices; nothing in this class assigns it, so it
	 * stays 0 and positions equal indices.
	 */
	private int listOffset;

	/**
	 * The screen's playlist; when the bound service holds a matching one, the connection replaces
	 * this with the service's object so both work on the same playlist.
	 */
	Playlist playlist;

	AsyncLoader playlistLoader;

	/**
	 * Looked up again in each updateSeekBar and nulled in onStop, so receivers must check it for
	 * null.
	 */
	SeekBar seekBar;

	/**
	 * Found lazily by setCurrentTime; stopBlinking does nothing until it has been found.
	 */
	TextView currentTimeView;

	private TextView totalTimeView;

	/**
	 * Cached view; playTrackAt and onStop null it so the next updateSeekBar rewrites the title
	 * from the service.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	/**
	 * Play and pause share one slot: updatePlayPauseButtons makes one visible and the other gone.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	/** The status text (usually a track name, could be an error) */
	String statusText;

	/** Actual Service which plays audio */
	AudioService audioService;

	/** Receiver for broadcasts from the AudioService */
	private Audio98143$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Set and cleared by the cache service connection.
	 */
	boolean cacheServiceBound;

	/** Actual Service that caches audio */
	AudioCacheService audioCacheService;

	/** Receiver for broadcasts from the SetRingtoneService */
	private Audio98143$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Theme index; -1 means not yet read, and onCreate then asks UiHelper for it.
	 */
	int styleId = -1;

	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single reused toast, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast = null;

	/**
	 * Together with bindingService, keeps onStart from binding twice and tells onStop that an
	 * unbind is due, whether or not the connection has arrived.
	 */
	boolean serviceBound = false;

	private boolean bindingService = false;

	/**
	 * This and the next four switches gate the context-menu entries and the share action; the
	 * class only reads their starting values.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareContextEnabled = true;

	private boolean shareActionEnabled = true;

	/**
	 * Serves as the blink phase toggled by Audio98143_TimeBlinkListener.
	 */
	boolean initialized = false;

	/**
	 * Built on the thread that creates the activity, which is the main thread, so runnables posted
	 * to it change dialogs there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;

	private ServiceConnection audioServiceConnection = new Audio98143_AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Audio98143_CacheServiceConnection(this);

	/**
	 * Given Audio98143_TimeBlinkListener as the runnable that flips the current-time text while
	 * playback is paused.
	 */
	ControlsHelper controlsHelper = new ControlsHelper(new Audio98143_TimeBlinkListener(this));

	/**
	 * Posted on the seek bar by updateSeekBar; it reposts itself every 1000 ms while the service
	 * plays.
	 */
	Runnable progressUpdater = new Audio98143_ProgressUpdater(this);

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds share text for an item: the title, then whichever of artist, album and year exist in
	 * parentheses separated by commas, then the uri when shareable, all wrapped in the
	 * listening_to string. For title Song, artist A and year 2001 with no album, the core is Song
	 * (A, 2001). A missing title falls back to the uri alone, and a null item or empty uri gives
	 * an empty core.
	 */
	private String describeItem(AudioItem audioItem) {
		String str = "";
		if (audioItem != null) {
			str = audioItem.getTitle();
			if (str != null && str.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					str += " (";
					if (hasArtist) {
						str += artist;
						if (hasAlbum) {
							str += ", " + album;
						}
						if (hasYear) {
							str += ", " + year;
						}
					} else if (hasAlbum) {
						str += album;
						if (hasYear) {
							str += ", " + year;
						}
					} else if (hasYear) {
						str += year;
					}
					str += ")";
				}
				if (audioItem.hasShareableUri()) {
					if (str.length() > 0) {
						str += " ";
					}
					str += audioItem.getUri();
				}
			} else {
				str = audioItem.getUri();
				if (str == null || str.length() <= 0) {
					str = "";
				} else {
					str = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, new Object[] { str });
	}

	/**
	 * Asks SetRingtoneService to install the track at index as the given sound type, passing the
	 * item, the playlist folder and the type. It needs mounted external storage, a playlist and an
	 * item at a valid index; live streams are refused, and a ringtone needs telephony while
	 * notification and alarm sounds do not. Each refusal shows a long toast naming the reason.
	 */
	private void setAsSound(int index, int soundType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem audioItem = this.playlist.isValidIndex(index) ? this.playlist.getItem(index) : null;
				if (audioItem != null) {
					if (audioItem.getPlayerType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										new Object[] { getSoundTypeName(soundType) }),
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra(
								"com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(soundType) }),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved Audio98143_playlist.json; maxAge is in milliseconds, so
	 * the 86400000L callers pass is 24 hours.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.action.LOAD", null, this, Audio98143_PlaylistManager.class);
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98143_playlist.json");
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Points the list at the current playlist, creating the adapter on first use, then restores
	 * the scroll position savePreferences stored. On a fresh start it also runs the pending
	 * auto-play check once the service is bound.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio98143));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				// Missing keys give index 0 and offset 0, which scrolls to the top.
				getListView().setSelectionFromTop(index, top);
			}
			// needsSync stays set until both a playlist and a bound service exist, so whichever of
			// this method and onServiceConnected first runs with both in place does the auto-play
			// check and clears the flag.
			if (this.needsSync && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				// Plays track 0 when the service auto-plays in general, or when it auto-plays new
				// playlists and its current playlist differs from this one.
				if (this.audioService.isAutoPlay() || (this.audioService.isAutoPlayOnNewPlaylist() && !samePlaylist)) {
					playTrackAt(0);
				}
				this.needsSync = false;
			}
		}
	}

	/**
	 * Lets the receivers in other files reach the private updateListAdapter.
	 */
	static void refreshList(Audio98143 audio, ListView listView) {
		audio.updateListAdapter(listView);
	}

	/**
	 * Fills the track info fields from the item and, if available, its
	 * Shoutcast metadata.
	 */
	static void setTrackInfo(Audio98143 audio, AudioItem item, TrackMetadata metadata) {
		// An identity check: metadata that equals TrackMetadata.empty() in content but is a
		// different object takes the first branch.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream title goes under the item title after a blank line, for example
			// Radio, a blank line, then Now Song.
			if (metadata.getStreamTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online when the stream status is non-zero and offline when it is
			// 0, then current and unique listeners, peak listeners, maximum listeners and bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blank on this path; file items get them from
		// Audio98143_FileInfoCallback instead.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item first, so a later cancel of dialog 3 finds nothing to
	 * cancel, then posts the dialog swap to the handler.
	 */
	private void showTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		this.pendingTask = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new Audio98143_ShowTrackInfoRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				return;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				return;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				return;
			}
		}
	}

	/**
	 * Applies the order to the screen's playlist and to the service's, saves it under
	 * PLAYLIST_MODE and toasts message when non-empty. Choosing SHUFFLE reshuffles right away.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		SharedPreferences.Editor edit;
		Playlist servicePlaylist = null;
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service's playlist is reshuffled only when it does not match the screen's; a
			// matching playlist is left to the shuffle above, so a shared object is not shuffled
			// twice.
			if (playOrder == PlayOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.matches(this.playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		// The same preferences file getPlaylistMode and getRepeatMode read; commit writes
		// synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", playOrder.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				return;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				return;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				return;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				return;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the screen's playlist, updates the icon, saves it under
	 * REPEAT_MODE and toasts message when non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		SharedPreferences.Editor edit;
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPreferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when playing is true and the service holds this screen's playlist;
	 * otherwise play shows, so playback of another playlist leaves this screen offering play.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		int showPause;
		if (playing && isPlayingPlaylist()) {
			showPause = 1;
		} else {
			showPause = 0;
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause != 0) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton == null) {
			return;
		}
		if (showPause != 0) {
			this.pauseButton.setVisibility(View.VISIBLE);
		} else {
			this.pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isStateLoggingOn() {
		return true;
	}

	/**
	 * True only with the cache service bound, a non-empty uri and an existing file at the path the
	 * service maps the uri to.
	 */
	static boolean isCached(Audio98143 audio, String uri) {
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for a null uri or for the url a stream load last failed on, which onPrepareDialog uses
	 * to skip fetching it again.
	 */
	private boolean isNotLastBadHtml(String uri) {
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	/**
	 * Plays the track at index through the service: marks it current, hands over the playlist,
	 * turns auto-play off and sends the play action with TRACK_INDEX. Starting the service as well
	 * as binding it keeps it running after onStop unbinds. A list adapter must already be set.
	 */
	private void playTrackAt(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		if (((AudioItem) getListAdapter().getItem(index)) != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", index);
			startService(intent);
			// Forces the next updateSeekBar to take the title from the service.
			this.trackTitleView = null;
			// When not yet bound, binds and returns; onServiceConnected then calls updateSeekBar.
			if (!this.serviceBound) {
				this.bindingService = true;
				bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	static void postTrackInfo(Audio98143 audio, AudioItem item, TrackMetadata metadata) {
		audio.showTrackInfo(item, metadata);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the track the
	 * service is currently on.
	 */
	static void syncServicePlaylist(Audio98143 audio, Playlist playlist) {
		// Without a bound service or a playlist nothing happens; a service holding no playlist
		// simply receives this one.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the screen's own playlist object, its index is
				// left alone and only the player state is copied.
				if (!servicePlaylist.isSameInstance(audio.playlist)) {
					// A different playlist that does not match stays in the service untouched.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service's index is unset or no longer points at the item being
					// played, the index comes from looking the current item up in the new
					// playlist; for example index 3 holding another item while the playing item
					// sits at 5 in the new playlist gives 5.
					if (index == -1 || !servicePlaylist.getItem(index).isSameItem(audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state onto the new playlist before it is handed
				// over.
				playlist.setPlayerState(audio.audioService.getPlayerState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refreshPlaylist();
		}
	}

	static void setPlayingButtons(Audio98143 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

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

	static boolean isPositionLoggingOn() {
		return false;
	}

	static boolean checkNotLastBadHtml(Audio98143 audio, String uri) {
		return audio.isNotLastBadHtml(uri);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	private void setTotalTime(String time) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(time);
		}
	}

	static boolean isTextLoggingOn() {
		return true;
	}

	static int clearTrackInfoScrollY(Audio98143 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String time) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}
	}

	static boolean isCacheLoggingOn() {
		return false;
	}

	static AudioItem clearPendingItem(Audio98143 audio) {
		audio.pendingItem = null;
		return null;
	}

	/**
	 * Requests a rebuild of the playlist from the track resource arrays by the manager. A base
	 * playlist with the saved play order and repeat mode is stored through the manager's static
	 * setCurrentPlaylist before the EXPAND intent goes out with the resource ids, the JSON file
	 * name and a save-after flag, and the refresh spinner starts. The playlist receiver stops the
	 * spinner on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio98143_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this).setPath("Audio98143/playlist_536383_524350_98143")
				.setCreateMode(PlaylistCreateMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expanded != null) {
			Audio98143_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98143_track_files);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98143_track_titles);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98143_track_descriptions);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98143_track_types);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98143_playlist.json");
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
			return;
		}
		// If the builder yields null, a toast reports it and the list is redrawn with the current
		// playlist.
		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		updateListAdapter(getListView());
	}

	/**
	 * statusText is set even when the view is missing, because the receivers compare it with the
	 * no-track string and the bundle saves it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	static AsyncLoader clearMetadataTask(Audio98143 audio) {
		audio.pendingTask = null;
		return null;
	}

	/**
	 * Preferences decide the mode: an absent key gives OFF, so the playlist and service fallbacks
	 * run only if getSharedPreferences returns null. A stored string that is not a RepeatMode name
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.velletor.romantic.saudimusic.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode != null) {
			return repeatMode;
		}
		if (this.playlist != null) {
			return this.playlist.getRepeatMode();
		}
		if (this.audioService != null) {
			return this.audioService.getRepeatMode();
		}
		return RepeatMode.OFF;
	}

	/**
	 * Same lookup for play order under PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.velletor.romantic.saudimusic.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			playOrder = PlayOrder.valueOf(sharedPreferences.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder != null) {
			return playOrder;
		}
		if (this.playlist != null) {
			return this.playlist.getPlayOrder();
		}
		if (this.audioService != null) {
			return this.audioService.getPlayOrder();
		}
		return PlayOrder.SEQUENTIAL;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, which updateListAdapter
	 * restores with setSelectionFromTop, plus the playlist's player state and current index. A
	 * list with no children saves offset 0.
	 */
	private void savePreferences() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlayerState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * The gate used across this screen and its receivers: true only when the service is bound and
	 * its playlist matches this screen's.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	static void stopBlinking(Audio98143 audio) {
		// Needs currentTimeView already found; the view is forced visible so a stop during the
		// hidden phase does not leave the time invisible.
		if (audio.controlsHelper != null && audio.currentTimeView != null) {
			audio.controlsHelper.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only a phone type of NONE means there is
		// none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the share intent for the current track.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		// Source order: the service's now-playing text plus a shareable uri when it has a current
		// track, else the description of the screen playlist's current item, else the app title
		// from UiHelper.
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				// The no-track placeholder is never shared as a title.
				if (!nowPlaying.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, new Object[] { nowPlaying });
				}
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasShareableUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + currentItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			shareText = describeItem(this.playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, new Object[] { UiHelper.getTitleFor(this, this.styleId) });
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", shareText);
		return intent;
	}

	private void showRefreshing() {
		// Replaces the refresh icon with the indeterminate progress layout; with no refresh item
		// yet, the request is remembered for onCreateOptionsMenu.
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenReady = false;
			return;
		}
		this.startProgressWhenReady = true;
	}

	static void resetSeekBar(Audio98143 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	final void hideRefreshing() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		// Also drops any deferred request.
		this.startProgressWhenReady = false;
	}

	final void updateSeekBar() {
		// Looks the bar up again on each call since onStop nulls it. When the service does not
		// play this playlist, the bar is disabled and the buttons are left as they are.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService == null || !isPlayingPlaylist()) {
				this.seekBar.setEnabled(false);
				return;
			}
			this.seekBar.setEnabled(true);
			if (this.audioService.hasCurrentTrack()) {
				// The max is the track duration in the same units getCurrentPosition and seekTo
				// use, so progress maps straight onto playback time.
				this.seekBar.setMax(this.audioService.getDuration());
				if (this.trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}
				int position = this.audioService.getCurrentPosition();
				// A position or duration of -1 shows as 0:00.
				if (position != -1) {
					this.seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				} else {
					this.seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration != -1) {
					setTotalTime(TimeFormatter.format(duration));
				} else {
					setTotalTime("0:00");
				}
				// Starts the one-second updater only while playing; it stops reposting once
				// playback stops.
				if (this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressUpdater, 1000);
				}
			} else {
				// Without a current track the bar stays enabled at 0.
				this.seekBar.setProgress(0);
			}
			// A new listener is installed on each call, replacing the previous one.
			this.seekBar.setOnSeekBarChangeListener(new Audio98143_SeekBarListener(this));
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		// The playlist travels through the manager's static setCurrentPlaylist rather than the
		// intent, and is set before startService.
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.action.SAVE", null, this, Audio98143_PlaylistManager.class);
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98143_playlist.json");
		Audio98143_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	static void startBlinking(Audio98143 audio) {
		if (audio.controlsHelper != null) {
			audio.controlsHelper.startBlinking();
		}
	}

	static void refreshModeIndicators(Audio98143 audio) {
		// Both icons are taken from preferences, not from the playlist.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio98143 audio) {
		audio.playTrackAt(0);
	}

	static boolean clearNeedsSync(Audio98143 audio) {
		audio.needsSync = false;
		return false;
	}

	static AsyncLoader clearPlaylistLoader(Audio98143 audio) {
		audio.playlistLoader = null;
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		ActivityTracker.activityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Play hands the screen's playlist to the service first, then plays its
					// current index, or 0 when the screen has no playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise only the screen's cursor moves and the rows are redrawn, and without a
				// playlist a toast shows.
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					return;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					return;
				default:
					return;
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// Item ids are list positions, as onCreateContextMenu adds them, so listOffset turns them
		// into playlist indices; the group id selects the action and unknown groups go to the
		// superclass. isCurrentTrack serves groups 16 to 18 and notifyList only group 18.
		boolean notifyList = true;
		boolean isCurrentTrack = false;
		int itemId = menuItem.getItemId();
		// An id of -1 goes straight to the superclass.
		if (itemId != -1) {
			itemId += this.listOffset;
			AudioItem audioItem;
			switch (menuItem.getGroupId()) {
			case 1:
				// Groups 1 to 3 re-check their switch, since the switches gate both building and
				// handling the menu.
				if (this.ringtoneEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Group 4 starts ACTION_SEND with the item's description as plain text, using the
				// app title when the description is empty.
				if (this.shareContextEnabled) {
					Intent intent = null;
					if (this.playlist != null) {
						audioItem = this.playlist.getItem(itemId);
						if (audioItem != null) {
							String description = describeItem(audioItem);
							if (description.length() == 0) {
								description = getString(R.string.listening_to, new Object[] { UiHelper.getTitleFor(this, this.styleId) });
							}
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", description);
							intent = shareIntent;
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
						break;
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						// Group 6 only records the item and opens dialog 3; onPrepareDialog starts
						// the fetch.
						audioItem.getPlayerType().isLiveStream();
						this.pendingItem = audioItem;
						showDialog(3);
						break;
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(itemId);
					// Groups 11 and 12 download only cacheable, non-live items, calling the bound
					// cache service directly or else sending a DOWNLOAD intent; they differ only
					// in passing true or false for autoplay in both paths.
					if (!(audioItem == null || !audioItem.isCacheable() || audioItem.getPlayerType().isLiveStream())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(itemId);
					if (!(audioItem == null || !audioItem.isCacheable() || audioItem.getPlayerType().isLiveStream())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling a download needs the bound cache service; without it nothing happens.
				if (!(this.playlist == null || this.audioCacheService == null)) {
					audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
						break;
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the item.
				playTrackAt(itemId);
				break;
			case 15:
				playTrackAt(itemId);
				break;
			case 16:
				if (!(this.audioService == null || this.playlist == null)) {
					// Pause and stop act only when the item is the current track of the playlist
					// the service plays.
					if (this.playlist.matches(this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(itemId)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
						break;
					}
				}
				break;
			case 17:
				if (!(this.audioService == null || this.playlist == null)) {
					if (this.playlist.matches(this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(itemId)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
						break;
					}
				}
				break;
			case 18:
				if (!(this.audioService == null || this.playlist == null)) {
					if (this.playlist.matches(this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(itemId)) {
							isCurrentTrack = true;
						} else {
							isCurrentTrack = false;
						}
					} else {
						isCurrentTrack = false;
					}
					// Group 18 resets the item's cache hits to 0, and for the current track also
					// refreshes the service, turns auto-play off and sets player type 0; the list
					// redraws unless the track was not current and no cache service is bound.
					if (isCurrentTrack) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						this.audioService.setPlayerType(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setHits(this.playlist.getItemUri(itemId), 0);
						}
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setHits(this.playlist.getItemUri(itemId), 0);
					} else {
						notifyList = false;
					}
					if (notifyList) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					audioItem = this.playlist.getItem(itemId);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							// Group 19 deletes the cached copy through the bound service or,
							// without it, through a DELETE intent.
							this.audioCacheService.deleteItem(audioItem.getUri());
							break;
						}
						Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
						startService(intent);
						break;
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle bundle) {
		// Builds the controls, restores saved state and gets a playlist. The controls come from a
		// ViewStub, and the buttons and both indicator boxes route their clicks to onClick.
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated controls' own ids, so findViewById below still finds play
			// and pause.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if (controls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure leaves the default title colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		if (this.styleId == -1) {
			this.styleId = UiHelper.getThemeIndex(this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			UiHelper.setupActionBar(supportActionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, supportActionBar, this.styleId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio98143_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour: alpha 0x7F, about half opacity, of grey 0x333333 over the background
			// image.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean showTrackInfo;
		if (bundle != null) {
			// A track-info fetch that was pending when the state was saved counts as showing, so
			// the load below passes max age 0.
			boolean wasShowing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			// The key must match the one onSaveInstanceState writes.
			this.lastBadHtml = bundle.getString("LastBad7Html");
			this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			showTrackInfo = this.pendingItem != null ? true : wasShowing;
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			showTrackInfo = false;
		}
		// Only a fresh start auto-plays; a recreated screen keeps whatever the service is doing.
		this.needsSync = bundle == null;
		// When the manager is idle, an expandable playlist is loaded from its JSON file with a max
		// age of one day, or 0 while track info is shown or pending; otherwise the playlist is
		// built at once from the resource arrays.
		if (!Audio98143_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistIsExpandable = Playlist.needsExpansion(this, R.array.Audio98143_track_types, R.array.Audio98143_track_files);
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				startPlaylistLoad(!this.showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
			} else {
				this.playlist = new PlaylistExpander(this).setPath("Audio98143/playlist_536383_524350_98143")
						.setSources(this, R.array.Audio98143_track_files, R.array.Audio98143_track_titles,
								R.array.Audio98143_track_descriptions, R.array.Audio98143_track_types)
						.setCreateMode(PlaylistCreateMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy, no playlist is built here; on a fresh start only the
			// flags are computed, and the spinner shows if it is expanding.
			if (bundle == null) {
				this.needRefreshAction = this.playlistIsExpandable = Playlist.needsExpansion(this, R.array.Audio98143_track_types, R.array.Audio98143_track_files);
			}
			if (Audio98143_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		DisplayHelper.setupDisplay(this);
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.rotation = defaultDisplay.getRotation();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		// Adds entries only for a valid playlist index. Each entry uses the list position as item
		// id and the group as action code, which onContextItemSelected reads back; the info entry
		// needs an item, and the ringtone entry also needs telephony.
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		int index = adapterContextMenuInfo.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			AudioItem audioItem = this.playlist.getItem(index);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && hasTelephony()) {
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareContextEnabled) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 the track info, whose view is kept in trackInfoView for
		// onPrepareDialog to fill, and 3 an indeterminate progress box whose cancel stops the
		// fetch.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Audio98143_TrackInfoOkListener(this)).setOnCancelListener(new Audio98143_TrackInfoCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio98143_ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share intent is built when the menu is created, so it describes the track playing at
		// that moment.
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareActionEnabled) {
			MenuItem findItem = menu.findItem(R.id.share);
			if (findItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) findItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested earlier
		// starts now that the item exists.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady) {
				showRefreshing();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Cancels any running track-info task and drops the background image drawables.
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Clicking a row plays it; negative indices are ignored.
		int index = this.listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Items left unhandled fall through to UiHelper and then the superclass; shuffle items do
		// so after applying the order, and repeat items do when there is no playlist.
		boolean handled;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position before the expansion rebuilds the list.
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		if (handled || UiHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Persists the list position and the playlist's state each time the screen leaves the
		// foreground.
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePreferences();
		this.retainingConfig = false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 is filled from the trackInfo fields; dialog 3 starts the fetch that later
		// replaces it with dialog 2.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The title shows a placeholder when empty; each of the five sections below is a
			// heading, a line and a text, all hidden when the value is null or empty.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(this.trackInfoTitle);
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
					// Returns early, so the scroll restore below runs only when a description is
					// shown.
					return;
				}
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(this.trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posted so the scroll runs after the new text has been laid out.
						scrollView.post(new Audio98143_ScrollToEndRunnable(this, scrollView));
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = this.pendingItem;
			if (audioItem != null) {
				// Live streams fetch stream info unless this url failed last time, in which case
				// empty metadata is shown at once.
				if (audioItem.getPlayerType().isLiveStream()) {
					if (isNotLastBadHtml(audioItem.getUri())) {
						this.pendingItem = audioItem;
						Audio98143_StreamInfoCallback streamInfoCallback = new Audio98143_StreamInfoCallback(this, audioItem);
						ArtworkTask artworkTask = new ArtworkTask(streamInfoCallback);
						this.pendingTask = artworkTask;
						artworkTask.execute(new String[] { audioItem.getUri() });
					} else {
						showTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					this.pendingItem = audioItem;
					Audio98143_FileInfoCallback fileInfoCallback = new Audio98143_FileInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(fileInfoCallback);
						this.pendingTask = assetInfoTask;
						try {
							String uri = audioItem.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// The asset path joins the playlist folder and the uri: folder music
							// and uri a.mp3 give music/a.mp3, and a null or empty folder gives
							// a.mp3.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							this.pendingTask = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler.post(new Audio98143_Bad1TrackInfoErrorPoster(this, audioItem));
							}
						}
					} else {
						LocalMetadataTask localMetadataTask = new LocalMetadataTask(fileInfoCallback);
						this.pendingTask = localMetadataTask;
						localMetadataTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else if (this.handler != null) {
				// With no pending item the progress dialog is closed with an error toast.
				this.handler.post(new Audio98143_BadTrackInfoErrorPoster(this));
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the saved play order and repeat mode.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int checkedId;
				switch (getRepeatMode()) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestart() {
		// Only for expandable playlists: an EXPANDED status from the manager leads to a fresh
		// expansion, SAVED to a load with a one-day max age, and any other status to nothing.
		super.onRestart();
		if (this.playlistIsExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Audio98143_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume, when the list view applies it once.
		this.listState = bundle.getParcelable("listState");
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the mark.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Keys here must match those onCreate and onRestoreInstanceState read.
		this.listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		bundle.putString("LastBad7Html", this.lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll is captured only while dialog 2 is open; otherwise no scroll key is written
		// and onCreate reads 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
		bundle.putString("StatusText", this.statusText);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// Binds the audio service and registers the three receivers, each guarded so a repeated
		// onStart does not register it twice; onStop undoes all of them.
		super.onStart();
		ActivityTracker.activityStarted(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), this.styleId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		// bindingService marks a request in flight, so a second onStart before the connection
		// arrives does not bind again.
		if (!this.serviceBound && !this.bindingService) {
			this.bindingService = true;
			bindService(new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class).putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0), this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio98143$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Audio98143$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98143.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio98143$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistFilter);
			}
		}
		// With no service connected yet this only disables the bar; onServiceConnected calls it
		// again.
		updateSeekBar();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		// Saves the playlist unless the manager is already saving or expanding it, then unbinds,
		// unregisters and drops cached views so the next onStart looks them up again.
		super.onStop();
		if (this.playlistIsExpandable && !Audio98143_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (this.backgroundTask != null) {
			this.backgroundTask.cancel(true);
			this.backgroundTask = null;
		}
		// Unbinds even when only a bind request is pending.
		if (this.serviceBound || this.bindingService) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindingService = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		// Clears both the spinner and any deferred spinner request.
		hideRefreshing();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Binds this screen to AudioService and reconciles its playlist with the one the service
	 * already holds.
	 */
	static final class Audio98143_AudioServiceConnection implements ServiceConnection {
		final Audio98143 activity;

		Audio98143_AudioServiceConnection(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must be a ServiceBinder from AudioService, or the casts fail.
			activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
			activity.serviceBound = true;
			// Refreshes the bar and buttons first; paused playback starts the time blinking.
			activity.updateSeekBar();
			if (activity.audioService.getPlayerState() == PlayerState.Paused) {
				Audio98143.startBlinking(activity);
			}
			if (activity.playlist != null && activity.audioService != null) {
				Playlist playlist = activity.audioService.getPlaylist();
				// An empty service takes this playlist; a matching one is adopted by the screen.
				if (playlist == null || playlist.size() == 0) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
					activity.audioService.applySettings(Audio98143.isCacheLoggingOn());
				} else if (activity.playlist.matches(playlist)) {
					// From here the screen and the service share one playlist object, and the
					// adapter is pointed at it.
					activity.playlist = playlist;
					activity.audioService.refreshPlaylist();
					activity.audioService.applySettings(Audio98143.isCacheLoggingOn());
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
				// Same auto-play check as updateListAdapter; whichever first sees both playlist
				// and service clears needsSync.
				if (activity.needsSync) {
					boolean samePlaylist = activity.playlist.matches(playlist);
					if (activity.audioService.isAutoPlay() || (activity.audioService.isAutoPlayOnNewPlaylist() && !samePlaylist)) {
						Audio98143.playFirstTrack(activity);
					}
					Audio98143.clearNeedsSync(activity);
				}
			}
			Audio98143.refreshModeIndicators(activity);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the bound flag changes; audioService keeps its last value.
			activity.serviceBound = false;
		}
	}

	/**
	 * Binds the cache service and loads this screen's cache file.
	 */
	static final class Audio98143_CacheServiceConnection implements ServiceConnection {
		final Audio98143 activity;

		Audio98143_CacheServiceConnection(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder must come from AudioCacheService; the cache file is loaded as soon as the
			// service is reached.
			activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			activity.cacheServiceBound = true;
			activity.audioCacheService.loadCache("Audio98143_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			activity.cacheServiceBound = false;
			// Losing the cache service also drops playlistLoader.
			Audio98143.clearPlaylistLoader(activity);
		}
	}

	/**
	 * Each run flips currentTimeView between shown and invisible, so repeated runs make it blink.
	 */
	static final class Audio98143_TimeBlinkListener implements Runnable {
		final Audio98143 activity;

		Audio98143_TimeBlinkListener(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			// initialized is the phase: false hides the text and flips to true, true shows it and
			// flips back.
			if (activity.currentTimeView != null) {
				activity.currentTimeView.setVisibility(activity.initialized ? View.VISIBLE : View.INVISIBLE);
				activity.initialized = !activity.initialized;
			}
		}
	}

	/**
	 * Moves the seek bar and the time text to the service's position, once a second while playing.
	 */
	static final class Audio98143_ProgressUpdater implements Runnable {
		final Audio98143 activity;

		Audio98143_ProgressUpdater(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			// Stops once the service or bar is gone, as after onStop nulls seekBar.
			if (activity.audioService != null && activity.seekBar != null) {
				int position = activity.audioService.getCurrentPosition();
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(position != -1 ? Audio98143.formatTime(position) : "0:00");
				// Reposts only while playing, so a pause or stop ends the loop.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			}
		}
	}

	/**
	 * Only user drags seek, and only while the service plays this playlist.
	 */
	static final class Audio98143_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		final Audio98143 activity;

		Audio98143_SeekBarListener(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && activity.audioService != null) {
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				// The time text follows the drag even when the seek itself is skipped.
				activity.setCurrentTime(Audio98143.formatTime(progress));
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Replaces dialog 3 with dialog 2 for the item, using the stream metadata.
	 */
	static final class Audio98143_ShowTrackInfoRunnable implements Runnable {
		final Audio98143 activity;
		final AudioItem item;
		final TrackMetadata metadata;

		Audio98143_ShowTrackInfoRunnable(Audio98143 activity, AudioItem item, TrackMetadata metadata) {
			this.activity = activity;
			this.item = item;
			this.metadata = metadata;
		}

		@Override
		public final void run() {
			// Uses removeDialog rather than dismiss, so dialog 3 is built afresh the next time it
			// is shown.
			activity.removeDialog(3);
			Audio98143.setTrackInfo(activity, item, metadata);
			Audio98143.clearTrackInfoScrollY(activity);
			activity.showingTrackInfo = true;
			activity.showDialog(2);
			Audio98143.checkNotLastBadHtml(activity, item.getUri());
		}
	}

	/**
	 * Passes a live stream's metadata on to the screen. Codes -3 and -1 record the url in
	 * lastBadHtml so it is not fetched again.
	 */
	static final class Audio98143_StreamInfoCallback implements PlaybackListener3 {
		final Audio98143 activity;
		final AudioItem item;

		Audio98143_StreamInfoCallback(Audio98143 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onStreamReady(TrackMetadata metadata) {
			// Goes through showTrackInfo, which clears the pending state and posts the dialog swap
			// to the handler.
			Audio98143.postTrackInfo(activity, item, metadata);
		}

		@Override
		public final void onLoadError(String url, int errorCode) {
			if (errorCode == -3 || errorCode == -1) {
				activity.lastBadHtml = url;
			}
		}
	}

	/**
	 * Closes dialog 3 and opens dialog 2 once a file's track info arrives. A null info blanks
	 * artist, album and year.
	 */
	static final class Audio98143_FileInfoCallback implements TrackInfoListener2 {
		final Audio98143 activity;
		final AudioItem item;

		Audio98143_FileInfoCallback(Audio98143 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onTrackInfoLoaded(TrackInfo trackInfo) {
			activity.removeDialog(3);
			Audio98143.clearPendingItem(activity);
			activity.trackInfoTitle = item.getTitle();
			// onPrepareDialog then hides the artist, album and year sections left empty here.
			activity.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
			activity.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
			activity.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.getDescription();
			Audio98143.clearTrackInfoScrollY(activity);
			activity.showingTrackInfo = true;
			Audio98143.clearMetadataTask(activity);
			activity.showDialog(2);
		}
	}

	/**
	 * Shows dialog 2 with only the item's title and description, for an asset that cannot be
	 * opened.
	 */
	static final class Audio98143_Bad1TrackInfoErrorPoster implements Runnable {
		final Audio98143 activity;
		final AudioItem item;

		Audio98143_Bad1TrackInfoErrorPoster(Audio98143 activity, AudioItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void run() {
			// Clears pending state before showing, so dialog 3's cancel listener has nothing left
			// to cancel.
			activity.removeDialog(3);
			Audio98143.clearPendingItem(activity);
			Audio98143.clearMetadataTask(activity);
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
			activity.trackInfoShoutcast = "";
			activity.trackInfoDescription = item.getDescription();
			Audio98143.clearTrackInfoScrollY(activity);
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
	}

	/**
	 * Closes dialog 3 and shows a long toast; dialog 2 is not opened.
	 */
	static final class Audio98143_BadTrackInfoErrorPoster implements Runnable {
		final Audio98143 activity;

		Audio98143_BadTrackInfoErrorPoster(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void run() {
			activity.removeDialog(3);
			Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancels the running track-info task. With no task, dialog 3 stays.
	 */
	static final class Audio98143_ProgressCancelListener implements DialogInterface.OnCancelListener {
		final Audio98143 activity;

		Audio98143_ProgressCancelListener(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			if (activity.pendingTask != null) {
				// Cancels with interruption allowed, clears the pending state and removes dialog 3
				// so it is rebuilt next time.
				activity.pendingTask.cancel(true);
				Audio98143.clearMetadataTask(activity);
				Audio98143.clearPendingItem(activity);
				activity.removeDialog(3);
			}
		}
	}

	/**
	 * Clears showingTrackInfo when the track-info dialog is cancelled.
	 */
	static final class Audio98143_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
		final Audio98143 activity;

		Audio98143_TrackInfoCancelListener(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			activity.showingTrackInfo = false;
		}
	}

	/**
	 * Clears showingTrackInfo when the track-info dialog's button is pressed.
	 */
	static final class Audio98143_TrackInfoOkListener implements DialogInterface.OnClickListener {
		final Audio98143 activity;

		Audio98143_TrackInfoOkListener(Audio98143 activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			activity.showingTrackInfo = false;
		}
	}

	/**
	 * Scrolls the track-info text to trackInfoScrollY, read when it runs.
	 */
	static final class Audio98143_ScrollToEndRunnable implements Runnable {
		final Audio98143 activity;
		final ScrollView view;

		Audio98143_ScrollToEndRunnable(Audio98143 activity, ScrollView view) {
			this.activity = activity;
			this.view = view;
		}

		@Override
		public final void run() {
			view.scrollTo(0, activity.trackInfoScrollY);
		}
	}
}
