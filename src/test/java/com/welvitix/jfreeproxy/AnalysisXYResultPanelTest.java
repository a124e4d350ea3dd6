/*
 * Checks AnalysisXYResultPanel through the XYPlot of its chart. It covers when a series is drawn
 * as points or as min/max bands, and how a second y column or an other result adds datasets. It
 * also covers how the normalized style rescales series and what the info dialog prints once clicks
 * pick frames. Results come from AnalysisXYResultTest.parse. The click tests first call
 * TestKit.show so that TestKit.at can turn data coordinates into panel points.
 */
package com.welvitix.jfreeproxy;

import static com.welvitix.jfreeproxy.AnalysisXYResultTest.parse;
import static com.welvitix.jfreeproxy.TestKit.at;
import static com.welvitix.jfreeproxy.TestKit.click;
import static com.welvitix.jfreeproxy.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * AnalysisXYResultPanel with its info dialog, driven by mouse clicks.
 */
public class AnalysisXYResultPanelTest {

    /**
     * Builds parse input with one block named label, x from 0 to count - 1 and y = factor * x^2.
     * For example, squares("A", 3, 2) gives y 0, 2, 8.
     */
    private static String squares(String label, int count, double factor) {
        StringBuilder text = new StringBuilder(label + "\n");
        for (int i = 0; i < count; i++) {
            text.append(i).append("    ").append(factor * i * i).append("\n");
        }
        return text.toString();
    }

    private static XYPlot plot(AnalysisXYResultPanel panel) {
        return panel.getChart().getXYPlot();
    }

    /**
     * getDatasetCount counts index slots, and a slot may hold null, so only non-null datasets are
     * counted.
     */
    private static int datasetCount(XYPlot plot) {
        int count = 0;
        for (int i = 0; i < plot.getDatasetCount(); i++) {
            count += plot.getDataset(i) != null ? 1 : 0;
        }
        return count;
    }

    /**
     * Reads series 0 only, and starts at -Double.MAX_VALUE so that the first finite y replaces it.
     * An empty series returns that start value.
     */
    private static double maxY(XYDataset dataset) {
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getItemCount(0); i++) {
            max = Math.max(max, dataset.getYValue(0, i));
        }
        return max;
    }

    /**
     * The same five samples are drawn as five points with limit 5 and grouped into two bands with
     * limit 2.
     */
    @Test
    public void drawsShortSeriesAsPointsAndLongOnesAsMinMaxBands() throws Exception {
        String text = "A\n0    1\n1    5\n2    2\n3    8\n4    3\n";
        XYDataset points = plot(new AnalysisXYResultPanel(null, parse(text, "Y"), 5)).getDataset(0);
        assertEquals(5, points.getItemCount(0));
        assertEquals(8.0, points.getYValue(0, 3), 0);

        // Two buckets over x 0..4; the second starts from the first one's last sample.
        IntervalXYDataset bands = (IntervalXYDataset) plot(new AnalysisXYResultPanel(null, parse(text, "Y"), 2)).getDataset(0);
        // Bucket 0 covers x 0 to 2 with y 1, 5, 2: its start y is the minimum 1, its end y the
        // maximum 5, its y the mean 8/3 and its x the midpoint 1. Bucket 1 covers y 2, 8, 3:
        // minimum 2, maximum 8, mean 13/3.
        assertEquals(2, bands.getItemCount(0));
        assertEquals(1.0, bands.getXValue(0, 0), 1e-9);
        assertEquals(2.0, bands.getEndXValue(0, 0), 1e-9);
        assertEquals(1.0, bands.getStartYValue(0, 0), 1e-9);
        assertEquals(5.0, bands.getEndYValue(0, 0), 1e-9);
        assertEquals(8.0 / 3, bands.getYValue(0, 0), 1e-9);
        assertEquals(2.0, bands.getStartYValue(0, 1), 1e-9);
        assertEquals(8.0, bands.getEndYValue(0, 1), 1e-9);
        assertEquals(13.0 / 3, bands.getYValue(0, 1), 1e-9);
    }

    @Test
    public void secondYColumnGetsTheDedicatedRightAxis() throws Exception {
        // Two y labels switch the style to DEDICATED_Y. The second column gets its own dataset at
        // index 1 and range axis 1, labelled with a "(dashed lines)" suffix.
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(null, parse("A\n0    1    5\n1    2    6\n", "Y1", "Y2"), 10);
        assertEquals(AnalysisXYResultPanel.Style.DEDICATED_Y, panel.getStyle());
        assertEquals("Y2 (dashed lines)", plot(panel).getRangeAxis(1).getLabel());
        assertEquals(2, datasetCount(plot(panel)));
        assertEquals(5.0, plot(panel).getDataset(1).getYValue(0, 0), 0);
    }

    @Test
    public void clicksPickFramesShownInTheInfoDialog() throws Exception {
        AnaVarPlotInfoDialog dialog = new AnaVarPlotInfoDialog(null, 1.0);
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(dialog, parse(squares("A", 11, 1), "Y"), 100);
        TestKit.show(panel);
        click(panel, at(panel, plot(panel), 3.4, 50), 0);
        assertTrue(text(dialog), text(dialog).contains("(X, Y) : (3.000000e+00, 9.000000e+00)"));
        click(panel, at(panel, plot(panel), 6.8, 50), InputEvent.CTRL_DOWN_MASK);
        // Frames 3 to 7 of y = x^2: 9, 16, 25, 36, 49.
        assertTrue(text(dialog), text(dialog).contains("To   (X, Y) : (7.000000e+00, 4.900000e+01)"));
        assertTrue(text(dialog), text(dialog).contains("Average     : 2.700000e+01"));
    }

    @Test
    public void clicksOutsideTheDataAreaLeaveTheDialogAlone() throws Exception {
        AnaVarPlotInfoDialog dialog = new AnaVarPlotInfoDialog(null, 1.0);
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(dialog, parse(squares("A", 11, 1), "Y"), 100);
        TestKit.show(panel);
        Point2D outside = new Point2D.Double(2, 2);
        click(panel, outside, 0);
        assertEquals("", text(dialog));
        click(panel, at(panel, plot(panel), 3, 50), 0);
        String oneFrame = text(dialog);
        click(panel, outside, InputEvent.CTRL_DOWN_MASK);
        assertEquals(oneFrame, text(dialog));
    }

    @Test
    public void otherResultWithTheSameYLabelIsDrawnOnce() throws Exception {
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(null, parse(squares("A", 3, 1), "Y"), 10);
        panel.setOtherResult(parse(squares("B", 3, 2), "Y"));
        panel.updateChart(true);
        assertEquals(2, datasetCount(plot(panel)));
        assertEquals(2, plot(panel).getLegendItems().getItemCount());
    }

    @Test
    public void otherResultPastTheMainRangeOrAloneIsDrawn() throws Exception {
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(null, parse(squares("A", 3, 1), "Y"), 5);
        // Ten samples, all past the main result's last x of 2, so drawn as min/max buckets.
        StringBuilder later = new StringBuilder("B\n");
        for (int i = 10; i < 20; i++) {
            later.append(i).append("    ").append(i).append("\n");
        }
        panel.setOtherResult(parse(later.toString(), "Y"));
        panel.updateChart(true);
        assertEquals(2, datasetCount(plot(panel)));
        panel.setResult(null);
        panel.updateChart(true);
        assertEquals(1, datasetCount(plot(panel)));
    }

    @Test
    public void normalizedStyleScalesEverySeriesToTheLargestMaximum() throws Exception {
        // Both results name their series "A": maxima 4 and 8.
        AnalysisXYResultPanel panel = new AnalysisXYResultPanel(null, parse(squares("A", 3, 1), "Y"), 10);
        panel.setOtherResult(parse(squares("A", 3, 2), "Y"));
        panel.changePlotStyle(AnalysisXYResultPanel.Style.NORMALIZED_ALL);
        assertEquals(8.0, maxY(plot(panel).getDataset(0)), 1e-9);
        assertEquals(8.0, maxY(plot(panel).getDataset(1)), 1e-9);
        assertFalse(plot(panel).getRangeAxis().isVisible());
    }

    @Test
    public void infoDialogShowsRangeStatistics() {
        AnaVarPlotInfoDialog dialog = new AnaVarPlotInfoDialog(null, 2.0);
        Map<String, double[][]> yData = new HashMap<String, double[][]>();
        yData.put("A", new double[][] {{2, 3, 4, 6, 6}});
        Map<String, boolean[]> selected = Collections.singletonMap("A", new boolean[] {true});
        double[] x = {0, 1, 2, 3, 4};
        // Given in reverse order: frames 0 to 4.
        dialog.display("t", x, Arrays.asList("Y"), yData, selected, 4, 0);
        String text = text(dialog);
        assertTrue(text, text.contains("From (t, Y) : (4.000000e+00, 6.000000e+00)"));
        assertTrue(text, text.contains("Max.        : 6.000000e+00"));
        assertTrue(text, text.contains("Min.        : 2.000000e+00"));
        assertTrue(text, text.contains("Average     : 4.200000e+00"));
        // S.D. divides by the count: the squared deviations 4.84, 1.44, 0.04, 3.24 and 3.24 sum to
        // 12.8, and 12.8 / 5 = 2.56, whose square root is 1.6.
        assertTrue(text, text.contains("S.D.        : 1.600000e+00"));
        // D = (6 - 2) / (4 - 0) * 2.0, in units of 1e-8 m2/s.
        assertTrue(text, text.contains("D [m2/s]    : 2.000000e-08"));

        yData.put("A", new double[][] {{2, Double.NaN, 4, 6, 6}});
        // With -1 as the second frame only frame 1 is reported. Its NaN y prints as "---", and no
        // statistics lines follow.
        dialog.display("t", x, Arrays.asList("Y"), yData, selected, 1, -1);
        assertEquals("<<<<< A >>>>>\n  (t, Y) : (1.000000e+00, ---)\n\n", text(dialog));

        // A null factor drops the D line but keeps the other statistics.
        AnaVarPlotInfoDialog noDiffusion = new AnaVarPlotInfoDialog(null, null);
        noDiffusion.display("t", x, Arrays.asList("Y"), yData, selected, 0, 4);
        assertTrue(text(noDiffusion).contains("S.D."));
        assertFalse(text(noDiffusion).contains("D [m2/s]"));
    }
}
