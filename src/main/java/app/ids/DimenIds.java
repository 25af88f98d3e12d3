/*
 * Groups two fixed int dimension identifiers as static constants, with no behavior.
 */
package app.ids;

abstract public class DimenIds {
    public static final int
            firstDimenId = 2131231017,
            secondDimenId = 2131231018;
}
