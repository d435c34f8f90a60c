/*
 * Shows the owning activity's records in a swipeable list and deletes one after the user confirms.
 * A left swipe on any row except the header at adapter position 0 opens a confirmation dialog.
 * Confirming removes the record from the repository and from the activity's shared records list,
 * then refreshes the overview fragment's statistics, the activity's dates and export menu, and
 * this list's empty view. Cancelling rebinds the swiped row. The activity reference is taken in
 * onCreate, which must run before onCreateView because view setup and the empty check both read
 * it.
 */
package com.lorrezo.collectmydata.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.adapters.RecordsAdapter;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DialogUtils;

import java.util.concurrent.Callable;

public class RecordsListFragment extends Fragment {

    /**
     * Cast from getActivity() in onCreate and null before then.
     */
    public DataCollDetailActivity activity;
    public View rootView;
    public RecordsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;

    //creating alert dialog with delete confirmation
    private void confirmDelete(final int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The root view only supplies layout parameters for the dialog content; it is not attached
        // to it.
        View dialogView = inflater.inflate(R.layout.dialog_delete, (ViewGroup) rootView, false);

        TextView textView = dialogView.findViewById(R.id.tv_dialog_delete);
        textView.setText(activity.getString(R.string.really_delete_record));

        // Passed to the dialog as the delete action, with the swiped position captured here.
        Callable<Object> deleteAction = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                deleteRecord(position);
                return null;
            }
        };

        DialogInterface.OnDismissListener cancelAction = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Rebinding the item redraws the swiped row in its place, so a cancelled swipe
                // does not leave the row swiped out of view.
                adapter.notifyItemChanged(position);
            }
        };

        DialogUtils.showConfirmDialog(dialogView, activity, deleteAction, R.string.delete).setOnDismissListener(cancelAction);
    }

    //delete record from database and all related fields
    private void deleteRecord(int position) {
        // Adapter position 0 is the header row, so record indexes are one lower: swiping adapter
        // position 3 deletes records.get(2).
        Record record = activity.records.get(position - 1);
        activity.repository.deleteRecord(record.getId());
        activity.records.remove(record);
        // Uses the adapter position, not the list index, after the shared list has shrunk.
        adapter.notifyItemRemoved(position);
        // Statistics must be recomputed before updateViews, which only displays the cached count,
        // min, max, sum and average.
        activity.overviewFragment.calculateStatistics();
        activity.overviewFragment.updateViews();
        activity.reloadDates();
        updateEmptyState();
        activity.updateExportMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate layout, add recycler view
        rootView = inflater.inflate(R.layout.fragment_records_list_view, container, false);
        rootView.setTag("RecordsListFragment");
        FrameLayout frameLayout = rootView.findViewById(R.id.fl_records_list);
        recyclerView = rootView.findViewById(R.id.rv_records);

        //set adapter
        adapter = new RecordsAdapter(this);
        recyclerView.setAdapter(adapter);

        //set layout manager and row appearance
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //set empty text view for empty RecyclerView
        emptyView = rootView.findViewById(R.id.tv_empty_records_list);
        // Runs only after recyclerView and emptyView are assigned, since it toggles both.
        updateEmptyState();

        //add divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(activity, R.drawable.divider);
        if (divider != null)
            itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);

        //touch helper - attach swipe to recycler view
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                confirmDelete(viewHolder.getAdapterPosition());
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // Returning no directions makes the header row unswipeable, so deleteRecord never
                // receives position 0, which would index records at -1.
                if (position == 0) {
                    //abort swipe if it's header view
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        return frameLayout;
    }

    //method only for handling list if there are no records to display
    //adjust visibility based on view state
    public void updateEmptyState() {

        // An empty shared list hides the whole list, including the header, and shows the message
        // view instead.
        if (activity.records.size() == 0) {
            //no records - show message for empty view
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            //at least one record exists, so don't show empty view
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DataCollDetailActivity) getActivity();
    }
}
