/*
 * Reconciles the cache service's per-item records with the Audio98159 playlist on a background
 * thread. Each item's cached flag is checked against storage, and queued items are started
 * downloading on Wi-Fi. Play states are kept in line with the audio service's current item.
 * doInBackground reports whether any status changed, and onPostExecute then refreshes the list
 * adapter on the UI thread.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for synchronizing cache state.
 */
final class CacheSyncTask4 extends AsyncTask {
    /**
     * Must be assigned before execute; doInBackground dereferences it without a null check.
     */
    Audio98159 player;

    /**
     * Called in background thread.
     */
    @Override
    protected final Object doInBackground(final Object[] aobjs) {
        boolean changed = false;

        // With no playlist or no cache service, nothing is checked and the result is false.
        if(player.playlist != null && player.cacheService != null) {
            final boolean online = ConnectivityUtil.isStorageAvailable();
            final boolean wifi = ConnectivityUtil.isWifiConnected(player);

            if(player.audioService != null) {
                final boolean playlistMatches = player.playlist.matches(player.audioService.getPlaylist());
                // When the playlists differ, AudioItem.empty() is used as the current item. Every
                // later use of isCurrent is also gated on playlistMatches, so no item counts as
                // current.
                final AudioItem current = (playlistMatches) ? player.audioService.getCurrentItem() : AudioItem.empty();
                final int count = player.playlist.size();

                // The cancel check stops the scan between items, leaving any remaining items
                // unchecked.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = player.playlist.getItem(i);

                    if(item != null) {
                        final String id = item.getUri();
                        final boolean isCurrent = item.isSameItem(current);

                        if(player.cacheService.isCached(id)) {
                            final CacheItem cached = player.cacheService.getItem(id);

                            if(cached.isCached()) {
                                // A cached entry loses its flag when storage is unavailable or the
                                // activity no longer reports the file cached. For example, with
                                // online false, every cached item in the list is cleared.
                                if(!online || !player.isCached(id)) {
                                    player.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }

                            final DownloadState state = cached.getState();

                            // Queued items download only on Wi-Fi, and never for non-cacheable or
                            // asset items. Starting a download does not set changed.
                            if(wifi && state == DownloadState.QUEUED) {
                                if(item.isCacheable() && !item.isAsset()) {
                                    player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if((state == DownloadState.PLAYING || state == DownloadState.STREAMING) && (!playlistMatches || !isCurrent)) {
                                // An item left marked PLAYING or STREAMING that is not the
                                // service's current item is reset to STOPPED.
                                player.cacheService.setStatus(id, DownloadState.STOPPED);
                                changed = true;
                            }
                        }

                        // This runs even for items without a cache entry and after the STOPPED
                        // reset. The current item therefore ends as STREAMING or PLAYING while
                        // playing, or PAUSED when paused. Other states leave it untouched.
                        if(playlistMatches && isCurrent) {
                            if(player.audioService.isPlaying()) {
                                if(player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(id, DownloadState.STREAMING);
                                    changed = true;
                                } else {
                                    player.cacheService.setStatus(id, DownloadState.PLAYING);
                                    changed = true;
                                }
                            } else if(player.audioService.isPaused()) {
                                player.cacheService.setStatus(id, DownloadState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only stale cached flags are cleared; play states and
                // queued downloads are left alone.
                final int count = player.playlist.size();

                for(int i = 0; i < count && !isCancelled(); i++) {
                    final AudioItem item = player.playlist.getItem(i);

                    if(item != null) {
                        final String id = item.getUri();

                        if(player.cacheService.isCached(id)) {
                            final CacheItem cached = player.cacheService.getItem(id);

                            if(cached.isCached()) {
                                if(!online || !player.isCached(id)) {
                                    player.cacheService.setCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed because this AsyncTask is raw-typed and passes results as Object.
        return new Boolean(changed);
    }

    /**
     * Called on UI thread with result.
     */
    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;

        // The list redraws only when some status changed and the task was not cancelled.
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
