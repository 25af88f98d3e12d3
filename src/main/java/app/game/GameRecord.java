/*
 * Stores one game's statistics as a Realm object keyed by the int field completeDateOffset, which
 * callers reach as the game id. Each getter reads through a realmGet$ accessor, each setter
 * assigns its field directly, and each setXxxValue method only forwards to setXxx. All three
 * constructors run the proxy check first and then set the same title. The wrapper-typed fields
 * (Boolean, Byte, Integer, Long) can hold null, while the int fields default to 0.
 */
package app.game;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class GameRecord extends RealmObject {
    /**
     * Primary key; setGameId writes it and getGameIdValue reads it back, so the game id is stored
     * under this name.
     */
    @PrimaryKey
    private int completeDateOffset;
    private int score;
    private String player1;
    private String player2;
    /**
     * Nullable; the stats code counts a game as won only when won is Boolean.TRUE, so null counts
     * as not won.
     */
    private Boolean startedFirst;
    private Boolean won;
    /**
     * Byte counts hold at most 127, and callers that unbox them need them non-null.
     */
    private Byte moves;
    private Byte bingos;
    private Integer bestMoveScore;
    private String bestMoveWord;
    private Long date;
    private int lastScore;
    private int bonus;
    private int turns;
    private int round;
    /**
     * Never copied from another record; it changes after construction only through setTitle.
     */
    private String title;

    /**
     * Realm needs a public no-argument constructor; here the key stays 0 until setGameId is
     * called.
     */
    public GameRecord() {
        // realm$injectObjectContext() runs only when this instance is also a RealmObjectProxy. Every constructor repeats this check
        // before setting any field.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every new record gets this title. It is read back through realmGet$title().
        this.setTitle("Game Record");
    }

    /**
     * Sets only the key and title; the other int fields stay 0 and the wrapper fields stay null.
     */
    public GameRecord(int gameId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setTitle("Game Record");
        this.setGameId(gameId);
    }

    /**
     * Copies every field of gr except title, which gets the fixed default; gr must be non-null,
     * and null wrapper values in gr stay null here.
     */
    public GameRecord(GameRecord gr) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setTitle("Game Record");
        this.setGameId(gr.getGameIdValue());
        this.setScore(gr.getScore());
        this.setPlayer1(gr.getPlayer1Value());
        this.setPlayer2(gr.getPlayer2Value());
        this.setStartedFirst(gr.getStartedFirst());
        this.setWon(gr.getWon());
        this.setMoves(gr.getMoves());
        this.setBingos(gr.getBingos());
        this.setBestMoveScore(gr.getBestMoveScore());
        this.setBestMoveWord(gr.getBestMoveWord());
        this.setDate(gr.getDateValue());
        this.setLastScore(gr.getLastScore());
        this.setBonus(gr.getBonusValue());
        this.setTurns(gr.getTurns());
        this.setRound(gr.getRoundValue());
   }

    /**
     * Getters return whatever the realmGet$ accessors return, so a null wrapper field comes back
     * as null.
     */
    public String getBestMoveWord() {
        return realmGet$bestMoveWord();
    }

    public Integer getBestMoveScore() {
        return realmGet$bestMoveScore();
    }

    public Boolean getStartedFirst() {
        return realmGet$startedFirst();
    }

    public Byte getMoves() {
        return realmGet$moves();
    }

    public Byte getBingos() {
        return realmGet$bingos();
    }

    public int getScore() {
        return realmGet$score();
    }

    public Boolean getWon() {
        return realmGet$won();
    }

    public int getTurns() { return realmGet$turns(); }

    public int getLastScore() { return realmGet$lastScore(); }

    public Long getDateValue() { return realmGet$date(); }

    /**
     * Like every xxxValue setter, this only forwards to the plain setter of the same field.
     */
    public void setDateValue(Long date) { setDate(date); }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getGameIdValue() { return realmGet$completeDateOffset(); }

    public int getRoundValue() { return realmGet$round(); }

    public void setGameId(int gameId) {
        this.completeDateOffset = gameId;
    }

    public void setRoundValue(int round) { setRound(round); }

    public void setRound(int round) { this.round = round; }

    public String getPlayer1Value() { return realmGet$player1(); }

    public void setPlayer1Value(String player) { setPlayer1(player); }

    public void setPlayer1(String player) {
        this.player1 = player;
    }

    public String getPlayer2Value() { return realmGet$player2(); }

    public void setPlayer2Value(String player) { setPlayer2(player); }

    public void setPlayer2(String player) {
        this.player2 = player;
    }

    public int getBonusValue() { return realmGet$bonus(); }

    public void setBonusValue(int bonus) { setBonus(bonus); }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBestMoveWordValue(String bestMoveWord) { setBestMoveWord(bestMoveWord); }

    public void setBestMoveWord(String bestMoveWord) {
        this.bestMoveWord = bestMoveWord;
    }

    public void setBestMoveScoreValue(Integer bestMoveScore) { setBestMoveScore(bestMoveScore); }

    public void setBestMoveScore(Integer bestMoveScore) {
        this.bestMoveScore = bestMoveScore;
    }

    public void setStartedFirstValue(Boolean startedFirst) { setStartedFirst(startedFirst); }

    public void setStartedFirst(Boolean startedFirst) {
        this.startedFirst = startedFirst;
    }

    public void setMovesValue(Byte moves) { setMoves(moves); }

    public void setMoves(Byte moves) {
        this.moves = moves;
    }

    public void setBingosValue(Byte bingos) { setBingos(bingos); }

    public void setBingos(Byte bingos) {
        this.bingos = bingos;
    }

    public void setScoreValue(int score) { setScore(score); }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWonValue(Boolean won) { setWon(won); }

    public void setWon(Boolean won) {
        this.won = won;
    }

    public void setTurnsValue(int turns) { setTurns(turns); }

    public void setTurns(int turns) { this.turns = turns; }

    public void setLastScoreValue(int lastScore) { setLastScore(lastScore); }

    public void setLastScore(int lastScore) { this.lastScore = lastScore; }

    /**
     * Each realmGet$ accessor returns its field exactly as stored; all the public getters read
     * through them.
     */
    public int realmGet$lastScore() {
        return lastScore;
    }

    public Boolean realmGet$won() {
        return won;
    }

    public int realmGet$score() {
        return score;
    }

    public int realmGet$completeDateOffset() {
        return completeDateOffset;
    }

    public String realmGet$bestMoveWord() {
        return bestMoveWord;
    }

    public Long realmGet$date() { return date; }

    public Byte realmGet$bingos() {
        return bingos;
    }

    public Integer realmGet$bestMoveScore() {
        return bestMoveScore;
    }

    public int realmGet$bonus() {
        return bonus;
    }

    public String realmGet$player2() {
        return player2;
    }

    public int realmGet$round() {
        return round;
    }

    public int realmGet$turns() {
        return turns;
    }

    public Byte realmGet$moves() {
        return moves;
    }

    /**
     * The class has no getTitle, so this is the only way to read the title.
     */
    public String realmGet$title() {
        return title;
    }

    public Boolean realmGet$startedFirst() {
        return startedFirst;
    }

    public String realmGet$player1() {
        return player1;
    }

}
