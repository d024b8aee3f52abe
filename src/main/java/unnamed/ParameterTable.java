/*
 * Holds Parameter objects in a Hashtable keyed by lower-cased name. Value reads and writes look a
 * parameter up by the name exactly as given and hand the access check and value handling to the
 * Parameter. An unknown name throws ParameterNotFoundException. The remaining methods list names
 * or descriptions, either in table order or sorted.
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class ParameterTable
  {
    public Hashtable parameters = new Hashtable();

    public final void addParameter(final Parameter p)
      {
        // Keys are lower-cased, so adding "Port" after "port" replaces the earlier entry.
        parameters.put(p.name.toLowerCase(), p);
        return;
      };

    public final Parameter getParameter (final String name)
      {
        // The name is not lower-cased here or in the value methods. Looking up "Port" therefore
        // misses a parameter added as "Port", whose key is "port".
        return (Parameter) parameters.get (name);
      };

    public String getParameterValue(final String name, final int accessLevel)
        throws ParameterException
      {
        Parameter p = null;
        p = (Parameter) (parameters.get(name));
        if (p == null)
          {
            throw new ParameterNotFoundException ( "Parameter " + name + " not found");
          };
          // The read check runs before the value is fetched, so a refused caller gets the check's
          // exception and no value.
          p.checkReadAccess(accessLevel);
          return p.getValue(accessLevel);
      };

    public void setParameterValue(
      final String name,
      final String value,
      final int accessLevel)
        throws ParameterException
      {
        Parameter p = null;
        p = (Parameter) (parameters.get(name));
        if (p == null)
          {
            throw new ParameterNotFoundException ( "Parameter " + name + " not found");
          };
          // The write check runs before the value is set, so a refused caller changes nothing.
          p.checkWriteAccess(accessLevel);
          p.setValue(value, accessLevel);
      }

    public String getParameterNames()
      {
        String s = "";
        // Names come in Hashtable enumeration order, which is neither insertion nor alphabetical
        // order. An empty table gives "".
        for (Enumeration e = parameters.elements(); e.hasMoreElements();)
          {
            Parameter p = (Parameter) e.nextElement();
            s += p.name;
            if (e.hasMoreElements()) s += ",";
          };
        return s;
      };

    public String [] getParameterDescriptions()
      {
        // The array is sized to the table, and each slot gets "name - description".
        String [] list = new String [parameters.size()];
        int slot = 0;
        for (Enumeration e = parameters.elements(); e.hasMoreElements(); slot++)
          {
            Parameter p = (Parameter) e.nextElement();
            list [slot] = p.name + " - " + p.description;
          };
        return list;
      };

        public Enumeration getSortedParameterNames() {
	        // The TreeMap sorts by lower-cased key, but the list holds each Parameter's own name,
	        // so the case may differ from the key.
	        TreeMap sorted = new TreeMap(parameters);
	        Set keys = sorted.keySet();
	        Vector list = new Vector();
	        for (Iterator i = keys.iterator(); i.hasNext();) 
              {
	        	String key = (String) i.next();
	        	Parameter parameter = (Parameter) parameters.get(key);
	        	if (parameter != null) list.add(parameter.name);
	          };
	        return list.elements();	        
        };
        
        public final void removeParameter(String parameterName)
          {
            // Null is ignored, and the name is lower-cased to match the stored key.
            if (parameterName != null)
            	parameters.remove(parameterName.toLowerCase());             
          };
  }
  ;
