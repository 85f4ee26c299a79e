/*
 * Reconciles the cache service's records with the activity's playlist off the UI thread and
 * returns whether any record changed. For each playlist entry the cache knows, the cached flag is
 * cleared unless connectivity is available and the file exists. Remote queued downloads are
 * dropped while connectivity is restricted, and PLAYING or STREAMING states on entries not
 * currently playing become STOPPED. When the audio service plays this same playlist, the current
 * entry's state is then taken from the service. onPostExecute redraws the list only if the task
 * was not cancelled and something changed.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask
{

    /**
     * Must be set before execute(), because doInBackground reads it at once.
     */
    Audio98157 activity;

    @Override
    protected final Object doInBackground(Object params[])
    {
        Boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so false is
        // returned.
        if(activity.playlist == null || activity.cacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService cacheService = activity.cacheService;
            }
            changed = new Boolean(false);
        } else
        {
            // Sampled once, so every entry is judged against the same connectivity state.
            boolean available = ConnectivityUtil.isAvailable();
            boolean restricted = ConnectivityUtil.isRestricted();
            changed = new Boolean(false);
            if(activity.audioService != null)
            {
                boolean isCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // For another playlist no entry counts as current, because every later
                // current-item check also requires isCurrentList.
                AudioItem currentItem = isCurrentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                int j = 0;
                // Cancellation is checked before each entry, and updates already written to the
                // cache service are kept.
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
                            // Example: a cached entry seen offline, or seen online with no file
                            // found by hasCachedFile, loses its cached flag.
                            if(cacheItem.isCached() && !(available && Audio98157.hasCachedFile(activity, uri)))
                            {
                                activity.cacheService.setCached(uri, false);
                                changed = Boolean.valueOf(true);
                            }
                            DownloadState state = cacheItem.getState();
                            // Dequeuing does not set changed, so on its own it triggers no list
                            // redraw.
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
                        // When the service is playing or paused, the current entry's state is
                        // rewritten and reported as changed on every run; otherwise its state is
                        // not changed here.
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
                // Without an audio service only the cached flags are checked, and play states stay
                // untouched.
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
                            if(cached && !(available && Audio98157.hasCachedFile(activity, uri)))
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
        // A cancelled run or an unchanged cache leaves the rows as they are drawn.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
