/*
 * Orders Record objects by date, newest first, through the raw Comparator interface.
 */
package com.lorrezo.collectmydata.models;

import java.util.Comparator;

public class RecordDateComparator implements Comparator {

    // Sorts records by date, newest first
    public int compareRecords(Record record, Record recordToCompare) {
        int compareDates = record.getDate().compareTo(recordToCompare.getDate());
        // A compareTo result of 1 means the first record is later; it maps to -1 so that record
        // sorts first. Any other non-zero result maps to 1.
        return compareDates == 0 ? 0 : compareDates == 1 ? -1 : 1;
    }

    @Override
    public int compare(Object o, Object o2) {
        // The casts throw ClassCastException if anything other than a Record is compared.
        return compareRecords((Record) o, (Record) o2);
    }

}
