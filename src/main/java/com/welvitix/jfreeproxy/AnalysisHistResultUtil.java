/*
 * Builds AnalysisHistResult objects for three kinds of histogram: Voronoi vertex or face counts as
 * fixed-width bars, internal coordinate values over a chosen frame range with bin bounds fixed by
 * Type, and generic values whose bounds come from the arguments or the data. The internal
 * coordinate and generic builders use relative frequencies, so they pass 1 as the y maximum.
 */
package com.welvitix.jfreeproxy;

import java.util.SortedMap;

import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.XYBarDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Utility class generating objects of type AnalysisHistResult for various histograms.
 */
public class AnalysisHistResultUtil {

	
	/**
	 * Chooses the series name, the bin bounds and the x label in buildInternalCoordResult.
	 */
	public enum Type {
		BOND,
		ANGLE,
		TORSION,
		OUT_OF_PLANE,
	}
	
	
	public static AnalysisHistResult buildVoronoiResult(
			SortedMap<Integer, int[]> polygonResult,
			SortedMap<Integer, int[]> polyhedronResult,
			boolean polygon, int step,
			int lowestPolygonVertex,
			int lowestPolyhedronVertex
		) {
		
		XYSeries s = new XYSeries("1");
		
		// step must be a key of the chosen map; data[i] counts the items having base + i vertices
		// or faces, e.g. base 3 and data {2, 5} give bars of height 2 at x = 3 and 5 at x = 4.
		int[] data = polygon ? polygonResult.get(step) : polyhedronResult.get(step);
		int base = polygon ? lowestPolygonVertex : lowestPolyhedronVertex;
		for(int i=0; i<data.length; i++) {
			s.add(base + i, data[i]);
		}
		XYSeriesCollection collection = new XYSeriesCollection();
	    collection.addSeries(s);
		// Bar width 0.95 on integer x positions leaves a small gap between neighbouring bars.
		XYBarDataset dataset = new XYBarDataset(collection, 0.95);
			
		String xAxisLabel = polygon ? "Number of Vertices" : "Number of Faces";
		String yAxisLabel = polygon ? "Number of Polygons" : "Number of Polyhedra";
		
		// The maximum is taken over every step, not just the shown one, so the y axis keeps the
		// same scale when the step changes.
		double yMaxValue = -Double.MAX_VALUE;
		for(int[] values : polygon ? polygonResult.values() : polyhedronResult.values()) {
			for(int i=0; i<values.length; i++) {
				yMaxValue = Math.max(yMaxValue, values[i]);
			}
		}
		
	    return new AnalysisHistResult(dataset, xAxisLabel, yAxisLabel, yMaxValue);
	    
	}
	
	public static AnalysisHistResult buildInternalCoordResult(
			double[] intCoordResult,
			int startFrame,
			int endFrame,
			int binsCount,
			int settingsStartFrame,
			int settingsEndFrame,
			Type type
			) {
		
		HistogramDataset dataset = new HistogramDataset();
	    double[] resultsToPlot = null; 
	    
	    // Assumes values are split evenly across the settings frame range. For example, 300 values
	    // over frames 0..9 give 30 per frame, and the subrange 2..4 copies 90 values starting at
	    // index 60. Over frames 5..14, the subrange 7..9 starts at the same index.
	    int resultsPerFrame = intCoordResult.length / (settingsEndFrame - settingsStartFrame + 1);		     
	    // Integer division above drops any remainder, e.g. 301 values over 10 frames give 30 per
	    // frame, so the full range yields 300, differs from 301 and the first 300 are copied.
	    int frameCount = endFrame - startFrame + 1;
	    int resultsToPlotTableLength = frameCount * resultsPerFrame;
	    if(resultsToPlotTableLength != intCoordResult.length) {
	    	resultsToPlot = new double[resultsToPlotTableLength];
	    	// Offset of the first value of startFrame within the whole array, measured from
	    	// settingsStartFrame.
	    	int dataStart = (startFrame - settingsStartFrame) * resultsPerFrame;
	    	for(int i=0; i<resultsToPlotTableLength; i++) {
	    		resultsToPlot[i] = intCoordResult[dataStart++];
	    	}
	    } else {
	    	// The subrange holds as many values as the array, so the array is used without
	    	// copying.
	    	resultsToPlot = intCoordResult;
	    }
	    
	    String xAxisLabel = null;
	    // Each bar height is its share of all values, so heights lie between 0 and 1.
	    dataset.setType(HistogramType.RELATIVE_FREQUENCY);
	    switch(type) {
	    case BOND:
	    	// Bins span 0 to 5 for bond lengths; the other types use 0 to 180, 0 to 360 and 0 to
	    	// 90.
	    	dataset.addSeries("bond", resultsToPlot, binsCount, 0, 5); //add series using resultsToPlot
		    xAxisLabel = "Bond Length [A]";
		    break;
	    case ANGLE:
	    	dataset.addSeries("angle", resultsToPlot, binsCount, 0, 180); //add series using resultsToPlot
		    xAxisLabel = "Bond Angle [degree]";
			break;
	    case TORSION:
	    	dataset.addSeries("dihedral", resultsToPlot, binsCount, 0, 360); //add series using resultsToPlot
		    xAxisLabel = "Dihedral Angle [degree]";
			break;
	    case OUT_OF_PLANE:
	    	dataset.addSeries("out of plane", resultsToPlot, binsCount, 0, 90); //add series using resultsToPlot
		    xAxisLabel = "Out of Plane Angle [degree]";
			break;
	    }
		return new AnalysisHistResult(dataset, xAxisLabel, "Distribution [x100%]", 1);
		
	}
	
	public static AnalysisHistResult buildGenericResult(
			double[] histogramData,
			Double lowest,
			Double highest,
			int binsCount,
			String xAxisLabel,
			String yAxisLabel,
			boolean xAxisInteger
			) {
		
		// A null bound is taken from the data, e.g. {4, 1, 7} gives lowest 1 and highest 7.
		if(lowest == null) {
			for (int i = 0; i < histogramData.length; i++) {
				if(lowest == null || lowest > histogramData[i]) {
					lowest = histogramData[i];
				}
			}
		}
		if(highest == null) {
			for (int i = 0; i < histogramData.length; i++) {
				if(highest == null || highest < histogramData[i]) {
					highest = histogramData[i];
				}
			}
		}
		
		HistogramDataset dataset = new HistogramDataset();
		dataset.setType(HistogramType.RELATIVE_FREQUENCY);
		dataset.addSeries(xAxisLabel, histogramData, binsCount, lowest, highest);
		// Uses the five-argument constructor so the caller decides whether x ticks are whole
		// numbers.
		return new AnalysisHistResult(dataset, xAxisLabel, yAxisLabel, 1, xAxisInteger);
	}
	
}
