/*
 * Runs on a worker thread to bring each playlist entry's record in audio.cacheService in line with
 * storage and with the audio service's current track. Afterwards, on the UI thread, it redraws the
 * list adapter if and only if something changed. audio has no null check in doInBackground, so it
 * has to be set before execute. A cancel ends the scan between entries and stops the redraw.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {

    /**
     * Screen the task works on, set from outside after construction; used from the worker thread
     * in doInBackground and the UI thread in onPostExecute.
     */
    Audio98152 audio;

    /**
     * Brings the cache state of every playlist entry in line with the files on
     * storage and the player's current track; returns whether anything changed.
     */
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (audio.playlist != null && audio.cacheService != null) {
            // Storage and network are each read once per run, so all entries see the same state
            // even if it changes while the loop runs.
            boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
            boolean networkAvailable = ConnectivityUtil.isNetworkAvailable();
            if (audio.audioService != null) {
                // The current-track rules apply only if this screen's playlist is the one the
                // service plays; if not, entries are compared against AudioItem.none().
                boolean isCurrentPlaylist = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.none();
                int count = audio.playlist.size();
                changed = false;
                // The loop tests isCancelled before each entry, so cancel() stops it between
                // entries while changed keeps its value so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = audio.playlist.get(i);
                    if (trackItem != null) {
                        String key = trackItem.getKey();
                        boolean isCurrentItem = trackItem.isSameAs(currentItem);
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheitem = audio.cacheService.get(key);
                            // The cached flag is dropped when storage is unavailable or
                            // access$3400 returns false for the key; when storage is unavailable,
                            // access$3400 is skipped entirely.
                            if (cacheitem.isCached() && (!storageAvailable || !Audio98152.access$3400(audio, key))) {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                            TrackStatus status = cacheitem.getStatus();
                            // A QUEUED entry downloads only when the network is up and the track
                            // is remote with a non-local source; the download leaves changed
                            // untouched.
                            if (networkAvailable && status == TrackStatus.QUEUED) {
                                if (trackItem.isRemote() && !trackItem.getSource().isLocal()) {
                                    audio.cacheService.download(trackItem.getKey(), false, false);
                                }
                            } else if ((status == TrackStatus.PLAYING || status == TrackStatus.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                audio.cacheService.setStatus(key, TrackStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status is set even if the cache holds no record for
                        // it. Each run while it plays or is paused reports a change, so the
                        // adapter is redrawn every time. If the service is neither playing nor
                        // paused, the status stays as it was.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(key, TrackStatus.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(key, TrackStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(key, TrackStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only stale cached flags are cleared; no statuses
                // change and no downloads start.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem trackItem = audio.playlist.get(i);
                    if (trackItem != null) {
                        String key = trackItem.getKey();
                        if (audio.cacheService.contains(key) && audio.cacheService.get(key).isCached()
                                && (!storageAvailable || !Audio98152.access$3400(audio, key))) {
                            audio.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // A missing playlist or cache service means nothing is examined and false is returned.
            if (audio.playlist != null) {
                AudioCacheService service = audio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * No cleanup is needed; after cancel(), AsyncTask calls this instead of onPostExecute.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Results of a cancelled run are dropped; otherwise the list redraws only if a change was
        // reported and an adapter exists.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
