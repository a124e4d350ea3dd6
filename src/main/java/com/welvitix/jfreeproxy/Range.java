/*
 * Holds a low and a high limit that can be read, copied out as a two-element array, and widened by
 * extendToInclude: limits 2 and 5 with value 7 become 2 and 7, while value 3 changes nothing.
 */
package com.welvitix.jfreeproxy;

public class Range {
    private double lowLimit;
    private double highLimit;

    public Range(double[] limits) {
        this(limits[0], limits[1]);
    }

    public Range(double lowLimit, double highLimit) {
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public double getHighLimit() {
        return highLimit;
    }

    public double[] toArray() {
        return new double[] {lowLimit, highLimit};
    }

    public void extendToInclude(double value) {
        lowLimit = Math.min(lowLimit, value);
        highLimit = Math.max(highLimit, value);
    }
}
