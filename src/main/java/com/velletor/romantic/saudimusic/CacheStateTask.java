/*
 * Runs in the background over the activity's playlist and brings each item's cache entry in line
 * with its file check and with the audio service's player state. doInBackground returns a Boolean
 * that says whether any entry changed, and onPostExecute refreshes the list adapter only in that
 * case. The activity field must be assigned before execute, because the constructor leaves it
 * null.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask {

    CacheStateTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean flag = false;
        if (activity.playlist == null || activity.cacheService == null) {
            // With no playlist or no cache service nothing is touched, and false means
            // onPostExecute skips the refresh.
            return flag;
        }
        // When checkFile is false, the test below reduces to isCached(), so every cached entry
        // loses its flag; when it is true, only entries for which access$3400 returns false lose
        // it.
        final boolean checkFile = Prefs.isCacheCheckEnabled();
        final boolean deleteCompleted = Prefs.isAutoCacheEnabled();
        boolean flag1;
        if (activity.audioService != null) {
            // flag2 is true only when the activity shows the playlist the service plays; otherwise
            // the item to match is AudioItem.empty(), so flag4 has no real item to match.
            boolean flag2 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            AudioItem audioitem1;
            int k;
            boolean flag3;
            if (flag2)
                audioitem1 = activity.audioService.getCurrentItem();
            else
                audioitem1 = AudioItem.empty();
            k = activity.playlist.size();
            flag3 = false;
            int l = 0;
            do {
                // The loop stops at the end of the playlist or as soon as the task is cancelled;
                // flag3 records whether any entry was changed.
                if (l >= k || isCancelled()) {
                    flag1 = flag3;
                    break;
                }
                AudioItem audioitem = activity.playlist.getItem(l);
                // Null items are skipped, and the index still advances.
                if (audioitem != null) {
                    String s6 = audioitem.getKey();
                    boolean flag4 = audioitem.isSameAs(audioitem1);
                    if (activity.cacheService.contains(s6)) {
                        CacheItem cacheitem = activity.cacheService.getItem(s6);
                        if (cacheitem.isCached() && (!checkFile || !Audio98151.access$3400(activity, s6))) {
                            activity.cacheService.setCached(s6, false);
                            flag3 = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // With auto-cache on, a QUEUED entry for a cacheable, non-local item
                        // starts caching; because of the else-if, a QUEUED entry is never reset to
                        // STOPPED.
                        if (deleteCompleted && cachestate == CacheState.QUEUED) {
                            if (audioitem.isCacheable() && !audioitem.getSource().isLocal()) {
                                AudioCacheService audiocacheservice1 = activity.cacheService;
                                String s9 = audioitem.getKey();
                                // Starting caching leaves flag3 as it is, so on its own it does
                                // not cause a list refresh.
                                audiocacheservice1.startCaching(s9, false, false);
                            }
                        } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag2 || !flag4)) {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // is reset, for example index 3 stays PLAYING after the player moves
                            // to index 4, so index 3 becomes STOPPED.
                            activity.cacheService.setState(s6, CacheState.STOPPED);
                            flag3 = true;
                        }
                    }
                    // Mirror the player's state on the item it is currently playing
                    if (flag2 && flag4)
                        if (activity.audioService.isPlaying()) {
                            // This runs whether or not the cache service already held the key; if
                            // playing, streaming wins over PLAYING, if paused PAUSED is set, and
                            // any other state leaves the entry as above.
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(s6, CacheState.STREAMING);
                                flag3 = true;
                            } else {
                                activity.cacheService.setState(s6, CacheState.PLAYING);
                                flag3 = true;
                            }
                        } else
                        if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(s6, CacheState.PAUSED);
                            flag3 = true;
                        }
                }
                l++;
            } while(true);
        } else {
            // Without an audio service, only the cached-flag check runs and no entry state
            // changes.
            int i = activity.playlist.size();
            flag1 = false;
            int j = 0;
            while (j < i && !isCancelled())  {
                AudioItem audioitem2 = activity.playlist.getItem(j);
                if (audioitem2 != null) {
                    String s = audioitem2.getKey();
                    if (activity.cacheService.contains(s)) {
                        CacheItem cacheitem1 = activity.cacheService.getItem(s);
                        if (cacheitem1.isCached() && (!checkFile || !Audio98151.access$3400(activity, s))) {
                            activity.cacheService.setCached(s, false);
                            flag1 = true;
                        }
                    }
                }
                j++;
            }
        }
        flag = flag1;
        return flag;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task, or a pass that changed nothing, leaves the list alone; a null adapter
        // is skipped.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio98151 activity;
}
