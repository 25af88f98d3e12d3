/*
 * Supplies the dictionary choices for a Spinner from parallel static arrays that share one index
 * per dictionary: display name, flag icon, full and basic word file, and language code. getCount
 * takes its length from DICT_FLAG_ICONS, so every array must keep the same length and order. Both
 * row builders inflate a new row on each call and fill it from the arrays at the given position.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Locale;

public class CustomSpinnerAdapterWithIcons extends BaseAdapter implements SpinnerAdapter {

        public static final String[] DICT_NAMES = {
                "English (2021 SOWPODS)",
                "English (2023 NWL23)",
                "Français (2024)",
                "Italiano",
                "Español (DRAE)",
                "Deutsch",
                "Nederlands",
                "Polski"
        };

        /**
         * The constructor overwrites the first two entries when the default locale's region is US.
         * Because the array is static, the change lasts for every later adapter in the process.
         */
        public static final int[] DICT_FLAG_ICONS = {
                R.drawable.uk,
                R.drawable.uk,
                R.drawable.fr,
                R.drawable.it,
                R.drawable.es,
                R.drawable.de,
                R.drawable.nl,
                R.drawable.pl
        };

        public static final int DICT_LIST_VERSION = 1;

        public static final String[] DICT_DAWG_FILE = {
                "sowpods2021.dat",
                "nwl23.dat",
                "fr_2024.dat",
                "isc_it_mw.dat",
                "fise.dat",
                "de.dat",
                "nl.dat",
                "pl.dat"
        };

        /**
         * Smaller per-language word files, aligned by index with DICT_DAWG_FILE; the two English
         * entries share one file.
         */
        public static final String[] BASIC_DICT_DAWG_FILE = {
                "en_37k.dat",
                "en_37k.dat",
                "fr_46k.dat",
                "it_50k.dat",
                "es_61k.dat",
                "de_35k.dat",
                "nl_43k.dat",
                "pl_38k.dat"
        };

        /**
         * Language code for each index; both English dictionaries map to "en".
         */
        public static final String[] DICT_LANGUAGE = {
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

    public CustomSpinnerAdapterWithIcons(Activity activity) {
        this.activity = activity;

        // getCountry() is the region part of the default locale, so any device whose region is US
        // gets US flags for both English dictionaries, whatever its language.
        if (Locale.getDefault().getCountry().equals("US") ) {
                DICT_FLAG_ICONS[0] = R.drawable.us;
                DICT_FLAG_ICONS[1] = R.drawable.us;
        }

    }

    @Override
    public int getCount() {
        return DICT_FLAG_ICONS.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ImageView  flagItem;
        TextView textItem;

        LayoutInflater inflater = activity.getLayoutInflater();
        convertView = inflater.inflate(R.layout.dico_spinner_row_big, null);
        textItem = convertView.findViewById(R.id.dico_spinner_text);
        flagItem = convertView.findViewById(R.id.dico_spinner_flag);
        textItem.setText(DICT_NAMES[position]);
        flagItem.setImageDrawable(activity.getResources().getDrawable(DICT_FLAG_ICONS[position]));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView  flagItem;
        TextView textItem;

        LayoutInflater inflater = activity.getLayoutInflater();
        convertView = inflater.inflate(R.layout.dico_spinner_row, null);
        textItem = convertView.findViewById(R.id.dico_spinner_text);
        flagItem = convertView.findViewById(R.id.dico_spinner_flag);
        textItem.setText(DICT_NAMES[position]);
        flagItem.setImageDrawable(activity.getResources().getDrawable(DICT_FLAG_ICONS[position]));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The item id is the position itself, so callers identify the dictionary by its index into
     * these arrays.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
