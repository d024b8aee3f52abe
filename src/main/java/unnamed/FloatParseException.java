/*
 * A CommandArgumentException subtype that only passes its message on to the superclass.
 */
package unnamed;

public class FloatParseException extends CommandArgumentException
{
    public FloatParseException(String message)
    {
        super(message);
    }
}
