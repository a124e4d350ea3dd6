/*
 * Holds the titles, five optional fonts and optional x and y ranges of a scatter plot, and saves
 * them to and loads them from the attributes of a dom4j element. store writes the attributes that
 * the element constructor reads, with getKey naming the font attributes, fonts written as
 * "name,style,size" and bounds written by the shared US-locale formatter. The y column headings
 * are not stored; the heading constructors take them as arguments and use them, with the x
 * heading, as default axis titles. Fonts and ranges that were never set are null.
 */
package com.welvitix.jfreeproxy;

import java.awt.Font;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class ScatterPlotSettings {
    private static final Logger log = LogManager.getLogger(ScatterPlotSettings.class);
    /**
     * Selects one of the five fonts; getKey gives its attribute name and getFont(FontType) its
     * field.
     */
    public enum FontType {
        TITLE, X_TITLE, X_TICKS, Y_TITLE, Y_TICKS
    };
    
    /**
     * Locale.US keeps stored range values on '.' so they read back identically whatever the
     * default locale is, and every fraction digit is kept, so small bounds read back too.
     */
    private static final NumberFormat FORMATTER = NumberFormat.getInstance(Locale.US);
    static {
        // Grouping stays on, so 12345.5 is written as "12,345.5", which parse reads back as
        // 12345.5.
        FORMATTER.setMaximumFractionDigits(340);
    }

    private Font titleFont;
    private Font xAxisLabelFont;
    private Font xAxisTickFont;
    private Font yAxisLabelFont;
    private Font yAxisTickFont;
    
    private String xAxisTitleString;
    private String yAxisTitleString;
    /**
     * Set only by the two heading constructors and left null by the nine-argument one; store does
     * not write it.
     */
    private String[] yColumnsHeading;
    
    /**
     * Null means no range; the element constructor sets one only when both bounds are present and
     * parse.
     */
    private org.jfree.data.Range xRange;
    private org.jfree.data.Range yRange;
    
    public ScatterPlotSettings(String xColumnHeading, String[] yColumnsHeading, Element content) {
        this.yColumnsHeading = yColumnsHeading;
        // attributeValue gives null for an absent attribute, which selects the default title.
        xAxisTitleString = content.attributeValue("xAxisTitleString");
        if(xAxisTitleString == null)
            xAxisTitleString = xColumnHeading;
        yAxisTitleString = content.attributeValue("yAxisTitleString");
        if(yAxisTitleString == null)
            yAxisTitleString = buildYAxisTitleString(yColumnsHeading);
        // An absent or malformed font attribute leaves that font null.
        titleFont = getFont(content.attributeValue(getKey(FontType.TITLE)));
        xAxisLabelFont = getFont(content.attributeValue(getKey(FontType.X_TITLE)));
        xAxisTickFont = getFont(content.attributeValue(getKey(FontType.X_TICKS)));
        yAxisLabelFont = getFont(content.attributeValue(getKey(FontType.Y_TITLE)));
        yAxisTickFont = getFont(content.attributeValue(getKey(FontType.Y_TICKS)));
        // get range info
        String xMinString = content.attributeValue("xMin");
        String xMaxString = content.attributeValue("xMax");
        // A range needs both bounds; if either fails to parse, a warning is logged and the range
        // stays null. NumberFormat.parse reads only a leading number, so "1.5px" gives 1.5, and
        // the JFreeChart Range constructor throws IllegalArgumentException when the minimum
        // exceeds the maximum.
        if(xMinString != null && xMaxString != null) {
            try {
                double xMin = FORMATTER.parse(xMinString).doubleValue();
                double xMax = FORMATTER.parse(xMaxString).doubleValue();
                xRange = new org.jfree.data.Range(xMin, xMax);
            } catch (ParseException pe) {
                log.warn("Failed to parse a range value", pe);
            }
        }
        String yMinString = content.attributeValue("yMin");
        String yMaxString = content.attributeValue("yMax");
        // Same rules as the x range.
        if(yMinString != null && yMaxString != null) {
            try {
                double yMin = FORMATTER.parse(yMinString).doubleValue();
                double yMax = FORMATTER.parse(yMaxString).doubleValue();
                yRange = new org.jfree.data.Range(yMin, yMax);
            } catch (ParseException pe) {
                log.warn("Failed to parse a range value", pe);
            }
        }
    }
    
    /**
     * Stores every argument as given, nulls included, and leaves the column headings null.
     */
    public ScatterPlotSettings(
            String xAxisTitleString,
            String yAxisTitleString,
            org.jfree.data.Range xRange,
            org.jfree.data.Range yRange,
            Font titleFont,
            Font xAxisLabelFont,
            Font xAxisTickFont,
            Font yAxisLabelFont,
            Font yAxisTickFont) {
        this.xAxisTitleString = xAxisTitleString;
        this.yAxisTitleString = yAxisTitleString;
        this.xRange = xRange;
        this.yRange = yRange;
        this.titleFont = titleFont;
        this.xAxisLabelFont = xAxisLabelFont;
        this.xAxisTickFont = xAxisTickFont;
        this.yAxisLabelFont = yAxisLabelFont;
        this.yAxisTickFont = yAxisTickFont;
    }

    /**
     * Fonts and ranges stay null, so store writes only the titles.
     */
    public ScatterPlotSettings(String xColumnHeading, String[] yColumnsHeading) {
        this.yColumnsHeading = yColumnsHeading;
        xAxisTitleString = xColumnHeading;
        yAxisTitleString = buildYAxisTitleString(yColumnsHeading);
    }
    
    /**
     * Fonts and ranges are written only when set, so a null font reads back as null.
     */
    public void store(Element result) {
        // Titles are written even when null; a null value adds no attribute, and the element
        // constructor then falls back to the headings.
        result.addAttribute("xAxisTitleString", xAxisTitleString);
        result.addAttribute("yAxisTitleString", yAxisTitleString);
        result.addAttribute(getKey(FontType.TITLE), getFontDescription(FontType.TITLE));
        result.addAttribute(getKey(FontType.X_TITLE), getFontDescription(FontType.X_TITLE));
        result.addAttribute(getKey(FontType.X_TICKS), getFontDescription(FontType.X_TICKS));
        result.addAttribute(getKey(FontType.Y_TITLE), getFontDescription(FontType.Y_TITLE));
        result.addAttribute(getKey(FontType.Y_TICKS), getFontDescription(FontType.Y_TICKS));
        if(xRange != null) {
            // For example a lower bound of 0.000125 is written as "0.000125", never in exponent
            // form.
            result.addAttribute("xMin", FORMATTER.format(xRange.getLowerBound()));
            result.addAttribute("xMax", FORMATTER.format(xRange.getUpperBound()));
        }
        if(yRange != null) {
            result.addAttribute("yMin", FORMATTER.format(yRange.getLowerBound()));
            result.addAttribute("yMax", FORMATTER.format(yRange.getUpperBound()));
        }
    }
    
    public String[] getYColumnHeading() {
        return yColumnsHeading;
    }
    
    public String getXAxisTitleString() {
        return xAxisTitleString;
    }

    public String getYAxisTitleString() {
        return yAxisTitleString;
    }

    public org.jfree.data.Range getXRange() {
        return xRange;
    }

    public org.jfree.data.Range getYRange() {
        return yRange;
    }

    private String getFontDescription(FontType type) {
        Font selectedFont = null;
        switch (type) {
            case TITLE:
                selectedFont = titleFont;
                break;
            case X_TITLE:
                selectedFont = xAxisLabelFont;
                break;
            case X_TICKS:
                selectedFont = xAxisTickFont;
                break;
            case Y_TITLE:
                selectedFont = yAxisLabelFont;
                break;
            case Y_TICKS:
                selectedFont = yAxisTickFont;
                break;
        }
        // Produces "name,style,size", for example "Dialog,1,12", which getFont(String) splits on
        // commas to read back. A null font gives null, which adds no attribute.
        if (selectedFont == null)
            return null;
        return String.format("%s,%d,%d", selectedFont.getName(), selectedFont.getStyle(), selectedFont.getSize());
    }

    /**
     * Returns the stored font, or null when that font was never set.
     */
    public Font getFont(FontType type) {
        switch (type) {
            case TITLE:
                return titleFont;
            case X_TITLE:
                return xAxisLabelFont;
            case X_TICKS:
                return xAxisTickFont;
            case Y_TITLE:
                return yAxisLabelFont;
            case Y_TICKS:
                return yAxisTickFont;
        }
        return null;
    }

    /**
     * These names tie store to the element constructor; renaming one stops stored elements from
     * reading that font back.
     */
    public static String getKey(FontType type) {
        switch (type) {
            case TITLE:
                return "titleFont";
            case X_TITLE:
                return "xAxisLabelFont";
            case X_TICKS:
                return "xAxisTickLabelFont";
            case Y_TITLE:
                return "yAxisLabelFont";
            case Y_TICKS:
                return "yAxisTickLabelFont";
        }
        return null;
    }

    /**
     * Splits on commas, so "Dialog,1,12" gives a 12-point Dialog font in style 1 (Font.BOLD). A
     * name containing a comma gives more than three parts, which logs a warning and returns null.
     * A style or size that is not an integer makes Integer.parseInt throw NumberFormatException,
     * which is not caught here.
     */
    private Font getFont(String descr) {
        Font font = null;
        if(descr != null) {
            String[] elements = descr.split(",");
            if(elements.length == 3) {
                int style = Integer.parseInt(elements[1]);
                int size = Integer.parseInt(elements[2]);
                font = new Font(elements[0], style, size);
            } else {
                log.warn(String.format("Invalid font description: '%s'", descr));
            }
        }
        return font;
    }
    
    private String buildYAxisTitleString(String[] yColumnsHeading) {
        // An empty array leaves the title null.
        String titleString = null;
        if(yColumnsHeading.length == 1) {
            titleString = yColumnsHeading[0];
        } else if(yColumnsHeading.length > 1) {
            String title = new String();
            final int maxNum = 2;
            // Joins at most the first two headings: {"a"} gives "a", {"a","b"} gives "a, b", and
            // {"a","b","c"} gives "a, b, " followed by the " ..." suffix, since the separator
            // follows every heading except the array's last.
            for(int i = 0; i < yColumnsHeading.length && i < maxNum; i++)
                title += yColumnsHeading[i] + (i < yColumnsHeading.length - 1 ? ", " : "");
            if(yColumnsHeading.length > maxNum)
                title += " ...";
            titleString = title;
        }
        return titleString;
    }
}
