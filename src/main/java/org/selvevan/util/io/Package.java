package org.selvevan.util.io;

/**
 * Package definitions for the I/O utilities. This
 * class is never instantiated.
 */
public final class Package
{
    /*----------------------------------------------------------------------*\
                                Constructor
    \*----------------------------------------------------------------------*/

    private Package ()
    {
        // Non-instantiable.
    }

    /*----------------------------------------------------------------------*\
                               Public Constants
    \*----------------------------------------------------------------------*/

    /**
     * Name of the resource bundle for this package.
     */
    public static final String bundleName = "org.selvevan.util.io.Bundle";
}
