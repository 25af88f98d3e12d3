/*
 * Keeps a per-locale hardcoded list of short words and counts, in persistent storage, how often
 * the player has played each one. A listed word moves from the forbidden set to the allowed set
 * once its counter reaches REQUIRED_PLAYS_TO_ALLOW_WORDS, so getAllowedWords and getForbiddenWords
 * split the hardcoded list between them. recordPlayerWords raises the counters.
 */
package com.android.movegenerator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ForbiddenWordsManager {

  public static final String KEY_PLAYER_WORD_COUNTER_PREFS = "PLAYER_WORDS_PREFS";
  /**
   * With 2, a word such as "QI" stays forbidden after one play and becomes allowed after the
   * second.
   */
  private static final int REQUIRED_PLAYS_TO_ALLOW_WORDS = 2;
  private final String _langPrefix;
  private final HashSet<String> _forbiddenWords; 
  
  private final NativePersistenceWrapper _prefs;

  public ForbiddenWordsManager(NativePersistenceWrapper prefs,
      String locale) {
    _prefs = prefs;
    // Keys join this prefix with the uppercase word, e.g. locale "en_US" stores plays of QI under
    // "en_US_QI", keeping counters separate per locale.
    _langPrefix = locale + "_";
    // Only locales starting with "en" or "fr" get a list; any other locale yields an empty set, so
    // both getters return empty sets and nothing is recorded.
    if (locale.startsWith("en")) {
      String forbiddenWords[] = {"AA", "AB", "ABUT", "ADO", "ADS", "AE", "AG",
          "ANTE", "AQUA", "ARF", "AVOW", "AW", "AX", "AY", "BEN", "BIZ", "BOT",
          "CEE", "CIAO", "CUZ", "DAL", "DAN", "DEV", "DIN", "DINO", "DJIN",
          "DOJO", "DON", "EEEW", "EEW", "EF", "EH", "EINE", "EL", "ELS", "ER",
          "ETA", "ETUI", "EW", "EWE", "EXEC", "FA", "FAVA", "FOO", "FRO",
          "GEEZ", "GIT", "GOJI", "GRR", "HAHA", "HM", "INFO", "IOTA", "IXIA",
          "JEEZ", "JEFE", "JELL", "JO", "JOHN", "KA", "KEA", "KOI", "LEE",
          "LOO", "LOR", "LUX", "MED", "MEG", "MI", "MU", "NAH", "NIB", "NITE",
          "NU", "OFT", "OI", "OK", "OKA", "OUD", "OUTA", "OUZO", "OW", "OXO",
          "PA", "PEE", "PEG", "PI", "QAT", "QATS", "QI", "QIS", "QUA", "QUOD",
          "REC", "RES", "REX", "RHO", "RIA", "RUNE", "SAL", "SEC", "SER", "SH",
          "TAXA", "THO", "TI", "UH", "UT", "VAX", "VEE", "VEG", "VID", "VIVA",
          "VOX", "WAT", "WEE", "WHIZ", "XI", "XIS", "XU", "YE", "YER", "YO",
          "YUZU", "ZAX", "ZEBU", "ZEN", "ZETA", "ZIT", "ZITI"};
      _forbiddenWords = new HashSet<String>(Arrays.asList(forbiddenWords));
    } else if (locale.startsWith("fr")) {
      String forbiddenWords[] = { "AA", "ACE", "ALES", "ALU", "ANI", "API",
          "ARA", "AYS", "BE", "BEA", "BEY", "BI", "BYE", "CAB", "CAF", "COX",
          "DAL", "DAW", "DEO", "DIA", "DRY", "ECO", "ERG", "ETA", "ETAI",
          "EWE", "EXO", "FAQ", "GEX", "HEM", "HIA", "HIE", "IVE", "IXA", "IXE",
          "JAB", "JAM", "JAN", "JAR", "JAS", "KAN", "KAT", "KEA", "KEN", "KET",
          "KHI", "KIL", "KIP", "KOB", "KOI", "KOP", "KOT", "KRU", "KSI", "KWA",
          "KYU", "LAD", "LED", "LEK", "LESA", "LEZ", "MAX", "MIX", "MOX",
          "MUG", "MYE", "NAY", "NEY", "NIET", "OHM", "OKA", "OLA", "OUD",
          "OUT", "OVE", "OXO", "OYE", "PAT", "PHO", "QI", "QAT", "QIN", "RAY",
          "REA", "REE", "REG", "RHO", "RIA", "RYE", "SATE", "SAX", "SEP",
          "SKA", "SPI", "TAG", "UD", "UDS", "VAU", "VES", "WAD", "WAP", "WAX",
          "WUS", "YAK", "YAM", "YET", "YOD", "YUE", "ZEC", "ZEE", "ZEK",
          "ZIG", "ZIP", "ZOE", "ZUP" };
      _forbiddenWords = new HashSet<String>(Arrays.asList(forbiddenWords));
    } else {
      _forbiddenWords = new HashSet<String>(); // TODO - other langs
    }
  }

  public Set<String> getAllowedWords() {
    HashSet<String> allowed = new HashSet<String>();
    for (String word : _forbiddenWords) {
      // A word never recorded reads the default 0 plays and stays forbidden.
      int playTimes = _prefs.getInt(_langPrefix + word, 0);
      if (playTimes >= REQUIRED_PLAYS_TO_ALLOW_WORDS) {
        allowed.add(word);
      }
    }
    return allowed;
  }

  public Set<String> getForbiddenWords() {
    HashSet<String> allowed = new HashSet<String>();
    for (String word : _forbiddenWords) {
      int playTimes = _prefs.getInt(_langPrefix + word, 0);
      if (playTimes < REQUIRED_PLAYS_TO_ALLOW_WORDS) {
        allowed.add(word);
      }
    }
    return allowed;
  }

  /**
   * Returns the internal set itself, regardless of play counts.
   */
  public Set<String> getHardcodedForbiddenWords() {
    return _forbiddenWords;
  }

  /**
   * Words are uppercased with the English locale so they match the uppercase lists whatever the
   * player's casing or device locale; unlisted words are ignored. An exception is only printed,
   * and words after the failing one are not recorded.
   */
  public void recordPlayerWords(List<Word> words) {
    try {
      for (Word word : words) {
        if (_forbiddenWords.contains(word.word.toUpperCase(Locale.ENGLISH))) {
          String key = _langPrefix + word.word.toUpperCase(Locale.ENGLISH);
          int playCounter = _prefs.getInt(key, 0) + 1;
          _prefs.putInt(key, playCounter);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
