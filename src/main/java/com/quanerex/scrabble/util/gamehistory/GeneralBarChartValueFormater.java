/*
 * Labels chart values: a nonzero value shows its magnitude truncated to an integer, so -3.7 reads
 * 3 and 0.4 reads 0, while exactly 0 gets an empty label.
 */
package com.quanerex.scrabble.util.gamehistory;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class GeneralBarChartValueFormater implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        if(value != 0){
            if(value > 0){
                return String.valueOf((int)value);
            }else{
                return String.valueOf((int)-value);
            }
        }else{
            return "";
        }


    }
}
