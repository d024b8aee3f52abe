package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;

/**
 * Collection of utility methods to load unit specifications.
 */
public final class UnitSpecs {

	/**
     * Load the unit specification for a particular type/product.  The type
     * and product names are translated into the name of the specification,
     * which is then loaded.
     *
     * @param type The product type
     * @param product The product code
     *
     * @exception PPException Thrown if no specification is available for
     * the unit or it can not be loaded.
     */

	public static UnitSpecLoader loadSpecForUnit(
			String type, String product) throws PPException {
		// A null tag means no specification exists for this type/product pair, reported as
		// PPException.
		String spec = UnitCatalog.lookupUnitTag(type, product);
		if (spec == null)
			throw new PPException("No unit specification available.");
		UnitSpecLoader usl = new UnitSpecLoader(spec);
		// The spec is parsed before it is returned, so callers get either a loaded spec or an
		// exception.
		usl.load();
		return usl;
	}

	/**
     * Load the unit specification directly from the named specification file.
     *
     * @param filename The path below the base directory to the file containing
     * the unit specification name.
     *
     * @return The parsed specification file.
     *
     * @exception PPException A problem was detected finding the file or
     * parsing the data in it.
     */

	public static UnitSpecLoader loadSpec(String filename) throws PPException {
		UnitSpecLoader usl = new UnitSpecLoader(filename);
		usl.load();
		return usl;
	}

	/**
     * Open a unit specification file to allow parsing.  This routine handles
     * the base directory and file system issues.
     *
     * @param filename The name of the file containing the unit
     * specification.  This name is relative to the root unit spec directory.
     *
     * @return The input reader to use to pass the specific unit specification
     * parser.
     *
     * @exception PPException The specification file cannot be found.
     */
	public static InputStreamReader openSpecReader(String filename) throws PPException {
		if (filename == null)
			throw new PPException("Bad specification filename");
        // create URL object for base spec directory
		URL baseDir;
		try {
			// The base directory comes from "pp.spec-base-directory", by default "unitspec/"
			// relative to the working directory.
			baseDir = (
				new File(ConfigProperties.getParameter("pp.spec-base-directory",
                                                       "unitspec/"))).toURL();
        } catch (MalformedURLException e) {
		    throw new PPException("Unknown/bad base directory for unit specification.");
        }
		URL url;
		try {
			// Resolved per URL rules. A filename with its own scheme or a leading slash does not
			// stay under the base directory.
			url = new URL(baseDir, filename);
		} catch (MalformedURLException e) {
		    throw new PPException("Can't parse unit spec filename: "+filename);
        }
        URLConnection uc;
		try {
			uc = url.openConnection();
			// Uses the platform default charset. The caller owns the reader and must close it.
			return new InputStreamReader(uc.getInputStream());
		} catch (UnknownServiceException e) {
		    throw new PPException("Unable to read spec file: "+e.getMessage());
		} catch (IOException e) {
		    throw new PPException("I/O error reading spec file "+e.getMessage());
		}
    }
}
