package com.welvitix.jfreeproxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;

public class AnaVarPlotInfoDialog extends JDialog {

	private static final long serialVersionUID = -8617319148682267535L;
	
	/**
	 * Scales only the printed "D [m2/s]" row. All other statistics are printed unscaled.
	 */
	private static final Double D_CONV_FACTOR = 1e-8; 
	
	private JTextPane descTextPane;
	private JTextArea  infoTextArea;
	
	/**
	 * Null disables the D row entirely.
	 */
	private Double diffCoeffFactor;

	public AnaVarPlotInfoDialog(Window parent, Double diffCoeffFactor) {
		super(parent);
		this.diffCoeffFactor = diffCoeffFactor;
		initGUI();
		// With a null parent the dialog keeps its default position.
		if ( parent != null ) this.setLocationRelativeTo(parent);
	}

	private void initGUI() {
		
		String titleString = ResourceManager.getString("ANA_GRAPH_INFO");
		String expString   = ResourceManager.getString("ANA_GRAPH_INFO_EXP");
		
		// Any exception while building the layout is printed and swallowed, which can leave the
		// dialog partly built.
		try {
			this.setTitle(titleString);
			getContentPane().setLayout(new BorderLayout());
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			{
				descTextPane = new JTextPane();
				descTextPane.setText(expString);
				descTextPane.setOpaque(false);
			}
			{
				infoTextArea = new JTextArea();
				infoTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				infoTextArea.setEditable(false);
				infoTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
			}
			{
				JPanel textPanePanel = new JPanel();
				textPanePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				textPanePanel.add(descTextPane);

				JScrollPane scrollPane = new JScrollPane(infoTextArea);
				scrollPane.setPreferredSize(new Dimension(400, 400));
				
				JPanel textAreaPanel = new JPanel();
				textAreaPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				textAreaPanel.add(scrollPane);
				
				getContentPane().add(textPanePanel, BorderLayout.NORTH);
				getContentPane().add(textAreaPanel, BorderLayout.CENTER);
			}
			this.setSize(470, 530);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the info text area with the values of the selected graph data.
	 * @param xLabel  - name of variable on the x-axis
	 * @param xData   - data of x
	 * @param yLabels - names of variables on the y-axis
	 * @param yData   - data of y (map with y labels for keys)
	 * @param selected - arrays of boolean (map with y labels for keys), telling which graph data of yData are selected.
	 * @param fromIndex - index of the data, marking the start of the range to show.
	 * @param toIndex - index of the data, marking the end of the range to show.
	 */
	public void display(String xLabel, 
                        double[] xData,
                        List<String> yLabels, 
                        Map<String, double[][]> yData, 
                        Map<String, boolean[]> selected, 
                        int fromIndex, int toIndex) {
		
		String rangeString = ResourceManager.getString("ANA_GRAPH_INFO_DISP_RANGE");
		String yvalueString = ResourceManager.getString("ANA_GRAPH_INFO_DISP_YVALUE");
		
		String outText = new String();
		
		// Iterates yData keys, not yLabels. Every key must also be in selected, because a null
		// selection array throws in isAnySelected. Each yValues needs at least yLabels.size()
		// rows, since getFormatData indexes them by yLabels.
		for ( String label : yData.keySet() ) {
			
			double[][] yValues      = yData.get(label);
			boolean[]  dataSelection = selected.get(label);
			
			if( !isAnySelected(dataSelection) )  continue;
			outText = outText + "<<<<< " + label + " >>>>>\n";
			// A negative fromIndex prints only the series header.
			if ( fromIndex < 0 ) continue;
			
			// A negative toIndex means a single point at fromIndex.
			if( toIndex < 0 ) {	/* Single value */
			
				String formatString = getFormatString("", yValues, fromIndex);
				Object[] values     = getFormatData(xLabel, yLabels, xData, yValues, fromIndex);
				outText = outText + "  " + String.format(formatString, values) + "\n";
				
			} else { /* Range of data */
				
				outText = outText + "  " + rangeString + "\n";
				
				outText = outText + "    " + String.format(
						getFormatString("From ", yValues, fromIndex), 
						getFormatData(xLabel, yLabels, xData, yValues, fromIndex)) + "\n";
				outText = outText + "    " + String.format(
						getFormatString("To   ", yValues, toIndex), 
						getFormatData(xLabel, yLabels, xData, yValues, toIndex)) + "\n";
				
				/* Calculate statistics */
				int min,max;
				// The two indices may come in either order. For example, 7 and 3 give min 3, max 7
				// and an inclusive len of 5.
				if ( fromIndex < toIndex ) { min = fromIndex; max = toIndex;}
				else                       { min = toIndex;   max = fromIndex;}
				int len = max - min + 1;
				
				double[] minValue = new double[yValues.length];
				double[] maxValue = new double[yValues.length];
				double[] aveValue = new double[yValues.length];
				for ( int k = 0; k < yValues.length ; k++ ) {
					// Min and max are seeded with the first element. If that element is NaN, every
					// comparison fails and both stay NaN. A NaN anywhere in the range makes the
					// average NaN, which is printed as "---".
					double d = yValues[k][min];
					minValue[k] = d;
					maxValue[k] = d;
					aveValue[k] = d;
					for ( int i = min + 1; i <= max ; i++ ) {
						if(yValues[k][i] < minValue[k]) minValue[k] = yValues[k][i];
						if(yValues[k][i] > maxValue[k]) maxValue[k] = yValues[k][i];
						aveValue[k] += yValues[k][i];
					}
					aveValue[k] = aveValue[k] / len;
				}
				
				double[] sdValue = new double[yValues.length];
				for ( int k = 0; k < yValues.length ; k++ ) {
					for ( int i = min; i <= max ; i++ ) {
						double yDiff = yValues[k][i] - aveValue[k];
						sdValue[k] += (yDiff * yDiff);
					}
					// Divides by len, not len-1, so a one-point range gives an S.D. of 0.
					sdValue[k] /= len;
					sdValue[k] = Math.sqrt(sdValue[k]);
				}
			
				double[] difValue = null;
				if ( diffCoeffFactor != null ) {
					difValue = new double[yValues.length];
					for ( int k = 0 ; k < yValues.length ; k++ ) {
						// Equal x at both ends leaves D at 0 instead of dividing by zero. For
						// example, y going from 2 to 6 over x from 0 to 4 with factor 1 gives 1,
						// printed as 1e-8.
						if ( xData[min] != xData[max] ) {
							difValue[k] = (yValues[k][max] - yValues[k][min]) 
									/ (xData[max] - xData[min]) 
									* diffCoeffFactor;
						}
					}
				}
				
				outText = outText + "  " + yvalueString + "\n";
				outText = outText + "    " + String.format(getFormatString("Max.       ", maxValue), getFormatData(maxValue)) + "\n";
				outText = outText + "    " + String.format(getFormatString("Min.       ", minValue), getFormatData(minValue)) + "\n";
				outText = outText + "    " + String.format(getFormatString("Average    ", aveValue), getFormatData(aveValue)) + "\n"; 
				outText = outText + "    " + String.format(getFormatString("S.D.       ", sdValue ), getFormatData(sdValue )) + "\n"; 
				if ( difValue != null ) {
					outText = outText + "    " + String.format(getFormatString("D [m2/s]   ", difValue ), getFormatData(difValue, D_CONV_FACTOR )) + "\n"; 
				}
			}
			outText = outText + "\n";
		}
		infoTextArea.setText(outText);
	}
	
	/**
	 * Returns array of the labels followed by the dataIndex'th data, in the order of
	 * xLabel, yLabels[0],..., xData[dataIndex], yValues[0][dataIndex], yValues[1][dataIndex],...
	 * @param xLabel
	 * @param yLabels
	 * @param xData
	 * @param yValues
	 * @param dataIndex
	 * @return
	 */
	private Object[] getFormatData(String xLabel, List<String> yLabels, double[] xData, double[][] yValues, int dataIndex) {
		// Slots are the x label, n y labels, the x value, then n y values. Two series give 6
		// slots, and the order must match the placeholders from getFormatString(prefix, data,
		// dataIndex).
		Object [] values = new Object[2 * (yLabels.size() + 1)];
		int index = 0;
		
		values[index++] = xLabel;
		for ( int i = 0 ; i < yLabels.size() ; i++ ) 
		values[index++] = yLabels.get(i);
		values[index++] = xData[dataIndex];
		for ( int i = 0 ; i < yLabels.size() ; i++ ) {
			// A NaN becomes "---", so its placeholder is %s rather than %e, which would reject a
			// String.
			if( Double.isNaN(yValues[i][dataIndex]) ) values[index++] = "---";
			else                                      values[index++] = yValues[i][dataIndex];
		}
		
		return values;
	}
	
	/**
	 * Returns array of values in the order of data[0], data[1],...
	 * @param data
	 * @return
	 */
	private Object[] getFormatData(double[] data ) {
		return getFormatData(data, null);
	}

	private Object[] getFormatData(double[] data, Double conversionFactor ) {
		Object [] values = new Object[data.length];
		
		int index = 0;
		for( int i = 0 ; i < data.length ; i++) {
			if( Double.isNaN(data[i]) ) values[index++] = "---";
			else {
				if ( conversionFactor == null ) values[index++] = data[i]; 
				else                            values[index++] = data[i] * conversionFactor;
			}
		}
		
		return values;
	}

	/**
	 * Returns format string like "prefix(%s,%s,...) : (%xx, %yy,...)
	 * @param prefix - the name of the entry
	 * @param data   - data
	 * @param dataIndex - index of the data
	 * @return format string
	 */
	private String getFormatString(String prefix, double[][] data, int dataIndex) {
		
		// Emits data.length+1 %s specifiers and data.length+1 value specifiers. Two series give
		// "From (%s, %s, %s) : (%2.6e, %2.6e, %2.6e)".
		String format = prefix + "(%s";
		for (int i = 0 ; i < data.length ; i++ ) format = format + ", %s";
		format = format + ") : (%2.6e";
		for (int i = 0 ; i < data.length ; i++ )  {
			if( Double.isNaN(data[i][dataIndex]) ) format = format + ", %s";
			else                                   format = format + ", %2.6e";
		}
		format = format + ")";
		return format;
	}

	/**
	 * An empty data array yields just the prefix followed by " : ".
	 */
	private String getFormatString(String prefix, double[] data ) {
		
		String format = prefix + " : ";
		for (int i = 0 ; i < data.length ; i++ ) {
			if ( i > 0 ) format = format + ", ";
			if ( Double.isNaN(data[i]) ) format = format + "%s";
			else                         format = format + "%2.6e";
		}
		return format;
	}

	private boolean isAnySelected(boolean[] selection) {
		boolean anySelected = false;
		// An empty array gives false. The arrays are indexed in parallel with the yValues rows.
		for ( boolean item : selection ) anySelected |= item;
		return anySelected;
	}

}
