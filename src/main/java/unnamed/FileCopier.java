/*
 * Copies one file to another through stream wrappers chosen by file-name suffix, matched without
 * regard to case. The source is unwrapped from zip or gzip, and the destination is wrapped in zip
 * or gzip. The same call can therefore compress, decompress or convert between the two formats.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Copies a file, reading a .zip (first entry) or .gz source compressed and writing a .zip (one
 * entry of the given name) or .gz destination compressed. Other names are copied as they are.
 */
public final class FileCopier {

    public static void copyFile(File in, File out, boolean append, String entryName) throws IOException {
        InputStream is = new FileInputStream(in);
        OutputStream os = null;
        try {
            if (hasSuffix(in, ".zip")) {
                ZipInputStream zis = new ZipInputStream(is);
                is = zis;
                // Only the first zip entry is read, since the stream then delivers that entry's
                // data; an archive with no entries is an error.
                if (zis.getNextEntry() == null)
                    throw new IOException("No entry in archive " + in.getName());
            }
            else if (hasSuffix(in, ".gz"))
                is = new GZIPInputStream(is);

            if (out.getParentFile() != null)
                out.getParentFile().mkdirs();
            // The append flag applies to the raw file, before any compression wrapper is added
            // over it.
            os = new FileOutputStream(out, append);
            if (hasSuffix(out, ".zip")) {
                ZipOutputStream zos = new ZipOutputStream(os);
                os = zos;
                // entryName is used only when the destination is a zip file.
                zos.putNextEntry(new ZipEntry(entryName));
            }
            else if (hasSuffix(out, ".gz"))
                os = new GZIPOutputStream(os);

            byte[] b = new byte[10000];
            int readBytes;
            // Bytes are copied in 10000-byte chunks until read returns 0 or -1.
            while ((readBytes = is.read(b)) > 0)
                os.write(b, 0, readBytes);
        }
        finally {
            // Closing the outermost wrappers finishes the zip entry or gzip trailer and also
            // closes the file streams beneath them.
            is.close();
            if (os != null)
                os.close();
        }
    }

    private static boolean hasSuffix(File f, String suffix) {
        return f.getName().toLowerCase().endsWith(suffix);
    }
}
