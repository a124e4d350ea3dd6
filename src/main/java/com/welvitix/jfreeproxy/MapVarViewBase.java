/*
 * Abstract base for a chart view that plots several dependent quantities against one x variable,
 * each on its own y axis, and lets the user mark one or two x positions by clicking.
 * initializeChart must run first to create the plot and panel. updateChart then rebuilds axes and
 * datasets from ExtractedData and a selection map before handing over to the subclass. Clicks and
 * domain-axis changes arrive through the JFreeChart listener methods and are passed on to hooks
 * the subclass implements.
 */
package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.ui.RectangleInsets;

public abstract class MapVarViewBase implements ChartMouseListener, AxisChangeListener
{
    private static final Color[] LINE_COLOR =
    {
        Color.RED, Color.GREEN, Color.BLUE, Color.BLACK
    };
    public ChartPanel panel;
    public MapVarPlot plot;
    public ExtractedData extractedData;
    public ExtractedData plotSlice;
    public ExtractedData plotInfoSlice;
    public boolean selecting2ndValue = false;
    public double selected1stValue = Double.NaN;
    public double selected2ndValue = Double.NaN;

    public MapVarViewBase()
    {
        extractedData = new ExtractedData();
        plotSlice = new ExtractedData();
        plotInfoSlice = new ExtractedData();
    }

    public void axisChanged(AxisChangeEvent ev)
    {
        // The cast assumes this listener sits on a NumberAxis, as with the domain axis registered
        // in updateChart.
        NumberAxis xAxis = (NumberAxis) ev.getAxis();

        axisChanged(xAxis.getLowerBound(), xAxis.getUpperBound());
    }

    protected abstract void axisChanged(double lowerBound, double upperBound);

    public void chartMouseMoved(ChartMouseEvent event)
    {
    }

    public void chartMouseClicked(ChartMouseEvent event)
    {
        // Only the left button selects; holding control picks the second value, while a plain
        // click clears both and picks the first.
        if (event.getTrigger().getButton() != MouseEvent.BUTTON1)
        {
            return;
        }

        selecting2ndValue = event.getTrigger().isControlDown();

        // A second value may only be chosen once selected1stValue holds one.
        if (selecting2ndValue)
        {
            if(Double.isNaN(selected1stValue))
            {
                return;
            }
        }
        else
        {
            clearSelectedInfo();
        }

        plot.set2ndValueActive(selecting2ndValue);
        JFreeChart chart = event.getChart();
        // The value before the click is kept so the subclass hook runs only when the click changed
        // the selection; since NaN never equals NaN, a click that leaves an empty slot empty also
        // triggers it.
        double selectedValue = plot.getSelectedValue();

        //Process picked point
        if (chart != null)
        {
            chart.handleClick(event.getTrigger().getX(), event.getTrigger().getY(), panel.getChartRenderingInfo());

            plot.pickPoint(event.getTrigger().getX(), event.getTrigger().getY(), panel.getScreenDataArea());
        }

        if (selectedValue != plot.getSelectedValue())
        {
            chartMouseClicked();
        }
    }

    protected abstract void chartMouseClicked();

    protected abstract void chartMouseClicked(int serie);

    public void clearSelectedInfo()
    {
        selected2ndValue = Double.NaN;
        selected1stValue = Double.NaN;
        plot.clearSelectedValues();
    }

    protected abstract String getXAxisLabel();

    protected abstract boolean isXAxisInteger();

    public void updateChart(Component parentComponent, Map<String, Boolean> selection, ExtractedData data, boolean initial, boolean fireDataChanged, boolean preserveAxes, int outsideAtomsCount)
    {
        // A fresh auto-ranged domain axis replaces the one from initializeChart, with no margins
        // or forced zero so the data fills the width, and this view listens to it for range
        // changes.
        if (initial && !preserveAxes)
        {
            // rebuild domain axis
            NumberAxis xAxis = new NumberAxis(getXAxisLabel());
            xAxis.setAutoRange(true);
            xAxis.setAutoRangeIncludesZero(false);
            xAxis.setAutoRangeStickyZero(false);
            xAxis.setLowerMargin(0.0);
            xAxis.setUpperMargin(0.0);
            if (isXAxisInteger())
            {
                xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            }
            xAxis.addChangeListener(this);
            plot.setDomainAxis(xAxis);

            // The current x is stored in whichever selection slot is active.
            plot.setSelectedValue(getCurrentX());
        }

        // Unless axes are preserved, every index is cleared first so no axis, dataset or renderer
        // from an earlier selection survives, and then rebuilt.
        if (!preserveAxes)
        {
            // remove all data sets

            for (int i = 0; i < plot.getDatasetCount(); i++)
            {
                plot.setRangeAxis(i, null);
                plot.setDataset(i, null);
                plot.setRenderer(i, null);
            }

            // add data sets

            String[] deps = selection.keySet().toArray(new String[selection.size()]);
            // Dataset, range axis and renderer share index i, so the order of the selection map's
            // keys decides their pairing and colour; the map value decides whether that axis is
            // shown.
            for (int i = 0; i < deps.length; i++)
            {
                NumberAxis yAxis = new MapVarNumberAxis(deps[i] + getDependentUnitFormated(deps[i]));
                yAxis.setAutoRange(true);
                yAxis.setAutoRangeIncludesZero(false);
                // Lets the automatic range shrink to spans as small as 1e-20, so quantities with
                // very small values can still be spread over the axis.
                yAxis.setAutoRangeMinimumSize(1e-20);
                yAxis.setVisible(selection.get(deps[i]));
                plot.setRangeAxis(i, yAxis);
                plot.setDataset(i, data.getData(deps[i]));
                plot.mapDatasetToRangeAxis(i, i);

                XYItemRenderer renderer = new StandardXYItemRenderer();
                renderer.setSeriesPaint(0, getItemColor(i));
                plot.setRenderer(i, renderer);
            }
        }

        updateChart(initial, fireDataChanged);

        // The warning is shown only on an initial update.
        if (initial && outsideAtomsCount > 0)
        {

            String message = outsideAtomsCount + " atom(s) migrated outside of MD box by more than one unit cell during simulation,\nplease analyze results paying special attention to these atoms.";
            JOptionPane.showMessageDialog(parentComponent, message, "Update chart", JOptionPane.WARNING_MESSAGE);
        }
    }

    protected abstract String getDependentUnitFormated(String depName);

    protected abstract void updateChart(boolean initial, boolean fireDataChanged);

    public void initializeChart(ActionListener popupActionListener)
    {
        // Plot and panel are each created only once, so later calls keep the existing ones.
        if (plot == null)
        {
            plot = new MapVarPlot();
            // get beginning X

            NumberAxis xAxis = new NumberAxis("x");
            double minVal = getBeginningX();
            double maxVal = getEndingX();
            // Ends given in reverse order are swapped: a beginning of 100 and an ending of 10 give
            // the range 10 to 100.
            if (maxVal < minVal)
            {
                minVal = getEndingX();
                maxVal = getBeginningX();
            }
            org.jfree.data.Range xRange = new org.jfree.data.Range(minVal, maxVal);
            xAxis.setRange(xRange, true, false);
            plot.setDomainAxis(xAxis);
            plot.setRangeAxis(new NumberAxis("y"));
            plot.setInsets(new RectangleInsets(5.0, 5.0, 0.0, 15.0));
        }

        if (panel == null)
        {
            // add chart to panel
            panel = new ChartPanel(new JFreeChart(null, null, plot, false));
            // One extra popup item, after a separator, reports to the given listener, and this
            // view becomes the panel's mouse listener.
            JPopupMenu contextMenu = panel.getPopupMenu();
            contextMenu.addSeparator();
            JMenuItem menuItem;
            contextMenu.add(menuItem = new JMenuItem(ResourceManager.getString("ANA_GRAPH_INFO") + "..."));
            menuItem.addActionListener(popupActionListener);
            panel.addChartMouseListener(this);
        }
    }

    protected abstract double getBeginningX();

    protected abstract double getEndingX();

    protected abstract double getCurrentX();

    public Range getDomainAxisRange()
    {
        org.jfree.data.Range jfreeRange = plot.getDomainAxis().getRange();

        return new Range(jfreeRange.getLowerBound(), jfreeRange.getUpperBound());
    }

    /**
     * Four colours repeat by index, so index 5 gets green.
     */
    public static Color getItemColor(int index)
    {
        return LINE_COLOR[index % LINE_COLOR.length];
    }
}
