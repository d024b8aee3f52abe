package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Used by instances of the File class to list only xml type files.
 */
public final class XmlFileFilter implements FilenameFilter {
    /**
     * @see FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public final boolean accept(File dir, String name) {
        // Lowercasing makes the match case-insensitive, so "A.XML" is accepted as well.
        name = name.toLowerCase();
        return name.endsWith(".xml");
    }
}
