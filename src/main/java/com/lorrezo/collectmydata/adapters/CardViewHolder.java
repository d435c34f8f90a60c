/*
 * Binds one card in the main list of data collections and handles its actions. Tapping the card
 * opens the detail screen, the add button opens a dialog that stores a value, and the menu offers
 * rename and delete. The holder reads and changes MainActivity's shared dataCollections list,
 * repository and adapter directly. Each change is written to the repository, mirrored in the
 * in-memory list and then announced to the adapter. The click handlers set dataColl from the
 * current adapter position before any dialog opens, and the dialog callbacks depend on that.
 */
package com.lorrezo.collectmydata.adapters;

import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrezo.collectmydata.R;
import com.lorrezo.collectmydata.activities.DataCollDetailActivity;
import com.lorrezo.collectmydata.activities.MainActivity;
import com.lorrezo.collectmydata.models.DataCollection;
import com.lorrezo.collectmydata.utils.DateUtils;
import com.lorrezo.collectmydata.utils.DialogUtils;
import com.lorrezo.collectmydata.utils.KeyboardUtils;

import java.util.Date;
import java.util.concurrent.Callable;

class CardViewHolder extends RecyclerView.ViewHolder {

    /**
     * The collection the current action applies to. Each click handler refreshes it from the
     * adapter position, because the holder is reused for other rows.
     */
    private DataCollection dataColl;
    /**
     * Owner of the shared list, repository and adapter that every action here updates.
     */
    private MainActivity activity;

    TextView nameText;
    ImageView colorIcon;
    ImageButton addButton;
    private ImageButton menuButton;

    CardViewHolder(View itemView, MainActivity activity) {
        super(itemView);

        nameText = itemView.findViewById(R.id.tv_card_name_data_coll);
        colorIcon = itemView.findViewById(R.id.iv_card_data_coll);
        addButton = itemView.findViewById(R.id.ib_card_data_coll_add);
        menuButton = itemView.findViewById(R.id.ib_card_data_coll_menu);

        this.activity = activity;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolved at click time rather than at bind time, so a recycled holder acts on
                // the row it currently shows.
                dataColl = CardViewHolder.this.activity.dataCollections.get(getAdapterPosition());
                showAddRecordDialog();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    /**
     * Asks for confirmation before deleting. It relies on showMenu having set dataColl.
     */
    private void showDeleteDialog() {

        // The window root is given only for layout params. Passing false keeps the view detached
        // so the dialog can take it as its content.
        View dialogLayout = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_delete,
                        (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);

        Callable deleteDataColl = new Callable() {

            @Override
            public Object call() {
                deleteDataColl();
                return null;
            }
        };

        DialogUtils.showConfirmDialog(dialogLayout, activity, deleteDataColl, R.string.delete);
    }

    private void showRenameDialog() {
        View dialogLayout = LayoutInflater.from(activity)
                .inflate(R.layout.input_dialog_data_coll_rename,
                        (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);

        final TextInputEditText nameInput = dialogLayout
                .findViewById(R.id.tiet_rename_data_coll);

        // Pre-fills the current name so the user edits it instead of retyping it.
        nameInput.setText(dataColl.getName());

        Callable confirm = new Callable() {
            @Override
            public Object call() {
                // Appending to an empty string turns the Editable into a String.
                renameDataColl(nameInput.getText() + "");
                return null;
            }
        };

        AlertDialog dialog
                = DialogUtils.showConfirmDialog(dialogLayout, activity, confirm, R.string.rename);

        // Validation gets the current name as its reference value, whereas the add dialog passes
        // null.
        DialogUtils.bindTextValidation(dialog, nameInput, dataColl.getName());
        nameInput.requestFocus();
        DialogUtils.submitOnEnter(nameInput, dialog);
        // Called after requestFocus so the input already has focus when the keyboard is toggled.
        KeyboardUtils.toggleKeyboard(activity);
    }

    private void showAddRecordDialog() {
        View dialogLayout = LayoutInflater.from(activity)
                .inflate(R.layout.input_dialog_data_coll_value,
                        (ViewGroup) activity.getWindow().getDecorView().getRootView(), false);

        final TextInputEditText valueInput
                = dialogLayout.findViewById(R.id.tiet_data_coll_add_record_value);

        TextView dateText = dialogLayout.findViewById(R.id.tv_data_coll_date);

        // Shows the date label in "EEE d. MMMM" form. The same null argument is used when
        // addRecord stores the record's date.
        dateText.setText(DateUtils.formatDate(null, "EEE d. MMMM"));

        final Callable addRecord = new Callable() {
            @Override
            public Object call() {
                // Double.parseDouble throws NumberFormatException on text it cannot read, such as
                // an empty field or "3,5". The field is therefore wired to bindTextValidation
                // below.
                addRecord(Double.parseDouble(valueInput.getText().toString()));
                return null;
            }
        };

        AlertDialog dialog = DialogUtils.showConfirmDialog(dialogLayout, activity, addRecord, R.string.add);

        DialogUtils.bindTextValidation(dialog, valueInput, null);
        valueInput.requestFocus();
        DialogUtils.submitOnEnter(valueInput, dialog);
        KeyboardUtils.toggleKeyboard(activity);
    }

    /**
     * Removes the collection from storage, then from the shared list, then refreshes the
     * empty-state view. Only after that does it tell the adapter which row went away.
     */
    private void deleteDataColl() {
        activity.repository.deleteDataCollection(dataColl.getId());
        activity.dataCollections.remove(dataColl);
        activity.updateEmptyState();
        activity.adapter.notifyItemRemoved(getAdapterPosition());
    }

    private void addRecord(Double value) {
        // Sets the add button's visibility from the stored record dates, the same check bindCard
        // makes, then asks the adapter to rebind this row.
        Date currentDate = DateUtils.currentDate("d. M. yyyy");
        if (activity.repository.getRecordDates(dataColl.getId()).contains(currentDate)) {
            addButton.setVisibility(View.GONE);
        }
        else {
            addButton.setVisibility(View.VISIBLE);
        }
        activity.adapter.notifyItemChanged(getAdapterPosition());

        // Looked up again from the adapter position just before the insert, so the id comes from
        // the row the holder currently shows.
        dataColl = activity.dataCollections.get(getAdapterPosition());
        activity.repository.insertRecord(dataColl.getId(), value, DateUtils.formatDate(null, "d. M. yyyy"));
    }

    /**
     * Persists the name first, then updates the shared model object, so the rebind in bindCard
     * shows the new name.
     */
    private void renameDataColl(String newName) {
        activity.repository.updateDataCollectionName(dataColl.getId(), newName);
        dataColl.setName(newName);
        activity.adapter.notifyItemChanged(getAdapterPosition());
    }

    /**
     * DataCollection is Serializable, so the whole object travels in the intent under this key.
     */
    private void openDetail() {
        dataColl = activity.dataCollections.get(getAdapterPosition());
        Intent intent = new Intent(activity, DataCollDetailActivity.class);
        intent.putExtra("com.lorrezo.collectmydata.models.records", dataColl);
        activity.startActivity(intent);
    }

    /**
     * Stores the row's collection before the menu opens, so the rename and delete dialogs launched
     * from it act on that collection.
     */
    private void showMenu() {
        dataColl = activity.dataCollections.get(getAdapterPosition());
        PopupMenu popup = new PopupMenu(activity, menuButton);
        popup.getMenuInflater().inflate(R.menu.menu_main_card, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_main_card_rename:
                        showRenameDialog();
                        return true;
                    case R.id.menu_main_card_delete:
                        showDeleteDialog();
                        return true;
                }
                // Returning false leaves any other menu item unhandled.
                return false;
            }
        });

        popup.show();
    }

}
