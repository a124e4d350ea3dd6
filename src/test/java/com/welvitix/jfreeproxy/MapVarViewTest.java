package com.welvitix.jfreeproxy;

import static com.welvitix.jfreeproxy.TestKit.at;
import static com.welvitix.jfreeproxy.TestKit.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * A MapVarViewBase subclass filled the way a caller fills it, with ExtractedData.
 */
public class MapVarViewTest {

    private static class View extends MapVarViewBase {
        protected void axisChanged(double lowerBound, double upperBound) {
        }

        protected void chartMouseClicked() {
            if (selecting2ndValue) {
                selected2ndValue = plot.getSelectedValue();
            } else {
                selected1stValue = plot.getSelectedValue();
            }
        }

        protected void chartMouseClicked(int serie) {
        }

        protected String getXAxisLabel() {
            return "Frame";
        }

        protected boolean isXAxisInteger() {
            return true;
        }

        protected String getDependentUnitFormated(String depName) {
            return " [A]";
        }

        protected void updateChart(boolean initial, boolean fireDataChanged) {
        }

        protected double getBeginningX() {
            return 10;
        }

        protected double getEndingX() {
            return 0;
        }

        protected double getCurrentX() {
            return 2;
        }
    }

    @Test
    public void showsOneAxisPerVariableAndPicksValues() {
        View view = new View();
        List<String> actions = new ArrayList<String>();
        view.initializeChart(e -> actions.add(e.getActionCommand()));
        Range range = view.getDomainAxisRange();
        assertEquals(0.0, range.getLowLimit(), 0);
        assertEquals(10.0, range.getHighLimit(), 0);
        JMenuItem info = (JMenuItem) view.panel.getPopupMenu().getComponent(view.panel.getPopupMenu().getComponentCount() - 1);
        info.doClick();
        assertEquals("[Graph Info...]", actions.toString());

        ExtractedData data = new ExtractedData();
        for (int frame = 0; frame <= 4; frame++) {
            data.add("d1", frame, frame * 2.0);
            data.add("d2", frame, -frame);
        }
        Map<String, Boolean> selection = new LinkedHashMap<String, Boolean>();
        selection.put("d1", true);
        selection.put("d2", false);
        view.updateChart(null, selection, data, true, false, false, 0);
        assertEquals("Frame", view.plot.getDomainAxis().getLabel());
        assertEquals("d1 [A]", view.plot.getRangeAxis(0).getLabel());
        assertTrue(view.plot.getRangeAxis(0).isVisible());
        assertFalse(view.plot.getRangeAxis(1).isVisible());
        assertSame(data.getData("d2"), view.plot.getDataset(1));
        assertEquals(2.0, view.plot.getSelectedValue(), 0);
        assertEquals(0.0, view.getDomainAxisRange().getLowLimit(), 0);
        assertEquals(4.0, view.getDomainAxisRange().getHighLimit(), 0);

        TestKit.show(view.panel);
        click(view.panel, at(view.panel, view.plot, 3, 4), InputEvent.CTRL_DOWN_MASK);
        assertTrue(Double.isNaN(view.selected2ndValue));
        click(view.panel, at(view.panel, view.plot, 1, 4), 0);
        click(view.panel, at(view.panel, view.plot, 3, 4), InputEvent.CTRL_DOWN_MASK);
        assertEquals(1.0, view.selected1stValue, 0.05);
        assertEquals(3.0, view.selected2ndValue, 0.05);
    }

    @Test
    public void warnsOfAtomsOutsideTheBox() throws Exception {
        View view = new View();
        view.initializeChart(e -> { });
        List<String> titles = new ArrayList<String>();
        AtomicBoolean returned = new AtomicBoolean();
        // Closes the warning until updateChart returns: a close that comes before the modal loop
        // has started does not end that loop, so the warning is closed again. It may be closed
        // before it is showing, which ends its show.
        Thread closer = new Thread(() -> {
            while (!returned.get()) {
                TestKit.onEdt(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && "Update chart".equals(((JDialog) window).getTitle())) {
                            if (titles.isEmpty()) {
                                titles.add(((JDialog) window).getTitle());
                            }
                            window.dispose();
                        }
                    }
                });
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        view.updateChart(null, new LinkedHashMap<String, Boolean>(), new ExtractedData(), true, false, false, 3);
        returned.set(true);
        closer.join();
        assertEquals("[Update chart]", titles.toString());
    }

    @Test
    public void extractedDataCopiesRemovesAndFindsFrames() {
        ExtractedData source = new ExtractedData();
        source.add("d", 1, 10);
        source.add("d", 2, 20);
        source.add("d", 3, 30);
        ExtractedData copy = new ExtractedData();
        copy.add(source, "d", 2);
        copy.add(source, "d", 2);
        copy.add(source, "d", 5);
        assertEquals(1, copy.getData("d").getSeries(0).getItemCount());
        assertEquals(20.0, copy.getY("d", 0, 0), 0);
        assertTrue(copy.isFrameNeeded("d", 3));
        assertFalse(copy.isFrameNeeded("d", 2));
        assertTrue(copy.isFrameNeeded("e", 2));

        assertEquals(1, source.getIndexOf("d", 2.4));
        assertEquals(-1, source.getIndexOf("e", 2.4));
        source.remove(2);
        assertEquals(2, source.getData("d").getSeries(0).getItemCount());
        assertEquals(3.0, source.getX("d", 0, 1), 0);
    }
}
