package com.welvitix.jfreeproxy;

import static com.welvitix.jfreeproxy.TestKit.at;
import static com.welvitix.jfreeproxy.TestKit.mouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.TitleEntity;
import org.jfree.chart.plot.XYPlot;
import org.junit.Before;
import org.junit.Test;

/**
 * A ScatterPlotBase subclass filled the way a caller fills it, driven by mouse events.
 */
public class ScatterPlotTest {
    private Scatter scatter;
    private XYPlot plot;

    private static ArrayList<OrderedPair> pairs(double... xy) {
        ArrayList<OrderedPair> pairs = new ArrayList<OrderedPair>();
        for (int i = 0; i < xy.length; i += 2) {
            pairs.add(new OrderedPair(xy[i], xy[i + 1]));
        }
        return pairs;
    }

    @SuppressWarnings("unchecked")
    private static class Scatter extends ScatterPlotBase {
        private static final long serialVersionUID = 1L;
        final List<String> calls = new ArrayList<String>();

        Scatter() {
            // Unsorted: the chart's items are (1,10), (2,20), (3,30).
            m_points = new ArrayList[] {pairs(3, 30, 1, 10, 2, 20), pairs(5, 5, 4, 4)};
            m_pointStyles = new PointAnnotation[][] {new PointAnnotation[3], new PointAnnotation[2]};
            m_RegressionAnnotation = new RegressionAnnotation[2];
            initPlot(new ScatterPlotSettings("X", new String[] {"S1", "S2"}));
        }

        protected void clearSelection() {
            m_Selected.clear();
            calls.add("clear");
        }

        protected void syncTableWithSelection(int item, boolean newSelection) {
            calls.add("sync " + item + " " + newSelection);
        }

        protected void seriesSelectedInLegend(int seriesIndex) {
            calls.add("legend " + seriesIndex);
        }

        public void doChangeTitle(Object source) {
            calls.add("title");
        }

        public void doChangeLegendItem(Object source, int index) {
        }

        public void doChangeXAxisLabel(Object source) {
        }

        public void doChangeYAxisLabel(Object source) {
        }

        public void propertiesChanged() {
        }

        protected String getYColumnHeading(int yColumnIndex) {
            return "S" + (yColumnIndex + 1);
        }

        protected String getDefaultGraphTitle() {
            return "Scatter";
        }

        protected void displayItemInMicroscope(Integer index) {
        }
    }

    @Before
    public void showScatterPlot() {
        scatter = new Scatter();
        plot = scatter.m_Chart.getXYPlot();
        TestKit.show(scatter);
    }

    private void click(Point2D point, int modifiers, int clickCount) {
        TestKit.paint(scatter.m_ChartPanel);
        mouse(scatter.m_ChartPanel, MouseEvent.MOUSE_CLICKED, point, modifiers, clickCount);
    }

    private Point2D entityCenter(Class<? extends ChartEntity> type, int index) {
        TestKit.paint(scatter.m_ChartPanel);
        List<Point2D> centers = new ArrayList<Point2D>();
        TestKit.onEdt(() -> {
            for (Object entity : scatter.m_ChartPanel.getChartRenderingInfo().getEntityCollection().getEntities()) {
                if (type.isInstance(entity)) {
                    Rectangle2D bounds = ((ChartEntity) entity).getArea().getBounds2D();
                    centers.add(new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()));
                }
            }
        });
        return centers.get(index);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (Object annotation : plot.getAnnotations()) {
            if (annotation instanceof XYTextAnnotation) {
                XYTextAnnotation text = (XYTextAnnotation) annotation;
                texts.add(text.getText() + " @" + text.getX() + "," + text.getY());
            }
        }
        return texts;
    }

    @Test
    public void clicksSelectPointsInTheirOriginalOrder() {
        click(at(scatter.m_ChartPanel, plot, 2, 20), 0, 1);
        assertEquals("[clear, sync 1 true]", scatter.calls.toString());
        // Style 0 labels a point with its index in m_points.
        scatter.setSelectedPointStyle(0);
        assertEquals("[2 @2.0,20.0]", texts().toString());

        click(at(scatter.m_ChartPanel, plot, 2, 20), InputEvent.CTRL_DOWN_MASK, 1);
        click(at(scatter.m_ChartPanel, plot, 3, 30), InputEvent.CTRL_DOWN_MASK, 1);
        assertEquals("[clear, sync 1 true, sync 1 false, sync 2 true]", scatter.calls.toString());

        click(entityCenter(LegendItemEntity.class, 1), 0, 1);
        assertEquals("legend 1", scatter.calls.get(4));
        click(entityCenter(TitleEntity.class, 0), 0, 2);
        assertEquals("title", scatter.calls.get(5));
    }

    @Test
    public void clickOnEmptySpaceClearsTheSelectionUnlessCtrlIsDown() {
        click(at(scatter.m_ChartPanel, plot, 2, 20), 0, 1);
        click(at(scatter.m_ChartPanel, plot, 1.5, 28), InputEvent.CTRL_DOWN_MASK, 1);
        assertEquals("[clear, sync 1 true]", scatter.calls.toString());
        click(at(scatter.m_ChartPanel, plot, 1.5, 28), 0, 1);
        assertEquals("[clear, sync 1 true, clear]", scatter.calls.toString());
    }

    @Test
    public void wholeSeriesStylesDiagonalRegressionAndLegendNames() {
        click(entityCenter(LegendItemEntity.class, 1), 0, 1);
        scatter.setSelectedPointStyle(4);
        assertEquals("[S2, 1 @4.0,4.0, S2, 0 @5.0,5.0]", texts().toString());
        scatter.setSelectedPointStyle(5);
        assertEquals("[ @4.0,4.0,  @5.0,5.0]", texts().toString());

        scatter.setDisplayDiagonal(true);
        assertEquals(1, lines());
        scatter.setDisplayDiagonal(false);
        assertEquals(0, lines());

        // y = 2x + 1 over x 1..3: a line from (1,3) to (3,7), the text at its middle.
        scatter.calculateRegressionAnnotation(0, new double[] {2, 1}, 0.95);
        assertEquals(1, lines());
        assertTrue(texts().toString(), texts().contains("C =  2.000*B +  1.000  r^2 =  0.950 @2.0,5.0"));
        // With a standard deviation, two interval lines go with the regression line, and a new
        // regression replaces all three.
        scatter.qsarSD = 0.5;
        scatter.calculateRegressionAnnotation(0, new double[] {2, 1}, 0.95);
        scatter.calculateRegressionAnnotation(0, new double[] {2, 1}, 0.95);
        assertEquals(3, lines());

        scatter.setLegendItem("Renamed", 0);
        assertEquals("Renamed", plot.getLegendItems().get(0).getLabel());
    }

    private int lines() {
        int count = 0;
        for (Object annotation : plot.getAnnotations()) {
            count += annotation instanceof XYLineAnnotation ? 1 : 0;
        }
        return count;
    }

    @Test
    public void shiftDragPansAndResetScaleRestoresTheRange() {
        Point2D start = at(scatter.m_ChartPanel, plot, 2, 20);
        double lower = plot.getDomainAxis().getLowerBound();
        double[] width = new double[1];
        TestKit.onEdt(() -> width[0] = scatter.m_ChartPanel.getScreenDataArea().getWidth());
        double step = 4 * plot.getDomainAxis().getRange().getLength() / width[0];
        mouse(scatter.m_ChartPanel, MouseEvent.MOUSE_PRESSED, start, InputEvent.SHIFT_DOWN_MASK, 1);
        mouse(scatter.m_ChartPanel, MouseEvent.MOUSE_DRAGGED, new Point2D.Double(start.getX() - 30, start.getY()),
                InputEvent.SHIFT_DOWN_MASK, 1);
        mouse(scatter.m_ChartPanel, MouseEvent.MOUSE_RELEASED, new Point2D.Double(start.getX() - 30, start.getY()),
                InputEvent.SHIFT_DOWN_MASK, 1);
        // Each drag event pans by a fixed step; the release zooms nothing.
        assertEquals(lower + step, plot.getDomainAxis().getLowerBound(), 1e-9);
        scatter.resetScale();
        assertEquals(lower, plot.getDomainAxis().getLowerBound(), 1e-9);
    }

    @Test
    public void settingsAreStoredAndReadBackWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Font title = new Font("Serif", Font.BOLD, 18);
            Font ticks = new Font("Dialog", Font.PLAIN, 9);
            ScatterPlotSettings settings = new ScatterPlotSettings("x title", "y title",
                    new org.jfree.data.Range(0.5, 2.25), new org.jfree.data.Range(-1, 1), title, ticks, ticks, ticks, ticks);
            Element element = DocumentHelper.createElement("settings");
            settings.store(element);
            ScatterPlotSettings read = new ScatterPlotSettings("X", new String[] {"A"}, element);
            assertEquals("x title", read.getXAxisTitleString());
            assertEquals("y title", read.getYAxisTitleString());
            assertEquals(title, read.getFont(ScatterPlotSettings.FontType.TITLE));
            assertEquals(ticks, read.getFont(ScatterPlotSettings.FontType.Y_TICKS));
            assertEquals(new org.jfree.data.Range(0.5, 2.25), read.getXRange());
            assertEquals(new org.jfree.data.Range(-1, 1), read.getYRange());

            element.addAttribute(ScatterPlotSettings.getKey(ScatterPlotSettings.FontType.TITLE), "Serif,1");
            assertNull(new ScatterPlotSettings("X", new String[] {"A"}, element).getFont(ScatterPlotSettings.FontType.TITLE));

            // Settings without fonts, and a range of small values, as a chart of small values has.
            element = DocumentHelper.createElement("settings");
            new ScatterPlotSettings(null, null, new org.jfree.data.Range(1e-5, 2.5e-5), null, null, null, null, null, null)
                    .store(element);
            read = new ScatterPlotSettings("X", new String[] {"A"}, element);
            assertEquals(new org.jfree.data.Range(1e-5, 2.5e-5), read.getXRange());
            assertNull(read.getFont(ScatterPlotSettings.FontType.TITLE));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
