/*
 * Runs a playlist screen: it obtains the playlist, either built from resource arrays or loaded and
 * expanded by the playlist manager service, lists it, binds to the audio service and mirrors
 * playback in the seek bar, title, buttons and shuffle and repeat indicators. Manager requests go
 * out as intents and come back as broadcasts that the receiver classes turn into calls on
 * package-private methods here; playback commands go to the audio service as intents. Repeat mode
 * and play order live in shared preferences and are pushed into both playlists. onStart binds and
 * registers receivers; onStop saves, unbinds and unregisters them.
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

/**
 * A class for playing songs from a playlist.
 */
public class Audio98141 extends SherlockListActivity implements View.OnClickListener {
	static boolean debugEnabled = true;
	/**
	 * Consulted once in onCreate to decide whether the action bar's home button acts as up.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; id 0 is the
	 * about dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Package-private so the receivers can move it directly; updateSeekBar looks it up again on
	 * each call and onStop clears it.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Nulled in onDestroy. Each use checks it for null first, except the prev and next paths,
	 * which rely on isPlayingPlaylist having done so.
	 */
	AudioService audioService;
	/**
	 * Read with bindRequestedFlag to decide whether playTrack must bind and whether onStop must
	 * unbind.
	 */
	boolean serviceBound = false;

	AudioCacheService cacheService;
	
	/**
	 * -1 means the theme has not been resolved; onCreate reads it once from UiHelper.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Track info dialog state. onSaveInstanceState writes these fields and onCreate reads them
	 * back, so an open dialog can be refilled after a restart.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched. It is set when Track info is chosen and cleared
	 * by describeItem or a failed asset open, and it is saved across restarts.
	 */
	AudioItem pendingItem;
	AsyncLoader metadataTask;
	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time and onStop
	 * unbinds even before the connection has reported back.
	 */
	private boolean bindRequestedFlag = false;
	
	// Feed description states
	volatile String lastHtml;
	private View trackInfoView;
	/**
	 * True only when onCreate ran without a saved bundle; updateListAdapter uses it once for the
	 * auto-play decision and then clears it.
	 */
	boolean firstLoad;
	/**
	 * True when the resource arrays need the playlist manager to expand them; onRestart and onStop
	 * act on the manager only in that case.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	/**
	 * The action bar refresh item, or null when the menu has not been built yet or has no refresh
	 * entry; showProgress and hideProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before refreshMenuItem existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps its refresh item; it is set only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to each list position to get a playlist index. Being private and never assigned, it
	 * stays 0, so positions and indices coincide.
	 */
	private int listOffset;
	
	// Rotation detector
	private int rotation = -1;
	
	// Context menu integration
	private boolean ringtoneEnabled = false;
	/**
	 * Together with ringtoneEnabled and alarmEnabled this starts false, so the three sound entries
	 * are neither added to the context menu nor acted on; sharing starts enabled.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Flag for whether the time view is shown.
	 */
	boolean timeViewShown = false;
	boolean cacheEnabled;
	
	// Progress updater
	private final Handler handler = new Handler();

	/**
	 * Both connections hold this activity; serviceConnection is the one bound in onStart and
	 * playTrack and unbound in onStop.
	 */
	private ServiceConnection serviceConnection = new AlternateAudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new AlternateAudioCacheConnection(this);
	
	/**
	 * Non-null only between onStart and onStop. A null field tells onStart to register the
	 * receiver and tells onStop there is nothing to unregister.
	 */
	private Audio98141$AudioServiceReceiver audioServiceReceiver;
	private Audio98141$SetRingtoneReceiver ringtoneReceiver;
	private Audio98141$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The playlist shown in the list. The playlist receiver replaces it after each load or
	 * expansion, and isPlayingPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	AsyncLoader playlistLoadTask;
	private ImageView backgroundImage;
	private CacheRefreshTask2 trackInfoTask;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no_track string, and
	 * it is saved so the title survives a restart.
	 */
	String statusText;
	
	/**
	 * Blinks the time view: startBlinking while paused, stopBlinking for the other states.
	 */
	ControlsHelper progressIndicator =
			new ControlsHelper(new AlternateVisibilityBlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new AlternateProgressUpdater(this);
	
	/**
	 * Builds the "listening to" line for an item. With a title it gives "Title (Album, Artist,
	 * Year)", leaving out empty parts and adding the URI when hasShareableUri() is set. For example title
	 * "Song", album "A", no artist, year "2001" gives "Song (A, 2001)". With no title, only the
	 * URI is used, and album, artist, year and hasShareableUri() are not consulted.
	 */
	private String describeTrack(final AudioItem item) {
		String album = "";
		String artist = "";
		String year = "";
		String trackName = "";
		
		boolean isAlbum;
		boolean isArtist;
		boolean isYear;
		
		String s;
		
		if (item != null) {
			s = item.getTitle();
			// Without a title the URI alone names the track, and without a URI the name stays
			// empty but is still wrapped in listening_to.
			if (s == null || s.length() <= 0) {
				s = item.getUri();
				if (s == null || s.length() <= 0) {
					trackName = "";
				} else {
					trackName = item.getUri();
				}
			} else {
				trackName = s;
				
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				
				isAlbum = album != null && album.length() > 0;
				isArtist = artist != null && artist.length() > 0;
				isYear = year != null && year.length() > 0;
				
				if (isAlbum || isArtist || isYear) {
					trackName += " (";
					
					// Parts are joined with ", " and the first present part leads, so album and
					// year without an artist give "A, 2001".
					if (isAlbum) {
						trackName += album;
						
						if (isArtist) {
							trackName += ", " + artist;
						}
						
						if (isYear) {
							trackName += ", " + year;
						}
					} else if (isArtist) {
						trackName += artist;
						
						if (isYear) {
							trackName += ", " + year;
						}
					} else if (isYear) {
						trackName += year;
					}
					
					trackName += ")";
				}
			
				if (item.hasShareableUri()) {
					// The separating space is added only when something precedes the URI.
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, trackName);
	}
	
	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
	 * first checks that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream and, for ringtones, that the device has telephony.
	 * Each failed check shows a long toast instead of starting the service.
	 */
	private void setAsSound(final int trackIndex, final int typeSet) {
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				// An invalid index leaves item null, which reaches the could-not-get-item toast
				// rather than an exception.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
					
				if (item != null) {
					if (item.isLiveStream()) {
						// Live stream -- cannot set as a ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(typeSet)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && typeSet == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", typeSet);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws IllegalArgumentException for any type other than the three
			// RingtoneManager ones, so the type must be valid even on the error paths.
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(typeSet)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds.
	 * onCreate passes one day or 0 and onRestart one day, and the result comes back through the
	 * playlist receiver.
	 */
	private void requestPlaylistLoad(final long maxAge) {
		final Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.action.LOAD", null, this, Audio98141_PlaylistManager.class);
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98141_playlist.json");
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Saves our track list position in our preferences.
	 */
	private void savePosition() {
		// Records the first visible row and its pixel offset from the list top, which
		// updateListAdapter restores with setSelectionFromTop; an empty list stores an offset of
		// 0.
		final int index = getListView().getFirstVisiblePosition();
	    final View view = getListView().getChildAt(0);
	    final int top = view == null ? 0 : view.getTop();

	    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    
	    if (prefs != null) {
	    	final SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putInt("listIndex", index);
	    		editor.putInt("listTop", top);
	    		// The player state and current index are stored only when a playlist exists.
	    		if (playlist != null) {
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	    		// commit writes the values before returning.
	    		editor.commit();
	    	}
	    }
	}
	
	/**
	 * Builds the plain-text share intent. With a current service track it uses the now-playing
	 * text plus any shareable URI. Otherwise it uses describeTrack on the activity playlist's
	 * current item. When neither yields text, it falls back to the theme title. For example,
	 * now-playing text equal to no_track with a non-shareable item gives an empty line, so the
	 * theme title is shared.
	 */
	private Intent createShareIntent() {
		String shareLine = "";
		String trackName;
		String uriName;
		AudioItem current;
		Intent intent;
		
		// Describe the track that is playing
		if (audioService != null && audioService.hasCurrentTrack()) {
			trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				shareLine = getString(R.string.listening_to, trackName);
			}
			current = audioService.getCurrentItem();
			if (current != null) {
				if (current.hasShareableUri()) {
					uriName = current.getUri();
					if (shareLine.length() > 0) {
						shareLine += " ";
					}
					shareLine += uriName;
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			current = playlist.getCurrentItem();
			shareLine = describeTrack(current);
		}
		if (shareLine.length() == 0) {
			// No track to describe, so share the theme name instead.
			shareLine = UiHelper.getTitleFor(this, themeId);
			shareLine = getString(R.string.listening_to, shareLine);
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareLine);
		
		return intent;
	}
	
	/**
	 * Swaps the refresh item for an indeterminate spinner. If the options menu has not been built
	 * yet, it records the request in startProgressWhenReady instead.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps the current playlist into it, then
	 * restores the scroll position saved by savePosition. On the first load with a bound service,
	 * it plays index 0 when the service auto-plays, or when it auto-plays new playlists and is not
	 * already on this one.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio98141));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}	
			}
		    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    if (prefs != null) {
			    // With nothing saved, both values default to 0 and the list opens at its top.
			    final int index = prefs.getInt("listIndex", 0);
			    final int top = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(index, top);
		    }

			if (firstLoad && playlist != null && audioService != null) {
				final boolean onThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isAutoPlay() || (audioService.isAutoPlayOnNewPlaylist() && !onThisPlaylist)) {
					final int currentIndex = 0;
					playTrack(currentIndex);
				}
				// Cleared only inside this branch, so if the service or playlist is still missing
				// on the first call, the auto-play decision waits for a later call.
				firstLoad = false;
			}
		}
	}

	/**
	 * Fills the track info fields from fetched metadata. With real metadata, the stream title goes
	 * after a blank line and a five-line stream report is built: status, current and unique
	 * listeners, peak, maximum and bitrate. With null or the empty marker, only the item title is
	 * used and the report is empty.
	 */
	void setTrackInfo(final AudioItem item, final TrackMetadata result) {
		// The empty marker is compared by reference, so only the instance returned by
		// TrackMetadata.empty() counts as empty.
		if (result != null && result != TrackMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (result.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(result.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(result.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(result.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when a cache service is bound, the URI is non-empty and the file the service maps
	 * it to exists; with no cache service every item reads as uncached.
	 */
	boolean isCachedFile(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Stops the blink and forces the time view visible so it is not left hidden mid-blink; before
	 * currentTimeView has been looked up it does nothing.
	 */
	void showProgressIndicator() {
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blink cycle used for the paused state.
	 */
	void hideProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.startBlinking();
		}
	}

	/**
	 * Looks the bar up again when needed, since onStop clears the field, then zeroes the bar and
	 * the clock.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Both indicators are driven from preferences rather than from the playlist object.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Also drops any deferred request, so a menu built later does not show a stale spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes the seek bar from the service. The bar is disabled unless this screen's playlist
	 * is the one in the service. With a current track it takes the duration as its max, shows the
	 * position and times, and treats -1 as 0:00. The bar is looked up on every call because onStop
	 * clears it, and the seek listener is reinstalled each time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		int progress;
		int maxProgress;
		int seekPosition;
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					maxProgress = audioService.getDuration();
					seekBar.setMax(maxProgress);
					
					// titleView is null after playTrack or onStop, which is when the new track's
					// title is filled in here.
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					seekPosition = audioService.getDuration();
					if (seekPosition != -1) {
						setTotalTime(TimeFormatter.format(seekPosition));
					} else {
						setTotalTime("0:00");
					}

					// Only a playing service schedules the next refresh one second ahead, so a
					// paused bar stays where it is.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// Just set the progress as 0%
					progress = 0;
					seekBar.setProgress(progress);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				
				// Refreshes the play and pause buttons from whether the service is playing.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Shows one of play and pause. Pause appears when asked for and this screen's playlist is the
	 * service's; otherwise play appears. For example, true while the service plays another
	 * playlist still shows play.
	 */
	void updatePlayPauseButtons(final boolean showPlayButton) {
		final boolean visiblePlay = showPlayButton && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visiblePlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
	
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visiblePlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True when the URI differs from lastHtml. A null URI gives false, and a null lastHtml makes
	 * any non-null URI new, so a first live-stream lookup always fetches.
	 */
	boolean isNewTrack(final String uri) {
		boolean result = false;
		
		if (uri != null) {
			result = !uri.equals(lastHtml);
		}
		
		return result;
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playOrder) {
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Counts a missing TelephonyManager as having telephony, so only a reported PHONE_TYPE_NONE
	 * hides and refuses the ringtone option.
	 */
	private boolean hasTelephony() {
	    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Applies a play order to the activity playlist, shuffling it for SHUFFLE, and then to the
	 * service's playlist. It then updates the icon, stores the order under PLAYLIST_MODE and shows
	 * an optional toast.
	 */
	private void setPlaylistMode(final PlayOrder playOrder, final String toastText) {
		Playlist audioPlaylist = null;
		
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// A service playlist that matches the activity's is not shuffled a second time; a
				// different one, or any one when the activity has none, is.
				if (playlist != null) {
					if (!audioPlaylist.matches(playlist)) {
						audioPlaylist.shuffle();
					}
				} else {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
			
		// Play order and repeat mode are read and written only in this preferences file, which
		// getPlaylistMode and getRepeatMode read back.
		final SharedPreferences podcastPrefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
	    if (podcastPrefs != null) {
			final SharedPreferences.Editor editor = podcastPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
	    }
		// Menu selections pass null and get no toast, while the on-screen toggles pass a message.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Reads the repeat mode from preferences, defaulting to OFF. valueOf never returns null, so
	 * the playlist, service and OFF fallbacks run only when no preferences object is returned. A
	 * stored name that is not a RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences podcastPrefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		
	    if (podcastPrefs != null) {
	    	repeatMode = RepeatMode.valueOf(podcastPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	
	/**
	 * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL, with the
	 * fallbacks likewise reached only without a preferences object.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		final SharedPreferences podcastPrefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		
	    if (podcastPrefs != null) {
	    	playOrder = PlayOrder.valueOf(podcastPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	    }
	    if (playOrder == null) {
	    	if (playlist != null) {
	    		playOrder = playlist.getPlayOrder();
	    	} else if (audioService != null) {
	    		playOrder = audioService.getPlayOrder();
	    	} else {
	    		playOrder = PlayOrder.SEQUENTIAL;
	    	}
	    }
		
		return playOrder;
	}
	
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service and the activity playlist, updates the icon and stores it under
	 * REPEAT_MODE. That stored value is what getRepeatMode and the playlist receiver apply to
	 * later playlists.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String toastText) {
		final SharedPreferences podcastPrefs = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
			
	    if (podcastPrefs != null) {
			final SharedPreferences.Editor editor = podcastPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
	    }
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Plays one playlist index. It marks the index as current, hands the whole playlist to the
	 * service, turns auto-play off and sends the play action with TRACK_INDEX. If the service is
	 * not yet bound, it also binds with the same intent; otherwise the seek bar is refreshed at
	 * once.
	 */
	void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		// The track is read from the list adapter, which holds the same playlist, so the index
		// must fall within the adapter's range.
		final AudioItem audioItem =
				(AudioItem) getListAdapter().getItem(trackIndex);
		// With no service, nothing is sent, although the playlist's current index has already
		// moved.
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			final Intent intent =
					new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
			intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing titleView makes the next updateSeekBar fill in the new track's title.
			this.titleView = null;
			
			if (!serviceBound) {
				bindRequestedFlag = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Reconciles the activity playlist with the service's. When the service holds a different
	 * object with matching contents, the playing item becomes current in the activity playlist and
	 * the player state is copied. When the contents differ, it returns without touching the
	 * service. In the other cases the activity playlist then replaces the service's.
	 */
	void syncPlaylist(final Playlist activityPlaylist) {
		if (audioService != null && activityPlaylist != null) {
			final Playlist newPlaylist = audioService.getPlaylist();
			if (newPlaylist != null) {
				Playlist.prepareComparison();
				if (!newPlaylist.isSameInstance(playlist)) {
					if (newPlaylist.matches(activityPlaylist)) {
						int currentIndex = newPlaylist.getCurrentIndex();
						AudioItem currentItem = null;
						// The service index is trusted only when it points at the item actually
						// playing. For example, service index 3 while the playing item sits at
						// position 5 of the activity list makes 5 current; a -1 from indexOf is
						// rejected by isValidIndex and keeps the old index.
						if (currentIndex == -1 
								|| !newPlaylist.getItem(currentIndex).isSameItem(audioService.getCurrentItem())) {
							currentItem = audioService.getCurrentItem();
							if (currentItem != null) {
								currentIndex = activityPlaylist.indexOf(currentItem);
							} else {
								currentIndex = -1;
							}
						}
						if (activityPlaylist.isValidIndex(currentIndex)) {
							activityPlaylist.setCurrentIndex(currentIndex);
						}
					} else {
						// The service holds another playlist.
						return;
					}	
				}
				activityPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(activityPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * True only when both playlists exist and match; the receivers use it to ignore broadcasts
	 * about other playlists.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Reuses one Toast, so quick repeated toggles replace the text instead of queueing more
	 * toasts.
	 */
	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private String getTypeLabel(final int typeSet) {
		String typeLabel = null;
		
		switch (typeSet) {
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + typeSet);
		}
			
		return typeLabel;
	}
	
	/**
	 * The view is looked up on first use and cached.
	 */
	private void setTotalTime(final String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}
	
	/**
	 * Package-private for the receivers; like setTotalTime, it looks the view up lazily and
	 * ignores layouts without it.
	 */
	final void setCurrentTime(final String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
	
	/**
	 * Builds a fresh playlist for the bundled path with the stored play order and repeat mode and
	 * publishes it as the manager's current playlist. It then asks the manager to expand it from
	 * the four resource arrays and save the result to the playlist file. The playlist receiver
	 * handles the answer and hides the spinner shown here. If build returns null, a toast appears
	 * and the list is rebuilt from the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio98141_PlaylistManager.class);
		final Playlist playlist = new PlaylistExpander(this)
				.setPath("Audio98141/playlist_536383_524350_98141")
				.setCreateMode(PlaylistCreateMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			// Published before the service is started, so it is in place by the time the request
			// is handled.
			Audio98141_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio98141_track_files);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio98141_track_titles);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio98141_track_descriptions);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio98141_track_types);
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98141_playlist.json");
			intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
				
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Stores the text in statusText even when there is no title view, because the receivers
	 * compare against statusText and onSaveInstanceState saves it.
	 */
	final void setTrackTitle(final String trackTitle) {
		statusText = trackTitle;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(trackTitle);
		}
	}
	
	/**
	 * Publishes the activity playlist to the manager and asks it to save to the same file that
	 * requestPlaylistLoad and expandPlaylist use.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.action.SAVE", null, this, Audio98141_PlaylistManager.class);
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98141_playlist.json");
		Audio98141_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.activityBackPressed(this);
		
		super.onBackPressed();
	}
	
	/**
	 * Routes the control buttons. Play hands the activity playlist to the service and plays its
	 * current index, or 0 with no playlist, while pause and stop just send actions. Prev and next
	 * go to the service only while it plays this playlist; otherwise they move the local
	 * playlist's cursor and redraw the list. The shuffle box alternates sequential and shuffle,
	 * and the repeat box cycles off, one track, all tracks, off.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			AudioService audioService;
			
			switch (v.getId()) {
				case R.id.play:
					audioService = this.audioService;
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						
						final Intent intent = new Intent(audioService.getPlayAction(),
															null, this,
															audioService.getClass());
						intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
						startService(intent);
					}
					break;
				case R.id.pause:
					audioService = this.audioService;
					if (audioService != null) {
						final Intent intent = new Intent(audioService.getPauseAction(),
															null, this,
															audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					audioService = this.audioService;
					if (audioService != null) {
						final Intent intent = new Intent(audioService.getStopAction(),
															null, this,
															audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist()) {
						audioService = this.audioService;
						// isPlayingPlaylist has just established that audioService is non-null.
						final Intent intent = new Intent(audioService.getPreviousAction(),
															null, this,
															audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						
						final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						audioService = this.audioService;
						final Intent intent = new Intent(audioService.getNextAction(),
															null, this,
															audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						
						final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box: 
					// Any order other than SEQUENTIAL toggles back to sequential.
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
						setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box: {
						RepeatMode repeatMode = getRepeatMode();
						switch (repeatMode) {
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
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Dispatches context menu choices by group id. The item id carries the list position, and
	 * adding listOffset turns it into a playlist index. Groups 1 to 4 and 6 match the entries
	 * onCreateContextMenu adds; 11 to 19 cover caching and playback. An id of -1 or an unknown
	 * group goes to the superclass; handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		final int itemId = item.getItemId();
		if (itemId != -1) {
			final int index = listOffset + itemId;
		
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						// Shares a description of the long-pressed row rather than the track that
						// is playing.
						Intent intent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String trackName = describeTrack(audioItem);
								
								if (trackName.length() == 0) {
									trackName = UiHelper.getTitleFor(this, themeId);
									trackName = getString(R.string.listening_to, trackName);
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackName);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6: // Track info
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioItem.isLiveStream();
							// Stored before showDialog because onPrepareDialog reads pendingItem
							// to start the metadata fetch.
							pendingItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				case 11: // Cache and play
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						// Live streams and non-cacheable items are ignored without a message.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.isLiveStream()) {
							// A bound cache service gets the download request directly. Otherwise
							// a DOWNLOAD intent starts the service, with AUTOPLAY true for
							// cache-and-play and false for cache-only.
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // Cache only
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // Cancel download
					// Cancelling needs a bound cache service; without one nothing happens.
					if (playlist != null && cacheService != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // Play
					playTrack(index);
					break;
				case 15: // Play
					playTrack(index);
					break;
				case 16: // Pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the row that is current in the playlist the
						// service is playing; other rows are ignored.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18: // Start from beginning
					if (audioService != null && playlist != null) {
						// For the current track of the service's playlist, this seeks to 0 and
						// resets its cache hit count. For any other row only the hit count is
						// reset, and only with a bound cache service. The list is redrawn when
						// either happened.
						boolean playlistChanged = false;
						boolean onActivityPlaylist = playlist.matches(audioService.getPlaylist());
						if (onActivityPlaylist && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setHits(playlist.getItemUri(index), 0);
							}
							playlistChanged = true;
						} else if (cacheService != null) {
							cacheService.setHits(playlist.getItemUri(index), 0);
							playlistChanged = true;
						}
						if (playlistChanged) {
							final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete from cache
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// Unlike the download cases, deletion has no cacheable or live-stream
							// check; without a bound service it goes through a DELETE intent.
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								final Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	/**
	 * Inflates the layout and control stub, wires click listeners, applies the theme and
	 * background, and restores dialog and title state from the bundle before obtaining a playlist.
	 * When the manager is idle, an expandable playlist is requested from the saved file and any
	 * other is built from the resource arrays. When the manager is busy, it recomputes
	 * expandability only on a fresh start and shows the spinner during an expansion.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id instead of replacing it.
			musicStub.setInflatedId(View.NO_ID);
			View musicControls = musicStub.inflate();
			if (musicControls == null) {
				musicStub.setVisibility(View.GONE);
			} else {
				// Customize the text color of the track title
				TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
				if (titleView != null) {
					// A parse failure leaves the layout's own title color in place.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Ignore
					}
				}
			}
		}
		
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button =  (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = UiHelper.getThemeIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio98141_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Half-transparent gray (alpha 0x7F) laid over the background image.
			frostingView.setBackgroundColor(0x7F333333);
		}
		
			if (savedInstanceState != null) {
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				lastHtml = savedInstanceState.getString("LastBad7Html");
				
				pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null) {
					// Restores the title shown before the restart, including a blank or no_track
					// text.
					setTrackTitle(statusText);
				}
				startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}
			
			// Only a start without a saved bundle runs updateListAdapter's one-time auto-play
			// check.
			firstLoad = savedInstanceState == null;
			if (!Audio98141_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistExpandable = Playlist.needsExpansion(this,
						R.array.Audio98141_track_types,
						R.array.Audio98141_track_files);
				if (playlistExpandable) {
					needRefreshAction = true;
					// Only re-load if we're not showing track info and not
					// pending track info.
					final boolean forceRefresh = !showingTrackInfo && pendingItem == null;
					// 86400000 ms is one day. A restored pending item or open info dialog makes
					// the age limit 0 instead.
					requestPlaylistLoad(forceRefresh ? 86400000L : 0L);
				} else {
					playlist = new PlaylistExpander(this).setPath("Audio98141/playlist_536383_524350_98141")
							.setSources(this,
										R.array.Audio98141_track_files,
										R.array.Audio98141_track_titles,
										R.array.Audio98141_track_descriptions,
										R.array.Audio98141_track_types)
							.setCreateMode(PlaylistCreateMode.AUTOMATIC)
							.setPlayOrder(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setOwner(getClass().getName())
							.build();

					updateListAdapter(listView);
				}
			} else {
				// After a restart the restored bundle already carries these flags, so they are
				// computed here only on a fresh start.
				if (savedInstanceState == null) {
					needRefreshAction = playlistExpandable = Playlist.needsExpansion(this,
							R.array.Audio98141_track_types,
							R.array.Audio98141_track_files);
				}
				if (Audio98141_PlaylistManager.isExpanding(this)) {
					showProgress();
				}
			}
		
		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		DisplayHelper.setupDisplay(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Builds a row's menu only for a valid playlist index. Each entry uses the list position as
	 * its item id and a group id that onContextItemSelected switches on. Ringtone additionally
	 * requires telephony, and a row whose item is null gets a generic header and no track-info
	 * entry.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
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
	 * Creates dialogs by id. 0 is the about box, TRACK_INFO_DIALOG inflates the view that
	 * onPrepareDialog fills, and TRACK_INFO_PROGRESS_DIALOG is an indeterminate spinner whose
	 * cancel goes to CancelTaskOnCancelListener.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its rows
				// and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
					.setOnCancelListener(new PlaybackCancelListener(this))
					.create();
				break;
			case TRACK_INFO_PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
 	}

	/**
	 * The menu that appears when the user presses "MENU".
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates the list menu, giving the share provider an intent built now, so it describes
		// the track at menu creation, and then the default menu. The refresh item is kept only
		// when needRefreshAction is set, and a spinner requested before the menu existed is
		// applied here.
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}	
		} else {
			menu.removeItem(R.id.share);	
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
			
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running metadata fetch, forgets the pending item and the service, and drops
		// the background drawables.
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();
		
		AudioService audioService = this.audioService;

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the tapped row; since listOffset stays 0, the index equals the row position.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		final int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);	
		}
	
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handles this screen's menu items, and anything not marked handled goes on to UiHelper and
	 * then to the superclass. The shuffle items apply the mode but leave result false, so they
	 * still pass on. The repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent =
							new Intent(audioService.getStopAction(),
										null, this,
										audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter restores it after the
				// expanded playlist replaces the list.
				savePosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				{
					if (playlist != null) {
						AudioService audioService = this.audioService;
					}	
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					result = true;
				}
			break;
			default:
				break;
		}
		
		if (result) {
			return result;
		}
		
		if (UiHelper.handleOptionsItem(this, item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		
		super.onPause();
		
		// Saving here keeps the scroll position that updateListAdapter restores on the next load.
		savePosition();
		
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog, it fills each row from the trackInfo fields and hides the heading, rule
	 * and text of any empty one. For the progress dialog, it starts fetching metadata for
	 * pendingItem. Live streams fetch only for a new URI and otherwise show empty metadata at
	 * once. Assets are opened from the playlist folder in the APK assets, other items are read by
	 * URI, and a missing pending item posts an error.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		AudioItem item;
		AsyncLoader task;
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView;
					textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title falls back to the track_has_no_title string.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View titleHeading = trackInfoView.findViewById(R.id.artist_heading);
					View titleLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleHeading = trackInfoView.findViewById(R.id.album_heading);
					titleLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleHeading = trackInfoView.findViewById(R.id.year_heading);
					titleLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					titleLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleHeading = trackInfoView.findViewById(R.id.description_heading);
					titleLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.VISIBLE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scroll =
									(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroll != null) {
								// Posted to the scroll view's queue, so it runs after the current
								// layout pass.
								scroll.post(new ScrollToPositionRunnable(this, scroll));
							}
						}
					} else {
						if (titleHeading != null) {
							titleHeading.setVisibility(View.GONE);
						}
						if (titleLine != null) {
							titleLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == TRACK_INFO_PROGRESS_DIALOG) {
			item = pendingItem;
			if (item != null) {
				if (item.isLiveStream()) {
					// A URI equal to lastHtml skips the network fetch and goes straight to
					// describeItem with empty metadata.
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						task = new ArtworkTask(new AudioErrorListener(this, item));
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						describeItem(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					final TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						// Asset file
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
						metadataTask = assetTask;
						try {
							String assetName = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// A null or empty folder leaves the bare URI; folder "a" with URI
							// "b.mp3" gives "a/b.mp3".
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;	
							}
							// openFd throws IOException when the asset cannot be opened, which the
							// catch turns into a cleared fetch and a posted reset.
							AssetFileDescriptor fd = getAssets().openFd(assetName);
							assetTask.execute(fd);
						} catch (IOException ex) {
							ex.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ResetAndShowRunnable(this, item));
							}
						}
					} else {
						LocalMetadataTask localTask = new LocalMetadataTask(trackInfoCallback);
						metadataTask = localTask;
						localTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Called when metadata arrives. It clears the fetch state and posts TrackReadyTask to the
	 * handler, so the follow-up runs on the main thread's queue whatever thread the callback came
	 * from.
	 */
	void describeItem(final AudioItem item, final TrackMetadata result) {
		metadataTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new TrackReadyTask(this, item, result));
		}
	}
	
	/**
	 * Each time the menu opens, checks the submenu entries for the stored play order and repeat
	 * mode. Any order other than SEQUENTIAL checks shuffle-on, and an unexpected repeat mode
	 * checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				final MenuItem shuffle = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffle != null) {
					shuffle.setChecked(true);
				}
			}
		}	
		final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem repeat = repeatMenu.findItem(repeatItemId);
				if (repeat != null) {
					repeat.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, resumes from the manager's last recorded status. EXPANDED
	 * expands again, SAVED reloads the file with a one-day age limit, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
		}
	
		if (playlistExpandable) {
			PlaylistStatus status = Audio98141_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAge = 86400000L;
				requestPlaylistLoad(maxAge);
			}
		}	
	}
	
	/**
	 * The list state is held in listState until onResume, when the list view exists and applies
	 * it.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// restore listview state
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
	@SuppressWarnings("deprecation") 
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
	
		return super.onRetainNonConfigurationInstance();
	}
		
	/**
	 * Saves the list scroll plus the track info, title and spinner state under the keys onCreate
	 * reads back. The dialog's scroll offset is written only while the info dialog is showing;
	 * otherwise onCreate reads its default of 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save listview state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Will be null unless we're getting track info
		if (pendingItem != null) {
			// A restored pending item makes onCreate request the playlist load with age limit 0
			// instead of one day.
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
	 * Binds to the audio service with a START intent unless a bind is already requested or done.
	 * It then registers the three receivers if they are not registered and refreshes the seek bar.
	 * Because the receivers exist only from here to onStop, broadcasts sent while the activity is
	 * stopped are not seen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		// Determine which type of player to use. Can be in Preferences.
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound) {
			if (!bindRequestedFlag) {
				bindRequestedFlag = true;
				
				final Intent intent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);	
				
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
			filter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio98141$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio98141$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.velletor.romantic.saudimusic.Audio98141.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio98141$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the info task, unbinds, unregisters the receivers and clears the cached
	 * views, which are then looked up again on their next use.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			if (!Audio98141_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Checking bindRequestedFlag as well undoes a bind whose connection has not reported back
		// yet.
		if (serviceBound || bindRequestedFlag) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequestedFlag = false;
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

		titleView = null;
		seekBar = null;
		hideProgress();
		
		ActivityTracker.activityStopped(this);
	}

    @Override
	protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
    }
}
