package unnamed;

import com.brinono.cgate.file.ControlledFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A file whose contents can be hashed.
 */
public final class HashedFile
{
    /**
     * The underlying file object.
     */
    public File file;

    /**
     * The pathname of the file.
     */
    private String path = null;

    /**
     * Constructor.
     *
     * @param filename Filename for the file.
     * @throws ControlledFileException Bad filename
     */
    public HashedFile(String filename) throws ControlledFileException
    {
        setPath(filename);
    }

    /**
     * Set the pathname.
     *
     * @param filename Filename for the file.
     * @throws ControlledFileException Bad filename
     */
    private void setPath(String filename) throws ControlledFileException
    {
        path = filename;
        if (isIllegalPath(filename))
            throw new ControlledFileException("Illegal path element in filename "
                    + filename);
        // The name is resolved under file.base, which defaults to the current directory.
        File d = new File(ConfigProperties.getParameter("file.base", "."));
        file = new File(d, filename);
    }

    /**
     * Check pathname validity.
     *
     * @param filename Pathname to check.
     * @return True if the pathname is not valid.
     * @throws ControlledFileException Error concerning pathname.
     */
    private static boolean isIllegalPath(String filename)
            throws ControlledFileException
    {
        if (filename == null)
            throw new ControlledFileException("Missing filename");

        // Names are refused if they start with '/', '\' or '~', or contain ".." or ':' anywhere.
        // For example, "a/../b", "a..b" and "C:x" are refused, while "a/b.txt" passes.
        if (filename.startsWith("/") || filename.startsWith("\\")
                || filename.startsWith("~")
                || filename.indexOf("..") >= 0
                || filename.indexOf(":") >= 0)
            return true;

        return false;
    }

    /**
     * Check whether the file is supposed to exist.
     * Note that this doesn't ensure that the file really is there
     * when the time comes to use it.
     *
     * @return true if the filename exist.
     */
    private boolean exists()
    {
        try {
            if (file == null)
                return false;
            // isFile is false both for directories and for missing files.
            return file.isFile();
        } catch (Exception e) {
            // Catch all types of Exception, including run-time Exceptions
            return false;
        }
    }

    /**
     * Return the underlying file.
     *
     * @return The underlying file.
     */
    public final File getFile()
    {
        return file;
    }

    /**
     * Read the file and obtain a hash from its contents.
     *
     * @return The MD5 hash of the file contents.
     * @throws ControlledFileException Error building hash
     */
    public final String getMd5Hash() throws ControlledFileException
    {
        // The file can still vanish before it is opened, and that case lands in the catch below.
        if (!exists())
            throw new ControlledFileException("Can not find file " + path);
        InputStream in = null;
        MessageDigest md = null;
        try {
            in = new FileInputStream(file);
            md = MessageDigest.getInstance("MD5");

            int n = 0;
            byte[] buffer = new byte[10000];
            // On a non-empty buffer, read returns at least one byte or -1, so the loop ends only
            // at end of file.
            while ((n = in.read(buffer)) > 0)
                md.update(buffer, 0, n);

            byte[] hval = md.digest();
            in.close();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < hval.length; ++i)
            {
                // The mask gives 0 to 255, and padding keeps two digits per byte. For example,
                // 0x0A becomes "0a", so a 16-byte MD5 digest gives 32 lowercase hex characters.
                int b = hval[i] & 0xFF;
                if (b < 0x10)
                    hex.append('0');
                hex.append(Integer.toString(b, 16));
            }
            return hex.toString();
        }
        catch (Exception ex)
        {
            // Catch all types of Exception, including run-time Exceptions
            throw new ControlledFileException("Hash calculation error (" +
                    ex.getMessage() + ")");
        }
    }

}
