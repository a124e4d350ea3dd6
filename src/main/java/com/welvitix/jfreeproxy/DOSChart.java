/*
 * Reads a whitespace-separated density-of-states text file and turns it into JFreeChart series.
 * setData fills two shared collections, one for DOS and one for integrated DOS, and buildChart
 * plots them against energy, with the integrated DOS on a second range axis. Energies are shifted
 * by the Fermi energy found in the header, and large files are thinned to roughly 200 points. When
 * rotated is set, each point is stored as (value, energy) instead of (energy, value), to match the
 * plot from buildRotatedPlot. getChartPanel and createImage need buildChart to have run, and
 * buildChart picks its axis label from the Fermi energy, so setData should come first.
 */
package com.welvitix.jfreeproxy;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Chart of the density of states (DOS) and the integrated DOS.
 */
public class DOSChart {
	
	private final static Logger log = LogManager.getLogger(DOSChart.class);

	private static final String NUMBER = "-?[\\d\\.]+";
	/**
	 * The whole header line must match and end in "eV". Group 1 captures digits and dots with an
	 * optional leading minus, so -3.25 is accepted but exponent notation is not.
	 */
	private static final Pattern FERMI_PATTERN = Pattern.compile(".*EFermi\\s*=\\s*(" + NUMBER + ")\\s*eV");
	
	private boolean rotated;
	
	/**
	 * These collections are shared with every plot built from this object, so a later setData call
	 * changes what those plots show.
	 */
	private XYSeriesCollection xySeriesCollectionDOS = new XYSeriesCollection();
	private XYSeriesCollection xySeriesCollectionIntDOS = new XYSeriesCollection();
	private XYSeries xySeriesDosUp = new XYSeries("dos_up");
	private XYSeries xySeriesDosDown = new XYSeries("dos_down");
	private XYSeries xySeriesSumUp = new XYSeries("integrated_up");
	private NumberAxis domainAxis;
	private NumberAxis rangeAxis0;
	private NumberAxis rangeAxis1;
	private ChartPanel chartPanel;
	/**
	 * This is 0 when the header has no match, and buildChart takes a zero value to mean no Fermi
	 * energy was found.
	 */
	private double fermiEnergy;
	
	public DOSChart(boolean rotated) {
		this.rotated = rotated;
		rangeAxis0 = new NumberAxis("DOS (states / eV)");
        rangeAxis0.setAutoRange(true);
        rangeAxis0.setAutoRangeIncludesZero(false);
        rangeAxis1 = new NumberAxis("Integrated DOS");
        rangeAxis1.setAutoRange(true);
        rangeAxis1.setAutoRangeIncludesZero(false);
        DecimalFormat df = new DecimalFormat();
        // Dropping the minus sign lets the spin-down curve, which is stored as negative values,
        // read as positive magnitudes on the axis.
        df.setNegativePrefix("");
        rangeAxis0.setNumberFormatOverride(df);
        rangeAxis1.setNumberFormatOverride(df);
	}
	
	/**
	 * Puts DOS on the horizontal axis and uses the caller's axis for energy, which matches the
	 * point order setData stores when rotated is true. It shares the DOS collection, so it shows
	 * data only once setData has added series.
	 */
	public XYPlot buildRotatedPlot(NumberAxis rangeAxis) {
		XYItemRenderer renderer = new StandardXYItemRenderer();
        // Series 1 is the spin-down curve when present. Hiding it from the legend and giving it
        // the same red leaves a single legend entry for the DOS.
        renderer.setSeriesVisibleInLegend(1, false);
        renderer.setSeriesPaint(0, ChartColor.RED);
        renderer.setSeriesPaint(1, ChartColor.RED);
        NumberAxis dosDomainAxis = new NumberAxis("DOS (states / eV)");
        dosDomainAxis.setAutoRange(true);
        dosDomainAxis.setAutoRangeIncludesZero(false);
 		return new XYPlot(xySeriesCollectionDOS, dosDomainAxis, rangeAxis, renderer);
	}
	
	public void buildChart() {
		// Initialize XY Series renderer
        XYItemRenderer renderer0 = new StandardXYItemRenderer();
        XYItemRenderer renderer1 = new StandardXYItemRenderer();
        renderer0.setSeriesVisibleInLegend(1, false);
        renderer1.setSeriesVisibleInLegend(1, false);
        renderer0.setSeriesPaint(0, ChartColor.RED);
        renderer0.setSeriesPaint(1, ChartColor.RED);
        renderer1.setSeriesPaint(0, ChartColor.BLUE);
        renderer1.setSeriesPaint(1, ChartColor.BLUE);
        // Initialize Domain axis
        String energyLabel = ResourceManager.getString(fermiEnergy != 0 ? "BAND_CHART_FERMI_ENERGY_LABEL" : "BAND_CHART_ENERGY_LABEL");
        domainAxis = new NumberAxis(energyLabel);
        domainAxis.setAutoRange(true);
        // At least 10 energy units are shown, even when the data span less.
        domainAxis.setAutoRangeMinimumSize(10d, true);
        domainAxis.setAutoRangeIncludesZero(false);
        // Create DOS plot
        XYPlot plot = new XYPlot(xySeriesCollectionDOS, domainAxis, rangeAxis0, renderer0);
        // Add integrated DOS plot
        plot.setDataset(1, xySeriesCollectionIntDOS);
        plot.setRangeAxis(1, rangeAxis1);
        plot.setRenderer(1, renderer1);
        // Without this mapping, dataset 1 would be scaled against the DOS axis instead of the
        // integrated DOS axis.
        plot.mapDatasetToRangeAxis(1, 1);
		// Initialize chart with title and legend
		JFreeChart xyChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        // Initialize the chart panel
        chartPanel = new ChartPanel(xyChart);
	}
	
	public JPanel getChartPanel() {
		return chartPanel;
	}
	
	/**
	 * Create a {@link BufferedImage} with the current graph.
	 * <p>
	 * This method must be called after the graph was built.
	 * 
	 * @param width
	 *            the preferred width of the image.
	 * @param height
	 *            the preferred height of the image.
	 * @return a {@link BufferedImage} with the graph.
	 */
	public BufferedImage createImage(int width, int height) {
		// chartPanel is null until buildChart runs, so an earlier call throws a
		// NullPointerException.
		return chartPanel.getChart().createBufferedImage(width, height);
	}

	/**
	 * Sets the data from a DOS output file.
	 * 
	 * @param fDosFile
	 *            the file to read.
	 * @throws Exception
	 *             if the file cannot be read or has no DOS column.
	 */
	public void setData(File fDosFile) throws Exception {

		// Clearing first means a failing read leaves the chart empty or partly filled rather than
		// still showing the previous file.
		xySeriesCollectionDOS.removeAllSeries();
		xySeriesCollectionIntDOS.removeAllSeries();
		BufferedReader reader = null;
		try {
			// Counts every line before END, the header included.
			int strows = 0;
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fDosFile)));
			String row;
			// Scan the file to find number of data points
			while ((row = reader.readLine()) != null) {
				if (row.startsWith("END")) {
					break;
				}
				strows++;
			}
			reader.close();
			int skip = 0;
			// Thinning keeps one row, then discards skip rows. For 1000 counted rows, skip is 1000
			// / 200 - 1 = 4, so every fifth row is used, giving about 200 points. Files of 400
			// rows or fewer are used in full.
			if (400 < strows) {
				skip = strows / 200 - 1;
			}
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fDosFile)));
			// Read the header line
			row = reader.readLine();
			if (row == null) {
				throw new Exception("The DOS file is empty.");
			}
            // Look for Fermi energy token
            Matcher fermiMatcher = FERMI_PATTERN.matcher(row);
            // When the header has no match, fermiEnergy is 0 and energies are not shifted, even
            // after a file that had one.
            if (fermiMatcher.matches()) {
            	// Throws NumberFormatException when the captured text is not a valid number, such
            	// as "1.2.3".
            	fermiEnergy = Double.parseDouble(fermiMatcher.group(1));
            } else {
            	fermiEnergy = 0;
            	log.warn("Fermi energy not detected");
            }
            // Check what type of data this is
			int dataSet = 0;
			// A spin-polarised header needs both columns. One with only dosup(E) and no dos(E) is
			// rejected, because "dosup(E)" does not contain "dos(E)".
			if (row.contains("dosup(E)") && row.contains("dosdw(E)")) {
				dataSet = 2;
			} else if (row.contains("dos(E)")) {
				dataSet = 1;
			} else {
				throw new Exception("There is no column named dos(E), dosup(E) or dosdw(E).");
			}
			StringTokenizer st = new StringTokenizer(row);
			
			double dosMax = 0;
			double integralMax = 0;

			if (dataSet == 1) {
				// Auto-sort is off and duplicate x values are allowed, so points keep file order,
				// and rotated data, where rows can share a DOS value, loses none.
				xySeriesDosUp = new XYSeries("dos", false, true);
				xySeriesSumUp = new XYSeries("integrated dos", false, true);
				xySeriesCollectionDOS.addSeries(xySeriesDosUp);
				xySeriesCollectionIntDOS.addSeries(xySeriesSumUp);
				while ((row = reader.readLine()) != null) {
					if (row.startsWith("END")) {
						break;
					}
					st = new StringTokenizer(row);
					// Each row needs at least energy, DOS and integrated DOS tokens, and extra
					// tokens are ignored. Too few tokens throw NoSuchElementException and a
					// non-number throws NumberFormatException, which ends setData with the series
					// partly filled.
					double e = Double.parseDouble(st.nextToken()) - fermiEnergy;
				    double dos = Double.parseDouble(st.nextToken());
					double sum = Double.parseDouble(st.nextToken());
					if (rotated) {
						xySeriesDosUp.add(dos, e);
						xySeriesSumUp.add(sum, e);
					} else {
						xySeriesDosUp.add(e, dos);
						xySeriesSumUp.add(e, sum);
					}
					if (dosMax < dos) {
						dosMax = dos;
					}
					if (integralMax < sum) {
						integralMax = sum;
					}
					// A skipped END line, or the end of the file, ends the data too.
					for (int i = 0; i < skip && row != null && !row.startsWith("END"); i++) {
						// Reading stops early at the end of the file or at an END line, and the
						// check below then treats either as the end of the data.
						row = reader.readLine();
					}
					if (row == null || row.startsWith("END")) {
						break;
					}
				}
				// The maxima start at 0, so the axis begins at 0 with 5% headroom. For a peak DOS
				// of 4.0, the range is 0 to 4.2. Setting a range also replaces the auto range set
				// in the constructor.
				rangeAxis0.setRange(0, dosMax * 1.05);
				rangeAxis1.setRange(0, integralMax * 1.05);
			} else if (dataSet == 2) {
				   xySeriesDosUp = new XYSeries("dos (up)", false, true);
				   xySeriesDosDown = new XYSeries("dos (down)", false, true);
				   xySeriesSumUp = new XYSeries("integrated dos", false, true);
				   xySeriesCollectionDOS.addSeries(xySeriesDosUp);
				   xySeriesCollectionDOS.addSeries(xySeriesDosDown);
				   xySeriesCollectionIntDOS.addSeries(xySeriesSumUp);
				   while ((row = reader.readLine()) != null) {
					   	if (row.startsWith("END")) {
							break;
						}
					   st = new StringTokenizer(row);
					   double e = Double.parseDouble(st.nextToken()) - fermiEnergy;
					   double dosUp = Double.parseDouble(st.nextToken());
					   double dosDown = Double.parseDouble(st.nextToken());
					   double sumUp = Double.parseDouble(st.nextToken());
					   if (rotated) {
						   xySeriesDosUp.add(dosUp, e);
						   // Spin-down is negated so it is drawn as a mirror image of the spin-up
						   // curve on the other side of zero.
						   xySeriesDosDown.add(dosDown * -1, e);
						   xySeriesSumUp.add(sumUp, e);
					   } else {
						   xySeriesDosUp.add(e, dosUp);
						   xySeriesDosDown.add(e, dosDown * -1);
						   xySeriesSumUp.add(e, sumUp);
					   }
						if (dosMax < dosUp) {
							dosMax = dosUp;
						}
						// dosMax covers both spins, so the symmetric range fits whichever peak is
						// larger.
						if (dosMax < dosDown) {
							dosMax = dosDown;
						}
						if (integralMax < sumUp) {
							integralMax = sumUp;
						}
						
						for (int i = 0; i < skip && row != null && !row.startsWith("END"); i++) {
							row = reader.readLine();
						}
						if (row == null || row.startsWith("END")) {
							break;
						}
				   }
				   // The range is symmetric about zero: with an up peak of 3.0 and a down peak of
				   // 5.0, it runs from -5.25 to 5.25. The integrated axis is made symmetric in the
				   // same way, although only the spin-up sum is plotted.
				   rangeAxis0.setRange(dosMax * -1.05, dosMax * 1.05);
				   rangeAxis1.setRange(integralMax * -1.05, integralMax * 1.05);
			}
		} finally {
			// Closes the second reader, or the first one if the counting pass threw. Errors from
			// close are ignored, so they cannot hide an exception from the read.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
