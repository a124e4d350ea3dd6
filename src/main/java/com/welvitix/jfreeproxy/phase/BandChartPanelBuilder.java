package com.welvitix.jfreeproxy.phase;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import com.welvitix.jfreeproxy.phase.EnergyData.Edge;
import com.welvitix.jfreeproxy.phase.EnergyData.KPoint;
import com.welvitix.jfreeproxy.phase.EnergyData.Vertex;

/**
 * BandChartPanelBuilder.<br/>
 * Builds a band structure chart made of one sub-plot per block of connected edges.
 */
public class BandChartPanelBuilder {
	/** chart and its panel. */
	private JFreeChart xyChart;
	private ChartPanel chartPanel;

	/** PDOS data for JFree. */
	private XYSeries xySeriesDosUp = new XYSeries("dos_up");
	private XYSeries xySeriesDosDown = new XYSeries("dos_down");
	private XYSeries xySeriesSumUp = new XYSeries("sum_up");
	private XYSeries xySeriesSumDown = new XYSeries("sum_down");
	private XYSeries xySeriesSumTotal = new XYSeries("sum_total");

	/** make combined range XY plot consisting of multiple XY plots */
	private NumberAxis valueAxis;
	private CombinedRangeXYPlot parentPlot;
	private ArrayList<XYPlot> subPlots = null;

	private Shape shape = new Ellipse2D.Double(0, 0, 2, 2);
	private double[] normalizedXpos;
	private double averageDistance = 0.0;
	private double[] kpointsDistance;

	/** labeling interval in the chart horizontal axis */
	private int tick = 1;


	/**
	 * Creates a new instance of BandChartPanelBuilder.
	 */
	public BandChartPanelBuilder() {
		super();
		initialize();
	}


	/**
	 * initialize
	 */
	private void initialize() {
		valueAxis = new NumberAxis("eV");
		parentPlot = new CombinedRangeXYPlot(valueAxis);
		xyChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, parentPlot, true);
		chartPanel = new ChartPanel(xyChart);

	}


	/**
	 * Set band energy data.
	 * 
	 * @param data
	 */
	public void setData(EnergyData data) {
		// Repeated calls reuse the same combined plot, so the previous sub-plots are detached
		// first; otherwise each call would add another set of sub-plots beside the old ones.
		clearData();

		if (subPlots != null) {
			for (int i = 0; i < subPlots.size(); i++) {
				parentPlot.remove(subPlots.get(i));
			}
		}
		subPlots = new ArrayList<XYPlot>();

		/* gather up and down datas */
		/** EV data: spin 1 */
		ArrayList<double[][]> xyDatas = new ArrayList<double[][]>();
		/** EV data: spin 2 */
		ArrayList<double[][]> xyDatas2 = new ArrayList<double[][]>();

		double[][] inputDatas = data.getInputEVDatas();
		xyDatas = data.getXYDatas(inputDatas);
		// With a single spin the spin-2 list stays empty, so no DOWN series, renderer entries or
		// dataset are created below.
		if (data.getNspin() == 2) {
			inputDatas = data.getInputEVDatas(2);
			xyDatas2 = data.getXYDatas(inputDatas);
		}

		/* set value axis bounds, over the bands of both spins */
		ArrayList<double[][]> allXYDatas = new ArrayList<double[][]>(xyDatas);
		allXYDatas.addAll(xyDatas2);
		setValueAxisBounds(data, allXYDatas);

		kpointsDistance = data.computeAdjacentKpointsDistance();

		// normalize the distance
		averageDistance = 0.0;
		for (int j = 0; j < kpointsDistance.length; j++) {
			averageDistance += kpointsDistance[j];
		}
		averageDistance /= kpointsDistance.length;

		// normalized distance x-position in the label
		normalizedXpos = new double[kpointsDistance.length + 1];// 1: first position
		double xpos = 0.0;
		for (int j = 0; j < normalizedXpos.length; j++) {
			normalizedXpos[j] = xpos;
			if (j < kpointsDistance.length) {
				xpos = xpos + kpointsDistance[j] / averageDistance;
			}
		}

		/* divide up by no-line edges */
		ArrayList<Edge> edges = data.getEdges();
		// The list always starts with one block, so an opening edge with interval above 1 leaves
		// the first block empty, which still yields a sub-plot.
		ArrayList<ArrayList<Edge>> edgeBlocks = new ArrayList<ArrayList<Edge>>();
		ArrayList<Edge> edgeBlock = new ArrayList<Edge>();
		edgeBlocks.add(edgeBlock);
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = edges.get(i);
			// Any interval above 1 starts a new sub-plot, and that edge becomes the first member
			// of the new block.
			if (1 < edge.getInterval()) {
				/* new edge block */
				edgeBlock = new ArrayList<Edge>();
				edgeBlocks.add(edgeBlock);
			}
			edgeBlock.add(edge);
		}

		/* each edge block will have each sub-plot */
		for (int i = 0; i < edgeBlocks.size(); i++) {
			/* edge block for each sub-plot */
			edgeBlock = edgeBlocks.get(i);

			/* XYSeries and data set */
			XYSeriesCollection seriesCol0 = new XYSeriesCollection();
			XYSeriesCollection seriesCol1 = new XYSeriesCollection();
			XYSeriesCollection seriesCol2 = new XYSeriesCollection();
			XYSeriesCollection seriesCol3 = new XYSeriesCollection();

			/* renderers */
			StandardXYItemRenderer renderer0 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
			StandardXYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES);
			StandardXYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES);
			StandardXYItemRenderer renderer3 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

			ArrayList<XYSeries> xySeriesAr = new ArrayList<XYSeries>();
			for (int j = 0; j < xyDatas.size(); j++) {
				XYSeries xySeries = new XYSeries("UP");
				xySeriesAr.add(xySeries);
				renderer1.setSeriesPaint(j, Color.BLACK);
				renderer1.setSeriesShape(j, shape);

				// Only the first series of the first sub-plot shows in the legend, and only for
				// two spins, so UP and DOWN each appear once.
				if ((data.getNspin() == 2) && (i == 0) && (j == 0)) {
					renderer1.setSeriesVisibleInLegend(j, Boolean.TRUE, false);
				} else {
					renderer1.setSeriesVisibleInLegend(j, Boolean.FALSE, false);
				}
				seriesCol1.addSeries(xySeries);
			}

			ArrayList<XYSeries> xySeriesAr2 = new ArrayList<XYSeries>();
			for (int j = 0; j < xyDatas2.size(); j++) {
				XYSeries xySeries = new XYSeries("DOWN");
				xySeriesAr2.add(xySeries);
				renderer2.setSeriesPaint(j, Color.BLUE);
				renderer2.setSeriesShape(j, shape);
				if ((data.getNspin() == 2) && (i == 0) && (j == 0)) {
					renderer2.setSeriesVisibleInLegend(j, Boolean.TRUE, false);
				} else {
					renderer2.setSeriesVisibleInLegend(j, Boolean.FALSE, false);
				}
				seriesCol2.addSeries(xySeries);
			}

			/* fermi line */
			renderer3.setSeriesPaint(0, Color.RED);
			renderer3.setSeriesVisibleInLegend(0, Boolean.valueOf(false));

			/* chart data set */
			makeVertexLine(edgeBlock, seriesCol0, renderer0);
			// The returned x is one past the last drawn k-point, so the Fermi line spans the whole
			// block.
			double xmax = makeXYSeries(edgeBlock, xyDatas, xySeriesAr);
			makeFermiLine(xmax, seriesCol3, renderer3);
			if (0 < xyDatas2.size()) {
				makeXYSeries(edgeBlock, xyDatas2, xySeriesAr2);
			}

			/* make symbols list */
			String[] symbols = makeSymbolsList(edgeBlock);

			/* make sub-plot */
			XYPlot subPlot;
			if (data.getNspin() == 2) {
				subPlot = makeXYPlot(symbols, seriesCol0, seriesCol1, seriesCol2, seriesCol3, renderer0, renderer1,
						renderer2, renderer3);
			} else {
				subPlot = makeXYPlot(symbols, seriesCol0, seriesCol1, seriesCol3, renderer0, renderer1, renderer3);
			}
			subPlots.add(subPlot);

			/* add sub-plot to the combined plot */
			parentPlot.add(subPlot);
		}

		/* chart; an earlier one that the panel does not show stops listening to the plot */
		if (xyChart != chartPanel.getChart())
			parentPlot.removeChangeListener(xyChart);
		xyChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, parentPlot, true);
	}


	/**
	 * setValueAxisBounds
	 * 
	 * @param data
	 * @param xyData
	 */
	private void setValueAxisBounds(EnergyData data, ArrayList<double[][]> xyData) {
		int maxX = 0;
		// minY only drops below 10 and maxY only rises above -10, so the lower bound starts no
		// higher than 10 and the upper no lower than -10.
		double x, y, minY = 10.0, maxY = -10.0;
		for (int i = 0; i < xyData.size(); i++) {
			double[][] seriesData = xyData.get(i);
			for (int j = 0; j < seriesData[0].length; j++) {
				x = seriesData[0][j];
				if (maxX < x) {
					maxX = (int) x;
				}

				y = seriesData[1][j];
				if (y < minY) {
					minY = y;
				}

				if (maxY < y) {
					maxY = y;
				}
			}
		}

		// The axis is padded by 5% of the span at each end. Example: -8 to 12 gives -9 to 13.
		valueAxis.setUpperBound(maxY + (maxY - minY) * 0.05);
		valueAxis.setLowerBound(minY - (maxY - minY) * 0.05);
	}


	/**
	 * make vertex line data.
	 * 
	 * @param edgeBlock
	 * @param seriesCol
	 * @param renderer
	 */
	private void makeVertexLine(ArrayList<Edge> edgeBlock, XYSeriesCollection seriesCol, StandardXYItemRenderer renderer) {
		double xpos = 0;
		// The last edge of the block is excluded, so no vertex line is drawn at the right end of
		// the sub-plot.
		for (int i = 0; i < edgeBlock.size() - 1; i++) {
			Edge edge = edgeBlock.get(i);
			// Only edges with interval 0 carry drawn k-points. All others are skipped, matching
			// makeXYSeries.
			if (0 < edge.getInterval()) continue;

			// Skipped edges add no series, so the renderer is set for the index the series gets.
			XYSeries xySeries = new XYSeries("");
			renderer.setSeriesPaint(seriesCol.getSeriesCount(), Color.BLACK);
			renderer.setSeriesVisibleInLegend(seriesCol.getSeriesCount(), Boolean.FALSE, false);
			seriesCol.addSeries(xySeries);

			ArrayList<KPoint> kpoints = edge.getKpoints();
			xpos += kpoints.size();
			// The line sits on the edge's last k-point. Example: with edges of 10 and 8 points,
			// the first line is at x = 9.
			xySeries.add(xpos - 1, valueAxis.getLowerBound());
			xySeries.add(xpos - 1, valueAxis.getUpperBound());
		}
	}


	/**
	 * make fermi energy line data.
	 * 
	 * @param xmax
	 * @param seriesCol
	 * @param renderer
	 */
	private void makeFermiLine(double xmax, XYSeriesCollection seriesCol, StandardXYItemRenderer renderer) {
		XYSeries xySeries = new XYSeries("");
		renderer.setSeriesPaint(0, Color.RED);
		renderer.setSeriesVisibleInLegend(0, Boolean.valueOf(false), false);
		seriesCol.addSeries(xySeries);
		// This is a horizontal line at 0 eV from x = 0 to xmax.
		xySeries.add(0.0, 0.0);
		xySeries.add(xmax, 0.0);

	}


	/**
	 * make XY series
	 * 
	 * @param edges
	 * @param xyData
	 * @param xySeriesAr
	 * @return the x value following the last k-point
	 */
	private double makeXYSeries(ArrayList<Edge> edges, ArrayList<double[][]> xyData, ArrayList<XYSeries> xySeriesAr) {
		double xval = 0.0;
		double yval;

		for (int i = 0; i < xyData.size(); i++) {
			XYSeries xySeries = xySeriesAr.get(i);
			double[][] seriesData = xyData.get(i);

			// x restarts at 0 for every band, so all bands share the same k-point positions.
			xval = 0;
			for (int j = 0; j < edges.size(); j++) {
				Edge edge = edges.get(j);
				if ((0 < edge.getInterval())) continue;

				ArrayList<KPoint> kpoints = edge.getKpoints();
				for (int k = 0; k < kpoints.size(); k++) {
					KPoint kpoint = kpoints.get(k);

					/* y values */
					yval = seriesData[1][kpoint.id];
					xySeries.add(xval, yval);
					/* next x position */
					xval += 1.0d;
				}
			}
		}

		// This equals the count of k-points on drawn edges, e.g. 10 + 8 gives 18. It is 0 when
		// there are no bands.
		return xval;
	}


	/**
	 * make symbols array
	 * 
	 * @param edges
	 * @return labels for each k-point position
	 */
	private String[] makeSymbolsList(ArrayList<Edge> edges) {
		/* count number of k-points */
		int nkpoints = 0;
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = edges.get(i);
			if (0 < edge.getInterval()) continue;

			ArrayList<KPoint> kpoints = edge.getKpoints();
			nkpoints += kpoints.size();
		}
		// Returning early also keeps the final edges.get(edges.size() - 1) from running on an
		// empty block.
		if (nkpoints == 0) return new String[0];

		/* allocate symbols according to the size of k-points */
		String[] symbols = new String[nkpoints];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = "";
		}
		// The label interval grows by one per 100 k-points. Example: 250 points give a tick of 3.
		tick = nkpoints / 100 + 1;

		/* put k-point label */
		nkpoints = 0;
		String lastSymbol = "";
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = edges.get(i);
			Vertex vertex = edge.getFrom();

			/* no-line edge: keep the symbol for a combined label */
			if (edge.getInterval() == 1) {
				lastSymbol = vertex.getSymbol();

			} else if (edge.getInterval() != 2) {
				/*
				 * set k-point label at the top of each "segment" though only the last label is visible
				 */
				int xpos = nkpoints / tick * tick;

				if (0 < lastSymbol.length()) {
					symbols[xpos] = lastSymbol + "," + getLabelString(vertex.getSymbol());

				} else {
					symbols[xpos] = getLabelString(vertex.getSymbol());
				}

				/* edge label */
				nkpoints += edge.getKpoints().size();
				String symbol = edge.getSymbol();
				if (symbol != null && 0 < symbol.length()) {
					/*
					 * this will make the edge label at the position in the middle of the whole length between k1 and
					 * k2 though it will be better to set at the middle of each section
					 */
					xpos = (xpos + nkpoints) / 2 / tick * tick;
					symbols[xpos] = getLabelString(symbol);
				}

				/* clear last symbol */
				lastSymbol = "";
			}
		}
		/* last k-point */
		Vertex lastVertex = edges.get(edges.size() - 1).getTo();
		// The final slot always receives the end vertex, overwriting any label already placed
		// there.
		symbols[symbols.length - 1] = getLabelString(lastVertex.getSymbol());

		return symbols;
	}


	/**
	 * make XYPlot for no spin
	 * 
	 * @param symbols
	 * @param collection0
	 * @param collection1
	 * @param collection3
	 * @param renderer0
	 * @param renderer1
	 * @param renderer3
	 * @return the sub-plot
	 */
	private XYPlot makeXYPlot(String[] symbols, XYSeriesCollection collection0, XYSeriesCollection collection1,
			XYSeriesCollection collection3, StandardXYItemRenderer renderer0, StandardXYItemRenderer renderer1,
			StandardXYItemRenderer renderer3) {
		return makeXYPlot(symbols, collection0, collection1, null, collection3, renderer0, renderer1, null, renderer3);
	}


	/**
	 * make XYPlot for spin
	 * 
	 * @param symbols
	 * @param collection0
	 * @param collection1
	 * @param collection2
	 * @param collection3
	 * @param renderer0
	 * @param renderer1
	 * @param renderer2
	 * @param renderer3
	 * @return the sub-plot
	 */
	private XYPlot makeXYPlot(String[] symbols, XYSeriesCollection collection0, XYSeriesCollection collection1,
			XYSeriesCollection collection2, XYSeriesCollection collection3, StandardXYItemRenderer renderer0,
			StandardXYItemRenderer renderer1, StandardXYItemRenderer renderer2, StandardXYItemRenderer renderer3) {
		// Dataset 0 holds the vertex lines, 1 the Fermi line, 2 the spin-1 bands and 3 the spin-2
		// bands when present.
		SymbolAxis axis = new SymbolAxis("", symbols);
		axis.setTickUnit(new NumberTickUnit(tick));
		axis.setGridBandsVisible(false);

		/* vertical line at each vertex */
		XYPlot xyPlot = new XYPlot(collection0, axis, null, renderer0);

		/* grid line */
		xyPlot.setRangeGridlinesVisible(true);
		xyPlot.setRangeGridlinePaint(Color.BLACK);
		xyPlot.setDomainGridlinesVisible(false);

		/* data set to the plot */
		xyPlot.setDataset(1, collection3);
		xyPlot.setRenderer(1, renderer3);
		xyPlot.setDataset(2, collection1);
		xyPlot.setRenderer(2, renderer1);

		if (collection2 != null) {
			xyPlot.setDataset(3, collection2);
			xyPlot.setRenderer(3, renderer2);
		}

		return xyPlot;
	}


	/**
	 * Gets a label string.
	 * 
	 * @param str
	 * @return the label, with symbol notation replaced by a Greek capital letter
	 */
	private String getLabelString(String str) {
		// Matching ignores case and surrounding blanks. Text that matches no entry is returned
		// trimmed.
		if (str == null) return "";

		if (str.trim().equalsIgnoreCase("{/symbol a}")) return String.valueOf('\u0391');
		if (str.trim().equalsIgnoreCase("{/symbol b}")) return String.valueOf('\u0392');
		if (str.trim().equalsIgnoreCase("{/symbol g}")) return String.valueOf('\u0393');
		if (str.trim().equalsIgnoreCase("{/symbol d}")) return String.valueOf('\u0394');
		if (str.trim().equalsIgnoreCase("{/symbol e}")) return String.valueOf('\u0395');
		if (str.trim().equalsIgnoreCase("{/symbol z}")) return String.valueOf('\u0396');
		if (str.trim().equalsIgnoreCase("{/symbol h}")) return String.valueOf('\u0397');
		if (str.trim().equalsIgnoreCase("{/symbol q}")) return String.valueOf('\u0398');
		if (str.trim().equalsIgnoreCase("{/symbol i}")) return String.valueOf('\u0399');
		if (str.trim().equalsIgnoreCase("{/symbol k}")) return String.valueOf('\u039A');
		if (str.trim().equalsIgnoreCase("{/symbol l}")) return String.valueOf('\u039B');
		if (str.trim().equalsIgnoreCase("{/symbol m}")) return String.valueOf('\u039C');
		if (str.trim().equalsIgnoreCase("{/symbol n}")) return String.valueOf('\u039D');
		if (str.trim().equalsIgnoreCase("{/symbol xi}")) return String.valueOf('\u039E');
		if (str.trim().equalsIgnoreCase("{/symbol o}")) return String.valueOf('\u039F');
		if (str.trim().equalsIgnoreCase("{/symbol p}")) return String.valueOf('\u03A0');
		if (str.trim().equalsIgnoreCase("{/symbol r}")) return String.valueOf('\u03A1');
		if (str.trim().equalsIgnoreCase("{/symbol s}")) return String.valueOf('\u03A3');
		if (str.trim().equalsIgnoreCase("{/symbol t}")) return String.valueOf('\u03A4');
		if (str.trim().equalsIgnoreCase("{/symbol y}")) return String.valueOf('\u03A5');
		if (str.trim().equalsIgnoreCase("{/symbol ph}")) return String.valueOf('\u03A6');
		if (str.trim().equalsIgnoreCase("{/symbol ci}")) return String.valueOf('\u03A7');
		if (str.trim().equalsIgnoreCase("{/symbol ps}")) return String.valueOf('\u03A8');
		if (str.trim().equalsIgnoreCase("{/symbol om}")) return String.valueOf('\u03A9');

		return str.trim();
	}


	/**
	 * Get the panel containing the band chart.
	 * 
	 * @return the chart panel
	 */
	public JPanel getChartPanel() {
		return chartPanel;
	}


	/**
	 * Clear PDOS data for JFree.
	 */
	void clearData() {
		/* data */
		xySeriesDosUp.clear();
		xySeriesDosDown.clear();
		xySeriesSumUp.clear();
		xySeriesSumDown.clear();
		xySeriesSumTotal.clear();
	}
}
