package unnamed;

/**
 * Base of the port status holders; a holder can be cloned.
 */
public abstract class BaseSerialStatus implements Cloneable
{
}
