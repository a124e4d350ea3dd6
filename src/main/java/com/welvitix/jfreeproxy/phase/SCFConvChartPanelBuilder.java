/*
 * Builds a Swing chart panel that plots SCF convergence. Total energy per iteration goes on a
 * linear axis, and the energy above the lowest value goes on a second, logarithmic axis. The
 * chart, both series and the axes are created once while the fields initialise. The public
 * setXYData replaces the contents of both series: it converts the list to an array, derives
 * relative energies, then fills each series, downsampling if asked. Tick spacing on the iteration
 * axis is recomputed from the data length on each update.
 */
package com.welvitix.jfreeproxy.phase;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.RangeType;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SCFConvChartPanelBuilder
{
  
    /**
     * getChart assigns xySeries, xySeriesLog and the axis fields as a side effect. This
     * initialiser must stay above chartPanel, which wraps the chart it returns.
     */
    private JFreeChart xyChart = getChart("");
    private XYSeries xySeries;
    private XYSeries xySeriesLog;
    
    private ChartPanel chartPanel = new ChartPanel(xyChart);
    private NumberAxis domainAxis;
    private NumberAxis rangeAxis;
    private NumberAxis rangeAxisLog;

 
    /**
     * Dataset 0 is drawn against range axis 0 (linear, Hartree) and dataset 1 against range axis 1
     * (logarithmic). The name becomes the chart title and the legend is turned on.
     */
    private JFreeChart getChart(String name){
        XYSeriesCollection xySeriesCollection = new XYSeriesCollection();
        xySeries = new XYSeries("Total Energy");
        xySeriesCollection.addSeries(xySeries);
        
        XYSeriesCollection xySeriesCollectionLog = new XYSeriesCollection();
        xySeriesLog= new XYSeries("Relative Total Energy");
        xySeriesCollectionLog.addSeries(xySeriesLog);
        
        domainAxis = new NumberAxis("SCF Iteration");
        
        TickUnits tickUnits = new TickUnits();
        NumberTickUnit numUnit = new NumberTickUnit(5.0);
        tickUnits.add(numUnit);
        
        // A pattern with no decimal places makes iteration ticks print as whole numbers.
        DecimalFormat df = new DecimalFormat("#####");
        domainAxis.setNumberFormatOverride(df);
        domainAxis.setStandardTickUnits(tickUnits);
     
	rangeAxis = new NumberAxis("Total Energy (Hartree)");
        rangeAxisLog = new LogarithmicAxis("Relative Total Energy");

	XYItemRenderer renderer = new StandardXYItemRenderer();
	XYItemRenderer rendererLog = new StandardXYItemRenderer();
	
	domainAxis.setAutoRange(true);	
	domainAxis.setRangeType(RangeType.POSITIVE);
	// The auto range spans at least 10 iterations, so a run with few points still gets a readable
	// axis.
	domainAxis.setAutoRangeMinimumSize(10.0, true);
	domainAxis.setAutoRangeIncludesZero(false);
	
	rangeAxis.setAutoRange(true);
	rangeAxis.setAutoRangeIncludesZero(false);

	rangeAxisLog.setAutoRange(true);
	rangeAxisLog.setAutoRangeIncludesZero(false);		

	XYPlot plot = new XYPlot(xySeriesCollection, domainAxis, rangeAxis, renderer);
        plot.setRangeGridlinesVisible(false);
	
	plot.setDataset(1, xySeriesCollectionLog);
	plot.setRangeAxis(1, rangeAxisLog);
	plot.setRenderer(1, rendererLog);
	// Without this mapping, dataset 1 would be scaled against the linear axis 0 instead of the log
	// axis.
	plot.mapDatasetToRangeAxis(1, 1);
		
	return new JFreeChart(name, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    }
    
    public JPanel getChartPanel(){
        return chartPanel;
    }
        
    /**
     * Type 0, or at most 1000 samples, plots every value. Otherwise type 1 keeps each bucket's
     * minimum and any other type keeps its maximum.
     */
    private void setXYData(XYSeries xySeries, double[] seriesData, int type){
	xySeries.clear();
        
        TickUnits tickUnits = new TickUnits();
       
        // The tick step grows with the sample count to keep labels sparse. For example, 150
        // samples give a step of 10 and 3000 give 200.
        if (seriesData.length <= 100){
            tickUnits.add(new NumberTickUnit(5.0));
        }else if (seriesData.length <= 200){
            tickUnits.add(new NumberTickUnit(10.0));
        }else if (seriesData.length <= 400){
            tickUnits.add(new NumberTickUnit(20.0));
        } else if (seriesData.length <= 1000){
            tickUnits.add(new NumberTickUnit(50.0));
        }else if (seriesData.length <= 2000){
            tickUnits.add(new NumberTickUnit(100.0));
        }else if (seriesData.length <= 4000){
            tickUnits.add(new NumberTickUnit(200.0));
        }else if (seriesData.length <= 10000){
            tickUnits.add(new NumberTickUnit(500.0));
        }else {
            tickUnits.add(new NumberTickUnit(1000.0));
        }
        domainAxis.setStandardTickUnits(tickUnits);
        
        //If type is 0 then just plot all the data points.
        if (type == 0 || seriesData.length <= 1000){
            for (int i = 0; i < seriesData.length; i++){
                xySeries.add(i+1, seriesData[i]);
            }
        }else{ //Compress data to improve display
            //Plot one point per interval of 10 points (or 100 if over 10000 points)
            int interval = 100; 
            // For example, 5000 samples with an interval of 10 yield 500 aggregated points plus
            // the raw first sample.
            if (seriesData.length <= 10000)interval = 10;
            
            double val = 0.0;
           
            for (int i = 0; i < seriesData.length; i++){
                // The running value restarts at each bucket's first element, so buckets never mix.
                if (i%interval == 0){
                    val = seriesData[i];
                }else if (type == 1){ //min
                    val = Math.min(val, seriesData[i]);
                }else{// max
                    val = Math.max(val, seriesData[i]);
                }
                
                // One aggregated point is plotted per interval, at the iteration number of its last
                // element, counted from 1 as in the full plot. With an interval of 10, points land
                // at x = 10, 20, 30 and so on. The first and last samples are also added raw.
                if(i%interval ==  interval-1){
                    xySeries.add(i+1, val);
                }else{ //Make sure first and last points are present in plot
                    if (i == 0 || i == seriesData.length - 1){
                        xySeries.add(i+1, seriesData[i]);
                    }
                }
                
            }
        }
    }
    
    /**
     * Both series come from the same array, so their x positions line up. An empty list clears
     * both series.
     */
    public void setXYData(ArrayList<Double> seriesData, int type){
        double[] energyArray = new double[seriesData.size()];
        for (int i = 0; i < seriesData.size(); i++){
            energyArray[i] = seriesData.get(i);
        }
        
        double[] relativeData = getRelativeTotalEnergy(energyArray);
	
	setXYData(xySeries, energyArray, type);
	setXYData(xySeriesLog, relativeData, type);

    }
    
    private void addXYData(double x, double y){
        xySeries.add(x,y);
    }
    
    /**
     * Only the total-energy series is cleared; the relative series keeps its points.
     */
    void clearData(){
        xySeries.clear();
    }
    
    private double[] getRelativeTotalEnergy(double[] energyData ){
        // An empty input skips both loops and returns an empty array.
        double[] results = new double[energyData.length];
       
        //Find lowest energy data point
        if (0 < energyData.length) {
            double minval =  energyData[0];
            for (int i = 1; i < energyData.length; i++){
                if (energyData[i] < minval){
                    minval = energyData[i];
                }
            }
            //Energy above the minimum, converted from Hartree to eV
            for (int i = 0; i < energyData.length; i++){
                // The factor is about 27.21 eV per Hartree. For energies [-1.0, -1.002, -1.001],
                // the minimum is -1.002, giving 0.0544, 0 and 0.0272.
                double val =(energyData[i] - minval)*13.6059 * 2.0;
                // Zero, which the minimum itself always gives, cannot be drawn on a log axis.
                // Index 0 gets 1E-9 instead, and a later zero copies the previous value, so the
                // example above becomes [0.0544, 0.0544, 0.0272].
                if(0.0 < val){
                    results[i] = val;
                }else{
                    if(i == 0){
                        results[i] = 1E-9;
                    }else{//keep plot continuous by setting value to previous point.
                       results[i] = results[i-1];
                    }
                }
            }
        }
        return results;
    }
}
