/*
 * Reconciles each playlist item's cache entry off the UI thread. It checks the entry against the
 * files on storage and, when the audio service is bound, against what that service is playing. It
 * then refreshes the list adapter if anything changed. doInBackground returns a Boolean that
 * onPostExecute reads. With no playlist or no cache service, nothing is touched and the result is
 * false.
 */
package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

  // Brings the playlist's cache entries in line with the cached files and the player's state;
  // the result tells whether any entry changed.
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    if (audio.playlist != null && audio.cacheService != null) {
      boolean storageAvailable = ConnectivityUtil.isStorageAvailable();
      boolean wifiConnected = ConnectivityUtil.isWifiConnected(audio);
      if (audio.audioService != null) {
        // The service's current item counts as active only when the service holds this very
        // playlist instance; otherwise AudioItem.empty() is compared instead.
        boolean hasActive = audio.playlist.isSameInstance(audio.audioService.getPlaylist());
        AudioItem activePivot = hasActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
        int listCount = audio.playlist.size();
        changed = false;
        for (int li = 0; li < listCount && !isCancelled(); li++) {
          AudioItem pItem = audio.playlist.getItem(li);
          // Null slots are skipped rather than ending the loop.
          if (pItem == null) continue;
          String pHash = pItem.getUri();
          boolean isActivePivot = pItem.isSameItem(activePivot);
          if (audio.cacheService.hasEntry(pHash)) {
              CacheItem cacheItem = audio.cacheService.getItem(pHash);
              if (cacheItem.isCached()) {
                  // A cached flag stays only while storage is mounted and the file exists. For
                  // example, with no storage every cached entry is cleared.
                  boolean stillCached = storageAvailable && audio.isCachedFile(pHash);
                  if (!stillCached) {
                      audio.cacheService.setCached(pHash, false);
                      changed = true;
                  }
              }
              DownloadState downloadState = cacheItem.getState();
              // On Wi-Fi, a queued item that is cacheable and not local starts downloading.
              // This does not count as a change.
              if (wifiConnected && downloadState == DownloadState.QUEUED) {
                  if (pItem.isCacheable() && !pItem.isAsset()) {
                      audio.cacheService.download(pItem.getUri(), false, false);
                  }
              } else if (downloadState == DownloadState.PLAYING || downloadState == DownloadState.STREAMING) {
                  // A playing or streaming mark is reset to STOPPED on any item that is not the
                  // service's current one, and on every item when the service holds another
                  // playlist.
                  if (!hasActive || !isActivePivot) {
                      audio.cacheService.setStatus(pHash, DownloadState.STOPPED);
                      changed = true;
                  }
              }
          }
          // The active item's status is rewritten from the service on every pass, even when it has
          // not changed. For example, a paused active item reports a change on each run, so the
          // adapter is refreshed each time.
          if (hasActive && isActivePivot) {
              if (audio.audioService.isPlaying()) {
                  DownloadState stateTag = audio.audioService.isStreaming() ? DownloadState.STREAMING : DownloadState.PLAYING;
                  audio.cacheService.setStatus(pHash, stateTag);
                  changed = true;
              } else if (audio.audioService.isPaused()) {
                  audio.cacheService.setStatus(pHash, DownloadState.PAUSED);
                  changed = true;
              }
          }
        }
      } else {
        int activeCount = audio.playlist.size();
        changed = false;
        for (int j = 0; j < activeCount && !isCancelled(); j++) {
          AudioItem cItem = audio.playlist.getItem(j);
          if (cItem != null) {
            String cHash = cItem.getUri();
            if (audio.cacheService.hasEntry(cHash)) {
              CacheItem cacheItem = audio.cacheService.getItem(cHash);
              if (cacheItem.isCached()) {
                boolean stillCached = storageAvailable && audio.isCachedFile(cHash);
                if (!stillCached) {
                  audio.cacheService.setCached(cHash, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    } else {
      changed = false;
    }
    return new Boolean(changed);
  }

  /**
   * A cancelled task gets this callback instead of onPostExecute, so the adapter is not refreshed.
   */
  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    boolean changed = ((Boolean) result).booleanValue();
    // Only a pass that changed something triggers notifyDataSetChanged, so an unchanged pass
    // causes no list redraw.
    if (!isCancelled() && changed) {
      BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Must be assigned before execute, because doInBackground and onPostExecute read it without a
   * null check.
   */
  Audio98141 audio;

}
