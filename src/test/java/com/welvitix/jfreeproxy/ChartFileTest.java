/*
 * Writes small text files with TestKit.file, loads them into DOSChart, GNUChart and EpsilonChart,
 * and checks the plotted datasets, axis bounds and labels. The DOS tests cover the Fermi shift,
 * spin columns, row thinning and refusal of a file without a dos column. The band tests cover
 * splitting into bands, k-path tick labels, reloading and an energy axis shared with a rotated DOS
 * plot. The epsilon test covers n and k from the dielectric parts and switching through the popup
 * menu.
 */
package com.welvitix.jfreeproxy;

import static com.welvitix.jfreeproxy.TestKit.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.junit.Test;

/**
 * DOSChart, GNUChart and EpsilonChart read from small files.
 */
public class ChartFileTest {
    /**
     * Label lines give a k position, followed by the Fermi level 2.0. In the data rows that
     * follow, k falls back to 0.0 where a second band begins. Energies are shifted by -2, so -8
     * plots as -10 and 4 as 2. B and C share k 1.0 and appear as one "b|c" tick.
     */
    private static final String BANDS = "A 0.0\nB 1.0\nC 1.0\nFermi level 2.0\n"
            + "0.0 -8.0\n0.5 -7.0\n1.0 -6.0\n0.0 1.0\n0.5 3.0\n1.0 4.0\n";

    private static XYPlot plot(Object panel) {
        return ((ChartPanel) panel).getChart().getXYPlot();
    }

    @Test
    public void dosChartShiftsEnergiesByTheFermiEnergy() throws Exception {
        // The header's EFermi of 1.5 shifts x 1.0 to -0.5. Dataset 1 holds the third column, so
        // its third y is 1.5. The upper bound is the peak 4.0 times 1.05, which gives 4.2.
        DOSChart chart = new DOSChart(false);
        chart.setData(file("# E dos(E) sum EFermi = 1.5 eV\n1.0 2.0 0.5\n2.0 4.0 1.0\n3.0 1.0 1.5\nEND\n"));
        chart.buildChart();
        XYPlot plot = plot(chart.getChartPanel());
        XYDataset dos = plot.getDataset(0);
        assertEquals(-0.5, dos.getXValue(0, 0), 1e-9);
        assertEquals(4.0, dos.getYValue(0, 1), 1e-9);
        assertEquals(1.5, plot.getDataset(1).getYValue(0, 2), 1e-9);
        assertEquals(4.2, plot.getRangeAxis(0).getUpperBound(), 1e-9);
        assertEquals("Energy - E Fermi (eV)", plot.getDomainAxis().getLabel());
        assertEquals(300, chart.createImage(300, 200).getWidth());

        // A file without a Fermi energy is not shifted by the previous file's.
        chart.setData(file("# E dos(E) sum\n1.0 2.0 0.5\n"));
        // dos is the dataset fetched before the reload, so setData updates it in place. Its x of
        // 1.0 stays unshifted.
        assertEquals(1.0, dos.getXValue(0, 0), 1e-9);
    }

    @Test
    public void dosChartReadsSpinColumnsThinsLongFilesAndRejectsOthers() throws Exception {
        DOSChart chart = new DOSChart(false);
        // The down-spin value 3.0 is plotted as -3.0. Axis 0 spans plus and minus 3 * 1.05 = 3.15,
        // and axis 1 goes down to -2.5 * 1.05 = -2.625 from the sum's peak of 2.5.
        chart.setData(file("E dosup(E) dosdw(E) sum EFermi = 0.0 eV\n0.0 1.0 3.0 2.0\n1.0 2.0 1.0 2.5\n"));
        chart.buildChart();
        XYPlot plot = plot(chart.getChartPanel());
        assertEquals(-3.0, plot.getDataset(0).getYValue(1, 0), 1e-9);
        assertEquals(-3.15, plot.getRangeAxis(0).getLowerBound(), 1e-9);
        assertEquals(3.15, plot.getRangeAxis(0).getUpperBound(), 1e-9);
        assertEquals(-2.625, plot.getRangeAxis(1).getLowerBound(), 1e-9);

        // 1000 lines: one row kept, then four skipped.
        StringBuilder rows = new StringBuilder("E dos(E) sum EFermi = 0.0 eV\n");
        for (int i = 0; i < 999; i++) {
            rows.append(i).append(" 1.0 1.0\n");
        }
        chart.setData(file(rows.toString()));
        // Rows 0, 5, 10 and so on up to 995 give 200 items, and the second one is at x 5.
        assertEquals(200, plot.getDataset(0).getItemCount(0));
        assertEquals(5.0, plot.getDataset(0).getXValue(0, 1), 1e-9);
        // END among the skipped rows still ends the data: 901 rows before it, every 4th kept.
        rows.insert(rows.indexOf("\n901 "), "\nEND");
        chart.setData(file(rows.toString()));
        // Rows 0, 4 and so on up to 900 give 900 / 4 + 1 = 226 items.
        assertEquals(226, plot.getDataset(0).getItemCount(0));

        try {
            // A header without a dos(E) column is refused, and the message names that column.
            chart.setData(file("E total EFermi = 0.0 eV\n0.0 1.0\n"));
            fail("a file without a dos column must be refused");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("dos(E)"));
        }
    }

    @Test
    public void gnuChartSplitsBandsAndLabelsTheKPath() throws Exception {
        // The label function lowercases the k labels. updateRenderers(false, true, false) paints
        // series 1 green and (true, false, true) paints it black.
        GNUChart chart = new GNUChart(label -> label.toLowerCase());
        chart.setData(file(BANDS));
        chart.buildChart();
        chart.updateRenderers(false, true, false);
        XYPlot plot = plot(chart.getChartPanel());
        XYDataset bands = plot.getDataset();
        assertEquals(2, bands.getSeriesCount());
        assertEquals(-10.0, bands.getYValue(0, 0), 1e-9);
        assertEquals(2.0, bands.getYValue(1, 2), 1e-9);
        assertEquals("[a, b|c]", tickLabels(plot).toString());
        // Data from -10 to 2 is shown where it overlaps [-5, 5].
        assertEquals(-5.0, chart.getRangeAxis().getLowerBound(), 1e-9);
        assertEquals(2.0, chart.getRangeAxis().getUpperBound(), 1e-9);
        assertEquals("Energy - E Fermi (eV)", chart.getRangeAxis().getLabel());
        assertEquals(Color.GREEN, plot.getRenderer().getSeriesPaint(1));
        chart.updateRenderers(true, false, true);
        assertEquals(Color.BLACK, plot.getRenderer().getSeriesPaint(1));
        assertEquals(200, chart.createImage(300, 200).getHeight());
    }

    @Test
    public void gnuChartReloadedShowsOnlyTheNewLabels() throws Exception {
        // A second setData replaces the labels of the first, so the ticks show only P and Q.
        GNUChart chart = new GNUChart(label -> label);
        chart.setData(file(BANDS));
        chart.setData(file("P 0.0\nQ 1.0\n0.0 1.0\n1.0 2.0\n"));
        chart.buildChart();
        assertEquals("[P, Q]", tickLabels(plot(chart.getChartPanel())).toString());
    }

    @Test
    public void gnuChartSharesItsEnergyAxisWithARotatedDosPlot() throws Exception {
        GNUChart chart = new GNUChart(label -> label);
        chart.setData(file(BANDS));
        DOSChart dos = new DOSChart(true);
        dos.setData(file("E dos(E) sum EFermi = 2.0 eV\n1.0 0.5 0.1\n3.0 0.7 0.2\n"));
        chart.buildSharedChart(dos.buildRotatedPlot(chart.getRangeAxis()));
        CombinedRangeXYPlot combined = (CombinedRangeXYPlot) ((ChartPanel) chart.getChartPanel()).getChart().getPlot();
        assertSame(chart.getRangeAxis(), combined.getRangeAxis());
        XYPlot dosPlot = (XYPlot) combined.getSubplots().get(1);
        assertSame(chart.getRangeAxis(), dosPlot.getRangeAxis());
        // Rotated: the DOS is x and the energy is y.
        assertEquals(0.5, dosPlot.getDataset().getXValue(0, 0), 1e-9);
        assertEquals(-1.0, dosPlot.getDataset().getYValue(0, 0), 1e-9);
    }

    /**
     * Asks the domain axis for the ticks it would draw, with no Graphics2D and an empty area, and
     * keeps each NumberTick's text.
     */
    private static List<String> tickLabels(XYPlot plot) {
        List<String> labels = new ArrayList<String>();
        for (Object tick : plot.getDomainAxis().refreshTicks(null, new AxisState(), new Rectangle2D.Double(),
                RectangleEdge.BOTTOM)) {
            labels.add(((NumberTick) tick).getText());
        }
        return labels;
    }

    @Test
    public void epsilonChartGivesRefractionAndExtinction() throws Exception {
        // At 2 eV: x (3, 4) gives n 2, k 1; y (3, 0) gives sqrt 3, 0; z (-7, 24) gives 3, 4.
        File data = file("energy grid epsr_x epsr_y epsr_z epsi_x epsi_y epsi_z\n(eV)\n"
                + "2.0 3 3 -7 4 0 24\n1.0 3 3 3 4 4 4\n");
        EpsilonChart chart = new EpsilonChart();
        chart.setData(data);
        chart.buildChart();
        chart.calculate(EpsilonChart.RefractionType.X, EpsilonChart.DomainType.ENERGY);
        XYPlot plot = plot(chart.getChartPanel());
        assertEquals(2.0, plot.getDataset(0).getYValue(0, 0), 1e-9);
        assertEquals(1.0, plot.getDataset(1).getYValue(0, 0), 1e-9);
        assertEquals(2, plot.getDataset(0).getItemCount(0));

        // Wavelength is taken as about 1240 nm·eV divided by the energy, so 2 eV becomes about 620
        // nm.
        chart.calculate(EpsilonChart.RefractionType.AVG, EpsilonChart.DomainType.WAVELENGTH);
        // 1 eV is past 1000 nm and dropped; 2 eV is about 620 nm.
        assertEquals(1, plot.getDataset(0).getItemCount(0));
        assertEquals(620.0, plot.getDataset(0).getXValue(0, 0), 0.5);
        // AVG averages the three directions: n is (2 + sqrt 3 + 3) / 3 and k is (1 + 0 + 4) / 3 =
        // 5/3.
        assertEquals((2 + Math.sqrt(3) + 3) / 3, plot.getDataset(0).getYValue(0, 0), 1e-9);
        assertEquals(5.0 / 3, plot.getDataset(1).getYValue(0, 0), 1e-9);
        assertEquals("Wavelength (nm)", plot.getDomainAxis().getLabel());

        // Clicking the popup items switches back to energy and to the z direction, which gives n 3
        // and k 4 at 2 eV and a "(z)" range label.
        popupItem(chart, "EPSILON_DOMAIN_ENERGY").doClick();
        popupItem(chart, "EPSILON_REFRACTION_Z").doClick();
        assertEquals(2.0, plot.getDataset(0).getXValue(0, 0), 1e-9);
        assertEquals(3.0, plot.getDataset(0).getYValue(0, 0), 1e-9);
        assertEquals(4.0, plot.getDataset(1).getYValue(0, 0), 1e-9);
        assertEquals("Refraction n, k (z)", plot.getRangeAxis().getLabel());

        try {
            // A header without the combined epsr and epsi columns is refused.
            chart.setData(file("energy epsilon\n"));
            fail("a file that is not a combined epsilon file must be refused");
        } catch (Exception expected) {
        }
    }

    /**
     * Finds an item by its text as given by ResourceManager.getString(key). It throws an
     * AssertionError naming the key when no item has that text.
     */
    private static JMenuItem popupItem(EpsilonChart chart, String key) {
        for (Object item : ((ChartPanel) chart.getChartPanel()).getPopupMenu().getSubElements()) {
            if (((JMenuItem) item).getText().equals(ResourceManager.getString(key))) {
                return (JMenuItem) item;
            }
        }
        throw new AssertionError(key);
    }
}
