package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A ParameterTable for system parameters
 * <p>System parameters are contained in the system properies
 */
public final class SystemParameterProvider extends ParameterTable
{
    /** Return the value of the parameter with a given name value */
    @Override
    public final String getParameterValue (String iName, int iAccess)
        throws ParameterException
    { 
        // Reading needs an access value of 2 or more; lower values get a
        // ParameterSecurityException. Unknown names give ParameterNotFoundException.
        if (iAccess < 2)
            throw new ParameterSecurityException();
        
        String value;
        if ((value = System.getProperty(iName)) == null)
            throw new ParameterNotFoundException("Parameter "+iName+" not found");
        return (value);
    }

    /** !Set the value of the parameter with a given name value  
        <br>Parameters cannot be written using this provider */
    @Override
    public final void setParameterValue (String iName, String iValue, int iAccess)
        throws ParameterException
    { throw new ParameterSecurityException(); }
    
    /** Return a string containing a comma seperated list of parameter
     * names 
    * @return Parameters nameString of comma seperated values */
    @Override
    public final String getParameterNames ()
    {
        // Names are joined with ", " in sorted order, with no trailing separator. No properties
        // gives an empty string.
        String names = "";
        
      	Enumeration e = getSortedParameterNames();
        while (e.hasMoreElements())
        {
            names += (String) e.nextElement();
            if (e.hasMoreElements())
              names += ", ";
        }
        return (names);
    }  
    
    /** Return an enumeration of sorted parameter name strings
     * @return a sorted enumeration of parameter names strings */
    @Override
    public final Enumeration getSortedParameterNames ()
    {
        // Reads the live system properties on every call, so the result follows any property set
        // at run time.
        Properties props = System.getProperties();
        Enumeration e = props.propertyNames();
        // Sorted by the natural order of the names.
        ArrayList lst = Collections.list(e);
        Collections.sort(lst);
        e = Collections.enumeration(lst);
        return (e);
    }
    
    /** Return an array of
     * strings, each containing the name of this parameter, followed by
     * the short description, separated by " - " */
    @Override
    public final String[] getParameterDescriptions ()
    {
        Properties props = System.getProperties();
        // One entry per property, each in the form "name - system parameter".
        String[] descr = new String[props.size()];
        String key;
        
        int i = 0;
        Enumeration e = getSortedParameterNames();
        
        while (e.hasMoreElements())
        {
            key = (String)e.nextElement();
            descr[i++] = key + " - " + "system parameter";
        }
        return (descr);
    }
    
}
