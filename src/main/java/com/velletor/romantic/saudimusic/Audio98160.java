/*
 * Shows the app's track list with play controls and drives AudioService through intents and a
 * bound connection. onCreate builds the playlist straight from resource arrays, or, when it needs
 * expansion, asks Audio98160_PlaylistManager to load a saved copy, which then arrives through the
 * playlist receiver. onStart binds the service and registers three receivers, and onStop undoes
 * each, so the two must stay paired. Shuffle and repeat modes live in shared preferences and are
 * copied to both the activity's list and the service's. Track info is fetched while dialog 3
 * shows, and the result fills the fields that dialog 2 displays.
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

public class Audio98160 extends SherlockListActivity implements View.OnClickListener
{
	// Debugging.
    static boolean debugEnabled = true;
    
    // Class to specify policy for home-up navigation.
    private static HomeUpPolicy actionBarHelper = new HomeUpPolicy();
    
	AsyncLoader playlistLoader;
	
	// The currently loaded playlist.
	Playlist playlist;
    
	/**
	 * Registered in onStart and unregistered in onStop; null means it isn't registered, which
	 * keeps onStart from registering it twice.
	 */
	private Audio98160$PlaylistManagerReceiver playlistManagerReceiver;
	
    private CacheSyncTaskAlt2 metadataTask;
    
    /**
     * Inflated once, when dialog 2 is created. onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    
    /**
     * Scroll offset of the track info text. It is written to the bundle only while the dialog
     * shows and is read back with a default of 0.
     */
    int trackInfoScrollY;
    
    /**
     * This and the next five strings hold the track info dialog's contents. fillTrackInfo writes
     * them, the bundle keeps them across restarts, and a null or empty value hides its row.
     */
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
    /**
     * Item whose info is being fetched for dialog 3. It is set from context menu group 6, saved as
     * GettingTrackInfo, and cleared by postTrackInfo, by an asset open failure or by onDestroy; a
     * non-null value after a restart means a fetch was under way.
     */
    AudioItem pendingTrackItem;
    
    /**
     * Running info task; onDestroy cancels it and postTrackInfo drops it once a result is posted.
     */
    AsyncLoader infoTask;

	/**
	 * Compared with a live stream's uri in isDifferentHtml. Being volatile, a write from one
	 * thread is seen by reads on others. It is saved and restored through the bundle.
	 */
	volatile String lastHtml;
	
	/**
	 * True when the playlist manager builds the list instead of this activity. It decides whether
	 * onCreate loads, whether onRestart reloads or expands, and whether onStop saves.
	 */
	private boolean playlistIsExpandable;
	
	/**
	 * True only on a first creation with no saved state. bindListAdapter reads it once to decide
	 * whether to start track 0, then clears it.
	 */
	boolean pendingScrollRestore;

	private boolean configChangeInProgress;

	/**
	 * List view state from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	
	/**
	 * The refresh action from the options menu; null before the menu exists or when the menu has
	 * no refresh item.
	 */
	private MenuItem refreshItem;

	/**
	 * Set when the spinner was asked for before refreshItem existed; onCreateOptionsMenu shows it
	 * once the item is found.
	 */
	private boolean refreshPending;

	/**
	 * Keeps the refresh item in the menu. It is set for expandable lists and kept across restarts.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Dialog 2 gets its rows filled only while this is true; it survives restarts through the
	 * bundle.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to every adapter position before that position is used as a playlist index, in the
	 * context menu, list click and context item handlers.
	 */
	private int listOffset;
	
	/**
	 * Cleared in onStop and looked up again on each updateSeekBar; the receivers test it for null
	 * before using it.
	 */
	SeekBar seekBar;
	
	/**
	 * Looked up lazily by setCurrentTime; stopPlaybackTicker does nothing until it exists.
	 */
	TextView currentTimeView;
	
	private TextView totalTimeView;

	// Blinks the current time while playback is paused.
	ControlsHelper playbackTicker = new ControlsHelper(new BlinkRunnable7(this));
	
	// Updates the progress bar (current time) while the player is running.
	Runnable progressRunnable = new ProgressUpdateRunnable4(this);
	
	// Saved resource id for action bar theme.
	int themeIndex = -1;
	
	/**
	 * Cached title view. onStop and playTrack clear it, and updateSeekBar copies the service's now
	 * playing text into the title only while it is null.
	 */
	private TextView trackTitleView;
	
	private ImageView backgroundImage;
	
	// Saved reference to AudioService.
	AudioService audioService;
	
	/**
	 * Together with pauseButton: after updatePlayPauseButtons runs, exactly one of the two is
	 * visible.
	 */
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	// The text currently shown as the track title.
	String statusText;
	
	// The current playback type.
	private PlayerType playbackType = PlayerType.STREAM;
	
	/**
	 * Created on first use and reused by showToast, which replaces the text and shows it again.
	 */
	private Toast toast = null;
	
	/**
	 * Created and registered in onStart, unregistered and nulled in onStop.
	 */
	private Audio98160$AudioServiceReceiver audioServiceReceiver;
	
	boolean hasPendingAction;
	
	// Saved reference to AudioCacheService.
	AudioCacheService audioCacheService;
	
	private Audio98160$SetRingtoneReceiver setRingtoneReceiver;
	
	boolean pendingCacheLoad = false;
	
	// Handler on the UI thread for callbacks from worker threads.
	private final Handler mainHandler = new Handler();
	
	// The current display rotation.
	private int displayRotation = -1;

	// Defines callbacks for binding to AudioService.
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);

    // Defines callbacks for binding to AudioCacheService.
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
    
    /**
     * With bindRequested, decides whether onStart binds and whether onStop unbinds; playTrack
     * binds again when this is false.
     */
    boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection arrives, so a second onStart
	 * doesn't bind twice.
	 */
	private boolean bindRequested = false;

	// Enables item from list to be set as a ringtone.
	private boolean ringtoneEnabled = false;
	
	// Enables item from list to be set as a notification sound.
	private boolean notificationSoundEnabled = false;

	// Enables item from list to be set as a alarm sound.
	private boolean alarmSoundEnabled = false;
	
	// Enables list items to be shared (both by context menu and via toolbar).
	private boolean shareEnabled = true;
	
    // Enables menu item to share currently playing song.
    private boolean shareMenuEnabled = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
				
        setContentView(R.layout.audio_list);

	    // The controls are inflated from a stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null)
        {
            // The stub's layout is switched to the music controls before inflating; a ViewStub can
            // be inflated only once.
            stub.setLayoutResource(R.layout.music_controls);
            
            // View.NO_ID lets the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            
            View controls = stub.inflate();
            
            if (controls == null)
            {
            	// We couldn't inflate the stub, so hide it.
            	stub.setVisibility(View.GONE);
            }
            else
            {	
                // Set the track title color.
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                
                if (trackTitle != null) 
                {	
    				// A colour string that can't be parsed throws IllegalArgumentException, which
    				// leaves the layout's own colour.
    				try
                	{
    					int color = ColorParser.parseColor("#bebebe");
        				trackTitle.setTextColor(color);
                	}
                	catch (IllegalArgumentException e)
                	{
                	}
                }
            }
        }
        
        // Buttons are looked up only if not cached yet; updatePlayPauseButtons repeats the same
        // lookup later.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        
        if (playButton != null) playButton.setOnClickListener(this);
        
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        
        if (prevButton != null) prevButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        
        if (nextButton != null) nextButton.setOnClickListener(this);
        
        // Taps on the shuffle and repeat boxes go to onClick, which cycles the mode.
        View shuffleViewBox = findViewById(R.id.indicator_shuffle_box);
        
        if (shuffleViewBox != null) shuffleViewBox.setOnClickListener(this);

        View repeatViewBox = findViewById(R.id.indicator_repeat_box);
        
        if (repeatViewBox != null) repeatViewBox.setOnClickListener(this);

        // -1 means the theme hasn't been read yet.
        if (themeIndex == -1) 
        {
        	themeIndex = UiHelper.getThemeIndex(this);
        }
       
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			// HomeUpPolicy decides whether the home icon navigates up for the list screen key.
			UiHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			UiHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		
		// Long presses on rows then build the menu in onCreateContextMenu.
		registerForContextMenu(listView);
		
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
        if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio98160_background_image);
        
        final View frostingView = findViewById(R.id.background_frosting);
        
        if (frostingView != null) 
        {
        	frostingView.setBackgroundColor(0x7F333333);
        }
        
		// Whether track info was being shown or fetched before the restart.
		boolean restoringTrackInfo;
		
		// Restores the track info state, the title and the refresh flags that onSaveInstanceState
		// wrote under the same keys.
		if (savedInstanceState != null)
		{
			// We're restoring from a saved instance.
			
			// See if there's information about showing track info.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			// See if there was a track info load in progress.
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			// A restart counts as restoring track info when a fetch was pending or the dialog was
			// open.
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			// setTrackTitle also puts the text into the title view if that view exists.
			if (statusText != null) setTrackTitle(statusText);
			
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}

		// Is this the first run?
		pendingScrollRestore = (savedInstanceState == null);
				
        // See if we have any pending load or expand operations left over.
        if (!Audio98160_PlaylistManager.isLoadingOrExpanding(this))
        {	
    		// The manager isn't busy, so the choice is made now. A list that needs expansion is
    		// loaded from file by the manager; any other list is built here and bound at once.
    		playlistIsExpandable = Playlist.needsExpansion(
    				this,
    				R.array.Audio98160_track_types, 
    				R.array.Audio98160_track_files);
    		
			if (!playlistIsExpandable) 
			{
				// Built from the file, title, description and type arrays with the stored modes,
				// so no manager broadcast is needed.
				playlist = new PlaylistExpander(this)
						.setPath("Audio98160/playlist_536383_524350_98160")
						.setSources(this, R.array.Audio98160_track_files, R.array.Audio98160_track_titles, R.array.Audio98160_track_descriptions, R.array.Audio98160_track_types)
						.setCreateMode(PlaylistCreateMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				bindListAdapter(listView);
			}
			else
			{
				needRefreshAction = true;
				
				// Max age is 24*60*60*1000 = 86,400,000 ms, one day, or 0 when track info was
				// shown or being fetched before the restart.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			}
        }
        else
        {
        	// The manager is already busy. A fresh start works out expandability again, while a
        	// restart keeps the flags read from the bundle.
        	if (savedInstanceState == null)
        	{
				playlistIsExpandable = Playlist.needsExpansion(
						this,
						R.array.Audio98160_track_types, 
						R.array.Audio98160_track_files);
				
				needRefreshAction = playlistIsExpandable;
        	}
        	
			// Only an expansion shows the spinner; a pending load doesn't.
			if (Audio98160_PlaylistManager.isExpanding(this))
			{
				// Start progress if needed.
				showRefreshProgress();
			}
        }
 
		// Let the hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
        ActivityTracker.attachLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		DisplayHelper.setupDisplay(this);
		
		// Save display rotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// The rotation stays -1 when there is no default display.
		if (display != null) displayRotation = display.getRotation();
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // The playlist index uses the adjusted position, but the menu items below store the raw
        // adapter position, to which onContextItemSelected adds listOffset again.
        int position = info.position + listOffset;
    	
		// An out-of-range index adds neither a header nor items.
		if (playlist != null && playlist.isValidIndex(position)) 
		{
			AudioItem selectedItem = playlist.getItem(position);
    
			if (selectedItem != null) 
			{
				// Show the title.
				menu.setHeaderTitle(selectedItem.getTitle());
				
				// Group ids select the action in onContextItemSelected: 6 track info, 1 ringtone,
				// 2 notification, 3 alarm, 4 share.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				// Show a generic title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
        
			// The ringtone item needs both the flag and a device with a phone type.
			if (ringtoneEnabled && isPhoneCapable()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			
			if (notificationSoundEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmSoundEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
    }
    
	// Creates the about, track info and progress dialogs.
	@Override
	protected Dialog onCreateDialog(int id)
	{
        Dialog dialog = null;
        
		switch (id)
		{
			// About dialog.
			case 0:
			{
				dialog = AboutDialogFactory.createAboutDialog(this);
				
				break;
			}
			
			// Track info dialog.
			case 2:
			{
	    		LayoutInflater factory = LayoutInflater.from(this);
	    		
	    		// Inflated without a parent and kept in a field so onPrepareDialog can fill it
	    		// each time the dialog is shown.
	    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	
	    		dialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok,  new DialogButtonListener(this))
		            .setOnCancelListener(new DialogDismissListener(this))
		            .create();
	    		
	    		break;
			}
    		
			// Progress dialog while getting track info.
			case 3:
			{
				// The dialog is only built here. The fetch starts in onPrepareDialog, which runs
				// every time the dialog is shown, not just when it is created.
				ProgressDialog progressDialog = new ProgressDialog(this);
				
				dialog = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				  
				progressDialog.setIndeterminate(true);
				
				// Cancelling the dialog goes through CancelLoadDialogListener.
				progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
				
				break;
			}
				
			default:
			{
				dialog = super.onCreateDialog(id);
				
				break;
			}
		}
		
		return dialog;
	}

	// Creates the options menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();
    	
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built once, from the state at the time the menu is created.
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null)
			{
				ShareActionProvider mShareActionProvider = (ShareActionProvider)item.getActionProvider();
				
				if (mShareActionProvider != null)
				{
					// The provider keeps its share history in this file.
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
	
					mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		// Default items are appended after the list items, so the menu order follows the two
		// inflations.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Get a reference to the refresh menu item.
		if (needRefreshAction)
		{
			// refreshItem is kept only when the refresh action is wanted, and a spinner requested
			// earlier is shown now.
			refreshItem = menu.findItem(R.id.refresh);
			
			if (refreshPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
    }

	// Cancels any running track info request.
    @Override
	protected void onDestroy()
	{
        ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		AudioService audioService = this.audioService;
		
		if (infoTask != null)
		{
			infoTask.cancel(true);
			
			infoTask = null;
		}

		pendingTrackItem = null;
		
		// Note that this only releases our local reference.
		this.audioService = null;

		// Drops the image and background drawables so the view no longer holds them.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
		
			backgroundImage = null;
		}
	}

    @Override
    public void onBackPressed()
    {
    	ActivityTracker.activityBackPressed(this);
    	
    	super.onBackPressed();
    }

	// Handles clicks on the player controls.
    @Override
	public void onClick(View v)
    {
    	if (v != null)
    	{
			switch (v.getId())
			{
				case R.id.play:
				{
					if (audioService != null)
					{
						// The service gets this activity's list before the play intent, so
						// playback starts from this list even if the service held another.
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
						
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						
						// Starts from the list's current index, or 0 when there is no list.
						intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
						
						startService(intent);
					}
					
					break;
				}
				
				case R.id.pause:
				{
					if (audioService != null)
					{
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
					
					break;
				}
				
				case R.id.stop:
				{
					if (audioService != null)
					{
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
					
					break;
				}
				
				case R.id.prev:
				{
					// When the service plays this list, it moves to the previous track; otherwise
					// only the list's selection moves, the rows redraw, and nothing plays.
					if (isPlayingPlaylist()) 
					{
						Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
					else if (playlist != null)
					{
						// Select the previous item.
						playlist.previous();
						
						// Update display.
				    	BaseAdapter adapter = (BaseAdapter)getListAdapter();

				    	if (adapter != null) adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(Audio98160.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					break;
				}
				
				case R.id.next:
				{
					// Same split as previous: the service advances when it plays this list;
					// otherwise only the selection moves, marked as a manual advance.
					if (isPlayingPlaylist()) 
					{
						Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						
						startService(intent);
					}
					else if (playlist != null)
					{
						// Select the next item.
						playlist.next(AdvanceReason.MANUAL);
						
						// Update display.
				    	BaseAdapter adapter = (BaseAdapter)getListAdapter();

				    	if (adapter != null) adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(Audio98160.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					break;
				}
				
				case R.id.indicator_shuffle_box:
				{
					// Toggles between the two orders and shows the matching toast.
					if (getShuffleMode() == PlayOrder.SEQUENTIAL)
					{
						// shuffle is off, so turn on.
						setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						// shuffle is on, so turn off.
						setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
				
					break;
				}
	
				// Cycles through the repeat modes: OFF, ONE_TRACK, and ALL_TRACKS.
				case R.id.indicator_repeat_box:
				{
					// Each tap moves one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and
					// ALL_TRACKS back to OFF.
					RepeatMode repeatMode = getRepeatMode();
					
					switch (repeatMode)
					{
						// Repeat was off. Change to one track.
						case OFF:
						{
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							
							break;
						}
						
						// Repeat on one track. Change to all.
						case ONE_TRACK:
						{
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							
							break;
						}
	
						// Repeat all tracks. Change to off.
						case ALL_TRACKS:
						{
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							
							break;
						}
						
						default:
						{
							break;
						}
					}
					
					break;
				}
	
	    		default:
	    		{
	    			break;
	    		}	
			}
    	}
	}
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		
		int itemId = item.getItemId();

		// An item id of -1 carries no position and goes straight to the superclass.
		if (itemId != -1)
		{
			// Item ids are the raw adapter positions stored by onCreateContextMenu; with
			// listOffset 0, row 5 maps to playlist index 5.
			int adjustedPosition = listOffset + itemId;
			
			switch (item.getGroupId())
			{
				case 1:
				{
					// handled becomes true even when the feature is switched off, so the selection
					// is consumed either way.
					if (ringtoneEnabled)
					{
						setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);	
					}
					
					handled = true;
					
					break;
				}
				
				case 2:
				{
					if (notificationSoundEnabled)
					{
						setRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					handled = true;
					
					break;
				}
				
				case 3:
				{
					if (alarmSoundEnabled)
					{
						setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
					}
					
					handled = true;
					
					break;
				}
				
				case 4:
				{
					if (shareEnabled)
					{
						Intent intent = null;
						
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(adjustedPosition);
							
							if (audioItem != null)
							{
								// The item's formatted text is sent as a plain text ACTION_SEND
								// intent.
								String nowPlayingText = buildNowPlayingText(audioItem);
								
								if (nowPlayingText.length() == 0) nowPlayingText = getString(R.string.listening_to, UiHelper.getTitleFor(this, themeIndex));
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
							{
								Toast.makeText(Audio98160.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Audio98160.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null) startActivity(intent);
					}
					
					handled = true;
					
					break;
				}

				// Track info.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(adjustedPosition);
						
						if (audioItem != null)
						{
							audioItem.getPlayerType().isLiveStream();
							
				    		// Storing the item and showing dialog 3 starts the fetch, because
				    		// onPrepareDialog reads pendingTrackItem.
				    		pendingTrackItem = audioItem;
				    		
				    		showDialog(3);
						}
					}
					
		    		handled = true;
		    		
		    		break;
				}
				
				// Download into the cache and play.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(adjustedPosition);
						
						// Only cacheable items that aren't live streams are downloaded. With the
						// cache service bound the call is direct; otherwise an intent starts that
						// service with the uri and AUTOPLAY true.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream())
						{
				    		if (audioCacheService != null) 
							{
								audioCacheService.download(audioItem.getUri(), false, true);
							}
				    		else
				    		{
					    		Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", true);
								
								startService(intent);
				    		}
						}
					}

					handled = true;
					
					break;
				}
				
				// Download into the cache.
				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(adjustedPosition);
						
						// Same as group 11, but with AUTOPLAY false.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream())
						{
				    		if (audioCacheService != null) 
							{
								audioCacheService.download(audioItem.getUri(), false, false);
							}
				    		else
				    		{
					    		Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.velletor.romantic.saudimusic.extra.AUTOPLAY", false);
								
								startService(intent);
				    		}
						}
					}

					handled = true;
					
					break;
				}
				
				case 13:
				{
					// Cancelling needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(adjustedPosition);
						
						if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
					}
					
					handled = true;
					
					break;
				}
				
				case 14:
				{
					// Groups 14 and 15 both play the selected track.
					playTrack(adjustedPosition);
					
					handled = true;
					
					break;
				}
				
				case 15:
				{
					playTrack(adjustedPosition);
					
					handled = true;
					
					break;
				}
				
				// Pause the selected track if it is the one playing.
				case 16:
				{
					// Acts only when the service plays this exact list and the selected row is its
					// current track.
					if (audioService != null && playlist != null && playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					
					handled = true;
					
					break;
				}
				
				// Stop the selected track if it is the one playing.
				case 17:
				{
					if (audioService != null && playlist != null && playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition))
					{
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					
					handled = true;
					
					break;
				}
				
				case 18:
				{
					if (audioService != null && playlist != null)
					{
						// For the current track of this list, the service is rewound to 0 and auto
						// play is turned off. The hit count is reset to 0 whenever the cache
						// service is bound. deleted is set in the current-track case even without
						// the cache service, and a true value redraws the rows.
						boolean deleted = false;
						
						// Is the selected track the one currently playing?
						if (playlist.isSameInstance(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedPosition))
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null) 
							{
								audioCacheService.setHits(playlist.getItemUri(adjustedPosition), 0);
							}
	
							deleted = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setHits(playlist.getItemUri(adjustedPosition), 0);
							
							deleted = true;
						}
						
						if (deleted)
						{
					    	// Update display.
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if (adapter != null) adapter.notifyDataSetChanged();
						}						
					}
					
					handled = true;
					
		    		break;
				}
				
				// Remove from the cache.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(adjustedPosition);
	
						if (audioItem != null)
						{
							// Deletes directly when the cache service is bound; otherwise a DELETE
							// intent carrying the uri starts that service.
							if (audioCacheService != null) 
							{
								audioCacheService.deleteItem(audioItem.getUri());
							}
					    	else 
					    	{
					    		Intent intent = new Intent("com.velletor.romantic.saudimusic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
								intent.putExtra("com.velletor.romantic.saudimusic.extra.FROM_URI", audioItem.getUri());
								
								startService(intent);
					    	}
						}
					}

					handled = true;
					
					break;
				}

				default:
				{
					handled = super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	// Plays the clicked track.
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	int adjustedPosition = listOffset + position;
    	
    	// Negative adjusted positions are skipped.
    	if (adjustedPosition >= 0) playTrack(adjustedPosition);
    	
		super.onListItemClick(l, v, position, id);
	}

	// Handles selections from the options menu.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = false;
		
        switch (item.getItemId()) 
        {
	        case R.id.stop:
	        {
	        	if (audioService != null)
	        	{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(intent);
	        	}

        		handled = true;
        		
        		break;
	        }

	        case R.id.refresh:
	        {
				// The scroll position is saved first, so bindListAdapter can restore it after the
				// expanded list arrives.
				saveListPosition();
				
	        	expandPlaylist();

	        	handled = true;
	        	
	        	break;
	        }
	        
			case R.id.share:
			{
				Intent intent = createShareIntent();
				
				startActivity(intent);
				
				handled = true;
				
	        	break;
			}
			
			case R.id.shuffle_mode_on:
	        {
	        	// The shuffle items leave handled false, so UiHelper and then the superclass still
	        	// see them.
	        	setShuffleMode(PlayOrder.SHUFFLE, null);
	        	
        		break;
	        }
			
			case R.id.shuffle_mode_off:
	        {
	        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	        	
        		break;
	        }
			
			case R.id.repeat_mode_off:
	        {
	        	// The repeat items count as handled only when there is a list; without one they
	        	// fall through to UiHelper and the superclass.
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.OFF, null);
	        		handled = true;
	        	}
	        	
        		break;
	        }

			case R.id.repeat_mode_single:
	        {
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        		handled = true;
	        	}
	        	
        		break;
	        }
	        
			case R.id.repeat_mode_all:
	        {
	        	if (playlist != null)
	        	{
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        		handled = true;
	        	}
	        	
        		break;
	        }
	        
	        case R.id.goto_current_track:
	        {
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	
	        	handled = true;
	        	
	        	break;
	        }

	        default:
        	{
        		break;
        	}
        }
        
        // Be sure to call the super class.
        if (!handled && !UiHelper.handleOptionsItem(this, item)) return super.onOptionsItemSelected(item);
        
        // Reached when this method or UiHelper handled the item.
        return true;
	}

	// Saves the list position.
	@Override
	protected void onPause()
	{
        ActivityTracker.activityPaused(this);
		
		super.onPause();
		
		// Stores the first visible row, its top offset and the list's track state in the
		// activity's preferences.
		saveListPosition();
		
		// Cleared here after onRetainNonConfigurationInstance set it during a configuration
		// change.
		configChangeInProgress = false;
	}

	// Fills in the track info dialog, or starts loading track info for the progress dialog.
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
			case 3:
			{
				// Dialog 3 picks a fetch by item kind: live streams go to ArtworkTask, asset files
				// go to AssetInfoTask through a file descriptor, and other items go to
				// LocalMetadataTask.
				AudioItem item = pendingTrackItem;
				
				if (item != null)
				{
					if (item.getPlayerType().isLiveStream()) // live stream?
					{
						// A live stream uri equal to lastHtml, or a null uri, skips the fetch and
						// posts empty metadata, so only the item's title and description are
						// shown.
						if (isDifferentHtml(item.getUri()))
						{
							pendingTrackItem = item;
							
							TrackLoadHandler loadHandler = new TrackLoadHandler(this, item);
						
							ArtworkTask task = new ArtworkTask(loadHandler);
							
							infoTask = task;
							
							task.execute(item.getUri());
						}
						else
						{
							postTrackInfo(item, TrackMetadata.empty());
						}
					}
					else
					{
						pendingTrackItem = item;
							
						TrackInfoHandler2 infoHandler = new TrackInfoHandler2(this, item);
						
						// Asset files are read through a file descriptor.
						if (item.isAsset())
						{
							AssetInfoTask task = new AssetInfoTask(infoHandler);
							
							infoTask = task;
							
							try 
							{
								String path = item.getUri();
								
								// Asset paths are relative to the playlist folder: folder music
								// and uri a.mp3 give music/a.mp3, and a null or empty folder
								// leaves the uri as it is.
								String audioFolderPath = playlist != null ? playlist.getFolder() : null;
								
								if (audioFolderPath != null && !"".equals(audioFolderPath))
								{
									path = audioFolderPath + "/" + path;
								}
								
								task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
							}
							catch (IOException e)
							{
								// If the asset can't be opened, the fetch state is cleared and
								// ShowTrackInfoRunnable2 is posted to the UI thread instead.
								e.printStackTrace();

								infoTask = null;
								
								pendingTrackItem = null;
								
								if (mainHandler != null)
								{
									mainHandler.post(new ShowTrackInfoRunnable2(this, item));
								}		
							}
						}
						else
						{
							LocalMetadataTask task = new LocalMetadataTask(infoHandler);
							
							infoTask = task;
							
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					// With no item there is nothing to fetch, so an error runnable is posted.
					if (mainHandler != null)
					{
						mainHandler.post(new TrackInfoErrorRunnable4(this));
					}
				}
				
				break;
			}
			
			case 2:
			{
				// Dialog 2 is filled only while showingTrackInfo is set and the view has been
				// inflated; otherwise it keeps its previous contents.
				if (showingTrackInfo && trackInfoView != null)
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					
					if (titleText != null)
					{
						// A missing title shows a placeholder instead of hiding the row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleText.setText(trackInfoTitle);
						}
						else
						{
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
					// Artist, album, year, stream status and description follow one rule: a
					// non-empty value shows its heading, divider and text, and an empty one hides
					// all three.
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						
						if (artistText != null) 
						{
							artistText.setText(trackInfoArtist); 
							artistText.setVisibility(View.VISIBLE); 
						}
					}
					else
					{
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						
						if (artistText != null) 
						{
							artistText.setVisibility(View.GONE); 
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						
						if (albumText != null) 
						{
							albumText.setText(trackInfoAlbum); 
							albumText.setVisibility(View.VISIBLE); 
						}
					}
					else
					{
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						
						if (albumText != null) 
						{
							albumText.setVisibility(View.GONE); 
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						
						if (yearText != null) 
						{
							yearText.setText(trackInfoYear); 
							yearText.setVisibility(View.VISIBLE); 
						}
					}
					else
					{
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						
						if (yearText != null) 
						{
							yearText.setVisibility(View.GONE); 
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						
						if (shoutcastText != null) 
						{
							shoutcastText.setText(trackInfoShoutcast); 
							shoutcastText.setVisibility(View.VISIBLE); 
						}
					}
					else
					{
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						
						if (shoutcastText != null) 
						{
							shoutcastText.setVisibility(View.GONE); 
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						
						if (descriptionText != null) 
						{
							descriptionText.setText(trackInfoDescription); 
							descriptionText.setVisibility(View.VISIBLE); 
							
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) 
							{
								// Posted to the scroll view so the stored offset is applied after
								// the new text has been laid out.
								scrollView.post(new ScrollToPositionRunnable4(this, scrollView)); 
							}
						}
					}
					else
					{
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						
						if (descriptionText != null) 
						{
							descriptionText.setVisibility(View.GONE); 
						}
					}
				}
				
				break;
			}
												
			default:
			{
				break;
			}
		}
	}

	// Checks the current shuffle and repeat modes in the menu.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null)
			{
				// Checks the shuffle item that matches the stored order.
				MenuItem subItem = subMenu.findItem(this.getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (subItem != null) subItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null)
			{
				int checkedItemId;
				
				RepeatMode repeatMode = getRepeatMode();
				
				// Any other mode checks repeat off.
				switch (repeatMode)
				{
					case OFF:
					{
						checkedItemId = R.id.repeat_mode_off;

						break;
					}
					
					case ONE_TRACK:
					{
						checkedItemId = R.id.repeat_mode_single;

						break;
					}
					
					case ALL_TRACKS:
					{
						checkedItemId = R.id.repeat_mode_all;

						break;
					}
					
					default:
					{
						checkedItemId = R.id.repeat_mode_off;

						break;
					}
				}


				MenuItem subItem = subMenu.findItem(checkedItemId);
				
				if (subItem != null) subItem.setChecked(true);
			}
			
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}

	// Reloads or expands an expandable playlist depending on its saved status.
	@Override
	protected void onRestart() 
	{
	    super.onRestart();
	    
	    // Only expandable lists are refreshed. EXPANDED runs the expansion again, SAVED reloads
	    // the file with a one-day max age, and any other status does nothing.
	    if (playlistIsExpandable)
	    {
		    ActivityTracker.activityRestarted();
		    
		    PlaylistStatus playlistStatus = Audio98160_PlaylistManager.readStatus(this);
		    
	    	if (playlistStatus == PlaylistStatus.EXPANDED) 
	    	{
		        expandPlaylist();
	    	}
	    	else if (playlistStatus == PlaylistStatus.SAVED) 
	    	{
	    		loadPlaylist(24 * 60 * 60 * 1000L);
	    	}
	    }
	}
	
	// Restores the list state.
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
        super.onRestoreInstanceState(inState);
        
        // Held in the field until onResume applies it to the list view.
        savedListState = inState.getParcelable("listState");  
	}

	// Restores the list state.
	@Override
	protected void onResume()
	{
		super.onResume();

		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			
			// Doing this here allows us to be sure to only do it once.
			savedListState = null;  
		}
		
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChangeInProgress = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	// Saves the list state and the track info.
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, which onResume applies and then clears.
		savedListState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", savedListState);
		
		// Written only while a fetch is pending, so onCreate reads null otherwise.
		if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		
		outState.putString("LastBad7Html", lastHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is saved only while the dialog shows; otherwise the key is absent and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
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

		// If the refresh action item hasn't been added to the menu yet, remember to show the progress later.		
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		
		// Save needRefreshAction.
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		// Save playlistIsExpandable.
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		// Save the track title.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

        ActivityTracker.activityStarted(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		
		// Get the current playback type.
		playbackType = PodcastPreferences.getPlayerType(this);
		
		// Binds at most once per start; onStop resets both flags.
		if (!serviceBound && !bindRequested) 
		{
			bindRequested = true;
			
			// The bind intent carries the START action and player type 0.
			Intent intent = new Intent("com.velletor.romantic.saudimusic.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.velletor.romantic.saudimusic.extra.PLAYER_TYPE", 0);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop nulls the field
		// after unregistering.
		if (audioServiceReceiver == null)
		{
			// Create a receiver for player events.
	        IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.broadcast.STATE_CHANGED");
	        filter.addAction("com.velletor.romantic.saudimusic.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.velletor.romantic.saudimusic.broadcast.POSITION_CHANGED");
	        filter.addAction("com.velletor.romantic.saudimusic.broadcast.TRACK_CHANGED");
	        filter.addAction("com.velletor.romantic.saudimusic.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio98160$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		
        if (setRingtoneReceiver == null)
        {
	        // We want to know when the ringtone is set.
	        IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.velletor.romantic.saudimusic.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio98160$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }
        
        if (playlistManagerReceiver == null)
		{
			// Create a receiver for playlist manager events.
	        IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio98160$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		
        // Refreshes the seek bar from the service; while audioService is still null, the bar is
        // disabled.
        updateSeekBar();
	}

	@Override
	protected void onStop()
	{		
		super.onStop();
		
		// Save an expandable playlist unless the playlist manager is still busy with it.
		if (playlistIsExpandable && !Audio98160_PlaylistManager.isSavingOrExpanding(this))
		{
			// Saving is skipped while the manager is still saving or expanding.
			savePlaylist();
		}

		if (metadataTask != null)
		{
			// Cancelled and dropped, so the task isn't kept past the stop.
			metadataTask.cancel(true);
			
			// Don't hold on to a reference any longer.
			metadataTask = null;
		}
		
		// Unbinds when connected or while a bind is pending. Both flags are reset so onStart binds again.
		if (serviceBound || bindRequested) 
		{
            // Unbinds even when the bind was only requested and no connection has arrived yet.
            unbindService(audioConnection);
            
            serviceBound = false;
            bindRequested = false;
        }
		
		if (audioServiceReceiver != null)
		{
			// Unregistering needs the same instance that onStart registered.
			unregisterReceiver(audioServiceReceiver);
        	
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
        	
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
        	
			playlistManagerReceiver = null;
		}

		// Get rid of any stale references.
		trackTitleView = null;
		// updateSeekBar finds the bar again on the next start.
		seekBar = null;
		
		// Removes any refresh spinner and clears refreshPending.
		hideRefreshProgress();

		ActivityTracker.activityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Formats an item as title (album, artist, year), followed by a shareable uri, inside the
	 * listening_to string. For title Song, artist Singer and no album or year, the text is Song
	 * (Singer). A missing title uses the uri alone, and a null item gives the string with empty
	 * text.
	 */
	private String buildNowPlayingText(AudioItem nowPlayingItem)
	{
		String nowPlayingText = "";
		
		if (nowPlayingItem != null)
		{
			String title = nowPlayingItem.getTitle();
			
			if (title != null && title.length() > 0)
			{
				String album = nowPlayingItem.getAlbum();
				String artist = nowPlayingItem.getArtist();
				String year = nowPlayingItem.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				nowPlayingText = title;
					
				// Present parts are joined with commas and wrapped in parentheses only when at
				// least one of them is non-empty.
				if (hasAlbum || hasArtist || hasYear)
				{
					nowPlayingText += " (";
						
					if (hasAlbum)
					{
						nowPlayingText += album;
						
						if (hasArtist) nowPlayingText += ", " + artist;
						if (hasYear) nowPlayingText += ", " + year;
					}
					else if (hasArtist)
					{
						nowPlayingText += artist;
						
						if (hasYear) nowPlayingText += ", " + year;
					}
					else if (hasYear)
					{
						nowPlayingText += year;
					}

					nowPlayingText += ")";
				}

				// A shareable uri is appended after a space.
				if (nowPlayingItem.hasShareableUri())
				{
					if (nowPlayingText.length() > 0) nowPlayingText += " ";
					
					nowPlayingText += nowPlayingItem.getUri();
				}
			}
			else
			{
				String url = nowPlayingItem.getUri();
				
				if (url != null && url.length() > 0) nowPlayingText = nowPlayingItem.getUri();
			}
		}

		// The result is always wrapped, so even an empty text returns the listening_to string.
		return getString(R.string.listening_to, nowPlayingText);
	}

	// Fills the track info fields from the item and the stream metadata.
	final void fillTrackInfo(AudioItem item, TrackMetadata result)
	{
		// TrackMetadata.empty() is treated like null: only the item's title is shown and the
		// stream block stays empty.
		if (result != null && result != TrackMetadata.empty())
		{
			// Lines are joined with the platform line separator.
			String lineSeparator = System.getProperty("line.separator");
			
			// A non-empty stream title goes below the item title after a blank line: Title, empty
			// line, StreamTitle.
			if (result.getStreamTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getStreamTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			// Five lines: online or offline from a non-zero stream status, then current and unique
			// listeners, peak listeners, max listeners and bitrate.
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
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so dialog 2 hides those rows; the description
		// comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the fetch state, so onSaveInstanceState no longer saves the item as pending, and
	 * posts the dialog runnable to the UI thread.
	 */
	final void postTrackInfo(AudioItem nowPlayingItem, TrackMetadata result) 
	{
		infoTask = null;
		
		pendingTrackItem = null;
		
		if (mainHandler != null)
		{
			mainHandler.post(new ShowTrackDialogRunnable(this, nowPlayingItem, result));
		}
	}
	
	// Whether the item has already been downloaded into the cache.
	final boolean isCached(String uri)
	{
		// True only with a bound cache service, a non-empty uri and an existing file at the cache
		// path.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	// Hands the new playlist to the service, keeping the service's current track selected.
	final void syncServicePlaylist(Playlist newPlaylist)
	{
		// Does nothing without a service or a new list.
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = audioService.getPlaylist();
			
			if (currentPlaylist != null)
			{
				Playlist.prepareComparison();
				
				// When the service already holds the activity's list, the index is left alone and
				// only the player state is copied.
				if (!currentPlaylist.isSameInstance(playlist))
				{
					// A service list that matches neither the activity's list nor the new one is
					// left untouched, and the service isn't given the new list.
					if (!currentPlaylist.isSameInstance(newPlaylist)) return;
					
					int index = currentPlaylist.getCurrentIndex();
					
					// The service's index is kept if it still points at the service's current
					// item. Otherwise the item is looked up in the new playlist (items are equal by
					// uri). -1 means not found and leaves the index unchanged.
					if (index == -1 || !currentPlaylist.getItem(index).isSameItem(audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
						}
						else
						{
							index = -1;
						}
					}
					
					// An invalid index, such as -1, leaves the new list's current index as it was.
					if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
				}
				
				// The new list takes the service's player state, so playing or paused carries
				// over.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			
			// A service that had no list simply receives the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playerMode)
	{
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (view != null)
        {
        	switch (playerMode)
        	{
				case SEQUENTIAL:
				{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		            
					break;
				}
					
				case SHUFFLE:
				{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
		            
					break;
				}
					
        		default:
        		{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
		            
					break;
        		}

        	}
        }
	}
	
	/**
	 * Applies the order to the activity's list and the service's list, stores it and shows the
	 * toast when one is given.
	 */
	private void setShuffleMode(PlayOrder playerMode, String toastMessage)
	{
		if (playlist != null)
		{
			// Shuffling happens only when switching to SHUFFLE; SEQUENTIAL only sets the order.
			playlist.setPlayOrder(playerMode);
			
			// Only shuffle if we're in shuffle mode.
			if (playerMode == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		
		// The service's list is shuffled only when there is no activity list or the service's list
		// doesn't match it.
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if (currentPlaylist != null) 
		{
			currentPlaylist.setPlayOrder(playerMode);

			// Only shuffle if we're in shuffle mode.
			if (playerMode == PlayOrder.SHUFFLE && (playlist != null ? !currentPlaylist.matches(playlist) : true)) currentPlaylist.shuffle();
		}

		updateShuffleIndicator(playerMode);

		// The same preference file that getShuffleMode and getRepeatMode read.
		SharedPreferences preferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        
		if (preferences != null)
        {
	        SharedPreferences.Editor editor = preferences.edit();
	        
	        if (editor != null) 
			{
		        // Stored as the enum name and read back with valueOf, so renaming a PlayOrder
		        // constant makes stored values throw.
		        editor.putString("PLAYLIST_MODE", playerMode.name());
	            // commit writes synchronously on the calling thread.
	            editor.commit();
			}
        }
		
		if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
	}
	
	/**
	 * Maps each repeat mode to its icon, with the off icon as the fallback.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        
        if (view != null)
        {
        	switch (repeatMode)
        	{
				case OFF:
				{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		            
					break;
				}
					
				case ONE_TRACK:
				{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
		            
					break;
				}
					
				case ALL_TRACKS:
				{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
		            
					break;
				}
					
        		default:
        		{
		            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
		            
					break;
        		}
        	}
        }
	}
	
	final void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		// The service gets the mode directly, as well as the list.
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		
		if (playlist != null) playlist.setRepeatMode(repeatMode);

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
        
		if (preferences != null)
        {
	        SharedPreferences.Editor editor = preferences.edit();
	        
	        if (editor != null) 
			{
		        // Stored by enum name and read back with valueOf in getRepeatMode.
		        editor.putString("REPEAT_MODE", repeatMode.name());
	            editor.commit();
			}
        }
		
		if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
	}
	
	/**
	 * true shows pause and hides play. A service playing another list turns true into false here,
	 * so play shows.
	 */
	final void updatePlayPauseButtons(boolean isPlaying)
	{
		// We need to scope to the same playlist.
		isPlaying = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		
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

		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
	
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
	
	// Stops the blinking current time and makes it visible.
	final void stopPlaybackTicker()
	{
		// Needs both the ticker and the time view; the view exists only after setCurrentTime has
		// looked it up.
		if (playbackTicker != null && currentTimeView != null)
		{
			playbackTicker.stopBlinking();
			
			// Leaves the time visible once the blinking stops.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	// Starts blinking the current time.
	final void startPlaybackTicker()
	{
		if (playbackTicker != null) playbackTicker.startBlinking();
	}
	
	/**
	 * Sets the bar and the time to zero, looking the bar up again if onStop cleared it.
	 */
	final void resetSeekBar()
	{
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) seekBar.setProgress(0);
		
		setCurrentTime("0:00");
	}
	
	final boolean isDifferentHtml(String s)
	{
		// A null uri counts as not different.
		return s != null && !s.equals(lastHtml);
	}
	
	/**
	 * Asks the manager service to load the list file. maxAge is sent in milliseconds, and callers
	 * pass one day or 0; the playlist receiver handles the manager's load broadcasts.
	 */
	private void loadPlaylist(long maxAge)
	{
		// Load the saved playlist in a background service.   
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.LOAD", null, this, Audio98160_PlaylistManager.class);
		
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98160_playlist.json");
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); 
		
		startService(intent);
	}
	
	// Starts playing the specified track.
	final void playTrack(int position)
	{
		// The index is set before the service gets the list, so the list carries the new position.
		if (playlist != null) playlist.setCurrentIndex(position);
		
		// Items are read from the adapter, so the adapter position must match the playlist index.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		
		if (audioItem != null && audioService != null)
		{
			// Update the service with current playlist.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		
			// Auto play is turned off before the explicit play request.
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
			intent.putExtra("com.velletor.romantic.saudimusic.extra.TRACK_INDEX", position);
		
			startService(intent);
		
			// Cleared so updateSeekBar puts the service's now playing text into the title.
			trackTitleView = null;
			
			// When unbound, the play intent also serves as the bind intent.
			if (!serviceBound) 
			{
				bindRequested = true;
				
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}
	
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			// One toast is created lazily and reused.
			if (toast == null) toast = Toast.makeText(Audio98160.this, "", Toast.LENGTH_SHORT);
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Labels the three RingtoneManager types; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		String itemLabel;
		
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				itemLabel = getString(R.string.ringtone);
				
				break;
			}
			
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				itemLabel = getString(R.string.notification_sound);
				
				break;
			}
			
			case RingtoneManager.TYPE_ALARM:
			{
				itemLabel = getString(R.string.alarm_sound);
				
				break;
			}
			
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		
		return itemLabel;
	}
	
	private void setTotalTime(String time)
	{
		// The view is looked up on first use and cached.
		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeView != null) totalTimeView.setText(time);
	}
	
	final void setCurrentTime(String time)
	{
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		
		if (currentTimeView != null) currentTimeView.setText(time);
	}
	
	/**
	 * Builds the playlist without sources, registers it as the manager's current list and starts
	 * the EXPAND action with the resource array ids and the file name; SAVE_AFTER_EXPANDING is set
	 * to true. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
	 */
	final void expandPlaylist()
    {
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio98160_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);

		Playlist expandablePlaylist = expander
    			.setPath("Audio98160/playlist_536383_524350_98160")
		 		.setCreateMode(PlaylistCreateMode.AUTOMATIC)
    			.setPlayOrder(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
    			.build();
		
		if (expandablePlaylist != null)
		{
	    	Audio98160_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
	    	
	    	intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILES_RES_ID", R.array.Audio98160_track_files);
	    	intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio98160_track_titles);
	    	intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio98160_track_descriptions);
	    	intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio98160_track_types);
	    	intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98160_playlist.json");
	        intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        
	        startService(intent);
	    	
	        showRefreshProgress();
		}
		else
		{
			// If the builder returns null, a toast is shown and the current list is bound
			// unchanged.
			Toast.makeText(Audio98160.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			bindListAdapter(getListView());
		}
    }
	
	final void bindListAdapter(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls swap in the current list.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio98160));
			}
			else
			{
            	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

            	if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	    	
			if (preferences != null)
    		{
				// Restores the row and offset saved by saveListPosition, or row 0 with offset 0
				// when nothing was saved.
				int index = preferences.getInt("listIndex", 0);
		        int top = preferences.getInt("listTop", 0);
		        
		        getListView().setSelectionFromTop(index, top); 
    		}

			// On the first start, play the first track if the service is idle or busy with another playlist.
			if (pendingScrollRestore && playlist != null && audioService != null)
			{
				boolean isPlayingPlaylist = playlist.isSameInstance(audioService.getPlaylist());
				
				// Track 0 starts when the service auto plays, or when it auto plays on a new list
				// and isn't playing this one.
				if (audioService.isAutoPlay() || (audioService.isAutoPlayOnNewPlaylist() && !isPlayingPlaylist)) playTrack(0);
				
				pendingScrollRestore = false;
			}
		}
	}
	
	/**
	 * Builds plain text. With a current service track it uses the service's now playing text plus
	 * a shareable uri; otherwise it formats the list's current item with buildNowPlayingText; with
	 * neither it uses the listening_to string with the app title.
	 */
	private Intent createShareIntent()
	{
		String nowPlayingText = "";
		
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String stationName = audioService.getNowPlayingText();
			
			// The no-track placeholder is never shared.
			if (stationName != null && stationName.length() > 0 && !stationName.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, stationName);
			}
			
			AudioItem nowPlayingItem = audioService.getCurrentItem();
		
			if (nowPlayingItem != null && nowPlayingItem.hasShareableUri())
			{
				if (nowPlayingText.length() > 0) nowPlayingText += " ";
				
				nowPlayingText += nowPlayingItem.getUri();
			}               
		}
		else if (playlist != null && (playlist.getCurrentIndex() != -1))
		{
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (nowPlayingText.length() == 0) nowPlayingText = getString(R.string.listening_to, UiHelper.getTitleFor(this, themeIndex));
		
	    Intent intent = new Intent(Intent.ACTION_SEND);
		
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
	    
	    return intent;
	}
	
	private void showRefreshProgress()
	{
		// See if the create options menu has already deposited the refresh menu item.
		if (refreshItem != null)
		{
			// Show an indefinite spinner instead of the refresh action.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);	
			
			refreshPending = false;
		}
		else
		{
			// The menu isn't ready yet, so show the progress once it is created.
			refreshPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		// Restore the refresh action.
		if (refreshItem != null) refreshItem.setActionView(null);

		// Clearing refreshPending stops onCreateOptionsMenu from showing the spinner later.
		refreshPending = false;
	}
	
	final void updateSeekBar()
	{
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.hasCurrentTrack())
				{
					// The max is the duration, in the same units as the position values.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
	
					int playPosition = audioService.getCurrentPosition();
					
					// A position of -1 means unknown and shows 0:00.
					if (playPosition != -1)
					{
						// update the value
						seekBar.setProgress(playPosition);
						
						setCurrentTime(TimeFormatter.format(playPosition));
					}
					else
					{
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
					
					int totalDuration = audioService.getDuration();
					
					if (totalDuration != -1)
					{
						setTotalTime(TimeFormatter.format(totalDuration));
					}
					else
					{
						setTotalTime("0:00");
					}
	
					// progressRunnable is posted one second later, and only while playing.
					if (audioService.isPlaying()) seekBar.postDelayed(progressRunnable, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
	
				// A new listener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));
	
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// The bar is disabled while the service is absent or plays another list.
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void setTrackTitle(String text)
	{
		// statusText changes even when the view isn't found, so it is saved and restored either
		// way.
		statusText = text;
		
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null) trackTitleView.setText(text);
	}
	
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		
		// The stored name is parsed with valueOf, defaulting to OFF; a stored name that isn't a
		// RepeatMode constant throws IllegalArgumentException.
		if (preferences != null) repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	final PlayOrder getShuffleMode()
	{
		PlayOrder playOrder = null;
		
		SharedPreferences preferences = getSharedPreferences("com.velletor.romantic.saudimusic.AudioActivity", MODE_PRIVATE);
		
		// The stored name is parsed with valueOf, defaulting to SEQUENTIAL; a stored name that
		// isn't a PlayOrder constant throws IllegalArgumentException.
		if (preferences != null) playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		
		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
	
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		
		// Get the top of the first visible row.
        View view = getListView().getChildAt(0);

        // Top of the first row, negative when it is partly scrolled off. A row 12 px above the top
        // gives -12, and setSelectionFromTop(index, -12) restores it.
        int listTop = view == null ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    
    	if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null)
				{
					// The list's player state and current index are stored along with the scroll
					// position.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
	
				editor.commit();
			}
		}
	}
	
	final void savePlaylist()
	{
		Intent intent = new Intent("com.velletor.romantic.saudimusic.Audio98160.PlaylistManager.action.SAVE", null, this, Audio98160_PlaylistManager.class);
		
		intent.putExtra("com.velletor.romantic.saudimusic.PlaylistManager.extra.FILENAME", "Audio98160_playlist.json");
		
		// The manager must hold the list before the SAVE intent, which only names the file.
		Audio98160_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	final boolean isPlayingPlaylist()
	{
		// True only when audioService is set and its list is the same instance as this activity's.
		return audioService != null && playlist != null && playlist.isSameInstance(audioService.getPlaylist());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean isPhoneCapable()
	{
		// Assumes phone capability when there is no telephony service; otherwise any phone type
		// other than NONE counts.
		boolean phoneCapable = true;
        
        Object tm = getSystemService(Context.TELEPHONY_SERVICE);
        
        if (tm != null)
        {
        	phoneCapable = ((TelephonyManager)tm).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        
        return phoneCapable;
	}
	
	// Sets the selected item as a ringtone, notification or alarm sound.
	private void setRingtone(int position, int ringtoneType)
	{
		// Be sure the SD card is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Get the currently selected track.
			if (playlist != null)
			{
				// Out-of-range positions give null, which shows the could-not-get-item toast.
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (selectedItem != null)
				{
					// Live streams can't be used as ringtones.
					if (selectedItem.getPlayerType().isLiveStream())
					{
						// The label names the requested type, such as ringtone or alarm sound.
						Toast.makeText(Audio98160.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{						
					    // Call the set ringtone service.
						Intent intent = new Intent(Audio98160.this, SetRingtoneService.class);
				
						// SetRingtoneService gets the item, its folder and the type; this activity
						// listens for its RINGTONE_SET and ERROR broadcasts.
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.velletor.romantic.saudimusic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	
						startService(intent);
					}
					else
					{
						// A ringtone request on a device without a phone type ends here.
						Toast.makeText(Audio98160.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Audio98160.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio98160.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Without mounted external storage, nothing is set.
			Toast.makeText(Audio98160.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

}
