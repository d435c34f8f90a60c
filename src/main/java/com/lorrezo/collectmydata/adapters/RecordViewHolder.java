/*
 * Holds one record row in the records list and lets the user edit its value through a dialog. A
 * tap maps the holder's adapter position to activity.records, pre-fills the value and, on
 * confirmation, writes the new value to the repository and the model. It then refreshes both this
 * list and the overview fragment. The activity is read from the fragment in the constructor, so
 * the fragment's activity field must already be set.
 */
package com.lorrezo.collectmydata.adapters;

import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.fragments.RecordsListFragment;
import com.lorrezo.collectmydata.models.Record;
import com.lorrezo.collectmydata.utils.DialogUtils;
import com.lorrezo.collectmydata.utils.FormatUtils;
import com.lorrezo.collectmydata.utils.KeyboardUtils;

import java.util.concurrent.Callable;

class RecordViewHolder extends RecyclerView.ViewHolder {

    TextView valueText;
    TextView dateText;
    private DataCollDetailActivity activity;
    private RecordsListFragment fragment;
    /**
     * The record under edit. It is set when the dialog opens and read later by updateValue.
     */
    private Record record;

    RecordViewHolder(RecordsListFragment fragment, final View itemView) {
        super(itemView);

        this.fragment = fragment;
        activity = this.fragment.activity;

        valueText = itemView.findViewById(R.id.tv_record_value);
        dateText = itemView.findViewById(R.id.tv_record_date);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog();
            }
        });
    }

    /**
     * Persists the value, updates the shared model, rebinds this row, then refreshes the overview
     * fragment so its figures reflect the new value.
     */
    private void updateValue(Double value) {
        activity.repository.updateRecordValue(record.getId(), value);
        record.setValue(value);
        fragment.adapter.notifyItemChanged(getAdapterPosition());
        activity.overviewFragment.updateEmptyState();
        activity.overviewFragment.refresh();
    }

    private void showEditDialog() {

        View dialogLayout = LayoutInflater.from(activity)
                .inflate(R.layout.input_dialog_record_value_edit,
                        (ViewGroup) fragment.rootView, false);

        final TextInputEditText valueInput =
                dialogLayout.findViewById(R.id.tiet_record_value_edit);

        // The first row of the list is the header
        record = activity.records.get(getAdapterPosition() - 1);

        // Replaces the first comma with a dot so the confirm step can parse the text. For example,
        // a formatted "3,5" becomes "3.5", which Double.parseDouble accepts.
        valueInput.setText(FormatUtils.formatDecimal(record.getValue()).replaceFirst(",", "."));

        Callable confirm = new Callable() {
            @Override
            public Object call() {
                updateValue(Double.parseDouble(valueInput.getText().toString()));
                return null;
            }
        };

        AlertDialog dialog
                = DialogUtils.showConfirmDialog(dialogLayout, activity, confirm, R.string.edit);

        // The reference value is the displayed formatting, not the dot-converted text placed in
        // the field.
        DialogUtils.bindTextValidation(
                dialog, valueInput, FormatUtils.formatDecimal(record.getValue()));
        valueInput.requestFocus();
        DialogUtils.submitOnEnter(valueInput, dialog);
        KeyboardUtils.toggleKeyboard(fragment.activity);
    }

}
