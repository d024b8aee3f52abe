package unnamed;

/** 
 * Static class containing information about the currently running version of 
 * the software.
 */
public final class VersionInfo 
{
    /** User-visible version string */
    public static String versionString = "2.7.1";
    
    /** Build number */
    public static int buildNumber = 2271;
    
    /** String containing the build date */
    public static String buildDate = "20090505";
    
    /** "True" if this version is a debug build */
    public static boolean debugMode = false;
    
    /**
     * This is a mutable static like the fields above, so any class may change it at run time.
     */
    public static int logLevel = 3;
    
}
