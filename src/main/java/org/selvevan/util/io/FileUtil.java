package org.selvevan.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Utility methods for I/O related activities.
 */
public class FileUtil
{
    /*----------------------------------------------------------------------*\
                                Constructor
    \*----------------------------------------------------------------------*/

    private FileUtil()
    {
        // Non-instantiable.
    }

    /*----------------------------------------------------------------------*\
                             Public Methods
    \*----------------------------------------------------------------------*/

    /**
     * Determine whether the given path is absolute or not.
     *
     * @param path  the path
     *
     * @return <b>true</b>if the specified path looks like an absolute path,
     *         judged by the platform's file separator ("/" or "\")
     *
     * @throws IOException can't figure out platform
     */
    public static boolean isAbsolutePath (String path)
        throws IOException
    {
        boolean           absolute;
        String            fileSep = System.getProperty ("file.separator");

        // Decides by the running platform's separator, not by the form of the path. On "/" systems
        // "C:\x" is not absolute; on "\" systems only a drive form such as "C:\dir" is, so "\dir"
        // returns false.
        if (fileSep.equals ("/"))
            absolute = path.startsWith ("/");

        else if (fileSep.equals ("\\"))
            absolute = ((path.length () >= 3) &&
                        Character.isLetter (path.charAt (0)) &&
                        (path.charAt (1) == ':') &&
                        (path.charAt (2) == '\\'));

        else
            throw new IOException ("Can't determine operating system from " +
                                   "file separator \"" + fileSep + "\"");

        return absolute;
    }

    /**
     * Copy the contents of an input stream to an output stream.
     *
     * @param in   input stream
     * @param out  output stream
     *
     * @return the number of bytes read/written
     *
     * @throws IOException I/O error on input or write failure
     */
    public static int copyStream (InputStream in,
                                  OutputStream out)
        throws IOException
    {
        // -1 selects the default sizes of BufferedInputStream and BufferedOutputStream.
        return copyStream (in, out, -1);
    }

    /**
     * Copy the contents of an input stream to an output stream.
     *
     * @param in          input stream
     * @param out         output stream
     * @param bufferSize  size of buffer for copy operation
     *
     * @return the number of bytes read/written
     *
     * @throws IOException I/O error on input or write failure
     */
    public static int copyStream (InputStream in,
                                  OutputStream out,
                                  int bufferSize)
        throws IOException
    {
        int count = 0;
        int c;

        // A stream that is already buffered is used as given, and bufferSize is ignored for it.
        if (! (in instanceof BufferedInputStream))
        {
            // A zero or negative size falls back to the default constructor, so it never reaches
            // BufferedInputStream's check that size is greater than 0.
            if (bufferSize > 0)
                in = new BufferedInputStream (in, bufferSize);
            else
                in = new BufferedInputStream (in);
        }

        if (! (out instanceof BufferedOutputStream))
        {
            if (bufferSize > 0)
                out = new BufferedOutputStream (out, bufferSize);
            else
                out = new BufferedOutputStream (out);
        }

        // Copies one byte per call; the buffering keeps each call from reaching the underlying
        // stream.
        while ((c = in.read ()) != -1)
        {
            out.write (c);
            count++;
        }

        // Flush is required because the wrapper may still hold bytes. Neither stream is closed;
        // that is left to the caller.
        out.flush ();

        return count;
    }

    /**
     * Copy the contents of one file to another.
     *
     * @param source  the source file
     * @param target  the target file or directory
     *
     * @return the number of bytes copied
     *
     * @throws IOException I/O error
     */
    public static int copyFile (File source,
                                File target)
        throws IOException
    {
        int count = 0;

        // A directory target takes the source's name, so copying "a/b.txt" into "dir" writes
        // "dir/b.txt". An existing target file is overwritten.
        if (target.isDirectory ())
            target = new File (target, source.getName ());

        InputStream  in  = null;
        OutputStream out = null;

        try
        {
            in    = new FileInputStream (source);
            out   = new FileOutputStream (target);
            count = copyStream (in, out);
        }

        finally
        {
            // The finally block closes the streams even when the copy throws.
            if (in != null)
                in.close ();

            if (out != null)
                out.close ();
        }

        return count;
    }

    /**
     * Copy the contents of one character-oriented file to another, using
     * a specified character set for the input and the output, overriding
     * the default character set.
     *
     * @param source    the source file
     * @param srcCharSet  the character set name for characters in the
     *                    source file, or null to use the default
     * @param target    the target file or directory
     * @param dstCharSet  the character set name for characters in the
     *                    target file, or null to use the default
     *
     * @return the number of characters copied
     *
     * @throws IOException I/O error
     */
    public static int copyFileWithEncoding (File   source,
                                            String srcCharSet,
                                            File   target,
                                            String dstCharSet)
        throws IOException
    {
        if (target.isDirectory ())
            target = new File (target, source.getName ());

        // A null charset name selects the platform default through FileReader or FileWriter.
        Reader reader = (srcCharSet != null)
                      ? new InputStreamReader (new FileInputStream (source),
                                               srcCharSet)
                      : new FileReader (source);

        Writer writer = (dstCharSet != null)
                      ? new OutputStreamWriter (new FileOutputStream (target),
                                                dstCharSet)
                      : new FileWriter (target);

        // Counts characters, not bytes: "é" read as UTF-8 counts 1.
        int count = copyCharacters (reader, writer);
        reader.close ();
        writer.close ();

        return count;
    }

    /**
     * Get the default character set name.
     *
     * @return the default character set
     */
    public static String getDefaultEncoding ()
    {
        return Charset.defaultCharset ().name ();
    }

    /**
     * Get the extension of a file, without the leading "dot".
     *
     * @param file  the file
     *
     * @return the extension, or null if the file doesn't have an extension
     */
    public static String getExtension (File file)
    {
        return getExtension (file.getName ());
    }

    /**
     * Get the extension of a file, without the leading "dot".
     *
     * @param path  file name (path allowed)
     *
     * @return the extension, or null if the file doesn't have an extension
     */
    public static String getExtension (String path)
    {
        String ext = null;
        // Only the last dot counts: "a.tar.gz" gives "gz". "name" and "name." give null, and
        // ".profile" gives "profile".
        int    i   = path.lastIndexOf ('.');

        if ((i != -1) && (i != path.length () - 1) &&
            (i > path.lastIndexOf (System.getProperty ("file.separator"))))
            ext = path.substring (i + 1);

        return ext;
    }

    /**
     * Get the pathname of a file, without the trailing extension, if
     * any.
     *
     * @param file  the file
     *
     * @return the path, without the extension
     */
    public static String getPathWithoutExtension (File file)
    {
        return stripExtension (file.getAbsolutePath ());
    }

    /**
     * Strip the extension of a file, returning the file's path without
     * the extension.
     *
     * @param path  file name (path allowed)
     *
     * @return the result
     */
    public static String stripExtension (String path)
    {
        // Removes from the last dot of the file name onward: "a.tar.gz" becomes "a.tar" and "name."
        // becomes "name". A file name with no dot is returned unchanged, even in a dotted directory.
        int i = path.lastIndexOf ('.');

        if ((i != -1) && (i > path.lastIndexOf (System.getProperty ("file.separator"))))
            path = path.substring (0, i);

        return path;
    }

    /**
     * Get the parent directory of a file, without the trailing file name.
     *
     * @param path  file name
     *
     * @return the parent path
     */
    public static String getParentDirectory (String path)
    {
        return getParentDirectory (new File (path));
    }

    /**
     * Get the parent directory of a file, without the trailing file name.
     *
     * @param file  the file
     *
     * @return the parent path
     */
    public static String getParentDirectory (File file)
    {
        String path = file.getAbsolutePath ();

        // An absolute path always contains a separator: "/a/b/f.txt" gives "/a/b", and "/f.txt"
        // gives "".
        return path.substring (0, path.lastIndexOf (System.getProperty
                                                        ("file.separator")));
    }

    /**
     * Get the basic file name of a file as denoted by a path, that is,
     * without any leading path information.
     *
     * @param path  file name
     *
     * @return the file's final path component
     */
    public static String getFileName (String path)
    {
        // Only the platform separator is recognized, so on "/" systems "a\b" is returned whole.
        int i = path.lastIndexOf (System.getProperty ("file.separator"));

        if (i == -1)
            return path;

        else
            return path.substring (i + 1);
    }

    /**
     * Get the basic file name of a file.
     *
     * @param file  the file
     *
     * @return the file's name
     */
    public static String getFileName (File file)
    {
        // File.getName holds no separator, so the name comes back unchanged.
        return getFileName (file.getName ());
    }

    /**
     * Copy the characters in a Reader to a Writer.
     *
     * @param reader      the Reader
     * @param writer      the Writer
     * @param bufferSize  the buffer size to use, or -1 for the default
     *
     * @return the number of characters copied
     */
    public static int copyCharacters (Reader reader,
                                      Writer writer,
                                      int    bufferSize)
        throws IOException
    {
        // As in copyStream, readers and writers that are already buffered are kept, and a
        // non-positive size selects the default.
        if (! (reader instanceof BufferedReader))
        {
            if (bufferSize > 0)
                reader = new BufferedReader (reader, bufferSize);
            else
                reader = new BufferedReader (reader);
        }

        if (! (writer instanceof BufferedWriter))
        {
            if (bufferSize > 0)
                writer = new BufferedWriter (writer, bufferSize);
            else
                writer = new BufferedWriter (writer);
        }

        int ch;
        int count = 0;

        while ((ch = reader.read ()) != -1)
        {
            writer.write (ch);
            ++count;
        }

        // Flushes but does not close; closing is left to the caller.
        writer.flush ();

        return count;
    }

    /**
     * Copy the characters in a Reader to a Writer.
     *
     * @param reader  the Reader
     * @param writer  the Writer
     *
     * @return the number of characters copied
     */
    public static int copyCharacters (Reader reader,
                                      Writer writer)
        throws IOException
    {
        return copyCharacters (reader, writer, -1);
    }
}
