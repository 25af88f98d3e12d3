/*
 * Runs one Scrabble game, either a human against the computer opponent ("droid") or two humans
 * passing one device, and holds its scores, racks, bag, committed board and move history.
 * GameActivity owns the views and racks. This class reads them to validate a human's placed tiles
 * against the committed board, and it drives the computer's turn through MoveConsolidator and
 * MovePicker. Both paths score through a DawgMoveGenerator whose _board is set right before
 * computeScoreOfWord, and transposed for vertical words. startGame must run first to fill the
 * racks and choose who starts. After each turn, isGameOver applies the end-of-game rack bonus
 * once, and _gameState then moves from ongoing to pre_finished and then finished.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.movegenerator.Bag;
import com.android.movegenerator.Board;
import com.android.movegenerator.DawgMoveGenerator;
import com.android.movegenerator.ForbiddenWordsManager;
import com.android.movegenerator.LuloStringUtils;
import com.android.movegenerator.MoveConsolidator;
import com.android.movegenerator.MovePicker;
import com.android.movegenerator.Rules;
import com.android.movegenerator.Word;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.GameFinalMoveBonus;
import com.quanerex.scrabble.util.SharedPrefsWrapper;
import com.quanerex.scrabble.util.SpannableBuilder;
import com.quanerex.scrabble.util.achievement.AchievementsManager;
import com.quanerex.scrabble.util.googleplaygamesservices.GoogleApiSingleton;
import com.quanerex.scrabble.util.toast.DefaultToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Game controller bound to one GameActivity; it reaches into the activity's public fields for
 * racks, board views, mode flags and handlers, so it only works alongside that activity.
 */
public class Orchestrator {
    private static final String TAG = "CW_Orchestrator";
    private final GameActivity _main;
    /**
     * Generator used to score human moves; it is also used for the droid when no separate droid
     * generator was supplied.
     */
    private final DawgMoveGenerator _playerMoveGenerator;
    /**
     * Either the same instance as _playerMoveGenerator or a separate one; isDroidDawgBasic tells
     * the two cases apart by reference.
     */
    private final DawgMoveGenerator _droidMoveGenerator;
    public final Rules _rules;
    /**
     * Built per dictionary language; when the droid has its own generator, its forbidden list is
     * passed to MoveConsolidator to filter candidate moves, and valid human words are recorded
     * into it.
     */
    private final ForbiddenWordsManager _forbiddenWordsManager;
    private final static byte BOARD_SIZE = 15;
    private final static byte MAX_RACK_SIZE = 7;
    private final static byte MAX_TURNS_WITH_NO_MOVE = 4;
    /**
     * Error results of validatePlayerMoveAndReturnScore are all negative, so callers can treat any
     * value >= 0 as a score.
     */
    public final static byte TILES_DONT_FORM_A_WORD = -1;
    public final static byte WORD_NOT_ANCHORED = -2;
    public final static int WORD_NOT_IN_DICTIONARY = -3;
    public final static byte NO_LETTER_PLACED = -4;

    public int _droidOrP2Score = 0;
    public int _playerOrP1Score = 0;
    /**
     * Counts consecutive turns without a scored move; the droid's swaps and passes raise it, and
     * any accepted move resets it to 0. isGameOver ends the game at MAX_TURNS_WITH_NO_MOVE.
     */
    public byte _noMoveCounter = 0;
    /**
     * Raised before each droid pick, so the first droid move is passed to MovePicker as 1.
     */
    public byte _droidMoveCounter = 0;
    public GameState _gameState = GameState.beforeStart;
    /**
     * End-of-game rack-bonus text built by updateScoresBecauseOnePlayerHasFinished and appended to
     * the two-player game-over dialog.
     */
    public String _msgForDialog = "";
    public byte _playerMoveCounter = 0;
    public byte _playerNbBingos = 0;
    public int _playerBestMoveScore = 0;
    public String _playerBestMoveWord;
    public String _playerOrP1Rack;
    public String _P2Rack;
    public String _droidRack;
    /**
     * Last move that validatePlayerMoveAndReturnScore accepted, with its crosswords attached.
     */
    public Word _lastValidWordPlayedByAHuman = null;
    /**
     * Move histories per side; besides normal moves, they receive one FINAL entry with the
     * leftover-rack adjustment at game end.
     */
    public List<Word> _allMovesByPlayerOrP1 = new ArrayList<Word>();
    public List<Word> _allMovesByDroidOrP2 = new ArrayList<Word>();

    /**
     * Copy of the committed board taken when a human move is accepted, before that move's tiles
     * reach _boardSticky; getBestMoveThatPlayerCouldHaveDone searches on it.
     */
    public Board _boardStickyBackupBeforePlayerMove;
    public GameFinalMoveBonus _gameFinalMoveBonus;
    /**
     * Every word formed so far, including crosswords with their orientation flag set, used by
     * getWordSwiped to find the word a swipe points at.
     */
    public final ArrayList<Word> _listOfAllWordsPlayed;
    /**
     * Committed board; '_' marks an empty square.
     */
    public Board _boardSticky;
    public final Bag _bag;
    /**
     * New tiles of the last validated placement, rebuilt on every validatePlayerMoveAndReturnScore
     * call even when validation fails.
     */
    public ArrayList<LetterView> _tempListBoardLettersNonSticky;
    MovePicker.Intelligence _droidIntel;
    private MoveConsolidator _moveConsolidator;
    /**
     * Ensures the Google Play Games popup view is attached once, either at startGame when the
     * human wins the draw or after the droid's first move.
     */
    private boolean _viewForGpgPopupsHasBeenSet;

    public Orchestrator(GameActivity main, DawgMoveGenerator playerMoveGen, DawgMoveGenerator droidMoveGen, int dictionaryChosenAsInt, int droidIntel) {

        _main = main;

        _playerMoveGenerator = playerMoveGen;

        // A null droid generator makes both sides share one generator; this shared reference is
        // what isDroidDawgBasic later checks.
        if (droidMoveGen == null) {
            _droidMoveGenerator = playerMoveGen;
            Log.i(TAG, "Droid uses full dawg.");
        } else {
            _droidMoveGenerator = droidMoveGen;
            Log.i(TAG, "Droid uses basic dawg");
        }


        // dictionaryChosenAsInt indexes the language table, and the same language string
        // configures both Rules and the forbidden-words store.
        final String dictLanguage = CustomSpinnerAdapterWithIcons.DICT_LANGUAGE[dictionaryChosenAsInt];
        _rules = new Rules(dictLanguage);
        SharedPrefsWrapper sp = new SharedPrefsWrapper(main, "PLAYER_WORDS_PREFS");
        _forbiddenWordsManager = new ForbiddenWordsManager(sp, dictLanguage);
        Log.d(TAG, "Allowed words: " + _forbiddenWordsManager.getAllowedWords().toString());
        // Both generators are given the same Rules instance so scoring and letter points stay
        // consistent between the human and the droid.
        playerMoveGen._rules = _rules;
        _droidMoveGenerator._rules = _rules;
        _bag = new Bag(_rules);

        _listOfAllWordsPlayed = new ArrayList<Word>();
        _boardSticky = new Board(BOARD_SIZE);

        // droidIntel is an ordinal into MovePicker.Intelligence, so its value must match the
        // enum's declaration order.
        _droidIntel = MovePicker.Intelligence.values()[droidIntel];
    }

    /**
     * Shows a letter as a movable (non-sticky) tile, but only on an empty square of the committed
     * board; occupied squares are skipped silently.
     */
    private void debug_placeNonStickyLetterOnBoard(char letter, int x, int y, boolean check) {
        if (_boardSticky.get(x, y) == '_') {
            LetterView lv = new LetterView(_main, letter, true, x, y, false, false);

            _main._boardAndRackRelativeLayout.addView(lv);
            _main._listOfLettersOnBoard.add(lv);

            // With check set, the first rack tile with the same character is removed from the
            // layout. Its slot is set to null rather than removed, so the other rack positions
            // keep their indices.
            if (check) {
                for (int i = 0; i < _main._listOfLetterViewsOnRack.size(); i++) {
                    LetterView lvRack = _main._listOfLetterViewsOnRack.get(i);

                    if (lvRack != null && lvRack._char == lv._char) {
                        _main._boardAndRackRelativeLayout.removeView(lvRack);
                        _main._listOfLetterViewsOnRack.set(i, null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Always credits the droid/P2 side, whatever the active player, then refreshes the tiles-left
     * counter.
     */
    private void incrementDroidScore(int value) {
        int startValue = _droidOrP2Score;
        int newTmpValue = startValue + value;
        _droidOrP2Score = newTmpValue;
        _main.visuallyUpdatePlayerScoreWithAnim(startValue, newTmpValue, false);
        visuallyUpdateLettersLeftAndHideDelimiter();
    }

    /**
     * Credits whichever side is active: in solo mode always the human; in two-player mode the side
     * chosen by _isPlayerOrP1Active. A negative value subtracts.
     */
    private void incrementPlayerScore(final int value) {
        if (_main._isSoloMode || _main._isPlayerOrP1Active) {
            int start = _playerOrP1Score;
            _playerOrP1Score += value;
            _main.visuallyUpdatePlayerScoreWithAnim(start, _playerOrP1Score,
                    true);

        } else {
            int start = _droidOrP2Score;
            _droidOrP2Score += value;
            _main.visuallyUpdatePlayerScoreWithAnim(start, _droidOrP2Score,
                    false);

        }
        visuallyUpdateLettersLeftAndHideDelimiter();
    }

    /**
     * True when the droid got its own generator; in that case the forbidden-word list is applied
     * when searching moves.
     */
    private boolean isDroidDawgBasic() {
        return _droidMoveGenerator != _playerMoveGenerator;
    }

    /**
     * Drops only the tiles the move took from the rack, not the board letters it reused.
     */
    private void removeWordPlayedFromDroidRack(Word fromWord) {
        _droidRack = LuloStringUtils.removeAllChars(_droidRack, fromWord._lettersFromRack);
    }

    /**
     * Moves leftover-rack points from the side that still holds tiles to the side that emptied its
     * rack. Example: if the loser holds two tiles worth 10 and 1, the winner gains 11 and the
     * loser loses 11.
     */
    private void updateScoresBecauseOnePlayerHasFinished() {

        final String playerRackStr;

        ArrayList<String> listLettersTmp = new ArrayList<String>();
        if (_main._isSoloMode) {

            int bonus = 0;
            // An empty droid rack means the droid went out, so the human's remaining tiles are
            // scored against the human and in favour of the droid.
            if (_droidRack.length() == 0) {
                for (LetterView lv : _main._listOfLetterViewsOnRack) {
                    if (lv != null) {
                        // Blank tiles ('?') are listed as "_" in the message, but their points
                        // still go through Rules.getPoints.
                        if (lv.getChar() == '?') {
                            listLettersTmp.add("_");
                        } else {
                            listLettersTmp.add(Character.toString(lv
                                    .getChar()));
                        }
                        bonus += _rules.getPoints(lv.getChar());
                    }
                }
                playerRackStr = TextUtils.join(",", listLettersTmp);

                _gameFinalMoveBonus = GameFinalMoveBonus
                        .constructFromPlayerRack(
                                GameFinalMoveBonus.Type.DROID_HAS_FINISHED,
                                _main._listOfLetterViewsOnRack);

                _gameFinalMoveBonus.setPlayerScore(_playerOrP1Score);
                _gameFinalMoveBonus.setDroidScore(_droidOrP2Score);

                _gameFinalMoveBonus.setBonusScore(bonus);

                _msgForDialog = String.format(_main.getResources()
                                .getString(R.string.you_had_these_letters),
                        playerRackStr, bonus, bonus);

                incrementDroidScore(bonus);
                incrementPlayerScore(-bonus);

            } else {

                // Otherwise the human went out, so every tile left on the droid's rack is read
                // directly from the _droidRack string.
                for (int i = 0; i < _droidRack.length(); i++) {
                    listLettersTmp.add(Character
                            .toString(_droidRack.charAt(i)));
                    bonus += _rules.getPoints(_droidRack.charAt(i));
                }

                String droidRackStr = TextUtils.join(",", listLettersTmp);
                _gameFinalMoveBonus = GameFinalMoveBonus
                        .constructFromDroidRack(
                                GameFinalMoveBonus.Type.PLAYER_HAS_FINISHED,
                                _droidRack);

                _gameFinalMoveBonus.setPlayerScore(_playerOrP1Score);
                _gameFinalMoveBonus.setDroidScore(_droidOrP2Score);

                _gameFinalMoveBonus.setBonusScore(bonus);

                _msgForDialog = String.format(_main.getResources().getString(R.string.droid_had_these_letters),
                        droidRackStr, bonus, bonus);

                incrementDroidScore(-bonus);
                incrementPlayerScore(bonus);
            }

        } else {

            final ArrayList<LetterView> rackOfWhoHasNotFinished;
            String wholenName;
            String finishedPlayerWholeName;

            // Player 1 is taken as the finisher when at least 7 slots of their rack are empty;
            // otherwise player 2 is assumed to have finished.
            if (_main.computeNbLettersMissingFromPlayerRack(_main._listOfLetterViewsOnRackP1) >= 7) {
                rackOfWhoHasNotFinished = _main._listOfLetterViewsOnRackP2;
                wholenName = _main._playerName2;
                finishedPlayerWholeName = _main._playerName1;
                _main._isPlayerOrP1Active = true;
            } else {
                rackOfWhoHasNotFinished = _main._listOfLetterViewsOnRackP1;
                wholenName = _main._playerName1;
                finishedPlayerWholeName = _main._playerName2;
                _main._isPlayerOrP1Active = false;
            }

            int bonus = 0;

            for (LetterView lv : rackOfWhoHasNotFinished) {
                if (lv != null) {
                    listLettersTmp.add(Character.toString(lv.getChar()));
                    bonus += _rules.getPoints(lv.getChar());
                }
            }

            playerRackStr = TextUtils.join(",", listLettersTmp);

            _msgForDialog = String.format(_main.getResources().getString(R.string.pnp_player_had_these_letters),
                    wholenName, finishedPlayerWholeName, playerRackStr, bonus);

            // incrementPlayerScore credits the active side, which was just set to the finisher;
            // flipping the flag makes the next call debit the other player. The flag is left
            // pointing at the player who did not finish.
            incrementPlayerScore(bonus);

            _main._isPlayerOrP1Active = !_main._isPlayerOrP1Active;
            incrementPlayerScore(-bonus);
        }
    }

    /**
     * Adds one FINAL history entry per side showing leftover tiles and the rack adjustment, then
     * schedules the final-bonus dialog; the state guard keeps the entries from being added twice.
     */
    public void buildFinalMovesForHistoryAndScheduleEndOfGameDialog() {

        boolean hasRoundBonusBeenApplied = false;

        if (_gameState != GameState.pre_finished
                && _gameState != GameState.finished) {
            Word playerFinal = new Word(Word.Type.FINAL);
            Word droidFinal = new Word(Word.Type.FINAL);

            ArrayList<String> listLettersPlayerTmp = new ArrayList<String>();
            ArrayList<String> listLettersDroidTmp = new ArrayList<String>();

            int bonusPlayer = 0;
            for (LetterView lv : _main._listOfLetterViewsOnRack) {
                if (lv != null) {
                    if (lv.getChar() == '?') {
                        listLettersPlayerTmp.add("_");
                    } else {
                        listLettersPlayerTmp.add(Character.toString(
                                lv.getChar()).toUpperCase(Locale.ENGLISH));
                    }
                    bonusPlayer += _rules.getPoints(lv.getChar());
                }
            }

            int bonusDroid = 0;
            for (int i = 0; i < _droidRack.length(); i++) {
                if (_droidRack.charAt(i) == '?') {
                    listLettersDroidTmp.add("_");
                } else {
                    listLettersDroidTmp.add(Character.toString(_droidRack.charAt(i)).toUpperCase(Locale.ENGLISH));
                }
                bonusDroid += _rules.getPoints(_droidRack.charAt(i));
            }

            // The human went out: their entry shows "-" and gains the droid's leftover points, and
            // the droid's entry loses the same amount.
            if (listLettersPlayerTmp.size() == 0) {
                playerFinal.word = "-";
                droidFinal.word = TextUtils.join(",", listLettersDroidTmp);
                int bonus = bonusDroid;
                playerFinal.score = bonus;
                droidFinal.score = -bonus;

            } else if (listLettersDroidTmp.size() == 0) {
                playerFinal.word = TextUtils.join(",", listLettersPlayerTmp);
                droidFinal.word = "-";
                int bonus = bonusPlayer;
                playerFinal.score = -bonus;
                droidFinal.score = bonus;

                // Only this branch gets the longer dialog delay below (4000 ms instead of 2000
                // ms).
                hasRoundBonusBeenApplied = true;

            } else {
                playerFinal.word = TextUtils.join(",", listLettersPlayerTmp);
                droidFinal.word = TextUtils.join(",", listLettersDroidTmp);
                // Neither rack is empty (the game ended by the no-move limit), so the leftover
                // tiles are listed with no score change.
                playerFinal.score = 0;
                droidFinal.score = 0;
            }

            _allMovesByPlayerOrP1.add(playerFinal);
            _allMovesByDroidOrP2.add(droidFinal);

            // pre_finished also stops isGameOver from applying the rack bonus again.
            _gameState = GameState.pre_finished;
        }
        // The dialog is posted even when the guard skipped building entries, so repeated calls can
        // schedule it more than once.
        _main._handlerToDelayFinalMoveBonusDialog
                .postDelayed(_main._showFinalMoveBonusDialogRunnable,
                        hasRoundBonusBeenApplied
                                ? (long) (4 * 1000) : (long) (2 * 1000));
    }

    public void completeDroidRack() {

        Log.d(TAG, "DroidRack|Bag before complete: " + _droidRack + " | " + _bag.getCurrentSize() + ":" + _bag);

        // Draws just enough tiles to reach seven; for example, a rack of 3 letters draws 4.
        final byte diff = (byte) (MAX_RACK_SIZE - _droidRack.length());
        _droidRack += _bag.pickNLettersFromBag_String(diff);

        Log.d(TAG, "DroidRack|Bag after complete: " + _droidRack + " | " + _bag.getCurrentSize() + ":" + _bag);
    }

    /**
     * Places a word's letters as movable tiles along its row or column, starting at its origin;
     * letters whose square is already committed are skipped.
     */
    public void debug_placeNonStickyWordOnBoard(Word word, boolean check) {
        if (word.horizontal) {
            for (int x = word.getOriginX(); x < word.getOriginX()
                    + word.word.length(); x++) {
                final byte y = word.getOriginY();
                debug_placeNonStickyLetterOnBoard(
                        word.word.charAt(x - word.getOriginX()), x, y, check);
            }
        } else {
            for (int y = word.getOriginY(); y < word.getOriginY()
                    + word.word.length(); y++) {
                final byte x = word.getOriginX();
                debug_placeNonStickyLetterOnBoard(
                        word.word.charAt(y - word.getOriginY()), x, y, check);
            }
        }
        _main.repositionAllLetters(false);
    }

    /**
     * Writes a word straight onto the committed board with no validation or scoring, then rebuilds
     * the board views and highlights the squares addWord reports as new.
     */
    public void debug_placeWordOnBoardForcibly(Word word, boolean showSpeechBubble) {

        ArrayList<Integer> newlyPlacedLettersX = new ArrayList<Integer>(
                BOARD_SIZE);
        ArrayList<Integer> newlyPlacedLettersY = new ArrayList<Integer>(
                BOARD_SIZE);

        _boardSticky.addWord(word, newlyPlacedLettersX,
                newlyPlacedLettersY);

        updateGUIListOfLettersFromMyBoard();
        _main.highlightNewlyPlacedLetters(newlyPlacedLettersX,
                newlyPlacedLettersY);

        if (showSpeechBubble) {
            _main._bubbleViewDroidOrP2score.updateAndShow(word);
        }
    }

    /**
     * Two-player end: adds FINAL history entries for both racks, shows the winner or a draw
     * together with the final scores and _msgForDialog, and marks the game finished even when it
     * was already ending.
     */
    public void determineWinnerForPnPModeAndBuildFinalMovesAndShowOldGameOverDialog() {
        if (_gameState != GameState.finished
                && _gameState != GameState.pre_finished) {

            Word player1Final = new Word(Word.Type.FINAL);

            Word player2Final = new Word(Word.Type.FINAL);

            ArrayList<String> listLettersPlayer1Tmp = new ArrayList<String>();
            ArrayList<String> listLettersPlayer2Tmp = new ArrayList<String>();

            int bonusPlayer1 = 0;
            for (LetterView lv : _main._listOfLetterViewsOnRackP1) {
                if (lv != null) {
                    if (lv.getChar() == '?') {
                        listLettersPlayer1Tmp.add("_");
                    } else {
                        listLettersPlayer1Tmp.add(Character.toString(
                                lv.getChar()).toUpperCase(Locale.ENGLISH));
                    }
                    bonusPlayer1 += _rules.getPoints(lv.getChar());
                }
            }

            int bonusPlayer2 = 0;
            for (LetterView lv : _main._listOfLetterViewsOnRackP2) {
                if (lv != null) {
                    if (lv.getChar() == '?') {
                        listLettersPlayer2Tmp.add("_");
                    } else {
                        listLettersPlayer2Tmp.add(Character.toString(
                                lv.getChar()).toUpperCase(Locale.ENGLISH));
                    }
                    bonusPlayer2 += _rules.getPoints(lv.getChar());
                }
            }

            // A rack whose tiles total zero points is shown as "Empty", and its owner gains the
            // other player's leftover points.
            if (bonusPlayer1 == 0) {
                player1Final.word = "Empty";
                player2Final.word = TextUtils.join(",", listLettersPlayer2Tmp);
                final int bonus2 = bonusPlayer2;
                player1Final.score = bonus2;
                player2Final.score = -bonus2;

            } else if (bonusPlayer2 == 0) {
                player1Final.word = TextUtils.join(",", listLettersPlayer1Tmp);
                player2Final.word = "Empty";
                final int bonus1 = bonusPlayer1;
                player1Final.score = -bonus1;
                player2Final.score = bonus1;

            } else {
                player1Final.word = TextUtils.join(",", listLettersPlayer1Tmp);
                player2Final.word = TextUtils.join(",", listLettersPlayer2Tmp);
                player1Final.score = 0;
                player2Final.score = 0;
            }

            _allMovesByPlayerOrP1.add(player1Final);
            _allMovesByDroidOrP2.add(player2Final);

            String toDisplay = String.format(_main.getString(R.string.final_score),
                    _playerOrP1Score, _main._playerName1, _droidOrP2Score, _main._playerName2);

            if (_droidOrP2Score > _playerOrP1Score) {
                _main.showMessageInSexyDialog(_main.getString(R.string.pnp_game_over),
                        (String.format(_main.getString(R.string.pnp_johndoe_has_won),
                                _main._playerName2) + toDisplay) + "\n\n" + _msgForDialog);

            } else if (_playerOrP1Score > _droidOrP2Score) {
                _main.showMessageInSexyDialog(_main.getString(R.string.pnp_game_over),
                        (String.format(_main.getString(R.string.pnp_johndoe_has_won),
                                _main._playerName1) + toDisplay) + "\n\n" + _msgForDialog);

            } else {
                _main.showMessageInSexyDialog(_main.getString(R.string.pnp_game_over),
                        (_main.getString(R.string.pnp_draw_game) + toDisplay) + "\n\n" + _msgForDialog);

            }
        }
        _gameState = GameState.finished;
    }

    /**
     * Searches the board saved before the human's last accepted move for the best move the given
     * rack allowed, using the droid's generator. It returns null if that search throws, including
     * when no move has been accepted yet and the backup is still null.
     */
    public Word getBestMoveThatPlayerCouldHaveDone(final String rack) {

        Log.d(TAG, "[TEACHER] player rack: " + rack);

        Word bestMove = null;
        _moveConsolidator = new MoveConsolidator(_rules, _droidMoveGenerator);

        ArrayList<Word> finalList = new ArrayList<Word>();

        try {
            // finalList collects all candidates, but only the best one is returned here.
            bestMove = _moveConsolidator.getBestMove(_boardStickyBackupBeforePlayerMove._board, rack, isDroidDawgBasic() ? _forbiddenWordsManager.getForbiddenWords() : null, finalList);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        return bestMove;

    }

    /**
     * Returns the played word with the given orientation nearest to the swipe segment, or null
     * when none lies within distance 20.
     */
    public Word getWordSwiped(final boolean orientation,
                              final int x0, final int y0, final int x1, final int y1) {
        int distance, min = -1;
        Word res = null;

        for (Word w : _listOfAllWordsPlayed) {
            if (w.horizontal == orientation) {

                distance = w
                        .computeDistanceFromOtherWord(x0, y0, x1, y1);
                // Using <= makes a later entry in _listOfAllWordsPlayed win a tie; min stays -1
                // when no word has this orientation.
                if (min < 0 || distance <= min) {
                    min = distance;
                    res = w;
                }
            }
        }
        if (min >= 0 && min <= 20) {
            return res;
        }

        Log.d(TAG, "SWIPE: Fat fingers swipe ignored. Distance = " + min);
        return null;
    }

    public DawgMoveGenerator get_playerMoveGenerator() {
        return _playerMoveGenerator;
    }

    /**
     * Not a pure query: on the first call that detects the end, it also builds the final-bonus
     * record or moves the leftover-rack points between scores.
     */
    public boolean isGameOver() {

        // Four consecutive turns without a move end the game in both modes; in solo mode the bonus
        // record is built from the droid's rack.
        if (_noMoveCounter >= MAX_TURNS_WITH_NO_MOVE) {

            if (_main._isSoloMode && (_gameState != GameState.pre_finished && _gameState != GameState.finished)) {
                _gameFinalMoveBonus = GameFinalMoveBonus.constructFromDroidRack(
                        GameFinalMoveBonus.Type.FOUR_TURN_NO_MOVE, _droidRack);
            }
            CrashlyticsUtils.log(Log.DEBUG, TAG, "Game ended after "
                    + MAX_TURNS_WITH_NO_MOVE + " turns without move");
            return true;
        } else {

            if (_main._isSoloMode) {
                // The game ends in solo mode only once the bag is empty and either the droid's
                // rack is empty or the human's rack has all 7 slots free.
                if (_bag.getCurrentSize() == 0) {
                    if (_droidRack.length() == 0
                            || _main.computeNbLettersMissingFromPlayerRack() >= MAX_RACK_SIZE) {
                        if (_gameState != GameState.pre_finished
                                && _gameState != GameState.finished) {
                            updateScoresBecauseOnePlayerHasFinished();
                        }
                        CrashlyticsUtils.log(Log.DEBUG, TAG,
                                "Solo game ended after someone has finished");
                        return true;
                    }
                }
            } else {
                if (_bag.getCurrentSize() == 0) {

                    boolean oneFinished = false;
                    if (_main.computeNbLettersMissingFromPlayerRack(_main._listOfLetterViewsOnRackP1) >= MAX_RACK_SIZE) {
                        oneFinished = true;

                    } else if (_main.computeNbLettersMissingFromPlayerRack(_main._listOfLetterViewsOnRackP2) >= MAX_RACK_SIZE) {
                        oneFinished = true;
                    }

                    if (oneFinished) {
                        CrashlyticsUtils.log(Log.DEBUG, TAG,
                                "PnP game ended after someone has finished");

                        // The state guard ensures scores are moved only once, because
                        // buildFinalMovesForHistoryAndScheduleEndOfGameDialog sets pre_finished
                        // right after this returns true.
                        if (_gameState != GameState.pre_finished && _gameState != GameState.finished) {
                            updateScoresBecauseOnePlayerHasFinished();
                        }
                        return true;

                    }
                }
            }

        }
        return false;
    }


    /**
     * Picks and applies the droid's move for the given rack: a swap, a pass or a placed word. It
     * updates the rack, bag, score, board and views, and returns the chosen move, or null if any
     * step throws.
     */
    public Word playBestMoveAndUpdateGUI(final String rack) {
        Word wordThatWouldExchangeDroidRack = null;
        try {

            _droidMoveCounter++;

            _moveConsolidator = new MoveConsolidator(_rules, _droidMoveGenerator);

            final ArrayList<Word> finalList = new ArrayList<>();

            _moveConsolidator
                    .getBestMove(_boardSticky._board, rack, isDroidDawgBasic() ? _forbiddenWordsManager.getForbiddenWords() : null, finalList);
            StatsManager statsManager = new StatsManager(_main, true);
            statsManager.restoreRawStatsFromPrefs();
            // MovePicker chooses from every candidate according to the droid's level, its move
            // count and score, the bag size and its earlier moves, and the average score per move
            // from saved stats.
            wordThatWouldExchangeDroidRack = MovePicker
                    .smartlyPickMoveFromExhaustiveList(
                            finalList,
                            _droidIntel,
                            _droidMoveCounter,
                            _droidOrP2Score,
                            true,
                            rack,
                            _bag.getCurrentSize(),
                            _allMovesByDroidOrP2,
                            statsManager.getFloatAvgScorePerMove());

            // For a swap, the thrown-away tiles are the rack minus the kept leave. The rack is
            // refilled before those tiles go back into the bag, so the droid cannot draw them
            // again this turn.
            if (wordThatWouldExchangeDroidRack.type
                    == Word.Type.SWAP) {
                _noMoveCounter++;
                String lettersThrownAway = LuloStringUtils.removeAllChars(
                        _droidRack, wordThatWouldExchangeDroidRack._rackLeave);
                _droidRack = wordThatWouldExchangeDroidRack._rackLeave;
                completeDroidRack();
                for (int i = 0; i < lettersThrownAway.length(); i++)
                    _bag.addLetterInBag(lettersThrownAway.charAt(i));

                _main.normalToast(String.format(_main.getResources()
                                .getString(R.string.droid_swapped_rack),
                        lettersThrownAway.length()));
            } else if (wordThatWouldExchangeDroidRack.type
                    == Word.Type.PASS) {
                _noMoveCounter++;
                _main.normalToast(_main.getResources().getString(R.string.droid_has_passed));

            } else if (wordThatWouldExchangeDroidRack.type
                    == Word.Type.NORMAL) {
                _noMoveCounter = 0;

                CrashlyticsUtils.log(Log.DEBUG, TAG, "Droid has played: " + wordThatWouldExchangeDroidRack);

                removeWordPlayedFromDroidRack(wordThatWouldExchangeDroidRack);
                completeDroidRack();

                final String[] toastMsgScorePart = new String[6];
                toastMsgScorePart[0] = _main.getString(R.string.droid_has_played);
                toastMsgScorePart[1] = wordThatWouldExchangeDroidRack.word.toUpperCase(Locale.ENGLISH);
                toastMsgScorePart[2] = String.valueOf(wordThatWouldExchangeDroidRack.score);

                if (PreferenceManager
                        .getDefaultSharedPreferences(_main)
                        .getBoolean(
                                _main.getResources().getString(R.string.key_show_droid_letters_left), true)) {
                    // The tiles-left warning is shown only when the rack could not be refilled to
                    // seven and is not empty, which can happen only once the bag has run out.
                    if (_droidRack.length() >= MAX_RACK_SIZE || _droidRack.length() == 0) {
                        _main.showToastDroidHasPlayedIfApplicable(SpannableBuilder.createBuilder(toastMsgScorePart, SpannableBuilder.Type.DROID_MOVE_RESULT));
                    } else {
                        toastMsgScorePart[3] = _main.getString(R.string.number_of_letters_left_on_droid_rack_warning_part1);
                        toastMsgScorePart[4] = String.valueOf(_droidRack.length());
                        toastMsgScorePart[5] = _main.getString(R.string.number_of_letters_left_on_droid_rack_warning_part3);

                        // With bubble notifications the opening "has played" part is dropped,
                        // since the bubble already shows the move.
                        if (_main._typeOfScoreNotif != GameActivity.TypeOfScoreNotif.TOAST) {
                            toastMsgScorePart[0] = null;
                        }

                        _main.normalToast(SpannableBuilder.createBuilder(toastMsgScorePart, SpannableBuilder.Type.DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS));
                    }
                } else {
                    _main.showToastDroidHasPlayedIfApplicable(SpannableBuilder.createBuilder(toastMsgScorePart, SpannableBuilder.Type.DROID_MOVE_RESULT));
                }

                incrementDroidScore(wordThatWouldExchangeDroidRack.score);

                ArrayList<Word> tmpListCrossWord = new ArrayList<Word>();
                final String[] tmptab = new String[1];
                // A vertical word is scored on the transposed board so the generator can treat it
                // as a row; its crosswords come back as rows and are marked horizontal to match
                // the real board.
                if (!wordThatWouldExchangeDroidRack.horizontal) {
                    _droidMoveGenerator._board = Board.transposeBoard(_boardSticky._board);
                    _droidMoveGenerator.computeScoreOfWord(wordThatWouldExchangeDroidRack,
                            true, false, tmptab, true, tmpListCrossWord);
                    for (Word w : tmpListCrossWord) {
                        w.horizontal = true;
                    }

                } else {
                    _droidMoveGenerator._board = _boardSticky._board;
                    _droidMoveGenerator.computeScoreOfWord(wordThatWouldExchangeDroidRack,
                            true, false, tmptab, true, tmpListCrossWord);
                }

                // Crosswords are recorded with the main word so later swipes can select them.
                _listOfAllWordsPlayed.add(wordThatWouldExchangeDroidRack);
                _listOfAllWordsPlayed.addAll(tmpListCrossWord);

                ArrayList<Integer> newlyPlacedLettersX = new ArrayList<Integer>(MAX_RACK_SIZE);
                ArrayList<Integer> newlyPlacedLettersY = new ArrayList<Integer>(MAX_RACK_SIZE);
                // addWord reports only squares that were empty before, which are the tiles the
                // droid actually placed.
                _boardSticky.addWord(wordThatWouldExchangeDroidRack, newlyPlacedLettersX, newlyPlacedLettersY);
                _main._newlyPlacedLettersX = newlyPlacedLettersX;
                _main._newlyPlacedLettersY = newlyPlacedLettersY;

                updateGUIListOfLettersFromMyBoard();
                _main.highlightNewlyPlacedLetters(newlyPlacedLettersX, newlyPlacedLettersY);

                if ((_main._typeOfScoreNotif == GameActivity.TypeOfScoreNotif.BUBBLE)
                        && (_main._bubbleViewDroidOrP2score != null)) {
                    _main._bubbleViewDroidOrP2score.updateAndShow(wordThatWouldExchangeDroidRack);
                }

            }

        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
            return null;
        }
        return wordThatWouldExchangeDroidRack;
    }

    /**
     * Full droid turn on the droid's own rack: plays, syncs the board views, records the move,
     * refreshes the score sheet and checks for game end. Returns the word only for a normal
     * placement.
     */
    public Word playBestMoveAndUpdateGUIAndCompleteDroidRack() {

        Word wordThatWouldExchangeDroidRack = playBestMoveAndUpdateGUI(_droidRack);

        _main.updateFullBoardFromListOfLetters();

        if (wordThatWouldExchangeDroidRack != null) {
            _allMovesByDroidOrP2.add(wordThatWouldExchangeDroidRack);
        }

        _main.notifyUpdateToScoreSheet();

        // The popup view is set after the first droid turn if startGame did not already set it.
        if (!_viewForGpgPopupsHasBeenSet) {
            GoogleApiSingleton.getInstance(_main.getApplicationContext()).setViewForPopups(_main.getWindow().getDecorView());
            _viewForGpgPopupsHasBeenSet = true;
        }

        // isGameOver may move the leftover-rack points, and the call that follows records the
        // FINAL entries and schedules the dialog.
        if (isGameOver()) {
            buildFinalMovesForHistoryAndScheduleEndOfGameDialog();
        }

        if (wordThatWouldExchangeDroidRack == null
                || wordThatWouldExchangeDroidRack.type
                != Word.Type.NORMAL) {
            return null;
        } else {
            return wordThatWouldExchangeDroidRack;
        }
    }

    /**
     * Marks the game finished, packs all results into one GameOverData extra, opens the game-over
     * screen and closes this activity.
     */
    public void prepareIntentAndLaunchGameOverActivity(final List<Word> allMovesPlayer, final List<Word> allMovesDroid, final boolean isPlayerFirst,
                                                       final int scorePlayerOrP1, final int scoreDroidOrP2, final int playerNbBingos,
                                                       final int playerBestMoveScore, final int playerMoveCounter, final String playerBestMoveWord,
                                                       final boolean isSoloMode, final MovePicker.Intelligence intelligence, final int droidMoveCounter) {
        _gameState = GameState.finished;

        final Intent i = new Intent(_main, GameOverActivity.class);
        GameOverData data = new GameOverData(allMovesPlayer, allMovesDroid, isPlayerFirst, scorePlayerOrP1, scoreDroidOrP2,
                playerNbBingos, playerBestMoveScore, playerMoveCounter, playerBestMoveWord, isSoloMode, intelligence, droidMoveCounter);
        i.putExtra("intent_key_game_over_data", data);
        _main.startActivity(i);
        _main.finish();
    }

    /**
     * Resets scores and state, deals the racks and decides who moves first; in solo mode the
     * droid's rack is drawn from the bag before the human's.
     */
    public void startGame() {

        AchievementsManager.getInstance(_main.getApplicationContext()).resetNewlyUnlockedAchievementsCounter();

        _playerOrP1Score = 0;
        _droidOrP2Score = 0;
        _gameState = GameState.ongoing;

        if (_main._isSoloMode) {

            _main._isPlayerOrP1Active = true;

            _droidRack = "";
            completeDroidRack();

            _main.completeRack(false);

            // The "player plays first" extra skips the coin toss; the extras bundle is read
            // without a null check.
            if (_main.getIntent().getExtras().getBoolean("intent_key_player_play_first")) {
                _main._isPlayerOrP1Active = true;
                _main.normalToast(_main.getString(R.string.player_player_first));
                _main._isPlayerOrP1First = true;
                _main.saveGameStateToPrefs();
            } else {
                boolean flipCoin = new Random().nextBoolean();
                if (flipCoin) {
                    _main._isPlayerOrP1Active = true;
                    _main.normalToast(_main.getString(R.string.player_won_draw));
                    _main._isPlayerOrP1First = true;
                    _main.saveGameStateToPrefs();

                    GoogleApiSingleton.getInstance(_main.getApplicationContext()).setViewForPopups(_main.getWindow().getDecorView());
                    _viewForGpgPopupsHasBeenSet = true;
                } else {
                    _main._isPlayerOrP1Active = false;
                    _main.normalToast(_main.getString(R.string.droid_won_draw));
                    _main._isPlayerOrP1First = false;

                    // When the droid wins the toss, its move is scheduled 2000 ms later rather
                    // than played at once.
                    _main.scheduleDroidPlayAndCompletePlayerRack(2000);
                }
            }
        } else {
            // Each rack is filled while its owner is marked active, since completeRack acts on the
            // active player; the toss then picks who starts.
            _main.setActivePlayerInPnPMode(true, false);
            _main.completeRack(true);
            _main.setActivePlayerInPnPMode(false, false);
            _main.completeRack(true);


            boolean flipCoin = new Random().nextBoolean();
            _main.setActivePlayerInPnPMode(flipCoin, false);
            _main._isPlayerOrP1First = flipCoin;

            String name = null;
            if (_main._isPlayerOrP1Active) {
                name = _main._playerName1;

            } else {
                name = _main._playerName2;
            }
            _main.showPassThePhoneDialog(String.format(_main.getString(R.string.pnp_player_won_draw), name), "");
        }

        // Passing the same start and end value refreshes both score displays to 0 without
        // animating a change.
        _main.visuallyUpdatePlayerScoreWithAnim(_playerOrP1Score, _playerOrP1Score, true);
        _main.visuallyUpdatePlayerScoreWithAnim(_droidOrP2Score, _droidOrP2Score, false);

        visuallyUpdateLettersLeftAndHideDelimiter();
    }

    /**
     * Rebuilds every board view from the committed board, so each resulting view is sticky and any
     * uncommitted views are dropped from the list.
     */
    public void updateGUIListOfLettersFromMyBoard() {

        _main.removeAllViewsOnTheBoard();
        _main._listOfLettersOnBoard.clear();

        for (int x = 0; x < BOARD_SIZE; x++)
            for (int y = 0; y < BOARD_SIZE; y++) {
                if (_boardSticky.get(x, y) != '_') {
                    LetterView lv = new LetterView(_main,
                            _boardSticky.get(x, y), true, x, y, true, false);

                    _main._boardAndRackRelativeLayout.addView(lv);
                    _main._listOfLettersOnBoard.add(lv);
                }
            }
        _main.repositionAllLetters(false);

    }

    /**
     * Inverse of updateGUIListOfLettersFromMyBoard: clears the committed board and refills it only
     * from sticky views.
     */
    public void updateMyBoardFromGUIListOfStickyLetters(final ArrayList<LetterView> _listOfLetters) {
        _boardSticky.clear();
        for (LetterView lv : _listOfLetters) {
            if (lv.isSticky()) {
                _boardSticky.set(lv._idX, lv._idY, lv.getChar());
            }
        }
    }

    /**
     * Checks that the uncommitted tiles form one line connected to the board, scores the resulting
     * word and its crosswords, and, unless bForceEval is set, commits the tiles and updates stats.
     * Returns the score or a negative error code.
     */
    public int validatePlayerMoveAndReturnScore(final ArrayList<LetterView> playerLetters, final boolean bForceEval) {

        Board letterBoard = new Board(BOARD_SIZE);

        // Only non-sticky views count as the move; they are copied onto an empty scratch board so
        // new tiles and committed letters can be told apart.
        _tempListBoardLettersNonSticky = new ArrayList<>();

        for (LetterView lv : playerLetters) {
            if (!lv.isSticky()) {
                letterBoard.set(lv._idX, lv._idY, lv.getChar());
                _tempListBoardLettersNonSticky.add(lv);
            }
        }


        if (_tempListBoardLettersNonSticky.isEmpty())
            return NO_LETTER_PLACED;

        int firstX = -1, firstY = -1;
        int lastX = -1, lastY = -1;
        boolean canBeHorizontal = true, canBeVertical = true;

        // New letters must share a single row or column; a gap is only allowed after a letter already on the board
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                if (letterBoard.get(x, y) != '_') {
                    if (firstX == -1 && firstY == -1) {
                        firstX = x;
                        firstY = y;
                    }
                    // The scan goes column by column (x outer), so two tiles in the same row
                    // arrive with equal y and increasing x. A gap is allowed only if the square
                    // just left of the new tile is occupied; for example, new tiles at x=3 and x=5
                    // pass when x=4 holds a board letter.
                    if (lastY >= 0 && y == lastY) {
                        if (!canBeHorizontal) {
                            return TILES_DONT_FORM_A_WORD;
                        }
                        if (_boardSticky.getWithNoException(x - 1, y) == '_' && x != lastX + 1) {
                            return TILES_DONT_FORM_A_WORD;
                        }
                        canBeVertical = false;
                    } else if (lastX >= 0 && x == lastX) {
                        if (!canBeVertical) {
                            return TILES_DONT_FORM_A_WORD;
                        }
                        if (_boardSticky.getWithNoException(x, y - 1) == '_' && y != lastY + 1) {
                            return TILES_DONT_FORM_A_WORD;
                        }
                        canBeHorizontal = false;
                    } else if (lastX >= 0 || lastY >= 0) {
                        return TILES_DONT_FORM_A_WORD;
                    }
                    lastX = x;
                    lastY = y;
                }
            }
        }

        // Both flags may still be true here when only one tile was placed; the next step picks a
        // direction for it.
        if (firstX == -1 || firstY == -1) {
            return NO_LETTER_PLACED;
        }

        // A single letter takes the direction of its neighbours on the board
        if (_tempListBoardLettersNonSticky.size() == 1) {
            if (_boardSticky.getWithNoException(firstX, firstY - 1) == '_'
                    && _boardSticky.getWithNoException(firstX, firstY + 1) == '_') {
                canBeVertical = false;
            } else {
                canBeHorizontal = false;
            }
        }

        // The word is built from the first new tile, extended right through new and board letters
        // until an empty square, then extended left through board letters.
        String word = "" + letterBoard.get(firstX, firstY);
        int anchorX, anchorY;
        int wordStart;

        if (canBeHorizontal) {
            anchorX = -1;
            anchorY = -1;
            // The first board letter found to the right sets the anchor to the square just before
            // it, which holds a placed tile.
            for (int x = firstX + 1; x < BOARD_SIZE; x++) {
                if (_boardSticky.get(x, firstY) != '_') {
                    if (anchorX == -1 && anchorY == -1) {
                        anchorX = x - 1;
                        anchorY = firstY;
                    }
                    word = word + _boardSticky.get(x, firstY);
                } else {
                    if (letterBoard.get(x, firstY) == '_') {
                        break;
                    }
                    word = word + letterBoard.get(x, firstY);
                }
            }

            wordStart = firstX;
            // After this loop the anchor sits one square right of wordStart, the leftmost board
            // letter joined to the word.
            for (int x = firstX - 1; x >= 0 && _boardSticky.get(x, firstY) != '_'; x--) {
                anchorX = x + 1;
                word = _boardSticky.get(x, firstY) + word;
                anchorY = firstY;
                wordStart = x;
            }

            // Each new tile with a board letter above or below can become the anchor, the leftmost
            // one winning unless an earlier anchor is further left. Any square in the span with
            // neither a new tile nor a board letter rejects the move.
            for (int x = firstX; x <= lastX; x++) {
                if (letterBoard.get(x, firstY) != '_') {
                    if ((_boardSticky.getWithNoException(x, firstY - 1) != '_'
                            || _boardSticky.getWithNoException(x, firstY + 1) != '_')
                            && (anchorX == -1 || anchorX > x)) {
                        anchorX = x;
                        anchorY = firstY;
                    }
                } else if (_boardSticky.getWithNoException(x, firstY) == '_') {
                    // A hole inside the span means the tiles do not form one word.
                    return TILES_DONT_FORM_A_WORD;
                }
            }
        } else {
            // Same steps as the horizontal branch with x and y swapped.
            anchorX = -1;
            anchorY = -1;
            for (int y = firstY + 1; y < BOARD_SIZE; y++) {
                if (_boardSticky.get(firstX, y) != '_') {
                    if (anchorX == -1 && anchorY == -1) {
                        anchorY = y - 1;
                        anchorX = firstX;
                    }
                    word = word + _boardSticky.get(firstX, y);
                } else {
                    if (letterBoard.get(firstX, y) == '_') {
                        break;
                    }
                    word = word + letterBoard.get(firstX, y);
                }
            }

            wordStart = firstY;
            for (int y = firstY - 1; y >= 0 && _boardSticky.get(firstX, y) != '_'; y--) {
                anchorY = y + 1;
                word = _boardSticky.get(firstX, y) + word;
                anchorX = firstX;
                wordStart = y;
            }

            for (int y = firstY; y <= lastY; y++) {
                if (letterBoard.get(firstX, y) != '_') {
                    if ((_boardSticky.getWithNoException(firstX - 1, y) != '_'
                            || _boardSticky.getWithNoException(firstX + 1, y) != '_')
                            && (anchorY == -1 || anchorY > y)) {
                        anchorX = firstX;
                        anchorY = y;
                    }
                } else if (_boardSticky.getWithNoException(firstX, y) == '_') {
                    return TILES_DONT_FORM_A_WORD;
                }
            }
        }

        // A letter on the centre square anchors the word
        if (letterBoard.get(BOARD_SIZE / 2, BOARD_SIZE / 2) != '_') {
            // BOARD_SIZE / 2 is 7 by integer division, so a tile on (7,7) anchors the word even
            // with no board letters, which is how the first move is accepted.
            anchorX = BOARD_SIZE / 2;
            anchorY = BOARD_SIZE / 2;
        }

        // No anchor means the word neither touches board letters nor covers the centre.
        if (anchorX < 0 || anchorY < 0) {
            return WORD_NOT_ANCHORED;
        }

        final String[] tmptab = new String[1];
        final ArrayList<Word> tmpList = new ArrayList<Word>();
        final Word wordPlayedByPlayer;

        // If scoring throws, the method returns this dictionary-error code.
        int result = WORD_NOT_IN_DICTIONARY;
        try {
            // The generator scores against the human's rack, which must be current when this runs.
            _playerMoveGenerator.setRack(_playerOrP1Rack);
            // A vertical word is built with x and y swapped and scored on the transposed board,
            // where its column is a row; the last constructor argument is the anchor's offset from
            // the word's start, e.g. anchor at 9 and start at 7 give 2.
            if (canBeVertical) {
                wordPlayedByPlayer = new Word(word,
                        (byte) anchorY, (byte) anchorX,
                        (byte) (anchorY - wordStart));
                _playerMoveGenerator._board = Board.transposeBoard(_boardSticky._board);
                result = _playerMoveGenerator.computeScoreOfWord(wordPlayedByPlayer,
                        true, true, tmptab, true, tmpList);
                // The orientation flag is set only after scoring, so computeScoreOfWord always
                // works with the word as a row.
                wordPlayedByPlayer.horizontal = false;

            } else

            {
                wordPlayedByPlayer = new Word(word, (byte) anchorX, (byte) anchorY, (byte) (anchorX - wordStart));
                _playerMoveGenerator._board = _boardSticky._board;
                result = _playerMoveGenerator.computeScoreOfWord(wordPlayedByPlayer,
                        true, true, tmptab, true, tmpList);
                wordPlayedByPlayer.horizontal = true;
            }

            // A forced evaluation returns the score alone, without attaching crosswords,
            // committing tiles or changing scores.
            if (!bForceEval) {
                wordPlayedByPlayer._crosswords = tmpList;
            }
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
            return result;
        }

        if (bForceEval) {
            return result;
        }

        // Any non-negative result is an accepted move: it adds the score, saves the pre-move
        // board, resets the no-move counter and marks the new tiles sticky.
        if (result >= 0) {


            incrementPlayerScore(result);

            // The new tiles are still not on _boardSticky at this point, so the copy is the board
            // before this move.
            _boardStickyBackupBeforePlayerMove = _boardSticky.clone();


            _noMoveCounter = 0;

            // Clears the previous move's "newly sticky" marks so that only this move's tiles can
            // carry the mark.
            for (LetterView lv : playerLetters) {
                lv.setIsNewlySticky(false);
            }

            // Only in two-player mode are the new tiles marked newly sticky; in every mode they
            // are queued to be hidden by the teacher feature.
            for (LetterView lv : _tempListBoardLettersNonSticky) {
                lv.setIsSticky(true);
                _main._listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher.add(lv);

                if (!_main._isSoloMode) {
                    lv.setIsNewlySticky(true);
                }
            }

            CrashlyticsUtils.log(Log.DEBUG, TAG, "Player has played: " + wordPlayedByPlayer);

            if (_main._typeOfScoreNotif == GameActivity.TypeOfScoreNotif.BUBBLE) {
                if ((_main._bubbleViewDroidOrP2score != null) &&
                        !_main._isPlayerOrP1Active) {
                    _main._bubbleViewDroidOrP2score.updateAndShow(wordPlayedByPlayer);
                } else if ((_main._bubbleViewPlayerOrP1score != null) &&
                        _main._isPlayerOrP1Active) {
                    _main._bubbleViewPlayerOrP1score.updateAndShow(wordPlayedByPlayer);
                }
            }

            if (_main._isSoloMode) {

                final AchievementsManager achievementsManager = AchievementsManager.getInstance(_main.getApplicationContext());

                // Using all seven rack tiles counts as a bingo, both for achievements in solo mode
                // and for the end-of-game stats.
                if (_tempListBoardLettersNonSticky.size() == MAX_RACK_SIZE) {
                    achievementsManager.incrementBingos(1);
                }

                achievementsManager.scoreOfWord(result);

                achievementsManager.lengthOfWord(wordPlayedByPlayer.getMaxLengthOfWordAndCrosswords());
            }

            _playerMoveCounter++;
            if (_tempListBoardLettersNonSticky.size() == MAX_RACK_SIZE) {
                _playerNbBingos++;
            }

            if (result > _playerBestMoveScore) {
                _playerBestMoveScore = result;
                _playerBestMoveWord = wordPlayedByPlayer.word;
            }

            // Crosswords run across the main word, so each gets the opposite orientation before
            // being stored for swipe lookup.
            if (wordPlayedByPlayer.horizontal == true) {
                _listOfAllWordsPlayed.add(wordPlayedByPlayer);
                for (Word w : tmpList)
                    w.horizontal = false;
                _listOfAllWordsPlayed.addAll(tmpList);

            } else {
                _listOfAllWordsPlayed.add(wordPlayedByPlayer);
                for (Word w : tmpList)
                    w.horizontal = true;
                _listOfAllWordsPlayed.addAll(tmpList);
            }

            // The main word is added to the crossword list so every word formed is recorded
            // together in the forbidden-words store.
            tmpList.add(wordPlayedByPlayer);

            _forbiddenWordsManager.recordPlayerWords(tmpList);
            _lastValidWordPlayedByAHuman = wordPlayedByPlayer;

        } else if (tmptab[0] != null) {
            // A negative result with a word reported in tmptab shows that word in a rejection
            // toast; other negative results only return the code.
            final String[] toastMsgParts = {
                    _main.getResources().getStringArray(R.array.player_word_invalid)[0],
                    tmptab[0].toUpperCase(Locale.ENGLISH),
                    _main.getResources().getStringArray(R.array.player_word_invalid)[1]};
            _main.toastGameActivity(SpannableBuilder.createBuilder(toastMsgParts,
                    SpannableBuilder.Type.PLAYER_INVALIDE_WORD), 2000, DefaultToast.ColorType.BLUE);
        }

        return result;
    }



    /**
     * Shows the number of tiles left in the bag and hides the delimiter view; it runs after every
     * score change.
     */
    public void visuallyUpdateLettersLeftAndHideDelimiter() {
        ((TextView) _main.findViewById(R.id.nb_letters_left)).setText(Integer.toString(_bag.getCurrentSize()));

        _main.hideDelimiter();
    }

    /**
     * Game lifecycle: ongoing after startGame, pre_finished once the final history entries exist,
     * finished after the last dialog or when the game-over screen opens.
     */
    public enum GameState {
        beforeStart,
        ongoing,
        pre_finished,
        finished,
    }


}
