/*
 * Looks up localized text in one resource bundle that is loaded on first use and kept in static
 * fields shared by all callers. Each public getString first calls initialize with the default
 * locale, so the locale that first loads the bundle stays in force. A missing bundle or key gives
 * the key back, plain lookups also retry with the key cut before '[', and substituted lookups pass
 * the text through MessageFormat. Both paths turn '&&' into '&' and drop a lone '&'.
 */
package com.welvitix.jfreeproxy;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages the <code>ResourceBundle</code> to get localized resources.
 */

public class ResourceManager {

    private static Logger m_log = LogManager.getLogger(ResourceManager.class);

    /**
     * The <code>ResourceBundle</code> to use
     */
    private static ResourceBundle m_ResourceBundle;
    private static Locale m_locale;
    private static final String BUNDLE = "com.welvitix.jfreeproxy.resources.Resources";

    /**
     * initialize with a locale 
     */
    public static void initialize(Locale locale) {
        // Returns at once after a load has succeeded, even for another locale; after a failed load
        // the field is still null, so the next call tries again.
        if (m_ResourceBundle != null) return;
        try {
            m_locale = locale;
            m_ResourceBundle = ResourceBundle.getBundle(BUNDLE, m_locale);
        }
        catch (Exception e) {
            m_log.error("Could not resolve PropertyBundle for name " + BUNDLE
                            + " and locale " + m_locale.toString());
        }
    }

    public static String getString(String labelKey) {
        initialize(Locale.getDefault());
        return getResourceValue(m_ResourceBundle, labelKey);
    }

    public static String getString(String labelKey, String substitution){
        initialize(Locale.getDefault());
        // Wraps the one value in an array so it fills {0}.
        return getSubstitutedMessage( m_ResourceBundle, labelKey, new String[] { substitution } );
    }

    public static String getString(String labelKey, String[] substitutions){
        initialize(Locale.getDefault());
        return getSubstitutedMessage( m_ResourceBundle, labelKey, substitutions );
    }

    private static String getResourceValue(ResourceBundle resources, String labelKey)
    {
        String value=labelKey;
        // A missing bundle or a null key returns the key unchanged.
        if( resources == null || value==null)
        {
            m_log.error("The ResourceManager has not been properly initialized!!!");
            value=labelKey;
        }
        else
        {
            try{
                value=resources.getString(labelKey);
            }
            catch( MissingResourceException mre){
                // fall back to the part of the key before '[' and append the remainder
                int index = labelKey.indexOf("[");
                // For example a missing key "label[2]" looks up "label"; if that gives "Item", the
                // result is "Item[2]". If the shorter key is missing too, the full key is
                // returned.
                if( index > -1 )
                {
                   String newKey=labelKey.substring(0,index );
                   try{
                        value=resources.getString( newKey );
                        value+=labelKey.substring(index);
                    } catch( Exception e){
                        value=labelKey;
                    }
                } else {
                    value=labelKey;
                }
            }
         
            // if this is used as a string, the &&'s are collapsed to &'s
            if( value.indexOf("&") > -1 )
            {
                StringBuffer newString=new StringBuffer();
                for( int i=0; i < value.length(); i++ )
                {
                    char c=value.charAt(i);
                    // Each '&' is kept only when another '&' follows it, so "A&&B" becomes "A&B",
                    // "A&B" becomes "AB" and "A&&&B" becomes "A&&B".
                    if( c== '&'){
                        if( i+1 < value.length() && value.charAt(i+1)== '&')
                        newString.append('&');
                    } else newString.append(c);
                }
                value=newString.toString();
            }
        }
        return value;

    }

    private static String getSubstitutedMessage( ResourceBundle   resources,
                                                 String labelKey,
                                                 String[] substitutions)
    {
        // Without a bundle the key itself is the pattern, as getResourceValue returns the key.
        String value=labelKey;
        if( resources == null )
        {
            m_log.error("The ResourceManager has not been properly initialized!!!");
        }
        else
        {
            try{
                value=resources.getString(labelKey);
            }
            catch( MissingResourceException mre){                
                // Unlike getResourceValue there is no '[' fallback here, so a missing key becomes
                // the pattern itself.
                value=labelKey;
            }
            // if this is used as a string, the &&'s are collapsed to &'s
            if( value.indexOf("&") > -1 )
            {
                StringBuffer newString=new StringBuffer();
                for( int i=0; i < value.length(); i++ )
                {
                    char c=value.charAt(i);
                    if( c== '&'){
                        if( i+1 < value.length() && value.charAt(i+1)== '&')
                        newString.append('&');
                    } else newString.append(c);
                }
                value=newString.toString();
            }
        }
        // Placeholders such as {0} take the substitutions by position: pattern "Open {0}" with
        // {"file"} gives "Open file". Single quotes in the text act as MessageFormat quoting, and
        // a malformed pattern makes applyPattern throw IllegalArgumentException.
        MessageFormat formatter = new MessageFormat("");
        formatter.applyPattern(value);
        return formatter.format(substitutions);
    }

}
