package app.support;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Positions the icons that are placed in front of
 * each button at the WelcomeActivity.
 */
public class WelcomeIconLayout {

    /**
     * Parallel to iconIds: the button at index i gets the icon at index i, so both arrays must
     * keep the same order and length.
     */
    public static final int[] buttonIds = {
            R.id.btn_new_game
            , R.id.btn_resume_game
            , R.id.btn_discard_game
            , R.id.btn_pnp
            , R.id.pnp_resume_game
            , R.id.pnp_discard_game
            , R.id.btn_unlock
            , R.id.btn_theme
            , R.id.btn_history_chart
            , R.id.btn_achievement

    };
    public static final int[] iconIds = {
            R.id.icon_new_game
            , R.id.icon_resume_game
            , R.id.icon_discard_game
            , R.id.icon_pnp
            , R.id.icon_pnp_resume_game
            , R.id.icon_pnp_discard_game
            , R.id.icon_unlock
            , R.id.icon_theme
            , R.id.icon_history_chart
            , R.id.icon_achievement

    };

    /**
     * the map from button to icon, provides keys and values respectively
     */
    private final Map buttonIconMap;

    /**
     * Views are looked up at once, so the activity's content view must already be set.
     */
    public WelcomeIconLayout(WelcomeActivity activity) {
        buttonIconMap = new HashMap();
        bindViews(activity);
    }

    /**
     * @param paddingInset the smallest horizontal padding beside the text of the buttons.
     */
    private void layoutIcons(Context context, int paddingInset) {
        final int idealIconSize = context.getResources().getDimensionPixelSize(R.dimen.welcome_button_icon_size);
        final int maxMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.welcome_button_icon_maximum_margin_right);

        // the icons are only placed when there is room for them and a small margin on each side
        if (paddingInset >= (idealIconSize + context.getResources().getDimensionPixelOffset(R.dimen.margin_small) * 2)) {

            // Example: inset 100, icon 48, margin_small 8 passes, since 100 >= 64. freeSpace is 52
            // and the centered left margin is 26. With a maximum right margin of 20, 26 > 20, so
            // the left margin becomes 32 and the right gap stays 20. An inset of -1 always fails
            // the check.
            int freeSpace = paddingInset - idealIconSize;
            int leftMargin = freeSpace / 2; // center the icon in the free space
            if (leftMargin > maxMarginRight) {
                // keep the right margin of the icon at its maximum instead
                leftMargin = freeSpace - maxMarginRight;
            }

            // set the left margin of each icon
            for (Map.Entry<Button, ImageView> pair : (Set<Map.Entry<Button, ImageView>>) buttonIconMap.entrySet()) {
                RelativeLayout.LayoutParams lp;
                View iconView = pair.getValue();
                lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                lp.leftMargin = leftMargin;
                iconView.setLayoutParams(lp);
                iconView.requestLayout();
                // animate visibility
                iconView.animate().setDuration(800).alpha(1.0f);
            }
        } else {
            // When there is not enough room, the icons' layout and alpha are left unchanged.
            CrashLogger.logMessage(Log.WARN, "CW_ButtonIconAdjust", "Not enough width for button icons");
        }
    }

    /**
     * @return the minimum padding of all buttons, or -1 if no buttons have width greater than 0.
     */
    private int computeIconInset() {
        Rect textBounds = new Rect();
        int minimumInset = -1; //-1 while no button has been measured
        for (Map.Entry<Button, ImageView> pair : (Set<Map.Entry<Button, ImageView>>) buttonIconMap.entrySet()) {
            Button button = pair.getKey();
            // Buttons not yet laid out, with width 0, are skipped, so their text does not count
            // toward the minimum.
            if (button.getWidth() > 0) {
                int buttonWidth = button.getWidth();
                // The text as shown, e.g. in capitals
                String shown = button.getTransformationMethod() == null ? button.getText().toString()
                        : button.getTransformationMethod().getTransformation(button.getText(), button).toString();
                button.getPaint().getTextBounds(shown, 0, shown.length(), textBounds);
                // Example: button width 300 and text width 180 give 60 pixels on each side.
                int buttonPadding = (buttonWidth - textBounds.width()) / 2; //free space on each side of the text
                if (minimumInset == -1 || buttonPadding < minimumInset) {
                    minimumInset = buttonPadding;
                }
            }
        }

        return minimumInset;
    }

    private void bindViews(WelcomeActivity activity) {
        for (int i = 0; i < buttonIds.length; i++) {
            Button buttonView = (Button) activity.findViewById(buttonIds[i]);
            ImageView iconView = (ImageView) activity.findViewById(iconIds[i]);
            buttonIconMap.put(buttonView, iconView);
        }
    }

    /**
     * position the icons according to the free space beside the text of the buttons
     */
    public void relayout(WelcomeActivity activity) {
        // Call after the buttons have been measured; before that every width is 0, the inset is -1
        // and no icon is placed.
        final int iconInset = computeIconInset();
        layoutIcons(activity, iconInset);
    }

}
