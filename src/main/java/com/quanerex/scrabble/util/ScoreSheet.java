/*
 * Builds and shows a dialog listing each side's scored words, but only after two checks on the
 * move lists. The two sides' move counts may differ by at most one. Each list's score total must
 * equal the live score held by the host activity: the orchestrator of a GameActivity or the
 * game-over data of a GameOverActivity. When a check fails, the failure is logged and show()
 * returns false without showing anything. A built dialog is cached and shown again by later show()
 * calls until registeUpdate() sets the rebuild flag; onConfigurationChanged() drops the cached
 * dialog so the next show() builds a new one.
 */
package com.quanerex.scrabble.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.android.movegenerator.Word;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.GameOverActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.dialog.DefaultDialog;
import com.quanerex.scrabble.util.dialog.DialogScoreSheetContent;

import java.util.List;

/**
 * Manages the analytics information (Score Sheet)
 * 
 */
public class ScoreSheet {
    public static final String TAG = "CW_ScoreSheet";
    /**
     * Longest name shown unchanged; truncateName cuts anything longer to six characters plus an
     * ellipsis.
     */
    public static final int MAX_LENGTH_OF_PLAYER_NAMES = 7;

    private DefaultDialog _dialog;
    private Activity _main;
    /**
     * Starts true so the first show() builds the dialog; show() clears it as soon as it starts a
     * rebuild.
     */
    private boolean _shouldUpdateDialog = true;

    public ScoreSheet(Activity a) {
        _main = a;
    }

    /**
     * Passes when the two move counts differ by at most one, so sizes 5 and 4 pass while 5 and 3
     * fail; a failure is also sent to the Crashlytics log.
     */
    private boolean checkData(List<Word> droidWordList, List<Word> playerWordList) {
        if (Math.abs(droidWordList.size() - playerWordList.size()) <= 1) {
            Log.d(TAG, "[Success] Consistency check OK: both players have similar number of moves");
            return true;
        }
        else {
            Log.d(TAG, "[Warning] Data is wrong, Score sheet won't show");
            CrashlyticsUtils.log(1, TAG, "[Warning] Data is wrong, Score sheet won't show");
            return false;
        }
    }

    /**
     * Adds up Word.score on each side and compares the totals with the host activity's current
     * scores; for example, player words worth 12 and 30 give 42, which must equal the recorded
     * player score. A mismatch dumps the details, and a host of any other activity type always
     * fails.
     */
    private boolean checkSum(List<Word> droidWordList, List<Word> playerWordList) {
        int droidSum = 0;
        for (Word word : droidWordList) {
            droidSum += word.score;
        }
        int playerSum = 0;
        for (Word word : playerWordList) {
            playerSum += word.score;
        }

        if (_main instanceof GameActivity) {
            if (playerSum == ((GameActivity) _main)._orchestrator._playerOrP1Score
                    && droidSum == ((GameActivity) _main)._orchestrator._droidOrP2Score) {
                Log.d(TAG, "[Success] Sum Check passes for GameActivity");
                return true;
            }
            else {
                dumpIncorrectChecksumDetails(((GameActivity) _main)._orchestrator._playerOrP1Score,
                        ((GameActivity) _main)._orchestrator._droidOrP2Score, playerSum, droidSum,
                        playerWordList, droidWordList);
                return false;
            }
        }
        else if (_main instanceof GameOverActivity) {
            if (playerSum == ((GameOverActivity) _main)._gameOverData.getPlayerScore()
                    && droidSum == ((GameOverActivity) _main)._gameOverData.getDroidScore()) {
                Log.d(TAG, "[Success] Sum Check passes for GameOverActivity");
                return true;
            }
            else {
                dumpIncorrectChecksumDetails(
                        ((GameOverActivity) _main)._gameOverData.getPlayerScore(),
                        ((GameOverActivity) _main)._gameOverData.getDroidScore(), playerSum,
                        droidSum, playerWordList, droidWordList);
                return false;
            }
        }
        else {
            CrashlyticsUtils.log(Log.ERROR, TAG,
                    "ScoreSheet is not attached to a GameOverActivity or GameActivity");
            return false;
        }
    }

    /**
     * Writes both recorded scores next to the sheet totals, then every word's score and type for
     * each side, so a mismatch can be traced to a single move.
     */
    private void dumpIncorrectChecksumDetails(int pSc, int dSc, int pTotal, int dTotal,
            List<Word> playerWordList, List<Word> droidWordList) {
        CrashlyticsUtils.log(Log.ERROR, TAG, "Check sum failed. "
                + "The sum of the scoresheet doesn't equal to the current score" + "\nPlayerScore: "
                + pSc + "| Score Sheet: " + pTotal + "\nDroidScore: " + dSc + " | Score Sheet: "
                + dTotal);
        CrashlyticsUtils.log(Log.ERROR, TAG, "Droid Words:");
        for (Word word : droidWordList) {
            CrashlyticsUtils.log(Log.ERROR, TAG, "score: " + word.score + "type: " + word.type);
        }
        CrashlyticsUtils.log(Log.ERROR, TAG, "Player Words:");
        for (Word word : playerWordList) {
            CrashlyticsUtils.log(Log.ERROR, TAG, "score: " + word.score + "type: " + word.type);
        }
    }

    /**
     * Both branches drop the reference, so after any configuration change the next show() builds a
     * fresh dialog for the new layout.
     */
    public void onConfigurationChanged() {
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
            _dialog = null;
        }
        else {
            _dialog = null;
        }
    }

    /**
     * Releases the activity and dialog references held by this sheet.
     */
    public void onDestroy() {
        _main = null;
        _dialog = null;
    }

    /**
     * Register the _dialog for a future update: the next call to show() rebuilds
     * the dialog instead of reusing the previous one.
     */
    public void registeUpdate() {
        _shouldUpdateDialog = true;
    }

    /**
     * Returns true when a dialog is shown and false when a check fails; isRealMid is passed
     * unchanged to the content builder.
     */
    public boolean show(List<Word> droidWordList, List<Word> playerWordList, boolean isRealMid) {

        // Reuse path: an existing dialog with no pending update is shown again without rerunning
        // either check.
        if (_dialog != null && !_shouldUpdateDialog) {
            _dialog.show();
            return true;
        }
        else {
            // The flag is cleared before the checks run, so a failed check still consumes the
            // pending update.
            _shouldUpdateDialog = false;
        }

        DialogScoreSheetContent scoreSheetContenButton;
        String title = _main.getString(R.string.score_sheet_dialog_title);
        // Only a GameActivity outside solo mode counts as multiplayer and uses the stored player
        // names; every other case uses the default names.
        boolean isMultiplayerGame = _main instanceof GameActivity
                && !((GameActivity) _main)._isSoloMode;
        String playerName;
        String droidName;
        if (isMultiplayerGame) {
            playerName = ((GameActivity) _main)._playerName1;
            droidName = ((GameActivity) _main)._playerName2;
        }
        else {
            playerName = _main.getString(R.string.player_name);
            droidName = _main.getString(R.string.droid_name);
        }

        playerName = truncateName(playerName);
        droidName = truncateName(droidName);

        // && short-circuits, so the sum check and its error logging run only when the move counts
        // agree.
        if (checkData(droidWordList, playerWordList) && checkSum(droidWordList, playerWordList)) {
            scoreSheetContenButton = new DialogScoreSheetContent(_main).prepareContent(
                    droidWordList, playerWordList, isRealMid, isMultiplayerGame, droidName,
                    playerName);
        }
        else {
            return false;
        }

        DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the field rather than the callback argument; the dialog object
                // is kept for reuse by later show() calls.
                _dialog.dismiss();
            }
        };

        _dialog = new DefaultDialog.Builder(_main).setTitle(title)
                .setAffirmtiveButton(_main.getString(R.string.close), closeListener)
                .setCustomDialogContentButton(scoreSheetContenButton).create();

        _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The flag lives in this listener instance, so the scroll happens only on the first
            // show of each built dialog and a reshown cached dialog keeps its scroll position.
            boolean shown = false;

            @Override
            public void onShow(DialogInterface dialog) {
                // The null check covers the field being cleared by onConfigurationChanged or
                // onDestroy before the callback runs.
                if (!shown && _dialog != null) {
                    shown = true;
                    ScrollView scroll = (ScrollView) _dialog
                            .findViewById(R.id.game_score_sheet_scroll_view);
                    // Move focus to the end of the list
                    scroll.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        _dialog.show();

        return true;

    }

    /**
     * Example: "Crossword" (9 characters) becomes "Crossw" plus an ellipsis, 7 characters in all
     * and within the limit; names of 7 or fewer characters pass unchanged.
     */
    public String truncateName(String name) {
        if (name.length() > MAX_LENGTH_OF_PLAYER_NAMES) {
            return name.substring(0, MAX_LENGTH_OF_PLAYER_NAMES - 1) + "\u2026";
        }
        else {
            return name;
        }

    }
}
