/*
 * Formats values for display with the pattern "0.##": 2.6667 becomes "2.67", and 4.0 becomes "4".
 */
package com.lorrezo.collectmydata.utils;

import java.text.DecimalFormat;

public class FormatUtils {

    //value with at most two decimals, in the locale's decimal format and without grouping
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
