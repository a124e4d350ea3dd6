/*
 * Number axis that, once given a list of ticks, draws exactly those ticks on a horizontal axis at
 * any range or zoom, and otherwise falls back to the tick choice of NumberAxis.
 */
package com.welvitix.jfreeproxy;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;

/**
 * Special axes for K-Path attributes. It manages ticks.
 */
public class KPathAxis extends NumberAxis
{
    private static final long serialVersionUID = -8533181769043997848L;
    private List<NumberTick> ticks;

    /**
     * Creates axis with given label.
     *
     * @param label
     */
    public KPathAxis(String label)
    {
        super(label);
    }

    /**
     * The list is kept, not copied, so later changes to it by the caller show up at the next
     * redraw.
     */
    public void setKPathTicks(List<NumberTick> ticks)
    {
        this.ticks = ticks;
    }

    @Override
    protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge)
    {
        if (ticks != null)
        {
            return ticks;
        }
        else
        {
            return super.refreshTicksHorizontal(g2, dataArea, edge);
        }
    }
}
