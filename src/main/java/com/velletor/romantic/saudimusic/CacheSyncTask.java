/*
 * A background pass that brings each playlist item's cache entry in line with the audio service,
 * then refreshes the owner's list if anything changed. doInBackground clears cached flags, drops
 * stale queue flags in repeat mode, and marks the service's current track as streaming, playing or
 * paused while resetting other playing entries to stopped. onPostExecute, on the main thread,
 * calls notifyDataSetChanged on the owner's adapter when the result is true and the task was not
 * cancelled.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground dereferences it without a check.
     */
    Audio98146 owner;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changesMade;
        // Without both a playlist and a cache service, nothing is touched and the result is false.
        if (owner.playlist != null && owner.cacheService != null) {
            boolean isShuffle = Prefs.isShuffleEnabled();
            boolean isRepeatMode = Prefs.isRepeatEnabled();
            if (owner.audioService != null) {
                // When the owner's playlist is not the service's, activeTrack is an empty item, so
                // no entry counts as current and any playing entry is stopped.
                boolean tracksMatch = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                AudioItem activeTrack;
                if (tracksMatch) {
                    activeTrack = owner.audioService.getCurrentItem();
                } else {
                    activeTrack = AudioItem.empty();
                }
                int itemCount = owner.playlist.size();
                changesMade = false;
                // Checks isCancelled before each item so that cancel(true) ends the walk between
                // items.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem currentItem = owner.playlist.getItem(i);
                    if (currentItem != null) {
                        String itemId = currentItem.getId();
                        boolean isSameTrack = currentItem.isSameTrack(activeTrack);
                        if (owner.cacheService.contains(itemId)) {
                            CacheItem cacheEntry = owner.cacheService.getItem(itemId);
                            // A cached flag is cleared unless shuffle is on and
                            // Audio98146.access$3400 returns true for this id.
                            if (cacheEntry.isCached() && !(isShuffle && Audio98146.access$3400(owner, itemId))) {
                                owner.cacheService.setCached(itemId, false);
                                changesMade = true;
                            }
                            CacheState cacheState = cacheEntry.getState();
                            // In repeat mode, a queued entry whose download is unfinished is
                            // unqueued without setting changesMade, and the stopped reset below is
                            // skipped for it.
                            if (isRepeatMode && cacheState == CacheState.QUEUED) {
                                if (currentItem.isDownloadable() && !currentItem.getDownload().isFinished()) {
                                    owner.cacheService.setQueued(currentItem.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!tracksMatch || !isSameTrack)) {
                                owner.cacheService.setState(itemId, CacheState.STOPPED);
                                changesMade = true;
                            }
                        }
                        // The current track takes its state from the service; if the service is
                        // neither playing nor paused, the stored state is left as it is.
                        if (tracksMatch && isSameTrack) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setState(itemId, CacheState.STREAMING);
                                    changesMade = true;
                                } else {
                                    owner.cacheService.setState(itemId, CacheState.PLAYING);
                                    changesMade = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                owner.cacheService.setState(itemId, CacheState.PAUSED);
                                changesMade = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the cached flags are reconciled.
                int itemCount = owner.playlist.size();
                changesMade = false;
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem currentItem = owner.playlist.getItem(i);
                    if (currentItem != null) {
                        String itemId = currentItem.getId();
                        if (owner.cacheService.contains(itemId)) {
                            CacheItem cacheEntry = owner.cacheService.getItem(itemId);
                            if (cacheEntry.isCached() && !(isShuffle && Audio98146.access$3400(owner, itemId))) {
                                owner.cacheService.setCached(itemId, false);
                                changesMade = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (owner.playlist != null) {
                AudioCacheService service = owner.cacheService;
            }
            changesMade = false;
        }
        // Boxed so that onPostExecute can unbox it; true means at least one entry changed.
        return new Boolean(changesMade);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changesMade = (Boolean) result;
        // Unboxing a null here would throw, but doInBackground never returns null.
        if (!isCancelled() && changesMade) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
