package javax.comm;

/**
 * Stands in for javax.comm's PortInUseException (not served by any registry): the port is
 * owned already.
 */
public class PortInUseException extends Exception
{
    /**
     * The owner goes only into the message, since this stub has no public currentOwner field as
     * javax.comm's exception has.
     */
    public PortInUseException(String owner)
    {
        super(owner);
    }
}
