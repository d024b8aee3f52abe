/*
 * Static helpers that split a filename string. getBaseName drops the directory part and then the
 * extension, and getExtension returns the part from the last dot.
 */
package unnamed;

import java.io.File;

/**
Collection of filenae related utilities
*/

public final class FileNameUtil {

	public static String getBaseName(String filename) {
		return removeExtension(stripDirectory(filename));
	}

	/**
	* strips off the directory from a filename
	* @param	filename	name of file to be stripped
	*/

	private static String stripDirectory (String filename) {
		int ind;

		String tmpStr = filename;

		// Only File.separator is searched for, so what counts as the directory depends on the
		// platform's separator character.
		if ((ind = filename.lastIndexOf(File.separator)) > -1 ) {
			tmpStr = filename.substring(ind+1);
		}

		return tmpStr;
	}

	/**
	* removes the extension on a filename and returns just the basename
	* @param	filename	name of file to be stripped
	*/

	public static String removeExtension (String filename) {

		// returns just the filename without the extension on the end.
		int dot = filename.lastIndexOf(".");
		// The last dot counts, so "archive.tar.gz" gives "archive.tar"; a name with no dot is
		// returned whole.
		String returnStr = new String(dot < 0 ? filename : filename.substring(0,dot));
		return returnStr;
	}

	/**
	* returns just the extension on a filename
	* @param	filename	name of file to be stripped
	*/

	public static String getExtension (String filename) {

		// returns the extension including the leading dot.
		int dot = filename.lastIndexOf(".");
		// The extension keeps its dot, e.g. ".gz" for "archive.tar.gz", and is empty when there is
		// no dot.
		String returnStr = new String(dot < 0 ? "" : filename.substring(dot, filename.length()));
		return returnStr;
	}

}
