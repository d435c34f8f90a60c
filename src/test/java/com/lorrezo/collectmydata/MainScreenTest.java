/*
 * Robolectric tests that drive the main screen through the Ui helpers and check both what is shown
 * and what the activity's repository holds afterwards. JUnit builds a new instance for each test,
 * so the field initializers start a fresh MainActivity from the launcher for every test method.
 * The cards list is looked up once; it stays valid after pause and resume because the controller
 * keeps the same activity object. Most tests first create one collection through Ui.createDataColl
 * and then work on that single card.
 */
package com.lorrezo.collectmydata;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrezo.collectmydata.activities.AboutAppActivity;
import com.lorrezo.collectmydata.activities.MainActivity;
import com.lorrezo.collectmydata.activities.NewDataCollActivity;
import com.lorrezo.collectmydata.models.DataCollection;
import com.lorrezo.collectmydata.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lorrezo.collectmydata.Ui.click;
import static com.lorrezo.collectmydata.Ui.dialog;
import static com.lorrezo.collectmydata.Ui.dialogInput;
import static com.lorrezo.collectmydata.Ui.follow;
import static com.lorrezo.collectmydata.Ui.popup;
import static com.lorrezo.collectmydata.Ui.press;
import static com.lorrezo.collectmydata.Ui.row;
import static com.lorrezo.collectmydata.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs once per test instance, so no test sees an activity left over from another test.
     */
    private final ActivityController<MainActivity> main = Ui.startApp();
    private final RecyclerView cards = main.get().findViewById(R.id.recycler_view_main_activity);

    /**
     * Always reads the first row, which is enough because each test creates at most one
     * collection; row idles the looper first so the adapter has laid the row out.
     */
    private View card(int id) {
        return row(cards, 0).findViewById(id);
    }

    /**
     * With no collections, the empty-list message is shown and the recycler view is hidden, while
     * the FAB and toolbar title are still there.
     */
    @Test
    public void startShowsToolbarFabAndEmptyMessage() {
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_empty_data_coll_list).getVisibility());
        assertEquals(View.GONE, cards.getVisibility());
        assertTrue(main.get().findViewById(R.id.fab_main_activity).isShown());
        assertEquals("Collect my data", ((Toolbar) main.get().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void createShowsCardAndRefusesEmptyName() {
        // The first submit is made with the name field untouched, so it must show the error, keep
        // the screen open and store nothing.
        click(main.get().findViewById(R.id.fab_main_activity));
        NewDataCollActivity newDataColl = follow(main.get(), NewDataCollActivity.class);
        click(newDataColl.findViewById(R.id.fab_new_data_coll));
        assertEquals("Enter a name", ((android.support.design.widget.TextInputLayout)
                newDataColl.findViewById(R.id.til_new_data_coll)).getError().toString());
        assertFalse(newDataColl.isFinishing());
        assertEquals(0, main.get().repository.getDataCollections().size());

        type((EditText) newDataColl.findViewById(R.id.tiet_new_data_coll), "Steps");
        click(newDataColl.findViewById(R.id.fab_new_data_coll));
        assertTrue(newDataColl.isFinishing());
        // Pauses and resumes the main screen the way returning from the new-collection screen
        // would, before the card is checked.
        main.pause().resume();

        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_empty_data_coll_list).getVisibility());
        assertEquals("Steps", ((TextView) card(R.id.tv_card_name_data_coll)).getText().toString());
        DataCollection stored = main.get().repository.getDataCollections().get(0);
        assertEquals("Steps", stored.getName());
        // The first collection created gets the first entry of the data_coll_colors array as its
        // color.
        assertEquals(main.get().getResources().getIntArray(R.array.data_coll_colors)[0], stored.getColor());
    }

    @Test
    public void renameKeepsButtonOffUntilNameChanges() {
        Ui.createDataColl(main, "Steps");
        click(card(R.id.ib_card_data_coll_menu));
        popup("Rename");
        EditText input = dialogInput();
        // The Rename button starts disabled because the field still holds the current name
        // "Steps". It stays disabled while the field is empty and is enabled only once a
        // different, non-empty name is typed.
        Button rename = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Steps", input.getText().toString());
        assertFalse(rename.isEnabled());
        type(input, "");
        assertFalse(rename.isEnabled());
        type(input, "Walks");
        assertTrue(rename.isEnabled());
        press(AlertDialog.BUTTON_POSITIVE);

        // The rename must show up both on the card and in the stored collection.
        assertEquals("Walks", ((TextView) card(R.id.tv_card_name_data_coll)).getText().toString());
        assertEquals("Walks", main.get().repository.getDataCollections().get(0).getName());
    }

    @Test
    public void quickAddStoresTodayAndHidesAddButton() {
        Ui.createDataColl(main, "Steps");
        click(card(R.id.ib_card_data_coll_add));
        // The quick-add dialog parses the decimal text, so 12.5 is stored as the double 12.5; the
        // assertion below compares it with zero tolerance.
        type(dialogInput(), "12.5");
        press(AlertDialog.BUTTON_POSITIVE);

        int id = main.get().dataCollections.get(0).getId();
        assertEquals(12.5, main.get().repository.getRecords(id).get(0).getValue(), 0);
        // The record's date is a string in the "d. M. yyyy" pattern, so it is compared with
        // today's date formatted the same way.
        assertEquals(DateUtils.currentDate("d. M. yyyy"), main.get().repository.getRecords(id).get(0).getDate());
        // Once a value exists for today, the card hides its add button.
        assertEquals(View.GONE, card(R.id.ib_card_data_coll_add).getVisibility());
    }

    @Test
    public void deleteRemovesCardAndRecords() {
        Ui.createDataColl(main, "Steps");
        // The id is read before deletion because the activity's list is empty afterwards and could
        // no longer give it.
        int id = main.get().dataCollections.get(0).getId();
        click(card(R.id.ib_card_data_coll_add));
        type(dialogInput(), "3");
        press(AlertDialog.BUTTON_POSITIVE);

        click(card(R.id.ib_card_data_coll_menu));
        popup("Delete");
        // The delete choice opens a confirmation dialog, and its positive button does the removal.
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_empty_data_coll_list).getVisibility());
        assertEquals(0, main.get().repository.getDataCollections().size());
        // Deleting a collection also removes its records, so a lookup by the old id returns an
        // empty list.
        assertEquals(0, main.get().repository.getRecords(id).size());
    }

    @Test
    public void aboutOpensFromOptionsMenu() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_main_about));
        AboutAppActivity about = follow(main.get(), AboutAppActivity.class);
        assertEquals("About", about.getSupportActionBar().getTitle().toString());
        Spanned text = (Spanned) ((TextView) about.findViewById(R.id.tv_about_app_github)).getText();
        // The about text must hold exactly one link, and the text that link covers must be
        // "GitHub".
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("GitHub", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
