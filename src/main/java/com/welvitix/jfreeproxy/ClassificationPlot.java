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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * An XY plot with two draggable vertical markers that split the values into
 * low, middle and high groups, labelled with their counts and percentages.
 */
public class ClassificationPlot extends XYPlot {

	private static final long serialVersionUID = -6874585641705530352L;


	public enum DraggedValue {
		LOW,
		HIGH
	}

	// Dragged value
	private DraggedValue draggedValue;
	// Selected low value
	private double selectedLowValue;
	// Selected high value
	private double selectedHighValue;
	// Values
	private double[] allValues;
	// Label for "< Low"
	private String labelLow;
	// Label for "Low <= Value <= High"
	private String labelMiddle;
	// Label for "High <"
	private String labelHigh;
	// Perpendicular stroke for the selected value
	private Stroke selectedValueStroke;
	// Color of perpendicular line for low selected
	private Color selectedLowValueColor;
	// Color of perpendicular line for high selected
	private Color selectedHighValueColor;


	public ClassificationPlot(XYDataset dataset,  ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
		super(dataset, domainAxis, rangeAxis, renderer);
		// Define stroke for the selected values
		float[] dash = {6.0f, 6.0f, 0.0f, 6.0f};
		selectedValueStroke =  new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, dash, 0.0f);
		// Define colors for low and high values
		selectedLowValueColor = new Color(0.2f, 0.4f, 0.2f);
		selectedHighValueColor = new Color(0.4f, 0.2f, 0.2f);
	}

	/**
	 * Stores the markers and values and rebuilds the three labels, which render() draws, so this
	 * must run before the first paint. allValues must not be null.
	 */
	public void setSelectedValues(double initialLowValue, double initialHighValue, double[] allValues) {
		this.selectedLowValue = initialLowValue;
		this.selectedHighValue = initialHighValue;
		this.allValues = allValues;
		updateLabels();
	}
	
	public double getSelectedValue(DraggedValue draggedValue) {
		if (draggedValue == DraggedValue.LOW) {
			return selectedLowValue;
		} else if (draggedValue == DraggedValue.HIGH) {
			return selectedHighValue;
		} else {
			return Double.NaN;
		}
	}
	
	public void setSelectedValue(DraggedValue draggedValue, double newValue) {
		if (draggedValue == DraggedValue.LOW) {
			this.selectedLowValue = newValue;
		} else if (draggedValue == DraggedValue.HIGH) {
			this.selectedHighValue = newValue;
		}
		updateLabels();
	}
	
	/**
	 * Starts a drag only when the press is within 2 pixels of a marker; that marker jumps to the
	 * clicked value. If both markers are that close, HIGH wins unless the press is left of LOW, and
	 * the other marker stays where it is, so the two cannot cross. Returns null when no marker is
	 * hit.
	 */
	public DraggedValue mousePressed(int x, int y, Rectangle2D dataArea) {
		draggedValue = null;
		// Check if near one of the markers
		if (dataArea.contains(x, y)) {
			// Get domain axis
			ValueAxis da = getDomainAxis();
			if (da != null) {
				// Get the value of the click
				double clickedValue = da.java2DToValue(x, dataArea, getDomainAxisEdge());
				// Convert lowValue to Java2D coords
				double xLow = da.valueToJava2D(selectedLowValue, dataArea, getDomainAxisEdge());
				// If close enough then drag the lowValue marker
				if (Math.abs(xLow - x) < 2) {
					draggedValue = DraggedValue.LOW;
				}
				// Convert highValue to Java2D coords
				double xHigh = da.valueToJava2D(selectedHighValue, dataArea, getDomainAxisEdge()); 
				// If close enough then drag the highValue marker
				if (Math.abs(xHigh - x) < 2 && (draggedValue == null || x >= xLow)) {
					selectedHighValue = clickedValue;
					draggedValue = DraggedValue.HIGH;
				}
				if (draggedValue == DraggedValue.LOW) {
					selectedLowValue = clickedValue;
				}
			}
		}
		if (draggedValue != null) {
			updateLabels();
		}
		return draggedValue;
	}

	/**
	 * Uses the same 2-pixel tolerance as mousePressed, so the cursor hint matches what a press
	 * would grab.
	 */
	public boolean isMouseOverLine(int x, int y, Rectangle2D dataArea) {
		boolean mouseOver = false;
		// Check if near one of the markers
		if (dataArea.contains(x, y)) {
			// Get domain axis
			ValueAxis da = getDomainAxis();
			if (da != null) {
				// Convert lowValue to Java2D coords
				double xLow = da.valueToJava2D(selectedLowValue, dataArea, getDomainAxisEdge());
				// Convert highValue to Java2D coords
				double xHigh = da.valueToJava2D(selectedHighValue, dataArea, getDomainAxisEdge()); 
				// If close enough then return true
				mouseOver = ((Math.abs(xLow - x) < 2) || (Math.abs(xHigh - x) < 2));
			}
		}
		return mouseOver;
	}

	/**
	 * Markers cannot cross: low only moves to values below high, and high only to values above
	 * low. A move outside the data area or past the other marker leaves the value unchanged and
	 * returns null, although the labels are still rebuilt.
	 */
	public DraggedValue mouseDragged(int x, int y, Rectangle2D dataArea) {
		// Nothing further to do if not dragging marker
		if (draggedValue == null) {
			return null;
		}
		DraggedValue updated = null;
		if (dataArea.contains(x, y)) {
			// Get domain axis
			ValueAxis da = getDomainAxis();
			if (da != null) {
				// Get current value at cursor
				double currentValue = da.java2DToValue(x, dataArea, getDomainAxisEdge());
				// Check if low is being dragged
				if ((draggedValue == DraggedValue.LOW) && (currentValue < selectedHighValue)) {
					// Update selected low value
					selectedLowValue = currentValue;
					updated = DraggedValue.LOW;
				}	
				// Check if high is being dragged
				if ((draggedValue == DraggedValue.HIGH) && (currentValue > selectedLowValue)) {
					// Update selected high value
					selectedHighValue = currentValue;
					updated = DraggedValue.HIGH;
				}	
			}
		}
		if (draggedValue != null) {
			updateLabels();
		}
		return updated;
	}
	
	@Override
	public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info, CrosshairState crosshairState) {
		// Draw XY plot
		super.render(g2, dataArea, index, info, crosshairState);
		// Draw perpendicular line for low value
		drawVerticalLine(g2, dataArea, selectedLowValue, selectedValueStroke, selectedLowValueColor);
		// Draw perpendicular line for high value
		drawVerticalLine(g2, dataArea, selectedHighValue, selectedValueStroke, selectedHighValueColor);
		// Draw labels
		// Labels are drawn centred in each of the three regions
		ValueAxis da = getDomainAxis();
		// Convert lowValue to Java2D coords
		double xLow = da.valueToJava2D(selectedLowValue, dataArea, getDomainAxisEdge());
		// Convert highValue to Java2D coords
		double xHigh = da.valueToJava2D(selectedHighValue, dataArea, getDomainAxisEdge());
		// Calculate y for drawing label
		double y = dataArea.getMinY() + dataArea.getHeight() * 0.25; 
		// Draw label for low values
		int labelWidth = g2.getFontMetrics().stringWidth(labelLow);
		// Centres the label in its region: the region's midpoint minus half the label width. For
		// example, minX 50, xLow 250 and a width of 40 give 150 - 20 = 130.
		double x = (dataArea.getMinX() + (xLow - dataArea.getMinX()) / 2) - labelWidth / 2;
		g2.drawString(labelLow, (int) x, (int) y);
		// Draw label for middle values
		labelWidth = g2.getFontMetrics().stringWidth(labelMiddle);
		x = (xLow + (xHigh - xLow) / 2) - labelWidth / 2;
		g2.drawString(labelMiddle, (int) x, (int) y);
		// Draw label for high values
		labelWidth = g2.getFontMetrics().stringWidth(labelHigh);
		x = (xHigh + (dataArea.getMaxX() - xHigh) / 2) - labelWidth / 2;
		g2.drawString(labelHigh, (int) x, (int) y);
		return true;
	}

	// Do not allow domain zooming
	@Override
	public boolean isDomainZoomable() {
		return false;
	}
	
	// Do not allow range zooming
	@Override
	public boolean isRangeZoomable() {
		return false;
	}
	
	private void updateLabels() {
		int countLow = 0;
		int countBetween = 0;
		int countHigh = 0;
		// Count items in each group
		for (int i = 0; i < allValues.length; i++) {
			// Values equal to either marker fall through to the middle group, so the middle range
			// is inclusive at both ends.
			if (allValues[i] < selectedLowValue) {
				countLow++;
			} else if (allValues[i] > selectedHighValue) {
				countHigh++;
			} else {
				countBetween++;
			}
		}
		// Calculate percent
		int percentLow = (int) Math.round(((double) countLow / (double) allValues.length) * 100.0);
		labelLow = String.format("%d (%d%%)", countLow, percentLow);
		// Calculate percent
		int percentBetween = (int) Math.round(((double) countBetween / (double) allValues.length) * 100.0);
		labelMiddle = String.format("%d (%d%%)", countBetween, percentBetween);
		// Calculate percent
		int percentHigh = (int) Math.round(((double) countHigh / (double) allValues.length) * 100.0);
		labelHigh = String.format("%d (%d%%)", countHigh, percentHigh);
	}

}
