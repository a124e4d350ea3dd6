/*
 * Tests AnalysisXYResult.parseResult on text in which a label line opens a block and each later
 * line holds x followed by one column per y label. The tests check that every block must share the
 * first block's x values, which series start selected and how selection changes. They also check
 * when two results count as matching.
 */
package com.welvitix.jfreeproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

public class AnalysisXYResultTest {

    /**
     * Fixes x label "X", extension "par" and name "T". The matching test builds the same text with
     * other extensions to compare against.
     */
    static AnalysisXYResult parse(String text, String... yLabels) throws IOException {
        return AnalysisXYResult.parseResult(new BufferedReader(new StringReader(text)), "X", yLabels, "par", "T");
    }

    @Test
    public void parsesBlocksAndSelectsSeries() throws IOException {
        AnalysisXYResult result = parse("A\n1    10\n2    20\nB\n1    30\n2    40\n", "Y");
        assertArrayEquals(new double[] {1, 2}, result.getXData(), 0);
        assertArrayEquals(new double[] {30, 40}, result.getYLabelData().get("B"), 0);
        assertEquals(Collections.singleton("A"), result.getSelection());
        result.select("B", "Y", true);
        result.select("A", "Y", false);
        assertEquals(Collections.singleton("B"), result.getSelection());
    }

    @Test
    public void parsesOneColumnPerYLabel() throws IOException {
        // Each y label takes its own column, and getAllSelection holds one flag per label, both
        // true for block A.
        AnalysisXYResult result = parse("A\n1    10    100\n2    20    200\n", "Y1", "Y2");
        assertEquals("[Y1, Y2]", result.getYAxisLabels().toString());
        assertArrayEquals(new double[] {10, 20}, result.getYLabelData("Y1").get("A"), 0);
        assertArrayEquals(new double[] {100, 200}, result.getYLabelData("Y2").get("A"), 0);
        assertArrayEquals(new boolean[] {true, true}, result.getAllSelection().get("A"));
        assertEquals(Collections.singleton("A"), result.getSelection("Y2"));
    }

    @Test
    public void refusesBlocksWithOtherXValues() {
        for (String text : new String[] {"A\n1    10\n2    20\nB\n1    30\n3    40\n", "A\n1    10\n2    20\nB\n1    30\n"}) {
            try {
                parse(text, "Y");
                fail("blocks with other x values must be refused");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void matchesResultsOfOneSeriesWithEqualOrPairedExtensions() throws IOException {
        String oneSeries = "A\n1    10\n";
        AnalysisXYResult par = parse(oneSeries, "Y");
        AnalysisXYResult rin = AnalysisXYResult.parseResult(new BufferedReader(new StringReader(oneSeries)), "X", "Y", "rin", "T");
        AnalysisXYResult pcf = AnalysisXYResult.parseResult(new BufferedReader(new StringReader(oneSeries)), "X", "Y", "pcf", "T");
        assertTrue(par.isMatching(parse(oneSeries, "Y")));
        assertTrue(par.isMatching(rin));
        assertFalse(par.isMatching(pcf));
        assertFalse(par.isMatching(parse("A\n1    10\nB\n1    20\n", "Y")));
    }
}
