/*
 * Holds one shared boolean default, which is false.
 */
package com.quanerex.scrabble.classicwords;

public abstract class Defaults {
	public static final Boolean defaultFlag = false;
}
