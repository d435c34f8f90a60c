/*
 * Thin wrappers over the activity's InputMethodManager that show, hide or flip the soft keyboard.
 */
package com.lorrezo.collectmydata.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void toggleKeyboard(Activity activity) {
        // This flips the current keyboard state, so it shows a hidden keyboard and hides a shown
        // one.
        inputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(Activity activity, View view) {
        // The view's window token tells the manager which window's keyboard to hide; it requires a
        // view that is attached to a window.
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //hides the keyboard when it is open
    public static void toggleKeyboardIfAccepting(Activity activity) {
        // isAcceptingText is true while an editor is connected to the input method, so the flip
        // then closes the keyboard.
        if (inputMethodManager(activity).isAcceptingText()) {
            toggleKeyboard(activity);
        }
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
