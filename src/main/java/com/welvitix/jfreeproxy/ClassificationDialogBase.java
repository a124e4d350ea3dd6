/*
 * Base dialog that shows values as a 40-bin histogram with two draggable threshold lines.
 * createChartPanel builds the plot and the panel and attaches the mouse handlers, so chartPanel,
 * plot and the handlers exist only after it runs. A left press or drag is passed to the plot with
 * the screen data area. When the plot reports a moved value, the panel repaints and the subclass's
 * updateValue receives it. Moving over a line swaps the cursor to a resize arrow, and leaving the
 * panel restores the one found on entry.
 */
package com.welvitix.jfreeproxy;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;

public abstract class ClassificationDialogBase extends JDialog
{
	
	private static final Cursor DRAG_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
	
	protected ChartPanel chartPanel;
	protected ClassificationPlot plot;
	
	// current selected cursor (and one to return to on mouse exit)
	private Cursor previousCursor;
	private Cursor currentCursor;

	public ClassificationDialogBase(JFrame frame) 
	{
		super(frame);
	}

    /**
     * Create histogram panel
     */
    protected void createChartPanel(double resultsToPlot[], double lowBound, double highBound, double range) 
    {
        HistogramDataset dataset = new HistogramDataset();
        // Bar heights are each bin's share of the values rather than counts.
        dataset.setType(HistogramType.RELATIVE_FREQUENCY);
        dataset.addSeries("histogram", resultsToPlot, 40, lowBound, highBound);
        NumberAxis domainAxis = new NumberAxis(null);
        // Uses whole-number ticks on the value scale.
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        domainAxis.setAutoRangeIncludesZero(false);
        ValueAxis valueAxis = new NumberAxis(null);
        // The frequency axis is hidden but still auto-ranges to the bars.
        valueAxis.setVisible(false);
        valueAxis.setAutoRange(true);
        plot = new ClassificationPlot(dataset, domainAxis, valueAxis, new XYBarRenderer());
        // Initial thresholds sit one and two thirds of range above lowBound, so lowBound 0 and
        // range 90 give 30 and 60.
        double lowInitialTreshold = lowBound + range / 3;
        double highInitialTreshold = lowBound + range / 3 * 2;
        plot.setSelectedValues(lowInitialTreshold, highInitialTreshold, resultsToPlot);        
        plot.setOrientation(PlotOrientation.VERTICAL);
        // The false argument leaves out the legend.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        // Without the off-screen buffer, the repaint after a drag shows the moved lines and counts,
        // which change without a chart change event.
        chartPanel = new ChartPanel(chart, false);
        chartPanel.addMouseListener(new TresholdMouseAdapter());
        chartPanel.addMouseMotionListener(new TresholdMouseMotionAdapter());
    }
    
	/**
	 * Called after each press or drag that moves a threshold, with what the plot returned.
	 */
	protected abstract void updateValue(ClassificationPlot.DraggedValue value);

	private class TresholdMouseAdapter extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
            if (e.getButton() != MouseEvent.BUTTON1)
                return;
            ClassificationPlot.DraggedValue dragged = plot.mousePressed(e.getX(), e.getY(), chartPanel.getScreenDataArea());
            // Null means the press hit no line, so nothing changes.
            if (dragged != null) {
                chartPanel.repaint();
                updateValue(dragged);
            }
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			// Records the cursor to restore on exit.
			previousCursor = chartPanel.getCursor();
			currentCursor = previousCursor;
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (currentCursor != previousCursor) {
				chartPanel.setCursor(previousCursor);
			}
		}		
	}

	private class TresholdMouseMotionAdapter extends MouseMotionAdapter {

        @Override
        public void mouseDragged(MouseEvent e) {
            // As only the left button grabs a line, only a left-button drag moves it.
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            ClassificationPlot.DraggedValue dragged = plot.mouseDragged(e.getX(), e.getY(), chartPanel.getScreenDataArea());
            if (dragged != null) {
                chartPanel.repaint();
                updateValue(dragged);
            }
        }
		
		@Override
		public void mouseMoved(MouseEvent e) 
		{
             // Changes the cursor only on entering or leaving a line, not on every move.
             if (plot.isMouseOverLine(e.getX(), e.getY(), chartPanel.getScreenDataArea())) {
                if (currentCursor != DRAG_CURSOR) {
                    chartPanel.setCursor(DRAG_CURSOR);
                    currentCursor = DRAG_CURSOR;
                }
            } else {
                if (currentCursor == DRAG_CURSOR) {
                    chartPanel.setCursor(previousCursor);
                    currentCursor = previousCursor;
                }
            }
		}		
	}

}
