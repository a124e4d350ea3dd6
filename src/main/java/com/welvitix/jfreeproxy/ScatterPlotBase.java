/*
 * Builds a Swing panel around a JFreeChart scatter plot, one series per list of ordered pairs in
 * m_points, and turns mouse actions into point selection, label editing, shift-drag panning and
 * point or regression annotations. A subclass fills m_points, and optionally m_pointStyles, then
 * calls initPlot, which builds the dataset, chart, custom renderer and ScatterChartPanel and
 * registers this object for the panel's mouse events. Clicks fill m_Selected, which the renderer
 * reads to box selected items, and edit requests go out through the abstract hooks. Chart item
 * indexes follow each series' sorted order, so convertToDataIndex maps them back to the m_points
 * order that DataPoint, PointAnnotation and m_pointStyles use.
 */
package com.welvitix.jfreeproxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Listens to its own chart panel for both chart clicks and raw mouse drags; initPlot does the
 * registering, so no events arrive before it has run.
 */
public abstract class ScatterPlotBase extends JPanel implements ChartMouseListener, MouseMotionListener {

  private static final long                   serialVersionUID    = -6859221408441199397L;
  protected ScatterChartPanel                 m_ChartPanel        = null;
  protected JFreeChart                        m_Chart             = null;
  protected XYSeriesCollection                m_SeriesCollection  = null;
  protected XYAnnotation                      m_DiagonalAnnotation= null;
  /**
   * One list per series; the array index is the series index (yColumnIndex) and each list's order
   * is the unsorted data order that pointIndex refers to.
   */
  protected ArrayList<OrderedPair>[]          m_points            = new ArrayList[0];
  protected String                            m_xAxisTitleString  = null;
  protected String                            m_yAxisTitleString  = null;
  /**
   * Field initialisers run before a subclass constructor body, so getDefaultGraphTitle must not
   * depend on the subclass's own fields.
   */
  protected String                            m_graphTitleString  = getDefaultGraphTitle();
  protected LabelGenerator                    m_LabelGenerator    = null;
  /**
   * Index of the series picked by the last item or legend click; -1 means none.
   */
  protected int                               m_selectedSet       = -1;
  /**
   * Points toggled by clicks, each holding its series, its unsorted data index and the chart
   * entity whose area the renderer boxes.
   */
  protected ArrayList<DataPoint>              m_Selected          = new ArrayList<DataPoint>();
  protected boolean                           m_entireSetSelected = false;
  protected DataPoint                         m_lastSelectedPoint;                                       // this is used by derived classes
  /**
   * Indexed [series][unsorted point index]; a null cell means that point has no label annotation.
   */
  protected PointAnnotation[][]               m_pointStyles       = new PointAnnotation[0][];    // the number of rows here has to equal the number of series
  protected boolean                           m_displayDiagonal   = false;
  /**
   * One slot per series, indexed by yColumnIndex; it starts null and must be given a slot for each
   * series before calculateRegressionAnnotation is called.
   */
  protected RegressionAnnotation[]            m_RegressionAnnotation = null;
  protected boolean                           m_displayLabels     = true;
  /**
   * Set by ScatterChartPanel.mousePressed and read by mouseDragged as the fixed origin of a
   * shift-drag.
   */
  protected Point                             m_MouseDownPoint;
  /**
   * Standard deviation for the prediction bands drawn by RegressionAnnotation; a value of -1 or
   * lower leaves the bands off.
   */
  protected double                            qsarSD = -1;

  

  
  /**
   * Must run after m_points is filled, and does nothing while m_points is null. The settings must
   * supply a heading for each series, because yColumnsHeading[pointSet] names each XYSeries and
   * the LabelGenerator copies the same array.
   */
  protected void initPlot(ScatterPlotSettings fonts) {
    if (m_points != null) {
      String[] yColumnsHeading = fonts.getYColumnHeading();
      m_SeriesCollection = new XYSeriesCollection();
      for(int pointSet = 0; pointSet<m_points.length;pointSet++) {
        // An XYSeries built from a key alone keeps its items sorted by x, so the chart's item
        // order can differ from the list order; convertToDataIndex bridges the two.
        XYSeries series = new XYSeries(yColumnsHeading[pointSet]);
        Iterator<OrderedPair> it = m_points[pointSet].iterator();
        while (it.hasNext()) {
           OrderedPair op = it.next();
           series.add(op.getX(), op.getY());
        }
        m_SeriesCollection.addSeries(series);
      }

      m_xAxisTitleString=fonts.getXAxisTitleString();
      m_yAxisTitleString=fonts.getYAxisTitleString();
      // Built with urls false; the renderer made there is replaced below, so the axes, fonts,
      // title and legend are what carry over.
      m_Chart = createScatterPlot(m_graphTitleString, 
          fonts, 
          m_xAxisTitleString, 
          m_yAxisTitleString, 
          m_SeriesCollection, 
          PlotOrientation.VERTICAL, 
          true, true, false);
      // The tooltip is the same String object as m_graphTitleString; chartMouseClicked recognises
      // a double-click on the title by that identity.
      TextTitle title = m_Chart.getTitle();
      title.setToolTipText(m_graphTitleString);
      if (m_points.length >= 1) {
        m_selectedSet = -1;
      }
        
      LegendTitle legend = m_Chart.getLegend();
      legend.setPosition(RectangleEdge.BOTTOM);
      legend.setItemFont(new java.awt.Font("Sans-serif", java.awt.Font.PLAIN, 12));
      m_ChartPanel = new ScatterChartPanel(m_Chart);
      m_ChartPanel.addChartMouseListener(this); // add handling code for selections
      m_ChartPanel.addMouseMotionListener(this); // shift-drag panning, see mouseDragged
      // Swapped in so selected points get boxes drawn around them; the tooltip generator is set
      // again because the renderer from createScatterPlot is discarded.
      CustomRenderer renderer = new CustomRenderer(false, true);
			XYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator(); 
			renderer.setBaseToolTipGenerator(toolTipGenerator);
      m_Chart.getXYPlot().setRenderer(renderer);
      m_LabelGenerator = new LabelGenerator(yColumnsHeading);
			// getRenderer now returns the CustomRenderer, so legend names come from
			// m_LabelGenerator and can be renamed through setLegendItem.
			m_Chart.getXYPlot().getRenderer().setLegendItemLabelGenerator(m_LabelGenerator);
      add(m_ChartPanel);

      // Applied only now because the diagonal needs the chart's axis ranges; a setDisplayDiagonal
      // call made before the chart existed only stored the flag.
      setDisplayDiagonal(m_displayDiagonal);
      
      // Show all annotations
      for (PointAnnotation[] column: m_pointStyles) {
        for (PointAnnotation pa: column) {
          if (pa != null) {
            pa.registerAnnotation(); 
          }
        }
      }
      
    }
  }
  

  /**
   * Throws IllegalArgumentException for a null orientation. A null x or y range in the settings
   * means auto-range without forcing zero into view, while a non-null range fixes that axis. Fonts
   * are replaced only where the settings supply one, and the title falls back to bold 14-point
   * sans-serif.
   */
  protected JFreeChart createScatterPlot(String title, ScatterPlotSettings settings, 
      String xAxisLabel, String yAxisLabel, XYDataset dataset, PlotOrientation orientation, boolean legend,
      boolean tooltips, boolean urls) {

    if (orientation == null) {
        throw new IllegalArgumentException("Null 'orientation' argument.");
    }
    
    // ScatterPlotAxis records where its label was drawn, which the double-click handling uses to
    // detect clicks on an axis title.
    NumberAxis xAxis = new ScatterPlotAxis(xAxisLabel);
    
    if (settings.getXRange() == null) {
      xAxis.setAutoRange(true);
      xAxis.setAutoRangeIncludesZero(false);
    }
    else {
      xAxis.setRange(settings.getXRange());
    }
    if (settings.getFont(ScatterPlotSettings.FontType.X_TITLE) != null)
      xAxis.setLabelFont(settings.getFont(ScatterPlotSettings.FontType.X_TITLE));
    if (settings.getFont(ScatterPlotSettings.FontType.X_TICKS) != null)
      xAxis.setTickLabelFont(settings.getFont(ScatterPlotSettings.FontType.X_TICKS));
    
    NumberAxis yAxis = new ScatterPlotAxis(yAxisLabel);
    if (settings.getYRange() == null) {
      yAxis.setAutoRange(true);
      yAxis.setAutoRangeIncludesZero(false);
    }
    else {
      yAxis.setRange(settings.getYRange());
    }
    if (settings.getFont(ScatterPlotSettings.FontType.Y_TITLE) != null)
      yAxis.setLabelFont(settings.getFont(ScatterPlotSettings.FontType.Y_TITLE));
    if (settings.getFont(ScatterPlotSettings.FontType.Y_TICKS) != null)
      yAxis.setTickLabelFont(settings.getFont(ScatterPlotSettings.FontType.Y_TICKS));
    
    XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
    XYToolTipGenerator toolTipGenerator = null;
    if (tooltips) {
      toolTipGenerator = new StandardXYToolTipGenerator();
    }

    StandardXYURLGenerator generator = null;
    if (urls) {
      generator = new StandardXYURLGenerator();
    }

    // Shapes only, with no connecting lines: false for lines, true for shapes.
    XYItemRenderer renderer = new XYLineAndShapeRenderer(false, true);
    renderer.setBaseToolTipGenerator(toolTipGenerator);
    renderer.setURLGenerator(generator);

    plot.setRenderer(renderer);
    plot.setOrientation(orientation);

    Font titleFont = (settings.getFont(ScatterPlotSettings.FontType.TITLE)!=null?settings.getFont(ScatterPlotSettings.FontType.TITLE):new Font("Sans-serif", Font.BOLD, 14));
    return new JFreeChart(title, titleFont, plot, legend);
  }
  
  /*
   * Section to do with drawing a diagonal line on the plot
   */
  
  public boolean isDisplayDiagonal() {
    return m_displayDiagonal;
  }
  
 
  /**
   * Draws from the lower-left to the upper-right corner of the current axis ranges, so it is the y
   * = x line only when both ranges match: with x from 0 to 10 and y from 0 to 5 it runs from (0,0)
   * to (10,5). The end points are fixed at the ranges of this moment and do not follow later zooms
   * or pans.
   */
  private void addDiagonal(XYPlot plot) {
    ValueAxis yAxis = plot.getRangeAxis();
    ValueAxis xAxis = plot.getDomainAxis();
    
    m_DiagonalAnnotation = new XYLineAnnotation( xAxis.getRange().getLowerBound(), yAxis.getRange().getLowerBound(),
        xAxis.getRange().getUpperBound(), yAxis.getRange().getUpperBound(),
        new BasicStroke(1.0f),
        Color.LIGHT_GRAY);
    plot.addAnnotation(m_DiagonalAnnotation);

  }
  
  private void removeDiagonal(XYPlot plot) {
    if (m_DiagonalAnnotation != null)
      plot.removeAnnotation(m_DiagonalAnnotation);
    m_DiagonalAnnotation = null;
  }
  
  /**
   * Before the chart exists only the flag is kept; initPlot applies it.
   */
  public void setDisplayDiagonal(boolean displayDiagonal) {
    m_displayDiagonal = displayDiagonal;
    if (m_Chart != null) {
      if (m_displayDiagonal)
        addDiagonal(m_Chart.getXYPlot());
      else 
        removeDiagonal(m_Chart.getXYPlot());
    }
  }
  
  protected abstract void clearSelection();
  
  
  /**
   * The selection is keyed by series and unsorted data index, so the entity's item index is
   * converted before the lookup; the table hook, by contrast, receives the entity's own item index
   * and whether the point became selected.
   */
  private void addOrRemoveSelection(XYItemEntity point){
    // check to see if it's already in the list
    
    int convertedIndex = convertToDataIndex(point.getItem(), point.getSeriesIndex());
    
    DataPoint presentInSelection = getSelected(point.getSeriesIndex(),convertedIndex);
    if (presentInSelection != null) {
      // this point is already selected
      m_Selected.remove(presentInSelection);
      syncTableWithSelection(point.getItem(), false);
    }
    else {
      m_Selected.add(new DataPoint(point.getSeriesIndex(), convertedIndex, point));
      syncTableWithSelection(point.getItem(), true);
    }
  }

  /**
   * Single clicks drive selection; double clicks ask the abstract hooks to edit the title, a
   * legend name or an axis label.
   */
  public void chartMouseClicked(ChartMouseEvent event) {
    ChartEntity entity = event.getEntity();
    if (event.getTrigger().getClickCount() == 1) {
      // Empty space gives a plot or chart entity, or none, and takes the last branch.
      if (entity instanceof XYItemEntity || entity instanceof LegendItemEntity) {
        if (entity instanceof XYItemEntity) {
          XYItemEntity point = (XYItemEntity) entity;
          /*
           * if the control key is not pressed, any previous selection should be cleared
           */
          if (!event.getTrigger().isControlDown()) {
            clearSelection();
          }
          
          // The clicked series becomes the current set, which setSelectedPointStyle falls back on
          // when m_Selected is empty.
          m_selectedSet = point.getSeriesIndex();
          addOrRemoveSelection(point);
          int dataIndex = convertToDataIndex(point.getItem(), point.getSeriesIndex());
          m_lastSelectedPoint = new DataPoint(point.getSeriesIndex(), dataIndex, point); // need to update last selected point using the index
        } else if (entity instanceof LegendItemEntity) {
          LegendItemEntity lie = (LegendItemEntity) entity;
          // The legend entity carries the series key, so its index is looked up in the collection;
          // this changes the current set without touching m_Selected.
          m_selectedSet = m_SeriesCollection.indexOf(lie.getSeriesKey());
          seriesSelectedInLegend(m_selectedSet);
          m_lastSelectedPoint = null;
        }
      }
      else if (!event.getTrigger().isControlDown()) {
        // A control-click on empty space keeps the selection; a plain click there clears it.
        clearSelection();
      }
    } else if (event.getTrigger().getClickCount() == 2) {
      // The comparison is by reference: initPlot and setName give the title a tooltip that is the
      // very String object held in m_graphTitleString, so only text that is that object matches.
      if (entity != null && entity.getToolTipText() == m_graphTitleString) {
        doChangeTitle(event.getSource());
      }
      else if (entity instanceof LegendItemEntity) {
        LegendItemEntity lie = (LegendItemEntity) entity;
        int index = m_SeriesCollection.indexOf(lie.getSeriesKey());
        doChangeLegendItem(event.getSource(), index);
      }
      else {
        
        // are they clicking on one of the axis labels?
        ValueAxis axis = m_Chart.getXYPlot().getDomainAxis();  // test the x axis first
        // Both axes are tested independently, each mapping the click into chart coordinates and
        // checking it against the bounds stored at the axis's last label draw.
        if ((axis instanceof ScatterPlotAxis) && (((ScatterPlotAxis)axis).isPointInLabel(event.getTrigger().getPoint())) )
          doChangeXAxisLabel(event.getSource());
        axis = m_Chart.getXYPlot().getRangeAxis();  // now test the y axis
        if ((axis instanceof ScatterPlotAxis) && (((ScatterPlotAxis)axis).isPointInLabel(event.getTrigger().getPoint())) )
          doChangeYAxisLabel(event.getSource());
      }
    }
  }

  public void chartMouseMoved(ChartMouseEvent event) {
    ChartEntity entity = event.getEntity();
      // Passes the chart item index, which follows the series' sorted order and is not converted
      // to the data index; null tells the hook the cursor is over no point.
      if (entity instanceof XYItemEntity) {
        XYItemEntity point = (XYItemEntity) entity;
        displayItemInMicroscope(point.getItem()); 
      }
      else {
        displayItemInMicroscope(null);
      }
  } 

  /**
   * A NumberAxis whose label drawing also keeps the drawn label's bounds, so a later click can be
   * tested against them.
   */
  public class ScatterPlotAxis extends NumberAxis {

    private static final long serialVersionUID = -1578383313716103333L;
    private Rectangle2D m_LabelBounds;

    public ScatterPlotAxis(String label) {
      super(label);
    }

    /**
     * Follows the usual label layout for each edge: rotate the text's plain bounds about their
     * centre to measure the space needed, put the label's centre half that size beyond the cursor,
     * draw it, and move the cursor outward by the insets plus that size so later items stack
     * beyond it. Afterwards m_LabelBounds is replaced by the bounds of the string as actually
     * drawn, in chart coordinates.
     */
    protected AxisState drawLabel(String label, Graphics2D g2,
            Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge,
            AxisState state) {
    
        // it is unlikely that 'state' will be null, but check anyway...
        if (state == null) {
            throw new IllegalArgumentException("Null 'state' argument.");
        }

        // An empty or null label draws nothing and leaves m_LabelBounds as it was, including null
        // if no label was ever drawn.
        if ((label == null) || (label.equals(""))) {
            return state;
        }

        Font font = getLabelFont();
        RectangleInsets insets = getLabelInsets();
        g2.setFont(font);
        g2.setPaint(getLabelPaint());
        FontMetrics fm = g2.getFontMetrics();
        m_LabelBounds = TextUtilities.getTextBounds(label, g2, fm);

        if (edge == RectangleEdge.TOP) {
            AffineTransform t = AffineTransform.getRotateInstance(
                    getLabelAngle(), m_LabelBounds.getCenterX(),
                    m_LabelBounds.getCenterY());
            Shape rotatedLabelBounds = t.createTransformedShape(m_LabelBounds);
            m_LabelBounds = rotatedLabelBounds.getBounds2D();
            double labelx = dataArea.getCenterX();
            double labely = state.getCursor() - insets.getBottom()
                    - m_LabelBounds.getHeight() / 2.0;
            TextUtilities.drawRotatedString(label, g2, (float) labelx,
                    (float) labely, TextAnchor.CENTER, getLabelAngle(),
                    TextAnchor.CENTER);
            // For a top axis the cursor moves up, away from the data area.
            state.cursorUp(insets.getTop() + m_LabelBounds.getHeight()
                    + insets.getBottom());
            m_LabelBounds = TextUtilities.calculateRotatedStringBounds(
                    label, g2, (float) labelx,
                    (float) labely, TextAnchor.CENTER, getLabelAngle(),
                    TextAnchor.CENTER).getBounds2D();
        }
        else if (edge == RectangleEdge.BOTTOM) {
            AffineTransform t = AffineTransform.getRotateInstance(
                    getLabelAngle(), m_LabelBounds.getCenterX(),
                    m_LabelBounds.getCenterY());
            Shape rotatedLabelBounds = t.createTransformedShape(m_LabelBounds);
            m_LabelBounds = rotatedLabelBounds.getBounds2D();
            double labelx = dataArea.getCenterX();
            double labely = state.getCursor() + insets.getTop()
                    + m_LabelBounds.getHeight() / 2.0;
            TextUtilities.drawRotatedString(label, g2, (float) labelx,
                    (float) labely, TextAnchor.CENTER, getLabelAngle(), 
                    TextAnchor.CENTER);
            state.cursorDown(insets.getTop() + m_LabelBounds.getHeight()
                    + insets.getBottom());
            m_LabelBounds = TextUtilities.calculateRotatedStringBounds(
                    label, g2, (float) labelx,
                    (float) labely, TextAnchor.CENTER, getLabelAngle(),
                    TextAnchor.CENTER).getBounds2D();
        }
        else if (edge == RectangleEdge.LEFT) {
            // A left axis turns the label a further quarter turn anticlockwise so it reads bottom
            // to top; the right edge below turns it the other way.
            AffineTransform t = AffineTransform.getRotateInstance(
                    getLabelAngle() - Math.PI / 2.0, m_LabelBounds.getCenterX(),
                    m_LabelBounds.getCenterY());
            Shape rotatedLabelBounds = t.createTransformedShape(m_LabelBounds);
            m_LabelBounds = rotatedLabelBounds.getBounds2D();
            // The label centre sits left of the cursor by the right inset plus half the rotated
            // width.
            double labelx = state.getCursor() - insets.getRight() 
                    - m_LabelBounds.getWidth() / 2.0;
            double labely = dataArea.getCenterY();
            TextUtilities.drawRotatedString(label, g2, (float) labelx, 
                    (float) labely, TextAnchor.CENTER, 
                    getLabelAngle() - Math.PI / 2.0, TextAnchor.CENTER);
            state.cursorLeft(insets.getLeft() + m_LabelBounds.getWidth()
                    + insets.getRight());
            m_LabelBounds = TextUtilities.calculateRotatedStringBounds(
                    label, g2, (float) labelx, 
                    (float) labely, TextAnchor.CENTER, 
                    getLabelAngle() - Math.PI / 2.0, TextAnchor.CENTER).getBounds2D();
        }
        else if (edge == RectangleEdge.RIGHT) {
            AffineTransform t = AffineTransform.getRotateInstance(
                    getLabelAngle() + Math.PI / 2.0, m_LabelBounds.getCenterX(),
                    m_LabelBounds.getCenterY());
            Shape rotatedLabelBounds = t.createTransformedShape(m_LabelBounds);
            m_LabelBounds = rotatedLabelBounds.getBounds2D();
            double labelx = state.getCursor() + insets.getLeft() 
                    + m_LabelBounds.getWidth() / 2.0;
            double labely = dataArea.getY() + dataArea.getHeight() / 2.0;
            TextUtilities.drawRotatedString(label, g2, (float) labelx, 
                    (float) labely, TextAnchor.CENTER, 
                    getLabelAngle() + Math.PI / 2.0, TextAnchor.CENTER);
            state.cursorRight(insets.getLeft() + m_LabelBounds.getWidth()
                    + insets.getRight());
            m_LabelBounds = TextUtilities.calculateRotatedStringBounds(
                    label, g2, (float) labelx, 
                    (float) labely, TextAnchor.CENTER, 
                    getLabelAngle() + Math.PI / 2.0, TextAnchor.CENTER).getBounds2D();
        }

        return state;
    }
    
    /**
     * Converts a panel point to chart coordinates by removing the panel insets and dividing by the
     * panel's scale factors, since the chart may be drawn scaled: x 210 with a left inset of 10
     * and scaleX 2.0 gives 100.
     */
    boolean isPointInLabel(Point point) {
      Insets insets = m_ChartPanel.getInsets();
      int x = (int)((point.getX()-insets.left)/m_ChartPanel.getScaleX());
      int y = (int)((point.getY()-insets.top)/m_ChartPanel.getScaleY());
      // no bounds exist while the axis has no label drawn
      return m_LabelBounds != null && m_LabelBounds.contains(x, y);
    }
    
    
  }




/*
 * This hack is used to draw a square around the selected entities
 * 
 */
 private class CustomRenderer extends XYLineAndShapeRenderer {

  private static final long serialVersionUID = 8946770462361578129L;

  public CustomRenderer(boolean lines, boolean shapes) {
    super(lines, shapes);
  }

  /**
   * Runs for each item in the renderer's secondary pass, after that item's shape is drawn, so the
   * boxes from drawSelected are drawn again on top as each item appears.
   */
  @Override
  protected void drawSecondaryPass(Graphics2D g2, XYPlot plot,
      XYDataset dataset, int pass, int series, int item, ValueAxis domainAxis,
      Rectangle2D dataArea, ValueAxis rangeAxis,
      CrosshairState crosshairState, EntityCollection entities) {
    super.drawSecondaryPass(g2, plot, dataset, pass, series, item, domainAxis, dataArea, rangeAxis, crosshairState, entities);
    drawSelected(g2);
    // When the whole current set is selected, every entity of m_selectedSet gathered so far in
    // this render gets a box; nothing is boxed this way when no entity collection is passed in.
    if (m_entireSetSelected && entities != null) {
      g2.setPaint(Color.BLACK);
      g2.setStroke(new BasicStroke(1.0f));
      for (int i = 0; i < entities.getEntityCount(); i++) {
        ChartEntity plotitem = entities.getEntity(i);
        if ((plotitem instanceof XYItemEntity)
            && ((XYItemEntity) plotitem).getSeriesIndex() == m_selectedSet) {
            XYItemEntity point = (XYItemEntity) plotitem;
            Rectangle bounds = point.getArea().getBounds();
            g2.draw(bounds);
        }
      }
    }
  }

  /**
   * Boxes the bounding rectangle of the area stored in each selected point's entity, with a
   * one-pixel black stroke.
   */
  private void drawSelected(Graphics2D g2d) {
    g2d.setPaint(Color.BLACK);
    g2d.setStroke(new BasicStroke(1.0f));
    for (int i = 0; i < m_Selected.size(); i++) {
      XYItemEntity point = m_Selected.get(i).chartEntity;
      Rectangle bounds = point.getArea().getBounds();
      g2d.draw(bounds);
    }
  }
}

 /**
  * Supplies legend names from its own copy of the headings, so renaming a legend item does not
  * alter the caller's array.
  */
 private class LabelGenerator implements XYSeriesLabelGenerator {
  private String[] m_labels;
  
  public LabelGenerator(String yColumnsHeading[]) {
    m_labels = new String[yColumnsHeading.length];
    for(int i=0;i<yColumnsHeading.length;i++) {
      m_labels[i] = yColumnsHeading[i];
    }
  }
  
  public String generateLabel(XYDataset dataset, int series) {
      return getItemLabel(series);
  }

  /**
   * Any failure, such as an index outside the headings, is printed and an empty string is
   * returned.
   */
  public String getItemLabel(int item) {
    String label="";
    try {
    label = m_labels[item];
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return label;
  }
  
  /**
   * An index outside the headings is printed and the rename is dropped.
   */
  public void setItemLabel(int item, String label) {
    try {
      m_labels[item] = label;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}

 /**
  * Text label pinned to one data point; the style number picks the text, and the annotation is
  * placed on the plot whenever m_Chart exists.
  */
 protected class PointAnnotation {
   private XYTextAnnotation m_Annotation = null;
   private int m_Style = -1;
   private double m_PointX;
   private double m_PointY;
   private String m_seriesName = "no name";
   private DataPoint m_dataPoint;
   
  /**
   * point.pointIndex is the unsorted data index, used to read the pair straight from m_points;
   * setStyle runs last so the coordinates and series name are ready for it.
   */
  public PointAnnotation(int style, DataPoint point)
  {
    m_dataPoint = point;
    OrderedPair op = m_points[point.yColumnIndex].get(point.pointIndex);
    m_PointX = op.getX();
    m_PointY = op.getY();
    m_seriesName = getYColumnHeading(point.yColumnIndex);
    setStyle(style);
  }
  
  public int getStyle() {
    return m_Style;
  }

  /**
   * Setting the current style again does nothing. Otherwise the old annotation is taken off the
   * plot and a new one built: 0 shows the data index, 1 the x value, 2 the y value, 3 both as "x,
   * y", 4 the series name and index, 5 empty text. Because m_Style starts at -1, the constructor's
   * call builds an annotation for any style from 0 to 5.
   */
  public void setStyle(int style) {
    if (style == m_Style)
      return;

    m_Style = style;
    if (m_Annotation != null)
      m_Chart.getXYPlot().removeAnnotation(m_Annotation);
    
    switch (m_Style) {
    case 0:
      m_Annotation = new XYTextAnnotation(Integer.toString(m_dataPoint.pointIndex), m_PointX, m_PointY);
      break;
    case 1:
      m_Annotation = new XYTextAnnotation(Double.toString(m_PointX), m_PointX, m_PointY);
      break;
    case 2:
      m_Annotation = new XYTextAnnotation(Double.toString(m_PointY), m_PointX, m_PointY);
      break;
    case 3:
      m_Annotation = new XYTextAnnotation(Double.toString(m_PointX)+", "+Double.toString(m_PointY), m_PointX, m_PointY);
      break;
    case 4:
      m_Annotation = new XYTextAnnotation(m_seriesName +", " + m_dataPoint.pointIndex, m_PointX, m_PointY);
      break;
    case 5:
      m_Annotation = new XYTextAnnotation("", m_PointX, m_PointY);
      break;
    default:
      break;
    }
    if (m_Annotation != null) {
      // BOTTOM_CENTER puts the text's bottom centre on the point, so the text sits just above it.
      m_Annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
      // Without a chart the annotation is only kept; initPlot registers it later.
      if (m_Chart != null)
        registerAnnotation();
    }
  }
  
  public void registerAnnotation() {
    if (m_Annotation != null)
      m_Chart.getXYPlot().addAnnotation(m_Annotation);
  }
  
  /**
   * Removes the annotation from the plot and forgets it; the style number is kept.
   */
  public void clear() {
    if (m_Annotation != null) {
      m_Chart.getXYPlot().removeAnnotation(m_Annotation);
      m_Annotation = null;
    }
  }
}


/*
 * This contains three pieces of information.
 * yColumnIndex - tells us which series this point is from, or, the index into the y columns heading
 * pointIndex - tells us the index into the points but note that this is the index of the point
 *   without sorting
 * chartEntity - pointer to the chart entity
 *   
 *  To get the point you first use the yColumnIndex to tell you which series to get
 *  and then use pointIndex to retrieve a specific point
 */
 protected class DataPoint {
  private int yColumnIndex;
  private int pointIndex;
  private XYItemEntity chartEntity;
  
  public DataPoint(int yColumnIndex, int pointIndex, XYItemEntity chartEntity) {
    this(yColumnIndex, pointIndex);
    this.chartEntity = chartEntity;
  }
  
  public DataPoint(int yColumnIndex, int pointIndex) {
    this.yColumnIndex = yColumnIndex;
    this.pointIndex = pointIndex;
  }
  
  /**
   * Reads the style from m_pointStyles at this point's series and unsorted index; -1 means no
   * annotation exists there.
   */
  public int getStyle() {
    PointAnnotation annotation = m_pointStyles[yColumnIndex][pointIndex];
    return (annotation != null)? annotation.getStyle(): -1;
  }
}



/**
 * ChartPanel that hands the start point of a drag to the outer class, suppresses zoom dragging
 * while shift is held, and reports property edits through propertiesChanged.
 */
protected  class ScatterChartPanel extends ChartPanel {
  private static final long serialVersionUID = -1297130235240211774L;
  private JFreeChart chart;
  
  public ScatterChartPanel(JFreeChart chart) {
    super(chart);
    this.chart = chart;
  }

  /**
   * Remembers where a drag starts, for the shift-drag panning in ScatterPlotBase.mouseDragged.
   */
  public void mousePressed(MouseEvent e) {
    m_MouseDownPoint = e.getPoint();
    super.mousePressed(e);
  }

  /**
   * A shift-drag pans, so it draws no zoom rectangle and zooms nothing when released.
   */
  public void mouseDragged(MouseEvent e) {
    if (!e.isShiftDown())
      super.mouseDragged(e);
  }

  /**
   * Shows the standard chart editor in an OK/Cancel dialog titled from ChartPanel's localised
   * resources; only OK applies the edits to the chart, then calls propertiesChanged.
   */
  public void doEditChartProperties() {
    ChartEditor editor = ChartEditorManager.getChartEditor(chart);
    int result = JOptionPane.showConfirmDialog(this, editor,
            localizationResources.getString("Chart_Properties"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (result == JOptionPane.OK_OPTION) {
        editor.updateChart(chart);
        propertiesChanged();
    }
  }
  

  
}

/**
 * Maps an item position in sorted order to its index in the unsorted list: it sorts a shallow copy
 * by OrderedPair's natural order, takes the entityIndex-th pair and finds that same object, by
 * reference, in m_points. With m_points holding p3, p1, p2 that sort to p1, p2, p3, entityIndex 0
 * picks p1 and returns 1. Returns -1 when the object is not found; the copy and sort are redone on
 * every call.
 */
private int convertToDataIndex(int entityIndex, int yColumnIndex) {
  ArrayList<OrderedPair> sortedCopy = (ArrayList<OrderedPair>)(m_points[yColumnIndex]).clone();
  Collections.sort(sortedCopy);
  for(int i=0;i<sortedCopy.size();i++) {
    if (sortedCopy.get(entityIndex) == m_points[yColumnIndex].get(i))
      return i;
  }
  return -1;
}

/*
 * Search current selection for a particular point index 
 */
private DataPoint getSelected(int yColumnIndex, int pointIndex)
{
  // Linear scan; returns the first entry matching both indexes, or null.
  for (int i = 0; i < m_Selected.size(); i++) {
    DataPoint selected = m_Selected.get(i);
    if (selected.yColumnIndex == yColumnIndex && selected.pointIndex == pointIndex)
      return selected;
  }
  return null;
}

/**
 * Hooks for subclasses: selection changes, legend picks, edit requests from double clicks and
 * chart property edits are all passed out through these.
 */
protected abstract void syncTableWithSelection(int item, boolean newSelection);

protected abstract void seriesSelectedInLegend(int seriesIndex);

public abstract void doChangeTitle(Object source);

public abstract void doChangeLegendItem(Object source, int index);

public abstract void doChangeXAxisLabel(Object source);

public abstract void doChangeYAxisLabel(Object source);

public abstract void propertiesChanged();

/**
 * Keeps the panel name, the stored title and the chart title in step; the tooltip gets the same
 * String object, which the double-click title test depends on.
 */
@Override
public void setName(String name) {
  m_graphTitleString = name;
  super.setName(name);
  if (m_Chart != null) {
    TextTitle title = m_Chart.getTitle();
    title.setText(m_graphTitleString);
    title.setToolTipText(m_graphTitleString);
  }
}

/**
 * Replaces any earlier annotation for this series with the line y = coefficients[0] * x +
 * coefficients[1], drawn between the series' first and last x values, its extremes since the
 * series is kept sorted by x. With coefficients 2 and 1 and x from 0 to 5 the line runs from (0,1)
 * to (5,11). The series must hold at least one item, and the text appears only when
 * m_displayLabels is true.
 */
protected void calculateRegressionAnnotation(int yColumnIndex, double[] coefficients, double rSquare) {
  if (m_RegressionAnnotation[yColumnIndex] != null)
    m_RegressionAnnotation[yColumnIndex].clear();
  m_RegressionAnnotation[yColumnIndex] = null;
  // next get the x values for the x point that corresponds to the y point
  XYSeries xyseries = m_SeriesCollection.getSeries(yColumnIndex);
  if (xyseries != null) {
    int last = xyseries.getItemCount() - 1;
    double x0 = xyseries.getX(0).doubleValue();
    double x1 = xyseries.getX(last).doubleValue();
    double y0 = x0 * coefficients[0] + coefficients[1];
    double y1 = x1 * coefficients[0] + coefficients[1];
    // Each number is formatted to three decimals in a field six wide, so 2.0 becomes " 2.000".
    String title = String.format("C = %6.3f*B + %6.3f  r^2 = %6.3f", coefficients[0], coefficients[1], rSquare);
    // The line takes the series' own colour when the renderer has one set; RegressionAnnotation
    // falls back to red for null.
    Paint paint = m_Chart.getXYPlot().getRenderer().getSeriesPaint(yColumnIndex);
    m_RegressionAnnotation[yColumnIndex] = new RegressionAnnotation(title, x0, y0, x1, y1, paint, yColumnIndex);
    m_RegressionAnnotation[yColumnIndex].showRegressionLine(true);
    m_RegressionAnnotation[yColumnIndex].showRegressionText(m_displayLabels);
  }
}

protected abstract String getYColumnHeading(int yColumnIndex);

/**
 * Holds the end points, text and colour for one series' regression line together with the plot
 * annotations made from them, so they can be added and removed as a group.
 */
protected class RegressionAnnotation {
  String              m_RegressionText;
  double              m_x0;
  double              m_y0;
  double              m_x1;
  double              m_y1;
  XYLineAnnotation    m_LineAnnotation = null;
  XYTextAnnotation    m_TextAnnotation = null;
  XYLineAnnotation    m_UpperPI = null;
  XYLineAnnotation    m_LowerPI = null;
  Paint               m_Color;
  int                 m_Series = -1;
  
  public RegressionAnnotation(String regressionText, double x0, double y0, double x1, double y1, Paint color, int series) {
    m_RegressionText = regressionText;
    m_x0 = x0;
    m_y0 = y0;
    m_x1 = x1;
    m_y1 = y1;
    
    m_Color = (color != null) ? color : Color.RED; 
    m_Series = series;
  }
  
  /**
   * Adds the line with the regression text as its tooltip. When qsarSD is above -1, green lines
   * are added parallel to it at plus and minus two standard deviations: qsarSD 0.5 shifts them 1.0
   * above and below. Passing false removes every annotation through clear.
   */
  public void showRegressionLine(boolean show) {
    if (show) {
      m_LineAnnotation = new XYLineAnnotation(m_x0, m_y0, m_x1, m_y1, new BasicStroke(1.0f), m_Color);
      m_LineAnnotation.setToolTipText(m_RegressionText);
      m_Chart.getXYPlot().addAnnotation(m_LineAnnotation);
      
      // show a prediction interval around the regression line based on Standard Deviation
      // 95% of population is between 2 standard deviations
      if (qsarSD > -1) {
        m_UpperPI = new XYLineAnnotation(m_x0, m_y0+2*qsarSD, m_x1, m_y1+2*qsarSD, new BasicStroke(1.0f), Color.GREEN);
        m_Chart.getXYPlot().addAnnotation(m_UpperPI);
        m_LowerPI = new XYLineAnnotation(m_x0, m_y0-2*qsarSD, m_x1, m_y1-2*qsarSD, new BasicStroke(1.0f), Color.GREEN);
        m_Chart.getXYPlot().addAnnotation(m_LowerPI);
      }
    }
    else {
      clear();
    }
  }
  
  /**
   * The text needs the line to exist and is anchored by its bottom-left corner at the line's
   * midpoint: for a line from (0,1) to (5,11) that is (2.5, 6). Hiding removes only the text.
   */
  public void showRegressionText(boolean show) {
    if (show && m_LineAnnotation != null) {
      double xx = (m_x0+m_x1)/2;
      double yy = (m_y0+m_y1)/2;
      m_TextAnnotation = new XYTextAnnotation(m_RegressionText, xx, yy);
      m_TextAnnotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
      m_TextAnnotation.setPaint(m_Color);
      m_Chart.getXYPlot().addAnnotation(m_TextAnnotation);
    }
    else if (m_TextAnnotation != null) {
      m_Chart.getXYPlot().removeAnnotation(m_TextAnnotation);
      m_TextAnnotation = null;
    }
  }
  
  public boolean isShowRegression() {return m_LineAnnotation != null; }
  
  /**
   * Takes each annotation this object added off the plot; the end points and text stay, so the
   * line can be shown again.
   */
  public void clear() {
    if (m_LineAnnotation != null) {
      m_Chart.getXYPlot().removeAnnotation(m_LineAnnotation);
      m_LineAnnotation = null;
    }
    if (m_TextAnnotation != null) {
      m_Chart.getXYPlot().removeAnnotation(m_TextAnnotation);
      m_TextAnnotation = null;
    }
    // The prediction interval lines go with the regression line.
    if (m_UpperPI != null) {
      // showRegressionLine adds both bands together, so the upper one being set stands for the
      // pair.
      m_Chart.getXYPlot().removeAnnotation(m_UpperPI);
      m_Chart.getXYPlot().removeAnnotation(m_LowerPI);
      m_UpperPI = null;
      m_LowerPI = null;
    }
  }
  
  public int getSeries()
  {
    return m_Series;
  }
}

/**
 * Applies a label style to the selected points or, when none are selected, to every point of the
 * current set. Selected entries already carry unsorted data indexes and are used directly. The
 * series lookup is redone only when consecutive entries change series, and an entry is skipped
 * when its series is not in the collection.
 */
public void setSelectedPointStyle(int whichStyle) {
  boolean needsRedraw = false;
  int currentSeries = -1;
  XYSeries xyseries = null;
  PointAnnotation[] points = null;
  
  if (m_Selected.size() > 0) {         // specific points were selected?
    for(int i=0;i<m_Selected.size();i++) {
      DataPoint selected = m_Selected.get(i);
      if (currentSeries != selected.yColumnIndex) {
        currentSeries = selected.yColumnIndex;      // are we on a new series?
        xyseries = m_SeriesCollection.getSeries(currentSeries);
        points = m_pointStyles[currentSeries];
      }
      if (xyseries != null) {
        int index = selected.pointIndex;
        if (points[index] == null) {
          points[index] = new PointAnnotation(whichStyle, selected);
        }
        else if (points[index].getStyle() != whichStyle)  {
          points[index].setStyle(whichStyle);
        }
        needsRedraw = true;
      }
    }
  }
  else {
    if (m_selectedSet >= 0) {          // just a set was selected?
      points = m_pointStyles[m_selectedSet]; 
      for(int i=0;i<points.length;i++) {  // for each point in the set
        // i is treated as a position in sorted order and converted to the unsorted index that the
        // m_pointStyles row and DataPoint use.
        int dataIndex = convertToDataIndex(i, m_selectedSet);    
        if (points[dataIndex] == null) {
          points[dataIndex] = new PointAnnotation(whichStyle, new DataPoint(m_selectedSet, dataIndex));
        }
        else if (points[dataIndex].getStyle() != whichStyle)  {              // set the style unless it already equals whichStyle
          points[dataIndex].setStyle(whichStyle);
        }
      }
    }
  }
  if (needsRedraw)
    repaint();
}

/**
 * Legend names come from the label generator, so these read and rename what the legend shows; an
 * out-of-range index gives an empty string on read and is ignored on write.
 */
protected String getLegendItem(int index) {
  return m_LabelGenerator.getItemLabel(index);
}

public void setLegendItem(String title, int index) {
  m_LabelGenerator.setItemLabel(index, title);
}

/**
 * true gives the domain (x) axis, false the range (y) axis.
 */
protected ValueAxis getPlotAxis(boolean bottom) {
  return bottom ? 
      m_Chart.getXYPlot().getDomainAxis() : m_Chart.getXYPlot().getRangeAxis();
}

/**
 * Turning auto-range back on undoes pans and any fixed range from the settings, so getSettings
 * afterwards reports null ranges.
 */
public void resetScale() {
  ValueAxis domain = m_Chart.getXYPlot().getDomainAxis();
  ValueAxis range = m_Chart.getXYPlot().getRangeAxis();
  domain.setAutoRange(true);
  range.setAutoRange(true);
}

@Override
public void mouseDragged(MouseEvent e) {
  if (e.isShiftDown()) {
    // m_MouseDownPoint must already be set when a shift-drag arrives. Each drag event pans by a
    // fixed step, whatever the drag distance: with a range 100 wide and a data area 400 pixels
    // wide, the step is 4 * 100 / 400 = 1.0. The y step takes the data area's height.
    double deltax = e.getPoint().getX() - m_MouseDownPoint.getX();
    // Because both deltas are measured from the press point rather than the previous event,
    // panning keeps going the same way while the cursor stays on that side of it.
    double deltay = e.getPoint().getY() - m_MouseDownPoint.getY();
    Rectangle2D scaledDataArea = m_ChartPanel.getScreenDataArea();
    ValueAxis axis = null;
    // Dragging left (negative deltax) raises the x range, moving the points left; dragging up
    // (negative deltay, as screen y grows downward) lowers the y range, moving the points up.
    if (deltax != 0) {
      axis = getPlotAxis(true); 
      double delta = 4*axis.getRange().getLength() / (scaledDataArea.getWidth() );
      if (deltax < 0) 
        axis.setRange(axis.getLowerBound()+delta, axis.getUpperBound()+delta);
      else if (deltax > 0)
        axis.setRange(axis.getLowerBound()-delta, axis.getUpperBound()-delta);
    }
    if (deltay != 0) {
      axis = getPlotAxis(false); 
      double delta = 4*axis.getRange().getLength() / (scaledDataArea.getHeight() );
      if (deltay < 0) 
          axis.setRange(axis.getLowerBound()-delta, axis.getUpperBound()-delta);
      else if (deltay > 0)
        axis.setRange(axis.getLowerBound()+delta, axis.getUpperBound()+delta);
    }
  }
}

/**
 * Plain motion needs no handling here; hovering is handled by chartMouseMoved.
 */
@Override
public void mouseMoved(MouseEvent e) {
}

protected abstract String getDefaultGraphTitle();

protected abstract void displayItemInMicroscope(Integer index);

/**
 * Captures the current axis titles, fonts and ranges; an auto-ranged axis is reported as a null
 * range, which createScatterPlot turns back into auto-range.
 */
protected ScatterPlotSettings getSettings() {
  XYPlot plot = m_Chart.getXYPlot();
  org.jfree.data.Range xRange = plot.getDomainAxis().isAutoRange() ? null : plot.getDomainAxis().getRange();
  org.jfree.data.Range yRange = plot.getRangeAxis().isAutoRange() ? null : plot.getRangeAxis().getRange();
  return new ScatterPlotSettings(
      m_xAxisTitleString,
      m_yAxisTitleString,
      xRange,
      yRange,
      m_Chart.getTitle().getFont(),
      m_Chart.getXYPlot().getDomainAxis().getLabelFont(),
      m_Chart.getXYPlot().getDomainAxis().getTickLabelFont(),
      m_Chart.getXYPlot().getRangeAxis().getLabelFont(),
      m_Chart.getXYPlot().getRangeAxis().getTickLabelFont()
      );
}

}
