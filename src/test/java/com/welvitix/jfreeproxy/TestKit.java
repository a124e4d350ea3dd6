package com.welvitix.jfreeproxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;

/**
 * Test helper: writes data files, shows a component in a window (Xvfb provides the display) and drives chart panels
 * with mouse events as a user does, on the event dispatch thread.
 */
public final class TestKit {
    private static JFrame frame;

    public static void show(JComponent component) {
        onEdt(() -> {
            if (frame == null) {
                frame = new JFrame();
                frame.setSize(800, 600);
            }
            frame.setContentPane(component);
            frame.validate();
            frame.setVisible(true);
        });
        paint(component);
    }

    /** Paints the component now, so that a chart panel knows its data area and entities. */
    public static BufferedImage paint(JComponent component) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> component.paint(image.createGraphics()));
        return image;
    }

    /**
     * The panel pixel of a data point of the plot's first axes, read on the event dispatch thread
     * so that no repaint is half done.
     */
    public static Point2D at(ChartPanel panel, XYPlot plot, double x, double y) {
        Point2D point = new Point2D.Double();
        onEdt(() -> {
            Rectangle2D area = panel.getScreenDataArea();
            point.setLocation(plot.getDomainAxis().valueToJava2D(x, area, plot.getDomainAxisEdge()),
                    plot.getRangeAxis().valueToJava2D(y, area, plot.getRangeAxisEdge()));
        });
        return point;
    }

    public static void mouse(Component target, int id, Point2D point, int modifiers, int clickCount) {
        onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers,
                (int) Math.round(point.getX()), (int) Math.round(point.getY()), clickCount, false, MouseEvent.BUTTON1)));
    }

    public static void click(Component target, Point2D point, int modifiers) {
        mouse(target, MouseEvent.MOUSE_CLICKED, point, modifiers, 1);
    }

    /** The text of the first text area inside the container, such as the info dialog's. */
    public static String text(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTextArea) {
                return ((JTextArea) child).getText();
            }
            if (child instanceof Container && text((Container) child) != null) {
                return text((Container) child);
            }
        }
        return null;
    }

    public static File file(String content) throws IOException {
        File file = File.createTempFile("jfreeproxy", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    public static void onEdt(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
