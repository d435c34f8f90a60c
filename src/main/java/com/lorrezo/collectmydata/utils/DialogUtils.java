/*
 * AlertDialog helpers that are meant to be used together. showConfirmDialog builds and shows a
 * dialog around a given view. bindTextValidation reads the positive button at once, so it needs a
 * dialog that has already been shown, such as the one showConfirmDialog returns. submitOnEnter
 * looks the button up only when a key action arrives, and it honours whatever enabled state the
 * validation has set.
 */
package com.lorrezo.collectmydata.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrezo.collectmydata.R;

import java.util.concurrent.Callable;

public class DialogUtils {

    /**
     * Shows a dialog with the view, a cancel button and a positive button that runs confirm.
     *
     * @return the shown dialog
     */
    public static AlertDialog showConfirmDialog(View view, Context context, final Callable<?> confirm, int positiveText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // The Callable's result is ignored, and any checked exception it
                            // throws is rethrown unchecked. The dialog is dismissed by the
                            // standard button handling.
                            confirm.call();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Shown before it is returned, so callers can fetch its buttons straight away.
        dialog.show();
        return dialog;
    }

    //presses the dialog's positive button, if it is enabled, on the keyboard's done or enter
    public static void submitOnEnter(EditText input, final AlertDialog dialog) {
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Soft-keyboard actions arrive with a null event and are matched by
                // IME_ACTION_DONE; a hardware Enter is matched by its key code. Any other action
                // returns false so the default handling runs.
                if (actionId != EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Enter is consumed even when the button is disabled, so invalid input neither
                // saves nor falls through to other handling.
                if (button.isEnabled()) {
                    button.performClick();
                }
                return true;
            }
        });
    }

    //enables the positive button only while the text is not empty and differs from original
    public static void bindTextValidation(AlertDialog dialog, EditText input, final String original) {
        // The button is fetched once, at bind time, and kept in the watcher.
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextWatcher validation = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With original "4": typing "4" or clearing the field disables the button, while
                // "6.5" enables it. The comparison is exact text, so "4.0" also enables it.
                button.setEnabled(editable.length() != 0 && !editable.toString().equals(original));
            }
        };
        input.addTextChangedListener(validation);
        // Runs the check once on the current text, so a field prefilled with original starts with
        // the button disabled before any typing.
        validation.afterTextChanged(input.getText());
    }
}
