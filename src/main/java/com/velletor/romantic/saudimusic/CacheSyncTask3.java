/*
 * Brings the cache service's records in line with the activity's playlist on a background thread
 * and returns whether any record changed. For each entry the cache holds, the cached flag is
 * dropped unless connectivity is available and the file exists. Queued remote downloads are
 * dequeued while connectivity is restricted, and PLAYING or STREAMING on entries other than the
 * one playing now becomes STOPPED. If the audio service plays this same playlist, the current
 * entry then takes its state from the service. onPostExecute refreshes the list only for an
 * uncancelled run that changed something.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{

    /**
     * Assign before execute(), because doInBackground uses it immediately.
     */
    Audio98156 activity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        Boolean changed;
        // A missing playlist or cache service leaves nothing to sync, so the result is false.
        if(activity.playlist == null || activity.cacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService cacheService = activity.cacheService;
            }
            changed = new Boolean(false);
        } else
        {
            // Read once before the loop, so all entries share one connectivity snapshot.
            boolean available = ConnectivityUtil.isAvailable();
            boolean restricted = ConnectivityUtil.isRestricted();
            changed = new Boolean(false);
            if(activity.audioService != null)
            {
                boolean isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // With a different playlist playing, no entry is treated as current, since each
                // current-item check below also needs isCurrentList.
                AudioItem currentItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int j = 0;
                // The cancel check runs before each entry, and changes already written to the
                // cache service remain.
                while(j < count && !isCancelled()) 
                {
                    AudioItem entry = activity.playlist.get(j);
                    if(entry != null)
                    {
                        String uri = entry.getUri();
                        boolean isCurrentItem = entry.isSameItem(currentItem);
                        if(activity.cacheService.contains(uri))
                        {
                            CacheItem cacheItem = activity.cacheService.get(uri);
                            // Example: a cached entry while offline, or while online with no file
                            // reported by hasCachedFile, has its cached flag cleared.
                            if(cacheItem.isCached() && !(available && Audio98156.hasCachedFile(activity, uri)))
                            {
                                activity.cacheService.setCached(uri, false);
                                changed = Boolean.valueOf(true);
                            }
                            DownloadState state = cacheItem.getState();
                            // Dequeuing leaves changed untouched, so by itself it causes no list
                            // refresh.
                            if(restricted && state == DownloadState.QUEUED)
                            {
                                if(entry.isRemote() && !entry.getSource().isLocal())
                                {
                                    activity.cacheService.setQueued(entry.getUri(), false, false);
                                }
                            } else
                            if((state == DownloadState.PLAYING || state == DownloadState.STREAMING) && (!isCurrentList || !isCurrentItem))
                            {
                                activity.cacheService.setState(uri, DownloadState.STOPPED);
                                changed = Boolean.valueOf(true);
                            }
                        }
                        // While the service plays or is paused, the current entry's state is
                        // rewritten and counted as a change on each run; otherwise it is left
                        // alone here.
                        if(isCurrentList && isCurrentItem)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(uri, DownloadState.STREAMING);
                                    changed = Boolean.valueOf(true);
                                } else
                                {
                                    activity.cacheService.setState(uri, DownloadState.PLAYING);
                                    changed = Boolean.valueOf(true);
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(uri, DownloadState.PAUSED);
                                changed = Boolean.valueOf(true);
                            }
                    }
                    j++;
                }
            } else
            {
                // With no audio service, only cached flags are reconciled and play states are left
                // as they are.
                int count = activity.playlist.size();
                int j = 0;
                while(j < count && !isCancelled()) 
                {
                    AudioItem entry = activity.playlist.get(j);
                    if(entry != null)
                    {
                        String uri = entry.getUri();
                        if(activity.cacheService.contains(uri))
                        {
                            boolean cached = activity.cacheService.get(uri).isCached();
                            boolean stale;
                            if(cached && !(available && Audio98156.hasCachedFile(activity, uri)))
                                stale = true;
                            else
                                stale = false;
                            if(stale)
                            {
                                activity.cacheService.setCached(uri, false);
                                changed = Boolean.valueOf(true);
                            }
                        }
                    }
                    j++;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // If the run was cancelled or nothing changed, the rows are not redrawn.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
