/*
 * Builds the first consent dialog on top of BaseDialog. The constructor inflates the consent text
 * into contentView and the shared GDPR button bar into buttonsView, and starts an empty buttonMap.
 * prepareContent hides the bar's buttons tagged "3" and "4", leaving accept and more info.
 * addButtonOnClickListener stores one listener per button constant; both calls return this for
 * chaining.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IntDef;

import com.quanerex.scrabble.classicwords.R;

import dialog.BaseDialog;

import java.util.HashMap;

public class DialogGdprContentButton extends BaseDialog {

    public static final int BUTTON_ACCEPT = 1;
    public static final int BUTTON_MORE_INFO = 2;

    @IntDef({BUTTON_ACCEPT, BUTTON_MORE_INFO})
    public @interface BUTTON_TYPE {}

    public DialogGdprContentButton(Context context) {
        super(context);

        //region Layout inflation
        LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        contentView = layoutInflater.inflate(R.layout.dialog_content_gdpr_consent, null);

        buttonsView = layoutInflater.inflate(R.layout.dialog_button_gdpr, null);
        buttonMap = new HashMap<>();
        //endregion
    }

    public DialogGdprContentButton prepareContent() {
        //Hide the buttons tagged 3 and 4, keep the accept and more info buttons

        buttonsView.findViewWithTag("3").setVisibility(View.GONE);
        buttonsView.findViewWithTag("4").setVisibility(View.GONE);

        return this;
    }

    public DialogGdprContentButton addButtonOnClickListener(DialogInterface.OnClickListener onClickListener, @BUTTON_TYPE int button) {
        // Keyed by the button constant, so a second listener for the same button replaces the
        // first.
        buttonMap.put(button, onClickListener);

        return this;
    }
}
