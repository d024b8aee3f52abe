/*
 * Path and file helpers. resolvePath turns a relative path into an absolute one against a base
 * directory or file, folding ".." segments, with currentDirectory as the fallback base. readFile
 * and writeFile move a whole text file to and from a string, reporting I/O failures as null or
 * false.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class contains a few handy file/path routines.
 */

public final class FileUtil {

	public String path;

	/**
	 * A zero parameter constructor.
	 */

	public FileUtil() {
	}

	/**
	 * Retrieve the current directory path as a String, with
	 * all backslashes replaced with forward slashes. e.g.
	 *  C:/path/to/current/directory
	 * rather than:
	 *  C:\path\to\current\directory
	 * @return a String containing the current directory path
	 */
	private static String currentDirectory() {
		String result = null;
		File file = new File (".");
		try {
			result = file.getCanonicalPath( );
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Backslashes become forward slashes so the result uses one separator style on every
		// platform.
		result = result.replace('\\', '/');
		return result;
	}


	/**
	 * Get the name part of a path or filename provided. e.g.
	 * with the path:
	 *  C:/path/to/my/file.txt
	 * will return:
	 *  file.txt
	 * @param path A String containing a path or filename
	 * @return A String containing the filename, or NULL
	 */
	private static String fileName(final String path) {
		// Null in gives null out; otherwise only the last path element is returned, with no check
		// that it exists.
		if (path == null) return null;
		File file = new File(path);
		return file.getName();
	}


	/**
	 * Resolve a provided path relative from a base directory.
	 * If no base directory is provided, the current directory
	 * is assumed. Handles any path format. e.g.
	 *  file.txt
	 * returns:
	 *  C:/path/to/current/directory/file.txt
	 * @param relativePath The path to resolve.
	 * @param basePath The base directory, or a filename in it
	 * @return String containing the resolved path.
	 */
	private static String resolvePath(String relativePath, String basePath) {
		if (relativePath == null) relativePath = "";
		File relativeFile = new File(relativePath);

		// Get a true (remove if it's a file to remove the filename)
		// base path to resolve the new path from
		String truePath = basePath;
		if (basePath != null) {
			final File baseFile = new File(basePath);
			// A base that is not an existing directory, whether a file or a missing path, is
			// replaced by its parent.
			if (!baseFile.isDirectory()) {
				truePath = baseFile.getParent();
			}
		}

		// Get a default if this didn't work
		if (truePath == null)
			truePath = currentDirectory();

		// Resolve the relative path from the base path
		String result = relativePath;
		// Absolute paths are kept as given; relative ones are joined to the base with the platform
		// separator and made absolute.
		if (!relativeFile.isAbsolute()) {
			String newPath = truePath + File.separator + relativePath;
			File resultFile = new File(newPath);
			result = resultFile.getAbsolutePath();
		}

		// while this is true, we have ".." still remaining, so resolve them
		// backwards
		String[] list = result.replace('\\', '/').split("/");
		final StringBuilder newPath = new StringBuilder();
		// Segments are walked from the end, and on ".." both it and the segment before it are
		// dropped. For example, "/a/b/../c" splits to "", "a", "b", "..", "c"; "c" is kept, ".."
		// and "b" are dropped, and "a" plus the leading empty segment rebuild "/a/c".
		for(int i=list.length -1;i>=0;i--) {
			String curWord = list[i];
			// if the current word is .. we drop one backwards, and we ignore/drop the ..
			if(curWord.equals("..")) {
				i--;
				continue;
			}
			newPath.insert(0, curWord);
			// A separator goes before every kept segment except the first, so a leading empty
			// segment restores the root slash.
			if(i>0) newPath.insert(0,'/');
		}

		result = newPath.toString();
		return result;
	}

	/**
	 * Read the entire contents of a file and return it as a
	 * string, or NULL if there was an error reading the file.
	 * @param fileName the filename (including path) of the file to read
	 * @return a String containing the contents of the file
	 */
	public final String readFile(final String fileName) {
		final StringBuffer fileContents = new StringBuffer();
		BufferedReader input = null;
		Integer totalLines = 0;

		// Convert backslashes to forward slashes
		final String fileName2 = fileName.replace('\\', '/');

		try {
			input = new BufferedReader(new FileReader(fileName2));
			String line = null; // not declared within while loop
			/*
			 * readLine is a bit quirky : it returns the content of a line MINUS
			 * the newline. it returns null only for the END of the stream. it
			 * returns an empty String if two newlines appear in a row.
			 */
			while ((line = input.readLine()) != null) {
				totalLines++;
				fileContents.append(line);
				// Each line gets the platform line separator appended, so a last line without a
				// newline comes back with one, and "\r\n" files read on Unix come back with "\n".
				fileContents.append(System.getProperty("line.separator"));
			}
		} catch (final FileNotFoundException ex) {
			final String errorInfo = "Can't find file '" + fileName2 + "'.";
			// Every open or read failure returns null, so callers cannot tell a missing file from
			// a read error.
			return null;
		} catch (final IOException ex) {
			final String errorInfo = "Problem reading file '" + fileName2 + "'.";
			return null;
		} catch (final Exception ex) {
			final String errorInfo = "Problem reading file '" + fileName2 + "'.";
			return null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (final IOException ex) {
				final String errorInfo = "Unknown problem reading file '"
						+ fileName2 + "'.";
				// A failure while closing also returns null, discarding contents already read.
				return null;
			}
		}
		return fileContents.toString();
	}

	/**
	 * Write a string to a file, overwriting the existing file.
	 * @param fileContents A StringBuilder containing the entire contents of the file.
	 * @param fileName The filename of the file to write.
	 * @return True if successful, False otherwise.
	 */
	private boolean writeFile(final StringBuilder fileContents,
			final String fileName) {
		BufferedWriter file;
		try {
			// FileWriter truncates an existing file, so the old contents are gone even if the
			// write then fails.
			file = new BufferedWriter(new FileWriter(fileName));
			file.write(fileContents.toString());
			file.close();
		} catch (IOException ex) {
			final String errorInfo = "Problem writing to file '" + fileName
					+ "': " + ex.getMessage();
			return false;
		}
		return true;
	}
}
