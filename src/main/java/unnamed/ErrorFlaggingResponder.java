/*
 * Wraps a CommandSession, forwarding every response while remembering whether any carried a 400 to
 * 599 code.
 */
package unnamed;

/**
 Decorated responder to flag if a particular operation had an error response
*/
public final class ErrorFlaggingResponder
extends CommandSession
{
  public boolean errorSeen = false;

  public ErrorFlaggingResponder(CommandSession c)
  { super (c); }

  public final boolean hasError()
  { return errorSeen; }

  public final String getLabel()
  { return lastLine; }

  @Override
  public final void sendResponse(int code, String message)
  {
    super.sendResponse(code, message);
    boolean errCode = code >= 400 && code < 600;
    // The flag is sticky: a later 200 does not clear an earlier 401.
    errorSeen |= errCode;
  }

  @Override
  public final void sendResponseFor(int code, TagNode t, String message)
  {
    super.sendResponseFor(code, t, message);
    boolean errCode = code >= 400 && code < 600;
    errorSeen |= errCode;
  }
}
