/*
 * Builds a move-by-move score sheet as rows of a table. fillScoreSheet replays both move lists
 * alternately from the given starting side, keeping running totals. It adds one row per ordinary
 * move through buildWordRow, with separator views between rows. Final moves only add to the
 * totals; when both sides have one, buildGameEndRow adds a closing row with the final racks and
 * points. If the lists cannot alternate, the method logs an error and clears contentView instead
 * of finishing the table.
 */
package dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import app.scrabble.Move;
import app.support.CrashLogger;
import app.support.MessageSpans;
import app.support.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScoreSheetDialog extends BaseDialog {

    @SuppressWarnings("rawtypes")
    public ScoreSheetDialog(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.dialog_content_score_sheet_layout, null);
    }

    /**
     * Builds the closing row. The first column holds a styled message built from nine strings that
     * alternate labels and values, and the other two columns hold the totals: droid in the second,
     * player in the third. The totals passed in already include both final move scores.
     */
    private TableRow buildGameEndRow(Move droidMove, Move playerMove, 
									int droidPreviousScore, int playerPreviousScore,
									boolean isMultiplayerGame, String opponentName, String playerName) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        TableRow tableRow = (TableRow) inflater.inflate(
                R.layout.game_score_sheet_tablerow, null);

        TextView firstField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_first_field_view_tab));
        TextView secondField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_second_field_view_tab));
        TextView thirdField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_thired_field_view_tab));

        /* Score sheet game ends */		
        String[] gameEnds = new String[] {
			resources.getString(R.string.score_sheet_game_ends_row_title),

        	String.format(resources.getString(R.string.score_sheet_game_ends_row_2racks), playerName),
			String.format(resources.getString(R.string.score_sheet_game_ends_row_2racks), opponentName),
			
			String.format(resources.getString(R.string.score_sheet_game_ends_row_2points), playerName),
			String.format(resources.getString(R.string.score_sheet_game_ends_row_2points), opponentName)
		};
		
		// Index layout: 0 is the title, 1 and 3 are the rack labels for player then opponent, 2
		// and 4 are their final move words, 5 and 7 are the point labels, and 6 and 8 are the
		// signed scores; MessageSpans receives the strings in this order.
		String[] finalFields = new String[9];
		finalFields[0] = gameEnds[0];
		finalFields[1] = gameEnds[1];
		finalFields[2] = playerMove.word;
		finalFields[3] = gameEnds[2];
		finalFields[4] = droidMove.word;
		finalFields[5] = gameEnds[3];
		finalFields[6] = String.valueOf(playerMove.score);
		// Zero and positive scores get an explicit "+", while negative ones already carry "-" from
		// String.valueOf: 7 becomes "+7", 0 becomes "+0" and -7 stays "-7".
		if (playerMove.score >= 0)
			finalFields[6] = "+" + finalFields[6];
			
		finalFields[7] = gameEnds[4];
		finalFields[8] = String.valueOf(droidMove.score);
		if (droidMove.score >= 0)
			finalFields[8] = "+" + finalFields[8];
	

        firstField.setText(
                MessageSpans.build(
                        finalFields,
                        MessageSpans.MessageType.SCORE_SHEET_GAME_END_ROW_WORD));

		// Totals are bolded only when both final scores are nonzero; if either is zero they keep
		// the default typeface.
		if (playerMove.score != 0 && droidMove.score != 0) {
			secondField.setTypeface(Typeface.DEFAULT_BOLD);
        	thirdField.setTypeface(Typeface.DEFAULT_BOLD);
		}

		secondField.setText(String.valueOf(droidPreviousScore));
        thirdField.setText(String.valueOf(playerPreviousScore));

        return tableRow;
    }

    /**
     * Builds one row for an ordinary move, pass or swap. The word column is colored for the side
     * that moved. The second and third columns always show the droid and player totals passed in,
     * which the caller computes after adding this move's score. Moves of any other kind get only
     * the color and totals.
     */
    private TableRow buildWordRow(Move move, boolean isPlayer, int droidPreviousPoints,
                                  int playerPreviousPoints) {

        ResourceHelper resourceHelper = ResourceHelper.getInstance();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        TableRow tableRow = (TableRow) inflater.inflate
                (R.layout.game_score_sheet_tablerow, null);
        TextView firstField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_first_field_view_tab));
        TextView secondField = (TextView) tableRow.findViewWithTag(
                                   resources.getString(R.string.score_sheet_second_field_view_tab));
        TextView thirdField = (TextView) tableRow.findViewWithTag(
                                     resources.getString(R.string.score_sheet_thired_field_view_tab));

		String[] fields;

        if (isPlayer) {

            firstField.setTextColor(ResourceHelper.getInstance().getColor(R.color
										.score_sheet_player_color));
            // For a NORMAL move the word is upper-cased with the English locale so the result does
            // not depend on the device locale, then shown as "WORD (+score)"; the player's own
            // total, the third column, is bolded.
            switch (move.moveKind) {
                case NORMAL:
                    
					fields = new String[3];
					fields[0] = move.word.toUpperCase(Locale.ENGLISH) + " (";
					fields[1] =  "+" + move.score;
					fields[2] = ")";
                
				    firstField.setText(
                            MessageSpans.build(
                                    fields,
                                    MessageSpans.MessageType.SCORE_SHEET_NORMAL_ROW));

					thirdField.setTypeface(Typeface.DEFAULT_BOLD);

                    break;
                case PASS:
                	firstField.setText(resourceHelper.getString(R.string.score_sheet_word_pass));
                    break;
                case SWAP:
                	firstField.setText(resourceHelper.getString(R.string.score_sheet_word_swap));
                    break;
                default:
                    break;
            }

        } else {
            
			// Droid rows use the droid color and, for NORMAL moves, bold the second column, which
			// holds the droid's total.
			firstField.setTextColor(ResourceHelper.getInstance().getColor(R.color.score_sheet_droid_color));
            switch (move.moveKind) {
                case NORMAL:
                    
					fields = new String[3];
					fields[0] = move.word.toUpperCase(Locale.ENGLISH) + " (";
					fields[1] = "+" + move.score;
					fields[2] = ")";
                    
					firstField.setText(
                            MessageSpans.build(
                                    fields,
                                    MessageSpans.MessageType.SCORE_SHEET_NORMAL_ROW));

					secondField.setTypeface(Typeface.DEFAULT_BOLD);

                    break;
                case PASS:
                    firstField.setText(resourceHelper.getString(R.string.score_sheet_word_pass));
                    break;
                case SWAP:
                    firstField.setText(resourceHelper.getString(R.string.score_sheet_word_swap));
                    break;
                default:
                    break;
            }
        }

        secondField.setText(String.valueOf(droidPreviousPoints));
        thirdField.setText(String.valueOf(playerPreviousPoints));
        return tableRow;
    }

    /**
     * Both lists are expected to hold Move objects in play order, alternating from the side given
     * by isPlayerTurn; the method fills the table in contentView and returns this.
     */
    @SuppressWarnings("rawtypes")
	public ScoreSheetDialog fillScoreSheet(List droidWords, List playerWords,
    									 boolean isPlayerTurn, boolean isMultiplayer,
										 String opponentName, String playerName) {

        // Moves are consumed from shallow copies, so removing entries never changes the caller's
        // lists.
        List playerWordsCopy = new ArrayList();
        List droidWordsCopy = new ArrayList();
        playerWordsCopy.addAll(playerWords);
        droidWordsCopy.addAll(droidWords);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        TableLayout gameScoreSheetTable = (TableLayout) contentView.findViewById
											(R.id.game_score_sheet_table);

		// In multiplayer games the header columns are renamed from their defaults to the opponent
		// and player names.
		if (isMultiplayer) {

			View titleRow = contentView.findViewById(R.id.game_score_sheet_table_title);
			TextView playerTwoNameField = (TextView) titleRow.findViewById(R.id.droid_or_p2_name);
			playerTwoNameField.setText(opponentName);
			TextView playerOneNameField = (TextView) titleRow.findViewById(R.id.player_or_p1_name);			
			playerOneNameField.setText(playerName);

		}
		
        // The first row marks the game start with both totals at zero; it is added after a leading
        // separator.
        TableRow tableRow = (TableRow) inflater.inflate(R.layout.game_score_sheet_tablerow, null);
        TextView firstField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_first_field_view_tab));
        TextView secondField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_second_field_view_tab));
        TextView thirdField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_thired_field_view_tab));

        Move finalMoveDroid = null;
        Move finalMovePlayer = null;

        gameScoreSheetTable.addView(inflater.inflate(R.layout.scoresheet_separator, null));

        firstField.setText(
                ResourceHelper.getInstance().getString(R.string.score_sheet_game_starts_word));

        int playerPoints = 0;
        int droidPoints = 0;

        secondField.setText(String.valueOf(playerPoints));
        thirdField.setText(String.valueOf(droidPoints));
		
        gameScoreSheetTable.addView(tableRow);

        // Each pass takes the next move of the side to play, then hands the turn over. Starting
        // with the player, player scores 10 and 5 and droid score 7 give rows with droid/player
        // totals 0/10, 7/10 and 7/15. The loop ends when both copies are empty.
        while (droidWordsCopy.size() != 0 || playerWordsCopy.size() != 0) {

            if (isPlayerTurn) {

                // The side to play has run out while the other still has moves, so the two lists
                // do not interleave. The error is logged locally and through CrashLogger, and the
                // method returns early with contentView set to null.
                if (playerWordsCopy.size() == 0) {

                    String message = "[Data Error] playerWords and droidWords cannot match in the " +
                                  "number and the order";
                    Log.e("CW_ScoreSheet", message);
                    CrashLogger.logMessage(1, "CW_ScoreSheet", message);
                    contentView = null;
                    return this;
                }

                Move move = (Move) playerWordsCopy.get(0);
                playerWordsCopy.remove(0);

                // A FINAL move counts toward the total but gets no row of its own; it is kept for
                // the closing row instead.
                if (move.moveKind != Move.MoveKind.FINAL) {

					playerPoints += move.score;

					gameScoreSheetTable.addView(inflater.inflate(R.layout.scoresheet_separator, null));
					// isPlayerTurn is still true here, so the row is styled as a player move and
					// shows totals that already include this move.
					gameScoreSheetTable.addView(buildWordRow(move, isPlayerTurn, droidPoints, playerPoints));

                } else {

                    playerPoints += move.score;
                    finalMovePlayer = move;
                }

                isPlayerTurn = false;

            } else {

                if (droidWordsCopy.size() == 0) {

                    String message = "[Data Error] playerWords and droidWords cannot match in the " +
                                  "number and the order";
                    Log.e("CW_ScoreSheet", message);
                    CrashLogger.logMessage(1, "CW_ScoreSheet", message);
                    contentView = null;
                    return this;
                }

                Move move = (Move) droidWordsCopy.get(0);
                droidWordsCopy.remove(0);

                // Same handling for the droid side; its rows are built with isPlayerTurn false.
                if (move.moveKind != Move.MoveKind.FINAL) {
					
					droidPoints += move.score;

                    gameScoreSheetTable.addView(inflater.inflate(R.layout.scoresheet_separator, null));
                    gameScoreSheetTable.addView(buildWordRow(move, isPlayerTurn, droidPoints, playerPoints));

                } else {

					droidPoints += move.score;
                    finalMoveDroid = move;
                }

                isPlayerTurn = true;
            }
        }

        // The closing row appears only when both sides ended with a FINAL move; if just one did,
        // its score is already in the totals but no closing row is shown.
        if (finalMoveDroid != null && finalMovePlayer != null) {

            gameScoreSheetTable.addView(inflater.inflate(R.layout.scoresheet_separator, null));

            gameScoreSheetTable.addView(
                    buildGameEndRow(finalMoveDroid, finalMovePlayer, droidPoints, playerPoints,
					isMultiplayer, opponentName, playerName));
        }

        gameScoreSheetTable.addView(inflater.inflate(R.layout.scoresheet_separator, null));

        // A last row is added with an empty first field and, in multiplayer games, the two names.
        // It is then set INVISIBLE, so it keeps its space in the table layout but shows nothing.
        tableRow = (TableRow) inflater.inflate(R.layout.game_score_sheet_tablerow, null);
        firstField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_first_field_view_tab));
        secondField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_second_field_view_tab));
        thirdField = (TextView) tableRow.findViewWithTag(
                resources.getString(R.string.score_sheet_thired_field_view_tab));

        firstField.setText("");

		if (isMultiplayer) {
			secondField.setText(opponentName);
			thirdField.setText(playerName);
		}

        gameScoreSheetTable.addView(tableRow);

        tableRow.setVisibility(View.INVISIBLE);

        return this;
    }
}
