/*
 * Feeds EnergyPanel with steps of several quantities and checks the datasets and axes of its
 * chart. It also checks the isReadyToDisplay flag and toggling of the extra quantity. A step
 * number that goes backwards resets the series.
 */
package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class EnergyPanelTest {

    @Test
    public void plotsQuantitiesAgainstStepsAndTogglesOneExtra() {
        EnergyPanel panel = new EnergyPanel(false, false, 18.0);
        panel.add(10, 0.5, -100.0, 300.0, 1.0, 30.0);
        assertFalse(panel.isReadyToDisplay());
        panel.add(20, 0.4, -101.0, 310.0, 1.1, 30.0);
        assertTrue(panel.isReadyToDisplay());
        // A null step is plotted at x 21, one past the previous step 20.
        panel.add(null, 0.3, -102.0, 320.0, 1.2, 30.0);
        assertFalse(panel.isReadyToDisplay());

        XYPlot plot = panel.getPanel().getChart().getXYPlot();
        XYDataset energy = plot.getDataset(0);
        assertEquals(3, energy.getItemCount(0));
        assertEquals(21.0, energy.getXValue(0, 2), 1e-9);
        assertEquals(-102.0, energy.getYValue(0, 2), 1e-9);
        assertEquals("Cycle", plot.getDomainAxis().getLabel());
        assertEquals(0.3, plot.getDataset(1).getYValue(0, 2), 1e-9);

        // 18 g/mol in 30 A^3 is about 0.996 g/cm^3.
        panel.toggle(EnergyPanel.DataType.DENSITY);
        // Density is shown as dataset 5. Toggling TEMPERATURE then clears slot 5 and shows
        // temperature as dataset 2 on range axis 2, while dataset 1 stays.
        assertEquals(0.99635, plot.getDataset(5).getYValue(0, 0), 1e-5);
        panel.toggle(EnergyPanel.DataType.TEMPERATURE);
        assertNull(plot.getDataset(5));
        assertEquals(320.0, plot.getDataset(2).getYValue(0, 2), 1e-9);
        assertNotNull(plot.getDataset(1));
        assertEquals("Temperature (K)", plot.getRangeAxis(2).getLabel());

        // A step going backwards starts a new run.
        panel.add(5, null, -1.0, null, null, null);
        // The energy dataset, fetched earlier, now holds only step 5. The temperature dataset is
        // empty because this step gives no temperature.
        assertEquals(1, energy.getItemCount(0));
        assertEquals(5.0, energy.getXValue(0, 0), 1e-9);
        assertEquals(0, plot.getDataset(2).getItemCount(0));
    }
}
