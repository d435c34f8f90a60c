/*
 * Robolectric test that runs DataCollRepository against the test application's database. It
 * inserts two collections and their records, updates one value, and then checks sort order,
 * midnight dates, separation between collections, and that deleting a collection also deletes its
 * records.
 */
package com.lorrezo.collectmydata;

import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataCollRepositoryTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own helper on the
     * application context.
     */
    private final DataCollRepository repository = new DataCollRepository(RuntimeEnvironment.getApplication());

    @Test
    public void recordsComeBackNewestFirstAtMidnightAndGoWithTheirCollection() {
        int steps = repository.insertDataCollection("Steps", 1);
        int sleep = repository.insertDataCollection("Sleep", 2);
        // Inserted out of date order so the in-memory sort is exercised; as plain text, "28. 2.
        // 2026" would sort after both March dates.
        int middle = repository.insertRecord(steps, 2, "9. 3. 2026");
        repository.insertRecord(steps, 1, "28. 2. 2026");
        repository.insertRecord(steps, 3, "10. 3. 2026");
        repository.insertRecord(sleep, 8, "10. 3. 2026");
        repository.updateRecordValue(middle, 2.5);

        List<Double> values = new ArrayList<>();
        for (Record record : repository.getRecords(steps)) {
            values.add(record.getValue());
        }
        // Newest first: 10.3 with 3.0, then 9.3 with 2.5 after the update, then 28.2 with 1.0.
        // Sleep's record on 10.3 is left out.
        assertEquals(List.of(3.0, 2.5, 1.0), values);
        assertEquals(middle, repository.getRecords(steps).get(1).getId());
        // Parsing "10. 3. 2026 0:00" with a time pattern gives the same Date as the date-only
        // parse, which shows that stored dates come back at midnight.
        assertEquals(new HashSet<Date>(List.of(DateUtils.parseDate("10. 3. 2026 0:00", "d. M. yyyy H:mm"),
                DateUtils.parseDate("9. 3. 2026", "d. M. yyyy"), DateUtils.parseDate("28. 2. 2026", "d. M. yyyy"))),
                repository.getRecordDates(steps));

        repository.deleteDataCollection(steps);
        assertEquals(0, repository.getRecords(steps).size());
        assertEquals(1, repository.getRecords(sleep).size());
        // Once Steps is deleted, Sleep is the only collection left, so it sits at index 0.
        assertEquals("Sleep", repository.getDataCollections().get(0).getName());
    }
}
