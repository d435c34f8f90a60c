package com.lorrezo.collectmydata.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DateUtils;
import com.lorrezo.collectmydata.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Shows count, min, max, sum and average plus a per-day graph of activity.records. updateViews
 * only reads the stored fields, so calculateStatistics must run after every data change and before
 * updateViews.
 */
public class RecordsOverviewFragment extends Fragment {

    private GraphView graph;
    private GridLabelRenderer gridLabelRenderer;
    private BarGraphSeries<DataPoint> graphSeries;
    private DataCollDetailActivity activity;
    private StaticLabelsFormatter labelFormatter;

    private double minValue, maxValue, sumValue, avgValue;
    private int count;

    private TextView minView;
    private TextView maxView;
    private TextView sumView;
    private TextView avgView;
    private TextView countView;
    private TextView graphEmptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout =(LinearLayout) inflater.inflate(R.layout.fragment_records_overview, container, false);

        countView = linearLayout.findViewById(R.id.tv_count);
        minView = linearLayout.findViewById(R.id.tv_min);
        maxView = linearLayout.findViewById(R.id.tv_max);
        sumView = linearLayout.findViewById(R.id.tv_sum);
        avgView = linearLayout.findViewById(R.id.tv_avg);
        graphEmptyText = linearLayout.findViewById(R.id.txt_graph);
        graph = linearLayout.findViewById(R.id.graph);

        // count may still be zero here; updateViews overwrites this text.
        countView.setText(String.valueOf(count));

        labelFormatter = new StaticLabelsFormatter(graph);

        //set grid style
        gridLabelRenderer = graph.getGridLabelRenderer();
        gridLabelRenderer.setLabelFormatter(labelFormatter);

        //init series in graph
        graphSeries = new BarGraphSeries<DataPoint>();
        graphSeries.setColor(getResources().getColor(R.color.primaryDarkColor));

        //set series style value
        graphSeries.setSpacing(40);
        graph.addSeries(graphSeries);

        graph.getViewport().setYAxisBoundsManual(true);

        updateViews();

        return linearLayout;
    }

    //recalculates count, min, max, sum and average of the records
    public void calculateStatistics() {
        count = activity.records.size();
        // With no records, min, max, sum and avg keep their previous values; updateViews shows "-"
        // instead whenever count is 0.
        if (count != 0) {
            sumValue = 0;
            maxValue = activity.records.get(0).getValue();
            minValue = activity.records.get(0).getValue();

            for (Record r : activity.records) {
                double currentValue = r.getValue();
                sumValue += currentValue;

                // Both bounds start at the first value, so no value can be below min and above max
                // at once. For values 5, 2 and 9 this gives min 2, max 9, sum 16 and avg about
                // 5.33.
                if (currentValue < minValue) {
                    minValue = currentValue;
                } else if (currentValue > maxValue) {
                    maxValue = currentValue;
                }
            }
            avgValue = sumValue / activity.records.size();
        }
    }

    //recalculates the statistics and redraws the views
    public void refresh() {
        calculateStatistics();
        updateViews();
    }

    //shows the graph when there are records, its empty text when there are none
    public void updateEmptyState() {
        showGraph(activity.records.size() != 0);
    }

    //handles view's visibillity after data (records) change
    public void updateViews() {
        //if at least one record - draw graph if not, hide it
        if (count >= 1) {
            drawGraph();
        } else {
            showGraph(false);
        }

        countView.setText(getString(R.string.count, count));
        if (count != 0) {
            minView.setText(getString(R.string.min, FormatUtils.formatDecimal(minValue)));
            maxView.setText(getString(R.string.max, FormatUtils.formatDecimal(maxValue)));
            sumView.setText(getString(R.string.sum, FormatUtils.formatDecimal(sumValue)));
            avgView.setText(getString(R.string.avg, FormatUtils.formatDecimal(avgValue)));
        } else {
            minView.setText(getString(R.string.min, "-"));
            maxView.setText(getString(R.string.max, "-"));
            sumView.setText(getString(R.string.sum, "-"));
            avgView.setText(getString(R.string.avg, "-"));
        }
    }

    //draw graph values based on analysing current records
    private void drawGraph() {
        //one extra point with zero value is added after the last day
        ArrayList<Record> dailyRecords = buildDailyRecords();
        // The arrays are one longer than the daily list, and the last slot holds a zero point. For
        // example, 10 daily entries give 11 points, the last at x = 10 with value 0.
        int xVal = dailyRecords.size();
        String[] labels = new String[xVal + 1];
        DataPoint[] series = new DataPoint[xVal + 1];
        series[xVal] = new DataPoint(xVal, 0);

        // One label every ceil(n/7) days, plus j = 1. For 20 days the step is 3, so labels fall on
        // j = 1, 4, 7, 10, 13, 16, 19. Unlabelled slots stay null.
        int labelStep = (int) (Math.ceil((double) xVal / 7));

        for (int j = 0; j < xVal; j++) {
            Record currentRecord = dailyRecords.get(j);
            series[j] = new DataPoint(j, currentRecord.getValue());

            //generating labels for x axis: about seven evenly spaced day labels + second point
            if (((j + labelStep - 1) % labelStep == 0 && j != 0) || j == 1) {
                labels[j] = DateUtils.formatDate(currentRecord.getDate(), "d.M.");
            }
        }

        //update series data
        graphSeries.resetData(series);

        gridLabelRenderer.resetStyles();

        //update labels in graph
        labelFormatter.setHorizontalLabels(labels);
        gridLabelRenderer.setNumHorizontalLabels(labels.length);

        // The y-axis starts at 0 when every value is positive. Otherwise it starts 10% below min,
        // for example min -20 gives -22. The top is max plus 10% of its magnitude, so 50 gives 55.
        if (minValue > 0) {
            //if min value > 0 - set y Axis to zero as start point
            graph.getViewport().setMinY(0);
        } else {
            //change viewport of graph, so points will not be in edges
            graph.getViewport().setMinY(minValue - Math.abs(minValue / 10));
        }
        graph.getViewport().setMaxY(maxValue + Math.abs(maxValue / 10));

        gridLabelRenderer.reloadStyles();

        //displaying graph view
        showGraph(true);
    }

    //helper method - based on records from database, generate records where date = day
    //if no records for such day - value = 0
    //this is only for proper graph display
    private ArrayList<Record> buildDailyRecords() {
        ArrayList<Record> dailyRecords = new ArrayList<>();
        // Requires records newest first, one per day, with times equal to the first record's time
        // of day. The walk starts a day after the first record and steps back one day per
        // iteration.
        Date date = activity.records.get(0).getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);

        int size = activity.records.size();
        int counter = 0;

        for (int i = 0; i < size; i++) {
            Record current = activity.records.get(counter);
            calendar.add(Calendar.DATE, -1);
            if (current.getDate().compareTo(calendar.getTime()) == 0) {
                dailyRecords.add(current);
                counter++;
            } else {
                //add artificial record
                dailyRecords.add(new Record(calendar.getTime(), 0));
                // Each missing day inserts a zero filler and extends the loop by one. For example,
                // records on days 10 and 7 yield 10, 9 (0), 8 (0), 7.
                size++;
            }
        }

        //add current date to graph with zero value
        dailyRecords.add(new Record(new Date(), 0));

        //reverse so recent date means right side of graph
        Collections.reverse(dailyRecords);

        return dailyRecords;
    }

    //method changing displaying graph on screen - based on records availability
    private void showGraph(boolean availability) {
        if (availability) {
            graph.setVisibility(View.VISIBLE);
            graphEmptyText.setVisibility(View.GONE);
        } else {
            graph.setVisibility(View.GONE);
            graphEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DataCollDetailActivity) getActivity();

        // The statistics are computed as soon as activity is assigned, because calculateStatistics
        // reads activity.records.
        calculateStatistics();
    }
}
