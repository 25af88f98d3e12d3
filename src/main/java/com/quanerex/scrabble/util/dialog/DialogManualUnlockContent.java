/*
 * Dialog content for typing an unlock code. The constructor inflates the layout, and
 * prepareContent attaches a focus listener to the code field. When the field gains focus, the
 * listener asks for the soft keyboard and sets the given dialog's window to keep the keyboard
 * visible and to pan instead of resize. The dialog passed in is the one whose window gets changed.
 */
package com.quanerex.scrabble.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.MyBaseActivity;

public class DialogManualUnlockContent extends DialogCustomContentButton {

    public DialogManualUnlockContent(Context context) {
        super(context);

        _contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_content_manual_unlock, null);
    }

    public DialogManualUnlockContent prepareContent(final MyBaseActivity activity, final Dialog dialog) {
        ((EditText)_contentView.findViewById(R.id.dialog_unlock_code)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does nothing, so the keyboard and the window mode stay as last set.
                if ( hasFocus ) {

                    // Show soft keypad.
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Without an input method service the keyboard request is skipped, but the
                    // window mode below is still set.
                    if ( imm != null )
                    {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }

                    // If soft KB is hidden, window will resize and some part can be hidden.
                    // Force it to be not resized.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        return this;
    }
}
