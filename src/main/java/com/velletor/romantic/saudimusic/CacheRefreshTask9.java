/*
 * Brings the cache records of the activity's playlist into line with the current playback state on
 * a background thread, then refreshes the list on the UI thread if anything changed.
 * doInBackground walks each playlist item. It clears cached flags that are not protected, starts
 * queued downloads when caching is allowed, stops stale PLAYING or STREAMING records, and gives
 * the active item PLAYING, STREAMING or PAUSED. The constructor leaves the activity field null, so
 * it must be assigned before execute. onPostExecute notifies the adapter only when the pass
 * reports a change and the task was not cancelled.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask9 extends AsyncTask {
    AudioActivity activity;

    CacheRefreshTask9() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            changed = false;
        } else {
            // Both connectivity checks are read once before the loop, so a network change during
            // the pass is not seen until the next run.
            boolean allowDownloadAll = ConnectivityUtil.allowsDownloadAll();
            boolean allowCaching = ConnectivityUtil.allowsCaching();
            if (this.activity.service != null) {
                boolean isPlaylistActive = this.activity.playlist.isSamePlaylist(this.activity.service.getPlaylist());
                AudioItem activeItem = isPlaylistActive ? this.activity.service.getCurrentItem() : AudioItem.emptyItem();
                changed = false;
                int count = this.activity.playlist.size();
                int i = 0;
                // Checking isCancelled between items lets cancel(true) stop the pass early;
                // changes already made to earlier items stay in place.
                while (i < count && !isCancelled()) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String itemId = item.getId();
                        boolean isActiveItem = item.isSameItem(activeItem);
                        if (this.activity.cacheService.contains(itemId)) {
                            CacheItem state = this.activity.cacheService.get(itemId);
                            if (state.isCached()) {
                                boolean isPermanentlyProtected = false;
                                // Protection is consulted only when download-all is allowed;
                                // otherwise every cached item in the playlist has its flag
                                // cleared.
                                if (allowDownloadAll) {
                                    isPermanentlyProtected = AudioActivity.isProtected(this.activity, itemId);
                                }
                                if (!isPermanentlyProtected) {
                                    this.activity.cacheService.setCached(itemId, false);
                                    changed = true;
                                }
                            }
                            DownloadState dlState = state.getState();
                            // A queued entry is downloaded only when the item is downloadable and
                            // its source is not local; starting a download is not counted as a
                            // change.
                            if (allowCaching && dlState == DownloadState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    this.activity.cacheService.download(item.getId(), false, false);
                                }
                            } else if ((dlState == DownloadState.PLAYING || dlState == DownloadState.STREAMING) && (!isPlaylistActive || !isActiveItem)) {
                                this.activity.cacheService.setState(itemId, DownloadState.STOPPED);
                                changed = true;
                            }
                        }
                        // The active item's state is set from the service even when it has no
                        // cache record; if the service is neither playing nor paused, the record
                        // is left untouched.
                        if (isPlaylistActive && isActiveItem) {
                            DownloadState newState;
                            if (this.activity.service.isPlaying()) {
                                if (this.activity.service.isStreaming()) {
                                    newState = DownloadState.STREAMING;
                                } else {
                                    newState = DownloadState.PLAYING;
                                }
                                this.activity.cacheService.setState(itemId, newState);
                                changed = true;
                            } else if (this.activity.service.isPaused()) {
                                this.activity.cacheService.setState(itemId, DownloadState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the cache flags are updated
                changed = false;
                int count = this.activity.playlist.size();
                int i = 0;
                while (i < count && !isCancelled()) {
                    AudioItem item = this.activity.playlist.get(i);
                    if (item != null) {
                        String itemId = item.getId();
                        if (this.activity.cacheService.contains(itemId) && this.activity.cacheService.get(itemId).isCached()) {
                            boolean isPermanentlyProtected = false;
                            if (allowDownloadAll) {
                                isPermanentlyProtected = AudioActivity.isProtected(this.activity, itemId);
                            }
                            if (!isPermanentlyProtected) {
                                this.activity.cacheService.setCached(itemId, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            }
        }
        // The boxed flag is the value onPostExecute receives.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object x0) {
        Boolean result = (Boolean) x0;
        // A cancelled or unchanged pass leaves the list as it is.
        if (!isCancelled() && result.booleanValue()) {
            ListAdapter wrapped = this.activity.getListAdapter();
            if (wrapped != null) {
                ((BaseAdapter) wrapped).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
