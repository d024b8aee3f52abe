package unnamed;

import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>A FileWriter that appends to an existing file.
 *
 */
 
public final class CountingFileWriter extends FileWriter
{
	public int charCount;
	
	public int lineCount;

	/**
	 * Opens in append mode, so existing file contents are kept. The constructor is private, so
	 * instances come only from this class.
	 */
	private CountingFileWriter(String fname, int maxFileSizeKb) throws IOException
	{
		super(fname, true);
	}

	/** Writes a string to the file.
		@param valString the string to be written to the file
		*/
	@Override
	public final void write(String valString) throws IOException
	{	
		super.write(valString);
	}
};
