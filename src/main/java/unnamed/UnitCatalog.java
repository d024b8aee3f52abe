package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.core.CBusUnitSpecException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Catalog for standard CBus units and their constructors.
 */
public final class UnitCatalog {

    /**
     * specs stays null until a load yields at least one entry. Readers test it for null, and
     * ensureLoaded tries the whole load again on every call while it is null.
     */
    public static Vector specs = null;
    public static UnitCatalog2 catalogDocument = null;
    /*
     * The catalogDocument object holds a unit catalog read from an XML file.
     * The specs vector is recreated from the catalogDocument object each time
     * it's loaded.
     */

    private static synchronized void ensureLoaded() {
        /*
         * Initialises the catalog, if it is not already active.
         */
        if (specs == null)
            loadCatalog();
    }

    /**
     * Called only from ensureLoaded, which holds the class lock. The fallback files are read only
     * when the XML load throws. After a successful XML load v stays empty, so the size check below
     * leaves specs as loadCatalogFile set it.
     */
    private static void loadCatalog() {
        /*
         * Load the unit catalog from the XML catalog file. If that fails, fall back
         * to the unit specification resource and the extension file in the
         * configuration directory.
         */

        /* The resource file contains the units and their classes. */
        final String UNITSPECRESOURCE = "/cbusunit.spe";

        /*
         * The configuration file contains additional units and their classes.
         * Its entries are inserted ahead of those from the resource file.
         */
        final String UNITSPECFILE = "extunit.spe";

        Vector v = new Vector();
        // The instance is used only to get this class, so the bundled resource is found through
        // its class loader. The leading slash resolves the name from the classpath root.
        Class cl = new UnitCatalog().getClass();
        InputStream is = null;
        FileInputStream fis = null;
        try {
            loadCatalogFile(null);
        } catch (Exception e) {
            // Catch all types of Exception, including run-time Exceptions
            Log.logEvent(1, 902, null,
                    "Can not load unit catalog file: " + e.getMessage());
            is = cl.getResourceAsStream(UNITSPECRESOURCE);
            // A missing resource is logged, but the extension file is still read.
            if (is == null)
                Log.logEvent(1, 904, null, "Missing unit specification file "
                        + UNITSPECRESOURCE);
            else
                parseSpecFile(is, UNITSPECRESOURCE, false, v);

            // A missing or unreadable extension file is skipped without a log entry, and the
            // resource entries are used alone.
            try {
                File dir = new File(ConfigProperties.getParameter("config-path", "config"));
                File catalogFile = new File(dir, UNITSPECFILE);
                fis = new FileInputStream(catalogFile);
                // Inserted entries keep their file order ahead of the resource entries. For
                // example, resource [A, B] plus extension [X, Y] gives [X, Y, A, B].
                parseSpecFile(fis, UNITSPECFILE, true, v);
            } catch (IOException iex) {
                // ignore
            }
        }
        // An empty result leaves specs null, so the next ensureLoaded repeats the whole load.
        if (v.size() > 0) {
            specs = v;
        }
    }

    /**
     * A null filename selects the configured default name, which is resolved under the
     * unitcatalog.directory setting. Any failure is rethrown as CBusUnitSpecException.
     * catalogDocument and specs change only after load returns without error.
     */
    private static void loadCatalogFile(String filename) throws CBusUnitSpecException {
        String catalogName = filename;
        if (filename == null) {
            catalogName = ConfigProperties.getParameter("unitcatalog.filename", "cbusunits.xml");
        }
        File f = null;
        UnitCatalog2 loadedCatalog = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            File dir = new File(ConfigProperties.getParameter("unitcatalog.directory", "unitspec"));
            f = new File(dir, catalogName);
        } catch (Exception e) {
            // Catch all types of Exception, including run-time Exceptions
            throw new CBusUnitSpecException("bad cbusunits filename: " + e.getMessage());
        }
        try {
            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis);
            loadedCatalog = new UnitCatalog2();
            loadedCatalog.load(isr);
            isr.close();
            isr = null;
            fis = null;

            catalogDocument = loadedCatalog;
            specs = catalogDocument.getUnitSpecs();
        } catch (Exception ex) {
            throw new CBusUnitSpecException("Unable to read catalog file: " + ex.getMessage());
        }
    }

    /**
     * Rereads the XML catalog. On success it replaces catalogDocument and specs; on failure it
     * throws.
     */
    public static void reloadCatalog() throws CBusUnitSpecException {
        loadCatalogFile(null);
    }

    private static void parseSpecFile(InputStream is, String fileName, boolean insert, Vector v) {
        /*
         * Reads unit specifications in the line based format: type, from-version,
         * to-version, class name, three integer arguments and an optional name.
         * Tokens that are not words (such as line ends) between entries are skipped.
         */
        int insertPosition = 0;

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StreamTokenizer st = new StreamTokenizer(br);
        st.resetSyntax();
        // Bytes 0 to 32 are whitespace and 33 to 255 are word characters, so a token is any run of
        // non-blank characters. '#' comments out the rest of its line.
        st.whitespaceChars(0, 32);
        st.wordChars(33, 255);
        st.commentChar('#');
        st.slashSlashComments(false);
        // Line ends come back as tokens, so the optional name is taken only from the same line. A
        // line end among the first seven fields is a syntax error.
        st.eolIsSignificant(true);
        try {
            int token = st.nextToken();
            while (token != StreamTokenizer.TT_EOF) {
                if (token != StreamTokenizer.TT_WORD) {
                    token = st.nextToken();
                    continue;
                }
                String type = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    // A syntax error stops reading the rest of the file. Entries already added
                    // stay in v.
                    break;
                }
                String from = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    break;
                }
                String to = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    break;
                }
                String classname = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    break;
                }
                String arg1s = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    break;
                }
                String arg2s = st.sval;
                token = st.nextToken();
                if (token != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(fileName, type);
                    break;
                }
                String arg3s = st.sval;
                token = st.nextToken();
                String name = null;
                if (token == StreamTokenizer.TT_WORD) {
                    name = st.sval;
                    token = st.nextToken();
                }
                UnitSpec spec = new UnitSpec();
                spec.unitType = type;
                spec.minVersion = from;
                spec.maxVersion = to;
                spec.unitSpecName = name;
                spec.className = classname;
                String fullClassName = spec.className;
                // A class name without a dot is taken as relative to the
                // com.brinono.cgate.cbus.dev package.
                if (fullClassName.indexOf('.') < 0) {
                    fullClassName = "com.brinono.cgate.cbus.dev." + fullClassName;
                }
                try {
                    spec.clazz = Class.forName(fullClassName);
                    // The class must declare a constructor taking exactly (CBusNetwork, int,
                    // String, String, int, int, int), the order createUnit passes.
                    spec.constructor = spec.clazz.getDeclaredConstructor(new Class[] {
                            CBusNetwork.class, Integer.TYPE, String.class, String.class,
                            Integer.TYPE, Integer.TYPE, Integer.TYPE });
                } catch (ClassNotFoundException cex) {
                    Log.logEvent(1, 950, null,
                            "Bad class in unit specification: Type: " + type + " Class:"
                                    + fullClassName + " not found (" + cex.getMessage() + ")");
                    // The spec is still stored, but with a null class and constructor, and
                    // createUnit skips it.
                    spec.clazz = null;
                    spec.constructor = null;
                } catch (Exception ex) {
                    Log.logEvent(1, 951, null, "Error in constructor for Type: "
                            + type + " Class:" + fullClassName + " (" + ex + ")");
                    spec.clazz = null;
                    spec.constructor = null;
                }
                try {
                    spec.inputCount = Integer.parseInt(arg1s);
                    spec.outputCount = Integer.parseInt(arg2s);
                    spec.groupCount = Integer.parseInt(arg3s);
                } catch (NumberFormatException nfe) {
                    reportSyntaxError(fileName, type);
                    // A bad integer abandons the rest of the file, whereas a class error disables
                    // only that one spec.
                    return;
                }
                if (insert) {
                    v.insertElementAt(spec, insertPosition++);
                } else {
                    v.add(spec);
                }
            }
        } catch (IOException ie) {
            Log.logEvent(1, 952, null,
                    "Error reading unit specification: " + fileName);
            return;
        }
    }

    private static void reportSyntaxError(String filename, String unitname) {
        Log.logEvent(1, 953, null, "Syntax error in unit specification file: "
                + filename + " after type: " + unitname);
    }

    /**
     * Returns null only when type or version is null. Otherwise it always returns a unit, falling
     * back to a base CBusUnit with zero arguments. An empty catalog number is treated as none.
     */
    public static CBusUnit createUnit(CBusNetwork network, int unitAddr, String type, String version,
                               String catalogNumber) {
        CBusUnit unit = null;
        ensureLoaded();
        String catNo = catalogNumber;
        if (catNo != null && catNo.length() == 0)
            catNo = null;

        if (type == null || version == null)
            return null;

        /*
         * First look for a spec whose catalog number matches the given one, if any.
         * The last matching spec wins.
         */

        Vector v1 = specs != null ? specs : new Vector();
        Enumeration e1 = v1.elements();
        UnitSpec spec = null;

        while (e1.hasMoreElements()) {
            UnitSpec sp = (UnitSpec) e1.nextElement();
            if (catNo != null && !matchesPattern(sp.catalogNumber, catNo))
                continue;
            if (!matchesPattern(sp.unitType, type))
                continue;
            // Versions are compared with String.compareTo, not numerically. For example, "10"
            // sorts before "9", so a range from "1" to "5" accepts "10".
            if (sp.minVersion.compareTo(version) > 0)
                continue;
            if (sp.maxVersion.compareTo(version) < 0)
                continue;
            if (sp.clazz == null || sp.constructor == null)
                continue;
            // Later entries override earlier ones. With the fallback files, a resource entry
            // therefore wins over an extension entry for the same unit.
            spec = sp;
        }

        if (spec == null && catNo != null) {
            /*
             * No match with the catalog number: look again, this time ignoring it.
             */
            e1 = (specs != null ? specs : new Vector()).elements();
            while (e1.hasMoreElements()) {
                UnitSpec sp = (UnitSpec) e1.nextElement();
                if (!matchesPattern(sp.unitType, type))
                    continue;
                if (sp.minVersion.compareTo(version) > 0)
                    continue;
                if (sp.maxVersion.compareTo(version) < 0)
                    continue;
                if (sp.clazz == null || sp.constructor == null)
                    continue;
                spec = sp;
            }
        }
        try {
            if (spec != null) {
                unit = (CBusUnit) spec.constructor.newInstance(new Object[] { network,
                        new Integer(unitAddr), type, version, new Integer(spec.inputCount),
                        new Integer(spec.outputCount), new Integer(spec.groupCount) });

                if (unit != null) {
                    // The unit takes its catalog number from the chosen spec, not from the
                    // caller's argument.
                    unit.catalogNumber = spec.catalogNumber;
                }
            }
        } catch (InvocationTargetException ex) {
            // This exception wraps whatever the unit constructor threw. After logging, the base
            // CBusUnit is used.
            Log.logEvent(1, 954, (network != null) ? network.settings : null,
                        "Unable to start unit class [Target Exception: "+ex.getTargetException()+"]");
        } catch (Exception ex) {
            // Catch all types of Exception, including run-time Exceptions
            Log.logEvent(1, 954, (network != null) ? network.settings : null,
                    "Unable to start unit class [Exception: " + ex + "]");
        }
        if (unit == null) {
            Log.logEvent(1, 955, network != null ? network.settings : null,
                    "No specification for unit address:" + Integer.toString(unitAddr) + " type:"
                            + type + " version:" + version + " - using base CBusUnit");
            unit = new CBusUnit(network, unitAddr, type, version, 0, 0, 0);
        }
        return unit;
    }

    /**
     * Example: "AB*" matches "AB" and "ABC" but not "A", and "A*X" matches "AQ". pat must not be
     * null.
     */
    private static boolean matchesPattern(String pat, String s) {
        /*
         * Wildcard match (the only wildcard allowed is '*'). The part of the
         * pattern before the '*' must equal the start of the string; anything
         * after it is ignored.
         */

        int i = pat.indexOf('*');
        if (i < 0) // just compare the strings
            return pat.equals(s);

        if (i == 0) // a '*' at the beginning of the string wildcards anything
            return true;

        // This check keeps both substrings in bounds.
        if (s.length() < i) { // the string must be at least as long as the prefix
            return false;
        }
        try {
            return pat.substring(0, i).equals(s.substring(0, i));
        } catch (IndexOutOfBoundsException e) {
            return false; // shouldn't get here
        }
    }

    /**
     * Unlike createUnit, the first match wins here, and specs whose class failed to load still
     * count.
     */
    public static String lookupUnitTag(String type, String version) {
        /*
         * Retrieve the optional name of the first spec matching the type and
         * version. Ignores catalog number and uses a wildcard pattern match on
         * the type.
         */
        ensureLoaded();
        if (specs == null) {
            return null;
        }
        Enumeration e1 = specs.elements();
        while (e1.hasMoreElements()) {
            UnitSpec sp = (UnitSpec) e1.nextElement();
            if (!matchesPattern(sp.unitType, type))
                continue;
            if (sp.minVersion.compareTo(version) <= 0
                    && sp.maxVersion.compareTo(version) >= 0)
                return sp.unitSpecName;
        }
        return null;
    }

    /**
     * Returns one entry per matching spec that has a non-empty catalog number. Duplicates are not
     * merged. The result is never null.
     */
    public static Vector listUnitTypes(String type, String version) {
        ensureLoaded();

        if (type == null || version == null)
            return new Vector();

        Vector result = new Vector();
        Enumeration e1 = (specs != null ? specs : new Vector()).elements();
        while (e1.hasMoreElements()) {
            UnitSpec sp = (UnitSpec) e1.nextElement();
            if (!matchesPattern(sp.unitType, type))
                continue;
            if (sp.minVersion.compareTo(version) > 0)
                continue;
            if (sp.maxVersion.compareTo(version) < 0)
                continue;
            String catalog = sp.catalogNumber;
            if (catalog == null || catalog.length() == 0)
                continue;
            result.add(new UnitType2(catalog, sp.description));
        }
        return result;
    }

    /**
     * Loads on the first call only and then returns the cached document. After a fallback load
     * catalogDocument is still null, so this tries the XML file again and throws if it cannot be
     * read.
     */
    public static UnitCatalog2 getCatalogDocument() throws CBusUnitSpecException {
        if (catalogDocument == null) {
            loadCatalogFile(null);
        }
        return catalogDocument;
    }

    /**
     * Writes to a fixed relative path rather than to the configured catalog directory and name. It
     * exits the JVM with status 0 on success and 1 on any failure.
     */
    private static void exportCatalog() {
        // Writes the current specs as an XML catalog file and exits.
        // Note that the existing catalog file will be overwritten.
        try {
            FileWriter fw = new FileWriter("unitspec/cbusunits.xml");
            UnitCatalog2 catalog = new UnitCatalog2();
            catalog.buildCatalog(specs);
            catalog.save(fw);
            fw.close();
            System.exit(0);
        } catch (Exception ex) {
            System.err.println("Exception generating catalog: " + ex.getMessage());
            ex.printStackTrace(System.err);
            System.exit(1);
        }
    }

}
