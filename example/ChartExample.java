/*
 * Reads a chart kind and a data file path from the command line and builds the matching chart or
 * XY result panel from that file. Each switch branch leaves its component in panel. Only the xy
 * branch also creates an info dialog, which it ties to the frame. With a third argument the chart
 * is written as an 800 by 600 PNG and the program exits; otherwise the panel is shown in a window,
 * with the dialog, if any, placed beside it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

import com.welvitix.jfreeproxy.AnaVarPlotInfoDialog;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.jfreeproxy.AnalysisXYResultPanel;
import com.welvitix.jfreeproxy.DOSChart;
import com.welvitix.jfreeproxy.EpsilonChart;
import com.welvitix.jfreeproxy.GNUChart;

/**
 * Builds one chart of the library from a data file and shows it in a window, or writes it to a
 * PNG file when a third argument is given.
 * <p>
 * Arguments: dos|band|epsilon|xy DATA_FILE [OUTPUT.png]
 */
public class ChartExample {

    /**
     * args[0] and args[1] are required: with fewer than two arguments, reading args[1] throws
     * ArrayIndexOutOfBoundsException before any window exists.
     */
    public static void main(String[] args) throws Exception {
        File file = new File(args[1]);
        // The frame is created before the switch because the xy branch passes it to the info
        // dialog as its owner.
        JFrame frame = new JFrame(args[0] + ": " + file.getName());
        JPanel panel;
        AnaVarPlotInfoDialog infoDialog = null;
        switch (args[0]) {
            case "dos":
                DOSChart dosChart = new DOSChart(false);
                dosChart.setData(file);
                dosChart.buildChart();
                panel = dosChart.getChartPanel();
                break;
            case "band":
                // The band file names the Gamma point "G".
                GNUChart bandChart = new GNUChart(label -> label.equals("G") ? "\u0393" : label);
                bandChart.setData(file);
                bandChart.buildChart();
                bandChart.updateRenderers(false, true, false);
                panel = bandChart.getChartPanel();
                break;
            case "epsilon":
                EpsilonChart epsilonChart = new EpsilonChart();
                epsilonChart.setData(file);
                epsilonChart.buildChart();
                // Runs after buildChart with the default refraction and domain types, the same
                // order ChartFileTest uses before it reads the n and k datasets.
                epsilonChart.calculate(EpsilonChart.DEFAULT_REFR_TYPE, EpsilonChart.DEFAULT_DOMAIN_TYPE);
                panel = epsilonChart.getChartPanel();
                break;
            case "xy":
                AnalysisXYResult result;
                // Try-with-resources closes the reader once parsing ends, and also when
                // parseResult throws.
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    result = AnalysisXYResult.parseResult(reader, "Time (ps)", "MSD (A^2)", "msd", file.getName());
                }
                // D = slope / 6 for a mean square displacement in A^2 against time in ps.
                infoDialog = new AnaVarPlotInfoDialog(frame, 1.0 / 6.0);
                // With this limit, a series of up to 100 samples is drawn point by point. A longer
                // series is grouped into 100 min/max bands, as AnalysisXYResultPanelTest shows
                // with smaller limits.
                panel = new AnalysisXYResultPanel(infoDialog, result, 100);
                break;
            default:
                throw new IllegalArgumentException("Unknown kind: " + args[0]);
        }

        // In save mode the frame is never shown, and System.exit ends the program right after the
        // image is written.
        if (args.length > 2) {
            ImageIO.write(((ChartPanel) panel).getChart().createBufferedImage(800, 600), "png", new File(args[2]));
            System.exit(0);
        }
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        // Placed after the frame is sized and shown, so the dialog's left edge lines up with the
        // frame's right edge at the frame's top.
        if (infoDialog != null) {
            infoDialog.setLocation(frame.getX() + frame.getWidth(), frame.getY());
            infoDialog.setVisible(true);
        }
    }
}
