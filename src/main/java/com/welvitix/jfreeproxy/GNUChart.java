/*
 * Reads a band-structure text file, splits its points into separate line series and shows them on
 * a JFreeChart plot whose horizontal axis is labelled with named k-points. setData parses the file
 * and fills xySeriesCollection, the k-point tick list, domainRange and the energy axis range.
 * buildChart or buildSharedChart must then be called to create the plot and panel from that state;
 * the shared form places a second plot beside the band plot on the same energy axis.
 * updateRenderers, getPopupMenu, getChartPanel and createImage rely on a chart already built.
 */
package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.TextAnchor;

public class GNUChart
{
    /**
     * Sixteen colours cycled by series index in updateRenderers, so series 16 is drawn red again
     * like series 0.
     */
    private static final Color[] PALETTE = new Color[] {Color.RED, Color.GREEN, Color.BLUE,
                                                      new Color(255, 0, 128), new Color(0, 128, 64), new Color(255, 128, 0),
                                                      new Color(192, 192, 192), new Color(0, 255, 255), new Color(255, 128, 255),
                                                      new Color(255, 255, 0), new Color(64, 128, 128), new Color(255, 128, 128),
                                                      new Color(128, 0, 255), new Color(128, 128, 0), new Color(128, 255, 128),
                                                      new Color(128, 0, 0)};
    private static final double DEFAULT_LOW_ENERGY_LIMIT = -5.0;
    private static final double DEFAULT_HIGH_ENERGY_LIMIT = 5.0;
    /**
     * Data series with band structure.
     */
    private XYSeriesCollection xySeriesCollection;
    /**
     * Special ticks which marks K points in axis.
     */
    private ArrayList<NumberTick> kPathTicks;
    /**
     * Axis which is used as range axis.
     */
    private NumberAxis rangeAxis;
    /**
     * Domain range - from minimal to maximal kpoint coordinate.
     */
    private org.jfree.data.Range domainRange;
    /**
     * Chart panel.
     */
    private ChartPanel chartPanel;
    /**
     * Plot with band structure.
     */
    private XYPlot gnuPlot;
    /**
     * Special axis for K points in which contains K-Path coordinate label.
     */
    private KPathAxis domainAxis;
    /**
     * Turns each k-point label token read from the file header into the text shown on the axis.
     */
    private LabelConverter labelConverter;

    public GNUChart(LabelConverter labelConverter)
    {
        this.labelConverter = labelConverter;
        xySeriesCollection = new XYSeriesCollection();
        kPathTicks = new ArrayList<NumberTick>();
        rangeAxis = new NumberAxis(ResourceManager.getString("BAND_CHART_ENERGY_LABEL"));
        // Auto range is off because setData sets the energy window explicitly.
        rangeAxis.setAutoRange(false);
    }

    /**
     * Builds chart using current state of data collection and axes.
     */
    public void buildChart()
    {
        domainAxis = new KPathAxis("");
        // With no k-points the list is not handed over and the axis falls back to ordinary numeric
        // ticks; when it is handed over the axis keeps this same list object, so a later setData
        // changes its ticks too.
        if (kPathTicks.size() > 0)
        {
            domainAxis.setKPathTicks(kPathTicks);
        }
        // domainRange is only assigned in setData, so that must run before either build method.
        domainAxis.setRange(domainRange);

        gnuPlot = new XYPlot(xySeriesCollection, domainAxis, rangeAxis, null);
        JFreeChart xyChart = new JFreeChart(ResourceManager.getString("BAND_CHART_TITLE"), JFreeChart.DEFAULT_TITLE_FONT, gnuPlot, false);
        chartPanel = new ChartPanel(xyChart);
    }

    public void buildSharedChart(XYPlot dosPlot)
    {
        domainAxis = new KPathAxis("");
        if (kPathTicks.size() > 0)
        {
            domainAxis.setKPathTicks(kPathTicks);
        }
        domainAxis.setRange(domainRange);

        gnuPlot = new XYPlot(xySeriesCollection, domainAxis, rangeAxis, null);
        // The band plot and the given plot share rangeAxis, so their energy scales stay aligned;
        // weights 3 and 1 give the band plot about three quarters of the width.
        CombinedRangeXYPlot combinedPlot = new CombinedRangeXYPlot(rangeAxis);
        combinedPlot.add(gnuPlot, 3);
        combinedPlot.add(dosPlot, 1);
        combinedPlot.setGap(8.0);

        JFreeChart xyChart = new JFreeChart(ResourceManager.getString("BAND_CHART_TITLE"), JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
        chartPanel = new ChartPanel(xyChart);
    }

    /**
     * Returns panel with chart.
     *
     * @return chart
     */
    public JPanel getChartPanel()
    {
        return chartPanel;
    }

    /**
     * Returns chart popup menu.
     *
     * @return popup menu
     */
    public JPopupMenu getPopupMenu()
    {
        return chartPanel.getPopupMenu();
    }

    /**
     * Updates renderers and applys changes to on-screen chart.
     */
    public void updateRenderers(boolean drawMarkers, boolean drawLines, boolean black)
    {
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(drawLines, drawMarkers);
        for (int i = 0; i < gnuPlot.getDataset(0).getSeriesCount(); i++)
        {
            if (black)
            {
                renderer.setSeriesPaint(i, ChartColor.BLACK);
            }
            else
            {
                renderer.setSeriesPaint(i, PALETTE[i % PALETTE.length]);
            }
        }
        if (drawMarkers)
        {
            renderer.setAutoPopulateSeriesShape(false);
            // All series share one 4-pixel circle centred on the data point instead of the
            // per-series shapes the renderer would otherwise pick.
            renderer.setBaseShape(new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
        }
        gnuPlot.setRenderer(0, renderer);
    }

    /**
     * Create image of chart with given width and height.
     *
     * @param width
     * @param height
     * @return image
     */
    public BufferedImage createImage(int width, int height)
    {
        return chartPanel.getChart().createBufferedImage(width, height);
    }

    public void setData(File gnufile) throws IOException
    {
        ArrayList<Pair> data = new ArrayList<Pair>();
        BufferedReader reader = null;
        double fermiEnergy = 0.0;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(gnufile)));
            String line = reader.readLine();
            TreeMap<Double, String> kPoints = new TreeMap<Double, String>();
            // Header lines begin with a letter: a line starting with Fermi gives the Fermi energy
            // as its third token, and every other one gives a k-point label and its coordinate.
            // The header ends at end of file, an empty line or a line not starting with a letter,
            // and that line is left in line for the data loop.
            if (Character.isLetter(line.charAt(0)))
            {
                do
                {
                    if (line == null)
                    {
                        break;
                    }
                    StringTokenizer tokenizer = new StringTokenizer(line);
                    if (line.startsWith("Fermi"))
                    {
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                        fermiEnergy = Double.parseDouble(tokenizer.nextToken());
                    }
                    else
                    {
                        String pointLabel = labelConverter.convert(tokenizer.nextToken());
                        double pointCoordinate = Double.parseDouble(tokenizer.nextToken());
                        String existingLabel = kPoints.get(pointCoordinate);
                        if (existingLabel == null)
                        {
                            kPoints.put(pointCoordinate, pointLabel);
                        }
                        else
                        {
                            // Labels sharing one coordinate are joined: if the converter returns G
                            // and Z for two labels at 0.5, the tick there reads G|Z.
                            kPoints.put(pointCoordinate, existingLabel + "|" + pointLabel);
                        }
                    }
                    line = reader.readLine();
                }
                while (line != null && !line.isEmpty() && Character.isLetter(line.charAt(0)));
            }

            // The TreeMap yields the ticks in ascending coordinate order. The ticks of an earlier
            // file are dropped first, as the series are below.
            kPathTicks.clear();
            for (Double pointCoordinate : kPoints.keySet())
            {
                NumberTick tick = new NumberTick(pointCoordinate, kPoints.get(pointCoordinate), TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0);
                kPathTicks.add(tick);
            }

            while (line != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(line);
                // Blank lines are skipped, so any grouping they show in the file is lost and bands
                // are separated later from the x values alone.
                if (tokenizer.countTokens() == 0)
                {
                    line = reader.readLine();
                    continue;
                }

                double x = Double.parseDouble(tokenizer.nextToken());
                double y = Double.parseDouble(tokenizer.nextToken());
                // Energies are stored relative to the Fermi energy, which stays 0 when the header
                // has no Fermi line.
                data.add(new Pair(x, y - fermiEnergy));
                line = reader.readLine();
            }
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // Opposite extremes as start values let the first point set every bound.
        double lowestX = Double.MAX_VALUE;
        double highestX = -Double.MAX_VALUE;

        double lowestY = Double.MAX_VALUE;
        double highestY = -Double.MAX_VALUE;
        for (Pair pair : data)
        {
            lowestX = Math.min(lowestX, pair.x);
            highestX = Math.max(highestX, pair.x);
            lowestY = Math.min(lowestY, pair.y);
            highestY = Math.max(highestY, pair.y);
        }

        xySeriesCollection.removeAllSeries();
        // Not sorted and allowing repeated x, so each series keeps the file's point order.
        XYSeries series = new XYSeries("GNU", false, true);

        for (int i = 0; i < data.size(); i++)
        {
            Pair pair = data.get(i);

            boolean skipPair = false;
            // Points are cut into series at the k-path ends. An interior point at the lowest or
            // highest x whose successor is not at an end starts a new series. An interior point
            // whose neighbours are both also at an end is dropped, as is a last point lying at an
            // end along with its predecessor, and the first point is always kept. Example: x
            // values 0, 0.5, 1, 0, 0.5, 1 restart at the fourth point, since it is at an end and
            // 0.5 is not, giving two series 0, 0.5, 1. With fewer than three points all go into
            // one series.
            if (data.size() >= 3)
            {
                boolean restartSeries = false;
                if (i > 0 && data.size() > i + 1)
                {
                    boolean previousAtEdge = isAtEdge(data.get(i - 1).x, lowestX, highestX);
                    boolean thisAtEdge = isAtEdge(data.get(i - 0).x, lowestX, highestX);
                    boolean nextAtEdge = isAtEdge(data.get(i + 1).x, lowestX, highestX);

                    if (previousAtEdge && thisAtEdge && nextAtEdge)
                    {
                        skipPair = true;
                    }
                    else if (thisAtEdge && !nextAtEdge)
                    {
                        restartSeries = true;
                    }
                }
                else if (i == data.size() - 1)
                {
                    boolean previousAtEdge = isAtEdge(data.get(i - 1).x, lowestX, highestX);
                    boolean thisAtEdge = isAtEdge(data.get(i - 0).x, lowestX, highestX);

                    if (previousAtEdge && thisAtEdge)
                    {
                        skipPair = true;
                    }
                }

                if (restartSeries)
                {
                    // The finished series is added first, so the current point becomes the first
                    // of the new one.
                    xySeriesCollection.addSeries(series);
                    series = new XYSeries("GNU", false, true);
                }
            }

            if (!skipPair)
            {
                series.add(pair.x, pair.y);
            }
        }

        // An empty trailing series is not added.
        if (series.getItemCount() > 0)
        {
            xySeriesCollection.addSeries(series);
        }

        domainRange = new org.jfree.data.Range(lowestX, highestX);
        // When the data reaches into the window from -5 to 5 the axis is clipped to the overlap,
        // otherwise it shows the full span: energies from -12 to 8 give -5 to 5, while 6 to 9 give
        // 6 to 9.
        if (highestY > DEFAULT_LOW_ENERGY_LIMIT && lowestY < DEFAULT_HIGH_ENERGY_LIMIT)
        {
            rangeAxis.setRange(Math.max(lowestY, DEFAULT_LOW_ENERGY_LIMIT), Math.min(highestY, DEFAULT_HIGH_ENERGY_LIMIT));
        }
        else
        {
            rangeAxis.setRange(lowestY, highestY);
        }
        // The axis label switches to the Fermi-energy text only for a positive Fermi energy; zero
        // or a negative value keeps the current label.
        if (fermiEnergy > 0.0)
        {
            rangeAxis.setLabel(ResourceManager.getString("BAND_CHART_FERMI_ENERGY_LABEL"));
        }
    }

    public NumberAxis getRangeAxis()
    {
        return rangeAxis;
    }

    private boolean isAtEdge(double value, double lowestX, double highestX)
    {
        // Within 0.001 of either the lowest or highest x counts as lying at an end of the k-path.
        return Math.abs(value - lowestX) < 0.001 || Math.abs(value - highestX) < 0.001;
    }

    public interface LabelConverter
    {
        String convert(String label);
    }

    private class Pair
    {
        private double x;
        private double y;

        private Pair(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
    }
}
