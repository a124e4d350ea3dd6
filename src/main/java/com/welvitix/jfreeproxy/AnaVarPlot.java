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

/**
 * XY plot that draws up to two selected domain values as vertical lines.
 */

public class AnaVarPlot extends XYPlot {
	
	private static final long serialVersionUID = -6874585641705530352L;
	
	/**
	 * Selects which of the two slots setSelectedValue, getSelectedValue and pickPoint read or
	 * write. A slot holding NaN draws no line.
	 */
	private boolean flag2ndValueActive = false;
	private double selected1stValue = Double.NaN;
	private double selected2ndValue = Double.NaN;
	
	private Stroke selectedValueStroke;
	private Color selected1stValueColor;
	private Color selected2ndValueColor;
	
	public AnaVarPlot() {
		
		// set default selected value drawing parameters
		float f[] = {6f, 6f, 0f, 6f};
		// Dash array 6,6,0,6 with round caps gives a 6-unit dash, a gap, a zero-length dash that
		// the round cap renders as a dot, then another gap.
		selectedValueStroke = new BasicStroke(1.5f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 0f, f, 0f);
		selected1stValueColor = new Color(0.2f, 0.4f, 0.2f);
		selected2ndValueColor = new Color(0.4f, 0.2f, 0.2f);
	}
	
	/**
	 * Use this method to choose which selected-value should be handled at the moment.
	 * If the param is true, then the 2nd selected value will be used,
	 * and if the param is false, then the 1st selected value will be used.
	 * @param flag
	 */
	public void set2ndValueActive(boolean flag) {
		this.flag2ndValueActive = flag;
	} 
	
	/**
	 * Both lines disappear at the next render. The active-slot flag is left as it was.
	 */
	public void clearSelectedValues() {
		selected2ndValue = Double.NaN;
		selected1stValue = Double.NaN;
	}
	
	public void setSelectedValue(double value) {
		if (flag2ndValueActive) {
			selected2ndValue = value;
		} else {
			selected1stValue = value;
		}
	}
	
	public double getSelectedValue() {
		if (flag2ndValueActive) {
			return selected2ndValue;
		} else {
			return selected1stValue;
		}
	}
	
	/**
	 * Only x is used, converted through the domain axis at the plot's domain edge. A click outside
	 * dataArea, or a plot with no domain axis, leaves the selection unchanged.
	 */
	public void pickPoint(int x, int y, Rectangle2D dataArea) {
		
		if (dataArea.contains(x, y)) {
			ValueAxis da = getDomainAxis();
			if (da != null) {
	        	if (flag2ndValueActive) {
	        		selected2ndValue = da.java2DToValue(x , dataArea, getDomainAxisEdge());
	        	} else {
	    			selected1stValue = da.java2DToValue(x, dataArea, getDomainAxisEdge());
	        	}
			}
		}
	}
	
	
	/**
	 * The lines are drawn before delegating, so the renderer's items paint over them. XYPlot calls
	 * this once per dataset index, so the lines are drawn again for each dataset.
	 */
	public boolean render(Graphics2D g2, Rectangle2D dataArea, int index, PlotRenderingInfo info, CrosshairState crosshairState) {
		
		if (!Double.isNaN(selected1stValue)) {
			drawVerticalLine(g2, dataArea, selected1stValue, selectedValueStroke, selected1stValueColor);	
		}
		if (!Double.isNaN(selected2ndValue)) {
			drawVerticalLine(g2, dataArea, selected2ndValue, selectedValueStroke, selected2ndValueColor);
		}
		return super.render(g2, dataArea, index, info, crosshairState);
		
	}
	
}
