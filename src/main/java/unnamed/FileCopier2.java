/*
 * Copies one file's bytes into another through a 10000-byte buffer. It reads while the input
 * stream reports bytes available and writes out exactly the count each read returns.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileCopier2 {

    public static void copyFile(File in, File out) throws IOException {

        byte[] b = new byte[10000];

        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);

        while (fis.available() > 0)
        {
            int readBytes;
            // A read that returns 0 or -1 writes nothing.
            if ((readBytes = fis.read(b, 0, b.length)) > 0)
                fos.write(b, 0, readBytes);
        }

        fis.close();
        fos.close();

    }


}
