/*
 * A CommandArgumentException subtype carrying an optional message and nothing more.
 */
package unnamed;

public class BooleanParseException extends CommandArgumentException
{
    public BooleanParseException()
    {
        super();
    }

    public BooleanParseException(String message)
    {
        super(message);
    }
}
