/*
 * Shows an AnalysisHistResult as a vertical bar chart without title or legend. The first
 * updatePlot call builds the axes, plot and chart; later calls reuse that plot and only swap
 * labels, y range and dataset, so the integer-tick choice of the first result is kept.
 */
package com.welvitix.jfreeproxy;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;

public class AnalysisHistResultPanel extends ChartPanel {

	private static final long serialVersionUID = 1L;
	private XYPlot plot;

	public AnalysisHistResultPanel() {
		// Starts with no chart; one is attached on the first updatePlot call.
		super(null);
	}
	
	public void updatePlot(AnalysisHistResult result) {
		if(plot == null) {
			NumberAxis domainAxis = new NumberAxis(result.getXAxisLabel());
			if (result.isXAxisInteger()) {
				domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			}
			domainAxis.setAutoRangeIncludesZero(false);
			ValueAxis valueAxis = new NumberAxis(result.getYAxisLabel());
			valueAxis.setAutoRange(false);
			// Pads the top by 2%, e.g. a yMaxValue of 50 gives a range of 0 to 51, so the tallest
			// bar stays below the plot edge.
			valueAxis.setRange(0.0, result.getYMaxValue() * 1.02);
			plot = new XYPlot(result.getDataset(), domainAxis, valueAxis, new XYBarRenderer());
			plot.setOrientation(PlotOrientation.VERTICAL);
			
			@SuppressWarnings("deprecation")
			JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
			setChart(chart);
		} else {
			plot.getDomainAxis().setLabel(result.getXAxisLabel());
			plot.getRangeAxis().setLabel(result.getYAxisLabel());
			// Same 2% padding as when the plot was first built.
			plot.getRangeAxis().setRange(0.0, result.getYMaxValue() * 1.02);
			plot.setDataset(result.getDataset());
		}
	}
	
}
