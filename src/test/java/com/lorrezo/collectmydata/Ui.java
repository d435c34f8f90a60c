/*
 * Static helpers that drive the app the way a user would, so tests never call activity methods
 * directly. Every action that changes the UI ends by idling the main looper for 500 ms, which runs
 * posted work and lets dialogs and popups appear before the next step. dialog, dialogInput and
 * popup always act on the most recently shown window, so they must be called right after the
 * action that opened it. follow uses up the next started-activity intent, so each started activity
 * can be followed only once.
 */
package com.lorrezo.collectmydata;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrezo.collectmydata.activities.MainActivity;
import com.lorrezo.collectmydata.activities.NewDataCollActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts it from the launcher, clicks, types, answers dialogs and
 * popup menus, and follows the activities it starts.
 */
final class Ui {

    static ActivityController<MainActivity> startApp() {
        // The launcher intent is resolved through the package manager to check that the manifest
        // launches MainActivity, and that same intent is then used to start it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        // setup takes the activity through create, start and resume, so it is ready for clicks as
        // soon as it is returned.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Starts the activity that from asked for last, which must be of the class given. */
    static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
        // Returns null when no activity was started, and then getComponent throws a
        // NullPointerException, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static void idle() {
        // Moves the looper clock forward 500 ms and runs every task due within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void type(EditText input, String text) {
        input.setText(text);
        idle();
    }

    static AlertDialog dialog() {
        // The cast fails if the latest dialog is not a support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        click(dialog().getButton(button));
    }

    /** The dialog's first EditText. */
    static EditText dialogInput() {
        // Searches the whole dialog window and returns null when the dialog has no EditText.
        return find(dialog().getWindow().getDecorView(), EditText.class);
    }

    /** Picks the item with the title in the popup menu that shows last. */
    static void popup(String title) {
        idle();
        // Reads the window manager's private list of root views by reflection; the popup is taken
        // to be the last window added.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(title)) {
                // Clicks with a null view, passing i as both position and id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no item title matches exactly.
        fail("no popup item " + title);
    }

    static View row(RecyclerView list, int position) {
        idle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which then
        // throws here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void swipeLeft(RecyclerView list, int position) {
        View row = row(list, position);
        // The gesture starts at the row's vertical middle and 1 px in from the right edge, then
        // moves left in ten steps 10 ms apart. With width 1000 the x values are 999, 899, and so
        // on down to -1, and the finger lifts at x 0 after 110 ms.
        float y = row.getTop() + row.getHeight() / 2f;
        float width = list.getWidth();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 1, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, width - 1 - step * width / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // Idles for two seconds so the swipe animation and any work it posts can finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Creates a collection through the main FAB and the new-collection screen. */
    static void createDataColl(ActivityController<MainActivity> main, String name) {
        click(main.get().findViewById(R.id.fab_main_activity));
        NewDataCollActivity newDataColl = follow(main.get(), NewDataCollActivity.class);
        type((EditText) newDataColl.findViewById(R.id.tiet_new_data_coll), name);
        click(newDataColl.findViewById(R.id.fab_new_data_coll));
        // Pauses and resumes the main screen so it can show the new collection, as the test does
        // after leaving the new-collection screen.
        main.pause().resume();
        idle();
    }

    /**
     * Depth-first, pre-order search that can return the starting view itself and returns null when
     * nothing matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
