/*
 * A PendingCommand that turns on hashStrict for every instance.
 */
package unnamed;

public class SelectableObject extends PendingCommand
{
    public SelectableObject(final CommandContext2 source) {
        super(source);
        hashStrict = true;
    }
}
