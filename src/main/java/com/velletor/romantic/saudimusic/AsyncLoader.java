package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;

/**
 * A track info lookup running in the background (AssetInfoTask, LocalMetadataTask,
 * ArtworkTask). A screen keeps the running one so it can cancel it.
 */
abstract class AsyncLoader<Params, Result> extends AsyncTask<Params, Void, Result> {
}
