/*
 * Backs the dictionary drop-down with a flag image and a display name per entry, read from five
 * static arrays that run in parallel. A dictionary's spinner position is its index into every
 * array, so PnpManager stores and passes that position as the dictionary id. The constructor can
 * swap two flag entries, and that change is made on the static array itself, so it holds for every
 * later reader. The row views only read the names and flags.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Locale;

/** Custom adapter for the dictionary list */
public class DictionarySpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	/**
	 * All five arrays must keep the same length and order, because one index picks the same
	 * dictionary in each. Adding an entry means adding it to every array at the same position.
	 */
	public static final String[] dictionaryNames = {
			"English (2024 SOWPODS)",
			"English (2023 NWL23)",
			"Français (2024)",
			"Italiano (2025)",
			"Español (DRAE)",
			"Deutsch",
			"Nederlands",
			"Polski"
	};

	public static final int[] dictionaryFlags = {
			R.drawable.united_kingdom_flag,
			R.drawable.united_kingdom_flag,
			R.drawable.france_flag,
			R.drawable.italy_flag,
			R.drawable.spain_flag,
			R.drawable.germany_flag,
			R.drawable.nederland_flag,
			R.drawable.poland_flag
			};

	/**
	 * Each name here lines up with the entry of the same index in dictionaryNames.
	 */
	public static final String[] dictionaryFiles = {
		"sowpods2024.dat",
		"nwl23.dat",	
		"fr_2024.dat",
		"it_2025.dat",
		"fise.dat",
		"de.dat",
		"nl.dat",
		"pl.dat"
	};

	/**
	 * Indices 0 and 1 share one asset, so both English entries map to the same smaller file even
	 * though their full word files differ.
	 */
	public static final String[] dictionaryAssets = {
        "en_37k.dat",
        "en_37k.dat",
        "fr_46k.dat",
        "it_50k.dat",
        "es_61k.dat",
        "de_35k.dat",
        "nl_43k.dat",
        "pl_38k.dat"
	};

	public static final String[] dictionaryLanguages = {
        "en",
        "en",
        "fr",
        "it",
        "es",
        "de",
        "nl",
        "pl"
	};


	private final Activity activity;

	/**
	 * In a default locale whose country is "US", both English entries show the US flag. Because
	 * the static array is overwritten, PnpManager and any other reader of dictionaryFlags also see
	 * the US flag from then on.
	 */
	public DictionarySpinnerAdapter(Activity activity) {
		this.activity = activity;
		if (Locale.getDefault().getCountry().equals("US")) {
			dictionaryFlags[0] = R.drawable.united_states_flag;
			dictionaryFlags[1] = R.drawable.united_states_flag;
		}
		ActivityHelper.onContextReady(activity);
	}

	@Override
	public int getCount() {
		// Uses the flag array's length as the entry count, which works only while all the parallel
		// arrays stay the same length.
		return dictionaryFlags.length;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Builds a new row on each call and ignores convertView. The drop-down list uses the
		// larger row layout, while getView uses the compact one.
		View row = activity.getLayoutInflater().inflate(
				R.layout.dico_spinner_row_big, null);
		TextView label = (TextView) row.findViewById(R.id.dico_spinner_text);
		final ImageView iv = (ImageView) row
				.findViewById(R.id.dico_spinner_flag);
		label.setText(dictionaryNames[position]);
		iv.setImageDrawable(activity.getResources().getDrawable(
				dictionaryFlags[position]));
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(
				R.layout.dico_spinner_row, null);
		TextView label = (TextView) row.findViewById(R.id.dico_spinner_text);
		ImageView iv = (ImageView) row.findViewById(R.id.dico_spinner_flag);
		label.setText(dictionaryNames[position]);
		iv.setImageDrawable(activity.getResources().getDrawable(
				dictionaryFlags[position]));
		return row;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item object, so callers work with the position alone, which getItemId returns
		// unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
