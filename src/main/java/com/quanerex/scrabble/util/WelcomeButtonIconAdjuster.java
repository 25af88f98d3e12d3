/*
 * Positions the icon image views on the welcome screen buttons. The constructor pairs each button
 * with its icon by looking up the two parallel id arrays by index. resizeAllButtons then finds the
 * smallest horizontal gap between a button's edge and its text, across the buttons that have a
 * measured width. It sets every icon's left margin so the icon fits inside that gap, then fades
 * the icon in. It should be called after layout: buttons with zero width are ignored, and if none
 * is measured the icons are left untouched.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

public class WelcomeButtonIconAdjuster {

    private final static String TAG = "CW_ButtonIconAdjust";
    /**
     * Parallel to _iconIds: entry i of each array forms one button and icon pair, so both arrays
     * must keep the same length and order.
     */
    public final static int[] _buttonIds = {R.id.btn_new_game,
                                            R.id.btn_resume_game,
                                            R.id.btn_discard_game,
                                            R.id.btn_pnp,
                                            R.id.pnp_resume_game,
                                            R.id.pnp_discard_game,
                                            R.id.btn_unlock,
                                            R.id.btn_theme,
                                            R.id.btn_history_chart,
                                            R.id.btn_achievement};
    public final static int[] _iconIds = {R.id.icon_new_game,
                                          R.id.icon_resume_game,
                                          R.id.icon_discard_game,
                                          R.id.icon_pnp,
                                          R.id.icon_pnp_resume_game,
                                          R.id.icon_pnp_discard_game,
                                          R.id.icon_unlock,
                                          R.id.icon_theme,
                                          R.id.icon_history_chart,
                                          R.id.icon_achievement};

    /**
     * HashMap, so the order in which icons are visited is not fixed.
     */
    private final Map<Button, ImageView> _buttons = new HashMap<>();

    public WelcomeButtonIconAdjuster(final WelcomeActivity welcomeActivity) {
        findAllButtons(welcomeActivity);
    }

    /**
     * Measuring happens first, because the margin applied to every icon depends on the narrowest
     * text gap.
     */
    public void resizeAllButtons(final WelcomeActivity welcomeActivity) {
        adjustTheLocationOfIcons(welcomeActivity, calculateMinWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide());
    }

    // Below are helper functions

    private void adjustTheLocationOfIcons(final Context context, final int minWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide) {
        final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.welcome_button_icon_size);
        final int maximumMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.welcome_button_icon_maximum_margin_right);
        // The gap must hold the icon plus a small margin on each side; the -1 returned when no
        // button is measured also fails this check, so nothing moves.
        if(minWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide <
                iconSize + context.getResources().getDimensionPixelOffset(R.dimen.margin_small) * 2) {
            CrashlyticsUtils.log(Log.WARN, TAG, "Not enough width for button icons");
            return;
        }

        // Centres the icon in the gap; for example, a gap of 100 px with a 40 px icon gives 30 px.
        int newMarginRightInPixel = (minWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide - iconSize) / 2;

        if (newMarginRightInPixel > maximumMarginRight) {
            // If the centred margin is above the cap, the icon is shifted so that the space
            // between icon and text equals maximumMarginRight. With a gap of 100, an icon of 40
            // and a cap of 20, the margin is 40, leaving 20 px before the text.
            newMarginRightInPixel = minWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide - iconSize - maximumMarginRight;
        }

        for (final Map.Entry<Button, ImageView> entry : _buttons.entrySet()) {
            final ImageView imageView = entry.getValue();
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.leftMargin = newMarginRightInPixel;
            imageView.setLayoutParams(lp);
            imageView.requestLayout();
            // Fades each icon to full opacity over 800 ms; on the early return above, the icons
            // keep their current alpha.
            imageView.animate().setDuration(800).alpha(1);
        }
    }

    private int calculateMinWidthOfSpaceBetweenTextLeftSideAndButtonLeftSide() {
        // -1 marks "no button measured yet" and is returned unchanged when every button has zero
        // width.
        int minSpace = -1;
        final Rect bounds = new Rect();
        for (final Map.Entry<Button, ImageView> entry : _buttons.entrySet()) {
            final Button button = entry.getKey();
            if (button.getWidth() <= 0) {
                continue;
            }
            final int widthOfButton = button.getWidth();
            // Measures the drawn text with the button's own Paint; the one Rect is reused for each
            // button.
            button.getPaint().getTextBounds(button.getText().toString(), 0, button.getText().length(), bounds);
            // Width on one side of centred text; for example, a 300 px button with 140 px of text
            // gives 80.
            final int space = (widthOfButton - bounds.width()) / 2;
            if (minSpace == -1 || space < minSpace) {
                minSpace = space;
            }
        }
        return minSpace;
    }

    private void findAllButtons(final WelcomeActivity welcomeActivity) {
        for (int i = 0; i < _buttonIds.length; i++) {
            final Button button = welcomeActivity.findViewById(_buttonIds[i]);
            final ImageView imageView = welcomeActivity.findViewById(_iconIds[i]);
            _buttons.put(button, imageView);
        }
    }
}
