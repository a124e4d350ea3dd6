/*
 * Bundles a histogram dataset with its axis labels, the top of its y range and whether x ticks
 * should be whole numbers, so that a chart panel can draw it. getResult reads only series 0 of the
 * dataset back out as x/y pairs.
 */
package com.welvitix.jfreeproxy;

import java.util.ArrayList;

import org.jfree.data.xy.IntervalXYDataset;

/**
 * Object containing results of any histogram analysis
 * to draw a chart of the results.
 */
public class AnalysisHistResult {
	
	/**
	 * Inner (non-static) class with a private constructor, so Pairs are created only by this class
	 * and each is tied to its enclosing result.
	 */
	public class Pair {
		public double x;
		public double y;
		
		private Pair(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
	
	private IntervalXYDataset dataset;
	private String xAxisLabel;
	private String yAxisLabel;
	private double yMaxValue;
	private boolean xAxisInteger;
	
	/**
	 * Defaults xAxisInteger to true, giving whole-number x ticks.
	 */
	public AnalysisHistResult(IntervalXYDataset dataset, String xAxisLabel, String yAxisLabel, double yMaxValue) {
		this(dataset, xAxisLabel, yAxisLabel, yMaxValue, true);
	}
	
	public AnalysisHistResult(IntervalXYDataset dataset, String xAxisLabel, String yAxisLabel, double yMaxValue,
			boolean xAxisInteger) {
		this.dataset = dataset;
		this.xAxisLabel = xAxisLabel;
		this.yAxisLabel = yAxisLabel;
		this.yMaxValue = yMaxValue;
		this.xAxisInteger = xAxisInteger;
	}
	
	public IntervalXYDataset getDataset() {
		return dataset;
	}

	/**
	 * Copies the x and y of every item in series 0 in dataset order; an empty series gives an
	 * empty list.
	 */
	public ArrayList<Pair> getResult() {
		ArrayList<Pair> result = new ArrayList<Pair>();
		for(int i=0; i<dataset.getItemCount(0); i++) {
			result.add(new Pair(dataset.getXValue(0, i), dataset.getYValue(0, i)));
		}
		return result;
	}
	
	public String getXAxisLabel() {
		return xAxisLabel;
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}
	
	public double getYMaxValue() {
		return yMaxValue;
	}

	public boolean isXAxisInteger() {
		return xAxisInteger;
	}
	
}
