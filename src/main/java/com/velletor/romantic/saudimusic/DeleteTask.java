package com.velletor.romantic.saudimusic;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread, then tells its listener whether it went. */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCompletionListener listener;

    DeleteTask(DeleteCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleted(deleted);
    }
}
