/*
 * Checked exception carrying an optional message, with no state of its own.
 */
package unnamed;

public class CommandArgumentException extends Exception
{
    public CommandArgumentException()
    {
        super();
    }

    public CommandArgumentException(String message)
    {
        super(message);
    }
}
