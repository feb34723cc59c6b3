/*
 * Keeps one shared model per history file name and lists the activities that can handle an intent.
 * Each pick is recorded as a weighted, timestamped history record. getInstance creates or reuses a
 * model and may queue a history load on a single background thread. setIntent fills the activity
 * list from the package manager and notifies through the ranking callback. chooseActivity and
 * recordSelection append a record, trim the history to its limit, queue a write and notify.
 * Per-model state is guarded by the instance lock, and the shared map by a static lock.
 */
package com.mivorio.dev450419.app527921;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

/**
 * Usage-ranked model for chooser target selection.
 */
class IntentTargetModel extends DataSetObservable {

    /**
     * Serializes getInstance, so concurrent calls with the same name receive one model.
     */
    private final static Object cacheLock = new Object();
    /**
     * Keyed by the name as passed in, before the ".xml" suffix is added, so "h" and "h.xml" get
     * separate models; null is a valid HashMap key here.
     */
    private static final Map modelCache = new HashMap();

    /**
     * One worker thread runs loads and writes in submission order, so a write queued after a load
     * cannot overtake it.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    static final String TAG = IntentTargetModel.class.getSimpleName();
    final Context context;
    final String historyFileName;
    final Object lock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    /**
     * Listener for the dataset changes.
     */
    private DualListCallback historyListener = new UsageRanker(this, (byte)0);
    private Intent intent;
    /**
     * The maximum number of records kept in the historical data.
     */
    private int historySize = 50;
    /**
     * Together with historyDirty, this decides in getInstance whether a load is queued;
     * addHistoricalRecord sets it back to true after it queues a write.
     */
    private boolean historyNeedsLoad = true;
    private boolean historyLoaded = false;
    /**
     * Starts true, so the first getInstance on a new model queues a load.
     */
    boolean historyDirty = true;
    /**
     * Created with the no-argument constructor, so the thread that first builds the model for a
     * name needs a Looper.
     */
    final Handler handler = new Handler();
    /**
     * Consulted when an activity is chosen; if it reports true, no intent is returned.
     */
    private PlaybackCheck listener;

    /**
     * Gets an instance of the intent/ranking model.
     * @param context Context to use.
     * @param historyFile The history file name or <code>null</code> to not use one.
     * @return The model.
     */
    public static IntentTargetModel getInstance(Context context, String historyFile) {
        synchronized (cacheLock) {
            IntentTargetModel target = (IntentTargetModel) modelCache.get(historyFile);
            if (target == null) {
                target = new IntentTargetModel(context, historyFile);
                modelCache.put(historyFile, target);
            }

            synchronized (target.lock) {
                // Both flags start true, so a new model always passes this test. historyLoaded is
                // set even when an empty name means no loader runs.
                if (target.historyNeedsLoad && target.historyDirty) {
                    target.historyNeedsLoad = false;
                    target.historyLoaded = true;
                    // A null or empty name skips file access, but historyLoaded is still true, so
                    // records can be added.
                    if (!TextUtils.isEmpty(target.historyFileName)) {
                        IntentTargetModel.executor.execute(new HistoryLoader(target, (byte)0));
                    }
                }
            }

            return target;
        }
    }

    private IntentTargetModel(Context context, String fileName) {
        this.context = context.getApplicationContext();
        // For example, "history" becomes "history.xml", while "history.xml", an empty string and
        // null are stored unchanged.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.historyFileName = fileName + ".xml";
        } else {
            this.historyFileName = fileName;
        }
    }

    private boolean addHistoricalRecord(ActivityWeight weight) {
        boolean added;
        synchronized (this.lock) {
            added = this.historicalRecords.add(weight);
            if (added) {
                this.historyDirty = true;
                // Trimming happens before the write is queued, so the writer sees at most
                // historySize records.
                this.trimHistory();
                // Re-entering the same lock is allowed because Java monitors are reentrant.
                synchronized (this.lock) {
                    if (this.historyLoaded) {
                        if (this.historyDirty) {
                            // Clearing dirty while setting needsLoad means getInstance will not
                            // queue another load until something marks the history dirty again.
                            this.historyDirty = false;
                            this.historyNeedsLoad = true;
                            if (!TextUtils.isEmpty(this.historyFileName)) {
                                IntentTargetModel.executor.execute(new HistoryWriter(this, (byte)0));
                            }
                        }

                        // Observers are notified after every added record, whether or not a write
                        // was queued.
                        this.dispatchDataChange();
                        return added;
                    }

                    // Reached only when no load was ever requested for this model.
                    throw new IllegalStateException("No preceding call to #readHistoricalData");
                }
            }
        }

        return added;
    }

    final void dispatchDataChange() {
        synchronized (this.lock) {
            // Skipped while the activity list is empty, so observers hear nothing for an intent
            // with no handlers.
            if (this.historyListener != null && !this.activities.isEmpty()) {
                this.historyListener.onListsChanged(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        List next = this.historicalRecords;
        // Example: 53 records with a limit of 50 give an excess of 3, and the three oldest are
        // removed from the front.
        int excess = next.size() - this.historySize;
        if (excess > 0) {
            this.historyDirty = true;

            for (int i = 0; i < excess; ++i) {
                next.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        synchronized(lock) {
            return activities.size();
        }
    }

    /**
     * Compares by reference, so only ResolveInfo objects taken from this model's own list match;
     * any other object gives -1.
     */
    public final int indexOfResolveInfo(ResolveInfo info) {
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo target = (WeightedResolveInfo) activities.get(i);
            if (target.resolveInfo == info) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getResolveInfo(int index) {
        synchronized (lock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent newIntent) {
        synchronized(lock) {
            // Passing the same Intent instance again does nothing; an equal but distinct Intent
            // rebuilds the list.
            if (intent != newIntent) {
                intent = newIntent;
                activities.clear();
                if (intent != null) {
                    List matches = context.getPackageManager().queryIntentActivities(intent, 0);
                    int size = matches.size();
                    for (int i = 0; i < size; i++) {
                        ResolveInfo info = (ResolveInfo) matches.get(i);
                        activities.add(new WeightedResolveInfo(this, info));
                    }
                    // If nothing matched, dispatchDataChange sees an empty list and notifies no
                    // one.
                    dispatchDataChange();
                } else {
                    // A null intent clears the list and notifies observers directly, bypassing the
                    // ranking callback.
                    notifyChanged();

                }
            }
        }
    }

    public final void setListener(PlaybackCheck newListener) {
        listener = newListener;
    }

    public final Intent chooseActivity(int index) {
        WeightedResolveInfo chosen = (WeightedResolveInfo) activities.get(index);
        ComponentName name = new ComponentName(chosen.resolveInfo.activityInfo.packageName, chosen.resolveInfo.activityInfo.name);
        // The stored intent is copied and given an explicit component, so the model's own intent
        // stays unchanged.
        Intent intent = new Intent(this.intent);
        intent.setComponent(name);
        if (listener != null) {
            // The copy is not handed to the listener
            new Intent(intent);
            // If the check reports ready, null is returned and no history record is added.
            if (listener.isReady()) {
                return null;
            }
        }
        // A direct choice always records a weight of 1.0.
        ActivityWeight target = new ActivityWeight(name, System.currentTimeMillis(), 1.0f);
        addHistoricalRecord(target);
        return intent;
    }
    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            if (!activities.isEmpty()) {
                return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    public final void recordSelection(int index) {
        WeightedResolveInfo target = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo top = (WeightedResolveInfo) activities.get(0);
        float weight;
        if (top != null) {
            // Example: with the top entry weighing 8 and the picked one 3, the record gets 8 - 3 +
            // 5 = 10; picking the top entry itself gives 5.
            weight = top.weight - target.weight + 5.0f;
        } else {
            weight = 1.0f;
        }
        ComponentName name = new ComponentName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name);
        ActivityWeight record = new ActivityWeight(name, System.currentTimeMillis(), weight);
        addHistoricalRecord(record);
    }
}
