/*
 * Shows how a game ended and how the final rack bonus changes each side's score. The constructor
 * inflates the content layout. populate then fills its views from a GameFinalMoveBonus, drawing
 * the leftover rack through addRackTiles and building each score line through formatBonusScore.
 * populate reads contentView, so it must run after the constructor, and it returns this so calls
 * can be chained.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.FixedBlankLetterView;
import com.quanerex.scrabble.util.GameFinalMoveBonus;

import java.util.List;

public class FinalMoveBonusDialog extends BaseDialog {

    public FinalMoveBonusDialog(Context context) {
        super(context);
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_content_final_move_bonus, null);
    }

    /**
     * Builds one score line from the shared format string, passing name, previous score, sign,
     * bonus and resulting score in that order. playerViewed picks the player name when true and
     * the droid name when false. playerWon decides whether the bonus is added or taken away:
     * previous 120 with bonus 8 gives 128 with "+" when won, and 112 with "-" when lost.
     */
    public String formatBonusScore(boolean playerViewed, boolean playerWon, int playerPreviousScore, int bonusScore) {

        String format = resources.getString(R.string.dialog_final_move_bonus_score);

        String playerName = playerViewed ? resources.getString(R.string.player_name) : resources.getString(R.string.droid_name);
        String playerSign = playerWon ? "+" : "-";

        int playerNextScore = playerWon ? playerPreviousScore + bonusScore : playerPreviousScore - bonusScore;

        return String.format(format, playerName, playerPreviousScore, playerSign, bonusScore, playerNextScore);
    }

    /**
     * Appends one fixed-size square tile per rack entry, in list order. Each entry is cast to
     * Character, so a list holding anything else fails with ClassCastException. With a column
     * width of 100 px, each tile gets 5 px of margin on both sides and takes 110 px of the row.
     */
    @SuppressWarnings("rawtypes")
    public void addRackTiles(GameActivity gameActivity, LinearLayout rackLayout, List rackTiles) {

        float tileWidth = computeColumnWidth();
        float letterGap = tileWidth * 0.05f;

        for (int i = 0; i < rackTiles.size(); i++) {
            Character letter = (Character) rackTiles.get(i);

            View blankView = new FixedBlankLetterView(gameActivity, letter, tileWidth);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams((int) tileWidth, (int) tileWidth);
            layoutParams.setMargins((int)letterGap, 0, (int)letterGap, 0);
            
            // The layout params are applied after addView, so they replace whatever params the
            // parent assigned when the view was added.
            rackLayout.addView(blankView);
            blankView.setLayoutParams(layoutParams);
        }
    }

    @SuppressWarnings("rawtypes")
    public FinalMoveBonusDialog populate(GameActivity gameActivity, GameFinalMoveBonus finalMoveBonus) {

        TextView whoFinishView = (TextView) contentView.findViewById(R.id.who_finish_rack);
        TextView rackDescriptionView = (TextView) contentView.findViewById(R.id.rack_description);
        LinearLayout rackLinearLayout = (LinearLayout) contentView.findViewById(R.id.rack_in_dialog);
        TextView bonusScoreView = (TextView) contentView.findViewById(R.id.final_move_bonus_title);
        TextView playerBonusScoreView = (TextView) contentView.findViewById(R.id.player_bonus_score);
        TextView droidBonusScoreView = (TextView) contentView.findViewById(R.id.droid_bonus_score);

        // Only these three end types fill the views; any other type leaves the inflated layout
        // unchanged.
        switch (finalMoveBonus.getType()) {

            // The droid emptied its rack first, so the player's line shows the bonus subtracted
            // and the droid's line shows it added.
            case DROID_HAS_FINISHED:

                whoFinishView.setText(resources.getString(R.string.dialog_final_move_bonus_game_ends_because_droid_finish));

                rackDescriptionView.setText(String.format(
                        resources.getString(R.string.dialog_final_move_bonus_rack_description_player),
                        finalMoveBonus.getBonusScore()));

                addRackTiles(gameActivity, rackLinearLayout, finalMoveBonus.getRack());

                bonusScoreView.setText(resources.getString(R.string.dialog_final_move_bonus_score_title));

                playerBonusScoreView.setText(formatBonusScore(true, false, finalMoveBonus.getPlayerScore(), finalMoveBonus.getBonusScore()));
                droidBonusScoreView.setText(formatBonusScore(false, true, finalMoveBonus.getDroidScore(), finalMoveBonus.getBonusScore()));

                break;
            // Mirror of the case above: the player finished, so the player gains the bonus and the
            // droid loses it.
            case PLAYER_HAS_FINISHED:

                whoFinishView.setText(resources.getString(R.string.dialog_final_move_bonus_game_ends_because_player_finish));

                rackDescriptionView.setText(String.format(
                        resources.getString(R.string.dialog_final_move_bonus_rack_description_droid),
                        finalMoveBonus.getBonusScore()));

                addRackTiles(gameActivity, rackLinearLayout, finalMoveBonus.getRack());

                bonusScoreView.setText(resources.getString(R.string.dialog_final_move_bonus_score_title));

                playerBonusScoreView.setText(formatBonusScore(true, true, finalMoveBonus.getPlayerScore(), finalMoveBonus.getBonusScore()));
                droidBonusScoreView.setText(formatBonusScore(false, false, finalMoveBonus.getDroidScore(), finalMoveBonus.getBonusScore()));

                break;
            // With no finisher there is no bonus to show, so the title and both score lines are
            // hidden with GONE, which also frees their space; only the end reason, rack text and
            // tiles remain.
            case FOUR_TURN_NO_MOVE:

                whoFinishView.setText(resources.getString(R.string.four_turns_no_move));

                rackDescriptionView.setText(resources.getString(R.string.dialog_final_move_bonus_rack_description_droid_with_four_passed_turn));

                addRackTiles(gameActivity, rackLinearLayout, finalMoveBonus.getRack());

                bonusScoreView.setVisibility(View.GONE);
                playerBonusScoreView.setVisibility(View.GONE);
                droidBonusScoreView.setVisibility(View.GONE);

                break;
            default:

                break;
        }
        return this;
    }
}
