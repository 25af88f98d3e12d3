package app.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ScrollView;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.GameOverActivity;
import com.quanerex.scrabble.classicwords.R;

import app.scrabble.Move;

import dialog.BaseDialog;
import dialog.DefaultDialog;

import java.util.List;

/**
 * Class to handle the score sheet dialog. Check that the list of moves are fine
 * by calculation their sums and comparing them with the actual scores. If consistent, show the dialog.
 */
public class ScoreSheetDialog {

    // Constants
    private static final String TAG = "CW_ScoreSheet";
    private Activity activity;
    private DefaultDialog dialog;
    /**
     * Starts true so the first show builds the dialog; invalidate sets it again to force a rebuild
     * on the next show.
     */
    private boolean needsRebuild = true;

    public ScoreSheetDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Check Consistency between the moves of two players. They should have approximately the same
     * number of moves
     * @param droidMoves list of Droid's moves
     * @param playerMoves list of Player's moves
     * @return a boolean to determine whether they are consistent or not
     */

    private boolean checkConsistency(List droidMoves, List playerMoves) {

        // if the difference is more than one, something is definitely wrong through
        if(Math.abs(droidMoves.size() - playerMoves.size()) <= 1) {
            // Players alternate turns, so the counts may differ by at most one: 5 and 4 pass, 5
            // and 3 fail.
            Log.d(TAG, "[Success] Consistency check OK: both players have similar number of moves");
            return true;
        }

        else {
            // something's wrong, so don't show a big error message to the users
            Log.d(TAG, "[Warning] Data is wrong, Score sheet won't show");
            // Priority 1 matches no case in logMessage, so this goes to the debug log and appears
            // as "[1]" in Crashlytics.
            CrashLogger.logMessage(1, TAG,"[Warning] Data is wrong, Score sheet won't show");
            return false;
        }
    }

    /**
     * Check that list of moves is correct by comparing their sums with the score in the game
     * @param droidMoves list of Droid's moves
     * @param playerMoves list of Player's moves
     * @return whether the check passed or not.
     */

    private boolean checkSums(List droidMoves, List playerMoves) {

        // Sum up the values
        int droidMoveSum = 0, playerMoveSum = 0;
        // Every move's score counts, whatever its kind. The totals must equal the current scores
        // exactly: moves of 12, 20 and 8 pass only against a score of 40.
        for(int i = 0; i < droidMoves.size(); i++) {
            Move cur = (Move) droidMoves.get(i);
            droidMoveSum += cur.score;
        }

        for(int i = 0; i < playerMoves.size(); i++) {
            Move cur = (Move) playerMoves.get(i);
            playerMoveSum += cur.score;
        }

        // The reference scores come from the hosting activity; any other activity fails the check.
        if(activity instanceof GameActivity) {
            if (playerMoveSum == ((GameActivity) activity).scores.playerScore && droidMoveSum == ((GameActivity) activity).scores.droidScore) {
                Log.d(TAG, "[Success] Sum Check passes for GameActivity");
                return true;
            }
            else {
                logSumMismatch(((GameActivity)activity).scores.playerScore, ((GameActivity)activity).scores.droidScore,
                        playerMoveSum, droidMoveSum, playerMoves, droidMoves);
                return false;
            }
        }

        else if(activity instanceof GameOverActivity) {
            if (playerMoveSum == ((GameOverActivity) activity).gameResult.getPlayerScore() && droidMoveSum == ((GameOverActivity) activity).gameResult.getDroidScore()) {
                Log.d(TAG, "[Success] Sum Check passes for GameOverActivity");
                return true;
            }
            else {
                logSumMismatch(((GameOverActivity)activity).gameResult.getPlayerScore(), ((GameOverActivity)activity).gameResult.getDroidScore(),
                        playerMoveSum, droidMoveSum, playerMoves, droidMoves);
                return false;
            }
        }

        else {
            CrashLogger.logMessage(Log.ERROR, TAG,"ScoreSheet is not attached to a GameOverActivity or GameActivity");
            return false;
        }
    }

    /**
     * Log all relevant data when the sum check fails.
     * @param playerScore gameOver score of the player
     * @param droidScore gameOver score of the droid
     * @param playerSheetSum the sum of the player words in the score sheet
     * @param droidSheetSum the sum of the droid words in the score sheet
     * @param playerMoves the actual list of the player's moves
     * @param droidMoves the actual list of the droid's moves
     */

    private void logSumMismatch(int playerScore, int droidScore, int playerSheetSum, int droidSheetSum, List playerMoves, List droidMoves) {

        CrashLogger.logMessage(Log.ERROR, TAG,"Check sum failed. The sum of the scoresheet doesn't equal to the current score" +
                "\nPlayerScore: " + playerScore + "| Score Sheet: " + playerSheetSum +
                "\nDroidScore: " + droidScore + " | Score Sheet: " + droidSheetSum );

        // droid words
        CrashLogger.logMessage(Log.ERROR, TAG, "Droid Words:");
        // Each move goes on its own Crashlytics line, so the whole sheet is kept with the report.
        for(int i = 0; i < droidMoves.size(); i++) {
            Move cur = (Move) droidMoves.get(i);
            String curLog = "score: " + cur.score + "type: " + cur.moveKind;
            CrashLogger.logMessage(Log.ERROR, TAG, curLog);
        }

        // player words
        CrashLogger.logMessage(Log.ERROR, TAG, "Player Words:");
        for(int i = 0; i < playerMoves.size(); i++) {
            Move cur = (Move) playerMoves.get(i);
            String curLog = "score: " + cur.score + "type: " + cur.moveKind;
            CrashLogger.logMessage(Log.ERROR, TAG, curLog);
        }

    }

    /**
     * Drops the references to the activity and the dialog; show needs the activity again to
     * rebuild.
     */
    public void release() {
        this.activity = null;
        this.dialog = null;
    }

    public void invalidate() {
        needsRebuild = true;
    }

    /**
     * Returns false, showing nothing, when a check fails or the sheet is empty. An already built
     * dialog is shown again without re-running the checks until invalidate is called.
     */
    public boolean show(List droidMoves, List playerMoves, boolean playerStarted) {

        // build if uninitialized.
        if (dialog == null || needsRebuild) {

            boolean useCustomNames = false;
            String playerName, npcName;

            // Custom names are used only inside a GameActivity that does not use the default
            // names; everywhere else the string resources apply.
            if ((activity instanceof GameActivity) && (!((GameActivity)activity).useDefaultNames)) {
                useCustomNames = true;
            }

            if (useCustomNames) {
                playerName = ((GameActivity)activity).player1Name;
                npcName = ((GameActivity)activity).player2Name;
            } else {
                playerName = activity.getString(R.string.player_name);
                npcName = activity.getString(R.string.droid_name);
            }

            playerName = shortenName(playerName);
            npcName = shortenName(npcName);

            // The checks run on every rebuild. A failure leaves needsRebuild set, so the next call
            // tries again.
            if (!checkConsistency(droidMoves, playerMoves) || !checkSums(droidMoves, playerMoves)) {
                return false;
            }

            BaseDialog scoreSheet = new dialog.ScoreSheetDialog(activity).fillScoreSheet(droidMoves, playerMoves,
                playerStarted, useCustomNames, npcName, playerName);

            if (!scoreSheet.hasContent())
                return false;

            dialog = new DefaultDialog.Builder(activity)
                    .setLabel("score_sheet")
                    .setTitle(activity.getString(R.string.score_sheet_dialog_title))
                    .setAffirmativeButton(activity.getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ScoreSheetDialog.this.dialog.dismiss();
                                }
                            })
                    .setCustomContent(scoreSheet)
                    .build();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                // The listener stays on the reused dialog, so this flag limits the scroll to the
                // first time it is shown.
                boolean shown = false;

                @Override
                public void onShow(DialogInterface dialog) {
                    if (!shown && ScoreSheetDialog.this.dialog != null) {
                        shown = true;
                        // initialize to lowest position
                        ScrollView sv = ScoreSheetDialog.this.dialog.findViewById(R.id.game_score_sheet_scroll_view);
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });

            // Cleared only after a complete build, so any early return above keeps the rebuild
            // pending.
            needsRebuild = false;
        }

        dialog.show();
        return true;
    }

    // maximum number of characters allowed in our player/AI names
    public String shortenName(String name) {
        // Longer names keep six characters plus an ellipsis, seven in total: "Scrabbler" becomes
        // "Scrabb…".
        int MAX_CHARS = 7;

        if (name.length() > MAX_CHARS) {
            return name.substring(0, MAX_CHARS-1) + '\u2026' /* ellipsis '...' */;
        } else
            return name;
    }
}
