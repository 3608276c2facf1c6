/*
 * Exercises CloudDataContext against a local HTTP server started per test, with an
 * EverliveCloudClient pointed at it and Person mapped to the "People" table. Each test writes
 * records through the context, then checks either the raw JSON rows through server.table or what
 * comes back as CloudCompositeEntity objects, whose userEntity holds the typed object and whose
 * cloudSysEntity holds server metadata such as CreatedAt and ModifiedAt. Covered here are batch
 * inserts, predicate queries with sorting, field lists and paging, modify and delete by predicate,
 * table and property name mapping, and how a malformed answer is reported. setUp replaces the
 * context's cloud client each time, and tearDown stops the server and resets the default time
 * zone, which one test changes.
 */
package com.fenrato.widget.datasync.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrato.widget.datasync.cloud.implementations.EverliveCloudClient;
import com.fenrato.widget.datasync.cloud.implementations.EverliveEntity;
import com.fenrato.widget.datasync.dataengine.SortOrder;
import com.fenrato.widget.datasync.infrastructure.ComparisonOperator;
import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.CompoundPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.And;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;
import com.fenrato.widget.datasync.infrastructure.operators.GreaterThan;
import com.fenrato.widget.datasync.infrastructure.operators.GreaterThanEqualTo;
import com.fenrato.widget.datasync.infrastructure.operators.In;
import com.fenrato.widget.datasync.infrastructure.operators.LessThan;
import com.fenrato.widget.datasync.infrastructure.operators.LessThanEqualTo;
import com.fenrato.widget.datasync.infrastructure.operators.NotEqual;
import com.fenrato.widget.datasync.infrastructure.operators.Or;
import com.fenrato.widget.datasync.syncengine.TableNamesMapper;
import com.fenrato.widget.stubs.CloudStandInServer;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private CloudStandInServer server;
    private CloudDataContext cloud;

    /**
     * Server-side record type; the two-argument-plus-age constructor derives score and active so
     * that a round trip can check non-string fields.
     */
    public static class Person {
        private String name;
        private String city;
        private int age;
        private double score;
        private boolean active;

        public Person() {
        }

        Person(String name, String city, int age) {
            this.name = name;
            this.city = city;
            this.age = age;
            // Derived from age: 12 gives 3.0 and 5 gives 1.25, and 3.0 is what the sorted-query
            // test reads back for Al.
            this.score = age / 4.0;
            // Strictly greater than 10, so Bo (5) is inactive while Al (12) and Cy (40) are
            // active.
            this.active = age > 10;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
        public double getScore() { return score; }
        public void setScore(double score) { this.score = score; }
        public boolean getActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    public static class Pet {
        private String name;

        /**
         * Maps property "Name" to column "pet_name"; the mapping test finds "pet_name" in the
         * server row without registering Pet anywhere, so the mapping is picked up from this
         * static method.
         */
        public static HashMap<String, String> getPropertiesMapping() {
            HashMap<String, String> mapping = new HashMap<>();
            mapping.put("Name", "pet_name");
            return mapping;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Unlike Pet, Car has no static mapping; the mapping test registers one with CloudEntityMapper
     * and a table name with TableNamesMapper.
     */
    public static class Car {
        private String model;

        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() then reports; the key must
        // match the client's, and the last test swaps in a different one to get an answer without
        // a Result.
        server = CloudStandInServer.start(0, "KEY");
        cloud = CloudDataContext.instance();
        cloud.setCloudClient(new EverliveCloudClient("http://127.0.0.1:" + server.port(), "v1", "KEY"));
        // Without this, Person rows would go to a table named after the class, as happens for Pet,
        // whose rows land in "Pet".
        TableNamesMapper.getInstance().setBackendTableName(Person.class, "People");
    }

    @After
    public void tearDown() {
        server.stop();
        // Passing null restores the JVM's startup default, undoing the Asia/Tokyo zone set by the
        // modified-since test.
        TimeZone.setDefault(null);
    }

    /**
     * Three people in a fixed order: Bo (Sofia, 5), Al (Paris, 12) and Cy (no city, 40); tests
     * rely on that order for server row indexes and for oldest-first results.
     */
    private void insertPeople() throws SynchronizationException {
        assertTrue(cloud.insertRecords(Arrays.asList(new Person("Bo", "Sofia", 5), new Person("Al", "Paris", 12),
                new Person("Cy", null, 40)), Person.class));
    }

    /**
     * The context returns an untyped Collection; each element is a CloudCompositeEntity whose
     * userEntity is cast to Person here.
     */
    private static List<String> names(Collection records) {
        List<String> names = new ArrayList<>();
        for (Object record : records) {
            names.add(((Person) ((CloudCompositeEntity) record).userEntity).getName());
        }
        return names;
    }

    /**
     * Sorting by Name ascending makes results comparable to fixed lists; the null field list asks
     * for every field.
     */
    private List<String> query(Predicate predicate) throws SynchronizationException {
        LinkedHashMap<String, SortOrder> byName = new LinkedHashMap<>();
        byName.put("Name", SortOrder.Asc);
        return names(cloud.getAllPartialObjectsOfType(Person.class, null, predicate, byName));
    }

    private static Predicate compare(String field, Object value, ComparisonOperator operator) {
        return new ComparisonPredicate(field, value, operator);
    }

    @Test
    public void insertRecordsSendsABatchThatTheServerHoldsWithIds() throws Exception {
        insertPeople();
        List<JsonObject> people = server.table("People");
        assertEquals(3, people.size());
        for (JsonObject person : people) {
            assertFalse(person.get("Id").getAsString().isEmpty());
            assertTrue(person.has("CreatedAt"));
        }
        assertEquals("Sofia", people.get(0).get("City").getAsString());
        // Age goes out as the int 12; getAsString on the JSON number gives "12".
        assertEquals("12", people.get(1).get("Age").getAsString());
        assertFalse(people.get(2).has("City"));
        // A second insert appends as row 3 and keeps Cyrillic text intact.
        assertTrue(cloud.insertRecords(Arrays.asList(new Person("Ян", "София", 7)), Person.class));
        assertEquals("София", server.table("People").get(3).get("City").getAsString());
    }

    @Test
    public void partialObjectsByPredicateSortFieldsSkipAndTake() throws Exception {
        insertPeople();
        assertEquals(Arrays.asList("Bo"), query(compare("Name", "Bo", new Equal())));
        assertEquals(Arrays.asList("Al", "Cy"), query(compare("Name", "Bo", new NotEqual())));
        assertEquals(Arrays.asList("Al", "Cy"), query(compare("Age", 5, new GreaterThan())));
        assertEquals(Arrays.asList("Al", "Bo", "Cy"), query(compare("Age", 5, new GreaterThanEqualTo())));
        assertEquals(Arrays.asList("Bo"), query(compare("Age", 12, new LessThan())));
        assertEquals(Arrays.asList("Al", "Bo"), query(compare("Age", 12, new LessThanEqualTo())));
        assertEquals(Arrays.asList("Bo", "Cy"), query(compare("Name", Arrays.asList("Bo", "Cy"), new In())));
        assertEquals(Arrays.asList("Al"), query(new CompoundPredicate(compare("Age", 5, new GreaterThan()),
                compare("City", "Paris", new Equal()), new And())));
        // Or of Age == 40 (Cy) and City == Sofia (Bo) gives Bo and Cy; the And above needs both
        // Age > 5 and Paris, which only Al meets.
        assertEquals(Arrays.asList("Bo", "Cy"), query(new CompoundPredicate(compare("Age", 40, new Equal()),
                compare("City", "Sofia", new Equal()), new Or())));

        LinkedHashMap<String, SortOrder> byAgeDown = new LinkedHashMap<>();
        byAgeDown.put("Age", SortOrder.Desc);
        // No field list and no predicate, ordered by Age descending: Cy 40, Al 12, Bo 5.
        Collection sorted = cloud.getAllPartialObjectsOfType(Person.class, null, null, byAgeDown);
        assertEquals(Arrays.asList("Cy", "Al", "Bo"), names(sorted));
        Person al = (Person) ((CloudCompositeEntity) new ArrayList<Object>(sorted).get(1)).userEntity;
        assertEquals(12, al.getAge());
        // The score 3.0 computed from age 12 survives the round trip as a double, with zero
        // tolerance.
        assertEquals(3.0, al.getScore(), 0);
        assertTrue(al.getActive());

        // Asking only for "Name" leaves City null on the returned object, while the server
        // metadata still carries the creation time.
        Collection partial = cloud.getAllPartialObjectsOfType(Person.class, new String[] { "Name" },
                compare("Name", "Al", new Equal()), null);
        CloudCompositeEntity only = (CloudCompositeEntity) partial.iterator().next();
        assertEquals("Al", ((Person) only.userEntity).getName());
        assertNull(((Person) only.userEntity).getCity());
        assertNotNull(only.cloudSysEntity.getCreatedAtTimeStamp());

        // In Age-descending order (Cy, Al, Bo) the two 1 arguments yield only the second record,
        // Al, in line with skipping one and taking one.
        Collection page = cloud.cloudDataProvider().fetchObjects(Person.class, null, byAgeDown, null, 1, 1, true);
        assertEquals(Arrays.asList("Al"), names(page));
    }

    @Test
    public void recordsModifiedSinceADateComeOldestFirst() throws Exception {
        // the server's times are UTC, whatever the device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        insertPeople();
        String type = Person.class.getName();
        // A null date returns every record, oldest first, which for one batch is the insert order
        // Bo, Al, Cy.
        List<Object> all = new ArrayList<Object>(cloud.getRecordsForTypeName(type, null));
        assertEquals(Arrays.asList("Bo", "Al", "Cy"), names(all));
        Calendar boStamp = ((EverliveEntity) ((CloudCompositeEntity) all.get(0)).cloudSysEntity).ModifiedAt;
        // Even with the device zone set to Tokyo, the stamp is within a minute of the current
        // instant, so the UTC time was parsed as an instant and not as local time.
        assertEquals(System.currentTimeMillis(), boStamp.getTimeInMillis(), 60_000);
        // Bo's own stamp excludes Bo, so the bound is exclusive; Al and Cy come after it.
        assertEquals(Arrays.asList("Al", "Cy"), names(cloud.getRecordsForTypeName(type, boStamp)));

        Calendar cyStamp = ((EverliveEntity) ((CloudCompositeEntity) all.get(2)).cloudSysEntity).ModifiedAt;
        Person bo = new Person("Bo", "Rome", 6);
        // An empty list means every object matched its predicate; the update moves Bo's ModifiedAt
        // past Cy's stamp, so only Bo is newer than Cy below.
        assertTrue(cloud.modifyRecords(Arrays.asList(bo), Arrays.asList(compare("Name", "Bo", new Equal())), Person.class).isEmpty());
        assertEquals(Arrays.asList("Bo"), names(cloud.getRecordsForTypeName(type, cyStamp)));
    }

    @Test
    public void modifyAndDeleteRecordsByPredicate() throws Exception {
        insertPeople();
        Person bo = new Person("Bo", "Рим", 6);
        Person nobody = new Person("Zed", "Oslo", 1);
        // Objects and predicates are paired by position; Zed matches no row and so is handed back
        // in the list of failures.
        List<CloudCompositeEntity> failed = cloud.modifyRecords(Arrays.asList(bo, nobody),
                Arrays.asList(compare("Name", "Bo", new Equal()), compare("Name", "Zed", new Equal())), Person.class);
        assertEquals(1, failed.size());
        assertEquals(nobody, failed.get(0).userEntity);
        // Row 0 is still Bo: the update changed City in place and kept the server Id.
        JsonObject stored = server.table("People").get(0);
        assertEquals("Рим", stored.get("City").getAsString());
        assertFalse(stored.get("Id").getAsString().isEmpty());

        // Deleting with In removes Bo and Al, leaving Cy; a second delete that matches nothing
        // returns false.
        assertTrue(cloud.deleteRecords(Person.class, compare("Name", Arrays.asList("Bo", "Al"), new In())));
        assertEquals(Arrays.asList("Cy"), query(null));
        assertFalse(cloud.deleteRecords(Person.class, compare("Name", "Bo", new Equal())));
    }

    @Test
    public void tableNamesAndPropertyMappingReachTheServer() throws Exception {
        Pet pet = new Pet();
        pet.setName("Rex");
        // No backend table name was set for Pet, so its row lands in a table named "Pet".
        cloud.insertRecords(Collections.singletonList(pet), Pet.class);
        assertEquals("Rex", server.table("Pet").get(0).get("pet_name").getAsString());

        HashMap<String, String> mapping = new HashMap<>();
        mapping.put("Model", "model_name");
        CloudEntityMapper.getInstance().registerEntityClass(Car.class, mapping);
        TableNamesMapper.getInstance().setBackendTableName(Car.class, "Vehicles");
        Car car = new Car();
        car.setModel("T");
        cloud.insertRecords(Collections.singletonList(car), Car.class);
        assertEquals("T", server.table("Vehicles").get(0).get("model_name").getAsString());
        // Reading back maps the "model_name" column onto Model again, so the registered mapping
        // works both ways.
        Object fetched = ((CloudCompositeEntity) cloud.getAllPartialObjectsOfType(Car.class, null, null, null)
                .iterator().next()).userEntity;
        assertEquals("T", ((Car) fetched).getModel());
        assertEquals(Arrays.asList("Rex"), Arrays.asList(((Pet) ((CloudCompositeEntity) cloud
                .getAllPartialObjectsOfType(Pet.class, null, null, null).iterator().next()).userEntity).getName()));
    }

    @Test
    public void anAnswerWithoutResultSurfacesAsSynchronizationException() {
        // The server rejects the wrong key with an answer that has no "Result"; the context wraps
        // the resulting JSONException in a SynchronizationException whose message names that
        // field.
        cloud.setCloudClient(new EverliveCloudClient("http://127.0.0.1:" + server.port(), "v1", "WRONG"));
        try {
            cloud.getAllPartialObjectsOfType(Person.class, null, null, null);
            // Reached only if the query returned instead of throwing.
            fail();
        } catch (SynchronizationException e) {
            assertTrue(e.getCause() instanceof JSONException);
            assertTrue(e.getMessage(), e.getMessage().contains("Result"));
        }
    }
}
