package com.welvitix.jfreeproxy;

import org.jfree.chart.axis.NumberAxis;

/**
 * Range axis of one plotted variable.
 */
public class MapVarNumberAxis extends NumberAxis {
    private static final long serialVersionUID = 1L;

    public MapVarNumberAxis(String label) {
        super(label);
    }
}
