/*
 * Rack helpers: removing letters one occurrence at a time and converting between a rack string and
 * a character list.
 */
package com.android.movegenerator;

import java.util.ArrayList;

public class LuloStringUtils {

	public static String removeFirstChar(String string, Character char1) {
		int index = string.indexOf(char1);
		if (index == -1)
			return string;
		return string.substring(0, index)
				.concat(string.substring(index + 1));
	}

  /**
   * Removes one occurrence per character of chars, left to right, ignoring absent ones:
   * removeAllChars("AABC", "AC") gives "AB".
   */
  public static String removeAllChars(String string, String chars) {
    String newString = string;
    for (int i = 0; i < chars.length(); i++) {
      newString = removeFirstChar(newString, chars.charAt(i));
    }
    return newString;
  }

	public static String convertRack(ArrayList<Character> charList) {
		String rack = "";
		for (Character c : charList) {
			rack = rack + c;
		}
		return rack;
	}

	public static ArrayList<Character> convertRack(String rack) {
		ArrayList<Character> charList = new ArrayList<Character>();
		for (int i = 0; i < rack.length(); i++) {
			charList.add(rack.charAt(i));
		}
		return charList;
	}
}
