package com.fenrato.widget.datasync.syncengine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrato.widget.datasync.cloud.CloudClient;
import com.fenrato.widget.datasync.cloud.CloudCompositeEntity;
import com.fenrato.widget.datasync.cloud.CloudDataContext;
import com.fenrato.widget.datasync.cloud.SynchronizationException;
import com.fenrato.widget.datasync.dataengine.DataState;
import com.fenrato.widget.datasync.dataengine.HistoryLogItem;
import com.fenrato.widget.datasync.dataengine.ManagedEntitiesContext;
import com.fenrato.widget.datasync.dataengine.MetadataClass;
import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the local store with the cloud, table by table: it pulls the cloud records modified since
 * the table's last sync, pushes the local changes from the history log, resolves the records
 * changed on both sides by the policy, writes the cloud records into the store, then clears the
 * pushed history and logs the sync. It runs on demand (sync()) and, for DataSyncOnTimeInterval,
 * also every interval, until the policy's type changes.
 * The store must keep a history log, and each entity's primary key is its cloud Id.
 */
public class DataSyncContext {

    private final Context context;
    private final ManagedEntitiesContext store;
    private final CloudClient cloudClient;
    private final DataSyncPolicy policy;
    private final DataSyncDelegate delegate;
    private final EntityTypeResolver typeResolver;

    public DataSyncContext(Context context, ManagedEntitiesContext store, CloudClient cloudClient,
                           DataSyncPolicy policy, DataSyncDelegate delegate, EntityTypeResolver typeResolver) {
        this.context = context;
        this.store = store;
        this.cloudClient = cloudClient;
        this.policy = policy;
        this.delegate = delegate;
        this.typeResolver = typeResolver;
        store.setPrimaryKeyField("LogId", LocalSyncLog.class, true);
        store.setPrimaryKeyField("LogId", StartingSyncDateLog.class, true);

        if (policy.getSyncType() == DataSyncType.DataSyncOnTimeInterval) {
            final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (DataSyncContext.this.policy.getSyncType() != DataSyncType.DataSyncOnTimeInterval) {
                        timer.shutdown();
                        return;
                    }
                    sync();
                }
            }, policy.getSyncTimeInterval(), policy.getSyncTimeInterval(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Syncs every entity type the store has used, when the policy allows syncing and the delegate
     * is ready.
     */
    public synchronized void sync() {
        if (policy.getSyncType() == DataSyncType.DataSyncNever || !delegate.dataSyncContextIsReadyForExecution()) {
            return;
        }

        long started = System.currentTimeMillis();
        CloudDataContext.instance().setCloudClient(cloudClient);
        for (MetadataClass metadataClass : store.getRegisteredEntityClassNames()) {
            Class type = typeResolver.resolveType(metadataClass.longName);
            if (type == null || !delegate.beforeSyncOfTableWithName(metadataClass.name)) {
                continue;
            }

            DataSyncException error = null;
            try {
                syncTable(type, metadataClass.name, started);
            } catch (DataSyncException e) {
                error = e;
                delegate.dataSyncFailedForTableWithName(metadataClass.name, e);
            }
            delegate.afterSyncOfTableWithName(metadataClass.name, error);
        }
    }

    private void syncTable(Class type, String tableName, long started) throws DataSyncException {
        checkConnection();
        CloudDataContext cloud = CloudDataContext.instance();
        String keyName = store.getPrimaryKeyFieldName(type);
        try {
            // Pull, by the type the resolver gave, which Class.forName may not find
            Collection cloudRecords = cloud.getRecordsForType(type, lastSyncTime(tableName, type));
            checkTimeout(started);

            // The local changes, one per record: the last change wins, and an insert and a delete
            // cancel out. Only the history read here is cleared after the sync.
            ArrayList<HistoryLogItem> history = store.getHistoryLogForClass(type, false);
            HashMap<Object, HistoryLogItem> localChanges = new HashMap<Object, HistoryLogItem>();
            for (HistoryLogItem item : store.aggregateHistoryLog(history)) {
                localChanges.put(item.getFkValue(), item);
            }

            // Resolve the records changed on both sides.
            ArrayList<Object> toApply = new ArrayList<Object>();
            ArrayList<Object> resolvedUpdates = new ArrayList<Object>();
            for (Object record : cloudRecords) {
                Object cloudInstance = ((CloudCompositeEntity) record).userEntity;
                Object key = keyOf(cloudInstance, keyName);
                HistoryLogItem localChange = localChanges.get(key);
                if (localChange == null) {
                    toApply.add(cloudInstance);
                    continue;
                }

                Object winner;
                switch (policy.getDataSyncResolutionType()) {
                    case PreferCloudInstance:
                        winner = cloudInstance;
                        break;
                    case CustomResolution:
                        winner = delegate.resolveConflictOfObjectsWithType(type, store.getLocalVersionOfObject(cloudInstance), cloudInstance);
                        break;
                    default:
                        winner = null;
                        break;
                }
                if (winner == cloudInstance) {
                    localChanges.remove(key);
                    toApply.add(cloudInstance);
                } else if (winner != null) {
                    // A merged instance is stored here and sent to the cloud in place of the local
                    // change.
                    localChanges.remove(key);
                    toApply.add(winner);
                    resolvedUpdates.add(winner);
                }
            }

            // Push
            ArrayList<HistoryLogItem> inserts = new ArrayList<HistoryLogItem>();
            ArrayList<HistoryLogItem> updates = new ArrayList<HistoryLogItem>();
            ArrayList<HistoryLogItem> deletes = new ArrayList<HistoryLogItem>();
            for (HistoryLogItem item : localChanges.values()) {
                if (item.getChangeState() == DataState.Inserted.getValue()) {
                    inserts.add(item);
                } else if (item.getChangeState() == DataState.Deleted.getValue()) {
                    deletes.add(item);
                } else {
                    updates.add(item);
                }
            }
            if (!inserts.isEmpty()) {
                cloud.insertRecords(store.getObjectsByHistoryLog(inserts, type), type);
                // Records that reached the cloud are not sent as inserts again, even if the sync
                // fails later.
                HashSet<Object> inserted = new HashSet<Object>();
                for (HistoryLogItem item : inserts) {
                    inserted.add(item.getFkValue());
                }
                for (HistoryLogItem item : history) {
                    if (inserted.contains(item.getFkValue())) {
                        store.clearHistoryLogItem(item, type);
                    }
                }
            }
            ArrayList<Object> updated = store.getObjectsByHistoryLog(updates, type);
            ArrayList<Predicate> updatePredicates = store.getPKEqualityPredicatesByHistoryLog(updates, type);
            for (Object winner : resolvedUpdates) {
                updated.add(winner);
                updatePredicates.add(new ComparisonPredicate(keyName, keyOf(winner, keyName), new Equal()));
            }
            // Updates the cloud can't apply are reported once this sync has applied, cleared and
            // logged, so that they don't stop the next sync.
            boolean updatesFailed = !updated.isEmpty() && !cloud.modifyRecords(updated, updatePredicates, type).isEmpty();
            if (!deletes.isEmpty()) {
                cloud.deleteRecords(type, store.getPKEqualityPredicatesByHistoryLogForDeletion(deletes, type));
            }
            long pushed = System.currentTimeMillis();
            checkTimeout(started);

            // Apply
            HashSet<Object> applied = new HashSet<Object>();
            for (Object instance : toApply) {
                applied.add(keyOf(instance, keyName));
                if (store.doesRecordExist(instance)) {
                    store.updateObject(instance);
                } else {
                    store.insertObject(instance);
                }
            }
            if (!store.saveChanges()) {
                throw new DataSyncException(DataSyncErrorCodes.LocalDBError, "The cloud records could not be stored.", null);
            }

            // Clear and log: the history read above was pushed or resolved, and the applied
            // records made the rows of their keys that were not there before; changes made
            // meanwhile stay for the next sync. The log holds the time taken right after the push,
            // so the next pull doesn't fetch this sync's own records again.
            HashSet<Integer> read = new HashSet<Integer>();
            for (HistoryLogItem item : history) {
                read.add(item.getPkID());
            }
            for (HistoryLogItem item : store.getHistoryLogForClass(type, false)) {
                if (read.contains(item.getPkID()) || applied.contains(item.getFkValue())) {
                    store.clearHistoryLogItem(item, type);
                }
            }
            store.insertObject(new LocalSyncLog(tableName, pushed));
            if (!store.saveChanges()) {
                throw new DataSyncException(DataSyncErrorCodes.LocalDBError, "The sync could not be logged.", null);
            }
            if (updatesFailed) {
                throw new DataSyncException(DataSyncErrorCodes.CloudError, "Some records were not updated in the cloud.", null);
            }
        } catch (SynchronizationException e) {
            throw new DataSyncException(DataSyncErrorCodes.CloudError, e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new DataSyncException(DataSyncErrorCodes.InternalError, e.getMessage(), e);
        }
    }

    /**
     * The time of the table's last sync; before the first, the entity's starting date, if any.
     */
    private Calendar lastSyncTime(String tableName, Class type) {
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(tableName);
        List<Object> logs = store.getObjectsWithQuery(
                "SELECT * FROM [LocalSyncLog] WHERE [TableName] = ? ORDER BY [SyncTimeStamp] DESC LIMIT 1",
                parameters, LocalSyncLog.class);
        long time = logs.isEmpty() ? 0 : ((LocalSyncLog) logs.get(0)).getSyncTimeStamp();
        if (time == 0) {
            parameters.set(0, type.getName());
            List<Object> starts = store.getObjectsWithQuery(
                    "SELECT * FROM [StartingSyncDateLog] WHERE [EntityName] = ? ORDER BY [SyncTimeStamp] DESC LIMIT 1",
                    parameters, StartingSyncDateLog.class);
            time = starts.isEmpty() ? 0 : ((StartingSyncDateLog) starts.get(0)).getSyncTimeStamp();
        }
        if (time == 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static Object keyOf(Object instance, String keyName) throws DataSyncException {
        try {
            return instance.getClass().getMethod("get" + keyName).invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new DataSyncException(DataSyncErrorCodes.InternalError, "No key " + keyName, e);
        }
    }

    /**
     * The policy's reachability option against the device's connection: Wi-Fi only, or a mobile
     * network (3G or LTE) as well as Wi-Fi, or any connection the app checks itself.
     */
    private void checkConnection() throws DataSyncException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        boolean wifi = connected && network.getType() == ConnectivityManager.TYPE_WIFI;
        boolean mobile = connected && network.getType() == ConnectivityManager.TYPE_MOBILE;
        boolean allowed;
        switch (policy.getReachabilityOptions()) {
            case SyncInWIFINetwork:
                allowed = wifi;
                break;
            case SyncIn3GNetwork:
            case SyncInLTENetwork:
                allowed = wifi || mobile;
                break;
            default:
                allowed = connected;
                break;
        }
        if (!allowed) {
            throw new DataSyncException(DataSyncErrorCodes.NoConnection, "No network that the policy allows.", null);
        }
    }

    private void checkTimeout(long started) throws DataSyncException {
        if (policy.getSyncTimeout() > 0 && System.currentTimeMillis() - started > policy.getSyncTimeout()) {
            throw new DataSyncException(DataSyncErrorCodes.TimeoutReached, "The sync took longer than its timeout.", null);
        }
    }
}
