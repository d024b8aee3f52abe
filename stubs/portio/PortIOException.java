package portio;

import java.io.IOException;

/**
 * Stand-in for the port I/O library's exception (not served by any registry):
 * an IOException raised by the port layer.
 */
public class PortIOException extends IOException
{
    public PortIOException(String message)
    {
        super(message);
    }
}
