package javax.comm;

/**
 * Stands in for javax.comm's UnsupportedCommOperationException (not served by any registry):
 * the port refused a setting.
 */
public class UnsupportedCommOperationException extends Exception
{
    /**
     * This stub lacks the no-argument constructor that javax.comm's exception also offers.
     */
    public UnsupportedCommOperationException(String message)
    {
        super(message);
    }
}
