/*
 * Base for custom dialog bodies that `DefaultDialog.Builder.setCustomContent` embeds. Subclasses
 * fill `contentView`, `buttonsView` and `buttonMap`, and the builder reads them through the
 * getters and `has` checks. Its two sizing helpers derive the dialog's usable width from the
 * screen's short side, so results stay the same in both orientations.
 */
package dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;

import java.util.Map;

public abstract class BaseDialog {

    protected View contentView;
    protected View buttonsView;
    /**
     * Raw map from an Integer button type to a `DialogInterface.OnClickListener`. It is read only
     * when `buttonsView` is set.
     */
    protected Map buttonMap;
    protected Context context;
    protected Resources resources;

    public BaseDialog(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Measures the grid unconstrained and treats that measured width as one column. It then fits
     * as many columns as the usable width allows, between 1 and `maxColumns`. Example: short side
     * 1080, padding 24, gives 0.95*1080-48 = 978; a 200px grid gives 4 columns, and maxColumns 3
     * caps it at 3.
     */
    protected void fitGridColumns(GridLayout grid, int maxColumns) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int shortSide = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        int columnWidth = grid.getMeasuredWidth();
        float contentWidth = 0.95f * shortSide - resources.getDimensionPixelSize(R.dimen.default_dialog_content_padding) * 2;
        int columns = (int) (contentWidth / columnWidth);
        grid.setColumnCount(Math.max(1, columns <= maxColumns ? columns : maxColumns));
    }

    /**
     * Splits the usable width into 7.7 columns, but never lets a column exceed the game's tile
     * width. For example, 978/7.7 ≈ 127, which is returned only if the tile is at least that wide.
     */
    protected float computeColumnWidth() {
        int shortSide = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        float contentWidth = (int) (0.95 * shortSide - resources.getDimensionPixelSize(R.dimen.default_dialog_content_padding) * 2);
        float columnWidth = contentWidth / 7.7f;
        float tileWidth = GameActivity.computeTileWidth(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels, resources.getDisplayMetrics().density);
        return columnWidth > tileWidth ? tileWidth : columnWidth;
    }

    public Map getButtonMap() {
        return buttonMap;
    }

    public View getButtonsView() {
        return buttonsView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * A null `buttonsView` makes the builder fall back to the standard three-button row.
     */
    public boolean hasButtons() {
        return buttonsView != null;
    }

    public boolean hasContent() {
        return contentView != null;
    }
}
