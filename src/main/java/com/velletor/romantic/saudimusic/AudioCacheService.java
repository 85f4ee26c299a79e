/*
 * Runs an Android service that owns an in-memory audio cache map and hands the slow work to three
 * other services. AudioCacheLoader and AudioCacheSaver read and write the map to a named file, and
 * FileDownloader fetches entries. Requests arrive as onStartCommand intents or as direct calls on
 * the public methods. Each worker reports back by broadcast, and one of three inner receivers
 * turns that into map updates and a rebroadcast under this service's own action names. Load and
 * save are each tracked by a flag plus a file name, and a worker reply is ignored unless its file
 * name matches the one in flight. playItem writes the current map back to its source file before
 * loading another, and onDestroy saves once more before dropping the map.
 */
package com.velletor.romantic.saudimusic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	/**
	 * Handles the loader's replies. On LOADED the parceled map becomes the live cache and its file
	 * name becomes pendingSaveFile, so later saves write back to that same file. CANCELLED and
	 * ERROR only rebroadcast and clear the loading state.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				// Replies for any file other than loadingFile are dropped, so a reply from an
				// earlier or unknown load cannot replace the current cache.
				if(loadFile != null && loadFile.equals(service.loadingFile)) {
					service.pendingSaveFile = loadFile;
					// The whole map is swapped for the one the loader sent; the previous map and
					// its listener are left behind, not merged.
					service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
					// If playItem had also queued this file, the queue entry is cleared because
					// the load it asked for has now happened.
					if(loadFile.equals(service.pendingLoadFile)) {
						service.pendingLoadFile = "";
					}
					// The new map gets a LoaderCacheListener built around this receiver, not the
					// ServiceCacheListener that onCreate attached to the first map.
					service.cache.setListener(new LoaderCacheListener(this));
					service.broadcastLoaded(loadFile);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(loadFile != null && loadFile.equals(service.loadingFile)) {
					service.broadcastCancelled(loadFile);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String loadFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(loadFile != null && loadFile.equals(service.loadingFile)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}

	/**
	 * Handles the saver's replies. A save that succeeds, is cancelled or fails all end the save
	 * the same way, then start any load that playItem queued in pendingLoadFile. A file switch
	 * therefore goes ahead even when writing the old file did not succeed.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(saveFile != null && saveFile.equals(service.savingFile)) {
					service.broadcastSaved(saveFile);
					service.saving = false;
					service.savingFile = "";
					// Example: with pendingLoadFile "b.dat", a reply for the current savingFile
					// starts loadCache("b.dat") on the enclosing service and then empties the
					// queue.
					if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			} else if("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(saveFile != null && saveFile.equals(service.savingFile)) {
					service.broadcastCancelled(saveFile);
					service.saving = false;
					service.savingFile = "";
					if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			} else if("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String saveFile = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if(saveFile != null && saveFile.equals(service.savingFile)) {
					service.broadcastError();
					service.saving = false;
					service.savingFile = "";
					if(service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
		}
	}

	/**
	 * Mirrors FileDownloader progress into the map. Events whose URI is null, empty or has no
	 * entry in the current map are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// DOWNLOADING is tested in its own if, apart from the chain below; an intent has one
			// action, so at most one branch runs.
			if("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String downloadFrom = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if(downloadFrom != null && downloadFrom.length() > 0 && service.cache.hasEntry(downloadFrom)) {
					String downloadTo = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					service.cache.setStatus(downloadFrom, DownloadState.DOWNLOADING);
					service.broadcastDownloading(downloadFrom, downloadTo);
				}
			}
			if("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String downloadFrom = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if(downloadFrom != null && downloadFrom.length() > 0 && service.cache.hasEntry(downloadFrom)) {
					String downloadTo = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					// Only a completed download marks the entry as cached. The autoplay flag that
					// download() put into the request comes back here and is passed on unchanged.
					service.cache.setCached(downloadFrom, true);
					service.cache.setStatus(downloadFrom, DownloadState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
					service.broadcastDownloaded(downloadFrom, downloadTo, autoplay);
				}
			} else if("com.velletor.romantic.saudimusic.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String downloadFrom = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if(downloadFrom != null && downloadFrom.length() > 0 && service.cache.hasEntry(downloadFrom)) {
					// A cancelled download only changes the status; no broadcast is sent from
					// here.
					service.cache.setStatus(downloadFrom, DownloadState.CANCELLED);
				}
			} else if("com.velletor.romantic.saudimusic.FileDownloader.broadcast.ERROR".equals(action)) {
				String downloadFrom = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if(downloadFrom != null && downloadFrom.length() > 0 && service.cache.hasEntry(downloadFrom)) {
					service.cache.setStatus(downloadFrom, DownloadState.ERROR);
					String error = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
					// A non-empty message is rebroadcast with an empty file name; otherwise the
					// plain error broadcast goes out, which also carries an empty file name.
					if(error != null && error.length() > 0) {
						broadcastErrorMessage("", error);
					} else {
						broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Public action, extra and broadcast names shared with callers and workers. The worker
	 * services' own reply actions appear only as literal strings in the receivers and filters.
	 */
	public final static String ACTION_START = "com.velletor.romantic.saudimusic.AudioCache.action.START";
	public final static String ACTION_DOWNLOAD = "com.velletor.romantic.saudimusic.AudioCache.action.DOWNLOAD";
	public final static String ACTION_DELETE = "com.velletor.romantic.saudimusic.AudioCache.action.DELETE";
	public final static String ACTION_SAVE_CACHE = "com.velletor.romantic.saudimusic.AudioCache.action.SAVE_CACHE";
	public final static String ACTION_LOAD_CACHE = "com.velletor.romantic.saudimusic.AudioCache.action.LOAD_CACHE";
	public final static String ACTION_SET_ITEM = "com.velletor.romantic.saudimusic.AudioCache.action.SET_ITEM";
	public final static String EXTRA_FROM_URI = "com.velletor.romantic.saudimusic.extra.FROM_URI";
	public final static String EXTRA_TO_PATH = "com.velletor.romantic.saudimusic.extra.TO_PATH";
	public final static String EXTRA_OVERWRITE = "com.velletor.romantic.saudimusic.extra.OVERWRITE";
	public final static String EXTRA_FILENAME = "com.velletor.romantic.saudimusic.extra.FILENAME";
	public final static String EXTRA_AUDIO_CACHE = "com.velletor.romantic.saudimusic.extra.AUDIO_CACHE";
	public final static String EXTRA_ERROR_MESSAGE = "com.velletor.romantic.saudimusic.extra.ERROR_MESSAGE";
	public final static String EXTRA_FILE = "com.velletor.romantic.saudimusic.extra.FILE";
	public final static String EXTRA_STATUS = "com.velletor.romantic.saudimusic.extra.STATUS";
	public final static String EXTRA_ACCEPT_HEADER = "com.velletor.romantic.saudimusic.extra.ACCEPT_HEADER";
	public final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.velletor.romantic.saudimusic.extra.UNACCEPTABLE_MIME_TYPES";
	public final static String EXTRA_AUTOPLAY = "com.velletor.romantic.saudimusic.extra.AUTOPLAY";
	public final static String BROADCAST_CACHE_LOADED = "com.velletor.romantic.saudimusic.AudioCache.broadcast.LOADED";
	public final static String BROADCAST_CACHE_SAVED = "com.velletor.romantic.saudimusic.AudioCache.broadcast.SAVED";
	public final static String BROADCAST_DOWNLOADING = "com.velletor.romantic.saudimusic.AudioCache.broadcast.DOWNLOADING";
	public final static String BROADCAST_DOWNLOAD_COMPLETED = "com.velletor.romantic.saudimusic.AudioCache.broadcast.DOWNLOADED";
	public final static String BROADCAST_ERROR = "com.velletor.romantic.saudimusic.AudioCache.broadcast.ERROR";
	public final static String BROADCAST_STATUS_CHANGE = "com.velletor.romantic.saudimusic.AudioCache.broadcast.STATUS_CHANGE";
	public final static String BROADCAST_ITEM_DELETED = "com.velletor.romantic.saudimusic.AudioCache.broadcast.DELETED";
	public final static String BROADCAST_ALREADY_IN_CACHE = "com.velletor.romantic.saudimusic.AudioCache.broadcast.ALREADY_IN_CACHE";
	/**
	 * Name of the file the current map was loaded from. Saves from playItem and onDestroy write
	 * back to it, and it stays empty until a load succeeds.
	 */
	String pendingSaveFile = "";
	/**
	 * File that playItem wants loaded once the running save finishes; empty means nothing is
	 * queued.
	 */
	String pendingLoadFile = "";
	/**
	 * Each in-flight flag is paired with the file name it applies to. Worker replies are matched
	 * on the name, and saveCache and loadCache refuse a second request for the name already in
	 * flight.
	 */
	boolean saving;
	String savingFile;
	boolean loading;
	String loadingFile;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	CacheListener listener;
	/**
	 * Starts as a fresh map and is replaced wholesale on each successful load. It is null after
	 * onDestroy, which every delegating method below checks for.
	 */
	CacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder wrapping this instance.
		return new ServiceBinder(this);
	}
	@Override
	public void onCreate() {
		// A fresh map replaces the shared EMPTY instance, so the listener and later writes go to a
		// map of this service's own rather than to that shared object.
		if(cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is registered only when its field is null, so it is never registered twice
		// on this instance; onDestroy nulls the fields again.
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.velletor.romantic.saudimusic.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.velletor.romantic.saudimusic.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.velletor.romantic.saudimusic.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if(downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if(saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.velletor.romantic.saudimusic.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if(saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Registering the saver receiver also resets the save state, so no save counts as
				// in flight at start.
				saving = false;
				savingFile = "";
			}
		}
		if(loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.velletor.romantic.saudimusic.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From TIRAMISU on, the receiver is registered as not exported, so broadcasts sent by
		// other apps do not reach it; older releases have no such flag.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	@Override
	public void onDestroy() {
		// After unregistering, replies from workers still running, including the final save
		// started below, are no longer received here, and the in-flight state is reset.
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Final write-back to the file the map was loaded from; nothing is saved when no load has
		// succeeded, because pendingSaveFile is then empty. savingFile was just reset, so a save
		// already running for that file is started again.
		saveCache(pendingSaveFile);
		if(cache != null) {
			// The listener is detached before the map is dropped; after this every delegating
			// method returns its empty default.
			cache.setListener((CacheListener)null);
		}
		cache = null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// START only brings the service up. SET_ITEM likewise does nothing, and unknown actions
		// fall through to the same not-sticky return.
		if(action.equals(ACTION_START)) {
			// no op
			return Service.START_NOT_STICKY;
		}
		if(action.equals(ACTION_SAVE_CACHE)) {
			String saveFile = intent.getStringExtra(EXTRA_FILENAME);
			if(saveFile == null || saveFile.length() == 0) {
				// A missing or empty file name falls back to the default cache file, for both save
				// and load.
				saveFile = "com.velletor.romantic.saudimusic_cache.dat";
			}
			saveCache(saveFile);
		} else if(action.equals(ACTION_LOAD_CACHE)) {
			String loadFile = intent.getStringExtra(EXTRA_FILENAME);
			if(loadFile == null || loadFile.length() == 0) {
				loadFile = "com.velletor.romantic.saudimusic_cache.dat";
			}
			loadCache(loadFile);
		} else if(action.equals(ACTION_SET_ITEM)) {
			// no op
		} else if(action.equals(ACTION_DOWNLOAD)) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when absent, so a bare DOWNLOAD request reuses an
			// existing cached file and does not ask for playback.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			download(fromUri, overwrite, autoplay);
		} else if(action.equals(ACTION_DELETE)) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// The boolean results of deleteItem and download are discarded on this path; callers
			// learn the outcome only from broadcasts, if any are sent.
			deleteItem(fromUri);
		}
		return Service.START_NOT_STICKY;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}
	
	private void saveCache(String filename) {
		// A request for the file already being saved is dropped, not queued. The map travels to
		// AudioCacheSaver inside the intent, so cache must be an AudioCacheMap for the cast to
		// hold.
		if(filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFile)) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap) cache);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		// savingFile is set before the worker starts, so AudioCacheSaverReceiver can match the
		// reply to this request.
		saving = true;
		savingFile = filename;
		startService(intent);
	}
	
	final void loadCache(String filename) {
		// loadCache does not wait for a save in progress; only playItem orders a save before a
		// load.
		if(filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFile)) {
			return;
		}
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		loading = true;
		loadingFile = filename;
		startService(intent);
		// Starting the load satisfies any matching request from playItem, so the queue is cleared.
		if(filename.equals(pendingLoadFile)) {
			pendingLoadFile = "";
		}
	}

	// The current cache is saved first; the requested file is loaded once saving has finished.
	public final void playItem(String item) {
		// With no file loaded yet, the item is loaded at once. With "a.dat" loaded,
		// playItem("b.dat") queues "b.dat" and saves "a.dat", and the saver receiver loads "b.dat"
		// when that save ends. playItem("a.dat") only clears any queued load. If "a.dat" is
		// already being saved, saveCache drops the repeat and the queued load waits for the
		// running save.
		if(item != null && item.length() > 0) {
			if(pendingSaveFile == null || pendingSaveFile.length() == 0) {
				loadCache(item);
			} else {
				if(!item.equals(pendingSaveFile)) {
					pendingLoadFile = item;
					saveCache(pendingSaveFile);
				} else {
					pendingLoadFile = "";
				}
			}
		}
	}

	@Override
	public final void setListener(CacheListener store) {
		this.listener = store;
	}

	@Override
	public final String getFormat(String uri) {
		if(cache != null) {
			return cache.getFormat(uri);
		}
		return "";
	}
	
	@Override
	public final String getLocalFileName(String uri) {
		if(cache != null) {
			return cache.getLocalFileName(uri);
		}
		return "";
	}
	
	@Override
	public final CacheItem getItem(String uri) {
		if(cache != null) {
			return cache.getItem(uri);
		}
		return CacheItem.empty();
	}
	
	@Override
	public final DownloadState getStatus(String uri) {
		if(cache != null) {
			return cache.getStatus(uri);
		}
		return DownloadState.NONE;
	}
	
	@Override
	public final boolean isCached(String uri) {
		if(cache != null) {
			return cache.isCached(uri);
		}
		return false;
	}

	@Override
	public final boolean hasEntry(String uri) {
		if(cache != null) {
			return cache.hasEntry(uri);
		}
		return false;
	}
	
	@Override
	public final String getFilePath(String uri) {
		if(cache != null) {
			return cache.getFilePath(uri);
		}
		return "";
	}

	@Override
	public final void setFile(String uri, String fn) {
		if(cache != null) {
			cache.setFile(uri, fn);
		}
	}

	@Override
	public final void setStatus(String uri, DownloadState status) {
		if(cache != null) {
			cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setHits(String uri, int hits) {
		if(cache != null) {
			cache.setHits(uri, hits);
		}
	}

	@Override
	public final void setCached(String uri, boolean cached) {
		if(cache != null) {
			cache.setCached(uri, cached);
		}
	}

	@Override
	public final void setStatusWithCode(String uri, int code, DownloadState status) {
		if(cache != null) {
			cache.setStatusWithCode(uri, code, status);
		}
	}

	@Override
	public final String getCachePath() {
		if(cache != null) {
			return cache.getCachePath();
		}
		return "";
	}
	
	/**
	 * Returns true when the file is already present or a FileDownloader request was started.
	 * Returns false when there is no map, no URI or no available storage. It never reports how the
	 * download itself ends.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay) {
		if(cache == null || uri == null || uri.length() <= 0) {
			return false;
		}
		// With overwrite off, a cached entry whose file still exists is set to READY and reported
		// through ALREADY_IN_CACHE, with no download. If the cached flag is set but the file is
		// gone, the code falls through and downloads it again.
		if(!overwrite) {
			if(cache.isCached(uri)) {
				String file = cache.getFilePath(uri);
				if((new File(file)).exists()) {
					cache.setStatus(uri, DownloadState.READY);
					Intent cachedIntent = new Intent();
					cachedIntent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
					cachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					cachedIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
					cachedIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, file);
					cachedIntent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
					sendBroadcast(cachedIntent);
					return true;
				}
			}
		}
		if(!ConnectivityUtil.isStorageAvailable()) {
			return false;
		}
		// Status goes to QUEUED before the worker starts; FileDownloaderReceiver later moves it to
		// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
		cache.setStatus(uri, DownloadState.QUEUED);
		File cacheDir = new File(cache.getCachePath());
		// mkdirs creates any missing directories; its result is ignored, and it returns false when
		// the directory already exists.
		cacheDir.mkdirs();
		String localFn = cache.getLocalFileName(uri);
		// The local name is stored on the entry first; the target path sent to the worker is read
		// from the entry afterwards.
		cache.setFile(uri, localFn);
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(uri));
		// The worker is told to ask for audio content and is given text/html as a MIME type it
		// must not accept.
		intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		intent.putExtra(EXTRA_OVERWRITE, overwrite);
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
		startService(intent);

		return true;
	}
	public final void cancelDownload(String uri) {
		if(cache == null || uri == null || uri.length() <= 0) {
			return;
		}
		DownloadState status = cache.getStatus(uri);
		// Only a download already reported as DOWNLOADING is cancelled, and a QUEUED entry gets no
		// cancel request. The status changes later, through the downloader's CANCELLED broadcast.
		if(status == DownloadState.DOWNLOADING) {
			Intent cancelIntent = new Intent("com.velletor.romantic.saudimusic.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			cancelIntent.putExtra(EXTRA_FROM_URI, uri);
			startService(cancelIntent);
		}
	}

	public final boolean deleteItem(String uri) {
		// Returns false for no map, no URI, unavailable storage or an entry not marked cached. Any
		// cached entry returns true, even when its file path is empty and nothing is done.
		if(cache == null || uri == null || uri.length() <= 0 || !ConnectivityUtil.isStorageAvailable()) {
			return false;
		}
		if(cache.isCached(uri)) {
			String fn = cache.getFilePath(uri);
			if(fn != null && fn.length() > 0) {
				File f = new File(fn);
				// An existing file goes to DeleteTask with a DeleteCompletionListener holding the
				// URI and path. A missing file only resets the entry to not cached and READY, with
				// no broadcast.
				if(f.exists()) {
					(new DeleteTask(new DeleteCompletionListener(this, uri, fn))).execute(fn);
				} else {
					cache.setCached(uri, false);
					cache.setStatus(uri, DownloadState.READY);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Each broadcast helper adds CATEGORY_DEFAULT and calls sendBroadcast with no target package
	 * or permission, so any receiver with a matching filter gets it.
	 */
	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_CACHE_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_CACHE_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	/**
	 * Used for both load and save cancellations, so listeners can tell them apart only by file
	 * name; its action is a literal with no public constant.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction("com.velletor.romantic.saudimusic.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		sendBroadcast(intent);
	}

	/**
	 * EXTRA_FILE is always present: this variant sends it empty, broadcastFileError fills it in,
	 * and broadcastErrorMessage also adds EXTRA_ERROR_MESSAGE.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, "");
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		sendBroadcast(intent);
	}
	
	final void broadcastStatus(String file, DownloadState status) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, a String, rather than as the enum value.
		intent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String file, String error) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, error);
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String uri, String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, file);
		sendBroadcast(intent);
	}

	/**
	 * Sent after the entry is marked cached and DOWNLOADED, and carries the autoplay flag from the
	 * original request.
	 */
	final void broadcastDownloaded(String uri, String file, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_DOWNLOAD_COMPLETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, file);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	/**
	 * Carries the same URI and path extras as the download broadcasts but no autoplay flag.
	 */
	final void broadcastDeleted(String uri, String file) {
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_ITEM_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, file);
		sendBroadcast(intent);
	}

}
