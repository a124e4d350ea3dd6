/*
 * Builds histogram results with AnalysisHistResultUtil from Voronoi polygon counts, from bond
 * values over frames and from a plain value list. It checks their bin centres, heights and axis
 * labels. Then it shows the results in an AnalysisHistResultPanel and checks the dataset and axes
 * the plot ends up with.
 */
package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.TreeMap;

import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

public class HistogramTest {

    /**
     * Formats each Pair as x=y, separated by spaces.
     */
    private static String points(AnalysisHistResult result) {
        StringBuilder text = new StringBuilder();
        List<AnalysisHistResult.Pair> pairs = result.getResult();
        for (AnalysisHistResult.Pair pair : pairs) {
            text.append(pair.x).append('=').append(pair.y).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void buildsHistogramsAndShowsThemInTheBarChart() {
        TreeMap<Integer, int[]> polygons = new TreeMap<Integer, int[]>();
        polygons.put(1, new int[] {2, 5, 1});
        polygons.put(2, new int[] {7, 0, 3});
        AnalysisHistResult voronoi = AnalysisHistResultUtil.buildVoronoiResult(polygons, new TreeMap<Integer, int[]>(), true, 1, 3, 4);
        // Key 1's counts 2, 5 and 1 are plotted at vertex counts 3, 4 and 5. The y maximum of 7
        // comes from key 2's counts.
        assertEquals("3.0=2.0 4.0=5.0 5.0=1.0", points(voronoi));
        assertEquals(7.0, voronoi.getYMaxValue(), 0);
        assertEquals("Number of Vertices", voronoi.getXAxisLabel());

        // Two values per frame over frames 0..2; frames 1..2 hold 2.0, 2.2, 3.0, 3.2.
        double[] bonds = {1.0, 1.2, 2.0, 2.2, 3.0, 3.2};
        AnalysisHistResult internal = AnalysisHistResultUtil.buildInternalCoordResult(bonds, 1, 2, 5, 0, 2,
                AnalysisHistResultUtil.Type.BOND);
        // Five bins of width 1 are centred at 0.5 to 4.5. Of the four values from frames 1 and 2,
        // two fall in the bin at 2.5 and two in the bin at 3.5, so each of those bins holds 2 / 4
        // = 0.5.
        assertEquals("0.5=0.0 1.5=0.0 2.5=0.5 3.5=0.5 4.5=0.0", points(internal));
        assertEquals("Bond Length [A]", internal.getXAxisLabel());
        // The same values over frames 5..7: frames 6..7 are the same four.
        assertEquals(points(internal), points(AnalysisHistResultUtil.buildInternalCoordResult(bonds, 6, 7, 5, 5, 7,
                AnalysisHistResultUtil.Type.BOND)));

        AnalysisHistResult generic = AnalysisHistResultUtil.buildGenericResult(new double[] {1, 2, 2, 3}, null, null, 2,
                "Size", "Share", false);
        // Two bins over 1 to 3: 1 falls in the first (1 / 4 = 0.25), and 2, 2 and 3 fall in the
        // second (0.75).
        assertEquals("1.5=0.25 2.5=0.75", points(generic));

        AnalysisHistResultPanel panel = new AnalysisHistResultPanel();
        panel.updatePlot(voronoi);
        XYPlot plot = panel.getChart().getXYPlot();
        // The upper bound is the Voronoi maximum 7 times 1.02.
        assertEquals(7.14, plot.getRangeAxis().getUpperBound(), 1e-9);
        panel.updatePlot(generic);
        assertSame(generic.getDataset(), plot.getDataset());
        assertEquals("Size", plot.getDomainAxis().getLabel());
        assertEquals("Share", plot.getRangeAxis().getLabel());
        assertEquals(1.02, plot.getRangeAxis().getUpperBound(), 1e-9);
    }
}
