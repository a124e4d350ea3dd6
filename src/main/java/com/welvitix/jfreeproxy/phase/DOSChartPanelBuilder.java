/*
 * Builds a Swing chart panel for density-of-states data. A single plot shows DOS on the first
 * range axis and integrated DOS on a second range axis, both against energy. The constructor
 * creates the two series collections, their renderers and axes once. setData then reads a
 * whitespace-separated text file, swaps fresh series into those same collections and sets both
 * range axes from the largest values seen. The plot holds the collections rather than the series
 * fields, so new data must go through the collections to show up.
 */
package com.welvitix.jfreeproxy.phase;

import com.welvitix.jfreeproxy.Util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DOSChartPanelBuilder {


	private JFreeChart xyChart;
	private ChartPanel chartPanel;


	/**
	 * Dataset 0 (DOS, first axis) and dataset 1 (integrated DOS, second axis) of the plot; setData
	 * empties and refills both.
	 */
	private XYSeriesCollection dosCollection = new XYSeriesCollection();
	private XYSeriesCollection sumCollection = new XYSeriesCollection();
	private XYSeries xySeriesDosUp = new XYSeries("dos_up");
	private XYSeries xySeriesDosDown = new XYSeries("dos_down");
	private XYSeries xySeriesSumUp = new XYSeries("integrated_up");
	private XYSeries xySeriesSumDown = new XYSeries("integrated_down");


	private NumberAxis domainAxis;
	private NumberAxis rangeAxis0;
	private NumberAxis rangeAxis1;
	/**
	 * Largest DOS and integrated values from the last setData, used to size the range axes with 5%
	 * headroom.
	 */
	private double dosMax;
	private double integralMax;


	public DOSChartPanelBuilder() {

		initialize();
	}


	private void initialize() {


		dosCollection.addSeries(xySeriesDosUp);
		dosCollection.addSeries(xySeriesDosDown);
		sumCollection.addSeries(xySeriesSumUp);
		sumCollection.addSeries(xySeriesSumDown);


		domainAxis = new NumberAxis("Energy (eV)");
		rangeAxis0 = new NumberAxis("DOS (states / eV)");
		rangeAxis1 = new NumberAxis("Integrated DOS");

	    DecimalFormat df = new DecimalFormat();
	    // Negative tick labels lose their minus sign, so spin-down values, which setData plots as
	    // negatives, read as magnitudes below the zero line.
	    df.setNegativePrefix("");
	    rangeAxis0.setNumberFormatOverride(df);
	    rangeAxis1.setNumberFormatOverride(df);

		XYItemRenderer renderer0 = new  StandardXYItemRenderer();
		XYItemRenderer renderer1 = new  StandardXYItemRenderer();

		// Only the first series of each dataset gets a legend entry; the second one shares its
		// colour.
		renderer0.setSeriesVisibleInLegend(1, false);
		renderer1.setSeriesVisibleInLegend(1, false);

		renderer0.setSeriesPaint(0, Color.RED);
		renderer0.setSeriesPaint(1, Color.RED);

		renderer1.setSeriesPaint(0, Color.BLUE);
		renderer1.setSeriesPaint(1, Color.BLUE);

		domainAxis.setAutoRange(true);
		// The energy axis spans at least 10 eV even when the data cover less.
		domainAxis.setAutoRangeMinimumSize(10.0, true);
		domainAxis.setAutoRangeIncludesZero(false);

		rangeAxis0.setAutoRange(true);
		rangeAxis0.setAutoRangeIncludesZero(false);

		rangeAxis1.setAutoRange(true);
		rangeAxis1.setAutoRangeIncludesZero(false);


		XYPlot plot = new XYPlot(
			dosCollection,
			domainAxis,
			rangeAxis0,
			renderer0);

		plot.setDataset(1, sumCollection);
		plot.setRangeAxis(1, rangeAxis1);
		plot.setRenderer(1, renderer1);

		// Integrated DOS is scaled against the second range axis, independent of the DOS axis.
		plot.mapDatasetToRangeAxis(1, 1);

		xyChart = new JFreeChart("",
					 JFreeChart.DEFAULT_TITLE_FONT,
					 plot,
					 true);

		chartPanel = new ChartPanel(xyChart);
	}


	/**
	 * Loads a DOS file in two passes: the first counts lines up to END to choose a thinning step,
	 * the second parses. The first line is not plotted; it only fixes the format. Six tokens means
	 * one spin: energy in column 4, then DOS and integrated DOS. Ten tokens means two spins:
	 * energy in column 5, then DOS up, DOS down, integrated up, integrated down and an unused
	 * tenth value. Any other count throws. A missing file throws before the chart is touched.
	 */
	public void setData(File dosfile)
		throws Exception {

		if( ! dosfile.exists() ) {
			throw new Exception("DOS file '" + dosfile + "' does not exist. ");
		}

		// Series are removed before parsing, so an exception from here on leaves the chart empty
		// rather than showing old data.
		dosCollection.removeAllSeries();
		sumCollection.removeAllSeries();


		BufferedReader reader = null;

		try {

			int lines = 0;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(dosfile)));

			String line;
			while (  (line = reader.readLine()) != null
				&&   ! line.startsWith("END") ) {
				// The count includes the first (format) line.
				lines ++;
			}
			reader.close();


			// Number of lines dropped after each plotted one. With 1000 counted lines, skip =
			// 1000/200 - 1 = 4, so every fifth line is plotted, about 200 points; with 400 lines
			// or fewer, every line is plotted.
			int skip = 0;
			if( 400 < lines ) {
				skip = lines / 200 - 1;
			}


			reader = new BufferedReader(new InputStreamReader(new FileInputStream(dosfile)));
			line = reader.readLine();

			StringTokenizer st = new StringTokenizer(line);
			int nTokens = st.countTokens();
			if( nTokens != 6 && nTokens != 10 ) {
				throw new Exception("Mulformed dos.data. Number of colums must be 6 or 9.");
			}

			dosMax = 0;
			integralMax = 0;

			// Fresh series are built and added each time, with names for the single-spin format.
			if( nTokens == 6 ) {

				xySeriesDosUp = new XYSeries("dos");
				xySeriesSumUp = new XYSeries("integrated dos");
				dosCollection.addSeries(xySeriesDosUp);
				sumCollection.addSeries(xySeriesSumUp);

				while (  (line = reader.readLine()) != null
					&&   ! line.startsWith("END") ) {

					st = new StringTokenizer(line);

				    st.nextToken();
				    st.nextToken();
				    st.nextToken();
					double e = Util.parseDouble(st.nextToken());
				    double dos = Util.parseDouble(st.nextToken());
				    double sum = Util.parseDouble(st.nextToken());

					xySeriesDosUp.add(e, dos);
					xySeriesSumUp.add(e, sum);

					if( dosMax < dos ) dosMax = dos;
					if( integralMax < sum ) integralMax = sum;


					// Drops skip lines after each plotted one. A dropped END line, or the end of
					// the file, ends the data too.
					for(int i=0; i<skip && line != null && ! line.startsWith("END"); i++) {
						line = reader.readLine();
					}
					if( line == null || line.startsWith("END") ) break;
				}

				// The lower bound is fixed at 0, overriding auto-range; dosMax 8.0 gives a DOS
				// axis from 0 to 8.4.
				rangeAxis0.setRange(0, dosMax * 1.05);
				rangeAxis1.setRange(0, integralMax * 1.05);

			} else if( nTokens == 10 ) {

				xySeriesDosUp = new XYSeries("dos");
				xySeriesDosDown = new XYSeries("dos (down)");
				xySeriesSumUp = new XYSeries("integrated dos");
				xySeriesSumDown = new XYSeries("integrated dos (down)");
				dosCollection.addSeries(xySeriesDosUp);
				dosCollection.addSeries(xySeriesDosDown);
				sumCollection.addSeries(xySeriesSumUp);
				sumCollection.addSeries(xySeriesSumDown);

				while (  (line = reader.readLine()) != null
					&&   ! line.startsWith("END") ) {

					st = new StringTokenizer(line);

				    st.nextToken();
				    st.nextToken();
				    st.nextToken();
				    st.nextToken();

				    double e = Util.parseDouble(st.nextToken());
				    double dosUp = Util.parseDouble(st.nextToken());
				    double dosDown = Util.parseDouble(st.nextToken());
				    double sumUp = Util.parseDouble(st.nextToken());
				    double sumDown = Util.parseDouble(st.nextToken());
				    double sum = Util.parseDouble(st.nextToken());

					xySeriesDosUp.add(e, dosUp);
					// Spin-down curves are negated so they mirror spin-up below zero; dosMax and
					// integralMax still compare the unnegated values.
					xySeriesDosDown.add(e, dosDown * -1.0);
					xySeriesSumUp.add(e, sumUp);
					xySeriesSumDown.add(e, sumDown * -1.0);

					if( dosMax < dosUp ) dosMax = dosUp;
					if( dosMax < dosDown ) dosMax = dosDown;
					if( integralMax < sumUp ) integralMax = sumUp;
					if( integralMax < sumDown ) integralMax = sumDown;


					// Same thinning as in the single-spin branch.
					for(int i=0; i<skip && line != null && ! line.startsWith("END"); i++) {
						line = reader.readLine();
					}
					if( line == null || line.startsWith("END") ) break;
				}

				// Axes are symmetric around zero so both spins fit: dosMax 8.0 gives -8.4 to 8.4.
				rangeAxis0.setRange(dosMax * -1.05, dosMax * 1.05);
				rangeAxis1.setRange(integralMax * -1.05, integralMax * 1.05);
			}

		} finally {
			// Closes whichever reader is open when an exception escapes; the counting reader is
			// already closed before the second one opens.
			if( reader != null ) {
				try {
					reader.close();
				} catch(Exception ex) {}
			}
		}

	}


	public JPanel getChartPanel() {
		return chartPanel;
	}


	/**
	 * Empties whichever series objects the fields reference now, without removing them from the
	 * collections.
	 */
	void clearData() {
		xySeriesDosUp.clear();
		xySeriesDosDown.clear();
		xySeriesSumUp.clear();
		xySeriesSumDown.clear();
	}

}
