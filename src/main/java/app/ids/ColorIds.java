/*
 * Groups three fixed int color identifiers as static constants, with no behavior.
 */
package app.ids;

abstract public class ColorIds {
    public static final int
            firstColorId = 2131099777,
            secondColorId = 2131099778,
            thirdColorId = 2131099779;
}
