/*
 * Adapter for the main list. It creates a CardViewHolder for each row and fills it from
 * MainActivity's dataCollections. Binding also queries the repository for each collection's record
 * dates to decide whether the add button is shown. Adds and removes made by the holders become
 * visible here once the adapter is notified.
 */
package com.lorrezo.collectmydata.adapters;

import android.content.res.ColorStateList;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.activities.MainActivity;
import com.lorrezo.collectmydata.models.DataCollection;
import com.lorrezo.collectmydata.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class MainAdapter extends RecyclerView.Adapter {

    private MainActivity activity;
    /**
     * Holds the reference the activity had at construction, not a copy. If the activity later
     * assigns a new list, this field keeps the old one.
     */
    private ArrayList<DataCollection> dataCollections;

    public MainAdapter(MainActivity activity) {
        this.activity = activity;
        this.dataCollections = this.activity.dataCollections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return dataCollections.size();
    }

    public void bindCard(CardViewHolder cardViewHolder, int position) {
        DataCollection dataColl = dataCollections.get(position);

        cardViewHolder.nameText.setText(dataColl.getName());
        // Tints the icon with the collection's stored colour int.
        ImageViewCompat.setImageTintList(cardViewHolder.colorIcon, ColorStateList.valueOf(dataColl.getColor()));

        // Hide the add button once a record exists for today
        Date currentDate = DateUtils.currentDate("d. M. yyyy");
        // contains relies on Date.equals, so it matches only a stored date equal to currentDate
        // down to the millisecond.
        if (activity.repository.getRecordDates(dataColl.getId()).contains(currentDate)) {
            cardViewHolder.addButton.setVisibility(View.GONE);
        }
        else {
            cardViewHolder.addButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * viewType is ignored because the list has only one kind of row.
     */
    public CardViewHolder createCard(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_main_recycler_view, parent, false);
        return new CardViewHolder(view, activity);
    }


}
