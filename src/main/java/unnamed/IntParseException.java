/*
 * A CommandArgumentException subtype that only passes its message on, so callers can catch this
 * case on its own.
 */
package unnamed;

public class IntParseException extends CommandArgumentException
{
    public IntParseException(String message)
    {
        super(message);
    }
}
