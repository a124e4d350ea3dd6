/*
 * Reads energy-versus-volume-ratio points from up to two sources, plots them as red circles and
 * overlays a black cubic curve whose coefficients a subclass supplies. Everything happens in the
 * constructor, in this order: parsing, the size check, the call to getRegressionCoefficent,
 * sampling the cubic, then building the chart. The abstract method therefore runs before any
 * subclass field initializers. getChartPanel returns the finished panel.
 */
package com.welvitix.jfreeproxy.phase;

import com.welvitix.jfreeproxy.Util;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;


public abstract class EVCurveChartPanelBuilderBase {


	private JFreeChart xyChart;
	private XYSeries xySeriesEV;
	private XYSeries xySeriesFit;
	private ChartPanel chartPanel;

	/**
	 * Marker circle of diameter 10, centred on each data point.
	 */
	private Shape shape = new Ellipse2D.Double(-5, -5, 10, 10);


	protected EVCurveChartPanelBuilderBase(File nfefnFile, File volRatioFile, File presFile)
			throws Exception {

		XYSeriesCollection evCollection = new XYSeriesCollection();
		XYSeriesCollection fitCollection = new XYSeriesCollection();

		xySeriesEV = new XYSeries("E/V");
		xySeriesFit = new XYSeries("");

		BufferedReader reader = null;

		ArrayList<Double> volratio = new ArrayList<Double>();
		ArrayList<Double> energy = new ArrayList<Double>();
		// Both bounds start at 1, so the fitted range always covers a volume ratio of 1, even if
		// all data lie on one side of it.
		double xmin = 1;
		double xmax = 1;

		try {

			// Each non-empty line gives a volume ratio, then an energy, as its first two tokens.
			if( presFile != null && presFile.exists() ) {

				reader = new BufferedReader(new InputStreamReader(new FileInputStream(presFile)));
				String line;

				while (  (line = reader.readLine()) != null ) {
					if( line.length() == 0 ) continue;
					StringTokenizer st = new StringTokenizer(line);
				    double xx = Util.parseDouble(st.nextToken());
				    double yy = Util.parseDouble(st.nextToken());

					if( xx < xmin ) xmin = xx;
					if( xmax < xx ) xmax = xx;

				    volratio.add(xx);
				    energy.add(yy);
				}
				reader.close();
			}


			// This source needs both files. Its energies and ratios are appended after any from
			// presFile and are paired by order.
			if( nfefnFile != null && nfefnFile.exists()
				&& volRatioFile != null && volRatioFile.exists()) {

				reader = new BufferedReader(new InputStreamReader(new FileInputStream(nfefnFile)));

				ArrayList<String> lines = new ArrayList<String>();
				boolean newPart = true;
				int nPos = -1;

				String line;
				while (  (line = reader.readLine()) != null ) {

					line = line.trim();

					if( line.length() == 0 ) {
						continue;
					}

					// Each "iter" line opens a new block; nPos is that block's slot in lines.
					if( line.startsWith("iter") ) {
						nPos ++;
						newPart = true;
						continue;
					}

					// keep only the last line of each "iter" block
					if( newPart ) {
						lines.add(line);
						newPart = false;
					} else {
						lines.set(nPos, line);
					}
				}

				// The energy is the third token of each kept line.
				for(int i=0; i<lines.size(); i++) {

					StringTokenizer st = new StringTokenizer(lines.get(i));
				    st.nextToken();
				    st.nextToken();
				    energy.add(Util.parseDouble(st.nextToken()));
				}

				reader.close();


				reader = new BufferedReader(new InputStreamReader(new FileInputStream(volRatioFile)));

				while (  (line = reader.readLine()) != null ) {

					if( line.length() == 0 ) continue;
					StringTokenizer st = new StringTokenizer(line);

				    // The volume ratio is the second token; the first is ignored.
				    st.nextToken();
				    double xx = Util.parseDouble(st.nextToken());
					if( xx < xmin ) xmin = xx;
					if( xmax < xx ) xmax = xx;

				    volratio.add(xx);
				}

				reader.close();
			}

		} finally {
			if( reader != null ) {
				try {
					reader.close();
				} catch(Exception ex) {}
			}
		}


		// Energies and ratios are paired by index, so the counts must match.
		if( volratio.size() != energy.size() ) {
			throw new Exception("malformed energy data.");
		}

		for(int i=0; i<volratio.size(); i++) {
			double x = volratio.get(i);
			double y = energy.get(i);
			xySeriesEV.add(x, y);
		}


		double[] regCoef = getRegressionCoefficent(volratio, energy);

		// The fit is sampled over the data range widened by 5% on each side. For xmin 0.9 and xmax
		// 1.1 that is 0.89 to 1.11 in 100 steps of 0.0022, the last sample at 1.1078.
		double xmin2 = xmin - (xmax - xmin) * 0.05;
		double xmax2 = xmax + (xmax - xmin) * 0.05;
		for(int i=0; i<100; i++) {
			double x = xmin2 + (xmax2 - xmin2) / 100.0 * i;
			// Coefficients are in descending powers: regCoef[0]·x³ + regCoef[1]·x² + regCoef[2]·x
			// + regCoef[3].
			double y = regCoef[0] * Math.pow(x, 3)
					+  regCoef[1] * Math.pow(x, 2)
					+ regCoef[2] * x
					+ regCoef[3];
			xySeriesFit.add(x, y);
		}

		evCollection.addSeries(xySeriesEV);
		fitCollection.addSeries(xySeriesFit);

		NumberAxis domainAxis = new NumberAxis("V / V reference");
		NumberAxis rangeAxis = new NumberAxis("Total Energy");

		StandardXYItemRenderer renderer0 = new StandardXYItemRenderer();
		StandardXYItemRenderer renderer1 = new StandardXYItemRenderer();

		renderer0.setSeriesPaint(0, Color.RED);
		renderer1.setSeriesPaint(0, Color.BLACK);

		// Measured points are drawn as filled circles without connecting lines.
		renderer0.setPlotLines(false);
		renderer0.setSeriesShape(0, shape);
		renderer0.setBaseShapesFilled(true);
		renderer0.setBaseShapesVisible(true);

		renderer0.setBaseSeriesVisibleInLegend(false);
		renderer1.setBaseSeriesVisibleInLegend(false);


		domainAxis.setAutoRange(true);
		domainAxis.setAutoRangeIncludesZero(false);

		rangeAxis.setAutoRange(true);
		rangeAxis.setAutoRangeIncludesZero(false);


		XYPlot plot = new XYPlot(
			evCollection,
			domainAxis,
			rangeAxis,
			renderer0);

		// The fit dataset has no axis mapping of its own, so it shares the single range axis with
		// the points.
		plot.setDataset(1, fitCollection);
		plot.setRenderer(1, renderer1);


		xyChart = new JFreeChart("",
					 JFreeChart.DEFAULT_TITLE_FONT,
					 plot,
					 true);

		chartPanel = new ChartPanel(xyChart);

    }


	public JPanel getChartPanel() {
		return chartPanel;
	}


	/**
	 * Empties only the measured points; the fit curve stays.
	 */
	void clearData() {
		xySeriesEV.clear();
	}


	/**
	 * Must return at least four coefficients, highest power first. It is called once from the
	 * constructor with the paired lists.
	 */
	protected abstract double[] getRegressionCoefficent( ArrayList<Double> volRatio, ArrayList<Double> energy );

}
