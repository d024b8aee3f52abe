/*
 * Exits the JVM with status 3 when the Java version is too old, except in pre-release builds.
 */
package unnamed;

public final class JavaVersionCheck {
	public static void checkJavaVersion () {
		String requiredVersion = "1.4.2";
		String javaversion = System.getProperty ("java.version");
		
		// This is a string comparison: "1.4.2" itself exits, while "1.5.0" passes.
		if (javaversion.compareTo (requiredVersion) <= 0 && !BuildInfo.isPreRelease ()) {
			System.err.println ("Java Version " + requiredVersion + " or later required for C-Gate operation.");
			System.err.println ("You must install a later version of Java to operate C-Gate.");
			System.exit (3);
		}
	}
}
