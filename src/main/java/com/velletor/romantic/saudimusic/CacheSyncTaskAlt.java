/*
 * A background pass for the Audio98147 screen that brings each playlist item's cache entry in line
 * with the audio service, then refreshes its list when something changed. doInBackground clears
 * cached flags, unqueues unfinished downloads in repeat mode, and gives the service's current
 * track a streaming, playing or paused state while stopping other entries marked playing.
 * onPostExecute runs on the main thread and calls notifyDataSetChanged on the owner's adapter only
 * for a true result from an uncancelled run.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    /**
     * Has to be set before execute; doInBackground reads it without a null check.
     */
    Audio98147 owner;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changesMade;
        // If either the playlist or the cache service is missing, the result is false and no entry
        // is touched.
        if (owner.playlist != null && owner.cacheService != null) {
            boolean isShuffle = Prefs.isShuffleEnabled();
            boolean isRepeatMode = Prefs.isRepeatEnabled();
            if (owner.audioService != null) {
                // If the service holds a different playlist, activeTrack is an empty item: nothing
                // matches as current, so playing entries are stopped.
                boolean tracksMatch = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                AudioItem activeTrack;
                if (tracksMatch) {
                    activeTrack = owner.audioService.getCurrentItem();
                } else {
                    activeTrack = AudioItem.empty();
                }
                int itemCount = owner.playlist.size();
                changesMade = false;
                // isCancelled is tested on every step, so cancel(true) stops the loop before the
                // next item.
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem currentItem = owner.playlist.getItem(i);
                    if (currentItem != null) {
                        String itemId = currentItem.getId();
                        boolean isSameTrack = currentItem.isSameTrack(activeTrack);
                        if (owner.cacheService.contains(itemId)) {
                            CacheItem cacheEntry = owner.cacheService.getItem(itemId);
                            // The cached flag stays set only when shuffle is on and
                            // Audio98147.access$3400 returns true for the id.
                            if (cacheEntry.isCached() && !(isShuffle && Audio98147.access$3400(owner, itemId))) {
                                owner.cacheService.setCached(itemId, false);
                                changesMade = true;
                            }
                            CacheState cacheState = cacheEntry.getState();
                            // In repeat mode a queued, unfinished download is unqueued; this does
                            // not count as a change and skips the stopped reset.
                            if (isRepeatMode && cacheState == CacheState.QUEUED) {
                                if (currentItem.isDownloadable() && !currentItem.getDownload().isFinished()) {
                                    owner.cacheService.setQueued(currentItem.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!tracksMatch || !isSameTrack)) {
                                owner.cacheService.setState(itemId, CacheState.STOPPED);
                                changesMade = true;
                            }
                        }
                        // Only the current track is given a state from the service; with the
                        // service neither playing nor paused, its entry keeps its old state.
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
                // Without an audio service there is no current track, so only cached flags are
                // reconciled.
                int itemCount = owner.playlist.size();
                changesMade = false;
                for (int i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem currentItem = owner.playlist.getItem(i);
                    if (currentItem != null) {
                        String itemId = currentItem.getId();
                        if (owner.cacheService.contains(itemId)) {
                            CacheItem cacheEntry = owner.cacheService.getItem(itemId);
                            if (cacheEntry.isCached() && !(isShuffle && Audio98147.access$3400(owner, itemId))) {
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
        // The boxed flag is handed to onPostExecute.
        return new Boolean(changesMade);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changesMade = (Boolean) result;
        // The adapter is refreshed on the main thread only when the run was not cancelled and
        // reported a change.
        if (!isCancelled() && changesMade) {
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
