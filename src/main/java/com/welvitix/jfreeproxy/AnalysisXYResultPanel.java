/*
 * Draws one analysis result, and optionally a second one, as line series on one X axis with one or
 * two Y axes. updateChart splits the data into a left pass and a right pass through
 * getMatchingData and scales it with getNormalizationFactors. processData then turns each selected
 * series into a dataset and renderer at the next free plot index, and right-pass series are
 * dashed. Series longer than intervalCount become averaged buckets with a min–max band over the
 * stored X bounds, which axisChanged keeps in step with zooming. Left clicks snap to a sample
 * frame and send the selected frames to the info dialog. setResult and setOtherResult only update
 * fields and style, so updateChart must follow for the chart to change.
 */
package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.data.xy.DefaultIntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class AnalysisXYResultPanel extends ChartPanel implements AxisChangeListener, ChartMouseListener {
	/**
	 * Series colors, picked in turn by a counter modulo its eleven entries, so the twelfth series
	 * of a pass reuses red.
	 */
	private static final Color[] LINE_COLOR = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.CYAN,
			Color.ORANGE,
			Color.YELLOW, Color.MAGENTA, Color.DARK_GRAY, Color.PINK, Color.WHITE };

	/**
	 * DEDICATED_Y puts right-pass series on a second Y axis. SHARED_Y and NORMALIZED_ALL plot
	 * every series on the left axis, and NORMALIZED_ALL first rescales selected series to a common
	 * maximum.
	 */
	public enum Style {
		DEDICATED_Y, SHARED_Y, NORMALIZED_ALL
	}

	private AnaVarPlot plot;
	private Style style;
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	private NumberAxis otherYAxis;
	/**
	 * X range used to bucket long series. It is set to the data's full extent on creation and by
	 * setResult, and narrowed by zooming in axisChanged.
	 */
	private double xAxisLowerBound;
	private double xAxisUpperBound;
	private AnalysisXYResult result;
	private AnalysisXYResult otherResult;
	/**
	 * Frame indices into the main result's X data, where -1 means nothing is selected. The second
	 * can only be set while a first exists.
	 */
	private int selected1stFrame = -1;
	private int selected2ndFrame = -1;
	private AnaVarPlotInfoDialog infoDialog;
	/**
	 * Series with more samples than this are drawn as this many buckets, and shorter ones are
	 * drawn point by point.
	 */
	private int intervalCount;

	/**
	 * The result must be non-null with at least one X value, since its first and last X values set
	 * the initial bounds.
	 */
	public AnalysisXYResultPanel(AnaVarPlotInfoDialog infoDialog, AnalysisXYResult result, int intervalCount) {
		// Starts without a chart; updateChart creates and sets it.
		super(null);
		this.infoDialog = infoDialog;
		this.result = result;
		this.intervalCount = intervalCount;

		xAxisLowerBound = result.getXData()[0];
		xAxisUpperBound = result.getXData()[result.getXData().length - 1];
		// SHARED_Y is only the default, and updateYAxisStyle may switch to DEDICATED_Y before the
		// axes are built.
		style = Style.SHARED_Y;
		updateYAxisStyle();
		initChart();
		updateChart(true);
		addChartMouseListener(this);
	}

	/**
	 * Creates the plot and its axes. The panel listens to both, so zooming updates the bucket
	 * bounds and Y changes rebuild the data.
	 */
	public void initChart() {
		plot = new AnaVarPlot();

		// X Axis
		xAxis = new NumberAxis(result.getXAxisLabel());
		xAxis.setRange(xAxisLowerBound, xAxisUpperBound);
		// No margins, so the axis ends exactly at the first and last X value.
		xAxis.setLowerMargin(0);
		xAxis.setUpperMargin(0);
		xAxis.addChangeListener(this);
		plot.setDomainAxis(xAxis);

		// Y Axis
		boolean isRightYAxis = otherResult != null && style == Style.DEDICATED_Y;
		String axisLabel = result.getYAxisLabel();
		if (isRightYAxis)
			axisLabel += " " + ResourceManager.getString("ANA_GRAPH_SOLID_LINES");
		yAxis = new NumberAxis(axisLabel);
		yAxis.setAutoRange(true);
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setVisible(isLeftYAxisVisible());
		yAxis.addChangeListener(this);
		plot.setRangeAxis(0, yAxis);
	}

	@Override
	public void axisChanged(AxisChangeEvent event) {
		NumberAxis axis = (NumberAxis) event.getAxis();
		if (axis == xAxis) {
			// Zooming out past the stored range resets it to the full data extent, and otherwise
			// the shown range is stored. For X data 0..100, zooming to 20..50 stores 20..50, and a
			// later range of 10..60 resets to 0..100.
			if (xAxisLowerBound > xAxis.getLowerBound() || xAxisUpperBound < xAxis.getUpperBound()) {
				xAxisLowerBound = result.getXData()[0];
				xAxisUpperBound = result.getXData()[result.getXData().length - 1];
			} else {
				xAxisLowerBound = xAxis.getLowerBound();
				xAxisUpperBound = xAxis.getUpperBound();
			}
		} else if (axis == yAxis) {
			// A Y axis change rebuilds the datasets while keeping the selected frames.
			updateChart(false);
		} else if (axis == otherYAxis) {
		}
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent ev) {

		// Only the left button selects. Ctrl+click sets the second value and needs a first one,
		// while a plain click starts over.
		if (ev.getTrigger().getButton() != MouseEvent.BUTTON1)
			return;
		boolean selecting2ndValue = ev.getTrigger().isControlDown();
		if (selecting2ndValue) {
			if (selected1stFrame == -1)
				return;
		} else
			clearSelectedInfo();
		// Tells the plot which of its two values the pick moves.
		plot.set2ndValueActive(selecting2ndValue);

		JFreeChart chart = ev.getChart();
		// The value is captured before picking so that a click that selects nothing leaves the
		// frames and the dialog unchanged. Double.compare counts a NaN that stays NaN as unchanged.
		double selectedValue = plot.getSelectedValue();
		if (chart != null) {
			// The chart sees the click first, then the plot picks the data value under the point
			// in screen coordinates.
			chart.handleClick(ev.getTrigger().getX(), ev.getTrigger().getY(), getChartRenderingInfo());
			plot.pickPoint(ev.getTrigger().getX(), ev.getTrigger().getY(), getScreenDataArea());
		}
		double[] xData = result.getXData();
		if (Double.compare(selectedValue, plot.getSelectedValue()) != 0) {
			// Snaps the pick to the nearest frame, assuming evenly spaced X. For X 0..10 in 11
			// samples the step is 1, so a pick of 3.6 becomes frame 4 and value 4.0. Picks outside
			// the data clamp to the first or last frame.
			double stepSize = (xData[xData.length - 1] - xData[0]) / (xData.length - 1);
			int selectedFrame = (int) Math.round((plot.getSelectedValue() - xData[0]) / stepSize);
			selectedFrame = Math.max(selectedFrame, 0);
			selectedFrame = Math.min(selectedFrame, xData.length - 1);
			plot.setSelectedValue(xData[0] + stepSize * selectedFrame);
			if (selecting2ndValue)
				selected2ndFrame = selectedFrame;
			else
				selected1stFrame = selectedFrame;
			// The dialog receives every Y series of the main result and both frame indices, the
			// second still -1 after a plain click.
			infoDialog.display(result.getXAxisLabel(), xData, result.getYAxisLabels(), result.getYData(),
					result.getAllSelection(), selected1stFrame, selected2ndFrame);
		}
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {

	}

	/**
	 * Rebuilds every dataset and a new chart from the current results and style, and true also
	 * drops the selected frames.
	 */
	public void updateChart(boolean resetSelectedFrames) {
		if (resetSelectedFrames) {
			selected2ndFrame = -1;
			selected1stFrame = -1;
		}

		// Clears datasets left from the previous build so none outlive a smaller set of series.
		for (int i = 0; i < plot.getDatasetCount(); i++)
			plot.setDataset(i, null);
		// resultIndex runs on across both passes, so right-pass datasets take the plot indices
		// after the left ones. colorIndex restarts for the right pass, so its dashed lines reuse
		// the left colors in order.
		IntWrapper resultIndex = new IntWrapper();
		IntWrapper colorIndex = new IntWrapper();
		Map<MatchingData, Map<String, Double>> normalizationFactors = null;

		// getMatchingData(true) reads the main result directly, so the left pass runs only when it
		// exists.
		if (result != null) {
			List<MatchingData> matchingLeftData = getMatchingData(true);
			normalizationFactors = getNormalizationFactors(matchingLeftData);
			processData(matchingLeftData, 0, false, normalizationFactors, resultIndex, colorIndex);
		}

		// Visibility is rechecked because style and selections may have changed since the axis was
		// made.
		yAxis.setVisible(isLeftYAxisVisible());

		// A right axis exists only in DEDICATED_Y, and only when there is a second result or a
		// second Y label to put on it.
		boolean isRightYAxis = style == Style.DEDICATED_Y && result != null
				&& (otherResult != null || result.getYAxisLabels().size() > 1);
		if (isRightYAxis && otherYAxis == null) {
			// The main result's second label wins over the other result's label.
			String otherYAxisLabel = result.getYAxisLabels().size() > 1
					? result.getYAxisLabels().get(1)
					: otherResult.getYAxisLabel();
			otherYAxis = new NumberAxis(otherYAxisLabel + " " + ResourceManager.getString("ANA_GRAPH_DASHED_LINES"));
			otherYAxis.setAutoRange(true);
			otherYAxis.setAutoRangeIncludesZero(false);
			otherYAxis.setVisible(true);
			plot.setRangeAxis(1, otherYAxis);
		} else if (!isRightYAxis && otherYAxis != null) {
			// Setting index 1 to null takes the right axis off the plot.
			otherYAxis = null;
			plot.setRangeAxis(1, otherYAxis);
		}

		List<MatchingData> matchingRightData = getMatchingData(false);
		colorIndex = new IntWrapper();
		normalizationFactors = getNormalizationFactors(matchingRightData);
		// Without a dedicated right axis, the right-pass series share the left axis and are still
		// dashed.
		int axisIndex = isRightYAxis ? 1 : 0;
		processData(matchingRightData, axisIndex, true, normalizationFactors, resultIndex, colorIndex);

		String title = result != null ? result.getTitle() : null;
		if (otherResult != null && title != null && !title.equals(otherResult.getTitle()))
			title = null;
		// Builds a new chart on every call. The title is kept only when both results share it. The
		// chart it replaces stops listening to the reused plot.
		if (getChart() != null)
			getChart().getPlot().removeChangeListener(getChart());
		JFreeChart chart = new JFreeChart(title, plot);
		// The two-argument constructor creates a legend, which is moved to the right side.
		chart.getLegend().setPosition(RectangleEdge.RIGHT);
		setChart(chart);
	}

	/**
	 * Adds one dataset and renderer per selected series that is not all NaN, at resultIndex and
	 * mapped to axisIndex. Both counters advance only for series actually added.
	 */
	private void processData(List<MatchingData> matchingData, int axisIndex, boolean dashed,
			Map<MatchingData, Map<String, Double>> normalizationFactors, IntWrapper resultIndex, IntWrapper colorIndex) {

		for (MatchingData dataSet : matchingData) {
			for (String label : dataSet.data.keySet()) {
				if (!dataSet.dataSelection.contains(label)) {
					continue;
				}
				double[] yValues = dataSet.data.get(label);
				if (isNaN(yValues)) {
					continue;
				}
				// The factor map holds every label of the set, so this lookup finds an entry.
				double factor = normalizationFactors.get(dataSet).get(label);
				// Series longer than intervalCount are bucketed, and the rest keep every point.
				XYDataset data = dataSet.xData.length > intervalCount
						? buildVariabilityDataset(label, dataSet.xData, yValues, factor, intervalCount)
						: buildStraightDataset(label, dataSet.xData, yValues, factor);
				plot.setDataset(resultIndex.value, data);
				plot.mapDatasetToRangeAxis(resultIndex.value, axisIndex);
				Color datasetColor = LINE_COLOR[colorIndex.value++ % LINE_COLOR.length];
				// Lines are on and shapes off, and the fill paint colors the min–max band of
				// bucketed series.
				DeviationRenderer renderer = new DeviationRenderer(true, false);
				renderer.setSeriesPaint(0, datasetColor);
				if (dashed) {
					renderer.setBaseFillPaint(getLessSaturated(datasetColor));
					// Dashes of 6 drawn and 6 skipped mark the right-pass series.
					renderer.setSeriesStroke(0, new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f,
							new float[] { 6, 6 }, 0));
				} else {
					renderer.setBaseFillPaint(getLessSaturated(datasetColor));
				}
				plot.setRenderer(resultIndex.value, renderer);
				resultIndex.value++;
			}
		}
	}

	public Style getStyle() {
		return style;
	}

	/**
	 * Counts selected labels of both results' default Y data. The left axis is hidden only in
	 * NORMALIZED_ALL with a count other than one, so it shows with one selected series and hides
	 * with two or none.
	 */
	private boolean isLeftYAxisVisible() {
		int selectedDataCount = 0;
		if (result != null) {
			for (String label : result.getYLabelData().keySet()) {
				if (result.getSelection().contains(label))
					selectedDataCount++;
			}
		}
		if (otherResult != null) {
			for (String label : otherResult.getYLabelData().keySet()) {
				if (otherResult.getSelection().contains(label))
					selectedDataCount++;
			}
		}
		return (style != Style.NORMALIZED_ALL || (style == Style.NORMALIZED_ALL && selectedDataCount == 1));
	}

	/**
	 * 
	 * @param mainResult true - get data related to main result (left Y axis) and other result if they have same label,
	 *                   false - get data related to the second Y axis
	 */
	private List<MatchingData> getMatchingData(boolean mainResult) {
		// The other result joins the left side only when its Y axis label matches. Without a
		// second label on the main result, the whole other result goes to the right side unless it
		// joined the left side.
		List<MatchingData> matchingData = new ArrayList<>();
		if (mainResult) {
			Map<String, double[]> data = result.getYLabelData();
			Set<String> dataSelection = result.getSelection();
			matchingData.add(new MatchingData(data, dataSelection, result.getXData()));

			if (otherResult != null && result.getYAxisLabel().equals(otherResult.getYAxisLabel())) {
				data = otherResult.getYLabelData();
				dataSelection = otherResult.getSelection();
				matchingData.add(new MatchingData(data, dataSelection, otherResult.getXData()));
			}
		} else if (result != null && result.getYAxisLabels().size() > 1) {
			Map<String, double[]> data = result.getYLabelData(result.getYAxisLabels().get(1));
			Set<String> dataSelection = result.getSelection(result.getYAxisLabels().get(1));
			matchingData.add(new MatchingData(data, dataSelection, result.getXData()));

			if (otherResult != null && otherResult.getYAxisLabels().size() > 1
					&& result.getYAxisLabels().get(1).equals(otherResult.getYAxisLabels().get(1))) {
				data = otherResult.getYLabelData(otherResult.getYAxisLabels().get(1));
				dataSelection = otherResult.getSelection(otherResult.getYAxisLabels().get(1));
				matchingData.add(new MatchingData(data, dataSelection, otherResult.getXData()));
			}
		}

		else if (otherResult != null
				&& (result == null || !result.getYAxisLabel().equals(otherResult.getYAxisLabel()))) {
			Map<String, double[]> data = otherResult.getYLabelData();
			Set<String> dataSelection = otherResult.getSelection();
			matchingData.add(new MatchingData(data, dataSelection, otherResult.getXData()));
		}
		return matchingData;
	}

	/**
	 * In NORMALIZED_ALL style, each selected series is scaled so that its maximum equals the
	 * largest maximum over every selected series of the pass. For example, maxima of 2 and 8 give
	 * factors 4 and 1. Unselected series, and all series in other styles, get 1.0. Each result's
	 * series have their own factors, so a label found in both results may get two.
	 */
	private Map<MatchingData, Map<String, Double>> getNormalizationFactors(List<MatchingData> normalizationData) {
		Map<MatchingData, Map<String, Double>> allFactors = new HashMap<>();
		// Starts at the lowest finite double so all-negative maxima still compare correctly.
		double totalMax = -Double.MAX_VALUE;
		for (MatchingData dataSet : normalizationData) {
			Map<String, Double> factors = new HashMap<>();
			allFactors.put(dataSet, factors);
			if (style == Style.NORMALIZED_ALL) {
				for (String label : dataSet.data.keySet()) {
					if (!dataSet.dataSelection.contains(label)) {
						factors.put(label, 1.0);
						continue;
					}
					double maxValue = -Double.MAX_VALUE;
					double[] values = dataSet.data.get(label);
					for (double value : values)
						maxValue = Math.max(maxValue, value);
					factors.put(label, maxValue);
					totalMax = Math.max(totalMax, maxValue);
				}
			} else {
				for (String label : dataSet.data.keySet()) {
					factors.put(label, 1.0);
				}
			}
		}
		// The maxima become factors once the largest maximum of the whole pass is known.
		if (style == Style.NORMALIZED_ALL)
			for (MatchingData dataSet : normalizationData) {
				Map<String, Double> factors = allFactors.get(dataSet);
				for (String label : factors.keySet())
					if (dataSet.dataSelection.contains(label))
						factors.put(label, totalMax / factors.get(label));
			}
		return allFactors;
	}

	/**
	 * Splits the current X bounds into equal buckets, for example X from 0 to 100 with 4 intervals
	 * gives width 25 and a first middle of 12.5. Each bucket stores its middle, start, end and its
	 * Y average, minimum and maximum. Returns an empty dataset unless at least two samples lie at
	 * or above the lower bound. When every sample lies above the upper bound, all buckets sit on
	 * the first of them, outside the shown range.
	 */
	private XYDataset buildVariabilityDataset(String label, double[] xValues, double[] yValues, double factor,
			int intervalsCount) {
		DefaultIntervalXYDataset dataset = new DefaultIntervalXYDataset();
		// Caps the bucket count at the sample count.
		if (intervalsCount > xValues.length) {
			intervalsCount = xValues.length;
		}
		int lowerBoundIndex = 0;
		// Finds the first sample at or above the lower bound.
		while (lowerBoundIndex < xValues.length && xValues[lowerBoundIndex] < xAxisLowerBound)
			lowerBoundIndex++;

		// have some data in the selected range?
		if (!(lowerBoundIndex < xValues.length - 1)) {
			return dataset;
		}

		int upperBoundIndex = xValues.length - 1;
		// Finds the last sample not above the upper bound, never before the lower index.
		while (upperBoundIndex > lowerBoundIndex && xValues[upperBoundIndex] > xAxisUpperBound)
			upperBoundIndex--;

		// X middle, X start, X end, Y average, Y min, Y max

		double[][] data = new double[6][intervalsCount];
		int xIndex = lowerBoundIndex;
		for (int i = 0; i < intervalsCount; i++) {
			double xRange = xValues[upperBoundIndex] - xValues[lowerBoundIndex];
			double xStep = xRange / intervalsCount;
			double xStepMin = i * xStep + xValues[lowerBoundIndex];
			double xStepMax = (i + 1) * xStep + xValues[lowerBoundIndex];
			double xStepAvg = (xStepMax - xStepMin) / 2 + xStepMin;
			// Each bucket begins with the sample where the previous one stopped, so a boundary
			// sample counts in both. For X 0,1,2,3,4 and 2 buckets the step is 2, the first bucket
			// takes the samples at X 0, 1 and 2, and the second those at 2, 3 and 4. A bucket with
			// no sample of its own repeats that one sample.
			double yMin = yValues[xIndex] * factor;
			double yMax = yValues[xIndex] * factor;
			double yStepTotal = yValues[xIndex] * factor;
			int stepDataCount = 1;
			// Stops at the upper index, so samples past the shown range never enter a bucket.
			while (xIndex < upperBoundIndex && xValues[xIndex + 1] <= xStepMax) {
				xIndex++;
				yMin = Math.min(yMin, yValues[xIndex] * factor);
				yMax = Math.max(yMax, yValues[xIndex] * factor);
				yStepTotal += yValues[xIndex] * factor;
				stepDataCount++;
			}
			double yAvg = yStepTotal / stepDataCount;
			data[0][i] = xStepAvg;
			data[1][i] = xStepMin;
			data[2][i] = xStepMax;
			data[3][i] = yAvg;
			data[4][i] = yMin;
			data[5][i] = yMax;
		}
		dataset.addSeries(label, data);
		return dataset;
	}

	/**
	 * Keeps every sample regardless of the X bounds, with each Y scaled by the factor.
	 */
	private XYDataset buildStraightDataset(String label, double[] xValues, double[] yValues, double factor) {
		XYSeries points = new XYSeries(label);
		for (int j = 0; j < xValues.length; j++)
			points.add(xValues[j], yValues[j] * factor);
		return new XYSeriesCollection(points);
	}

	private Color getLessSaturated(Color color) {
		// Keeps hue and brightness and cuts saturation to a third. Red becomes a pale red, while
		// black and white, having no saturation, stay as they are.
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		return Color.getHSBColor(hsb[0], hsb[1] / 3, hsb[2]);
	}

	/**
	 * Reads the shown X range before the rebuild and restores it after, so the view stays put
	 * while the selected frame indices are reset.
	 */
	public void changePlotStyle(Style newStyle) {
		style = newStyle;
		double xLowerBound = plot.getDomainAxis().getLowerBound();
		double xUpperBound = plot.getDomainAxis().getUpperBound();
		updateChart(true);
		plot.getDomainAxis().setLowerBound(xLowerBound);
		plot.getDomainAxis().setUpperBound(xUpperBound);
	}

	/**
	 * Resets both frames and the plot's selected values, so a following Ctrl+click is ignored
	 * until a new plain click.
	 */
	public void clearSelectedInfo() {
		selected2ndFrame = -1;
		selected1stFrame = -1;
		plot.clearSelectedValues();
	}

	/**
	 * Resets the stored X bounds to the new result's full extent but does not redraw, so
	 * updateChart must follow. A null result leaves the bounds as they were.
	 */
	public void setResult(AnalysisXYResult result) {
		this.result = result;
		if (result != null) {
			xAxisLowerBound = result.getXData()[0];
			xAxisUpperBound = result.getXData()[result.getXData().length - 1];
		}
		updateYAxisStyle();
	}

	/**
	 * Does not redraw either; the other result shows only after updateChart.
	 */
	public void setOtherResult(AnalysisXYResult otherResult) {
		this.otherResult = otherResult;
		updateYAxisStyle();
	}

	/**
	 * Only ever sets DEDICATED_Y, when the main result has a second Y label or the two results
	 * differ in file extension. It never restores another style.
	 */
	private void updateYAxisStyle() {
		if (result != null) {
			if (result.getYAxisLabels().size() > 1) {
				style = Style.DEDICATED_Y;
			}
			if (otherResult != null && !result.getResultFileExtension().equals(otherResult.getResultFileExtension())) {
				style = Style.DEDICATED_Y;
			}
		}
	}

	/**
	 * True only when every value is NaN. An empty array also counts as NaN, so its series is
	 * skipped.
	 */
	private boolean isNaN(double[] data) {
		boolean isNaN = true;
		for (int i = 0; i < data.length; i++)
			isNaN &= Double.isNaN(data[i]);
		return isNaN;
	}

	/**
	 * Holds one result's label-to-Y map, its selected labels and its X values. It keeps the equals
	 * and hashCode of Object, so as a map key each instance is distinct even when contents are
	 * equal.
	 */
	private class MatchingData {
		private Map<String, double[]> data;
		private Set<String> dataSelection;
		private double[] xData;

		private MatchingData(Map<String, double[]> data, Set<String> dataSelection, double[] xData) {
			this.data = data;
			this.dataSelection = dataSelection;
			this.xData = xData;
		}
	}

	/**
	 * A mutable counter passed into processData so its increments carry over to the caller.
	 */
	private class IntWrapper {
		public int value;
	}
}
