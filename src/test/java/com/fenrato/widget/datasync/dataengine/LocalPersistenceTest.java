/*
 * Exercises ManagedEntitiesContext over an SQLite file in a JUnit temporary folder. Objects are
 * staged with insertObject, updateObject and deleteObject and written by one saveChanges call,
 * which returns true on success; auto-increment keys are then written back into the inserted
 * objects. A failed save stores none of the objects staged for it. A second context opened on the
 * same path shows that data reached disk, and the tests also cover the column added for a new
 * property, raw SQL queries and scalars, unique indexes, date round trips, the change history log
 * with its conversion into objects and predicates, and record-level lookups.
 */
package com.fenrato.widget.datasync.dataengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;
import com.fenrato.widget.datasync.infrastructure.operators.In;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPersistenceTest {
    /**
     * A new folder per test, so each test starts from an empty database file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Item {
        private int id;
        private String name;
        private int qty;
        private double price;

        public Item() {
        }

        Item(String name, int qty, double price) {
            this.name = name;
            this.qty = qty;
            this.price = price;
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
    }

    /**
     * Like Item but with a long key, kept in its own table with its own key sequence.
     */
    public static class Note {
        private long id;
        private String text;

        public long getId() { return id; }
        public void setId(long id) { this.id = id; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }

    public static class Person {
        private String code;
        private String name;

        public Person() {
        }

        Person(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Same simple name as Person with an extra age; the schema test shows it reads and extends the
     * Person rows.
     */
    public static class V2 {
        public static class Person {
            private String code;
            private String name;
            private int age;

            public String getCode() { return code; }
            public void setCode(String code) { this.code = code; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public int getAge() { return age; }
            public void setAge(int age) { this.age = age; }
        }
    }

    /**
     * Holds a Date and a GregorianCalendar to check that both keep millisecond precision.
     */
    public static class Visit {
        private String code;
        private Date at;
        private GregorianCalendar due;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public Date getAt() { return at; }
        public void setAt(Date at) { this.at = at; }
        public GregorianCalendar getDue() { return due; }
        public void setDue(GregorianCalendar due) { this.due = due; }
    }

    private String dbPath() {
        return folder.getRoot().getAbsolutePath() + "/store.db";
    }

    /**
     * Registers keys for Item, Note and Person. Calling it again opens a second context on the
     * same file, so a read through it comes from disk and not from the first context's pending
     * changes.
     */
    private ManagedEntitiesContext itemStore() {
        ManagedEntitiesContext store = new ManagedEntitiesContext(dbPath());
        store.setPrimaryKeyField("Id", Item.class, true);
        store.setPrimaryKeyField("Id", Note.class, true);
        store.setPrimaryKeyField("Code", Person.class, false);
        return store;
    }

    /**
     * Lists are untyped, so each element is read as an Item or, failing that, as a Person.
     */
    private static List<String> names(List<Object> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof Item ? ((Item) item).getName() : ((Person) item).getName());
        }
        return names;
    }

    @Test
    public void insertUpdateAndDeleteInOneSaveWriteBackTheKeys() {
        ManagedEntitiesContext store = itemStore();
        Item pen = new Item("pen", 3, 1.5);
        Item ink = new Item("ink", 1, 4.25);
        store.insertObject(pen);
        store.insertObject(ink);
        assertTrue(store.saveChanges());
        assertEquals(1, pen.getId());
        assertEquals(2, ink.getId());

        Note note = new Note();
        note.setText("hello");
        store.insertObject(note);
        assertTrue(store.saveChanges());
        assertEquals(1L, note.getId());

        pen.setQty(7);
        store.updateObject(pen);
        store.deleteObject(ink);
        assertTrue(store.saveChanges());

        // Read through a new context: only pen remains, with the saved quantity 7 and its original
        // key 1.
        List<Object> items = itemStore().getAllObjectsOfType(Item.class);
        assertEquals(Arrays.asList("pen"), names(items));
        assertEquals(7, ((Item) items.get(0)).getQty());
        assertEquals(1, ((Item) items.get(0)).getId());
    }

    @Test
    public void queriesWithParametersColumnOrderAliasesAndScalars() {
        ManagedEntitiesContext store = itemStore();
        store.insertObject(new Item("pen", 3, 1.123456789));
        store.insertObject(new Item("ink", 1, 4.25));
        store.insertObject(new Item("pad", 9, 2.0));
        assertTrue(store.saveChanges());

        ArrayList<Object> params = new ArrayList<>(Arrays.<Object>asList(2));
        // Qty > 2 keeps pen (3) and pad (9) but not ink (1), ordered by Qty.
        List<Object> found = store.getObjectsWithQuery("SELECT Qty, Name, Price, Id FROM Item WHERE Qty > ? ORDER BY Qty", params, Item.class);
        assertEquals(Arrays.asList("pen", "pad"), names(found));
        Item pen = (Item) found.get(0);
        assertEquals(3, pen.getQty());
        assertEquals(1, pen.getId());
        // A tolerance of 1e-12 shows the price is kept at double precision.
        assertEquals(1.123456789, pen.getPrice(), 1e-12);

        // The extra Dbl column has no matching property and doesn't stop the row from being
        // mapped.
        List<Object> withAlias = store.getObjectsWithQuery("SELECT *, Qty * 2 AS Dbl FROM Item WHERE Name = ?",
                new ArrayList<Object>(Arrays.<Object>asList("ink")), Item.class);
        assertEquals(Arrays.asList("ink"), names(withAlias));
        store.insertObject(new Item("cap", 5, 0.5));
        assertTrue(store.saveChanges());

        // With cap added there are 4 rows; MIN and MAX of Qty are 1 (ink) and 9 (pad). Results are
        // read through Number because the test doesn't fix the integer type.
        assertEquals(4, ((Number) store.getScalarWithQuery("SELECT COUNT(*) FROM Item")).intValue());
        List<Object> range = store.getScalarsArrayWithQuery("SELECT MIN(Qty), MAX(Qty) FROM Item");
        assertEquals(1, ((Number) range.get(0)).intValue());
        assertEquals(9, ((Number) range.get(1)).intValue());
        // When no row matches, both scalar methods return null rather than an empty value or list.
        assertNull(store.getScalarWithQuery("SELECT Name FROM Item WHERE Id = 99"));
        assertNull(store.getScalarsArrayWithQuery("SELECT Name, Qty FROM Item WHERE Id = 99"));

        // a pending, unsaved edit is what a read hands back
        pen.setName("pencil");
        store.updateObject(pen);
        List<Object> all = store.getAllObjectsOfType(Item.class);
        // assertSame shows the read hands back the very object with the unsaved update, not a new
        // copy built from the row.
        assertSame(pen, all.get(0));
    }

    @Test
    public void aDuplicateKeyOrUniqueValueFailsTheSaveAndKeepsTheRows() {
        ManagedEntitiesContext store = itemStore();
        store.setIndex("PersonName", Person.class, new ArrayList<>(Arrays.asList("Name")), null, true);
        store.insertObject(new Person("a1", "Ann"));
        assertTrue(store.saveChanges());

        store.insertObject(new Person("b2", "Bob"));
        store.insertObject(new Person("c3", "Ann"));
        assertFalse(store.saveChanges());
        store.insertObject(new Person("a1", "Amy"));
        assertFalse(store.saveChanges());
        assertEquals(Arrays.asList("Ann"), names(store.getAllObjectsOfType(Person.class)));
        // A separate provider on the same file sees the index, so it was created in the database
        // itself; an unknown index name gives NOTFOUND.
        SQLiteDBProvider provider = new SQLiteDBProvider(dbPath());
        assertFalse(provider.checkIndex("PersonName").hasError());
        assertEquals(ResultCode.NOTFOUND, provider.checkIndex("Nothing").code);
    }

    @Test
    public void datesAndCalendarsKeepTheirMillisecondsAndAnUnknownTypeFailsTheSave() {
        ManagedEntitiesContext store = new ManagedEntitiesContext(dbPath());
        store.setPrimaryKeyField("Code", Visit.class, false);
        Visit visit = new Visit();
        visit.setCode("v1");
        visit.setAt(new Date(1900000000123L));
        visit.setDue(new GregorianCalendar());
        visit.getDue().setTimeInMillis(1900000000456L);
        store.insertObject(visit);
        assertTrue(store.saveChanges());
        Visit read = (Visit) store.getAllObjectsOfType(Visit.class).get(0);
        assertEquals(1900000000123L, read.getAt().getTime());
        assertEquals(1900000000456L, read.getDue().getTimeInMillis());

        // Updating the date is written back as well, and a fresh read returns the new time.
        read.setAt(new Date(1900000000789L));
        store.updateObject(read);
        assertTrue(store.saveChanges());
        assertEquals(1900000000789L, ((Visit) store.getAllObjectsOfType(Visit.class).get(0)).getAt().getTime());

        Visit other = new Visit();
        other.setCode("v2");
        // A java.sql.Timestamp, though a Date subclass, makes the save fail, and v2 is not stored,
        // so the count stays at 1.
        other.setAt(new java.sql.Timestamp(1900000000000L));
        store.insertObject(other);
        assertFalse(store.saveChanges());
        assertEquals(1, store.getAllObjectsOfType(Visit.class).size());
    }

    @Test
    public void aNewPropertyAddsItsColumnOnTheNextUse() {
        ManagedEntitiesContext store = itemStore();
        store.insertObject(new Person("a1", "Ann"));
        assertTrue(store.saveChanges());

        ManagedEntitiesContext later = new ManagedEntitiesContext(dbPath());
        later.setPrimaryKeyField("Code", V2.Person.class, false);
        V2.Person bob = new V2.Person();
        bob.setCode("b2");
        bob.setName("Bob");
        bob.setAge(41);
        later.insertObject(bob);
        assertTrue(later.saveChanges());
        List<Object> people = later.getAllObjectsOfType(V2.Person.class);
        assertEquals(2, people.size());
        assertEquals(41, ((V2.Person) people.get(1)).getAge());
        // Ann's row predates the age column and reads back as 0, while Bob, saved second, keeps
        // 41.
        assertEquals(0, ((V2.Person) people.get(0)).getAge());
    }

    /**
     * Formats each entry as key value, a colon, then the change state.
     */
    private static List<String> log(List<HistoryLogItem> items) {
        List<String> entries = new ArrayList<>();
        for (HistoryLogItem item : items) {
            entries.add(item.getFkValue() + ":" + item.getChangeState());
        }
        return entries;
    }

    @Test
    public void theHistoryLogTurnsIntoObjectsAndPredicatesAndIsCleared() {
        ManagedEntitiesContext store = itemStore();
        store.trackHistoryLogForEntities = true;
        store.useFullHistoryLog = true;
        Item pen = new Item("pen", 3, 1);
        Item ink = new Item("ink", 1, 2);
        Item pad = new Item("pad", 2, 3);
        store.insertObject(pen);
        store.insertObject(ink);
        store.insertObject(pad);
        assertTrue(store.saveChanges());
        pen.setQty(4);
        store.updateObject(pen);
        store.deleteObject(ink);
        assertTrue(store.saveChanges());

        assertEquals(Arrays.asList("1:2", "2:2", "3:2", "1:4", "2:8"), log(store.getHistoryLogForClass(Item.class, false)));
        // The aggregated view merges per key: pen's insert and update stay one insert, ink's
        // insert and delete cancel out, and pad's insert stays, giving 1:2 and 3:2.
        assertEquals(Arrays.asList("1:2", "3:2"), log(store.getHistoryLogForClass(Item.class, true)));
        assertTrue(store.isRecordRecentlyModified(pen));
        assertTrue(store.isRecordRecentlyDeleted(ink));

        ArrayList<HistoryLogItem> aggregated = store.getHistoryLogForClass(Item.class, true);
        assertEquals(Arrays.asList("pen", "pad"), names(store.getObjectsByHistoryLog(aggregated, Item.class)));
        // One Equal predicate per entry, on the Id column, with the key as the Integer 1 for the
        // first entry.
        List<Predicate> equalities = store.getPKEqualityPredicatesByHistoryLog(aggregated, Item.class);
        ComparisonPredicate first = (ComparisonPredicate) equalities.get(0);
        assertTrue(first.operator() instanceof Equal);
        assertEquals("Id", first.getExpression1());
        assertEquals(1, first.getExpression2());
        ArrayList<HistoryLogItem> deleted = new ArrayList<>();
        // Entry 4 is ink's delete; the deletion predicate is an In over its key, held as the
        // string "2".
        deleted.add(store.getHistoryLogForClass(Item.class, false).get(4));
        ComparisonPredicate in = store.getPKEqualityPredicatesByHistoryLogForDeletion(deleted, Item.class);
        assertTrue(in.operator() instanceof In);
        assertEquals(Arrays.asList("2"), in.getExpression2());

        // Removing the first entry leaves four; clearing key 2 then drops both of ink's entries
        // and clearing pad drops 3:2, so only pen's 1:4 is left.
        assertTrue(store.clearHistoryLogItem(store.getHistoryLogForClass(Item.class, false).get(0), Item.class));
        assertEquals(Arrays.asList("2:2", "3:2", "1:4", "2:8"), log(store.getHistoryLogForClass(Item.class, false)));
        assertTrue(store.clearAllHistoryLogForFK(2, Item.class));
        assertTrue(store.clearAllHistoryLogForObject(pad));
        assertEquals(Arrays.asList("1:4"), log(store.getHistoryLogForClass(Item.class, false)));
        assertTrue(store.clearAllHistoryForClass(Item.class));
        assertEquals(0, store.getHistoryLogForClass(Item.class, false).size());

        // without the full log, one row per entity: an insert then a delete leave nothing
        ManagedEntitiesContext compact = new ManagedEntitiesContext(folder.getRoot() + "/compact.db");
        compact.setPrimaryKeyField("Code", Person.class, false);
        compact.trackHistoryLogForEntities = true;
        Person ann = new Person("a1", "Ann");
        compact.insertObject(ann);
        compact.insertObject(new Person("b2", "Bob"));
        assertTrue(compact.saveChanges());
        ann.setName("Anna");
        compact.updateObject(ann);
        compact.deleteObject(new Person("b2", "Bob"));
        assertTrue(compact.saveChanges());
        // Ann's insert and update stay one insert, a1:2. Bob's insert and delete leave nothing,
        // even though the delete used a new object with the same key, so deletion goes by key and
        // not by object identity.
        assertEquals(Arrays.asList("a1:2"), log(compact.getHistoryLogForClass(Person.class, false)));
    }

    @Test
    public void recordExistenceLocalVersionAndClearingAllRecords() {
        ManagedEntitiesContext store = itemStore();
        Person ann = new Person("a1", "Ann");
        store.insertObject(ann);
        assertTrue(store.saveChanges());
        assertTrue(store.doesRecordExist(ann));
        assertFalse(store.doesRecordExist(new Person("zz", "Nobody")));

        Person edited = new Person("a1", "Anna");
        Person local = (Person) store.getLocalVersionOfObject(edited);
        assertEquals("Ann", local.getName());
        assertNull(store.getLocalVersionOfObject(new Person("zz", "Nobody")));
        // a pending insert that has no key yet doesn't stop a read
        store.insertObject(new Person(null, "Nameless"));
        assertEquals(Arrays.asList("Ann"), names(store.getAllObjectsOfType(Person.class)));

        // Clearing the table leaves no Person rows for later reads.
        assertTrue(store.clearAllDataRecordsForEntity(Person.class));
        assertEquals(0, store.getAllObjectsOfType(Person.class).size());
        store.trackHistoryLogForEntities = true;
        ManagedEntitiesContext tracked = itemStore();
        tracked.trackHistoryLogForEntities = true;
        tracked.insertObject(new Item("pen", 1, 1));
        assertTrue(tracked.saveChanges());
        // For a tracked entity, clearing its records also empties its history log.
        assertTrue(tracked.clearAllDataRecordsForEntity(Item.class));
        assertEquals(0, tracked.getHistoryLogForClass(Item.class, false).size());
    }
}
