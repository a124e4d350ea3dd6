/*
 * Shows a ClassificationDialogBase over the values 1 to 30, drives it with mouse events and checks
 * its LOW and HIGH threshold lines. It also checks the counts and shares shown in the three bands
 * and which drags reach updateValue. The anonymous subclass records each DraggedValue it receives
 * in updates, so a test can tell which line a drag moved.
 */
package com.welvitix.jfreeproxy;

import static com.welvitix.jfreeproxy.TestKit.at;
import static com.welvitix.jfreeproxy.TestKit.mouse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Threshold lines of a ClassificationDialogBase subclass, dragged with the mouse.
 */
public class ClassificationTest {
    /**
     * Filled by the updateValue override set up in showValuesOneToThirty. JUnit builds a new
     * instance for each test, so each test starts with an empty list.
     */
    private final List<ClassificationPlot.DraggedValue> updates = new ArrayList<ClassificationPlot.DraggedValue>();
    private ClassificationDialogBase dialog;

    @Before
    public void showValuesOneToThirty() {
        double[] values = new double[30];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
        dialog = new ClassificationDialogBase(null) {
            @Override
            protected void updateValue(ClassificationPlot.DraggedValue value) {
                updates.add(value);
            }
        };
        // In this setup the LOW line starts at 10 and the HIGH line at 20. TestKit.show then lays
        // the panel out so that data coordinates map to pixels.
        dialog.createChartPanel(values, 0, 30, 30);
        TestKit.show(dialog.chartPanel);
    }

    /** A drag with the left button held down, as the window system reports it. */
    private static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;

    /**
     * Sends a press at from and one drag event at to, with the left button mask, near the bottom
     * of the plot. No release is sent, so a later MOUSE_DRAGGED event continues the same grab.
     */
    private void drag(double from, double to) {
        mouse(dialog.chartPanel, MouseEvent.MOUSE_PRESSED, at(dialog.chartPanel, dialog.plot, from, 0.01), 0, 1);
        mouse(dialog.chartPanel, MouseEvent.MOUSE_DRAGGED, at(dialog.chartPanel, dialog.plot, to, 0.01), LEFT, 1);
    }

    /**
     * Reads the three private label fields of ClassificationPlot by reflection and joins them with
     * " / ".
     */
    private String labels() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new String[] {"labelLow", "labelMiddle", "labelHigh"}) {
            java.lang.reflect.Field field = ClassificationPlot.class.getDeclaredField(name);
            field.setAccessible(true);
            text.append(field.get(dialog.plot)).append(name.equals("labelHigh") ? "" : " / ");
        }
        return text.toString();
    }

    @Test
    public void draggedLinesSplitTheValuesAndCannotCross() throws Exception {
        assertEquals(10.0, dialog.plot.getSelectedValue(ClassificationPlot.DraggedValue.LOW), 1e-9);
        assertEquals(20.0, dialog.plot.getSelectedValue(ClassificationPlot.DraggedValue.HIGH), 1e-9);
        // Values 1 to 9 lie below 10, 10 to 20 lie between the lines and 21 to 30 lie above 20.
        // That gives 9, 11 and 10 values, and 9 / 30 rounds to 30%.
        assertEquals("9 (30%) / 11 (37%) / 10 (33%)", labels());

        drag(10, 14.5);
        assertEquals(14.5, dialog.plot.getSelectedValue(ClassificationPlot.DraggedValue.LOW), 0.1);
        // With LOW at 14.5, values 1 to 14 fall below it (14, or 47%) and 15 to 20 lie between the
        // lines (6, or 20%).
        assertEquals("14 (47%) / 6 (20%) / 10 (33%)", labels());
        // The move toward 25, past HIGH, still reports LOW to updateValue, but the line stays at
        // 14.5.
        mouse(dialog.chartPanel, MouseEvent.MOUSE_DRAGGED, at(dialog.chartPanel, dialog.plot, 25, 0.01), LEFT, 1);
        assertEquals(14.5, dialog.plot.getSelectedValue(ClassificationPlot.DraggedValue.LOW), 0.1);
        assertEquals(Arrays.asList(ClassificationPlot.DraggedValue.LOW, ClassificationPlot.DraggedValue.LOW), updates);

        // A press away from both lines grabs nothing.
        drag(5, 8);
        assertEquals(2, updates.size());
    }

    @Test
    public void draggedLineIsRedrawn() {
        // Paints before and after dragging HIGH from 20 to 26 and expects at least one pixel to
        // differ.
        BufferedImage before = TestKit.paint(dialog.chartPanel);
        drag(20, 26);
        BufferedImage after = TestKit.paint(dialog.chartPanel);
        int[] beforePixels = before.getRGB(0, 0, before.getWidth(), before.getHeight(), null, 0, before.getWidth());
        int[] afterPixels = after.getRGB(0, 0, after.getWidth(), after.getHeight(), null, 0, after.getWidth());
        assertFalse(Arrays.equals(beforePixels, afterPixels));
    }
}
