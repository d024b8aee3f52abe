/*
 * Holds a chain of packet commands from head2 to tail2, joined through each command's parent
 * field, and wakes waiting threads after an append.
 */
package unnamed;

public final class CommandChain extends CommandQueue {

    public PacketCommand head2;

    public PacketCommand tail2;

    private synchronized void append2(PacketCommand command) {

        if (tail2 == null)
        {
            head2 = command;
            tail2 = command;
        }
        else
        {
            // A command related to the current tail is dropped, and no waiter is notified.
            if (tail2.isRelated(command))
                return;
            tail2.parent = command;
            command.parent = null;
            tail2 = command;
        }

        notifyAll();
    }

}
