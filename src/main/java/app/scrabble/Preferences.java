package app.scrabble;

/**
 * Abstraction for key-value preference storage.
 * Replaces Android SharedPreferences to decouple engine from platform APIs.
 */
public interface Preferences {
	/**
	 * Getters take the value to use when key has nothing stored.
	 */
	boolean getBoolean(String key, boolean defaultValue);
	int getInt(String key, int defaultValue);
	void putBoolean(String key, boolean value);
	void putInt(String key, int value);
}
