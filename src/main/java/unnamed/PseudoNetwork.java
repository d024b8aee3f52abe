package unnamed;

/**
 * Marks objects that stand for a network or group without one on the bus; they are not saved.
 */
public interface PseudoNetwork
{
}
