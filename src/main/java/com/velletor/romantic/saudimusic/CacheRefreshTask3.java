/*
 * Reconciles the cache state of each entry in an AudioPlayerActivity's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if anything changed. doInBackground
 * reads the keepDownloads and autoDownload preferences and walks activity.playlist by index. For
 * each cached key it unpins completed downloads that should not be kept, starts queued downloads,
 * and resets PLAYING or STREAMING marks that no longer fit the service's current item. When an
 * audio service is present, it also marks the current item as STREAMING, PLAYING or PAUSED. The
 * activity field must be assigned before execute, because the constructor leaves it null.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Both the playlist and the cache service are required. Without either, the result is
        // false and the adapter is left alone.
        if(activity.playlist != null && activity.cacheService != null)
        {
            boolean keepDownloads = Prefs.keepDownloads();
            boolean autoDownload = Prefs.autoDownload();
            if(activity.audioService != null)
            {
                // The service's current item only counts when the service holds this same
                // playlist. Otherwise every entry is compared against AudioItem.empty().
                boolean sameList = activity.playlist.equals(activity.audioService.getPlaylist());
                AudioItem current;
                if(sameList)
                    current = activity.audioService.getCurrentItem();
                else
                    current = AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // isCancelled is checked before each entry, so cancel(true) from
                // CancelTaskDialogListener stops the loop between items. Null entries are skipped.
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem entry = activity.playlist.getItem(index);
                    if(entry != null)
                    {
                        String key = entry.getKey();
                        boolean isCurrent = entry.matches(current);
                        if(activity.cacheService.isCached(key))
                        {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(key);
                            if(cacheItem.isComplete())
                            {
                                boolean keep;
                                // A completed item stays pinned only when keepDownloads is on and
                                // the activity's access$3400 check passes for its key. In every
                                // other case it is unpinned and changed becomes true. For example,
                                // with keepDownloads off, every completed item is unpinned on each
                                // run.
                                if(keepDownloads && AudioPlayerActivity.access$3400(activity, key))
                                    keep = true;
                                else
                                    keep = false;
                                if(!keep)
                                {
                                    activity.cacheService.setPinned(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // With autoDownload on, a QUEUED entry that is remote and whose
                            // settings are not enabled is passed to download with both flags
                            // false. A QUEUED state never matches the PLAYING or STREAMING test
                            // below.
                            if(autoDownload && state == CacheState.QUEUED)
                            {
                                if(entry.isRemote() && !entry.getSettings().isEnabled())
                                    activity.cacheService.download(entry.getKey(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !isCurrent))
                            {
                                // A PLAYING or STREAMING mark is reset to STOPPED when the entry
                                // is not the current item of the service's own list.
                                activity.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry is marked even when it is not cached. isStreaming
                        // chooses STREAMING over PLAYING. If the service is neither playing nor
                        // paused, the state set above stays.
                        if(sameList && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else
            {
                // With no audio service, only the unpin rule runs. Playback marks are not touched
                // because there is no current item to compare.
                int count = activity.playlist.size();
                changed = false;
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem entry = activity.playlist.getItem(index);
                    if(entry != null)
                    {
                        String key = entry.getKey();
                        if(activity.cacheService.isCached(key) && activity.cacheService.getCacheItem(key).isComplete())
                        {
                            boolean keep;
                            if(keepDownloads && AudioPlayerActivity.access$3400(activity, key))
                                keep = true;
                            else
                                keep = false;
                            if(!keep)
                            {
                                activity.cacheService.setPinned(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        // Boxed as Boolean because the raw AsyncTask hands onPostExecute an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // A cancelled task skips the refresh even if it found changes. getListAdapter may return
        // null when no adapter has been set.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned by the creator after construction. doInBackground dereferences it without checking
     * for null.
     */
    AudioPlayerActivity activity;

    CacheRefreshTask3()
    {
    }
}
