/*
 * A PendingCommand built with a null argument and an empty command string.
 */
package unnamed;

/**
 * A command with no text, used to let the PCI settle while the network opens: it is not
 * forced through, so nothing reaches the interface.
 */
public final class NoOpPacket extends PendingCommand
{
	public NoOpPacket ()
	{
		super (null);
		command = "";
	}
}
