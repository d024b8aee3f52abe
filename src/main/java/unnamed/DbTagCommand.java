/*
 * Adds nothing to RecallCommand; its behavior is entirely inherited.
 */
package unnamed;

public final class DbTagCommand extends RecallCommand
{
}
