/*
 * Background task that reconciles the cache entries of the player's playlist with connectivity and
 * with what the audio service is doing, then refreshes the list if anything changed.
 * doInBackground walks each item, clears pending marks unless the device is online and the item is
 * protected, starts queued downloads when downloads are allowed, and stops entries shown as
 * playing or streaming that are not current. The current item's state is then set from the
 * service. onPostExecute calls notifyDataSetChanged only for a true result on an uncancelled task,
 * and player must be set before execute.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {

    Audio98154 player;

    CacheRefreshTask7(){}

    // Brings the cache states of the playlist items in line with the player; returns whether any changed
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        boolean online;
        boolean queuedDownloadsEnabled;
        boolean playlistActive;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is left alone.
        if (player.playlist == null || player.cacheService == null) {
            return new Boolean(changed);
        }

        // Connectivity is read once before the loop, so every item is judged against the same
        // snapshot.
        online = ConnectivityUtil.isConnected();
        queuedDownloadsEnabled = ConnectivityUtil.isDownloadAllowed();

        boolean itemsDiffer = true;
        String itemId = "";
        AudioItem currentItem = null;

        if (player.audioService != null) {
            // When the service holds another playlist, playlistActive is false, which on its own
            // stops any playing or streaming entry, and items are compared with AudioItem.empty().
            playlistActive = player.playlist.matches(player.audioService.getPlaylist());

            if (playlistActive) {
                currentItem = player.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }

            int count = player.playlist.size();
            for (int i = 0; i < count; i++) {
                // Cancellation is checked per item, so a cancelled run still returns the changes
                // made up to that point.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                itemId = item.getId();
                itemsDiffer = !item.isSameAs(currentItem);

                if (player.cacheService.contains(itemId)) {
                    CacheItem cacheItem = player.cacheService.get(itemId);
                    if (cacheItem.isPending()) {
                        // Example: offline, a pending item is cleared; online with a protected
                        // item, the pending mark stays.
                        if (!(online && Audio98154.isItemProtected(player, itemId))) {
                            player.cacheService.setPending(itemId, false);
                            changed = true;
                        }
                    }

                    DownloadState downloadState = cacheItem.getState();
                    // The else branch only runs when the state is not QUEUED or downloads are
                    // disallowed; only downloadable items from a non-local source are started.
                    if (queuedDownloadsEnabled && downloadState == DownloadState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                            player.cacheService.download(item.getId(), false, false);
                        }
                    } else if ( (downloadState == DownloadState.PLAYING
                            || downloadState == DownloadState.STREAMING)
                            && (!playlistActive || itemsDiffer)){
                        player.cacheService.setState(itemId, DownloadState.STOPPED);
                        changed = true;
                    }
                }

                // Only the item the service is on gets PLAYING, STREAMING or PAUSED; a service
                // that is neither playing nor paused leaves its state as it was.
                if (playlistActive && !itemsDiffer) {
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.cacheService.setState(itemId, DownloadState.STREAMING);
                            changed = true;
                        } else {
                            player.cacheService.setState(itemId, DownloadState.PLAYING);
                            changed = true;
                        }
                    } else if (player.audioService.isPaused()) {
                        player.cacheService.setState(itemId, DownloadState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without a bound audio service only pending marks are reconciled; play states are not
            // touched.
            int count = player.playlist.size();
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = player.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                itemId = item.getId();
                if (player.cacheService.contains(itemId)
                        && player.cacheService.get(itemId).isPending()
                        && !(online && Audio98154.isItemProtected(player, itemId))) {
                    player.cacheService.setPending(itemId, false);
                    changed = true;
                }
            }
        }

        return new Boolean(changed);

    }

    @Override
    protected void onCancelled() {

    }

    private void onPostExecute(Boolean changed) {

        // Cancellation is checked again, and a false result skips the adapter refresh.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) player.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPostExecute(Object value) {
        // Raw AsyncTask passes the result as Object; the cast relies on doInBackground returning a
        // Boolean on every path.
        onPostExecute((Boolean)value);
    }
}
