/*
 * Result file types, each pairing a dotted suffix with a description for file-dialog filters.
 */
package com.welvitix.jfreeproxy;

public enum CACheFileType 
{
	PAR(".par","Pair Corellation Function"), // Pair Corellation Function
	RIN(".rin","Running Integration Number"), // Running Integration Number
    PCF(".pcf", "Pair Corellation Function"); // Pair Corellation Function
	
	private final String m_suffix;
	private final String m_description;
	
	private CACheFileType(String iSuffix, String iDescription)
	{
		m_suffix = iSuffix;
		m_description = iDescription;
	}
	
	public String getDotSuffix()
	{
		return m_suffix;
	}
	
	public String getSuffix()
	{
		// Drops the leading dot, so PAR gives "par".
		return m_suffix.substring(1);
	}
	
	public String getFileDialogDescription()
	{
		// For RIN this gives "Running Integration Number files (*.rin)".
		return m_description + " files (*" + m_suffix + ")";
	}
	
}
