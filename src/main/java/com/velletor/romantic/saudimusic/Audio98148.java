/*
 * Activity that lists the tracks named in string-array resources, drives an AudioService through
 * start-service intents and a binding, and mirrors the service's state in its playback controls.
 * The playlist is either built at once from the resources or, when it needs expansion, loaded or
 * expanded by the playlist manager service, whose results arrive through receivers registered in
 * onStart and removed in onStop. Shuffle and repeat modes live in shared preferences and are
 * copied to both the activity's and the service's playlists. Context menus offer ringtone, share,
 * cache and track-info actions; track info is fetched by async tasks behind dialog 3 and shown in
 * dialog 2.
 */
package com.velletor.romantic.saudimusic;

import android.app.Activity;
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

/**
 * This class lists the tracks of the playlist, lets the user play them
 * through the AudioService, and offers a refresh action for expandable
 * playlists.
 */
public class Audio98148 extends SherlockListActivity implements
		View.OnClickListener {
	static boolean debugEnabled = true;
	/**
	 * Static and shared by all instances; onCreate asks it whether the action bar's home button
	 * should act as up.
	 */
	private static HomeUpPolicy sStyler = new HomeUpPolicy();

	private Toast toast = null;
	private Audio98148$AudioServiceReceiver audioServiceReceiver;
	private Audio98148$SetRingtoneReceiver ringtoneReceiver;
	private Audio98148$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True only for a fresh creation, not a restored one; updateListAdapter uses it once to decide
	 * on auto-play and then clears it.
	 */
	boolean firstLoad;
	/**
	 * The playlist shown in the list; the playlist receiver replaces it after a load or expansion,
	 * and it can be null until then.
	 */
	Playlist playlist;
	AsyncLoader playlistLoader;
	private boolean playlistIsExpandable;
	boolean cacheBound;
	AudioCacheService cacheService;
	private CacheRefreshTask4 metadataTask;

	/**
	 * -1 means no theme index chosen yet; onCreate then takes it from UiHelper, and it selects the
	 * action bar theme in onCreate and onStart.
	 */
	int streamIndex = -1;
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * These flags gate both the context menu entries and their handlers; with the first three
	 * false, only track info and share are offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	/**
	 * Added to list positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int listOffset;
	private final Handler handler = new Handler();
	/**
	 * Drives the blinking of the current-time label used while paused, through startTimeBlink and
	 * stopTimeBlink.
	 */
	ControlsHelper progressHelper = new ControlsHelper(new BlinkRunnable4(this));

	/**
	 * Last text given to setTrackTitle; saved with the instance state so onCreate can put the
	 * title back after recreation.
	 */
	String statusText;
	AudioService audioService;
	/**
	 * serviceBound marks a bind request made by this activity; together with serviceConnected it
	 * keeps onStart and playTrack from binding twice, and onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBound = false;
	/**
	 * needRefreshAction decides whether the options menu keeps the refresh item; refreshPending
	 * records a spinner request made before that item existed and is applied in
	 * onCreateOptionsMenu.
	 */
	private boolean needRefreshAction;
	private boolean refreshPending;
	private MenuItem refreshItem;
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	private int lastRotation = -1;
	private boolean stateSaved;
	private PlayerType streamType = PlayerType.STREAM;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched; saved with the instance state so a recreated
	 * activity knows a fetch was under way.
	 */
	AudioItem pendingItem;
	boolean currentTimeHidden = false;
	boolean showingTrackInfo;
	AsyncLoader pendingTask;
	/**
	 * URL whose metadata last failed; hasNewHtml skips fetching again for it. Declared volatile so
	 * a write from another thread is seen by the main thread.
	 */
	volatile String lastBadHtml;
	/**
	 * The trackInfo fields hold the content of dialog 2; they are saved with the instance state so
	 * the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Kept in fields because unbindService must receive the same connection object that was given
	 * to bindService.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection2(this);
	private ServiceConnection serviceConnectionCache = new CacheServiceConnection4(this);
	Runnable progressUpdater = new ProgressUpdater5(this);

	/**
	 * Hands the playlist to the service and starts playing the track at the
	 * given position.
	 */
	void playTrack(int position) {
		// The index is set on the playlist before the service gets it, and the intent carries the
		// same index.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter's item at this position only serves as a check that a track exists there;
		// with no track or no service nothing is sent.
		AudioItem track = (AudioItem) getListAdapter().getItem(position);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", position);
			startService(serviceIntent);
			// Clearing the cached title view makes updateControls take the title from the service
			// again, since it only sets the title while this field is null.
			trackTitleView = null;
			// Without a connection, binding with the same intent connects to the started service;
			// when already connected the controls are refreshed at once.
			if (!serviceConnected) {
				serviceBound = true;
				bindService(serviceIntent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	private void showToast(String message) {
		// Reuses one Toast so each new message replaces the text of the previous one; null or
		// empty messages show nothing.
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

	private String getTypeName(int type) {
		String typeName;
		// Only the three RingtoneManager types have names; any other value throws
		// IllegalArgumentException, so callers must pass one of them.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setRingtone(int position, int ringtoneType) {
		// Checks storage, playlist, index and item in turn, each failure shown as a long toast,
		// then hands the item, the playlist's folder and the type to SetRingtoneService, whose
		// outcome comes back to the ringtone receiver.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Disallow setting streams as ringtones, or audio files on
					// phones without telephony hardware (i.e., WiFi-only tablets).
					if (item.isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 *
	 * @param maxAge The maximum age of the saved playlist in milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers with a loaded, not-loaded or error broadcast handled by the playlist
		// receiver; the file name is the same one savePlaylist and expandPlaylist use.
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.LOAD",
				null, this, Audio98148_PlaylistManager.class);
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
				"Audio98148_playlist.json");
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created on first use and afterwards only given the new playlist, so
			// the list keeps its adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio98148));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the scroll saved by savePosition; with nothing saved the list goes to
				// the first row at offset 0.
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-play runs once per fresh creation: track 0 starts if the service auto-plays, or
			// auto-plays new playlists and holds a different one. firstLoad is cleared only when a
			// playlist and the service are both present, so the check waits until both have
			// arrived.
			if (firstLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSameInstance(audioService.getPlaylist());
				if (audioService.isAutoPlay() || (audioService.isAutoPlayOnNewPlaylist() && !samePlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Compares by object identity (isSameInstance), and most control updates and both
		// receivers use this as their gate.
		return audioService != null && playlist != null
				&& playlist.isSameInstance(audioService.getPlaylist());
	}

	/**
	 * Returns whether the device has telephony hardware. Assumes it does if
	 * no TelephonyManager is available.
	 */
	private boolean isTelephonyAvailable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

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
				if (audioService != null) {
					// Play sends the activity's playlist again and starts at its current index, or
					// 0 without a playlist, with the same PLAYER_TYPE value onStart binds with.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent serviceIntent = new Intent(audioService
							.getPlayAction(), null, this,
							audioService.getClass());
					int currentTrack = playlist != null ? playlist
							.getCurrentIndex() : 0;
					serviceIntent.putExtra(
							"com.velletor.romantic.saudimusic.extra.TRACK_INDEX", currentTrack);
					serviceIntent.putExtra(
							"com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService
							.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService
							.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service holds another playlist or none, previous and next only move
				// this playlist's current index and redraw the list; nothing goes to the service.
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService
							.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService
							.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle.
				PlayOrder order = getShuffleMode();
				// Any mode other than SEQUENTIAL counts as shuffle here, so the toggle turns it
				// off.
				if (order == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Pressing repeat button cycles through three modes: off,
				// repeat track, and repeat all tracks.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Item IDs carry the list position set in onCreateContextMenu and group IDs the action;
		// listOffset turns the position into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				// Each case reports handled even when its feature flag is off, so a disabled item
				// is consumed rather than passed to the default handling.
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					int streamIndex = Audio98148.this.streamIndex;
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// When the item yields empty text, the theme's title is used instead,
							// as buildShareIntent does.
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
										UiHelper.getTitleFor(Audio98148.this,
												streamIndex));
							}
							sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlaying);
						} else {
							Toast.makeText(
									Audio98148.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio98148.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.isLiveStream();
						pendingItem = audioItem;
						// Dialog 3 is the progress dialog, and onPrepareDialog starts the fetch
						// from pendingItem, so it must be set before showDialog.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Groups 11 and 12 both download cacheable items that are not live streams and
					// differ only in the auto-play flag; without a bound cache service the request
					// goes as a DOWNLOAD intent to AudioCacheService instead.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(),
									false, true);
						} else {
							Intent cacheIntent = new Intent(
									"com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra(
									"com.velletor.romantic.saudimusic.extra.FROM_URI",
									audioItem.getUri());
							cacheIntent.putExtra(
									"com.velletor.romantic.saudimusic.extra.AUTOPLAY",
									true);
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(),
									false, false);
						} else {
							Intent cacheIntent = new Intent(
									"com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra(
									"com.velletor.romantic.saudimusic.extra.FROM_URI",
									audioItem.getUri());
							cacheIntent.putExtra(
									"com.velletor.romantic.saudimusic.extra.AUTOPLAY",
									false);
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs the bound cache service; without it the selection does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(position);
				handled = true;
				break;
			case 15:
				playTrack(position);
				handled = true;
				break;
			case 16:
				// Pause and stop (groups 16 and 17) act only when the chosen row is the current
				// track of the playlist the service holds.
				if (audioService != null && playlist != null) {
					if (playlist.isSameInstance(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService
								.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSameInstance(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService
								.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// Resets a cached item's hits to 0 and, for the current track of the service's
					// playlist, also seeks to the start; the list is redrawn only when one of
					// these happened.
					boolean clearPlayer = false;
					if (playlist.isSameInstance(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setHits(playlist.getItemUri(position), 0);
						}
						clearPlayer = true;
					} else if (cacheService != null) {
						cacheService.setHits(playlist.getItemUri(position), 0);
						clearPlayer = true;
					}
					if (clearPlayer) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deletes the cached file through the bound service, or through a DELETE
						// intent to AudioCacheService when unbound.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.velletor.romantic.saudimusic.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra(
									"com.velletor.romantic.saudimusic.extra.FROM_URI",
									audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		// Unhandled items, including any with ID -1, go to the default handling.
		return handled || super.onContextItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the media buttons into their stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own root ID instead of taking the stub's.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure is ignored and the label keeps its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons are looked up once and kept in the fields that updatePlayPauseButtons also fills
		// lazily.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}
		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		if (streamIndex == -1) {
			this.streamIndex = UiHelper.getThemeIndex(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setupActionBar(ab,
					false,
					sStyler.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, ab, streamIndex);
		}
		ListView listView = getListView();
		// The list's long-press menu is built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio98148_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		// Notes a track-info fetch or dialog being restored; it makes the load below ask for a
		// maximum age of 0.
		boolean trackInfoPending = false;
		// Restores the fields onSaveInstanceState wrote, under the same keys, and refills the
		// title label from StatusText.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start counts as first load, so a recreated activity does not auto-play.
		firstLoad = savedInstanceState == null;
		// While the manager is already loading or expanding, no new request is made and the
		// receivers pick up its result; expandability is recomputed only on a fresh start,
		// otherwise it came from the saved state.
		if (Audio98148_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistIsExpandable =
						Playlist.needsExpansion(this,
								R.array.Audio98148_track_types,
								R.array.Audio98148_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio98148_PlaylistManager.isExpanding(this)) {
				// Shows the spinner now, or marks it pending until onCreateOptionsMenu creates the
				// refresh item.
				showRefreshProgress();
			}
		} else {
			playlistIsExpandable =
					Playlist.needsExpansion(this,
					R.array.Audio98148_track_types,
					R.array.Audio98148_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old unless track info
				// is being restored.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A playlist that needs no expansion is built at once from the resource arrays
				// with the saved modes and shown straight away.
				playlist = new PlaylistExpander(this)
						.setPath("Audio98148/playlist_536383_524350_98148")
						.setSources(this,
								R.array.Audio98148_track_files,
								R.array.Audio98148_track_titles,
								R.array.Audio98148_track_descriptions,
								R.array.Audio98148_track_types)
						.setCreateMode(PlaylistCreateMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		DisplayHelper.setupDisplay(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// A ListView registered for context menus supplies an AdapterContextMenuInfo, so the cast
		// holds for menus from this list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Item IDs store the raw list position; onContextItemSelected adds listOffset
				// itself, so with offset 0 a long press on row 3 acts on playlist index 3.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony hardware, matching the check in setRingtone.
			if (ringtoneEnabled && isTelephonyAvailable()) {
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

	/**
	 * Creates the about dialog (ID 0), the track info dialog (ID 2) and the
	 * progress dialog shown while getting track info (ID 3). The track info
	 * content is filled in by onPrepareDialog().
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its text
			// fields and scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			AlertDialog infoDlg = alertBuilder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener(this))
					.setOnCancelListener(
							new DismissCancelListener(this))
					.create();
			dialog = infoDlg;
			break;
		case 3:
			ProgressDialog progDlg = new ProgressDialog(this);
			dialog = progDlg;
			progDlg.setMessage(getString(R.string.getting_track_info));
			progDlg.setIndeterminate(true);
			progDlg.setOnCancelListener(new CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent shareIntent;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built from the state at menu creation time.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item
						.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					shareIntent = buildShareIntent();
					sap.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a spinner request made before the
		// menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		AudioService svc = audioService;
		// Cancels a running track-info fetch and drops the item and service references.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both drawables are cleared so the view no longer holds the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		// With listOffset 0 a tap on row 2 plays playlist index 2; a negative sum is ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The scroll position is saved first so updateListAdapter can return to it once the
			// expanded playlist is shown.
			savePosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			// The shuffle items set the mode without a toast and leave handled false, so the item
			// also reaches UiHelper and the default handling.
			setShuffleMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
		}
		// Items not handled here go to UiHelper first, then to the default handling.
		return handled || UiHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		// The scroll position and playlist state are written to preferences whenever the activity
		// leaves the foreground.
		savePosition();
		stateSaved = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields; each optional section (heading, divider
		// line, text) shows only when its text is non-empty and is hidden otherwise.
		if (id == 2) {
			// Runs only while showingTrackInfo is set and the view from onCreateDialog exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						// An empty title shows a placeholder instead of hiding the row.
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue so it runs after the new text is
							// in place.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Starts the fetch for pendingItem: streams use ArtworkTask unless their URL last
			// failed, assets are read through an AssetFileDescriptor, other items use
			// LocalMetadataTask. The running task is kept in pendingTask so onDestroy can cancel
			// it.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.isLiveStream()) {
					// A stream whose URL last failed skips the fetch and shows its info with empty
					// metadata.
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						PlaybackListener listener = new PlaybackListener(this, item);
						ArtworkTask artworkTask = new ArtworkTask(listener);
						pendingTask = artworkTask;
						artworkTask.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					TaskComplete callback = new TaskComplete(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingTask = task;
						try {
							String filename = item.getUri();
							// Asset names are relative to the playlist folder: folder "music" and
							// uri "a.mp3" open "music/a.mp3", while a null or empty folder leaves
							// the uri alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && ! "".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							// On failure the fetch state is cleared and a ShowInfoRunnable for the
							// item is posted to the handler.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable(this, item));
							}
						}
					} else {
						LocalMetadataTask metadataTask = new LocalMetadataTask(callback);
						pendingTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, an error runnable is posted to the handler instead of
				// starting a fetch.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		PlayOrder order;
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entry for the saved shuffle mode; any mode but SEQUENTIAL
				// marks shuffle on.
				order = getShuffleMode();
				int itemId = order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				// An unexpected mode checks the off entry.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
				}
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, picks up what the manager did while stopped: EXPANDED expands
		// again, SAVED loads the saved file with the same maximum age onCreate uses, and other
		// statuses do nothing.
		if (playlistIsExpandable) {
			ActivityTracker.activityRestarted();
			PlaylistStatus status = Audio98148_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, when the list applies it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		stateSaved = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// pendingItem is stored only when set; onCreate treats its presence as a fetch under way.
		if (pendingItem != null)
			state.putParcelable("GettingTrackInfo", pendingItem);
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog shows; otherwise no scroll value is
		// written.
		if (showingTrackInfo && trackInfoView != null) {
			View contentView = trackInfoView.findViewById(R.id.scrollview);
			if (contentView != null) {
				trackInfoScrollY = contentView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), streamIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		// Binds only when no connection or bind request exists; onStop clears both flags, so each
		// start after a stop binds again.
		if (!serviceConnected && !serviceBound) {
			serviceBound = true;

			// Bind to the service without starting it.
			Intent serviceIntent = new Intent(
					"com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters and clears
		// them, pairing registration with the start and stop cycle.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio98148$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio98148$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio98148$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Runs even before the service connects; updateControls then only disables the seek bar.
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped while the manager is saving or expanding; an expansion started by expandPlaylist
		// asks for a save afterwards.
		if (playlistIsExpandable
				&& ! Audio98148_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbind when connected or when a bind is still pending; both flags are reset so the next
		// onStart binds again.
		if (serviceConnected || serviceBound) {
			unbindService(serviceConnection);
			serviceConnected = false;
			serviceBound = false;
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
		// The cached views are dropped so setTrackTitle and the time setters look them up again
		// after a restart.
		trackTitleView = null;
		seekBar = null;
		// Hides the spinner here because the receiver that would hide it is gone until onStart.
		hideRefreshProgress();
		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Saves the list's scroll position and the playlist's state.
	 */
	private void savePosition() {
		final ListView listView = getListView();
		int index;
		int top;

		index = listView.getFirstVisiblePosition();
		View childView = listView.getChildAt(0);
		// top is the first visible row's pixel offset, 0 for an empty list; updateListAdapter
		// restores both through setSelectionFromTop.
		top = childView == null ? 0 : childView.getTop();
		SharedPreferences prefs = this.getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes the preferences synchronously.
				editor.commit();
			}
		}
	}

	/**
	 * Builds the intent used by the share option in the menu.
	 */
	@SuppressWarnings("deprecation")
	private Intent buildShareIntent() {
		String nowPlaying = "";
		// Prefers what the service plays, adding the URI for live streams; without a current
		// service track it falls back to the playlist's current item, then to the theme's title
		// when the text is still empty.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService
					.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isLiveStream()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, UiHelper.getTitleFor(
					this, streamIndex));
		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return sendIntent;
	}

	/**
	 * Shows the progress indicator on the refresh action, or remembers to
	 * show it once the action exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Removes the progress indicator from the refresh action.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Cleared either way, so an earlier request is not applied when the menu is created later.
		refreshPending = false;
	}

	/**
	 * Updates the time and title after an activity restart or the reception of
	 * a broadcast indicating a state change, and starts the progress updater
	 * if appropriate.
	 */
	final void updateControls() {
		// Looked up on every call because onStop drops the cached seek bar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only while the service holds this playlist.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when no title view is cached;
					// playTrack and onStop clear it to force this.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// A position or duration of -1 shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Progress polling starts only while playing, with the updater posted 1000
						// ms later.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.SAVE",
				null, this, Audio98148_PlaylistManager.class);
		intent
				.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
						"Audio98148_playlist.json");
		// The playlist is handed over through the manager's static current-playlist slot, filled
		// before the save request is sent.
		Audio98148_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the playlist manager to expand the playlist with the tracks from
	 * the resources and save it afterwards.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98148.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio98148_PlaylistManager.class);
		// This expander gets no resource sources; the resource IDs travel in the intent below.
		PlaylistExpander expander = new PlaylistExpander(this)
				.setPath("Audio98148/playlist_536383_524350_98148")
				.setCreateMode(PlaylistCreateMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName());
		// If build returns null, a toast is shown and the list is refreshed with the existing
		// playlist.
		Playlist playlist = expander.build();
		if (playlist != null) {
			Audio98148_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio98148_track_files);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio98148_track_titles);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio98148_track_descriptions);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio98148_track_types);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME",
					"Audio98148_playlist.json");
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Sets the name of the current track in the label at the top of the screen.
	 *
	 * @param trackTitle The song name to set.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is updated even when the view is missing, so the text is still saved with the
		// instance state.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Cached title view; playTrack and onStop clear it, and a null value also makes updateControls
	 * take the title from the service.
	 */
	private TextView trackTitleView;

	/**
	 * Sets the total time label to the specified value.
	 *
	 * @param timeText The time text to set.
	 */
	private void setTotalTimeText(String timeText) {
		// The label is looked up on first use and cached.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Sets the current time label to the specified value.
	 *
	 * @param timeText The time text to set.
	 */
	final void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Builds the "listening to" text for an item.
	 *
	 * @param audioItem The item to describe.
	 * @return The now playing text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying;
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			// With a title the text is the title, then album and artist in parentheses when
			// present, then the URI for streams: title "A", artist "B" and no album give "A (B)".
			// Without a title the URI is used, or empty text.
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String audioTitle = audioItem.getTitle();
				String audioAlbum = audioItem.getAlbum();
				String audioArtist = audioItem.getArtist();
				// The title already leads the text, so it is not repeated in the parentheses.
				boolean haveAudioTitle = false;
				boolean haveAudioAlbum = (audioAlbum != null && audioAlbum
						.length() > 0);
				boolean haveAudioArtist = (audioArtist != null && audioArtist
						.length() > 0);
				if (haveAudioTitle || haveAudioAlbum || haveAudioArtist) {
					nowPlaying += " (";
					if (haveAudioTitle) {
						nowPlaying += audioTitle;
						if (haveAudioAlbum) {
							nowPlaying += ", " + audioAlbum;
						}
						if (haveAudioArtist) {
							nowPlaying += ", " + audioArtist;
						}
					} else if (haveAudioAlbum) {
						nowPlaying += audioAlbum;
						if (haveAudioArtist) {
							nowPlaying += ", " + audioArtist;
						}
					} else if (haveAudioArtist) {
						nowPlaying += audioArtist;
					}
					nowPlaying += ")";
				}
				if (audioItem.isLiveStream()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				nowPlaying = audioItem.getUri();
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = "";
				} else {
					nowPlaying = audioItem.getUri();
				}
			}
		} else {
			nowPlaying = "";
		}
		// The result is always wrapped in the listening_to string, even when the text is empty.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Gets the saved shuffle mode. Falls back to the playlist's mode, then
	 * the service's, then sequential.
	 *
	 * @return The shuffle order.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			// The preference defaults to SEQUENTIAL's name and valueOf never returns null, so the
			// fallbacks below run only without a preferences object; an unknown stored name throws
			// IllegalArgumentException.
			shuffleMode = PlayOrder.
				valueOf(prefs.getString("PLAYLIST_MODE",
								PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Gets the saved repeat mode. Falls back to the playlist's mode, then
	 * the service's, then off.
	 *
	 * @return The repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			// Same as in getShuffleMode: the default is OFF's name, valueOf never returns null,
			// and an unknown stored name throws.
			String name = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(name);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode but SHUFFLE shows the off icon.
			switch (shuffleMode) {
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

	@SuppressWarnings("deprecation")
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Choosing shuffle reshuffles the activity's playlist every time, even if it was
			// already shuffled.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = audioService == null ? null
				: audioService.getPlaylist();
		if (svcPlaylist != null) {
			svcPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || ! svcPlaylist.matches(playlist)) {
					// The service's playlist differs from the one shown, so
					// shuffle it separately.
					svcPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Persisted under PLAYLIST_MODE, the key getShuffleMode reads.
		SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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

	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The service gets the repeat mode directly, whereas shuffle is set on the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows the play or the pause button, depending on whether this
	 * activity's playlist is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service holds this playlist; in every other case
		// play shows, so another playlist playing leaves play visible here.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given URL differs from the last one whose
	 * metadata could not be read.
	 */
	boolean hasNewHtml(String url) {
		// A null URL counts as not new, so no fetch is started for it.
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Returns whether the cache service holds a file for the given URI.
	 */
	boolean isCached(String uri) {
		// Checks the file at the path the cache service gives for the URI; an unbound service or a
		// null or empty URI gives false.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands this activity's playlist to the service, keeping the service's
	 * current track if it belongs to the same playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.prepareComparison();
				if (!svcPlaylist.isSameInstance(playlist)) {
					// When the service holds a different playlist object whose contents do not
					// match, the service is left alone entirely.
					if (!svcPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = svcPlaylist.getCurrentIndex();
					// The service's index is kept only while it still points at the service's
					// current item; otherwise that item is looked up in newPlaylist (items are equal
					// by URI).
					if (index == -1 ||
							! svcPlaylist.getItem(index).isSameItem(
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
						} else {
							index = -1;
						}
					}
					// Example: the service's index 4 no longer points at its current item, which
					// is found at index 2 in newPlaylist, so newPlaylist moves to 2; a result of
					// -1 leaves newPlaylist's index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state before it is handed over.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	void updateIndicators() {
		// The indicators follow the saved modes rather than the playlist's own.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The label reads 0:00 even when no seek bar exists.
		setCurrentTimeText("0:00");
	}

	/**
	 * Starts blinking the current time while paused.
	 */
	void startTimeBlink() {
		if (progressHelper != null) {
			progressHelper.startBlinking();
		}
	}

	/**
	 * Stops blinking the current time and leaves it visible.
	 */
	void stopTimeBlink() {
		// Does nothing until the time view has been looked up, so the label is not forced visible
		// before then.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the track info fields from an item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// TrackMetadata.empty() is compared by identity. Real metadata adds the stream title to
		// the item title, separated by two line breaks (item "X", stream "Y" gives X, blank line,
		// Y), and fills the stream section, with a non-zero stream status shown as online.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, TrackMetadata result) {
		// Ends the fetch by clearing pendingTask and pendingItem, then posts the display to the
		// handler rather than running it inline.
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayItemRunnable(this, item, result));
		}
	}
}
