package com.welvitix.jfreeproxy;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Util {
    /**
     * Read once from the default locale at class load, so later locale changes are not seen.
     */
    private static final char DECIMAL_SEPARATOR = ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
    
    /**
     * Parses the string argument as a double, assuming that internationalized 
     * values come with the right separator so we replace it with the dot that 
     * the standard parsing utility expects. For some formats e.g. Czech with 
     * a space for the thousands separator and comma for the decimal separator, 
     * this would not work correctly but for others it will.
     */
    public static double parseDouble(String text) {
        // With ',' as the separator, "1,5" becomes "1.5" and parses as 1.5. Grouping separators
        // are left in place.
        if(DECIMAL_SEPARATOR != '.')
            text = text.replace(DECIMAL_SEPARATOR, '.');
        return Double.parseDouble(text);   
    }
}
