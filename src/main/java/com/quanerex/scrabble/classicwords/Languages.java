package com.quanerex.scrabble.classicwords;

/**
 * The dictionary table by dictionary id, a view onto the parallel arrays of
 * DictionarySpinnerAdapter.
 */
public final class Languages {
	/** Language code of each dictionary. */
	public static final String[] CODES = DictionarySpinnerAdapter.dictionaryLanguages;
	/** Full word list (asset) of each dictionary. */
	public static final String[] FILES = DictionarySpinnerAdapter.dictionaryFiles;
	/** Basic word list (asset) of each dictionary. */
	public static final String[] DICTIONARIES = DictionarySpinnerAdapter.dictionaryAssets;

	private Languages() {
	}
}
