/*
 * Builds the styled text used in game messages, score-sheet rows, stats and share strings.
 * createBuilder joins the caller's string pieces in a fixed order for each Type with fixed
 * separators, computes character offsets from the piece lengths, and sets bold, italic, underline,
 * relative-size or color spans at those offsets. The caller must pass texts in the index order the
 * chosen Type reads; no length or null checks are made. Offsets only line up if each separator
 * appended to the text matches the lengths added in the offset arithmetic, so both must change
 * together.
 */
package com.quanerex.scrabble.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.quanerex.scrabble.classicwords.R;

import java.util.Locale;

/**
 * As Spannable Texts are used in several places in Scrabble,
 * they should be wrapped to easily:
 * -   ensure consistency between all the places the spannablebuilder is required to be the same,
 * -   and hide technical details
 */
public class SpannableBuilder {

    /**
     * Selects the layout in createBuilder and fixes how many texts it reads: 3 for
     * DROID_MOVE_RESULT, PLAYER_INVALIDE_WORD and SCORE_SHEET_NORMAL_ROW, 2 for
     * PLAYER_MOVE_RESULT, STATS_MANAGER_BEST_WORD and SHARE_LAST_MOVE_BEST_WORD, 6 for the
     * rack-left-letters variant, and 9 for SCORE_SHEET_GAME_END_ROW_WORD.
     */
    public enum Type {
        DROID_MOVE_RESULT,
        PLAYER_MOVE_RESULT,
        PLAYER_INVALIDE_WORD,
        DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS,
        SCORE_SHEET_NORMAL_ROW,
        SCORE_SHEET_GAME_END_ROW_WORD,
        STATS_MANAGER_BEST_WORD,
        SHARE_LAST_MOVE_BEST_WORD
    }


    /**
     * Returns a new builder whose spans all use SPAN_EXCLUSIVE_INCLUSIVE, so text inserted at the
     * end of a span takes on its style.
     */
    public static SpannableStringBuilder createBuilder(String[] texts, Type type) {
        StringBuilder text = new StringBuilder();
        SpannableStringBuilder builder = null;
        ResourceManager res = ResourceManager.getInstance();

        int i = 0;

        switch (type) {

            case DROID_MOVE_RESULT:

                String firstSentence = texts[0];
                final String droidWord = texts[1];
                String droidScore = texts[2];

                // The two-space pad is added to firstSentence itself so that its length is
                // directly the word's start offset.
                firstSentence += "  ";
                text.append(firstSentence)
                        .append(droidWord)
                        .append("  ")
                        .append("+")
                        .append(droidScore);

                // Example: "Droid played" plus the pad gives length 14, so word "CAT" is bold over
                // 14 to 17; skipping "  +" (3 chars) puts score "12" at 20 to 22, in "Droid played
                // CAT  +12".
                final int droidValidityAndScoreSpanStartIndex = firstSentence.length();
                final int droidValidityAndScoreSpanEndIndex = droidValidityAndScoreSpanStartIndex + droidWord.length();
                final int droidScoreSpanStartIndex = droidValidityAndScoreSpanEndIndex + "  +".length();
                final int droidScoreSpanEndIndex = droidScoreSpanStartIndex + droidScore.length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                builder.setSpan(new StyleSpan(Typeface.BOLD), droidValidityAndScoreSpanStartIndex, droidValidityAndScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), droidScoreSpanStartIndex, droidScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
            case PLAYER_MOVE_RESULT:

                String playerSentence = texts[0];
                String playerWord = texts[1];

                // Here the "  +" separator is attached to the sentence, so texts[1] follows the
                // plus sign and is the piece made bold; with "You scored", texts[1] "24" is bold
                // from 13 to 15.
                playerSentence += "  +";
                text.append(playerSentence)
                        .append(playerWord);

                final int playerValidityAndScoreSpanStartIndex = playerSentence.length();
                final int playerValidityAndScoreSpanEndIndex = playerValidityAndScoreSpanStartIndex + playerWord.length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                builder.setSpan(new StyleSpan(Typeface.BOLD), playerValidityAndScoreSpanStartIndex, playerValidityAndScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
            case PLAYER_INVALIDE_WORD:
                String invalideSentence = texts[0];
                String invalideWord = texts[1];
                String invalideSentence2 = texts[2];

                // The word gets two spaces on each side; only the word itself is bold.
                invalideSentence += "  ";
                invalideSentence2 = "  " + invalideSentence2;
                text.append(invalideSentence)
                        .append(invalideWord)
                        .append(invalideSentence2);

                final int invalideValidityAndScoreSpanStartIndex = invalideSentence.length();
                final int invalideValidityAndScoreSpanEndIndex = invalideValidityAndScoreSpanStartIndex + invalideWord.length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                builder.setSpan(new StyleSpan(Typeface.BOLD), invalideValidityAndScoreSpanStartIndex, invalideValidityAndScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
            case DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS:
                // A null texts[0] drops the droid result line: only the left-letters line is built
                // and all of it is bold, with the letters at 1.5x size. Otherwise only the droid
                // word and score are bold and the left-letters line is unstyled. texts[1] and
                // texts[2] are read and measured in both cases, so they must not be null.
                boolean isDroidInitiatedResult = texts[0] != null;
                String droidResultSentence = "";
                if (isDroidInitiatedResult) {
                    droidResultSentence = texts[0] + "  ";
                }
                String rackDroidWord = texts[1];
                String rackDroidScore = texts[2];
                String leftLettersInitialDescription = texts[3] + " ";
                String leftLetters = texts[4];
                String leftLettersFinalDescription = " " + texts[5];

                // Building texts to display
                if (isDroidInitiatedResult) {
                    text.append(droidResultSentence)
                            .append(rackDroidWord)
                            .append("  ")
                            .append("+")
                            .append(rackDroidScore)
                            .append("\n");
                }
                text.append(leftLettersInitialDescription)
                        .append(leftLetters)
                        .append(leftLettersFinalDescription);

                // Spans
                final int spanValidityAndScoreSpanStartIndex = droidResultSentence.length();
                final int spanValidityAndScoreSpanEndIndex = spanValidityAndScoreSpanStartIndex + rackDroidWord.length();

                final int spanScoreSpanStartIndex = spanValidityAndScoreSpanEndIndex + "  +".length();
                final int spanScoreSpanEndIndex = spanScoreSpanStartIndex + rackDroidScore.length();

                // The left letters part starts after the droid result line, if any
                int spanInitialStartIndex = 0;
                if (isDroidInitiatedResult) {
                    // The +1 skips the newline ending the droid line; for "Droid played  CAT  +12"
                    // the left-letters part starts at 23.
                    spanInitialStartIndex = spanScoreSpanEndIndex + 1;
                }
                // Without a droid line and texts[3] "Left:", the description is "Left: " (6), so
                // letters "AB" are enlarged over 6 to 8 and the whole line is bold.
                final int spanInitialEndIndex = spanInitialStartIndex + leftLettersInitialDescription.length() + leftLetters.length() + leftLettersFinalDescription.length();

                // Left Letters Index
                final int spanLeftLettersStartIndex = spanInitialStartIndex + leftLettersInitialDescription.length();
                final int spanLeftLettersEndIndex = spanLeftLettersStartIndex + leftLetters.length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                // SpannableStringBuilder
                if (isDroidInitiatedResult) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), spanValidityAndScoreSpanStartIndex, spanValidityAndScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), spanScoreSpanStartIndex, spanScoreSpanEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), spanInitialStartIndex, spanInitialEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(1.5f), spanLeftLettersStartIndex, spanLeftLettersEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                break;
            case SCORE_SHEET_NORMAL_ROW:
                String spanText = texts[0]; // 5. - Player -
                String spanBold = texts[1]; // 52
                String spanText2 = texts[2];

                // Only the middle piece is bold; the first and last pieces are plain.
                text.append(spanText)
                        .append(spanBold)
                        .append(spanText2);

                final int spanBoldStartIndex = spanText.length();
                final int spanBoldEndIndex = spanBoldStartIndex + spanBold.length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                builder.setSpan(new StyleSpan(Typeface.BOLD), spanBoldStartIndex, spanBoldEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
            case SCORE_SHEET_GAME_END_ROW_WORD:
                // Builds four lines: sentence, player line, droid line, then both best words on
                // the last line, separated by four spaces.
                String playerWordSentence = texts[0] + "\n"; // 11. Droid played ...
                String player = texts[1] + " " + texts[2] + "\n"; // - Player -
                String droid = texts[3] + " " + texts[4] + "\n"; // - Droid -
                String playerBestWord = texts[5] + " " + texts[6]; // 52
                String droidBestWord = texts[7] + " " + texts[8]; // 30
                String separationText = "    "; // used to separate playerBestWord from droidBestWord

                text.append(playerWordSentence)
                        .append(player)
                        .append(droid)
                        .append(playerBestWord)
                        .append(separationText)
                        .append(droidBestWord);

                // The player's best word starts after the three newline-terminated lines, whose
                // newlines are counted in their lengths.
                final int playerStartIndex = playerWordSentence.length() + player.length() + droid.length();
                final int playerEndIndex = playerStartIndex + playerBestWord.length();

                final int droidStartIndex = playerEndIndex + separationText.length();
                final int droidEndIndex = droidStartIndex + droidBestWord.length();

                // The +1 skips the space between label and value, so only texts[6] is bold while
                // the whole "label value" pair is colored; with texts[5] "Best:" and texts[6]
                // "52", the color covers 8 chars from playerStartIndex and bold covers the 2 from
                // playerStartIndex + 6.
                final int playerBoldStartIndex = playerStartIndex + (texts[5].length()) + 1;
                final int playerBoldEndIndex = playerBoldStartIndex + texts[6].length();

                final int droidBoldStartIndex = droidStartIndex + (texts[7].length()) + 1;
                final int droidBoldEndIndex = droidBoldStartIndex + texts[8].length();

                // Builder
                builder = new SpannableStringBuilder(text.toString());
                // ForegroundColorSpan
                builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.score_sheet_player_color)), playerStartIndex, playerEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(res.getColor(R.color.score_sheet_droid_color)), droidStartIndex, droidEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // SpannableStringBuilder
                builder.setSpan(new StyleSpan(Typeface.BOLD), playerBoldStartIndex, playerBoldEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), droidBoldStartIndex, droidBoldEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                break;
            case STATS_MANAGER_BEST_WORD: {
                // Shows the word uppercased in parentheses after texts[0]; letters lowercase in
                // the original word are italic and underlined.
                String bestWordScoreSentence = texts[0] + " ("; // Best word: (56)
                String word = texts[1]; // wORD
                String wordUpperCase = word.toUpperCase(Locale.ENGLISH); // WORD
                String concatenatedText = bestWordScoreSentence + wordUpperCase + ")";

                // Offsets assume toUpperCase keeps the word's length, so index i of word maps to
                // spanStartIndex + i; with "Best word: (" (12) and "wORD", only the W at 12 is
                // styled.
                final int spanStartIndex = bestWordScoreSentence.length();

                // Builder
                builder = new SpannableStringBuilder(concatenatedText);
                // Underlined & Italic Char detected in the word
                for (i = 0; i < word.length(); i++) {
                    char c = word.charAt(i);
                    if (Character.isLowerCase(c)) {
                        builder.setSpan(new StyleSpan(Typeface.ITALIC), spanStartIndex + i, spanStartIndex + i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(new UnderlineSpan(), spanStartIndex + i, spanStartIndex + i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                break;
            }
            case SHARE_LAST_MOVE_BEST_WORD: {
                // The word starts the text at offset 0, so the loop index is directly the span
                // offset; the score follows in parentheses and is never styled.
                String word = texts[0]; // wORD
                String score = texts[1]; // 65
                String wordUpperCase = word.toUpperCase(Locale.ENGLISH); // WORD
                String concatenatedText = wordUpperCase + " (" + score + ")";

                // Builder
                builder = new SpannableStringBuilder(concatenatedText);
                // Underlined & Italic Char detected in the word
                for (i = 0; i < word.length(); i++) {
                    char c = word.charAt(i);
                    if (Character.isLowerCase(c)) {
                        builder.setSpan(new StyleSpan(Typeface.ITALIC), i, i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(new UnderlineSpan(), i, i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }

                break;
            }
        }

        return builder;
    }

}
