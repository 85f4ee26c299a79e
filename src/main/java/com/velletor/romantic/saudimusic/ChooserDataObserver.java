/*
 * Passes each onChanged and onInvalidated callback from the observed data set on to the chooser's
 * field b, calling the DataSetObserver base method first.
 */
package com.velletor.romantic.saudimusic;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView view) {
        this.chooser = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.chooser.b.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.chooser.b.notifyDataSetInvalidated();
    }
}
