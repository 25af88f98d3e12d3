package app.scrabble;

import java.util.ArrayList;

/**
 * Utility class for converting between character strings and List collections.
 * Provides string manipulation helpers for the Scrabble engine.
 */
public abstract class StringChars {

	/**
	 * Concatenate a list of character objects into a single string
	 * @param list List containing Character objects
	 * @return Concatenated string
	 */
	public static String join(ArrayList list) {
		String str="";
		for (Object l: list) {
		    // Every element must be a Character; an empty list gives "".
		    str += (Character)l;
		}
		return str;
	}

	/**
	 * Convert a string to a list of character objects
	 * @param str Input string
	 * @return whole thing as character objects, with one object per char
	 */
	public static ArrayList toList(String str) {
		ArrayList list = new ArrayList();
		for (int i=0;i<str.length();i++) {
			Character c = Character.valueOf(str.charAt(i));
			list.add(c);
		}
		return list;
	}

	/**
	 * Remove a group of characters from a string, one occurrence per given character
	 * @param str Input string
	 * @param toRemove Characters to remove
	 * @return Resulting string
	 */
	public static String removeChars(String str, String toRemove) {
		for (int i=0;i<toRemove.length();i++) {
			// One removal per character of toRemove, so repeated characters remove repeated copies:
			// ("AABC","AA") gives "BC". Characters not found are skipped.
			str = removeChar(str,toRemove.charAt(i));
		}
		return str;
	}

	/**
	 * Remove the first occurrence of a character from a string
	 * @param str Input string
	 * @param c Character to remove
	 * @return Resulting string
	 */
	public static String removeChar(String str, Character c) {
		int idx = str.indexOf(c);
		if (idx==-1) return str;
		else {
			// Only the first match is dropped: ("BANANA",'A') gives "BNANA".
			return str.substring(0,idx) + str.substring(idx+1);
		}
	}
}
