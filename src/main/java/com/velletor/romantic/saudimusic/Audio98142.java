/*
 * Shows a list of audio tracks built from resource arrays and drives a separate AudioService that
 * does the playing. onCreate either asks Audio98142_PlaylistManager to load a saved playlist file
 * or builds the playlist directly. The manager's, the player's and the ringtone service's replies
 * come back through three receivers registered in onStart and removed in onStop, together with the
 * service binding. Those receivers read and write the shared fields playlist, audioService,
 * seekBar and statusText. Shuffle and repeat modes live in SharedPreferences and are copied to the
 * local and the service playlist on each change. Long-pressing a row offers track info, sound and
 * share actions, and track info is fetched by async tasks before its dialog is shown.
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

public class Audio98142 extends SherlockListActivity
  implements View.OnClickListener {
  static boolean debugEnabled = true;
  /**
   * Static, so shared by all instances; onCreate asks it whether the action bar home icon acts as
   * "up" for the "list" screen.
   */
  private static HomeUpPolicy adHelper = new HomeUpPolicy();
  // ===========================================================
  // Implementation of View.OnClickListener
  // ===========================================================
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // The service gets this playlist first, so the TRACK_INDEX extra refers to it; with no
          // playlist, index 0 is sent.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(
                  audioService.getPlayAction(), null
                  , Audio98142.this, audioService.getClass());
          intent.putExtra(
                  "com.velletor.romantic.saudimusic.extra.TRACK_INDEX"
                  , (playlist != null) ? playlist.getCurrentIndex() : 0);
          intent.putExtra(
                  "com.velletor.romantic.saudimusic.extra.PLAYER_TYPE"
                  , 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(
                  audioService.getPauseAction(), null
                  , Audio98142.this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(
                  audioService.getStopAction(), null
                  , Audio98142.this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev) {
        // isPlayingPlaylist is only true with a non-null audioService, so the service calls below
        // are reached only when it is bound.
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(
                  audioService.getPreviousAction(), null
                  , Audio98142.this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(Audio98142.this
                  , R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(
                  audioService.getNextAction(), null
                  , Audio98142.this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(Audio98142.this
                  , R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other order becomes SEQUENTIAL.
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE
                  , getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(PlayOrder.SEQUENTIAL
                  , getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        RepeatMode repeatMode = getRepeatMode();
        // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, each step with its own
        // toast text.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK
                    , getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS
                    , getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF
                    , getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }
  /**
   * Applies an order to the local playlist, reshuffling it when shuffle is turned on, and to the
   * service's playlist. It then updates the indicator and stores the order under PLAYLIST_MODE,
   * where getShuffleMode reads it back. A null or empty message, as the options menu passes, skips
   * the toast.
   */
  private void setShuffleMode(
          PlayOrder order, String message) {
    if (playlist != null) {
      playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(order);
      // When the service's playlist matches the local one it is not shuffled a second time.
      // Otherwise, or when there is no local playlist, it gets its own shuffle.
      if ((order == PlayOrder.SHUFFLE) &&
              ((playlist == null) || !servicePlaylist.matches(playlist))) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(order);
    SharedPreferences prefs = getSharedPreferences(
            "com.velletor.romantic.saudimusic.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", order.name());
        // commit writes synchronously, so a getShuffleMode call right after returns the new order.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }
  /**
   * Any order other than SHUFFLE shows the "off" icon, and a layout without the indicator view is
   * skipped.
   */
  private void updateShuffleIndicator(PlayOrder order) {
    ImageView shuffleView = (ImageView)
            findViewById(R.id.indicator_shuffle);
    if (shuffleView != null) {
      switch (order) {
        case SEQUENTIAL:
          shuffleView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }
  /**
   * Unlike shuffle, the repeat mode is set on the service itself as well as on the local playlist.
   * It is stored under REPEAT_MODE in the same preferences file.
   */
  private void setRepeatMode(RepeatMode repeatMode
          , String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences(
            "com.velletor.romantic.saudimusic.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }
  /**
   * Unknown modes fall back to the "off" icon.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatView = (ImageView)
            findViewById(R.id.indicator_repeat);
    if (repeatView != null) {
      switch (repeatMode) {
        case OFF:
          repeatView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatView.setImageDrawable(
                  getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }
  /**
   * Both indicators show the modes stored in preferences, not the modes the playlist object
   * carries.
   */
  void updateIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }
  /**
   * The pause button is shown and play hidden only while isPlaying is true and the service holds
   * this playlist. In every other case play is shown and pause hidden. Both buttons are looked up
   * once and cached.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean showPauseFirst =
            (isPlaying && isPlayingPlaylist());
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPauseFirst) {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPauseFirst) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  /**
   * True only with the cache service bound, a non-empty uri, and an existing file at the path the
   * cache service maps that uri to.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
  }
  /**
   * False for null, or for the uri held in mLastBad7Html. onPrepareDialog then shows empty
   * metadata instead of starting another ArtworkTask for it.
   */
  boolean isNewUrl(String url) {
    if (url == null) {
      return false;
    }
    if (url.equals(mLastBad7Html)) {
      return false;
    }
    return true;
  }
  /**
   * Moves the local cursor to index, hands the playlist to the service with auto-play off, and
   * sends a play intent with that index. The item is read from the list adapter, so setListAdapter
   * must have run first; without a bound service nothing is sent.
   */
  void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)
            getListAdapter().getItem(index);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoPlay(false);
        Intent intent = new Intent(
                audioService.getPlayAction(), null
                , Audio98142.this, audioService.getClass());
        intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached title view makes the next updateSeekBar reload the title from the
        // service.
        trackTitleView = null;
        // Not yet bound: bind with the same play intent, and serviceBindRequested makes onStop
        // unbind it. When already bound, the seek bar is refreshed at once.
        if (!serviceBound) {
          serviceBindRequested = true;
          bindService(intent, serviceConnection
                  , Context.BIND_AUTO_CREATE);
        }
        else {
          updateSeekBar();
        }
      }
    }
  }
  /**
   * Hands newPlaylist to the service while keeping its current track and player state. When the
   * service holds another playlist instance that matches newPlaylist, the index is carried over.
   * For example, a service index of 3 whose item is still the current item sets index 3. With
   * index -1 or a stale item, the current item's position in newPlaylist is used instead.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepareComparison();
        if (!servicePlaylist.isSameInstance(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            // The service plays a different playlist: it is left untouched and newPlaylist is not
            // handed to it.
            return;
          }
          // The service's own index is trusted only if it still points at the service's current
          // item. Otherwise the item (the same item is the same uri) is searched for in
          // newPlaylist. With no current item the index becomes -1.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || !servicePlaylist.getItem(index).isSameItem(
                  audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
            }
            else {
              index = -1;
            }
          }
          // An index newPlaylist rejects, such as -1, leaves newPlaylist's own current index
          // unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The state is copied whenever the service has a playlist, including when it is the same
        // instance as playlist.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      // Reached also when the service has no playlist at all; then no index or state is carried
      // over.
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }
  /**
   * A single Toast is created lazily and reused, so each new message replaces the text of the same
   * toast.
   */
  private void showToast(String message) {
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
   * Maps a RingtoneManager type to its localized label for error toasts; any other type throws
   * IllegalArgumentException.
   */
  private String getTypeName(int type) {
    String typeName = "";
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
        throw new IllegalArgumentException(
                "Invalid type: " + type);
    }
    return typeName;
  }
  /**
   * Checks, in order, that external storage is mounted, the index gives an item, the item is not a
   * live stream, and a ringtone request has a phone radio. Only then does it start
   * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows a
   * long toast instead. The service's reply arrives at SetRingtoneReceiver.
   */
  private void setItemAsSound(int index, int type) {
    String storageState =
            Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null) {
          if (item.getPlayerType().isLiveStream() == true) {
            // can't set live-streamed item as a ringtone
            String typeName = getTypeName(type);
            Toast.makeText(Audio98142.this,
                    getString(R.string.unable_to_set_live_stream
                            , typeName),
                    Toast.LENGTH_LONG).show();
          }
          else if ((!hasPhoneRadio()) &&
                  (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(Audio98142.this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
          }
          else {
            Intent serviceIntent = new Intent(
                    Audio98142.this, SetRingtoneService.class);
            serviceIntent.putExtra(
                    "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", item);
            serviceIntent.putExtra(
                    "com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER"
                    , playlist.getFolder());
            serviceIntent.putExtra(
                    "com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", type);
            startService(serviceIntent);
          }
        }
        else {
          Toast.makeText(Audio98142.this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(Audio98142.this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
      }
    }
    else {
      String typeName = getTypeName(type);
      Toast.makeText(Audio98142.this,
              getString(R.string.unable_to_set_no_external_storage
                      , typeName),
              Toast.LENGTH_LONG).show();
    }
  }
  /**
   * Builds share text as the title followed by the non-empty album, artist and year in
   * parentheses, joined by ", ". For example, title "Song", empty album, artist "A" and year
   * "1990" give "Song (A, 1990)". The uri is appended after a space only when the item has a
   * shareable uri. With an empty title the raw uri is used, or "" without one, and the result is
   * wrapped in the listening_to string.
   */
  private String describeItem(AudioItem item) {
    String text = "";
    if (item != null) {
      text = item.getTitle();
      if (text != null && text.length() > 0) {
        String frequency = item.getAlbum();
        String location = item.getArtist();
        String band = item.getYear();
        boolean hasFrequency =
                (frequency != null && frequency.length() > 0);
        boolean hasLocation =
                (location != null && location.length() > 0);
        boolean hasBand =
                (band != null && band.length() > 0);
        if (hasFrequency || hasLocation || hasBand) {
          text += " (";
          if (hasFrequency) {
            text += frequency;
            if (hasLocation) {
              text += ", " + location;
            }
            if (hasBand) {
              text += ", " + band;
            }
          }
          else {
            if (hasLocation) {
              text += location;
              if (hasBand) {
                text += ", " + band;
              }
            }
            else {
              if (hasBand) {
                text += band;
              }
            }
          }
          text += ")";
        }
        if (item.hasShareableUri() == true) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.getUri();
        }
      }
      else {
        text = item.getUri();
        if (text == null || text.length() == 0) {
          text = "";
        }
        else {
          text = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }
  /**
   * Asks the playlist manager to LOAD Audio98142_playlist.json, passing the allowed age in
   * milliseconds. The answer returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist
   * receiver.
   */
  private void loadPlaylist(long maxAge) {
    Intent serviceIntent = new Intent(
            "com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.action.LOAD", null
            , this, Audio98142_PlaylistManager.class);
    serviceIntent.putExtra(
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"
            , "Audio98142_playlist.json");
    serviceIntent.putExtra(
            "com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS"
            , maxAge);
    startService(serviceIntent);
  }
  /**
   * Looks the view up once and caches it; a layout without it makes this a no-op.
   */
  private void setTimeTotal(String timeString) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(
              R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(timeString);
    }
  }
  /**
   * Looks the view up once and caches it. resumeProgressDisplay depends on this cached field being
   * set.
   */
  final void setTimeCurrent(String timeString) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(
              R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeString);
    }
  }
  /**
   * Resets the bar to 0 and the label to 0:00, looking up the seek bar if onStop has cleared it.
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeCurrent("0:00");
  }
  /**
   * Stops the blinking and sets the time label visible. It does nothing until setTimeCurrent has
   * looked the label up.
   */
  void resumeProgressDisplay() {
    if (progressHelper != null && timeCurrentView != null) {
      progressHelper.stopBlinking();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Starts the time label blinking through progressHelper, used while playback is paused.
   */
  void pauseProgressDisplay() {
    if (progressHelper != null) {
      progressHelper.startBlinking();
    }
  }
  /**
   * Creates the PlaylistAdapter on the first call and later only swaps its playlist. It restores
   * the scroll position savePreferences stored as listIndex and listTop. After a fresh start
   * (needsSync) it plays track 0 when the service has auto-play set, or auto-play-on-new-playlist
   * set while holding a different playlist. needsSync is cleared only once the service is bound,
   * so a call made before binding tries again later.
   */
  void updateListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter adapter =
                new PlaylistAdapter(Audio98142.this, playlist
                        , R.layout.audio_list_row_audio98142);
        setListAdapter(adapter);
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)
                getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        ListView playlistList = getListView();
        // The saved offset is applied to getListView(), whatever view was passed in.
        playlistList.setSelectionFromTop(index, top);
      }
      if (needsSync == true) {
        if (playlist != null) {
          if (audioService != null) {
            boolean targetedPlaylistIsLoaded =
                    playlist.matches(audioService.getPlaylist());
            if ((audioService.isAutoPlay() == true) ||
                    ((audioService.isAutoPlayOnNewPlaylist() == true) &&
                            (targetedPlaylistIsLoaded == false))) {
              playTrack(0);
            }
            needsSync = false;
          }
        }
      }
    }
  }
  /**
   * Fills the track-info fields for a live stream. TrackMetadata.empty() is compared by identity,
   * so only that shared instance counts as "no status". A song title goes under the station title
   * after a blank line. Artist, album and year are cleared so onPrepareDialog hides those rows.
   * item must be non-null.
   */
  void setStreamTrackInfo(AudioItem item, TrackMetadata status) {
    if (status != null && status != TrackMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (status.getStreamTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                + status.getStreamTitle();
      }
      else {
        trackInfoTitle = item.getTitle();
      }
      // The stream statistics become one multi-line text: online or offline by whether
      // getStreamStatus is non-zero, then listeners, peak, maximum and bitrate, each on its own
      // line.
      trackInfoShoutcast = new StringBuilder()
              .append(status.getStreamStatus() != 0
                      ? getString(R.string.metadata_status_online)
                      : getString(R.string.metadata_status_offline))
              .append(lineSeparator)
              .append(getString(R.string.metadata_current_listeners,
                      Integer.valueOf(status.getCurrentListeners()),
                      Integer.valueOf(status.getUniqueListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_peak_listeners,
                      Integer.valueOf(status.getPeakListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_max_listeners,
                      Integer.valueOf(status.getMaxListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_bitrate,
                      Integer.valueOf(status.getBitrate())))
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
   * Clears the running task and pending item, then posts the display to uiHandler. That handler
   * was created with the activity on the main thread, so the runnable runs there.
   */
  void showTrackInfo(AudioItem item, TrackMetadata status) {
    currentTask = null;
    pendingItem = null;
    if (uiHandler != null) {
      uiHandler.post(new ShowPlaybackRunnable(this, item, status));
    }
  }
  /**
   * The stored REPEAT_MODE wins, with OFF when nothing is stored, and valueOf throws for an
   * unknown stored name. The playlist and service fallbacks are reached only if
   * getSharedPreferences returns null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences(
            "com.velletor.romantic.saudimusic.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      String repeatModeString = prefs.getString(
              "REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeString);
    }
    if (repeatMode == null) {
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
  /**
   * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
   */
  final PlayOrder getShuffleMode() {
    PlayOrder playOrder = null;
    SharedPreferences prefs = getSharedPreferences(
            "com.velletor.romantic.saudimusic.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      String shuffleModeString = prefs.getString(
              "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
      playOrder = PlayOrder.valueOf(shuffleModeString);
    }
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getPlayOrder();
      }
      else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      }
      else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }
  /**
   * Stores the first visible row and its top pixel offset, which updateListAdapter reads back,
   * plus the playlist's player state and current index. getPreferences uses this activity's own
   * preferences file, separate from the mode preferences.
   */
  private void savePreferences() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // An empty list has no child 0, so the offset is stored as 0.
    int top = (view == null) ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist
                  .getPlayerState().name());
          editor.putInt("currentTrack", playlist
                  .getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  /**
   * The gate the receivers and controls use: true only with a bound service whose playlist matches
   * the one shown here.
   */
  final boolean isPlayingPlaylist() {
    boolean isPlaying =
            (audioService != null) &&
                    (playlist != null) &&
                    (playlist.matches(audioService.getPlaylist()));
    return isPlaying;
  }
  /**
   * Assumes a radio when TelephonyManager is unavailable, and reports none only for
   * PHONE_TYPE_NONE.
   */
  private boolean hasPhoneRadio() {
    boolean hasRadio = true;
    TelephonyManager telephonyManager = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      if (telephonyManager.getPhoneType() ==
              TelephonyManager.PHONE_TYPE_NONE) {
        hasRadio = false;
      }
    }
    return hasRadio;
  }
  /**
   * Picks share text from three sources in order. First the service's now-playing text, unless it
   * equals "no track", plus the current item's shareable uri. Then a description of the local
   * current item. Last, the channel title from UiHelper when the text is still empty.
   */
  private Intent createShareIntent() {
    String text = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String itemTitle = audioService.getNowPlayingText();
      if (itemTitle != null && itemTitle.length() > 0 &&
              !itemTitle.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, itemTitle);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null) {
        if (item.hasShareableUri() == true) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.getUri();
        }
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      text = describeItem(playlist.getCurrentItem());
    }
    if (text.length() == 0) {
      String channelName = UiHelper.getTitleFor(
              Audio98142.this, listMode);
      text = getString(R.string.listening_to, channelName);
    }
    Intent shareIntent =
            new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    return shareIntent;
  }
  /**
   * Before the options menu exists, the request is kept in progressPending, and
   * onCreateOptionsMenu shows the spinner once the refresh item is found.
   */
  private void showProgressIndicator() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(
              R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }
  /**
   * Also clears a pending request, so a spinner asked for before the menu existed is never shown.
   */
  final void hideProgressIndicator() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }
  final void updateSeekBar() {
    // Looked up on every call because onStop clears the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The bar is enabled only while the service plays this playlist; the max is the service's
      // duration.
      if ((audioService != null) && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasCurrentTrack() == true) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getCurrentPosition();
          // A position or duration of -1 is shown as 0 and 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          }
          else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTimeTotal(TimeFormatter.format(duration));
          }
          else {
            setTimeTotal("0:00");
          }
          // While playing, progressUpdater is scheduled one second (1000 ms) later to advance the
          // bar.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        // A new listener is attached on every call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(
                new PlaybackSeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }
  /**
   * statusText is kept for the receivers' "no track" comparisons and saved in the instance state,
   * even when the title view is missing.
   */
  final void setTrackTitle(String statusText) {
    this.statusText = statusText;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(
              R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(statusText);
    }
  }
  /**
   * Builds a playlist shell from the asset path and publishes it through the manager's static
   * current playlist. It then asks the manager to EXPAND it from the four resource arrays and save
   * it to Audio98142_playlist.json afterwards, and shows the spinner. The result comes back as
   * PLAYLIST_EXPANDED or ERROR. If build returns null, a toast is shown and the list is rebuilt
   * from the current playlist.
   */
  final void expandPlaylist() {
    Intent serviceIntent = new Intent(
            "com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.action.EXPAND", null
            , getApplicationContext(), Audio98142_PlaylistManager.class);
    PlaylistExpander playlistExpander = new PlaylistExpander(Audio98142.this)
            .setPath("Audio98142/playlist_536383_524350_98142")
            .setCreateMode(PlaylistCreateMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName());
    Playlist expandedPlaylist = playlistExpander.build();
    if (expandedPlaylist != null) {
      Audio98142_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID"
              , R.array.Audio98142_track_files);
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID"
              , R.array.Audio98142_track_titles);
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID"
              , R.array.Audio98142_track_descriptions);
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID"
              , R.array.Audio98142_track_types);
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"
              , "Audio98142_playlist.json");
      serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING"
              , true);
      startService(serviceIntent);
      showProgressIndicator();
    }
    else {
      Toast.makeText(Audio98142.this,
              R.string.unable_to_expand_playlist,
              Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }
  /**
   * The file name travels in the intent, but the playlist itself is handed over through the
   * manager's static current playlist, which must be set before the service starts.
   */
  final void savePlaylist() {
    Intent serviceIntent = new Intent(
            "com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.action.SAVE", null
            , Audio98142.this, Audio98142_PlaylistManager.class);
    serviceIntent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME"
            , "Audio98142_playlist.json");
    Audio98142_PlaylistManager.setCurrentPlaylist(playlist);
    startService(serviceIntent);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  @Override
  public void onBackPressed() {
    // The tracker is notified before the default back handling runs.
    ActivityTracker.activityBackPressed(this);
    super.onBackPressed();
  }
  @Override
  @SuppressWarnings("deprecation")
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // Item ids are the row positions set in onCreateContextMenu, so indexOffset is added to get
    // the playlist index. An id of -1 goes to super. Unknown groups return super's result
    // directly, and every handled group returns true.
    boolean consumed;
    int itemId = item.getItemId();
    if (itemId != -1) {
      int index = indexOffset + itemId;
      switch (item.getGroupId()) {
        case CONTEXT_GROUP_RINGTONE: {
          // The feature flags are checked again here, so a disabled sound type does nothing even
          // if its group id arrives.
          if (ringtoneEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        }
        case CONTEXT_GROUP_NOTIFICATION: {
          if (notificationSoundEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        }
        case CONTEXT_GROUP_ALARM: {
          if (alarmSoundEnabled) {
            setItemAsSound(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        }
        case CONTEXT_GROUP_SHARE: {
          if (shareEnabled) {
            // Share text comes from describeItem. An empty result falls back to the channel title,
            // and the chooser opens only when an intent was built.
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(index);
              if (audioItem != null) {
                String text = describeItem(audioItem);
                if (text.length() == 0) {
                  String channelName = UiHelper.getTitleFor(
                          Audio98142.this, listMode);
                  text = getString(R.string.listening_to, channelName);
                }
                shareIntent =
                        new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
              }
              else {
                Toast.makeText(Audio98142.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(Audio98142.this,
                      R.string.error_no_playlist,
                      Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        }
        // Only cacheable, non-live items are downloaded: through the bound cache service, or else
        // by starting AudioCacheService with a DOWNLOAD intent. This group asks for auto-play; the
        // silent group below passes false.
        case CONTEXT_GROUP_CACHE: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioItem.isCacheable()) {
                if (audioItem.getPlayerType().isLiveStream() == false) {
                  if (audioCacheService != null) {
                    audioCacheService.download(audioItem.getUri(), false, true);
                  }
                  else {
                    Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null
                            , getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
                    startService(intent);
                  }
                }
              }
            }
          }
          break;
        }
        case CONTEXT_GROUP_CACHE_SILENTLY: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioItem.isCacheable()) {
                if (audioItem.getPlayerType().isLiveStream() == false) {
                  if (audioCacheService != null) {
                    audioCacheService.download(audioItem.getUri(), false, false);
                  }
                  else {
                    Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null
                            , getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
                    intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
                    startService(intent);
                  }
                }
              }
            }
          }
          break;
        }
        // Cancelling needs the bound cache service; without it nothing happens.
        case CONTEXT_GROUP_CACHE_CANCEL: {
          if (playlist != null) {
            if (audioCacheService != null) {
              AudioItem audioItem = playlist.getItem(index);
              if (audioItem != null) {
                audioCacheService.cancelDownload(audioItem.getUri());
              }
            }
          }
          break;
        }
        // Deletion goes through the bound cache service when there is one, or else through a
        // DELETE intent to AudioCacheService.
        case CONTEXT_GROUP_CACHE_DELETE: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteItem(audioItem.getUri());
              }
              else {
                Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null
                        , getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        }
        // Both play groups call playTrack in the same way.
        case CONTEXT_GROUP_PLAY: {
          playTrack(index);
          break;
        }
        case CONTEXT_GROUP_PLAY_IMMEDIATELY: {
          playTrack(index);
          break;
        }
        case CONTEXT_GROUP_PAUSE: {
          if (audioService != null && playlist != null) {
            // Pause applies only when the row is the current track of the playlist the service is
            // playing; other rows are consumed without effect.
            boolean consumeForThisGroup =
              (playlist.matches(audioService.getPlaylist()) &&
                      playlist.isCurrentIndex(index));
            if (consumeForThisGroup) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              Intent intent = new Intent(audioService.getPauseAction(), null
                      , Audio98142.this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        }
        case CONTEXT_GROUP_STOP: {
          if ((audioService != null) && (playlist != null)) {
            boolean consumeForThisGroup =
              (playlist.matches(audioService.getPlaylist()) &&
                      playlist.isCurrentIndex(index));
            if (consumeForThisGroup) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              Intent intent = new Intent(audioService.getStopAction(), null
                      , Audio98142.this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        }
        // For the current track of the playing playlist: seek to 0 and reset its hit count. Any
        // other row gets only the hit-count reset, which needs the cache service, and the list is
        // redrawn when either happened.
        case CONTEXT_GROUP_GOTO_START: {
          if ((audioService != null) && (playlist != null)) {
            boolean consumeForThisGroup =
              (playlist.matches(audioService.getPlaylist()) &&
                      playlist.isCurrentIndex(index));
            if (consumeForThisGroup) {
              audioService.refreshPlaylist();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setHits(playlist.getItemUri(index), 0);
              }
            }
            else if (audioCacheService != null) {
              audioCacheService.setHits(playlist.getItemUri(index), 0);
              consumeForThisGroup = true;
            }
            if (consumeForThisGroup) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        // Both branches store the item and open the progress dialog; onPrepareDialog then starts
        // the fetch that fits the item's type.
        case CONTEXT_GROUP_GET_TRACK_INFO: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioItem.getPlayerType().isLiveStream()) {
                pendingItem = audioItem;
                showDialog(DIALOG_GETTING_TRACK_INFO);
              }
              else {
                pendingItem = audioItem;
                showDialog(DIALOG_GETTING_TRACK_INFO);
              }
            }
          }
          break;
        }
        default:
          return super.onContextItemSelected(item);
      }
      consumed = true;
    }
    else {
      consumed = super.onContextItemSelected(item);
    }
    return consumed;
  }
  /**
   * Inflates the controls stub, wires the buttons and indicator boxes to onClick, themes the
   * action bar, and restores the track-info state. It then picks the playlist source: a load or
   * expansion through the manager, or direct construction from the resource arrays.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated layout keeps its own root id.
      stub.setInflatedId(View.NO_ID);
      View controlsView = stub.inflate();
      if (controlsView == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        TextView titleView = (TextView)
                controlsView.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // A parse failure is swallowed and the title keeps its default color.
            int color = ColorParser.parseColor("#bebebe");
            titleView.setTextColor(color);
          }
          catch (IllegalArgumentException iae) {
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
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }
    if (listMode == -1) {
      listMode = UiHelper.getThemeIndex(Audio98142.this);
    }
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      UiHelper.setupActionBar(ab, false, adHelper
          .shouldUseHomeAsUp(Audio98142.this, "list"));
      UiHelper.applyTheme(Audio98142.this, ab, listMode);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView)
        findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadImage(backgroundImage
          , getResources()
          , R.drawable.audio98142_background_image);
    }
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      // ARGB colour: alpha 0x7F, about half opaque, over dark grey.
      frostingView.setBackgroundColor(0x7F333333);
    }
    if (savedInstanceState != null) {
      trackInfoShowing = savedInstanceState
              .getBoolean("ShowingTrackInfo");
      mLastBad7Html = savedInstanceState
              .getString("LastBad7Html");
      String lastBadMessage = "got mLastBad7Html: " + mLastBad7Html;
      pendingItem = savedInstanceState
              .getParcelable("GettingTrackInfo");
      trackInfoTitle = savedInstanceState
              .getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState
              .getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState
              .getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState
              .getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState
              .getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState
              .getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState
              .getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState
              .getBoolean("StartProgressWhenActionReady");
      refreshPending = savedInstanceState
              .getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState
              .getBoolean("PlaylistIsExpandable");
    }
    // True only on a fresh start, so updateListAdapter runs its auto-play check once and not after
    // recreation.
    needsSync = (savedInstanceState == null);
    // While the manager is still loading or expanding, for example across recreation, no new
    // request is sent. Expandability is recomputed only on a fresh start, and the spinner is shown
    // again if an expansion is running.
    boolean blocking =
            Audio98142_PlaylistManager.isLoadingOrExpanding(this);
    if (blocking == false) {
      playlistExpandable =
              Playlist.needsExpansion(Audio98142.this
                      , R.array.Audio98142_track_types
                      , R.array.Audio98142_track_files);
      if (playlistExpandable == true) {
        refreshPending = true;
        // One day in milliseconds (24 × 60 × 60 × 1000).
        long maxAge = 86400000L;
        if (trackInfoShowing || (pendingItem != null)) {
          // track info is shown or being fetched: load the saved playlist
          // regardless of its age
          maxAge = 0;
        }
        loadPlaylist(maxAge);
      }
      else {
        // A playlist that needs no expansion is built synchronously from the resource arrays and
        // shown at once.
        Activity activity = Audio98142.this;
        playlist = new PlaylistExpander(activity)
                .setPath("Audio98142/playlist_536383_524350_98142")
                .setSources(activity, R.array.Audio98142_track_files
                        , R.array.Audio98142_track_titles
                        , R.array.Audio98142_track_descriptions
                        , R.array.Audio98142_track_types)
                .setCreateMode(PlaylistCreateMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        updateListAdapter(listView);
      }
    }
    else {
      if (savedInstanceState == null) {
        refreshPending = playlistExpandable =
                Playlist.needsExpansion(Audio98142.this
                        , R.array.Audio98142_track_types
                        , R.array.Audio98142_track_files);
      }
      // Expand request is still running
      if (Audio98142_PlaylistManager.isExpanding(this)) {
        showProgressIndicator();
      }
    }
    // Volume keys then adjust the music stream while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.attachLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
    DisplayHelper.setupDisplay(this);
    // Get initial orientation
    Display display = ((WindowManager)
        getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      // Rotation is stored only when the default display is available.
      displayRotation = display.getRotation();
    }
  }
  /**
   * Item ids are list positions, not playlist indices; onContextItemSelected adds indexOffset
   * back. The cast assumes the menu came from the list view registered in onCreate. The ringtone
   * entry is omitted on devices without a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + indexOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem audioItem = playlist.getItem(index);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(CONTEXT_GROUP_GET_TRACK_INFO, info.position, MENU_NONE
                , R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasPhoneRadio()) {
        menu.add(CONTEXT_GROUP_RINGTONE, info.position, MENU_NONE
                , R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled) {
        menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, MENU_NONE
                , R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled) {
        menu.add(CONTEXT_GROUP_ALARM, info.position, MENU_NONE
                , R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(CONTEXT_GROUP_SHARE, info.position, MENU_NONE
                , R.string.audio_context_menu_share);
      }
    }
  }
  /**
   * With managed dialogs this runs once per id; content that changes is filled in onPrepareDialog
   * each time the dialog is shown. trackInfoView is kept for onPrepareDialog and
   * onSaveInstanceState.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_FULL_VERSION_URL: {
        dialog = AboutDialogFactory.createAboutDialog(
            Audio98142.this);
        break;
      }
      case DIALOG_TRACK_INFO: {
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(Audio98142.this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                new ClickDismissListenerTwo(this))
            .setOnCancelListener(new PlaybackCancelListenerTwo(this))
            .create();
        break;
      }
      case DIALOG_GETTING_TRACK_INFO: {
        ProgressDialog progressDialog =
                new ProgressDialog(Audio98142.this);
        dialog = progressDialog;
        String message = getString(R.string.getting_track_info);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
                new CancelTaskOnCancelListenerTwo(this));
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater oldMenuInflater = getSupportMenuInflater();
    oldMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share provider gets the intent built now, when the menu is created.
    if (shareMenuVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider mShareActionProvider =
                (ShareActionProvider) item.getActionProvider();
        if (mShareActionProvider != null) {
          mShareActionProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          mShareActionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    oldMenuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item exists only while refreshPending is set. refreshMenuItem must be assigned
    // before showProgressIndicator replays a pending spinner.
    if (refreshPending) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgressIndicator();
      }
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  protected void onDestroy() {
    // Cancels any metadata task and drops the service and background image references after the
    // tracker and super have run.
    ActivityTracker.activityDestroyed(this);
    super.onDestroy();
    AudioService oldAudioService = audioService;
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
    // The row position plus indexOffset gives the playlist index, and negative results are
    // ignored.
    int index = position + indexOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stop, refresh and share are handled first. Remaining ids are then checked against the
    // shuffle, repeat and go-to-current items. Anything not marked known goes to UiHelper and then
    // to super.
    boolean isKnown = false;
    switch (item.getItemId()) {
      case R.id.stop: {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(), null
                  , Audio98142.this, audioService.getClass());
          startService(intent);
        }
        isKnown = true;
        break;
      }
      case R.id.refresh: {
        // The scroll position is saved before expanding so the rebuilt list can return to it.
        savePreferences();
        expandPlaylist();
        isKnown = true;
        break;
      }
      case R.id.share: {
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        isKnown = true;
        break;
      }
    }
    if (isKnown == false) {
      int menuId = item.getItemId();
      if (menuId == R.id.shuffle_mode_on) {
        setShuffleMode(PlayOrder.SHUFFLE, null);
      }
      else if (menuId == R.id.shuffle_mode_off) {
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
      }
      else if (menuId == R.id.repeat_mode_off) {
        // The repeat items count as handled only with a playlist; without one nothing changes.
        if (playlist != null) {
          isKnown = true;
          setRepeatMode(RepeatMode.OFF, null);
        }
      }
      else if (menuId == R.id.repeat_mode_single) {
        if (playlist != null) {
          isKnown = true;
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        }
      }
      else if (menuId == R.id.repeat_mode_all) {
        if (playlist != null) {
          isKnown = true;
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        }
      }
      else if (menuId == R.id.goto_current_track) {
        if (playlist != null) {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track,
                Toast.LENGTH_LONG).show();
        isKnown = true;
      }
    }
    return isKnown || UiHelper.handleOptionsItem(Audio98142.this, item)
            || super.onOptionsItemSelected(item);
  }
  @Override
  protected void onPause() {
    ActivityTracker.activityPaused(this);
    super.onPause();
    // Saves the scroll position and playback on every pause. retainedConfig is reset here, and
    // onRetainNonConfigurationInstance sets it again when the pause is part of a configuration
    // change.
    savePreferences();
    retainedConfig = false;
  }
  /**
   * For the info dialog, fills the title, falling back to track_has_no_title, and shows the
   * artist, album, year, stream and description sections only when their text is non-empty. For
   * the progress dialog, it starts the fetch for pendingItem: ArtworkTask for live streams,
   * AssetInfoTask for assets and LocalMetadataTask otherwise. currentTask holds the running task
   * so onDestroy can cancel it.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (trackInfoShowing) {
        if (trackInfoView != null) {
          TextView textView = (TextView)
                  trackInfoView.findViewById(R.id.title_text);
          if (textView != null) {
            if (trackInfoTitle != null &&
                    trackInfoTitle.length() > 0) {
              textView.setText(trackInfoTitle);
            }
            else {
              textView.setText(getString(R.string.track_has_no_title));
            }
          }
          View headingView = trackInfoView.findViewById(R.id.artist_heading);
          View divider = trackInfoView.findViewById(R.id.artist_line);
          textView = (TextView)
                  trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (headingView != null) {
              headingView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoArtist);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (headingView != null) {
              headingView.setVisibility(View.GONE);
            }
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          headingView = trackInfoView.findViewById(R.id.album_heading);
          divider = trackInfoView.findViewById(R.id.album_line);
          textView = (TextView)
                  trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (headingView != null) {
              headingView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoAlbum);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (headingView != null) {
              headingView.setVisibility(View.GONE);
            }
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          headingView = trackInfoView.findViewById(R.id.year_heading);
          divider = trackInfoView.findViewById(R.id.year_line);
          textView = (TextView)
                  trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (headingView != null) {
              headingView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoYear);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (headingView != null) {
              headingView.setVisibility(View.GONE);
            }
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
          divider = trackInfoView.findViewById(R.id.shoutcast_line);
          textView = (TextView)
                  trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (headingView != null) {
              headingView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoShoutcast);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (headingView != null) {
              headingView.setVisibility(View.GONE);
            }
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          headingView = trackInfoView.findViewById(R.id.description_heading);
          divider = trackInfoView.findViewById(R.id.description_line);
          textView = (TextView)
                  trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (headingView != null) {
              headingView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
              divider.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoDescription);
              textView.setVisibility(View.VISIBLE);
              ScrollView scrollView = (ScrollView)
                      trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so the saved scroll offset is applied after the dialog has been laid out.
                scrollView.post(new ScrollToPositionRunnableTwo(this, scrollView));
              }
            }
          }
          else {
            if (headingView != null) {
              headingView.setVisibility(View.GONE);
            }
            if (divider != null) {
              divider.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
      }
    }
    else if (id == DIALOG_GETTING_TRACK_INFO) {
      AudioItem item = pendingItem;
      // With no pending item nothing can be fetched, so an error runnable is posted instead.
      if (item == null) {
        if (uiHandler != null) {
          uiHandler.post(new ShowTrackInfoErrorRunnableTwo(this));
        }
        return;
      }
      else if (item.getPlayerType().isLiveStream()) {
        if (isNewUrl(item.getUri())) {
          // track new pending item before starting new async task
          pendingItem = item;
          AudioErrorListenerTwo listener = new AudioErrorListenerTwo(this, item);
          ArtworkTask task = new ArtworkTask(listener);
          currentTask = task;
          task.execute(item.getUri());
        }
        else {
          // A uri already in mLastBad7Html shows empty metadata at once instead of starting a new
          // task.
          showTrackInfo(item, TrackMetadata.empty());
          return;
        }
      }
      else {
        pendingItem = item;
        // This task will be used for getting
        // metadata of local audio file.
        TrackInfoCallbackTwo callback = new TrackInfoCallbackTwo(this, item);
        if (item.isAsset()) {
          // Get metadata of asset
          AssetInfoTask task = new AssetInfoTask(callback);
          currentTask = task;
          try {
            String itemPath = item.getUri();
            // Asset paths are relative to the playlist folder. For example, folder "tracks" and
            // uri "a.mp3" open "tracks/a.mp3". An empty folder, or no playlist yet, leaves the uri as is.
            String basePath = playlist != null ? playlist.getFolder() : null;
            if (basePath != null && !"".equals(basePath)) {
              itemPath = basePath + "/" + itemPath;
            }
            AssetFileDescriptor fd = getAssets().openFd(itemPath);
            task.execute(fd);
          }
          catch (IOException e) {
            e.printStackTrace();
            currentTask = null;
            pendingItem = null;
            if (uiHandler != null) {
              uiHandler.post(new ResetAndShowRunnableTwo(this, item));
            }
          }
        }
        else {
          // Get metadata of local file
          LocalMetadataTask task = new LocalMetadataTask(callback);
          currentTask = task;
          task.execute(item.getUri());
        }
      }
    }
  }
  /**
   * Checks the shuffle and repeat submenu items that match the stored modes each time the menu is
   * shown; an unknown repeat mode checks "off".
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null) {
        PlayOrder playOrder = getShuffleMode();
        int shuffleItemId = (playOrder == PlayOrder.SEQUENTIAL) ?
                R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem menuItem = shuffleMenu.findItem(shuffleItemId);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int repeatItemId = R.id.repeat_mode_off;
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
        MenuItem menuItem = repeatMenu.findItem(repeatItemId);
        if (menuItem != null) {
          menuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  /**
   * Only expandable playlists are refreshed. The manager's stored status decides the step:
   * EXPANDED expands again, and SAVED reloads the file if it is at most one day old.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      ActivityTracker.activityRestarted();
      PlaylistStatus status = Audio98142_PlaylistManager.readStatus(Audio98142.this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        long maxAge = 86400000L;
        loadPlaylist(maxAge);
      }
    }
  }
  //=============================
  // Saved Instance State methods
  //=============================
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The list state is kept here and applied in onResume.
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
    // Marks that the activity is being recreated for a configuration change; onPause clears it.
    retainedConfig = true;
    return super.onRetainNonConfigurationInstance();
  }
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // The keys written here are the ones onCreate reads back. The dialog's scroll offset is stored
    // only while the track info is showing.
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (pendingItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    }
    savedInstanceState.putString("LastBad7Html", mLastBad7Html);
    savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
    if (trackInfoShowing) {
      if (trackInfoView != null) {
        View scrollview = trackInfoView
                .findViewById(R.id.scrollview);
        if (scrollview != null) {
          trackInfoScrollY = scrollview.getScrollY();
          savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }
  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.activityStarted(this);
    UiHelper.applyActionBarTheme(getSupportActionBar(), listMode);
    playerType = PodcastPreferences.getPlayerType(Audio98142.this);
    // Both flags are checked so a bind already in flight is not repeated. serviceBindRequested
    // lets onStop unbind even before the connection callback has arrived.
    if ((serviceBound == false) && (serviceBindRequested == false)) {
      serviceBindRequested = true;
      Intent intent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null
              , Audio98142.this, AudioService.class);
      intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE"
              , 0);
      bindService(intent, serviceConnection
              , Context.BIND_AUTO_CREATE);
    }
    // Each receiver is created and registered only when its field is null, and onStop clears the
    // fields, so registration happens once per start.
    if (audioServiceReceiver == null) {
      IntentFilter playerStateFilter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
      playerStateFilter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playerStateFilter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
      playerStateFilter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
      playerStateFilter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
      playerStateFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio98142$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, playerStateFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio98142$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, ringtoneFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter playlistFilter = new IntentFilter(
              "com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.velletor.romantic.saudimusic.Audio98142.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio98142$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistFilter);
      }
    }
    // The seek bar is refreshed after the receivers are registered.
    updateSeekBar();
  }
  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable) {
      if (!Audio98142_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    // The binding is released, and the flags reset so the next onStart binds again.
    if (serviceBound || serviceBindRequested) {
      unbindService(serviceConnection);
      serviceBound = false;
      serviceBindRequested = false;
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
    // The cached views are cleared so they are looked up again. A null title view makes the next
    // updateSeekBar reload the title from the service.
    trackTitleView = null;
    seekBar = null;
    // Also drops a pending spinner request.
    hideProgressIndicator();
    ActivityTracker.activityStopped(this);
  }
  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }
  /**
   * Cancelled and cleared in onStop.
   */
  private AsyncLoader loadTask;
  /**
   * Last title text set through setTrackTitle; the receivers compare it with the "no track" string
   * and it survives recreation.
   */
  String statusText;

  /**
   * Dialog ids for the managed showDialog, onCreateDialog and onPrepareDialog calls.
   */
  private static final int DIALOG_FULL_VERSION_URL = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;

  /**
   * Context menu group ids; onContextItemSelected dispatches on them.
   */
  private static final int CONTEXT_GROUP_RINGTONE = 1;
  private static final int CONTEXT_GROUP_NOTIFICATION = 2;
  private static final int CONTEXT_GROUP_ALARM = 3;
  private static final int CONTEXT_GROUP_SHARE = 4;
  private static final int CONTEXT_GROUP_GET_TRACK_INFO = 6;
  private static final int CONTEXT_GROUP_CACHE = 11;
  private static final int CONTEXT_GROUP_CACHE_SILENTLY = 12;
  private static final int CONTEXT_GROUP_CACHE_CANCEL = 13;
  private static final int CONTEXT_GROUP_PLAY = 14;
  private static final int CONTEXT_GROUP_PLAY_IMMEDIATELY = 15;
  private static final int CONTEXT_GROUP_PAUSE = 16;
  private static final int CONTEXT_GROUP_STOP = 17;
  private static final int CONTEXT_GROUP_GOTO_START = 18;
  private static final int CONTEXT_GROUP_CACHE_DELETE = 19;
  private static final int MENU_NONE = Menu.NONE;

  /**
   * Cleared in onDestroy; the code checks it for null before use or goes through
   * isPlayingPlaylist.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  private Audio98142$AudioServiceReceiver audioServiceReceiver;
  private Audio98142$SetRingtoneReceiver setRingtoneReceiver;
  private Audio98142$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * True while bound; onStop resets it together with serviceBindRequested.
   */
  boolean serviceBound = false;
  private boolean serviceBindRequested = false;
  /**
   * -1 means unset; onCreate fills it from the theme index, and it selects the action bar theme
   * and channel title.
   */
  int listMode = -1;
  private PlayerType playerType = PlayerType.STREAM;

  Playlist playlist;
  AsyncLoader pendingTask;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  TextView timeCurrentView;
  private TextView timeTotalView;
  SeekBar seekBar;
  private TextView trackTitleView;
  private Toast toast = null;
  boolean pendingRestore;
  boolean actionPending = false;

  /**
   * Feature switches; each gates both its context menu entry and its handler.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  /**
   * Whether the playlist comes from the manager; it decides the save in onStop and the refresh in
   * onRestart.
   */
  private boolean playlistExpandable;
  private MenuItem refreshMenuItem;
  private boolean refreshPending;
  private boolean progressPending;
  private boolean shareMenuVisible = true;

  private final Handler uiHandler = new Handler();

  /**
   * Item whose info is being fetched; it is saved across recreation so the fetch can restart in
   * onPrepareDialog.
   */
  AudioItem pendingItem;
  boolean trackInfoShowing;
  private View trackInfoView;
  int trackInfoScrollY;
  /**
   * Texts for the info dialog's sections; an empty one hides its section, and all are saved in the
   * instance state.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  AsyncLoader currentTask;
  private boolean retainedConfig;
  private Parcelable listState;

  /**
   * Added to list positions to get playlist indices.
   */
  private int indexOffset;
  /**
   * volatile, so a write from any thread is seen by the main thread's reads in isNewUrl.
   */
  volatile String mLastBad7Html;
  private int displayRotation = -1;
  /**
   * progressHelper blinks the time label while paused; updateSeekBar posts progressUpdater once a
   * second while playing.
   */
  ControlsHelper progressHelper = new ControlsHelper(new BlinkRunnable(this));
  Runnable progressUpdater = new ProgressUpdateRunnable(this);
  boolean needsSync;

  /**
   * Used for binding in onStart and playTrack and for unbinding in onStop.
   */
  private ServiceConnection serviceConnection =
          new PlaybackServiceConnection(this);

  private ServiceConnection serviceConnectionAlt =
          new CacheServiceConnection(this);
}
