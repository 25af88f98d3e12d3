package app.support;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.quanerex.scrabble.classicwords.R;

import java.util.Locale;

/**
 * Builds SpannableStringBuilder messages from formatted string arrays.
 */
public abstract class MessageSpans {
    public enum MessageType {
        DROID_MOVE_RESULT,
        PLAYER_MOVE_RESULT,
        PLAYER_INVALIDE_WORD,
        PLAYER_INVALID_WORD_IN_LANGUAGE,
        DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS,
        SCORE_SHEET_NORMAL_ROW,
        SCORE_SHEET_GAME_END_ROW_WORD,
        STATS_MANAGER_BEST_WORD,
        SHARE_LAST_MOVE_BEST_WORD
    }

    /**
     * @param formattedMessages parts of the message, depending on the message type
     * @return styled message for the given message type, or null for an unknown type
     */
    public static SpannableStringBuilder build(String[] formattedMessages, MessageType messageType) {
        // Only SCORE_SHEET_GAME_END_ROW_WORD uses it.
        ResourceHelper resourceHelper = ResourceHelper.getInstance();
        SpannableStringBuilder spannableMessage;
        int scoreIndex;
        int wordScoreEndIndex;
        String str;
        // Each case needs at least the entries it reads. A short array throws
        // ArrayIndexOutOfBoundsException, and a null entry whose length is taken throws
        // NullPointerException. A null messageType also throws.
        switch (messageType) {
            case DROID_MOVE_RESULT:
                str = formattedMessages[0] +
                        "  " +
                        formattedMessages[1] +
                        "  +" +
                        formattedMessages[2];
                // Offsets follow the separators: two spaces before the word, then two spaces and a
                // plus sign before the points. Example: "AI", "CAT", "12" give "AI  CAT  +12",
                // with the word bold at 4..7 and the points at 10..12.
                scoreIndex = formattedMessages[0].length() + 2;
                // 3 is the length of "  +".
                wordScoreEndIndex = scoreIndex + formattedMessages[1].length() + 3;
                spannableMessage = new SpannableStringBuilder(str);
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        scoreIndex, // Start of the span (inclusive)
                        scoreIndex + formattedMessages[1].length(), // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        wordScoreEndIndex, // Start of the span (inclusive)
                        wordScoreEndIndex + formattedMessages[2].length(), // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                return spannableMessage;
            case PLAYER_MOVE_RESULT:
                str = formattedMessages[0] +
                        "  +" +
                        formattedMessages[1];
                // 3 is the length of "  +". Example: "CAT", "9" give "CAT  +9", with "9" bold at
                // 6..7.
                scoreIndex = formattedMessages[0].length() + 3;
                wordScoreEndIndex = scoreIndex + formattedMessages[1].length();
                spannableMessage = new SpannableStringBuilder(str);
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        scoreIndex, // Start of the span (inclusive)
                        wordScoreEndIndex, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                return spannableMessage;

            // The first line is only shown when formattedMessages[0] is set
            case DROID_MOVE_RESULT_WITH_DROID_RACK_LEFT_LETTERS:

                String playerRaw = formattedMessages[1] +
                        "  +" +
                        formattedMessages[2];

                // Entries 1 and 2 are still read for their lengths when entry 0 is null, so both
                // must be set.
                boolean displayDroidScore = formattedMessages[0] != null;

                String playerScore = "";
                if (displayDroidScore) {
                    playerScore = formattedMessages[0] +
                            "  ";
                }

                String playerWord = formattedMessages[1];
                String playerPoint = formattedMessages[2];
                String droidWordScore = formattedMessages[3] + " ";
                String droidPoint = formattedMessages[4];
                String networkInfo = " " + formattedMessages[5];

                str = displayDroidScore ?
                        playerScore + playerRaw + "\n" + droidWordScore + droidPoint + networkInfo :
                        droidWordScore + droidPoint + networkInfo;

                // With entry 0 the text has two lines, and only the first line's word and points
                // are bold. Without it there is one line, all bold, with the points 1.5 times
                // larger.
                int syntaxIndex = displayDroidScore ? playerScore.length() : 0;
                int playerWordEndIndex = syntaxIndex + playerWord.length();
                // scoreIndex is the end of the first line. Example: "Bot 10", "CAT", "9" give "Bot
                // 10  CAT  +9\n...". The word is bold at 8..11, the points at 14..15, and the
                // newline sits at 15.
                scoreIndex = playerWordEndIndex + 3 + playerPoint.length();

                // Without entry 0, scoreIndex is unused and the single line starts at 0.
                int droidSyntaxIndex = displayDroidScore ?
                        scoreIndex + 1 :
                        syntaxIndex;

                // Equals the full text length when entry 0 is null.
                wordScoreEndIndex = droidSyntaxIndex + droidWordScore.length() + droidPoint.length() + networkInfo.length();

                spannableMessage = new SpannableStringBuilder(str);

                if (displayDroidScore) {
                    spannableMessage.setSpan(
                            new StyleSpan(Typeface.BOLD), // Span to add
                            syntaxIndex, // Start of the span (inclusive)
                            playerWordEndIndex, // End of the span (exclusive)
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                    spannableMessage.setSpan(
                            new StyleSpan(Typeface.BOLD), // Span to add
                            playerWordEndIndex + 3, // Start of the span (inclusive)
                            scoreIndex, // End of the span (exclusive)
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//Extend the span when text is added at its end
                } else {
                    spannableMessage.setSpan(
                            new StyleSpan(Typeface.BOLD), // Span to add
                            droidSyntaxIndex, // Start of the span (inclusive)
                            wordScoreEndIndex, // End of the span (exclusive)
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//Extend the span when text is added at its end
                    spannableMessage.setSpan(
                            new RelativeSizeSpan(1.5f),
                            droidSyntaxIndex + droidWordScore.length(),
                            droidSyntaxIndex + droidWordScore.length() + droidPoint.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//Extend the span when text is added at its end
                }

                return spannableMessage;
            case SCORE_SHEET_NORMAL_ROW:
                // Entries are joined with no separator; only entry 1 is bold.
                str = formattedMessages[0] +
                        formattedMessages[1] +
                        formattedMessages[2];
                spannableMessage = new SpannableStringBuilder(str);
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        formattedMessages[0].length(), // Start of the span (inclusive)
                        formattedMessages[0].length() + formattedMessages[1].length(), // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                return spannableMessage;
            case PLAYER_INVALID_WORD_IN_LANGUAGE:
                // Entry 0 is the template. Each placeholder is searched again after the previous
                // replacement, so shifted offsets are handled. Only the first occurrence of each
                // is replaced.
                spannableMessage = new SpannableStringBuilder(formattedMessages[0]);
                replacePlaceholder(spannableMessage, "%1$s", formattedMessages[1]);
                replacePlaceholder(spannableMessage, "%2$s", formattedMessages[2]);
                return spannableMessage;
                case SCORE_SHEET_GAME_END_ROW_WORD:
                str = formattedMessages[0] + "\n" +
                        formattedMessages[1] + " " + formattedMessages[2] + "\n" +
                        formattedMessages[3] + " " + formattedMessages[4] + "\n"
                        + formattedMessages[5] + " " + formattedMessages[6] +
                        "    " + formattedMessages[7] + " " + formattedMessages[8];

                // three line breaks and two spaces precede the player part
                int gameEndPlayerRackIndex = formattedMessages[0].length() + formattedMessages[1].length() + formattedMessages[2].length() + formattedMessages[3].length() + formattedMessages[4].length() + 5;
                // Example: "T", "a", "b", "c", "d", "P", "5", "D", "7" give "T\na b\nc d\nP 5    D
                // 7". The player part is coloured at 10..13 with "5" bold at 12..13, and the droid
                // part at 17..20 with "7" bold at 19..20.
                int gameEndPlayerPointIndex = gameEndPlayerRackIndex + formattedMessages[5].length() + 1 + formattedMessages[6].length();
                // The four spaces between the player and droid parts take no colour.
                int gameEndDroidRackIndex = gameEndPlayerPointIndex + "    ".length();
                int gameEndDroidPointIndex = gameEndDroidRackIndex + formattedMessages[7].length() + 1 + formattedMessages[8].length();

                // Point offsets skip the rack text and its single space.
                int playerRackPointIndex = gameEndPlayerRackIndex + formattedMessages[5].length() + 1;
                int playerPointPointIndex = playerRackPointIndex + formattedMessages[6].length();
                int droidRackPointIndex = gameEndDroidRackIndex + formattedMessages[7].length() + 1;
                int droidPointIndex = droidRackPointIndex + formattedMessages[8].length();

                spannableMessage = new SpannableStringBuilder(str);
                spannableMessage.setSpan(
                        new ForegroundColorSpan(resourceHelper.getColor(R.color.score_sheet_player_color)),
                        gameEndPlayerRackIndex,
                        gameEndPlayerPointIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableMessage.setSpan(
                        new ForegroundColorSpan(resourceHelper.getColor(R.color.score_sheet_droid_color)),
                        gameEndDroidRackIndex,
                        gameEndDroidPointIndex,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        playerRackPointIndex, // Start of the span (inclusive)
                        playerPointPointIndex, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        droidRackPointIndex, // Start of the span (inclusive)
                        droidPointIndex, // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                return spannableMessage;

            case STATS_MANAGER_BEST_WORD:

                // Offsets into the uppercased word assume toUpperCase keeps the length of entry 1.
                // A character that expands when uppercased shifts every later mark.
                String gameEndPlayerPruWord = formattedMessages[0]
                        + " " + "(" + formattedMessages[1].toUpperCase(Locale.ENGLISH) + ")";

                spannableMessage = new SpannableStringBuilder(gameEndPlayerPruWord);

                // Each lowercase letter of entry 1 is italic and underlined in the uppercased
                // copy, offset by entry 0 plus " (". Example: "Best", "QuIz" give "Best (QUIZ)"
                // with U and Z marked at 7 and 9.
                for (int i = 0; i < formattedMessages[1].length(); i++) {
                    if (Character.isLowerCase(formattedMessages[1].charAt(i))) {
                        spannableMessage.setSpan(
                                new StyleSpan(Typeface.ITALIC), // Span to add
                                formattedMessages[0].length()
                                        + " (".length()
                                        + i, // Start of the span (inclusive)
                                formattedMessages[0].length()
                                        + " (".length()
                                        + i + 1, // End of the span (exclusive)
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                        spannableMessage.setSpan(
                                new UnderlineSpan(),// span to add
                                formattedMessages[0].length()
                                        + " (".length()
                                        + i, // Start of the span (inclusive)
                                formattedMessages[0].length()
                                        + " (".length()
                                        + i + 1, // End of the span (exclusive)
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                    }
                }

                return spannableMessage;


            case PLAYER_INVALIDE_WORD:
                String invalidWordMessage = formattedMessages[0] +
                        "  " +
                        formattedMessages[1] +
                        "  " +
                        formattedMessages[2];
                spannableMessage = new SpannableStringBuilder(invalidWordMessage);
                // Entry 1 sits between two double spaces and is the only bold part.
                spannableMessage.setSpan(
                        new StyleSpan(Typeface.BOLD), // Span to add
                        formattedMessages[0].length() + 2, // Start of the span (inclusive)
                        formattedMessages[0].length() + 2 + formattedMessages[1].length(), // End of the span (exclusive)
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                return spannableMessage;

            // Same marking as STATS_MANAGER_BEST_WORD, but the word comes first, so offsets start
            // at 0. The points in brackets stay plain.
            case SHARE_LAST_MOVE_BEST_WORD:
                String highestSingleMoveMessage = formattedMessages[0].toUpperCase(Locale.ENGLISH) + " (" + formattedMessages[1] + ")";
                spannableMessage = new SpannableStringBuilder(highestSingleMoveMessage);
                for (int i = 0; i < formattedMessages[0].length(); i++) {
                    if (Character.isLowerCase(formattedMessages[0].charAt(i))) {
                        spannableMessage.setSpan(
                                new StyleSpan(Typeface.ITALIC), // Span to add
                                i, // Start of the span (inclusive)
                                i + 1, // End of the span (exclusive)
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                        spannableMessage.setSpan(
                                new UnderlineSpan(),// span to add
                                i, // Start of the span (inclusive)
                                i + 1, // End of the span (exclusive)
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Extend the span when text is added at its end
                    }
                }
                return spannableMessage;
        }
        // Reached only by an enum constant without a case above; every current constant returns
        // earlier.
        return null;
    }

    /**
     * Replaces the first occurrence of placeholder with value and makes it bold. A missing
     * placeholder or a null value is recorded as an error and leaves the text unchanged.
     */
    private static void replacePlaceholder(SpannableStringBuilder ssb, String placeholder, String value) {
        int startIndex = ssb.toString().indexOf(placeholder);
        if (startIndex >= 0 && value != null) {
            ssb.replace(startIndex, startIndex + placeholder.length(), value);
            // EXCLUSIVE_EXCLUSIVE keeps the bold from growing when a later replacement lands right
            // next to this value.
            ssb.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    startIndex, startIndex + value.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            CrashLogger.recordError(new IllegalArgumentException("Cannot insert " + placeholder + " in: " + ssb));
        }
    }
}
