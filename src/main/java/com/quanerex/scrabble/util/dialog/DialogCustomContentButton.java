package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;

import java.util.Map;

/**
 * Base class for custom dialog parts. Subclasses inflate _contentView and/or _buttonsView and
 * create the listener map. A null view means the builder keeps its standard part.
 */
public class DialogCustomContentButton
{
    protected Context _context;
    protected Resources _res;
    protected View _contentView;
    protected View _buttonsView;
    protected Map<Integer, DialogInterface.OnClickListener> _buttonOnClickListeners;

    /*---------------------------------------------------------------------------------------------
     |  Method:    DialogCustomContentButton
     |  Purpose:   Constructor
     +------------------------------------------------------------------------------------------ */

    public DialogCustomContentButton(Context context)
    {
        _context = context;
        _res = context.getResources();
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    addButtonOnClickListener
     |  Purpose:   Add an on click listener to a button and identify it within a Map
     |
     |  Pre:      To identify the actions coming from the buttons on the interface, when we call
     |             the on click listener, we need to receive an ID of the button to what it call (i.e.
     |             DialogInterface.BUTTON_POSITIVE).
     +------------------------------------------------------------------------------------------ */

    public DialogCustomContentButton addButtonOnClickListener(DialogInterface.OnClickListener listener, int id)
    {
        // The map is null in this base class, so a subclass must create it before this is called.
        _buttonOnClickListeners.put(id, listener);
        return this;
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    adjustGridLayoutSize
     |  Purpose:   Works in a similar fashion like the method used to resize the scroll view. It calculate
     |             how many columns it can fit in the current screen and position.
     |
     |  Pre:      As a reference use the smallest screen value, so that the columns fit in
     |             either orientation.
     +------------------------------------------------------------------------------------------ */

    protected void adjustGridLayoutSize(GridLayout layout, int maxColumns)
    {
        int spec_width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int spec_height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // The grid is measured unconstrained to get its natural width for the ratio below.
        layout.measure(spec_width, spec_height);

        int displayHeight;
        int displayWidth;

        displayHeight = _res.getDisplayMetrics().heightPixels;
        displayWidth = _res.getDisplayMetrics().widthPixels;

        float reference_size = Math.min(displayWidth, displayHeight);

        float width = layout.getMeasuredWidth();

        reference_size *= DefaultDialog.WIDTH_RATIO;
        reference_size -= 2 * _res.getDimensionPixelSize(R.dimen.default_dialog_content_padding);
        // Example: 1080 * 0.95 = 1026, minus 48 padding gives 978. A measured width of 140 gives
        // 6.98, so 6 columns. A width of 0 gives float infinity, which casts to Integer.MAX_VALUE,
        // and the cap then applies.
        int columns = (int) (reference_size / width);

        layout.setColumnCount(columns <= maxColumns ? columns : maxColumns);
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    computeTheSizeOfLetterViewInDialog
     |  Purpose:   make the letters as big as possible on the game's dialog.
     |             First we check what would be the size of the letters depending of the size of the
     |             dialog. Then both sizes are compared and the smaller one is used.
     +------------------------------------------------------------------------------------------ */

    protected float computeTheSizeOfLetterViewInDialog()
    {
        int display_width = _res.getDisplayMetrics().widthPixels;
        int display_height = _res.getDisplayMetrics().heightPixels;

        // The cast applies before the division by 7.7. Example: 1080 * 0.95 - 48 = 978, and 978 /
        // 7.7 is about 127.0.
        float size_based_on_dialog_width = (int) (Math.min(display_width, display_height) * 0.95
                - 2 * _res.getDimensionPixelSize(R.dimen.default_dialog_content_padding)) / 7.7F;

        float size_based_on_display_width = GameActivity.computeSizeOfLetterOnRack(display_width, display_height, _res.getDisplayMetrics().density);

        // The smaller size is used, so letters never exceed their rack size even when the dialog
        // has more room.
        if (size_based_on_dialog_width > size_based_on_display_width)
        {
            return size_based_on_display_width;
        }

        return size_based_on_dialog_width;
    }

    public Map<Integer, DialogInterface.OnClickListener> getButtonOnClickListeners()
    {
        return _buttonOnClickListeners;
    }

    public View getCustomButtonsView()
    {
        return _buttonsView;
    }

    public View getCustomContentView()
    {
        return _contentView;
    }

    public boolean hasCustomButton()
    {
        return _buttonsView != null;
    }

    public boolean hasCustomContent()
    {
        return _contentView != null;
    }

}
