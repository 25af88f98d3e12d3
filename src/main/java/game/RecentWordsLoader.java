/*
 * Reads finished games from a local Realm, newest first, and turns each into a DictionaryConfig,
 * using player1Value as the dictionary id and player2Value as a difficulty name.
 */
package game;

import android.content.Context;

import com.quanerex.scrabble.classicwords.R;

import app.game.GameRecord;
import app.scrabble.ComputerPlayer;
import app.support.CrashLogger;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public abstract class RecentWordsLoader {
    /**
     * Exact, case-sensitive match against ComputerPlayer.Difficulty names; null or an unknown name
     * gives -1.
     */
    static int levelOrdinal(String levelName) {
        for (ComputerPlayer.Difficulty difficulty : ComputerPlayer.Difficulty.values()) {
            if (difficulty.name().equals(levelName)) return difficulty.ordinal();
        }
        return -1;
    }

    /**
     * Up to 100 finished games, newest completeDateOffset first. On any Exception or Error, whatever was
     * gathered so far is returned. The Realm is always closed.
     */
    public static List loadRecentGames(Context context) {
        List recentGames = new ArrayList();
        Realm realm = null;
        try {
            realm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name(context.getString(R.string.realm_local_device_only_name)).build());
            RealmResults results = realm.where(GameRecord.class)
                    .sort("completeDateOffset", Sort.DESCENDING).findAll();
            // Null entries are skipped and do not count toward the limit.
            for (int i = 0; i < results.size() && recentGames.size() < 100; i++) {
                GameRecord game = (GameRecord) results.get(i);
                if (game != null) {
                    Byte moves = game.getMoves();
                    // A null won counts as a loss, and moves are clamped so a null or negative
                    // byte gives 0: a stored -3 becomes 0.
                    recentGames.add(DictionaryConfig.create(game.getPlayer1Value(),
                            levelOrdinal(game.getPlayer2Value()),
                            Boolean.TRUE.equals(game.getWon()),
                            game.getScore(),
                            moves != null ? Math.max(0, moves.byteValue()) : 0));
                }
            }
        } catch (Exception | Error e) {
            CrashLogger.recordError(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return recentGames;
    }
}
