/*
 * Writes a "date,value" header and one line per record to a CSV file in the public Downloads
 * folder, named after the activity's collection; FileWriter replaces an existing file of that
 * name. Any failure to write reaches the caller as an IOException.
 */
package com.lorrezo.collectmydata.utils;

import android.os.Environment;

import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.models.Record;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class CsvExporter {

    /**
     * Writes the records, in list order, to a CSV file named after the activity's data collection
     * in the public Downloads folder.
     */
    public static void exportToCsv(DataCollDetailActivity activity, ArrayList<Record> records) throws IOException {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored; if the folder still does not exist, the FileWriter
        // constructor throws instead.
        directory.mkdirs();
        File file = new File(directory, activity.getDataColl().getName() + ".csv");
        try (Writer writer = new FileWriter(file)) {
            writer.write("date,value\n");
            for (Record record : records) {
                // Uses the same date pattern as the database text. The value goes through
                // double-to-string conversion, so 5 is written as "5.0".
                writer.write(DateUtils.formatDate(record.getDate(), "d. M. yyyy") + "," + record.getValue() + "\n");
            }
        }
    }
}
