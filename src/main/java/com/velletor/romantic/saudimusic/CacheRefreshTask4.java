/*
 * Background task that walks an Audio98148 screen's playlist and brings each entry's cache record
 * in line with storage, Wi‑Fi and the playback service. It clears the cached flag of entries that
 * are no longer reachable, starts queued downloads on Wi‑Fi, resets leftover PLAYING or STREAMING
 * marks to STOPPED, and stamps the service's current item with its live state. doInBackground
 * returns a Boolean telling whether any record changed. onPostExecute then refreshes the list
 * adapter only in that case. Nothing in this class assigns audio, so whoever creates the task must
 * set it before execute().
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {

	Audio98148 audio;

	// Brings the cache entries of the playlist in line with connectivity and the player's state;
	// the result tells whether any entry changed
	protected final Object doInBackground(Object obj[]) {
		boolean storageAvailable;
		boolean downloadAllowed;
		boolean result;
		boolean updated;
		Boolean resultObject;
		boolean isServicePlaylist;
		boolean changed;
		int itemCount;
		AudioItem listItem;
		// Without a playlist or a bound cache service there is nothing to reconcile, and the task
		// reports false.
		if (audio.playlist != null && audio.cacheService != null) {
			// Storage and Wi‑Fi are read once per run, so every entry is judged against the same
			// snapshot.
			storageAvailable = ConnectivityUtil.isStorageAvailable();
			downloadAllowed = ConnectivityUtil.isWifiConnected(audio);
			// With a player service the full reconcile runs. Without one, the else branch only
			// clears stale cached flags.
			if (audio.audioService != null) {
				// The service's current item counts only when the service plays this very playlist
				// object. Otherwise each entry is compared with AudioItem.empty() instead.
				isServicePlaylist = audio.playlist.isSameInstance(audio.audioService.getPlaylist());
				AudioItem currentItem;
				if (isServicePlaylist)
					currentItem = audio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				itemCount = audio.playlist.size();
				changed = false;
				// isCancelled is checked on each pass, so cancel() ends the walk early. Changes
				// made to earlier entries stay applied.
				for (int index = 0; index < itemCount && !isCancelled(); index++) {
					listItem = audio.playlist.getItem(index);
					if (listItem != null) {
						String uri = listItem.getUri();
						boolean isCurrent = listItem.isSameItem(currentItem);
						// Entries with no cache record skip these checks but can still receive the
						// current-item status further down.
						if (audio.cacheService.hasEntry(uri)) {
							CacheItem cacheItem = audio.cacheService.getItem(uri);
							if (cacheItem.isCached()) {
								boolean keepAvailable;
								// An available entry stays available only while storage is
								// mounted and its URL is still in the cache.
								if (storageAvailable && audio.isCached(uri))
									keepAvailable = true;
								else
									keepAvailable = false;
								if (!keepAvailable) {
									audio.cacheService.setCached(uri, false);
									changed = true;
								}
							}
							DownloadState downloadState = cacheItem
									.getState();
							// A queued download starts only on Wi‑Fi and only for cacheable items
							// that are not assets. Starting one does not set changed.
							if (downloadAllowed
									&& downloadState == DownloadState.QUEUED) {
								if (listItem.isCacheable()
										&& !listItem.isAsset())
									audio.cacheService.download(
											listItem.getUri(), false, false);
							} else
							if ((downloadState == DownloadState.PLAYING || downloadState == DownloadState.STREAMING)
									&& (!isServicePlaylist || !isCurrent)) {
								// An entry still marked PLAYING or STREAMING that is not the
								// service's current item keeps a stale mark, so it is reset to
								// STOPPED.
								audio.cacheService.setStatus(uri, DownloadState.STOPPED);
								changed = true;
							}
						}
						// The current item gets STREAMING or PLAYING while the service plays and
						// PAUSED while it is paused; in any other state it keeps its status.
						if (isServicePlaylist && isCurrent) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(uri, DownloadState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(uri, DownloadState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(uri, DownloadState.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else {
				// Without a service, each branch copies changed into updated before it may set
				// true. One entry that is left alone therefore cannot erase an earlier true: if
				// entry 0 is cleared and entry 1 is untouched, the result is still true.
				int count = audio.playlist.size();
				changed = false;
				int index = 0;
				while (index < count && !isCancelled()) {
					AudioItem entry = audio.playlist.getItem(index);
					if (entry != null) {
						String uri = entry.getUri();
						if (!audio.cacheService.hasEntry(uri)) {
							updated = changed;

						} else if (audio.cacheService.getItem(uri).isCached()) {
							boolean keepAvailable;
							if (storageAvailable && audio.isCached(uri))
								keepAvailable = true;
							else
								keepAvailable = false;
							updated = changed;
							if (!keepAvailable) {
								audio.cacheService.setCached(uri, false);
								updated = true;
							}
						} else {
							updated = changed;
						}
					} else {
						updated = changed;
					}
					index++;
					changed = updated;
				}

			}
			result = changed;
		} else {
			result = false;
		}
		// The result is boxed because this raw AsyncTask passes results as Object. It is never
		// null, so the unboxing in onPostExecute holds.
		resultObject = new Boolean(result);
		return resultObject;

	}

	protected final void onCancelled() {
	}

	/**
	 * Runs on the UI thread. It skips the refresh when the task was cancelled or nothing changed,
	 * and also when no adapter is set.
	 */
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
