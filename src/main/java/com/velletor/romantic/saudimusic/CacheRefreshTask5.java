/*
 * Runs a background pass over the activity's playlist that brings each cache-service entry in line
 * with storage, Wi-Fi and the service's playback. It returns a Boolean saying whether any entry
 * was changed. onPostExecute then runs on the UI thread and redraws the list only when that result
 * is true and the task was not cancelled. The task reads and writes the activity's fields
 * directly, so the audio field must be assigned before execute().
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    /**
     * Left null by the constructor; doInBackground dereferences it at once, so it must be set
     * first.
     */
    Audio98150 audio;

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    CacheRefreshTask5() {
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean wifiConnected = ConnectivityUtil.isWifiConnected(audio);
            if (this.audio.audioService != null) {
                // The service's current item is used only when the service plays this same
                // playlist object; otherwise an empty item stands in.
                boolean isCurrentPlaylist = this.audio.playlist.isSameInstance(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // A cancel stops the loop between items, so a cancelled pass can leave only part
                // of the list updated.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        if (this.audio.audioCacheService.hasEntry(key)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                            // A cached flag survives only while storage is mounted and the
                            // cached file for this key exists.
                            if (cacheItem.isCached() && !(storageAvailable && this.audio.isCached(key))) {
                                this.audio.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                            DownloadState state = cacheItem.getState();
                            // On Wi-Fi a queued entry starts downloading if it is cacheable and
                            // not an asset. This branch never sets changed, because the download
                            // call alone does not alter the row here.
                            if (wifiConnected && state == DownloadState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == DownloadState.PLAYING || state == DownloadState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.audio.audioCacheService.setStatus(key, DownloadState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is rewritten on every pass. changed is then
                        // true whenever the service is playing or paused, even if the state was
                        // already the same.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key, DownloadState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(key, DownloadState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key, DownloadState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only stale cached flags are cleared.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.audio.audioCacheService.hasEntry(key) && this.audio.audioCacheService.getItem(key).isCached() && !(storageAvailable && this.audio.isCached(key))) {
                            this.audio.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // Checking cancellation here stops a task cancelled after doInBackground finished from
        // touching the list.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
