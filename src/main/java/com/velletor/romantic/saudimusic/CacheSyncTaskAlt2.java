/*
 * Syncs the audio cache service's records for each Audio98160 playlist item off the UI thread.
 * Cached flags are cleared when storage is gone or the activity reports the file missing. Queued
 * downloads start on Wi-Fi, and the play or pause state is moved onto the service's current item.
 * doInBackground returns whether anything changed, and onPostExecute uses that to redraw the list
 * adapter.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for synchronizing cache state.
 */
final class CacheSyncTaskAlt2 extends AsyncTask {
    /**
     * Set by the caller before execute; it is read without a null check in the background.
     */
    Audio98160 player;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changed = false;

        // Missing playlist or cache service skips all work and returns false.
        if(player.playlist != null && player.audioCacheService != null) {
            final boolean isOnline = ConnectivityUtil.isStorageAvailable();
            final boolean isWifi = ConnectivityUtil.isWifiConnected(player);

            if(player.audioService != null) {
                final boolean sameList = player.playlist.matches(player.audioService.getPlaylist());
                // If the lists differ, an empty item replaces the current one. Because sameItem
                // checks are also gated on sameList, no entry is treated as playing.
                final AudioItem current = (sameList) ? player.audioService.getCurrentItem() : AudioItem.empty();
                final int count = player.playlist.size();

                // isCancelled is checked before each item, so cancelling stops the scan partway.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = player.playlist.getItem(i);

                    if(item != null) {
                        final String id = item.getUri();
                        final boolean sameItem = item.isSameItem(current);

                        if(player.audioCacheService.isCached(id)) {
                            final CacheItem cached = player.audioCacheService.getItem(id);

                            if(cached.isCached()) {
                                // The cached flag is dropped when storage is unavailable or the
                                // activity's isCached returns false for this uri. When isOnline is
                                // false, every cached entry in the list is reset.
                                if(!isOnline || !player.isCached(id)) {
                                    player.audioCacheService.setCached(id, false);
                                    changed = true;
                                }
                            }

                            final DownloadState state = cached.getState();

                            // Downloads start only on Wi-Fi for QUEUED items that are cacheable
                            // and not assets. This call leaves changed as it was.
                            if(isWifi && state == DownloadState.QUEUED) {
                                if(item.isCacheable() && !item.isAsset()) {
                                    player.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if((state == DownloadState.PLAYING || state == DownloadState.STREAMING) && (!sameList || !sameItem)) {
                                // PLAYING or STREAMING on a non-current item, or on any item when
                                // the lists differ, becomes STOPPED.
                                player.audioCacheService.setStatus(id, DownloadState.STOPPED);
                                changed = true;
                            }
                        }

                        // This comes after the STOPPED reset and does not require a cache entry.
                        // The current item becomes STREAMING or PLAYING while playing, or PAUSED
                        // when paused, and stays as it was otherwise.
                        if(sameList && sameItem) {
                            if(player.audioService.isPlaying()) {
                                if(player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(id, DownloadState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(id, DownloadState.PLAYING);
                                    changed = true;
                                }
                            } else if(player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(id, DownloadState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only cached flags are checked. Play states and
                // queued downloads are not touched.
                final int count = player.playlist.size();

                for(int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = player.playlist.getItem(i);

                    if(item != null) {
                        final String id = item.getUri();

                        if(player.audioCacheService.isCached(id)) {
                            final CacheItem cached = player.audioCacheService.getItem(id);

                            if(cached.isCached()) {
                                if(!isOnline || !player.isCached(id)) {
                                    player.audioCacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask passes results as Object.
        return new Boolean(changed);
    }

    /**
     * Called on UI thread with result.
     */
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;

        // The adapter is notified only for an uncancelled run that changed at least one status.
        if(!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter)player.getListAdapter();

            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when cancelled.
     */
    @Override
    protected final void onCancelled() {
    }

}
