/*
 * Realm model for one finished game. It holds the player's score, best word and that word's score,
 * move and bingo counts, who played first and who won, the dictionary file and droid level, and
 * the completion time along with separate year, month, week and day fields. Callers fill an
 * instance through the setters and read it through the getters, and the copy constructor
 * duplicates another record. completeDateOffset is the primary key, and since it has no setter it
 * can only be given through a constructor.
 */
package com.quanerex.scrabble.util.gamehistory;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class GameRecord extends RealmObject {


    /**
     * Realm primary key: each stored record needs a distinct value, and the no-argument
     * constructor leaves it at 0.
     */
    @PrimaryKey
    private int completeDateOffset;

    private String name;


    @Required
    private String playerBestWord;
    @Required
    private Integer playerBestWordScore;
    @Required
    private Boolean playerFirst;
    @Required
    private Boolean playerWin;
    @Required
    private Byte playerMoveCount;
    @Required
    private Byte playerNbBingos;
    /**
     * Indexed to speed up Realm queries on the score.
     */
    @Index
    private int playerScore;
    @Required
    private String dictionaryFileName;
    @Required
    private String droidLevel;

    private int  year;

    private int  month;

    private int  week;

    private int  day;

    /**
     * completeDate must be set before the record is written. year, month, week and day are plain
     * ints set on their own and are not derived from it here.
     */
    @Required
    private Long completeDate;

    public GameRecord () {
        // Every constructor sets the name to this same fixed text.
        name = "Game Record";
    }

    public GameRecord(int completeDateOffset) {
        name = "Game Record";
        this.completeDateOffset = completeDateOffset;
    }

    /**
     * Copies all fields of another record into this instance.
      */
    public GameRecord(GameRecord model) {
        // The model's name is not copied: the copy gets the fixed default even if the model was
        // renamed.
        name = "Game Record";
        this.completeDateOffset = model.getCompleteDateOffset();
        this.playerScore = model.getPlayerScore();
        this.dictionaryFileName = model.getDictionaryFileName();
        this.droidLevel = model.getDroidLevel();
        this.playerFirst = model.getPlayerFirst();
        this.playerWin = model.getPlayerWin();
        this.playerMoveCount = model.getPlayerMoveCount();
        this.playerNbBingos = model.getPlayerNbBingos();
        this.playerBestWordScore = model.getPlayerBestWordScore();
        this.playerBestWord = model.getPlayerBestWord();
        this.completeDate = model.getCompleteDate();
        this.year = model.getYear();
        this.month = model.getMonth();
        this.week = model.getWeek();
        this.day = model.getDay();


    }

    public Long getCompleteDate() {
        return completeDate;
    }

    public int getCompleteDateOffset() {
        return completeDateOffset;
    }

    public int getDay() {
        return day;
    }

    public String getDictionaryFileName() {
        return dictionaryFileName;
    }

    public String getDroidLevel() {
        return droidLevel;
    }

    public int getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getPlayerBestWord() {
        return playerBestWord;
    }

    public Integer getPlayerBestWordScore() {
        return playerBestWordScore;
    }

    public Boolean getPlayerFirst() {
        return playerFirst;
    }

    public Byte getPlayerMoveCount() {
        return playerMoveCount;
    }

    public Byte getPlayerNbBingos() {
        return playerNbBingos;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public Boolean getPlayerWin() {
        return playerWin;
    }

    public int getWeek() {
        return week;
    }

    public int getYear() {
        return year;
    }

    public void setCompleteDate(Long completeDate) {
        this.completeDate = completeDate;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDictionaryFileName(String dictionaryFileName) {
        this.dictionaryFileName = dictionaryFileName;
    }

    public void setDroidLevel(String droidLevel) {
        this.droidLevel = droidLevel;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayerBestWord(String playerBestWord) {
        this.playerBestWord = playerBestWord;
    }

    public void setPlayerBestWordScore(Integer playerBestWordScore) {
        this.playerBestWordScore = playerBestWordScore;
    }

    public void setPlayerFirst(Boolean playerFirst) {
        this.playerFirst = playerFirst;
    }

    public void setPlayerMoveCount(Byte playerMoveCount) {
        this.playerMoveCount = playerMoveCount;
    }

    public void setPlayerNbBingos(Byte playerNbBingos) {
        this.playerNbBingos = playerNbBingos;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }

    public void setPlayerWin(Boolean playerWin) {
        this.playerWin = playerWin;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
