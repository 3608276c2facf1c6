package com.fenrato.widget.datasync.syncengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenrato.widget.datasync.cloud.CloudDataContext;
import com.fenrato.widget.datasync.cloud.implementations.EverliveCloudClient;
import com.fenrato.widget.datasync.dataengine.ManagedEntitiesContext;
import com.fenrato.widget.datasync.dynamic.PropertyInfo;
import com.fenrato.widget.datasync.dynamic.TypeInfo;
import com.fenrato.widget.datasync.dynamic.TypeStructureGeneratorContext;
import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;
import com.fenrato.widget.stubs.CloudStandInServer;
import com.google.dexmaker.DexMaker;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    /**
     * Each test gets a new folder: setUp takes a fresh database file from it with newFile(), and
     * the class-loader test compiles its source inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started for every test, and client() builds its URL from server.port()
     * rather than from a fixed port.
     */
    private CloudStandInServer server;
    private ManagedEntitiesContext store;
    /**
     * Both lists are synchronized because the timed sync is awaited through a latch, so the
     * delegate may record from a thread other than the test's.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<DataSyncErrorCodes> failures = Collections.synchronizedList(new ArrayList<DataSyncErrorCodes>());
    /**
     * The delegate returns this as the winner of a CustomResolution conflict; it stays null unless
     * a test sets it.
     */
    private Object mergedWinner;
    /**
     * Runs inside the conflict callback, so a test can save rows or stall while a sync is still in
     * progress.
     */
    private Runnable duringSync;
    /**
     * Milliseconds slept in beforeSyncOfTableWithName. At 0 the sleep returns at once, while a 30
     * ms delay against a 10 ms sync timeout forces TimeoutReached.
     */
    private long beforeDelay;
    /**
     * Counted down after each table sync. With its starting count of 0, await returns at once
     * until a test swaps in a latch that waits for a given number of syncs.
     */
    private CountDownLatch synced = new CountDownLatch(0);

    /**
     * Entity used by most tests. The store and the cloud handle it through its no-argument
     * constructor, getters and setters; setUp makes "Id" its primary key, and cloud() reads "Id"
     * and "Title" back from the stored JSON.
     */
    public static class Task {
        private String id;
        private String title;

        public Task() {
        }

        Task(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }

    /**
     * Answers true to every callback and logs each event with its table name, so tests can assert
     * the exact order of before, failed, resolve and after calls.
     */
    private final DataSyncDelegate delegate = new DataSyncDelegate() {
        @Override
        public boolean dataSyncContextIsReadyForExecution() {
            return true;
        }

        @Override
        public boolean dataSyncFailedForTableWithName(String tableName, Exception error) {
            calls.add("failed " + tableName);
            // The error is cast to DataSyncException, so tests compare bare codes such as
            // CloudError, NoConnection and TimeoutReached.
            failures.add(((DataSyncException) error).getErrorCode());
            return true;
        }

        @Override
        public Object resolveConflictOfObjectsWithType(Class T, Object localInstance, Object cloudInstance) {
            // Produces entries such as "resolve local / cloud", local title first, which the
            // conflict test expects word for word.
            calls.add("resolve " + ((Task) localInstance).getTitle() + " / " + ((Task) cloudInstance).getTitle());
            // The hook runs before the winner is returned, so whatever it does happens while the
            // table's sync is still open.
            if (duringSync != null) {
                duringSync.run();
            }
            return mergedWinner;
        }

        @Override
        public boolean beforeSyncOfTableWithName(String tableName) {
            calls.add("before " + tableName);
            try {
                Thread.sleep(beforeDelay);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of letting the sync go on without
                // its delay.
                throw new AssertionError(e);
            }
            return true;
        }

        @Override
        public boolean afterSyncOfTableWithName(String tableName, Exception error) {
            calls.add("after " + tableName);
            // Also reached after a failed sync, since "failed Task" is followed by "after Task",
            // so the latch counts every finished table sync.
            synced.countDown();
            return true;
        }
    };

    /**
     * Maps only the binary name of the nested Task class, with its $ separator, back to
     * Task.class; every other entity name resolves to null.
     */
    private final EntityTypeResolver resolver = new EntityTypeResolver() {
        @Override
        public Class resolveType(String entityTypeName) {
            return entityTypeName.equals(Task.class.getName()) ? Task.class : null;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = CloudStandInServer.start(0, "KEY");
        store = new ManagedEntitiesContext(folder.newFile().getPath());
        // With history logging on, each local insert, update and delete is recorded, which gives
        // the sync changes to push; tests expect the log to be empty again after each sync.
        store.trackHistoryLogForEntities = true;
        store.setPrimaryKeyField("Id", Task.class, false);
        // The on-demand policies allow only WIFI, so each test starts on a WIFI network.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Installs a connected network of the given type as the shadow ConnectivityManager's active
     * network. Switching to TYPE_MOBILE makes WIFI-only policies report NoConnection but lets the
     * 3G timed policy run.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private EverliveCloudClient client(String key) {
        return new EverliveCloudClient("http://127.0.0.1:" + server.port(), "v1", key);
    }

    /**
     * For a DataSyncOnTimeInterval policy, building the context is enough to start syncing, since
     * the timed test never calls sync() on it; on-demand contexts sync only when sync() is called.
     */
    private DataSyncContext sync(DataSyncPolicy policy) {
        return new DataSyncContext(app, store, client("KEY"), policy, delegate, resolver);
    }

    /**
     * WIFI only, with an interval of 0; each sync() call on a context with this policy runs one
     * sync.
     */
    private static DataSyncPolicy onDemand(DataSyncResolutionType resolution) {
        DataSyncPolicy policy = new DataSyncPolicy(DataSyncReachabilityOptions.SyncInWIFINetwork, resolution, 0);
        policy.setSyncType(DataSyncType.DataSyncOnDemand);
        return policy;
    }

    /**
     * Inserts all the tasks and commits them with a single saveChanges, which must succeed.
     */
    private void save(Task... tasks) {
        for (Task task : tasks) {
            store.insertObject(task);
        }
        assertTrue(store.saveChanges());
    }

    /**
     * SQL orders local rows by Id, while cloud() sorts its strings; with these ids both orders
     * agree, so the two lists can be compared directly.
     */
    private List<String> local() {
        List<String> tasks = new ArrayList<>();
        for (Object task : store.getObjectsWithQuery("SELECT * FROM Task ORDER BY Id", null, Task.class)) {
            tasks.add(((Task) task).getId() + "=" + ((Task) task).getTitle());
        }
        return tasks;
    }

    private List<String> cloud() {
        List<String> tasks = new ArrayList<>();
        for (JsonObject task : server.table("Task")) {
            tasks.add(task.get("Id").getAsString() + "=" + task.get("Title").getAsString());
        }
        Collections.sort(tasks);
        return tasks;
    }

    /**
     * Pauses 5 ms so the change comes after the preceding sync. It then points the shared
     * CloudDataContext singleton at the current server, because setUp starts a new server for each
     * test; later direct cloud calls in the same test reuse that client.
     */
    private void changeInCloud(String id, String title) throws Exception {
        Thread.sleep(5);
        CloudDataContext.instance().setCloudClient(client("KEY"));
        // Updates only the record whose Id equals the given id, writing a whole Task that carries
        // the new title.
        CloudDataContext.instance().modifyRecords(Arrays.asList(new Task(id, title)),
                Arrays.asList(new ComparisonPredicate("Id", id, new Equal())), Task.class);
    }

    @Test
    public void onDemandPushesPullsClearsAndLogs() throws Exception {
        // The first sync pushes all three inserts, runs one before/after pair and empties the
        // history log.
        save(new Task("t1", "buy milk"), new Task("t2", "call Bo"), new Task("t3", "pay rent"));
        DataSyncContext sync = sync(onDemand(DataSyncResolutionType.PreferLocalInstance));
        sync.sync();
        assertEquals(Arrays.asList("t1=buy milk", "t2=call Bo", "t3=pay rent"), cloud());
        assertEquals(Arrays.asList("before Task", "after Task"), calls);
        assertEquals(0, store.getHistoryLogForClass(Task.class, false).size());

        // Four kinds of change at once: a cloud update, a cloud insert, a local update and a local
        // delete. The second sync must pull the first two and push the other two, so t3 leaves
        // both sides and t4 appears on both.
        changeInCloud("t1", "buy oat milk");
        // Relies on the cloud client that changeInCloud has just set on the singleton.
        CloudDataContext.instance().insertRecords(Arrays.asList(new Task("t4", "from the web")), Task.class);
        Task callBo = new Task("t2", "call Bo at six");
        store.updateObject(callBo);
        store.deleteObject(new Task("t3", "pay rent"));
        assertTrue(store.saveChanges());
        sync.sync();
        assertEquals(Arrays.asList("t1=buy oat milk", "t2=call Bo at six", "t4=from the web"), cloud());
        assertEquals(Arrays.asList("t1=buy oat milk", "t2=call Bo at six", "t4=from the web"), local());
        assertEquals(0, store.getHistoryLogForClass(Task.class, false).size());
        // One LocalSyncLog entry is kept for each completed sync, two here.
        assertEquals(2, store.getAllObjectsOfType(LocalSyncLog.class).size());
        assertEquals(Arrays.asList("before Task", "after Task", "before Task", "after Task"), calls);
    }

    /**
     * t1 changed on both sides after the sync that sent it; t9 changed only locally.
     */
    private void conflict(DataSyncResolutionType resolution) throws Exception {
        // One context serves both syncs, and the rows are saved after it is built. t9 has no cloud
        // change, so it is pushed without a conflict.
        DataSyncContext sync = sync(onDemand(resolution));
        save(new Task("t1", "draft"), new Task("t9", "plain"));
        sync.sync();
        changeInCloud("t1", "cloud");
        store.updateObject(new Task("t1", "local"));
        store.updateObject(new Task("t9", "local only"));
        assertTrue(store.saveChanges());
        sync.sync();
    }

    @Test
    public void aConflictIsResolvedByThePolicyOrTheDelegate() throws Exception {
        conflict(DataSyncResolutionType.PreferCloudInstance);
        assertEquals(Arrays.asList("t1=cloud", "t9=local only"), local());
        assertEquals(local(), cloud());

        // tearDown and setUp give the next policy a new server and store, but calls and failures
        // carry over, hence calls.clear() before the custom case.
        tearDown();
        setUp();
        conflict(DataSyncResolutionType.PreferLocalInstance);
        assertEquals(Arrays.asList("t1=local", "t9=local only"), local());
        assertEquals(local(), cloud());

        tearDown();
        setUp();
        calls.clear();
        mergedWinner = new Task("t1", "local and cloud");
        conflict(DataSyncResolutionType.CustomResolution);
        // The first sync sends the rows. The second calls the delegate once, for t1 only, between
        // its before and after callbacks.
        assertEquals(Arrays.asList("before Task", "after Task", "before Task", "resolve local / cloud", "after Task"), calls);
        assertEquals(Arrays.asList("t1=local and cloud", "t9=local only"), local());
        assertEquals(local(), cloud());
    }

    @Test
    public void changesMadeDuringASyncAreSyncedOnceAfterIt() throws Exception {
        // The delegate merges t1 and, in the middle of resolving it, saves t2 to the store while
        // the sync is still running.
        mergedWinner = new Task("t1", "merged");
        duringSync = new Runnable() {
            @Override
            public void run() {
                try {
                    save(new Task("t2", "saved locally meanwhile"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        conflict(DataSyncResolutionType.CustomResolution);
        // Saving during the sync reports no failure.
        assertTrue(failures.isEmpty());
        DataSyncPolicy preferLocal = onDemand(DataSyncResolutionType.PreferLocalInstance);
        // A new context with PreferLocalInstance sends t2, which was saved while the earlier sync
        // was under way.
        sync(preferLocal).sync();
        assertEquals(Arrays.asList("t1=merged", "t2=saved locally meanwhile", "t9=local only"), cloud());
        assertEquals(cloud(), local());

        // a timeout after the push: the inserts that reached the cloud are not sent again
        save(new Task("d1", "sent once"));
        changeInCloud("t1", "cloud");
        store.updateObject(new Task("t1", "local"));
        assertTrue(store.saveChanges());
        // This time the hook stalls for 600 ms, twice the 300 ms timeout set below, so the sync
        // fails with TimeoutReached after it has pushed.
        duringSync = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        DataSyncPolicy hurried = onDemand(DataSyncResolutionType.CustomResolution);
        hurried.setSyncTimeout(300);
        sync(hurried).sync();
        // The timeout is reported exactly once and is the only failure in this test.
        assertEquals(Arrays.asList(DataSyncErrorCodes.TimeoutReached), failures);
        sync(preferLocal).sync();
        // d1 appears once even though the timed-out sync had already sent it, and t1 keeps its
        // local title under PreferLocalInstance.
        assertEquals(Arrays.asList("d1=sent once", "t1=local", "t2=saved locally meanwhile", "t9=local only"), cloud());
    }

    @Test
    public void anUpdateTheCloudCantApplyFailsOneSyncOnly() throws Exception {
        DataSyncContext sync = sync(onDemand(DataSyncResolutionType.PreferLocalInstance));
        save(new Task("u1", "one"), new Task("u2", "two"));
        sync.sync();
        // Deleting u2 in the cloud makes the later local update of u2 target a record the cloud no
        // longer has.
        CloudDataContext.instance().deleteRecords(Task.class, new ComparisonPredicate("Id", "u2", new Equal()));
        store.updateObject(new Task("u2", "two again"));
        store.insertObject(new Task("u3", "three"));
        assertTrue(store.saveChanges());
        calls.clear();
        sync.sync();
        // The failed update gives CloudError, yet the insert of u3 still reaches the cloud.
        assertEquals(Arrays.asList(DataSyncErrorCodes.CloudError), failures);
        assertEquals(Arrays.asList("before Task", "failed Task", "after Task"), calls);
        assertEquals(Arrays.asList("u1=one", "u3=three"), cloud());

        changeInCloud("u1", "one in the cloud");
        sync.sync();
        // The second sync adds no failure; it pulls u1's cloud title and leaves u2's local edit in
        // place.
        assertEquals(1, failures.size());
        assertEquals(Arrays.asList("u1=one in the cloud", "u2=two again", "u3=three"), local());
    }

    @Test
    public void aTypeFromItsOwnClassLoaderIsPulledAndPushed() throws Exception {
        File sources = folder.newFolder();
        File note = new File(sources, "Note.java");
        // Writes a bean in the default package so it can be compiled and loaded at run time,
        // outside the test's class path.
        try (FileWriter writer = new FileWriter(note)) {
            writer.write("public class Note { private String id; private String text;"
                    + " public String getId() { return id; } public void setId(String id) { this.id = id; }"
                    + " public String getText() { return text; } public void setText(String text) { this.text = text; } }");
        }
        // The system compiler returns 0 on success, and with no output folder given it writes
        // Note.class next to Note.java.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, note.getPath()));
        // A child URLClassLoader of the test's loader loads Note, so the sync engine works with a
        // class that only this loader can find.
        final Class type = new URLClassLoader(new URL[] { sources.toURI().toURL() }, getClass().getClassLoader()).loadClass("Note");
        store.setPrimaryKeyField("Id", type, false);
        Object local = type.newInstance();
        type.getMethod("setId", String.class).invoke(local, "n1");
        type.getMethod("setText", String.class).invoke(local, "local");
        store.insertObject(local);
        assertTrue(store.saveChanges());
        Object remote = type.newInstance();
        type.getMethod("setId", String.class).invoke(remote, "n2");
        type.getMethod("setText", String.class).invoke(remote, "cloud");
        CloudDataContext.instance().setCloudClient(client("KEY"));
        // n1 exists only locally and n2 only in the cloud, so a single sync must both push and
        // pull.
        CloudDataContext.instance().insertRecords(Arrays.asList(remote), type);

        // The resolver maps "Note", the binary name of a default-package class, to the loaded
        // type.
        new DataSyncContext(app, store, client("KEY"), onDemand(DataSyncResolutionType.PreferLocalInstance), delegate,
                new EntityTypeResolver() {
                    @Override
                    public Class resolveType(String entityTypeName) {
                        return entityTypeName.equals("Note") ? type : null;
                    }
                }).sync();
        assertTrue(failures.isEmpty());
        // Both notes end up on both sides.
        assertEquals(2, server.table("Note").size());
        assertEquals(2, store.getAllObjectsOfType(type).size());
    }

    @Test
    public void thePolicyDecidesWhenAndWhetherToSync() throws Exception {
        save(new Task("t1", "buy milk"));
        DataSyncPolicy never = onDemand(DataSyncResolutionType.PreferLocalInstance);
        // DataSyncNever makes sync() do nothing: no delegate call and no push.
        never.setSyncType(DataSyncType.DataSyncNever);
        sync(never).sync();
        assertEquals(Collections.emptyList(), calls);
        assertEquals(Collections.emptyList(), cloud());

        // Allowed on 3G, with an interval of 100.
        DataSyncPolicy timed = new DataSyncPolicy(DataSyncReachabilityOptions.SyncIn3GNetwork,
                DataSyncResolutionType.PreferLocalInstance, 100);
        timed.setSyncType(DataSyncType.DataSyncOnTimeInterval);
        // Waits for two table syncs completed by the timer.
        synced = new CountDownLatch(2);
        network(ConnectivityManager.TYPE_MOBILE);
        sync(timed);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
        // Switching the same policy object to DataSyncNever is how the test stops further timed
        // syncs.
        timed.setSyncType(DataSyncType.DataSyncNever);
        assertEquals(Arrays.asList("t1=buy milk"), cloud());
        assertTrue(failures.isEmpty());
        // The 300 ms wait, three intervals long, lets any timed run already under way finish
        // before calls is cleared for the checks below.
        Thread.sleep(300);
        calls.clear();

        sync(onDemand(DataSyncResolutionType.PreferLocalInstance)).sync();
        // The network is still mobile, so a WIFI-only sync reports NoConnection and still calls
        // before, failed and after.
        assertEquals(Arrays.asList(DataSyncErrorCodes.NoConnection), failures);
        assertEquals(Arrays.asList("before Task", "failed Task", "after Task"), calls);

        network(ConnectivityManager.TYPE_WIFI);
        // A client with a different key makes the cloud reject the sync, which is the second
        // failure.
        new DataSyncContext(app, store, client("WRONG"), onDemand(DataSyncResolutionType.PreferLocalInstance), delegate, resolver).sync();
        assertEquals(DataSyncErrorCodes.CloudError, failures.get(1));

        DataSyncPolicy hurried = onDemand(DataSyncResolutionType.PreferLocalInstance);
        // A 10 ms timeout against the 30 ms sleep in beforeSyncOfTableWithName gives the third
        // failure.
        hurried.setSyncTimeout(10);
        beforeDelay = 30;
        sync(hurried).sync();
        assertEquals(DataSyncErrorCodes.TimeoutReached, failures.get(2));
    }

    @Test
    public void aJsonSchemaIsParsedAndGeneratesItsClassDex() throws Exception {
        // Five properties of four kinds, including a nested object that has properties of its own.
        JSONObject schema = new JSONObject("{\"title\": \"Contact\", \"type\": \"object\", \"description\": \"A person\","
                + " \"properties\": {\"name\": {\"type\": \"string\"}, \"age\": {\"type\": \"integer\"},"
                + " \"rating\": {\"type\": \"number\"}, \"tags\": {\"type\": \"array\"},"
                + " \"address\": {\"type\": \"object\", \"properties\": {\"city\": {\"type\": \"string\"}}}}}");
        TypeInfo contact = new TypeInfo(schema);
        assertEquals("Contact", contact.getTypeName());
        assertEquals("A person", contact.getDescription());
        List<String> properties = new ArrayList<>();
        for (PropertyInfo property : contact.properties()) {
            properties.add(property.propertyName() + ":" + property.propertyType().getTypeName());
        }
        Collections.sort(properties);
        // The nested object gets the type name Address from its property name, while the array
        // property's type name is null.
        assertEquals(Arrays.asList("address:Address", "age:integer", "name:string", "rating:number", "tags:null"), properties);
        // The sorted strings lose the schema's order, so the address property is found again by
        // name in contact.properties().
        PropertyInfo address = contact.properties().get(properties.indexOf("address:Address") >= 0 ? indexOf(contact, "address") : 0);
        assertEquals("city", address.propertyType().properties().get(0).propertyName());

        TypeStructureGeneratorContext generator = new TypeStructureGeneratorContext(app, new DexMaker());
        // Starts from an empty cache so the loop's first passes generate their types.
        generator.clearTypesCache();
        // Generated jars are kept under dataDir/types_cache, in one folder per type name.
        File cache = new File(app.getApplicationInfo().dataDir, "types_cache");
        // Note is generated again after the cache is cleared, as for a changed schema
        for (String type : new String[] { "Address", "Note", "Note" }) {
            // Clears the cache when this type's folder already exists, so the second Note pass
            // generates the type again instead of reusing its jar.
            if (new File(cache, type).exists()) {
                generator.clearTypesCache();
            }
            TypeInfo info = type.equals("Address") ? address.propertyType()
                    : new TypeInfo(new JSONObject("{\"title\": \"Note\", \"properties\": {\"text\": {\"type\": \"string\"}}}"));
            try {
                info.getType(generator);
            } catch (Error loadingNeedsDalvik) {
                // the JVM can't load dex: the step after generating is followed through the code
                assertTrue(String.valueOf(loadingNeedsDalvik.getCause()), loadingNeedsDalvik.getCause() instanceof ClassNotFoundException);
            }
            // Whether or not loading worked, the type's folder must hold a jar whose classes.dex
            // starts with the dex header.
            File[] jars = new File(cache, type).listFiles();
            assertNotNull(jars);
            assertEquals("dex\n035", dexMagic(jars[0]));
        }
        assertNull(generator.resolveType("Note"));
    }

    /**
     * Linear search of the property list by name; returns -1 when no property has that name.
     */
    private static int indexOf(TypeInfo type, String name) {
        for (int i = 0; i < type.properties().size(); i++) {
            if (type.properties().get(i).propertyName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the first seven bytes of the classes.dex entry as ASCII. It returns null when the jar
     * has no such entry, and a short read fails the assertion.
     */
    private static String dexMagic(File jar) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(jar))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("classes.dex")) {
                    byte[] magic = new byte[7];
                    assertEquals(7, zip.read(magic));
                    return new String(magic, "US-ASCII");
                }
            }
        }
        return null;
    }
}
