/*
 * Collects per-step simulation readings (energy, gradient, temperature, pressure, volume and, when
 * a molar mass is given, density derived from volume) into JFreeChart series and shows them as a
 * line chart with one range axis per plotted quantity. Callers feed points through the public add,
 * which assigns the x value and restarts every series when the step goes backwards. getPanel
 * builds the plot lazily with energy in slot 0, plus gradient for runs that are neither MDME nor
 * LAMMPS. toggle then swaps which single extra quantity is plotted. Each DataType's index is the
 * plot slot shared by its dataset, renderer and range axis.
 */
package com.welvitix.jfreeproxy;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;

public class EnergyPanel {
    /**
     * Avogadro's number per mole; calculateDensity uses it to turn a molar mass and a per-cell
     * volume into grams per cubic centimeter.
     */
    public static final double AVOGADRO = 6.022E+23;
    /**
     * Fraction of the data span added above and below each value axis; CycleAxis reuses it as the
     * tolerance for a near-whole tick size.
     */
    private static final double AXIS_RANGE_MARGIN = 0.1;
    private ChartPanel chartPanel;
    private XYPlot plot;
    private XYSeries energySeries = new XYSeries("energy");
    private XYSeries gradientSeries = new XYSeries("gradient");
    private XYSeries temperatureSeries = new XYSeries("temperature");
    private XYSeries pressureSeries = new XYSeries("pressure");
    private XYSeries volumeSeries = new XYSeries("volume");
    /**
     * Created only when the constructor gets a mass, so every use checks it for null first.
     */
    private XYSeries densitySeries;
    private boolean isMDME;
    private boolean isLAMMPS;
    /**
     * First and most recent x values of the current run; both are null before the first point and
     * after clearData, and CycleAxis reads them for its auto range.
     */
    private Integer firstX;
    private Integer lastX;
    private Double mass;
    /**
     * Components currently wired into the plot, keyed by type; toggle checks it to find which
     * extra quantity to take off.
     */
    private Map<DataType, ChartComponent> components;

    /**
     * index is the plot slot for the type's dataset, renderer and axis; axisRangeStickyZero true
     * (GRADIENT only) leaves the library's zero-including auto range in place.
     */
    public static enum DataType {
        ENERGY(0, Color.RED, false),
        GRADIENT(1, Color.BLUE, true),
        TEMPERATURE(2, Color.GREEN, false),
        PRESSURE(3, Color.MAGENTA, false),
        VOLUME(4, Color.CYAN, false),
        DENSITY(5, Color.ORANGE, false);

        private int index;
        private Color color;
        private boolean axisRangeStickyZero;

        private DataType(int index, Color color, boolean axisRangeStickyZero) {
            this.index = index;
            this.color = color;
            this.axisRangeStickyZero = axisRangeStickyZero;
        }
    }

    public EnergyPanel(boolean isMDME, boolean isLAMMPS, Double mass) {
        if (mass != null) {
            densitySeries = new XYSeries("density");
        }
        this.isMDME = isMDME;
        this.isLAMMPS = isLAMMPS;
        this.mass = mass;
        components = new HashMap<>();
    }

    public boolean isMD() {
        return isMDME || isLAMMPS;
    }

    /**
     * A null value skips only its own series, yet x still advances. A null step puts x one past
     * the last x, or at 1 for a run's first point. Example: steps 5, null, null give x 5, 6, 7; a
     * following step 3 is below 7, so every series is cleared and the run restarts at x 3.
     */
    public void add(Integer step, Double gradient, Double energy, Double temperature, Double pressure, Double volume) {
        boolean seriesRestart = step != null && this.lastX != null && step < this.lastX;
        if (seriesRestart)
            clearData();

        if (firstX == null) {
            if (step != null)
                lastX = firstX = step;
            else
                lastX = firstX = 1;
        } else {
            if (step != null) {
                lastX = step;
            } else {
                ++lastX;
            }
        }
        double x = lastX.doubleValue();
        if (energy != null)
            energySeries.add(x, energy);
        if (gradient != null)
            gradientSeries.add(x, gradient);
        if (temperature != null)
            temperatureSeries.add(x, temperature);
        if (pressure != null)
            pressureSeries.add(x, pressure);
        if (volume != null)
            volumeSeries.add(x, volume);

        // Density is derived from the volume of the same point, so it gets a point only when a
        // volume was given.
        if (densitySeries != null && volume != null)
            densitySeries.add(x, calculateDensity(volume));
    }

    /**
     * True only while at least one of energy, gradient, temperature, volume or pressure holds
     * exactly two points; density is not checked.
     */
    public boolean isReadyToDisplay() {
        return energySeries.getItemCount() == 2
                || gradientSeries.getItemCount() == 2
                || temperatureSeries.getItemCount() == 2
                || volumeSeries.getItemCount() == 2
                || pressureSeries.getItemCount() == 2;
    }

    public void clearData() {
        energySeries.clear();
        gradientSeries.clear();
        temperatureSeries.clear();
        volumeSeries.clear();
        pressureSeries.clear();
        if (densitySeries != null)
            densitySeries.clear();
        // Resetting both x bounds makes the next add start a new run at its own step, or at 1.
        firstX = lastX = null;
    }

    /**
     * Builds the chart once and returns the same panel afterwards. toggle and the private add and
     * remove use plot, so this must run before any of them.
     */
    public ChartPanel getPanel() {
        if (chartPanel == null) {
            ChartComponent energyComponent = buildChartComponent(DataType.ENERGY, true);
            components.put(DataType.ENERGY, energyComponent);
        	final CycleAxis domainAxis = new CycleAxis(isMDME || isLAMMPS ? "Step" : "Cycle");
            // Energy fills plot slot 0, which matches DataType.ENERGY's index.
            plot = new XYPlot(energyComponent.collection, domainAxis, energyComponent.axis, energyComponent.renderer);
            // Non-MD runs also show the gradient, on its own axis in slot 1.
            if (!isMDME && !isLAMMPS)
                add(DataType.GRADIENT);

            JFreeChart xyChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            chartPanel = new ChartPanel(xyChart, true);
            chartPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        }
        return chartPanel;
    }

    /**
     * Takes off whichever of temperature, pressure, volume or density is on the plot and then adds
     * the requested type, so at most one of them shows beside energy and gradient. Example: after
     * toggle(VOLUME), toggle(PRESSURE) empties slot 4 and fills slot 3.
     */
    public void toggle(DataType dataType) {
        if (components.keySet().contains(DataType.TEMPERATURE))
            remove(DataType.TEMPERATURE);
        if (components.keySet().contains(DataType.PRESSURE))
            remove(DataType.PRESSURE);
        if (components.keySet().contains(DataType.VOLUME))
            remove(DataType.VOLUME);
        if (components.keySet().contains(DataType.DENSITY))
            remove(DataType.DENSITY);
        add(dataType);
    }

    /**
     * Puts the component into the slot given by the type's index and maps that dataset to the axis
     * in the same slot, so each quantity is scaled on its own axis.
     */
    private void add(DataType dataType) {
        ChartComponent component = buildChartComponent(dataType, true);
        components.put(dataType, component);

        plot.setDataset(dataType.index, component.collection);
        plot.setRangeAxis(dataType.index, component.axis);
        plot.setRenderer(dataType.index, component.renderer);
        plot.mapDatasetToRangeAxis(dataType.index, dataType.index);
    }

    /**
     * Emptying the slot's dataset, renderer and axis takes the quantity off the chart. Its series
     * keeps collecting data, so adding it again shows the whole run.
     */
    private void remove(DataType dataType) {
        plot.setDataset(dataType.index, null);
        plot.setRenderer(dataType.index, null);
        plot.setRangeAxis(dataType.index, null);
        components.remove(dataType);
    }

    /**
     * Wraps the type's series in a one-series collection, so renderer series 0 is the one painted
     * in the type's color. The axis is built only when includingAxis is true, and both callers
     * pass true.
     */
    private ChartComponent buildChartComponent(DataType dataType, boolean includingAxis) {
        XYSeries dataSeries = null;
        switch (dataType) {
            case ENERGY:
                dataSeries = energySeries;
                break;
            case GRADIENT:
                dataSeries = gradientSeries;
                break;
            case TEMPERATURE:
                dataSeries = temperatureSeries;
                break;
            case PRESSURE:
                dataSeries = pressureSeries;
                break;
            case VOLUME:
                dataSeries = volumeSeries;
                break;
            case DENSITY:
                dataSeries = densitySeries;
                break;
        }

        XYSeriesCollection collection = new XYSeriesCollection(dataSeries);
        XYItemRenderer renderer = new StandardXYItemRenderer();
        renderer.setSeriesPaint(0, dataType.color);

        NumberAxis axis = null;
        if (includingAxis)
            axis = buildAxis(dataType);

        return new ChartComponent(collection, renderer, axis);
    }

    private String getDataTitle(DataType dataType) {
        String title = null;
        switch (dataType) {
            case ENERGY:
                // MDME runs get unit-bearing labels for energy and pressure; other runs get the
                // bare names.
                title = isMDME ? "Internal Energy (kJ/mol)" : "Energy";
                break;
            case GRADIENT:
                title = "Gradient";
                break;
            case TEMPERATURE:
                title = "Temperature (K)";
                break;
            case PRESSURE:
                title = isMDME ? "Pressure (hPa)" : "Pressure";
                break;
            case VOLUME:
                title = "Volume (A^3)";
                break;
            case DENSITY:
                title = "Density (g/cm^3)";
        }
        return title;
    }

    /**
     * 10E-25 is 1e-24, the number of cubic centimeters in one cubic angstrom. Example: mass 18
     * g/mol and volume 1000 A^3 give 1e-21 cm^3, times 6.022e23 is 602.2 cm^3/mol, so density is
     * 18 / 602.2, about 0.030 g/cm^3.
     */
    private double calculateDensity(Double volumeA3) {
        double volumeCM3 = volumeA3 * 10E-25; // A^3 to cm^3
        return mass / (volumeCM3 * AVOGADRO); // g*mol^-1 / cm^3*mol^-1 = g/cm^3
    }

    private NumberAxis buildAxis(DataType dataType) {
        NumberAxis axis = new MapVarNumberAxis(getDataTitle(dataType));
        axis.setAutoRange(true);
        axis.setAutoRangeMinimumSize(10E-21); // prevent exception when all the same data
        axis.setLowerMargin(AXIS_RANGE_MARGIN);
        axis.setUpperMargin(AXIS_RANGE_MARGIN);
        // Types that are not sticky to zero let the auto range hug the data instead of stretching
        // down to zero.
        if (!dataType.axisRangeStickyZero) {
            axis.setAutoRangeStickyZero(false);
            axis.setAutoRangeIncludesZero(false);
        }
        return axis;
    }

    private class ChartComponent {
        private XYSeriesCollection collection;
        private XYItemRenderer renderer;
        private NumberAxis axis;

        private ChartComponent(XYSeriesCollection collection, XYItemRenderer renderer, NumberAxis axis) {
            this.collection = collection;
            this.renderer = renderer;
            this.axis = axis;
        }
    }

    /**
     * Domain axis for step or cycle numbers; the formatter prints them without grouping
     * separators.
     */
    public class CycleAxis extends NumberAxis {
        private static final long serialVersionUID = 6794739130169066753L;

        public CycleAxis(String title) {
            super(title);
            final NumberFormat formatter = NumberFormat.getInstance();
    		formatter.setGroupingUsed(false);
    		setNumberFormatOverride(formatter);
        }
        
        @Override
        public Range getRange() {
            // In auto mode the range runs from the first x to the last x but never ends below 20.
            // Example: x from 1 to 7 gives 1 to 20, and x from 1 to 50 gives 1 to 50.
            if (isAutoRange())
                return new Range(firstX, Math.max(20, lastX));
            return super.getRange();
        }

        @Override
        protected void selectAutoTickUnit(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
            // The library picks a unit first. The loop then climbs the standard units until the
            // size lies within AXIS_RANGE_MARGIN of an integer; a unit of 2.5 is 0.5 from a whole
            // number, so a larger one is taken. The unit is set without a change event and with
            // auto selection left on.
            super.selectAutoTickUnit(g2, dataArea, edge);
            // step up to larger tick units until the unit is (nearly) a whole number
            for (double currentSize = getTickUnit().getSize(); Math.abs(currentSize - Math.round(currentSize)) > AXIS_RANGE_MARGIN;
                 currentSize = getTickUnit().getSize()) {
                NumberTickUnit newUnit = (NumberTickUnit) getStandardTickUnits().getLargerTickUnit(getTickUnit());
                setTickUnit(newUnit, false, false);
            }
        }
    }
}
