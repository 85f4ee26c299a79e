/*
 * Tracks which activities can handle an intent and keeps a capped list of time-stamped choices
 * among them, with one shared instance per history file name. getInstance creates or reuses an
 * instance and, while it is both readable and marked changed, queues a LoadHistoryRunnable on a
 * single background thread. Each new choice record is appended, trimmed to the cap and queued for
 * saving on that same thread. Whenever the activity list or the records change, the callback
 * receives both lists and registered observers are notified, all under the instance lock.
 */
package com.velletor.romantic.saudimusic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserHistory extends DataSetObservable {

    static final String TAG = ActivityChooserHistory.class.getSimpleName();
    /**
     * Guards the instances map so that two callers with the same file name get the same object.
     */
    private static final Object LOCK = new Object();
    private static final Map instances = new HashMap();
    /**
     * One thread runs loads and saves one at a time in submission order, so a save queued after a
     * load never overtakes it.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Per-instance lock guarding the two lists and the read and changed flags below; getInstance
     * takes it only while already holding LOCK.
     */
    final Object lock = new Object();
    final Context context;
    private final List activities = new ArrayList();
    /**
     * Choice records in insertion order, oldest at index 0; trimHistory keeps at most historySize
     * of them.
     */
    final List historyRecords = new ArrayList();
    final String historyFileName;
    private Intent historyIntent;
    /**
     * Receives the activity list and a read-only view of the records each time
     * notifyHistoryChanged gets past its checks.
     */
    private PairListCallback historyCallback = new PackageScoreRanker(this, (byte)0);
    /**
     * Cap on stored records: with 50, adding a 51st record drops the oldest.
     */
    private int historySize = 50;
    /**
     * getInstance queues a load only while both canReadHistory and historyChanged are true;
     * readStarted records that this happened at least once.
     */
    private boolean canReadHistory = true;
    private boolean readStarted = false;
    /**
     * Starts true so the first getInstance call loads; a save sets it back to false and reopens
     * reads, so no further load is queued until something marks the history changed again.
     */
    boolean historyChanged = true;
    private StateCheck chooseListener;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the instance must be
     * created on a thread that has one.
     */
    final Handler handler = new Handler();

    /**
     * Keeps the application context because the instance lives on in a static map after the caller
     * is gone. A name such as "history" becomes "history.xml"; a name that already ends in .xml,
     * or a null or empty name, is kept as it is.
     */
    private ActivityChooserHistory(Context context, String filename) {
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(filename) && !filename.endsWith(".xml")) {
            historyFileName = filename + ".xml";
        } else {
            historyFileName = filename;
        }
    }

    /**
     * Lock order is LOCK, then the instance lock. Every path returns the same cached object. A
     * load is queued only when both flags allow it and the file name is non-empty; with an empty
     * name the flags still flip, but nothing is read.
     */
    public static ActivityChooserHistory getInstance(Context context, String fileName) {
        synchronized (LOCK) {
            ActivityChooserHistory chooseHistory = (ActivityChooserHistory)instances.get(fileName);
            if (chooseHistory == null) {
                chooseHistory = new ActivityChooserHistory(context, fileName);
                instances.put(fileName, chooseHistory);
            }
            synchronized (chooseHistory.lock) {
                if (chooseHistory.canReadHistory && chooseHistory.historyChanged) {
                    chooseHistory.canReadHistory = false;
                    chooseHistory.readStarted = true;
                    if (!TextUtils.isEmpty(chooseHistory.historyFileName)) {
                        executor.execute(new LoadHistoryRunnable(chooseHistory, (byte)0));
                    } else {
                        return chooseHistory;
                    }
                } else {
                    return chooseHistory;
                }
            }
            return chooseHistory;
        }
    }

    /**
     * Appends the record, marks it changed, trims it, then clears the changed flag, reopens reads,
     * queues a save when a file name is set, and finally notifies. It throws IllegalStateException
     * if getInstance never reached its load branch for this instance.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
        boolean added = false;
        synchronized (lock) {
            added = historyRecords.add(historicalRecord);
            if (added) {
                historyChanged = true;
                trimHistory();
                // Taking the same lock again is allowed because Java monitors are reentrant.
                synchronized (lock) {
                    if (!readStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (historyChanged) {
                        historyChanged = false;
                        canReadHistory = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new PersistHistoryRunnable(this, (byte)0));
                        }
                    }
                }
                notifyHistoryChanged();
            }
        }
        return added;
    }

    /**
     * Returns silently when there is no callback or no activities, so record changes reach
     * observers only once setIntent has resolved at least one activity.
     */
    final void notifyHistoryChanged() {
        synchronized (lock) {
            if (historyCallback == null || activities.isEmpty()) {
                return;
            }

            PairListCallback cb = historyCallback;
            Intent intent = historyIntent;
            List list2 = Collections.unmodifiableList(historyRecords);
            cb.onListsChanged(activities, list2);
            notifyChanged();
        }
    }

    /**
     * Removes from the front, oldest first: with 53 records and a cap of 50, it removes index 0
     * three times. The caller must already hold the lock.
     */
    final void trimHistory() {
        List records = historyRecords;
        int removeCount = records.size() - historySize;
        if (removeCount > 0) {
            historyChanged = true;
            int i = 0;
            while (i < removeCount) {
                records.remove(0);
                i++;
            }
        }
    }

    /**
     * Marks the history as changed so that a later getInstance call may queue another load if
     * reads are open; it always returns true.
     */
    static boolean access$2900(ActivityChooserHistory history) {
        history.historyChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Compares by reference, not equals, so only a ResolveInfo taken from this list matches; any
     * other object yields -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List list = activities;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (((WeightedResolveInfo) list.get(i)).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException from ArrayList.
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (lock) {
            WeightedResolveInfo weightedInfo = (WeightedResolveInfo) activities.get(index);
            ResolveInfo resolveInfo = weightedInfo.resolveInfo;
            return resolveInfo;
        }
    }

    /**
     * Passing the same Intent reference does nothing. Otherwise the list is rebuilt from
     * PackageManager with flags 0. A null intent leaves the list empty and calls notifyChanged
     * directly, because notifyHistoryChanged would skip an empty list.
     */
    public final void setIntent(Intent intent) {
        synchronized (lock) {
            if (historyIntent != intent) {
                historyIntent = intent;
                activities.clear();
                if (historyIntent != null) {
                    PackageManager packageManager = context.getPackageManager();
                    List resolvedActivities = packageManager.queryIntentActivities(historyIntent, 0);
                    int count = resolvedActivities.size();
                    for (int i = 0; i < count; i++) {
                        ResolveInfo resolveInfo = (ResolveInfo) resolvedActivities.get(i);
                        activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }
                    notifyHistoryChanged();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseActivityListener(StateCheck listener) {
        chooseListener = listener;
    }

    /**
     * Builds a copy of the intent aimed at the chosen component, records a choice of weight 1.0
     * and returns that copy. When a listener is set and isReady() is true, it returns null and
     * records nothing.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo weightedInfo = null;
        weightedInfo = (WeightedResolveInfo)activities.get(index);
        ComponentName componentName = new ComponentName(weightedInfo.resolveInfo.activityInfo.packageName, weightedInfo.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(historyIntent);
        choiceIntent.setComponent(componentName);
        if (chooseListener != null) {
            Intent chooseIntent = new Intent(choiceIntent);
            if (chooseListener.isReady()) {
                return null;
            }
        }
        addHistoricalRecord(new ActivityTimeWeight(componentName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    /**
     * Returns the entry at index 0 in its current list order, or null when no activity resolved.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            if (!activities.isEmpty()) {
                ResolveInfo resolveInfo = ((WeightedResolveInfo)activities.get(0)).resolveInfo;
                return resolveInfo;
            }
            return null;
        }
    }

    /**
     * The weight lifts the chosen activity 5 above the first one's weight. For example, first 8.0
     * and chosen 2.0 give 8 - 2 + 5 = 11.0, and choosing index 0 itself gives 5.0. The 1.0 weight
     * applies only when index 0 holds null.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo oldWeightedInfo = (WeightedResolveInfo)activities.get(index);
        WeightedResolveInfo firstWeightedInfo = (WeightedResolveInfo)activities.get(0);
        float weight = firstWeightedInfo != null ? (firstWeightedInfo.weight - oldWeightedInfo.weight) + 5.0F : 1.0F;
        ComponentName defaultActivity = new ComponentName(oldWeightedInfo.resolveInfo.activityInfo.packageName, oldWeightedInfo.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ActivityTimeWeight(defaultActivity, System.currentTimeMillis(), weight));
    }
}
