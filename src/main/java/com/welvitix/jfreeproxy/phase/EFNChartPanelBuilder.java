/*
 * Builds a Swing chart of energy and forcmx against MD step, with total energy on the first range
 * axis and forcmx on a second one. The chart, series and axes are created during field
 * initialization, so getChartPanel works right after construction. setXYEtotal and setXYForcmx
 * later refill the two series from lists. Refilling also picks a domain tick spacing from the list
 * length, and above 1000 values it thins the data to one point per block.
 */
package com.welvitix.jfreeproxy.phase;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class EFNChartPanelBuilder {

	/**
	 * Field initializers run in textual order. getChart assigns the series and axis fields as a
	 * side effect, and chartPanel below needs xyChart already built. Those fields have no
	 * initializers, so they keep getChart's values; adding an initializer would run after getChart
	 * and replace them.
	 */
	private JFreeChart xyChart = getChart("");
	private XYSeries xySeriesEtotal;
	private XYSeries xySeriesForcmx;
	private ChartPanel chartPanel = new ChartPanel(xyChart);

	private NumberAxis domainAxis;
	private NumberAxis rangeAxis0;
	private NumberAxis rangeAxis1;


	private JFreeChart getChart(String name){

		XYSeriesCollection etotalCollection = new XYSeriesCollection();
		xySeriesEtotal = new XYSeries("Total Energy / MD step");
		etotalCollection.addSeries(xySeriesEtotal);

		XYSeriesCollection forcmxCollection = new XYSeriesCollection();
		xySeriesForcmx = new XYSeries("forcmx - MD step");
		forcmxCollection.addSeries(xySeriesForcmx);

		domainAxis = new NumberAxis("MD step");

	    TickUnits tickUnits = new TickUnits();
	    // Ticks every 5 steps until setXYData rescales them; the format shows whole numbers only.
	    NumberTickUnit numUnit = new NumberTickUnit(5);
	    tickUnits.add( numUnit );

	    DecimalFormat df = new DecimalFormat("#####");
	    domainAxis.setNumberFormatOverride(df);
	    domainAxis.setStandardTickUnits( tickUnits );

	    rangeAxis0 = new NumberAxis("Total Energy (Hartree)");
	    rangeAxis1 = new NumberAxis("forcmx (Hartree/bohr)");

		XYItemRenderer renderer0 = new  StandardXYItemRenderer();
		XYItemRenderer renderer1 = new  StandardXYItemRenderer();

		domainAxis.setAutoRange(true);
		// The domain never goes below zero and spans at least 10 steps.
		domainAxis.setRangeType(RangeType.POSITIVE);
		domainAxis.setAutoRangeMinimumSize(10.0, true);
		domainAxis.setAutoRangeIncludesZero(false);

		rangeAxis0.setAutoRange(true);
		rangeAxis0.setAutoRangeIncludesZero(false);

		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(false);


		XYPlot plot = new XYPlot(
				etotalCollection,
			domainAxis,
			rangeAxis0,
			renderer0);

		plot.setRangeGridlinesVisible(false);

		plot.setDataset(1, forcmxCollection);
		plot.setRangeAxis(1, rangeAxis1);
		plot.setRenderer(1, renderer1);

		// Forcmx is scaled against the second range axis.
		plot.mapDatasetToRangeAxis(1, 1);

		return new JFreeChart(name,
				 JFreeChart.DEFAULT_TITLE_FONT,
				 plot,
				 true);

	}

	public JPanel getChartPanel() {
		return chartPanel;
	}


	/**
	 *
	 * @param xySeries    - XYSeries
	 * @param seriesData  - array of data to add.
	 * @param type -  0 : plot every point,  1 : thin out long data keeping the minimum of each block,
	 *                other : thin out long data keeping the maximum of each block
	 */
	private void setXYData(XYSeries xySeries, double seriesData[], int type) {

		xySeries.clear();

		TickUnits tickUnits = new TickUnits();
	    // Tick spacing grows with the number of values: 150 values give a tick every 10 steps,
	    // 5000 values every 500.
	    if( seriesData.length <= 100 ) {
	        tickUnits.add( new NumberTickUnit(5) );
	    } else if( seriesData.length <= 200 ) {
	        tickUnits.add( new NumberTickUnit(10) );
	    } else if( seriesData.length <= 400 ) {
	        tickUnits.add( new NumberTickUnit(20) );
	    } else if( seriesData.length <= 1000 ) {
	        tickUnits.add( new NumberTickUnit(50) );
	    } else if( seriesData.length <= 2000 ) {
	        tickUnits.add( new NumberTickUnit(100) );
	    } else if( seriesData.length <= 4000 ) {
	        tickUnits.add( new NumberTickUnit(200) );
	    } else if( seriesData.length <= 10000 ) {
	        tickUnits.add( new NumberTickUnit(500) );
	    } else {
	        tickUnits.add( new NumberTickUnit(1000) );
	    }
	    domainAxis.setStandardTickUnits( tickUnits );


		// With type 0, or with up to 1000 values, every value is plotted at x = index + 1.
		if( type == 0 || seriesData.length <= 1000 ) {

			for(int i=0; i<seriesData.length; i++) {
				xySeries.add(i + 1, seriesData[i]);
			}
		} else {

			// Block size is 10 for up to 10000 values and 100 beyond that; 2500 values give 250
			// block points.
			int interval = 100;
			if( seriesData.length <= 10000 ) {
				interval = 10;
			}
		    double val = 0;

			for(int i=0; i<seriesData.length; i++) {

				// val restarts at each block's first value, then keeps the running minimum (type
				// 1) or maximum (any other type).
				if( i % interval == 0 ) {
					val = seriesData[i];
				} else {
					if( type == 1 ) {
						val = Math.min(val, seriesData[i]);
					} else {
						val = Math.max(val, seriesData[i]);
					}
				}

				// The block result is plotted at x = i, the block's last index. The first and last
				// values are also added unreduced when they do not end a block, so index 0 is
				// always added in a thinned run.
				if( i % interval == interval - 1 ) {
					xySeries.add(i, val);
				} else if( i == 0 || i == seriesData.length - 1 ) {
					xySeries.add(i, seriesData[i] );
				}
			}
		}

	}


	/**
	 * Both public setters pass type 1, so long histories keep each block's minimum.
	 */
	public void setXYEtotal(ArrayList<Double> seriesData) {
		setXYData(seriesData, 0, 1);
	}

	public void setXYForcmx(ArrayList<Double> seriesData) {
		setXYData(seriesData, 1, 1);
	}

	/**
	 *
	 * @param seriesData
	 * @param pos - 0 : Total Energy series, 1 : forcmx series
	 * @param type - thinning mode passed on to the array variant
	 */
	private void setXYData(ArrayList<Double> seriesData, int pos, int type) {

		// Copies the list into a primitive array for the array variant; a pos other than 0 or 1
		// does nothing.
		double darray[] = new double[ seriesData.size() ];
		for(int i=0; i<seriesData.size(); i++) {
			darray[i] = seriesData.get(i).doubleValue();
		}

		if( pos == 0 ) {
			setXYData(xySeriesEtotal, darray, type);
		} else if( pos == 1 ) {
			setXYData(xySeriesForcmx, darray, type);
		}
	}
}
