/*
 * Shortens a count into thousands-based units with two decimals and a letter suffix, so 1500 gives
 * "1.50K" and 2500000 gives "2.50M". Values below 1000 are printed as whole numbers with grouping.
 */
package app.format;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String prettyCount(Number number) {
        char[] suffix = {' ', 'K', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.00").format(
                    numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }
}
