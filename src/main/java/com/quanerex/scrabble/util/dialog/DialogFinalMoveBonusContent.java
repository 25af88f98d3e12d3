/*
 * Builds the content of the end-of-game dialog that explains the final-move bonus: why the game
 * ended, the letters left on a rack, and how each side's score changes. The constructor inflates
 * the layout into _contentView, and prepareContent must be called afterwards to fill it.
 * prepareContent switches on the bonus type and sets the texts. It draws the rack through
 * fillRackWithLetterViews and builds each score line with buildBonusString, then returns this so
 * calls can be chained.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.LetterView_InDialog_NotTouchable;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.GameFinalMoveBonus;

import java.util.List;

public class DialogFinalMoveBonusContent extends DialogCustomContentButton {

    /**
     * Fills the score-line template with five values: the player or droid name, the base score, a
     * sign, the bonus and the resulting total. For example, base 120 and bonus 8 give "+" and 128
     * when the bonus is added, and "-" and 112 when it is subtracted, so the shown sign always
     * matches the arithmetic.
     */
    public String buildBonusString(boolean isPlayer, boolean isBonusAdded, int baseScore, int bonusScore) {
        return String.format(
                _res.getString(R.string.dialog_final_move_bonus_score),
                (isPlayer) ? _res.getString(R.string.player_name) : _res.getString(R.string.droid_name),
                baseScore,
                (isBonusAdded) ? "+" : "-",
                bonusScore,
                (isBonusAdded) ? baseScore + bonusScore : baseScore - bonusScore);
    }

    /**
     * Appends one non-touchable letter view per character to the rack, in list order; an empty
     * list adds nothing. Each view is a square of the dialog letter size with a horizontal margin
     * of 5% of that size on each side and no vertical margin. For example, size 40 gives 2 pixels
     * on the left and right.
     */
    public void fillRackWithLetterViews(GameActivity gameActivity, LinearLayout rack, List<Character> rackContent) {
        final float sizeOfLetterView = computeTheSizeOfLetterViewInDialog();
        final float margin = 0.05f * sizeOfLetterView;

        for (int i = 0 ; i < rackContent.size() ; i++) {
            LetterView_InDialog_NotTouchable letterView = new LetterView_InDialog_NotTouchable(gameActivity, rackContent.get(i), sizeOfLetterView);

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)sizeOfLetterView, (int)sizeOfLetterView);
            layout.setMargins((int)margin, 0, (int)margin, 0);

            rack.addView(letterView);
            letterView.setLayoutParams(layout);
        }
    }

    public DialogFinalMoveBonusContent(Context context) {
        super(context);

        _contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_content_final_move_bonus, null);
    }

    public DialogFinalMoveBonusContent prepareContent(GameActivity gameActivity, GameFinalMoveBonus gameFinalMoveBonus) {
        // Every lookup reads from the inflated _contentView; a bonus type not handled below leaves
        // these views as the layout defines them.
        TextView whoFinishRack     = _contentView.findViewById(R.id.who_finish_rack);
        TextView rackDescription   = _contentView.findViewById(R.id.rack_description);
        LinearLayout rack          = _contentView.findViewById(R.id.rack_in_dialog);
        TextView bonus_title       = _contentView.findViewById(R.id.final_move_bonus_title);
        TextView player_bonus_Row  = _contentView.findViewById(R.id.player_bonus_score);
        TextView droid_bonus_Row   = _contentView.findViewById(R.id.droid_bonus_score);

        //noinspection ConstantConditions
        switch (gameFinalMoveBonus.getType()) {
            // The game ended after four passed turns: the rack is shown but no bonus applies, so
            // the title and both score rows are hidden with GONE and take no space.
            case FOUR_TURN_NO_MOVE :
                whoFinishRack.setText(_res.getString(R.string.four_turns_no_move));
                rackDescription.setText(_res.getString(R.string.dialog_final_move_bonus_rack_description_droid_with_four_passed_turn));
                fillRackWithLetterViews(gameActivity, rack, gameFinalMoveBonus.getRack());

                bonus_title.setVisibility(View.GONE);
                player_bonus_Row.setVisibility(View.GONE);
                droid_bonus_Row.setVisibility(View.GONE);
                break;

            // The player emptied the rack: the description names the bonus amount, the player row
            // adds it and the droid row subtracts the same amount.
            case PLAYER_HAS_FINISHED :
                whoFinishRack.setText(_res.getString(R.string.dialog_final_move_bonus_game_ends_because_player_finish));
                rackDescription.setText(String.format(_res.getString(R.string.dialog_final_move_bonus_rack_description_droid), gameFinalMoveBonus.getBonusScore()));
                fillRackWithLetterViews(gameActivity, rack, gameFinalMoveBonus.getRack());

                bonus_title.setText(_res.getString(R.string.dialog_final_move_bonus_score_title));
                player_bonus_Row.setText(buildBonusString(true, true, gameFinalMoveBonus.getPlayerScore(), gameFinalMoveBonus.getBonusScore()));
                droid_bonus_Row.setText(buildBonusString(false, false, gameFinalMoveBonus.getDroidScore(), gameFinalMoveBonus.getBonusScore()));
                break;

            // Mirror of the case above: the droid gains the bonus and the player loses it.
            case DROID_HAS_FINISHED :
                whoFinishRack.setText(_res.getString(R.string.dialog_final_move_bonus_game_ends_because_droid_finish));
                rackDescription.setText(String.format(_res.getString(R.string.dialog_final_move_bonus_rack_description_player), gameFinalMoveBonus.getBonusScore()));
                fillRackWithLetterViews(gameActivity, rack, gameFinalMoveBonus.getRack());

                bonus_title.setText(_res.getString(R.string.dialog_final_move_bonus_score_title));
                player_bonus_Row.setText(buildBonusString(true, false, gameFinalMoveBonus.getPlayerScore(), gameFinalMoveBonus.getBonusScore()));
                droid_bonus_Row.setText(buildBonusString(false, true, gameFinalMoveBonus.getDroidScore(), gameFinalMoveBonus.getBonusScore()));
                break;

        }

        return this;
    }
}
