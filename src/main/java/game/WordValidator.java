/*
 * Wraps a DAWG move generator, built from the dictionary asset for one index with that language's
 * generator config, and uses it as the word filter for WrongWordTracker.
 */
package game;

import android.content.Context;

import com.android.movegenerator.DawgMoveGenerator;
import com.quanerex.scrabble.classicwords.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwords.GameActivity;

import app.support.CrashLogger;

import java.io.InputStream;

public final class WordValidator implements WrongWordTracker.WordFilter {
    private final DawgMoveGenerator generator;

    private WordValidator(DawgMoveGenerator generator) {
        this.generator = generator;
    }

    /**
     * Returns null instead of throwing when the asset is missing, the index is out of range or
     * memory runs out, after recording the error; the asset stream is closed once construction
     * finishes.
     */
    public static WordValidator create(Context context, int dictionaryIndex) {
        try (InputStream input = context.getAssets()
                .open(DictionarySpinnerAdapter.dictionaryAssets[dictionaryIndex])) {
            return new WordValidator(new DawgMoveGenerator(input,
                    GameActivity.generatorConfigFor(DictionarySpinnerAdapter.dictionaryLanguages[dictionaryIndex])));
        } catch (Exception | OutOfMemoryError e) {
            CrashLogger.recordError(e);
            return null;
        }
    }

    @Override
    public boolean test(String word) {
        // A runtime exception from the generator counts as an invalid word.
        try {
            return generator.isValidWord(word);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
