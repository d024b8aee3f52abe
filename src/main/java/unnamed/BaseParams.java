package unnamed;

/**
 * Base of the port parameter holders; a holder can be cloned.
 */
public abstract class BaseParams implements Cloneable
{
}
