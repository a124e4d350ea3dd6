/*
 * Reads a combined dielectric-function file (real and imaginary epsilon for x, y and z at each
 * energy) and plots the refractive index n and extinction coefficient k derived from it. Callers
 * run buildChart to create the panel and add radio items to its context menu, setData to load the
 * rows, and calculate to fill fresh n and k series for a chosen direction and x unit. Menu clicks
 * come back through actionPerformed, which recalculates while keeping the other current choice. n
 * and k sit in separate datasets with their own renderers but share one domain axis and one range
 * axis.
 */
package com.welvitix.jfreeproxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class EpsilonChart implements ActionListener {
    /**
     * Each label is looked up through ResourceManager once, when the enum is initialized.
     */
    public static enum RefractionType {
        AVG("EPSILON_REFRACTION_AVG"),
        X("EPSILON_REFRACTION_X"),
        Y("EPSILON_REFRACTION_Y"),
        Z("EPSILON_REFRACTION_Z");

        private String label;

        private RefractionType(String labelKey) {
            this.label = ResourceManager.getString(labelKey);
        }

        public String getLabel() {
            return label;
        }
    }

    public static enum DomainType {
        ENERGY("EPSILON_DOMAIN_ENERGY"),
        WAVELENGTH("EPSILON_DOMAIN_WL");

        private String label;

        private DomainType(String labelKey) {
            this.label = ResourceManager.getString(labelKey);
        }

        public String getLabel() {
            return label;
        }
    }

    public static final DomainType DEFAULT_DOMAIN_TYPE = DomainType.WAVELENGTH;
    public static final RefractionType DEFAULT_REFR_TYPE = RefractionType.X;
    /**
     * Physical constants in SI units, used to turn a photon energy in eV into a wavelength.
     */
    private static final double PLANCKS_CONST = 6.626e-34;// J * s
    private static final double EV_TO_J = 1.602176565e-19;// J
    private static final double C = 2.998e+8;// m / s
    /**
     * Upper wavelength cut in nanometers; in wavelength mode points beyond it are dropped.
     */
    private static final double WAVELENGTH_THRESHOLD = 1000.0;
    /**
     * After calculate each collection holds exactly one series, which is replaced on every call.
     */
    private XYSeriesCollection xySeriesCollectionK = new XYSeriesCollection();
    private XYSeriesCollection xySeriesCollectionN = new XYSeriesCollection();
    private XYSeries xySeriesK = new XYSeries("dos_up");
    private XYSeries xySeriesN = new XYSeries("integrated_up");
    private NumberAxis domainAxis;
    private NumberAxis rangeAxis;
    private ChartPanel chartPanel;
    /**
     * Parsed rows in file order; null until setData reaches its row loop.
     */
    private ArrayList<EpsilonEntry> data;
    /**
     * Choices last applied by calculate. Menu actions reuse the one not being changed, and the
     * menu's initial selection reflects them.
     */
    private DomainType currentDomainType = DEFAULT_DOMAIN_TYPE;
    private RefractionType currentRefrType = DEFAULT_REFR_TYPE;
    private JRadioButtonMenuItem wavelengthDomainItem;
    private JRadioButtonMenuItem energyDomainItem;
    private JRadioButtonMenuItem refrSumMenuItem;
    private JRadioButtonMenuItem refrXMenuItem;
    private JRadioButtonMenuItem refrYMenuItem;
    private JRadioButtonMenuItem refrZMenuItem;

    /**
     * Only the axes are set up here; calculate later replaces the domain axis label with the
     * chosen domain type's label.
     */
    public EpsilonChart() {
        rangeAxis = new NumberAxis("Refraction");
        rangeAxis.setAutoRange(true);
        rangeAxis.setAutoRangeIncludesZero(false);
        DecimalFormat df = new DecimalFormat();
        df.setNegativePrefix(""); // remove minus sign
        rangeAxis.setNumberFormatOverride(df);
        domainAxis = new NumberAxis("Energy [eV]");
    }

    /**
     * n goes to dataset 0 in red and k to dataset 1 in blue, both on the one range axis. This must
     * run before getChartPanel, createImage or any menu use, since chartPanel is null until then.
     */
    public void buildChart() {
        XYItemRenderer rendererN = new StandardXYItemRenderer();
        XYItemRenderer rendererK = new StandardXYItemRenderer();
        rendererN.setSeriesVisibleInLegend(1, false);
        rendererK.setSeriesVisibleInLegend(1, false);
        rendererN.setSeriesPaint(0, ChartColor.RED);
        rendererK.setSeriesPaint(0, ChartColor.BLUE);

        XYPlot plot = new XYPlot(xySeriesCollectionN, domainAxis, rangeAxis, rendererN);
        plot.setDataset(1, xySeriesCollectionK);
        plot.setRenderer(1, rendererK);

        JFreeChart xyChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        chartPanel = new ChartPanel(xyChart);
        customizeContextMenu();
    }

    public JPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * Renders the current chart off-screen at the given pixel size.
     */
    public BufferedImage createImage(int width, int height) {
        return chartPanel.getChart().createBufferedImage(width, height);
    }

    /**
     * The first line must be a header naming energy grid, epsr_x and epsi_x, so an empty file is
     * refused too. Data rows follow the second line until end of file or the first empty line.
     */
    public void setData(File epsilonFile) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(epsilonFile)));) {
            String line = reader.readLine();
            if (line == null || !line.contains("energy grid") || !line.contains("epsr_x") || !line.contains("epsi_x"))
                throw new Exception("It does not look like a combined Epsilon file with real and imaginery data.");

            line = reader.readLine(); // skip the line after the header

            data = new ArrayList<EpsilonEntry>();

            // A row needs at least seven whitespace-separated numbers: energy, real x, y, z, then
            // imaginary x, y, z. Fewer tokens throw NoSuchElementException and a non-number throws
            // NumberFormatException, leaving data with only the rows read before it.
            while ((line = reader.readLine()) != null && line.length() != 0) {
                StringTokenizer st = new StringTokenizer(line);
                double energy = Double.parseDouble(st.nextToken());
                double epsr_x = Double.parseDouble(st.nextToken());
                double epsr_y = Double.parseDouble(st.nextToken());
                double epsr_z = Double.parseDouble(st.nextToken());
                double epsi_x = Double.parseDouble(st.nextToken());
                double epsi_y = Double.parseDouble(st.nextToken());
                double epsi_z = Double.parseDouble(st.nextToken());
                data.add(new EpsilonEntry(energy, epsr_x, epsr_y, epsr_z, epsi_x, epsi_y, epsi_z));
            }
        }
    }

    /**
     * Each call builds new series instead of clearing the old ones. The series are unsorted and
     * allow duplicate x values, so points stay in file order. nkMax starts at 0, so a negative n
     * or k never lowers the range.
     */
    public void calculate(RefractionType refrType, DomainType domainType) {
        xySeriesCollectionN.removeAllSeries();
        xySeriesCollectionK.removeAllSeries();
        xySeriesN = new XYSeries("n", false, true);
        xySeriesK = new XYSeries("k", false, true);
        xySeriesCollectionN.addSeries(xySeriesN);
        xySeriesCollectionK.addSeries(xySeriesK);

        double nkMax = 0;
        Double lowX = null;
        Double highX = null;

        // data must come from setData. When no entry survives the wavelength cut, lowX and highX
        // stay null and the domain range is left as it was.
        for (EpsilonEntry entry : data) {
            double energy = entry.energy;
            double x = energy;
            if (domainType == DomainType.WAVELENGTH) {
                // lambda= h * C / E
                // [ 6.626 * 10^-34 * 2,998 * 10^8 / 1,6 * 10^-19 ]=
                double energyJ = energy * EV_TO_J;
                // Example: 2 eV is 3.204e-19 J, and h times C is 1.986e-25 J m, so the wavelength
                // is 6.20e-7 m, or 620 nm. 1 eV gives about 1240 nm, above the threshold, so that
                // entry is skipped.
                double wavelength = PLANCKS_CONST * C / energyJ;
                wavelength = wavelength * 1000000000; // m to nm
                x = wavelength;

                if (x > WAVELENGTH_THRESHOLD)
                    continue;
            }

            // For AVG, n and k are the means of the three directions' values rather than values
            // from an averaged epsilon, because getN and getK reject AVG.
            double n = refrType == RefractionType.AVG ?
                    (getN(RefractionType.X, entry) + getN(RefractionType.Y, entry) + getN(RefractionType.Z, entry)) / 3.0 :
                    getN(refrType, entry);

            double k = refrType == RefractionType.AVG ?
                    (getK(RefractionType.X, entry) + getK(RefractionType.Y, entry) + getK(RefractionType.Z, entry)) / 3.0 :
                    getK(refrType, entry);

            xySeriesN.add(x, n);
            xySeriesK.add(x, k);

            if (nkMax < n)
                nkMax = n;
            if (nkMax < k)
                nkMax = k;

            if (lowX == null || x < lowX)
                lowX = x;
            if (highX == null || x > highX)
                highX = x;
        }

        if (lowX != null)
            domainAxis.setRange(lowX, highX);
        domainAxis.setLabel(domainType.getLabel());

        // The range runs from zero to 5 percent above the largest n or k; with a largest value of
        // 2.4 the top is 2.52.
        rangeAxis.setRange(0, nkMax * 1.05);
        rangeAxis.setLabel(refrType.getLabel());

        currentRefrType = refrType;
        currentDomainType = domainType;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == wavelengthDomainItem) {
            calculate(currentRefrType, DomainType.WAVELENGTH);
        } else if (e.getSource() == energyDomainItem) {
            calculate(currentRefrType, DomainType.ENERGY);
        } else if (e.getSource() == refrSumMenuItem) {
            calculate(RefractionType.AVG, currentDomainType);
        } else if (e.getSource() == refrXMenuItem) {
            calculate(RefractionType.X, currentDomainType);
        } else if (e.getSource() == refrYMenuItem) {
            calculate(RefractionType.Y, currentDomainType);
        } else if (e.getSource() == refrZMenuItem) {
            calculate(RefractionType.Z, currentDomainType);
        }
    }

    /**
     * n is sqrt((|eps| + eps1) / 2), with |eps| = sqrt(eps1^2 + eps2^2); together with getK this
     * gives n^2 - k^2 = eps1 and 2nk = eps2. Example: eps1 = 3 and eps2 = 4 give |eps| = 5, so n =
     * sqrt(4) = 2.
     */
    private double getN(RefractionType type, EpsilonEntry entry) {
        if (type == RefractionType.AVG)
            throw new RuntimeException("Calculate yourself!");

        return Math.sqrt(0.5 * (Math.sqrt(entry.getReal(type) * entry.getReal(type) +
                                          entry.getImaginary(type) * entry.getImaginary(type)) +
                                entry.getReal(type)));
    }

    /**
     * Same as getN but subtracting eps1; with eps1 = 3 and eps2 = 4, k = sqrt((5 - 3) / 2) = 1.
     * AVG throws here too, so callers average the three directions themselves.
     */
    private double getK(RefractionType type, EpsilonEntry entry) {
        if (type == RefractionType.AVG)
            throw new RuntimeException("Calculate yourself!");

        return Math.sqrt(0.5 * (Math.sqrt(entry.getReal(type) * entry.getReal(type) +
                                          entry.getImaginary(type) * entry.getImaginary(type)) -
                                entry.getReal(type)));
    }

    /**
     * Appends two groups of radio items, each after a separator, to the chart panel's own popup
     * menu: domain unit, then refraction direction. Each ButtonGroup keeps one item selected, the
     * initial selection matches the current choices, and this object receives every click through
     * actionPerformed.
     */
    private void customizeContextMenu() {
        JPopupMenu contextMenu = chartPanel.getPopupMenu();
        ButtonGroup domainGroup = new ButtonGroup();

        contextMenu.addSeparator();

        String menuItemTitle = ResourceManager.getString("EPSILON_DOMAIN_WL");
        wavelengthDomainItem =
                new JRadioButtonMenuItem(menuItemTitle, currentDomainType == DomainType.WAVELENGTH);
        domainGroup.add(wavelengthDomainItem);
        contextMenu.add(wavelengthDomainItem);
        wavelengthDomainItem.addActionListener(this);

        menuItemTitle = ResourceManager.getString("EPSILON_DOMAIN_ENERGY");
        energyDomainItem =
                new JRadioButtonMenuItem(menuItemTitle, currentDomainType == DomainType.ENERGY);
        domainGroup.add(energyDomainItem);
        contextMenu.add(energyDomainItem);
        energyDomainItem.addActionListener(this);

        ButtonGroup rangeGroup = new ButtonGroup();

        contextMenu.addSeparator();

        menuItemTitle = ResourceManager.getString("EPSILON_REFRACTION_AVG");
        refrSumMenuItem =
                new JRadioButtonMenuItem(menuItemTitle, currentRefrType == RefractionType.AVG);
        rangeGroup.add(refrSumMenuItem);
        contextMenu.add(refrSumMenuItem);
        refrSumMenuItem.addActionListener(this);

        menuItemTitle = ResourceManager.getString("EPSILON_REFRACTION_X");
        refrXMenuItem = new JRadioButtonMenuItem(menuItemTitle, currentRefrType == RefractionType.X);
        rangeGroup.add(refrXMenuItem);
        contextMenu.add(refrXMenuItem);
        refrXMenuItem.addActionListener(this);

        menuItemTitle = ResourceManager.getString("EPSILON_REFRACTION_Y");
        refrYMenuItem = new JRadioButtonMenuItem(menuItemTitle, currentRefrType == RefractionType.Y);
        rangeGroup.add(refrYMenuItem);
        contextMenu.add(refrYMenuItem);
        refrYMenuItem.addActionListener(this);

        menuItemTitle = ResourceManager.getString("EPSILON_REFRACTION_Z");
        refrZMenuItem = new JRadioButtonMenuItem(menuItemTitle, currentRefrType == RefractionType.Z);
        rangeGroup.add(refrZMenuItem);
        contextMenu.add(refrZMenuItem);
        refrZMenuItem.addActionListener(this);
    }

    /**
     * One parsed row: the energy in eV, as calculate treats it, with real and imaginary epsilon
     * per axis.
     */
    private static class EpsilonEntry {
        private double energy;
        private double realX;
        private double realY;
        private double realZ;
        private double imgX;
        private double imgY;
        private double imgZ;

        private EpsilonEntry(double energy, double realX, double realY, double realZ, double imgX, double imgY,
                double imgZ) {
            this.energy = energy;
            this.realX = realX;
            this.realY = realY;
            this.realZ = realZ;
            this.imgX = imgX;
            this.imgY = imgY;
            this.imgZ = imgZ;
        }

        /**
         * For AVG returns the Euclidean length of the three real parts, not their mean; getN and
         * getK throw before they could ask for it.
         */
        public double getReal(RefractionType type) {
            switch (type) {
                case AVG:
                    return Math.sqrt(realX * realX + realY * realY + realZ * realZ);
                case X:
                    return realX;
                case Y:
                    return realY;
                case Z:
                    return realZ;
                default:
                    return Double.NaN;
            }
        }

        public double getImaginary(RefractionType type) {
            switch (type) {
                case AVG:
                    return Math.sqrt(imgX * imgX + imgY * imgY + imgZ * imgZ);
                case X:
                    return imgX;
                case Y:
                    return imgY;
                case Z:
                    return imgZ;
                default:
                    return Double.NaN;
            }
        }
    }
}
