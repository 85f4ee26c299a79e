/*
 * Background pass over the Audio98140 playlist that brings each item's cache entry in line with
 * storage and with what the audio service is doing. doInBackground clears stale cached flags and
 * starts downloads for queued items on Wi-Fi. It also stops entries that claim to play but are not
 * the current track, and marks the current track as playing, streaming or paused. onPostExecute
 * then tells the list adapter to redraw when anything changed. The activity field must be assigned
 * before execute, since the constructor leaves it null.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{

    CacheRefreshTask()
    {
    }

    // Brings the cache entries of the playlist in line with the storage and the player;
    // yields true when an entry changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // Without a playlist or a cache service, the task returns false and the adapter is not
        // touched.
        if (activity.playlist != null && activity.cacheService != null)
        {
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean wifiConnected = ConnectivityUtil.isWifiConnected(activity);
            if (activity.audioService != null)
            {
                // samePlaylist guards every use of isCurrent, so the placeholder from
                // AudioItem.empty() never decides anything when the service plays another list.
                boolean samePlaylist = activity.playlist.isSameInstance(activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = activity.playlist.size();
                int k = 0;
                // The loop checks isCancelled before each item, so a cancelled task stops early
                // and its result covers only the items already visited.
                while (k < itemCount && !isCancelled()) 
                {
                    AudioItem item = activity.playlist.getItem(k);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (activity.cacheService.hasEntry(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.getItem(uri);
                            // The cached flag is cleared when storage is unavailable or
                            // isCached finds no file for the url.
                            if (cacheItem.isCached() && !(storageAvailable && activity.isCached(uri)))
                            {
                                activity.cacheService.setCached(uri, false);
                                changed = true;
                            }
                            DownloadState state = cacheItem.getState();
                            // A QUEUED item off Wi-Fi falls through to the next test, which
                            // ignores QUEUED, so the item stays queued.
                            if (wifiConnected && state == DownloadState.QUEUED)
                            {
                                // Only cacheable, non-asset items are downloaded; a queued asset
                                // or uncacheable item keeps its state.
                                if (item.isCacheable() && !item.isAsset())
                                    activity.cacheService.download(item.getUri(), false, false);
                            } else
                            if ((state == DownloadState.PLAYING || state == DownloadState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                activity.cacheService.setStatus(uri, DownloadState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status is set whether or not it has a cache entry,
                        // and setting it counts as a change. So every run while a track plays or
                        // is paused ends in notifyDataSetChanged.
                        if (samePlaylist && isCurrent)
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(uri, DownloadState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(uri, DownloadState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(uri, DownloadState.PAUSED);
                                changed = true;
                            }
                    }
                    k++;
                }
            } else
            {
                // With no audio service bound, only stale cached flags are cleared; no downloads
                // start and no statuses change.
                int count = activity.playlist.size();
                int l = 0;
                while (l < count && !isCancelled()) 
                {
                    AudioItem item = activity.playlist.getItem(l);
                    if (item != null)
                    {
                        String uri = item.getUri();
                        if (activity.cacheService.hasEntry(uri) && activity.cacheService.getItem(uri).isCached() && !(storageAvailable && activity.isCached(uri)))
                        {
                            activity.cacheService.setCached(uri, false);
                            changed = true;
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // onPostExecute runs on the UI thread; a cancelled task or a false result leaves the list
        // as it is.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio98140 activity;
}
