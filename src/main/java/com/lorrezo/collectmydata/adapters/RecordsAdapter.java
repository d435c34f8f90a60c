/*
 * Adapter for the records list. It puts one header row at position 0, followed by the records from
 * the activity's records list. Each position p above 0 shows records.get(p - 1), so the item count
 * is the record count plus one. Every index here and in RecordViewHolder is shifted by one.
 */
package com.lorrezo.collectmydata.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.fragments.RecordsListFragment;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DateUtils;
import com.lorrezo.collectmydata.utils.FormatUtils;

import java.util.ArrayList;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the activity's list reference from construction, so changes made through
     * activity.records show up here once the adapter is notified.
     */
    private ArrayList<Record> records;
    private RecordsListFragment fragment;

    public RecordsAdapter(RecordsListFragment fragment) {
        this.fragment = fragment;
        this.records = fragment.activity.records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_header_records_recyclre_view, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
            // header holder has no data bound to it.
            holder = new RecyclerView.ViewHolder(view) {};
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_records_recycler_view, parent, false);
            holder = new RecordViewHolder(fragment, view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has nothing to bind.
        if (position != 0) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;

            // For example, position 3 shows records.get(2).
            Record record = this.records.get(position - 1);
            recordViewHolder.valueText.setText(FormatUtils.formatDecimal(record.getValue()));
            recordViewHolder.dateText.setText(DateUtils.formatDate(record.getDate(), "EEE d. M."));
        }
    }

    // Position 0 is the header row, all others are records
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // With no records this returns 1, so the header still appears.
        return records.size() + 1;
    }

}
