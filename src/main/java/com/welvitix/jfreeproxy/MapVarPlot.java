/*
 * XY plot that remembers up to two selected x values and draws each as a dash-dot vertical line,
 * in dark green or dark red, beneath the data. A flag picks which of the two slots
 * setSelectedValue, getSelectedValue and pickPoint work on; NaN in a slot means nothing is
 * selected there. The remaining helpers read item counts and values from the plot's datasets by
 * index.
 */
package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;

public class MapVarPlot extends XYPlot
{
    private static final long serialVersionUID = -6874585641705530352L;
    private boolean flag2ndValueActive = false;
    private double selected1stValue = Double.NaN;
    private double selected2ndValue = Double.NaN;
    private Stroke selectedValueStroke;
    private Color selected1stValueColor;
    private Color selected2ndValueColor;

    public MapVarPlot()
    {
        super();
        // Dash, gap, a zero-length dash that the round cap paints as a dot, and gap, giving a
        // dash-dot line.
        float[] dash =
        {
            6.0f, 6.0f, 0.0f, 6.0f
        };
        selectedValueStroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, dash, 0.0f);
        selected1stValueColor = new Color(0.2f, 0.4f, 0.2f);
        selected2ndValueColor = new Color(0.4f, 0.2f, 0.2f);
    }

    public void set2ndValueActive(boolean flag)
    {
        flag2ndValueActive = flag;
    }

    public void clearSelectedValues()
    {
        selected2ndValue = Double.NaN;
        selected1stValue = Double.NaN;
    }

    public void setSelectedValue(double value)
    {
        if (flag2ndValueActive)
        {
            selected2ndValue = value;
        }
        else
        {
            selected1stValue = value;
        }
    }

    public double getSelectedValue()
    {
        if (flag2ndValueActive)
        {
            return selected2ndValue;
        }
        else
        {
            return selected1stValue;

        }
    }

    public void pickPoint(int x, int y, Rectangle2D dataArea)
    {
        // Clicks outside the data area leave the selection unchanged; past that only the screen x
        // matters, converted to a domain value along the plot's current domain axis edge.
        if (dataArea.contains(x, y))
        {
            ValueAxis da = this.getDomainAxis();
            if (da != null)
            {
                if (flag2ndValueActive)
                {
                    selected2ndValue = da.java2DToValue(x, dataArea, this.getDomainAxisEdge());
                }
                else
                {
                    selected1stValue = da.java2DToValue(x, dataArea, this.getDomainAxisEdge());
                }
            }
        }
    }

    public int getItemCount(int dset, int series)
    {
        return this.getDataset(dset).getItemCount(series);
    }

    public boolean isDataset(int dset)
    {
        // The accessors below need a dataset at the index, which this lets callers check first.
        return (this.getDataset(dset) != null);
    }

    public double getXValue(int dset, int series, int item)
    {
        return this.getDataset(dset).getXValue(series, item);
    }

    public double getYValue(int dset, int series, int item)
    {
        return this.getDataset(dset).getYValue(series, item);
    }

    @Override
    public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info, CrosshairState crosshairState)
    {
        // The lines are drawn before the superclass renders the items, so the data is painted over
        // them.
        if (!Double.isNaN(selected1stValue))
        {
            drawVerticalLine(g2, dataArea, selected1stValue, selectedValueStroke, selected1stValueColor);
        }
        if (!Double.isNaN(selected2ndValue))
        {
            drawVerticalLine(g2, dataArea, selected2ndValue, selectedValueStroke, selected2ndValueColor);
        }
        return super.render(g2, dataArea, index, info, crosshairState);
    }
}
