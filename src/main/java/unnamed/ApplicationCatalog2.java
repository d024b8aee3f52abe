/*
 * Loads the application catalog XML file and turns each entry into a PluginInfo descriptor.
 * loadApplications opens a reader through openCatalogReader, whose file name and directory come
 * from configuration. It hands the reader to parseCatalog for a validating Castor unmarshal into
 * an Applications object. toDescriptors then copies each entry's fields into a PluginInfo,
 * checking the addresses and qualifying the class name. Failures along the way, from an unopenable
 * file to a bad number, reach the caller as a CBusApplicationsException.
 */
package unnamed;

import com.brinono.cgate.cbus.applications.Application;
import com.brinono.cgate.cbus.applications.Applications;
import com.brinono.cgate.cbus.core.CBusApplicationsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import org.exolab.castor.xml.Unmarshaller;

/**
 * application catalog loader
 */
public final class ApplicationCatalog2
{
    // constants
    public String packageName = "com.brinono.cgate.cbus.app";
    
    // load catalog
    public final Vector loadApplications() throws CBusApplicationsException
    {
        // Opened outside the try, so an unopenable file reaches the caller as the "bad application
        // catalog filename" exception itself rather than being wrapped again.
        Reader input = openCatalogReader();
        
        // catalogue to load
        Applications catalog = null;
        try
        {
            catalog = parseCatalog(input);
            input.close();
        }
        catch(Exception e)
        {
            // Catches any parse or close failure, including the CBusApplicationsException from
            // parseCatalog, and rethrows it with the "Unable to read" prefix.
            throw new CBusApplicationsException("Unable to read application catalog file: " + e.getMessage());
        }
        
        // handle the catalog result
        if(catalog == null)
            throw new CBusApplicationsException("Application catalog unreable");

        // convert the castor data into application descriptors
        return this.toDescriptors(catalog);
    }
    
    /**
     * Builds the path as directory plus file name, both read from configuration. With neither set
     * it opens applications.xml inside a unitspec directory relative to the working directory.
     * InputStreamReader is given no charset, so the platform default charset is used.
     */
    public static Reader openCatalogReader()
    throws CBusApplicationsException
    {
    	// get the catalog filename required
    	final String CATALOG_FILENAME = "applications.xml";
    	final String CATALOG_FILENAME_KEY = "application.catalog.filename";
    	final String CATALOG_DIRECTORY_KEY = "application.catalog.directory";
    	
        String filename = ConfigProperties.getParameter(CATALOG_FILENAME_KEY, CATALOG_FILENAME);
        
        try
        {
        	File catalogDir = new File(ConfigProperties.getParameter(CATALOG_DIRECTORY_KEY, "unitspec"));
        	
        	// get an input stream
        	FileInputStream inputStream = new FileInputStream(new File(catalogDir, filename));

        	// make a reader
        	Reader reader = new InputStreamReader(inputStream);

        	// return
        	return reader;
        } 
        catch (Exception e)
        {
        		throw new CBusApplicationsException("bad application catalog filename: " + e.getMessage());	
        }
    }
    // parse catalogue
    private static Applications parseCatalog(Reader input)
    throws CBusApplicationsException
    {
        // use castor to read in the catalog
        Applications result = null;
        try
        {
            Unmarshaller unmarshaller = new Unmarshaller(Applications.class);
            unmarshaller.setWhitespacePreserve(true);
            // With validation on, a document that does not fit the mapped Applications structure
            // fails here and comes back as a CBusApplicationsException carrying only the
            // underlying message.
            unmarshaller.setValidation(true);
            result = (Applications) unmarshaller.unmarshal(input);
        }
        catch(Exception e)
        {
            CBusApplicationsException castorException = new CBusApplicationsException(e.getMessage());
       		throw castorException;
        }
        
        return result;
    }
    
    // convert application into PluginInfo
    private Vector toDescriptors(Applications catalog) throws CBusApplicationsException
    {
        // prepare result
        Vector listing = new Vector();
        
        // enumerate catalog entries
        Enumeration e = catalog.enumerateApplication();
        while(e.hasMoreElements())
        {
            // load catalog details
            Application applicationDesc = (Application) e.nextElement();
            
            // merge catalog details
            PluginInfo details = new PluginInfo();
            details.name = applicationDesc.getName();
            details.syntax = applicationDesc.getDescription();
            // id holds AddressRangeStart, minArgs holds AddressRangeEnd, syntax holds the
            // description and help holds the class name.
            details.id = parseAddress(applicationDesc.getAddressRangeStart(), "AddressRangeStart", details.name);
            details.minArgs = parseAddress(applicationDesc.getAddressRangeEnd(), "AddressRangeEnd", details.name);
            // Each address field must be present and parse as a number, or the whole load fails;
            // one bad entry stops the entire listing.
            details.defaultAddress = parseAddress(applicationDesc.getDefaultAddress(), "DefaultAddress", details.name);

            details.help = applicationDesc.getCGateClass();
            
            // check that we have the plugin class
            String className = applicationDesc.getCGateClass();
            if(className == null)
                throw new CBusApplicationsException("Missing class to load in application " + details.name);
            // A name whose first dot is not at index 1 or later is treated as unqualified and
            // placed under packageName. Example: "Lighting" becomes packageName + ".Lighting",
            // while ".Lighting", whose dot is at index 0, is appended without an extra dot.
            if(className.indexOf('.') < 1)
                if(className.indexOf('.') == 0)
                    className = this.packageName + className;
                else
                    className = this.packageName + "." + className;
            
            // Replaces the raw class name stored earlier with the qualified one.
            details.help = className;
            
            // add the result
            listing.add(details);
        }
        
        // return
        return listing;
    }    

    // parse a number
    private static int parseAddress(String s, String tag, String name) throws CBusApplicationsException
    {
        // The error names both the XML tag and the entry, so the faulty catalog entry can be
        // found.
        if(s == null)
            throw new CBusApplicationsException("Missing value for " + tag + " in application catalog entry " + name);
        try
        {
            // A NumberFormatException from NumberParser becomes a catalog error naming the tag and
            // entry.
            return NumberParser.parseNumber(s, 10, -1);
        }
        catch(NumberFormatException nfe)
        {
            throw new CBusApplicationsException("Bad value for " + tag + " in application catalog entry " + name);
        }
    }

}
