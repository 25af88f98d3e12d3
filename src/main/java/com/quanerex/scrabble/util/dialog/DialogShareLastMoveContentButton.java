/*
 * Builds the two parts of a dialog that offers to share the last move: a text with a screenshot,
 * and a button area with a share button and a checkbox that turns the offer off. The constructor
 * inflates both layouts and creates the listener map. prepareContent fills the text and image,
 * prepareButton wires the checkbox to the preferences and widens the share button, and
 * addButtonOnClickListener stores one listener per button type. Each of these returns this, so the
 * calls can be chained.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class DialogShareLastMoveContentButton  extends DialogCustomContentButton {

    public  @interface BUTTON_TYPE {}
    /**
     * Keys for the listener map; adding a listener for a key already present replaces the earlier
     * one.
     */
    public static final int BUTTON_SHARE = 1;
    public static final int BUTTON_REJECT = 2;

    public DialogShareLastMoveContentButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _contentView = inflater.inflate(R.layout.dialog_content_share_last_move, null);
        _buttonsView = inflater.inflate(R.layout.dialog_button_share_last_move, null);
        _buttonOnClickListeners = new HashMap<>();
    }


    public DialogShareLastMoveContentButton prepareButton(final SharedPreferences preferences) {

        CheckBox turnOffCheckbox = (CheckBox) _buttonsView.findViewById(R.id.turn_off_checkbox);
        // The box is unchecked on every call, and this reset happens before the new listener is
        // attached, so the reset itself is not written to the preferences.
        turnOffCheckbox.setChecked(false);

        turnOffCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Checking the box stores false under share_last_move and unchecking stores
                    // true, so the stored flag is always the inverse of the box; apply writes the
                    // change asynchronously.
                    preferences.edit().putBoolean("share_last_move", false).apply();
                } else {
                    preferences.edit().putBoolean("share_last_move", true).apply();
                }
            }
        });

        // Make the share button at least as wide as the checkbox
        RelativeLayout.LayoutParams layoutParams;
        View shareview = _buttonsView.findViewById(R.id.share_on_facebook);
        // An unspecified spec of size 0 lets each view report its natural width, whatever the
        // dialog size. For example, a 300 px checkbox and a 200 px share button give the button a
        // layout width of 300; if the button is already as wide or wider, it is left unchanged.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        shareview.measure(spec, spec);
        turnOffCheckbox.measure(spec, spec);

        int shareviewwidth = shareview.getMeasuredWidth();
        int turnOffCheckboxWidth = turnOffCheckbox.getMeasuredWidth();
        if (turnOffCheckboxWidth > shareviewwidth) {
            // The cast requires the share view's parent to be a RelativeLayout.
            layoutParams = (RelativeLayout.LayoutParams) shareview.getLayoutParams();
            layoutParams.width = turnOffCheckboxWidth;
            shareview.setLayoutParams(layoutParams);
        }
        return this;
    }

    public DialogShareLastMoveContentButton prepareContent(CharSequence shareText, Bitmap screenShot) {
        ImageView imageView = (ImageView) _contentView.findViewById(R.id.screenshot_share_last_move);

        TextView tv = (TextView)_contentView.findViewById(R.id.text_share_last_move);
        tv.setText(shareText);

        imageView.setImageBitmap(screenShot);
        return this;
    }


    /**
     * Add a listener for one button in the view.
     * @param listener
     * @param buttonType one of BUTTON_*
     */
    @Override
    public DialogShareLastMoveContentButton addButtonOnClickListener(DialogInterface.OnClickListener listener,
                                                                     @BUTTON_TYPE int buttonType) {
        _buttonOnClickListeners.put(buttonType, listener);
        return this;
    }

}
