package unnamed;

/**
 * Pending command holding a fixed, locked and closed command string.
 */
public final class DefaultSettings extends PendingCommand {
    public DefaultSettings() {
        super(null);
        // The command is fixed here, and no constructor argument can change it.
        this.locked = true;
        this.closed = true;
        this.command = "@A3420005A3300011";
    }
}
