/*
 * Robolectric UI tests of the collection detail screen, started from the real main screen. Each
 * test gets a fresh app, creates a "Steps" collection, optionally seeds records straight into the
 * repository, taps the card and then works with the DataCollDetailActivity that opens. Helpers
 * switch to the Records tab, open the add dialog, pick a day in the date picker and read labels,
 * list rows, graph points, menu state and the activity's records list. All dates come from day(),
 * which is relative to today at midnight, so the tests hold on any run date.
 */
package com.lorrezo.collectmydata;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;
import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.activities.MainActivity;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.lorrezo.collectmydata.Ui.click;
import static com.lorrezo.collectmydata.Ui.dialog;
import static com.lorrezo.collectmydata.Ui.dialogInput;
import static com.lorrezo.collectmydata.Ui.follow;
import static com.lorrezo.collectmydata.Ui.idle;
import static com.lorrezo.collectmydata.Ui.popup;
import static com.lorrezo.collectmydata.Ui.press;
import static com.lorrezo.collectmydata.Ui.row;
import static com.lorrezo.collectmydata.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /**
     * Field initialiser, so each test method starts with its own app.
     */
    private final ActivityController<MainActivity> main = Ui.startApp();
    private DataCollDetailActivity detail;

    /** Creates the collection "Steps" on the main screen, seeds it and taps its card. */
    private void open(double[] values, List<Integer> daysAgo) {
        // The new collection is the only one, so index 0 of dataCollections is always it.
        Ui.createDataColl(main, "Steps");
        for (int i = 0; i < values.length; i++) {
            // Seeding writes to the repository directly, skipping the dialogs, and uses the same
            // date text pattern as storage; it happens before the card tap so the detail screen
            // loads these records.
            main.get().repository.insertRecord(main.get().dataCollections.get(0).getId(), values[i],
                    DateUtils.formatDate(day(daysAgo.get(i)), "d. M. yyyy"));
        }
        click(row((RecyclerView) main.get().findViewById(R.id.recycler_view_main_activity), 0));
        detail = follow(main.get(), DataCollDetailActivity.class);
    }

    private void open() {
        open(new double[0], List.of());
    }

    private static Date day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Starts from today at midnight, so the returned Dates equal the record dates parsed from
        // the database.
        calendar.setTime(DateUtils.currentDate("d. M. yyyy"));
        calendar.add(Calendar.DATE, -daysAgo);
        return calendar.getTime();
    }

    private void showRecords() {
        ((TabLayout) detail.findViewById(R.id.tabs_data_coll_detail)).getTabAt(1).select();
        // The host draws no frames, so the pager's smooth scroll is stepped here as frames would.
        ViewPager pager = detail.findViewById(R.id.viewpager_data_coll_detail);
        // Up to 100 steps of 16 ms each, stopping once the pager has scrolled one full page width
        // to the second tab; the bound ends the loop even if the scroll never gets there.
        for (int frame = 0; frame < 100 && pager.getScrollX() < pager.getWidth(); frame++) {
            pager.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Runs the main-looper work that is still pending once the pager has settled.
        idle();
    }

    /** Opens the add dialog from the FAB on the Records tab. */
    private AlertDialog openAddDialog(String value) {
        showRecords();
        click(detail.findViewById(R.id.fab_records));
        AlertDialog add = dialog();
        type(dialogInput(), value);
        return add;
    }

    private DatePickerDialog pickDay(AlertDialog add, int daysAgo) {
        click(add.findViewById(R.id.tiet_edit_record_value_date));
        // The picker is found by its "DateFragment" tag in the framework fragment manager.
        DatePickerDialog picker = (DatePickerDialog) detail.getFragmentManager().findFragmentByTag("DateFragment");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day(daysAgo));
        // Calendar.MONTH is zero-based, and the values are passed to the picker as read.
        picker.onDayOfMonthSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Confirms the chosen day with the picker's OK button.
        click(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
        return picker;
    }

    private void addRecord(String value, int daysAgo) {
        AlertDialog add = openAddDialog(value);
        pickDay(add, daysAgo);
        // The positive button saves the record.
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return detail.findViewById(R.id.rv_records);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(list(), position).findViewById(id)).getText().toString();
    }

    private List<Double> graphValues() {
        Series<?> series = ((GraphView) detail.findViewById(R.id.graph)).getSeries().get(0);
        List<Double> values = new ArrayList<>();
        // Reads the first series' points across its whole X range, in X order.
        Iterator<? extends DataPointInterface> points = series.getValues(series.getLowestValueX(), series.getHighestValueX());
        while (points.hasNext()) {
            values.add(points.next().getY());
        }
        return values;
    }

    private Menu menu() {
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
    }

    private void filter(String title) {
        click(detail.findViewById(R.id.tv_filter));
        popup(title);
        // The first toolbar menu item shows the chosen filter's title.
        assertEquals(title, menu().getItem(0).getTitle().toString());
    }

    private List<Date> listedDates() {
        List<Date> dates = new ArrayList<>();
        // Reads the activity's records list, which holds the filtered records shown on screen.
        for (Record record : detail.records) {
            dates.add(record.getDate());
        }
        return dates;
    }

    @Test
    public void openShowsNameTabsAndUpArrow() {
        open();
        assertEquals("Steps", detail.getSupportActionBar().getTitle().toString());
        TabLayout tabs = detail.findViewById(R.id.tabs_data_coll_detail);
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Records", tabs.getTabAt(1).getText().toString());
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.viewpager_data_coll_detail)).getCurrentItem());

        // The up arrow navigates to the manifest's parent; the host leaves the navigation itself out.
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(detail));
        // Returns true when the item was handled.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
    }

    @Test
    public void overviewShowsStatisticsAndGraphOfOneRecord() {
        open();
        // With no records, min and average show a dash and a message takes the graph's place.
        assertEquals("Count: 0", text(R.id.tv_count));
        assertEquals("Min: -", text(R.id.tv_min));
        assertEquals("Average: -", text(R.id.tv_avg));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_graph).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.graph).getVisibility());

        addRecord("4", 0);
        assertEquals("Count: 1", text(R.id.tv_count));
        assertEquals("Max: 4", text(R.id.tv_max));
        assertEquals("Sum: 4", text(R.id.tv_sum));
        assertEquals(View.GONE, detail.findViewById(R.id.txt_graph).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.graph).getVisibility());
        // A zero point on each side of the day
        assertEquals(List.of(0.0, 4.0, 0.0), graphValues());
    }

    @Test
    public void statisticsAndGraphOverMixedValuesAndMissingDays() {
        // 3 one day ago, -5 today, 10 four days ago: sum 8, average 8 / 3, which is 2.67.
        open(new double[]{3, -5, 10}, List.of(1, 0, 4));
        assertEquals("Count: 3", text(R.id.tv_count));
        assertEquals("Min: -5", text(R.id.tv_min));
        assertEquals("Max: 10", text(R.id.tv_max));
        assertEquals("Sum: 8", text(R.id.tv_sum));
        assertEquals("Average: 2.67", text(R.id.tv_avg));
        // Oldest day on the left, each missing day a zero
        assertEquals(List.of(0.0, 10.0, 0.0, 0.0, 3.0, -5.0, 0.0), graphValues());
        GraphView graph = detail.findViewById(R.id.graph);
        // The expected bounds are the extreme values -5 and 10 multiplied by 1.1.
        assertEquals(-5.5, graph.getViewport().getMinY(false), 1e-9);
        assertEquals(11, graph.getViewport().getMaxY(false), 1e-9);
    }

    @Test
    public void recordsListShowsHeaderThenNewestFirst() {
        open();
        showRecords();
        // The empty message is shown before any record exists.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_empty_records_list).getVisibility());

        addRecord("1", 2);
        addRecord("2.5", 0);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_empty_records_list).getVisibility());
        // Three items: a header at position 0 and then the two records, so records start at
        // position 1.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("2.5", rowText(1, R.id.tv_record_value));
        // Dates in the list use the pattern "EEE d. M.", with today's record in the first record
        // row.
        assertEquals(DateUtils.formatDate(day(0), "EEE d. M."), rowText(1, R.id.tv_record_date));
        assertEquals("1", rowText(2, R.id.tv_record_value));
        assertEquals(DateUtils.formatDate(day(2), "EEE d. M."), rowText(2, R.id.tv_record_date));
    }

    @Test
    public void addWithDateBlocksTakenDayAndFutureDays() {
        open();
        // The Records FAB is not shown while the Overview tab is current; it appears once the
        // Records tab is opened.
        assertFalse(detail.findViewById(R.id.fab_records).isShown());
        addRecord("7", 0);
        AlertDialog add = openAddDialog("3");
        assertTrue(detail.findViewById(R.id.fab_records).isShown());
        TextInputLayout date = add.findViewById(R.id.til_edit_record_value_date);
        // Without picking a day, the dialog's day already collides with today's record.
        assertEquals("This day already has a record", date.getError().toString());
        assertFalse(add.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // Picking yesterday clears the error and enables saving.
        DatePickerDialog picker = pickDay(add, 1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Future days are outside the picker's range.
        assertTrue(picker.isOutOfRange(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE)));
        assertNull(date.getError());
        assertTrue(add.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals("Record added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(day(0), day(1)), listedDates());
        // Index 1 in repository order, newest first, is yesterday's record with value 3.
        assertEquals(3, main.get().repository.getRecords(detail.getDataColl().getId()).get(1).getValue(), 0);
        assertEquals("Count: 2", text(R.id.tv_count));
        AlertDialog again = openAddDialog("1");
        pickDay(again, 1);
        // Yesterday is taken now, so picking it again is blocked.
        assertEquals("This day already has a record", ((TextInputLayout) again.findViewById(R.id.til_edit_record_value_date)).getError().toString());
        assertFalse(again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void editValueByTappingRow() {
        open();
        addRecord("4", 0);
        showRecords();
        // Row 1 is the first record after the header.
        click(row(list(), 1));
        assertEquals("4", dialogInput().getText().toString());
        // The prefilled value equals the current one, so saving stays disabled until the value
        // changes.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        type(dialogInput(), "6.5");
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("6.5", rowText(1, R.id.tv_record_value));
        assertEquals("Sum: 6.5", text(R.id.tv_sum));
        // Index 0, because the collection has only one record.
        assertEquals(6.5, main.get().repository.getRecords(detail.getDataColl().getId()).get(0).getValue(), 0);
    }

    @Test
    public void swipeLeftDeletesAfterConfirm() {
        open();
        addRecord("4", 0);
        showRecords();
        Object latest = ShadowDialog.getLatestDialog();
        // Swiping the header row opens no dialog, so the latest dialog stays the same object.
        Ui.swipeLeft(list(), 0);
        assertSame(latest, ShadowDialog.getLatestDialog());

        Ui.swipeLeft(list(), 1);
        assertEquals("Really delete this record?", ((TextView) dialog().findViewById(R.id.tv_dialog_delete)).getText().toString());
        // Cancelling keeps the record in both the list and the activity's records.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("4", rowText(1, R.id.tv_record_value));
        assertEquals(1, detail.records.size());

        Ui.swipeLeft(list(), 1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, main.get().repository.getRecords(detail.getDataColl().getId()).size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_empty_records_list).getVisibility());
        assertEquals("Count: 0", text(R.id.tv_count));
        // The day is free again
        AlertDialog add = openAddDialog("1");
        // Enabled because today no longer has a record.
        assertTrue(add.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void filterKeepsItsWindowAndFollowsNewRecords() {
        open();
        addRecord("5", 0);
        // Ten days ago falls outside "Last 7 days", so the filter drops it.
        addRecord("7", 10);
        filter("Last 7 days");
        assertEquals(List.of(day(0)), listedDates());
        assertEquals("Count: 1", text(R.id.tv_count));

        // A record added inside the active window appears without choosing the filter again.
        addRecord("6", 3);
        assertEquals(List.of(day(0), day(3)), listedDates());
        filter("All");
        assertEquals(List.of(day(0), day(3), day(10)), listedDates());
        // With "All", the sum covers every record: 5 + 6 + 7 = 18.
        assertEquals("Sum: 18", text(R.id.tv_sum));
    }

    @Test
    public void periodFiltersStartOnTheirFirstDay() {
        // Each pair is a Calendar field and its value on the period's first day; the loop walks
        // back from now one day at a time, counting the days in first. On a Wednesday, the week
        // gives 2.
        int[][] periods = {{Calendar.DAY_OF_WEEK, Calendar.MONDAY}, {Calendar.DATE, 1}, {Calendar.DAY_OF_YEAR, 1}};
        String[] titles = {"This week", "This month", "This year"};
        List<Integer> daysAgo = new ArrayList<>();
        int[] first = new int[3];
        for (int i = 0; i < 3; i++) {
            Calendar calendar = Calendar.getInstance();
            while (calendar.get(periods[i][0]) != periods[i][1]) {
                calendar.add(Calendar.DATE, -1);
                first[i]++;
            }
            // Seeds the first day and the day before it, skipping duplicates, because periods can
            // share a first day: on January 1st, month and year both give 0.
            for (int days : new int[]{first[i], first[i] + 1}) {
                if (!daysAgo.contains(days)) {
                    daysAgo.add(days);
                }
            }
        }
        // All values are zero; only the dates matter to the filters.
        open(new double[daysAgo.size()], daysAgo);
        for (int i = 0; i < 3; i++) {
            filter(titles[i]);
            // Each filter must include its first day and leave out the day before.
            assertTrue(titles[i], listedDates().contains(day(first[i])));
            assertFalse(titles[i], listedDates().contains(day(first[i] + 1)));
        }
    }

    @Test
    public void exportWritesListedRecordsAfterPermission() throws Exception {
        open();
        // Export is disabled while there are no records.
        assertFalse(menu().findItem(R.id.menu_data_coll_detail_export).isEnabled());
        addRecord("5", 0);
        addRecord("7.5", 2);
        addRecord("1", 40);
        // "Last 31 days" drops the record from 40 days ago, so the file should hold only two
        // records.
        filter("Last 31 days");
        assertTrue(menu().findItem(R.id.menu_data_coll_detail_export).isEnabled());

        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_data_coll_detail_export));
        // The export asks for the storage permission before anything is written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // A folder in the file's place makes the write fail: no success message then.
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Steps.csv");
        // Creates a folder at the CSV file's path.
        assertTrue(csv.mkdirs());
        // The permission result is delivered by hand, with request code 1.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // No snackbar appears after the failed write.
        assertNull(Ui.find(detail.getWindow().getDecorView(), android.support.design.widget.Snackbar.SnackbarLayout.class));

        // Removes the folder so the second attempt can write the file.
        assertTrue(csv.delete());
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // Header first, then the filtered records newest first, with values written as "5.0" and
        // "7.5".
        assertEquals(List.of("date,value", DateUtils.formatDate(day(0), "d. M. yyyy") + ",5.0",
                DateUtils.formatDate(day(2), "d. M. yyyy") + ",7.5"), Files.readAllLines(csv.toPath()));
        View snackbar = Ui.find(detail.getWindow().getDecorView(), android.support.design.widget.Snackbar.SnackbarLayout.class);
        assertEquals("CSV saved to Downloads", ((TextView) snackbar.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar action opens the system Downloads view.
        click(snackbar.findViewById(R.id.snackbar_action));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(detail).getNextStartedActivity().getAction());
    }
}
