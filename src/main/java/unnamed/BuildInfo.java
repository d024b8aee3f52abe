/*
 * Exposes build metadata copied from VersionInfo when the class loads, and enforces a time limit
 * on pre-release builds. getVersion prefers a custom pre-release label, which is read from
 * configuration and cached in customVersion; otherwise it formats the version and build number.
 * checkPreReleaseExpiry prints a notice and the build date to standard error, and ends the process
 * once the build date plus expiryMonths has passed.
 */
package unnamed;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * Information about the build
 */
public final class BuildInfo
{
	//-------------------------------------------------------------------------
	//------------------------ instance variables -----------------------------
	/** The build number
	 */
	public static int buildNumber = VersionInfo.buildNumber;

	/** The build date
	 */
	public static String buildDate = VersionInfo.buildDate;

	/** Months this pre-release is valid for
	 */
	public static int expiryMonths = VersionInfo.logLevel;

	/** The version string
	 */
	public static String version = VersionInfo.versionString;

	/** Whether this is a pre-release build
	 */
	public static boolean preRelease = VersionInfo.debugMode;

	/** Custom version string for pre-release builds
	 */
	public static String customVersion = "";

	public static String buildLabel;
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Get the current build number
	 */
	private static int getBuildNumber()
	{
		return buildNumber;
	}

	/** Get the current version of the C-Gate server */
	public static String getVersion()
	{
		// Release builds skip the custom label entirely.
		if (preRelease)
		{
			if (!"".equals(customVersion))
			{
				return customVersion;
			}
			// Configuration is consulted only while the cache is empty; a blank setting leaves the
			// cache empty, so the setting is read again on the next call.
			customVersion = ConfigProperties.getParameter("prerelease.custom-version", "").trim();
			if (!"".equals(customVersion))
			{
				return customVersion;
			}
		}
		// Example: version "3.0" and buildNumber 42 give "v3.0 (build 42)".
		return "v" + version + " (build " + Integer.toString(buildNumber) + ")";
	}

	/** Get a development notice string for pre-release builds
	 */
	private static String getDevelopmentNotice()
	{
		if (!preRelease)
		{
			return " ";
		}
		else
		{
			return "***PRODUCT DEVELOPMENT SAMPLE ONLY: \n***Not intended for sale or end customer use.";
		}
	}

	/** If the build is a pre-release build
	 */
	public static boolean isPreRelease()
	{
		return preRelease;
	}

	/** Check if the pre-release period has expired  
	 */
	public static void checkPreReleaseExpiry()
	{
		// Release builds return at once, so nothing is printed and no expiry applies.
		if (!isPreRelease()) return;
		System.err.println(getDevelopmentNotice());

		// extract the build date
		int year = 1970;
		int month = 1;
		int day = 1;
		try
		{
			// buildDate is read as yyyyMMdd. If parsing fails partway, the fields not yet parsed
			// keep their initial values; for example, a bad month leaves both month and day at 1.
			year = Integer.parseInt(buildDate.substring(0,4));
			month = Integer.parseInt(buildDate.substring(4, 6));
			day = Integer.parseInt(buildDate.substring(6,8));
		}
		catch(Exception ex)
		{
		}
		
		// create two dates, one for now and one for the build date
		GregorianCalendar buildCalendar = new GregorianCalendar(year, month-1, day);
		buildCalendar.set(year, month-1, day);
		GregorianCalendar curCalendar = new GregorianCalendar();
		System.err.println("***Build date: " + DateFormat.getDateInstance(DateFormat.LONG).format(buildCalendar.getTime()));			
		// add the expiry period
		buildCalendar.add(GregorianCalendar.MONTH, BuildInfo.expiryMonths);
		if(curCalendar.after(buildCalendar))
		{
			System.err.println("***This pre-release has expired. Please contact Acme Controls for a release version.");
			// Status 1 ends the whole process, not just this check.
			System.exit(1); 
		}
		else
		{
			System.err.println("***This pre-release will expire on: " + DateFormat.getDateInstance(DateFormat.LONG).format(buildCalendar.getTime()));
		}
	}

}
