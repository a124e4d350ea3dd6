package com.welvitix.jfreeproxy.phase;

import static com.welvitix.jfreeproxy.TestKit.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.SymbolAxis;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

/**
 * The phase chart builders, with caller-supplied classes filled with the least code.
 */
public class PhaseChartTest {

    private static XYPlot plot(JPanel panel) {
        return ((ChartPanel) panel).getChart().getXYPlot();
    }

    /** Two bands and two spins over k-points 0..3; the path G-X, then a jump, then M-R-S. */
    private static class Bands extends EnergyData {
        private final double[][] up = {{-1, -2, -3, -4}, {1, 2, 3, 4}};

        public double[][] getInputEVDatas() {
            return up;
        }

        public double[][] getInputEVDatas(int position) {
            return new double[][] {{-1.5, -2.5, -3.5, -4.5}, {1.5, 2.5, 3.5, 4.5}};
        }

        public ArrayList<double[][]> getXYDatas(double[][] inputEVDatas) {
            ArrayList<double[][]> bands = new ArrayList<double[][]>();
            for (double[] energies : inputEVDatas) {
                bands.add(new double[][] {{0, 1, 2, 3}, energies});
            }
            return bands;
        }

        public int getNspin() {
            return 2;
        }

        public double[] computeAdjacentKpointsDistance() {
            return new double[] {1, 1, 1};
        }

        public ArrayList<Edge> getEdges() {
            Vertex g = new Vertex(0, 0, 0, "{/symbol g}");
            Vertex x = new Vertex(0.5, 0, 0, "X");
            Vertex m = new Vertex(0.5, 0.5, 0, "M");
            Vertex r = new Vertex(0.5, 0.5, 0.5, "R");
            Vertex s = new Vertex(0, 0.5, 0.5, "S");
            Edge gx = new Edge(g, x, 0, "");
            gx.setKpoints(new ArrayList<KPoint>(Arrays.asList(new KPoint(0, 0, 0, 0), new KPoint(1, 0.5, 0, 0))));
            Edge mr = new Edge(m, r, 0, "");
            mr.setKpoints(new ArrayList<KPoint>(Arrays.asList(new KPoint(2, 0.5, 0.5, 0), new KPoint(3, 0.5, 0.5, 0.5))));
            Edge rs = new Edge(r, s, 0, "");
            rs.setKpoints(new ArrayList<KPoint>(Arrays.asList(new KPoint(3, 0.5, 0.5, 0.5))));
            return new ArrayList<Edge>(Arrays.asList(gx, new Edge(x, m, 2, ""), mr, rs));
        }
    }

    @Test
    public void bandChartHasOneSubPlotPerEdgeBlock() {
        BandChartPanelBuilder builder = new BandChartPanelBuilder();
        builder.setData(new Bands());
        CombinedRangeXYPlot parent = (CombinedRangeXYPlot) ((ChartPanel) builder.getChartPanel()).getChart().getPlot();
        assertEquals(2, parent.getSubplots().size());
        XYPlot first = (XYPlot) parent.getSubplots().get(0);
        assertArrayEquals(new String[] {"\u0393", "X"}, ((SymbolAxis) first.getDomainAxis()).getSymbols());
        // Fermi line over the block, then the UP and DOWN bands at k-points 0 and 1.
        assertEquals(2.0, first.getDataset(1).getXValue(0, 1), 0);
        assertEquals(0.0, first.getDataset(1).getYValue(0, 1), 0);
        assertEquals(2, first.getDataset(2).getSeriesCount());
        assertEquals(-2.0, first.getDataset(2).getYValue(0, 1), 0);
        assertEquals(2.5, first.getDataset(3).getYValue(1, 1), 0);
        XYPlot second = (XYPlot) parent.getSubplots().get(1);
        assertArrayEquals(new String[] {"M", "", "S"}, ((SymbolAxis) second.getDomainAxis()).getSymbols());
        assertEquals(3.0, second.getDataset(2).getYValue(1, 0), 0);
        // The block opens with the jump, so its one vertex line (at R) is series 0: black, no legend.
        assertEquals(1.0, second.getDataset(0).getXValue(0, 0), 0);
        assertEquals(Color.BLACK, second.getRenderer(0).getSeriesPaint(0));
        assertEquals(0, second.getLegendItems().getItemCount());
        // Spin 2 spans -4.5..4.5, padded by 5%.
        assertEquals(4.95, parent.getRangeAxis().getUpperBound(), 1e-9);

        builder.setData(new Bands());
        assertEquals(2, parent.getSubplots().size());
    }

    @Test
    public void dosBuilderReadsSixAndTenColumnFiles() throws Exception {
        DOSChartPanelBuilder builder = new DOSChartPanelBuilder();
        builder.setData(file("a b c d e f\n1 2 3 -1.0 2.0 0.5\n1 2 3 0.0 4.0 1.5\n"));
        XYPlot plot = plot(builder.getChartPanel());
        assertEquals(0.0, plot.getDataset(0).getXValue(0, 1), 0);
        assertEquals(4.0, plot.getDataset(0).getYValue(0, 1), 0);
        assertEquals(1.5, plot.getDataset(1).getYValue(0, 1), 0);
        assertEquals(4.2, plot.getRangeAxis(0).getUpperBound(), 1e-9);

        builder.setData(file("a b c d e f g h i j\n1 2 3 4 -1.0 2.0 3.0 0.5 0.7 1.2\n"));
        assertEquals(-1.0, plot.getDataset(0).getXValue(1, 0), 0);
        assertEquals(-3.0, plot.getDataset(0).getYValue(1, 0), 0);
        assertEquals(-0.7, plot.getDataset(1).getYValue(1, 0), 0);
        assertEquals(-3.15, plot.getRangeAxis(0).getLowerBound(), 1e-9);

        // 502 lines before END: every 2nd plotted, and the END among the dropped ones ends the data.
        StringBuilder lines = new StringBuilder("a b c d e f\n");
        for (int i = 1; i < 1000; i++) {
            lines.append(i == 502 ? "END" : "1 2 3 " + i + " 1.0 1.0").append("\n");
        }
        builder.setData(file(lines.toString()));
        assertEquals(501.0, plot.getDataset(0).getXValue(0, plot.getDataset(0).getItemCount(0) - 1), 0);

        for (File bad : new File[] {new File("no-such-dos.data"), file("a b c d e f g\n")}) {
            try {
                builder.setData(bad);
                fail("must be refused: " + bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void efnBuilderThinsLongSeriesToBlockMinima() {
        EFNChartPanelBuilder builder = new EFNChartPanelBuilder();
        builder.setXYEtotal(new ArrayList<Double>(Arrays.asList(5.0, 4.0, 6.0)));
        XYPlot plot = plot(builder.getChartPanel());
        assertEquals(3.0, plot.getDataset(0).getXValue(0, 2), 0);
        assertEquals(6.0, plot.getDataset(0).getYValue(0, 2), 0);

        ArrayList<Double> forces = new ArrayList<Double>();
        for (int i = 0; i < 5000; i++) {
            forces.add(i % 10 == 3 ? -i : (double) i);
        }
        builder.setXYForcmx(forces);
        XYDataset thinned = plot.getDataset(1);
        // The first value, then one minimum per block of 10 at the block's last index.
        assertEquals(501, thinned.getItemCount(0));
        assertEquals(0.0, thinned.getYValue(0, 0), 0);
        assertEquals(9.0, thinned.getXValue(0, 1), 0);
        assertEquals(-3.0, thinned.getYValue(0, 1), 0);
        assertEquals(-4993.0, thinned.getYValue(0, 500), 0);
    }

    private static class EVCurve extends EVCurveChartPanelBuilderBase {
        EVCurve(File nfefn, File volRatio, File pres) throws Exception {
            super(nfefn, volRatio, pres);
        }

        protected double[] getRegressionCoefficent(ArrayList<Double> volRatio, ArrayList<Double> energy) {
            return new double[] {0, 1, 0, energy.get(0)};
        }
    }

    @Test
    public void evCurveReadsPointsAndSamplesTheCallersCubic() throws Exception {
        XYPlot plot = plot(new EVCurve(null, null, file("0.9 -10.0\n\n1.0 -10.5\n1.1 -10.2\n")).getChartPanel());
        assertEquals(3, plot.getDataset(0).getItemCount(0));
        XYDataset fit = plot.getDataset(1);
        assertEquals(100, fit.getItemCount(0));
        // x^2 - 10 sampled from 0.89, 5% below the data.
        assertEquals(0.89, fit.getXValue(0, 0), 1e-9);
        assertEquals(0.89 * 0.89 - 10, fit.getYValue(0, 0), 1e-9);

        File nfefn = file("iter\n1 2 -5.0\n1 2 -5.5\niter\n1 2 -6.0\n");
        plot = plot(new EVCurve(nfefn, file("1 0.95\n2 1.05\n"), null).getChartPanel());
        List<Double> points = Arrays.asList(plot.getDataset(0).getXValue(0, 0), plot.getDataset(0).getYValue(0, 0),
                plot.getDataset(0).getXValue(0, 1), plot.getDataset(0).getYValue(0, 1));
        assertEquals(Arrays.asList(0.95, -5.5, 1.05, -6.0), points);
        try {
            new EVCurve(nfefn, file("1 0.95\n2 1.05\n3 1.1\n"), null);
            fail("unequal counts must be refused");
        } catch (Exception expected) {
        }
    }

    @Test
    public void scfBuilderPlotsTheRelativeEnergyInEv() {
        SCFConvChartPanelBuilder builder = new SCFConvChartPanelBuilder();
        builder.setXYData(new ArrayList<Double>(Arrays.asList(-1.0, -1.001, -1.0005)), 0);
        XYPlot plot = plot(builder.getChartPanel());
        XYDataset relative = plot.getDataset(1);
        assertEquals(0.001 * 27.2118, relative.getYValue(0, 0), 1e-9);
        // The minimum takes the previous value, since the log axis cannot show 0.
        assertEquals(0.001 * 27.2118, relative.getYValue(0, 1), 1e-9);
        assertEquals(0.0005 * 27.2118, relative.getYValue(0, 2), 1e-9);
        assertEquals(-1.001, plot.getDataset(0).getYValue(0, 1), 0);

        builder.setXYData(new ArrayList<Double>(Arrays.asList(-2.0, -1.0)), 0);
        assertEquals(1e-9, relative.getYValue(0, 0), 0);
        assertEquals(27.2118, relative.getYValue(0, 1), 1e-9);
    }
}
