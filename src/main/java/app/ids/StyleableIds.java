/*
 * Holds three fixed int arrays and named int positions into them. Each index constant fits inside
 * the array whose prefix it shares: firstStyleable has one entry (index 0), secondStyleable
 * twenty-four (indices 8 to 14 named) and thirdStyleable eight (indices 0 to 7).
 */
package app.ids;

abstract public class StyleableIds {
    /**
     * An index carries no link to its array, so a caller must pair it with the array of the
     * matching prefix; the value 0 is used by both firstStyleableIndex0 and thirdStyleableIndex0.
     */
    public static final int
            firstStyleableIndex0 = 0,
            secondStyleableIndex8 = 8,
            secondStyleableIndex9 = 9,
            secondStyleableIndex10 = 10,
            secondStyleableIndex11 = 11,
            secondStyleableIndex12 = 12,
            secondStyleableIndex13 = 13,
            secondStyleableIndex14 = 14,
            thirdStyleableIndex0 = 0,
            thirdStyleableIndex1 = 1,
            thirdStyleableIndex2 = 2,
            thirdStyleableIndex3 = 3,
            thirdStyleableIndex4 = 4,
            thirdStyleableIndex5 = 5,
            thirdStyleableIndex6 = 6,
            thirdStyleableIndex7 = 7;

    /**
     * Entry order matters: inserting or removing a value shifts which entry every later index
     * constant selects.
     */
    public static final int[] firstStyleable = {
            2130969122
            },
            secondStyleable = {
            16842766
            , 2130968660
            , 2130968661
            , 2130968701
            , 2130969038
            , 2130969055
            , 2130969108
            , 2130969109
            , 2130969115
            , 2130969116
            , 2130969117
            , 2130969119
            , 2130969123
            , 2130969124
            , 2130969125
            , 2130969212
            , 2130969228
            , 2130969484
            , 2130969622
            , 2130969647
            , 2130969671
            , 2130969682
            , 2130969700
            , 2130969998
            },
            thirdStyleable = {
            2130969110
            , 2130969111
            , 2130969112
            , 2130969113
            , 2130969114
            , 2130969118
            , 2130969120
            , 2130969121
            }
            ;
}
