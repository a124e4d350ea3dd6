/*
 * Holds an analysis result as one shared x series plus, for each data label, one y series per
 * y-axis, and parses such results from text. The constructor stores the first y-axis and selects
 * only the first label. addDataset then adds more y-axes, growing each label's data matrix and
 * selection array along with yAxisLabels, so that index i in them refers to yAxisLabels[i]. The
 * getters and select turn a y-axis name into that index. parseResult reads blocks of columns,
 * checks that all blocks share the same x values, then builds the object through the constructor
 * followed by addDataset.
 */
package com.welvitix.jfreeproxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalysisXYResult
{
	private String title;
	/**
	 * Per data label, a matrix with one row per y-axis index, each row aligned with xData.
	 * Insertion order is kept, so labels iterate in the order they were added.
	 */
	private Map<String, double[][]> yLabelData = new LinkedHashMap<String, double[][]>();
	/**
	 * Per data label, one flag per y-axis index saying whether that label is selected on that
	 * axis.
	 */
	private Map<String, boolean[]> selected = new LinkedHashMap<String, boolean[]>();
	private double[] xData;

	private String xAxisLabel;
	private String[] yAxisLabels;
	private String resultFileExtension;

	public AnalysisXYResult(Map<String, double[]> yLabelData, double[] xData, String xAxisLabel,
			String yAxisLabel, String resultFileExtension, String title)
	{
		// Only the first label in the map's iteration order starts selected; for labels A then B
		// this gives A=[true], B=[false]. Each series is copied, but xData below is kept by
		// reference.
		int count = 0;
		for (String dataLabel : yLabelData.keySet())
		{
			double[] source = yLabelData.get(dataLabel);
			double[][] data = new double[1][source.length];
			System.arraycopy(source, 0, data[0], 0, source.length);
			this.yLabelData.put(dataLabel, data);
			boolean[] initialSelection = new boolean[1];
			initialSelection[0] = count++ == 0;
			selected.put(dataLabel, initialSelection);
		}

		this.xData = xData;
		this.xAxisLabel = xAxisLabel;
		this.yAxisLabels = new String[] { yAxisLabel };
		this.title = title;
		this.resultFileExtension = resultFileExtension;
	}

	/**
	 * Appends one y-axis by giving each label in the map a new last row and a new selection flag.
	 * Every label in the map must already exist here, because its old matrix is extended.
	 */
	public void addDataset(Map<String, double[]> yLabelData, String yAxisLabel)
	{
		for (String dataLabel : yLabelData.keySet())
		{
			double[] newData = yLabelData.get(dataLabel);

			double[][] oldData = this.yLabelData.get(dataLabel);

			double[][] data = new double[oldData.length + 1][];
			System.arraycopy(oldData, 0, data, 0, oldData.length);
			int length = newData.length;
			data[data.length - 1] = new double[length];
			System.arraycopy(newData, 0, data[data.length - 1], 0, length);
			this.yLabelData.put(dataLabel, data);

			boolean[] selection = selected.get(dataLabel);
			boolean[] tmpSelection = new boolean[yAxisLabels.length + 1];
			System.arraycopy(selection, 0, tmpSelection, 0, selection.length);
			// The new axis takes the label's selection from the first axis, so [true] becomes
			// [true, true].
			tmpSelection[tmpSelection.length - 1] = tmpSelection[0];
			selected.put(dataLabel, tmpSelection);
		}

		// The axis label is appended only after the loop, because the loop sizes the selection
		// arrays from the old yAxisLabels length.
		String[] tmpYAxisLabels = new String[yAxisLabels.length + 1];
		System.arraycopy(yAxisLabels, 0, tmpYAxisLabels, 0, yAxisLabels.length);
		tmpYAxisLabels[tmpYAxisLabels.length - 1] = yAxisLabel;
		this.yAxisLabels = tmpYAxisLabels;
	}
	
	public String getYAxisLabel()
	{
		return yAxisLabels[0];
	}

	public List<String> getYAxisLabels()
	{
		ArrayList<String> labels = new ArrayList<String>();
		for (String label : this.yAxisLabels)
		{
			labels.add(label);
		}
		return labels;
	}

	/**
	 * Returns each label's first-axis row, which is the stored array rather than a copy.
	 */
	public Map<String, double[]> getYLabelData()
	{
		LinkedHashMap<String, double[]> result = new LinkedHashMap<String, double[]>();
		for (String dataLabel : yLabelData.keySet())
		{
			result.put(dataLabel, yLabelData.get(dataLabel)[0]);
		}
		return result;
	}

	/**
	 * Returns the internal map itself, so a caller's edits change this result.
	 */
	public Map<String, double[][]> getYData()
	{
		return yLabelData;
	}
	
	public Set<String> getSelection()
	{
		return getSelection(0);
	}
	
	public Map<String, boolean[]> getAllSelection()
	{
		return selected;
	}

	/**
	 * If several axes share the name, the last match is updated. An unknown data label or axis
	 * name changes nothing.
	 */
	public void select(String dataLabel, String yAxisLabel, boolean newState)
	{
		boolean[] dataLabelSelection = selected.get(dataLabel);
		if (dataLabelSelection != null)
		{
			int index = -1;
			for (int i = 0; i < yAxisLabels.length; i++)
			{
				if (yAxisLabels[i].equals(yAxisLabel))
				{
					index = i;
				}
			}

			if (index >= 0)
			{
				dataLabelSelection[index] = newState;
			}
		}
	}

	/**
	 * The axis name must be in yAxisLabels. Otherwise index stays -1 and the row lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Map<String, double[]> getYLabelData(String yAxisLabel)
	{
		int index = -1;
		for (int i = 0; i < yAxisLabels.length; i++)
		{
			if (yAxisLabels[i].equals(yAxisLabel))
			{
				index = i;
			}
		}

		LinkedHashMap<String, double[]> result = new LinkedHashMap<String, double[]>();
		for (String dataLabel : yLabelData.keySet())
		{
			result.put(dataLabel, yLabelData.get(dataLabel)[index]);
		}
		return result;
	}

	/**
	 * Uses the same name lookup; an unknown name gives index -1, which fails inside
	 * getSelection(int).
	 */
	public Set<String> getSelection(String yAxisLabel)
	{
		int index = -1;
		for (int i = 0; i < yAxisLabels.length; i++)
		{
			if (yAxisLabels[i].equals(yAxisLabel))
			{
				index = i;
			}
		}

		return getSelection(index);
	}

	private Set<String> getSelection(int index)
	{
		Set<String> result = new LinkedHashSet<String>();
		for (String dataLabel : selected.keySet())
		{
			if (selected.get(dataLabel)[index])
			{
				result.add(dataLabel);
			}
		}
		return result;
	}

	public double[] getXData()
	{
		return xData;
	}

	public String getXAxisLabel()
	{
		return xAxisLabel;
	}

	public String getResultFileExtension()
	{
		return resultFileExtension;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Only results with at most one data label each can match. They match when the extensions are
	 * equal, or when one is the PAR suffix and the other the RIN suffix. Because && binds tighter
	 * than ||, that second test needs both suffixes in the set.
	 */
	public boolean isMatching(AnalysisXYResult other)
	{
		if (yLabelData.size() <= 1 && other.yLabelData.size() <= 1)
		{
			Set<String> extensions = new HashSet<String>();
			extensions.add(this.resultFileExtension);
			extensions.add(other.resultFileExtension);
			return extensions.size() == 1
					|| extensions.contains(CACheFileType.PAR.getSuffix())
					&& extensions.contains(CACheFileType.RIN.getSuffix());
		}
		return false;
	}

	public static AnalysisXYResult parseResult(BufferedReader br, String xAxisLabel,
			String yAxisLabel, String resultFileExtension, String title) throws IOException,
			NumberFormatException
	{
		return parseResult(br, xAxisLabel, new String[] { yAxisLabel }, resultFileExtension, title);
	}

	/**
	 * Each block is a header line, used as the data label, followed by rows holding an x value and
	 * one y value per axis. yAxisLabels must hold at least one label.
	 */
	public static AnalysisXYResult parseResult(BufferedReader br, String xAxisLabel,
			String[] yAxisLabels, String resultFileExtension, String title) throws IOException,
			NumberFormatException
	{
		double[] x = null;
		ArrayList<Double> xData = new ArrayList<Double>(200);

		Map<String, ArrayList<Double>> yData = new HashMap<String, ArrayList<Double>>();
		for (String yAxisLabel : yAxisLabels)
		{
			yData.put(yAxisLabel, new ArrayList<Double>(200));
		}

		Map<String, Map<String, double[]>> yLabelData = new LinkedHashMap<String, Map<String, double[]>>();
		for (String yAxisLabel : yAxisLabels)
		{
			yLabelData.put(yAxisLabel, new LinkedHashMap<String, double[]>());
		}

		// The first header is used exactly as read; later headers are the trimmed line that ended
		// the previous block.
		String line = br.readLine();
		String yLabel = null;
		Pattern dataPattern = getPattern(yAxisLabels.length);
		do
		{
			yLabel = line;
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				// A blank line sets line to null, so it ends the whole parse, not just the current
				// block.
				if (line.length() == 0)
				{
					line = null;
					break;
				}

				Matcher matcher = dataPattern.matcher(line);
				if (matcher.matches())
				{
					xData.add(Util.parseDouble(matcher.group(1)));

					for (int i = 0; i < yAxisLabels.length; i++)
					{
						double value = Util.parseDouble(matcher.group(2 + i));
						yData.get(yAxisLabels[i]).add(value);
					}
				}
				else
				{
					// A line that does not match ends this block and stays in line to become the
					// next block's label.
					break;
				}
			} // while

			// Each axis's values go into an array under the block's label, and the list is cleared
			// for the next block. A repeated label replaces the earlier data.
			for (int j = 0; j < yAxisLabels.length; j++)
			{
				ArrayList<Double> yDataSet = yData.get(yAxisLabels[j]);
				double[] y = new double[yDataSet.size()];
				for (int i = 0; i < y.length; i++)
				{
					y[i] = yDataSet.get(i);
				}
				yLabelData.get(yAxisLabels[j]).put(yLabel, y);
				yDataSet.clear();
			}

			// The first block defines x. Each later block must have the same count and values
			// within 0.00001: 1.0 against 1.000005 passes, but 1.0 against 1.0001 throws.
			if (x == null)
			{
				x = new double[xData.size()];
				for (int i = 0; i < x.length; i++)
				{
					x[i] = xData.get(i);
				}
				xData.clear();
			}
			else
			{
				if (x.length != xData.size())
				{
					throw new IOException("Different number of entries");
				}

				for (int i = 0; i < x.length; i++)
				{
					if (Math.abs(x[i] - xData.get(i)) > 0.00001)
					{
						throw new IOException("Mismatching x values");
					}
				}
				xData.clear();
			} // else
		} while (line != null);

		// The first block's label becomes the only one selected, since the constructor receives
		// the labels in block order.
		String yAxisLabel = yAxisLabels[0];
		AnalysisXYResult result = new AnalysisXYResult(yLabelData.get(yAxisLabel), x, xAxisLabel,
				yAxisLabel, resultFileExtension, title);
		for (int i = 1; i < yAxisLabels.length; i++)
		{
			yAxisLabel = yAxisLabels[i];
			result.addDataset(yLabelData.get(yAxisLabel), yAxisLabel);
		}
		return result;
	}

	/**
	 * Builds one x column plus one column per y-axis, each separated by at least four whitespace
	 * characters. For two axes this gives ^(\S+)\s{4,}(\S+)\s{4,}(\S+)$, so "1.0    2.5    3.7"
	 * matches, but columns split by single spaces do not.
	 */
	private static Pattern getPattern(int yLabelsCount)
	{
		String regex = "^(\\S+)";
		for (int i = 0; i < yLabelsCount; i++)
		{
			regex += "\\s{4,}(\\S+)";
		}
		regex += "$";
		return Pattern.compile(regex);
	}
}
