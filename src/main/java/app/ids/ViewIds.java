/*
 * Exposes two view ids from the generated R class as constants.
 */
package app.ids;

import com.quanerex.scrabble.classicwords.R;

abstract public class ViewIds {
    public static final int
            firstViewId = R.id.previous_button,
            secondViewId = R.id.next_button;
}
