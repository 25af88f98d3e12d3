/*
 * Builds the detailed consent dialog, reusing the same GDPR button bar layout as the first consent
 * dialog but with a different set of buttons shown. The constructor inflates the details layout
 * and the bar and starts an empty buttonMap. prepareContent renders the details string as HTML
 * with working links and switches which tagged buttons show. addButtonOnClickListener stores one
 * listener per button constant, and both calls return this.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.quanerex.scrabble.classicwords.R;

import dialog.BaseDialog;

import java.util.HashMap;

public class DialogGdprDetailsContentButton extends BaseDialog {

    public static final int BUTTON_ACCEPT = 1;
    public static final int BUTTON_NO_PERSONALISED_ADS = 3;
    public static final int BUTTON_BUY_AD_FREE = 4;

    @IntDef({BUTTON_ACCEPT, BUTTON_NO_PERSONALISED_ADS, BUTTON_BUY_AD_FREE})
    public @interface BUTTON_TYPE {}

    public DialogGdprDetailsContentButton(Context context) {
        super(context);

        //region Layout inflation
        LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        contentView = layoutInflater.inflate(R.layout.dialog_content_gdpr_details, null);

        buttonsView = layoutInflater.inflate(R.layout.dialog_button_gdpr, null);
        buttonMap = new HashMap<>();
        //endregion
    }

    public DialogGdprDetailsContentButton prepareContent() {
        //Process Gdpr details content and make it clickable
        //indeed, we set html text for enabling the webAddress link
        TextView text = contentView.findViewById(R.id.dialog_content_gdpr_details);
        //noinspection deprecation
        text.setText(Html.fromHtml(context.getString(R.string.dialog_gdpr_details)));
        // Without a LinkMovementMethod the links from the HTML would be drawn, but taps on them
        // would not be handled.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        //Hide the button tagged 2, show the buttons tagged 3 and 4

        buttonsView.findViewWithTag("2").setVisibility(View.GONE);
        // Set VISIBLE explicitly so the result does not depend on how the shared bar layout
        // declares these buttons.
        buttonsView.findViewWithTag("3").setVisibility(View.VISIBLE);
        buttonsView.findViewWithTag("4").setVisibility(View.VISIBLE);

        return this;
    }

    public DialogGdprDetailsContentButton addButtonOnClickListener(DialogInterface.OnClickListener onClickListener, @BUTTON_TYPE int button) {
        buttonMap.put(button, onClickListener);

        return this;
    }
}
