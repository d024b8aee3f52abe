/*
 * A string Parameter whose reads and writes pass access checks and notify the optional handler:
 * reads call start, writes call stop.
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;

public final class StringParameter extends Parameter
{
  public String value;

  /**
   * Returns the field with no access check or handler call.
   */
  private String getValue()
  {
    return value;
  }

  public StringParameter(String n, String d, int readAccess, int writeAccess, ParameterMethod h, String v)
  {
    super(n, d, readAccess, writeAccess, h);
    value = v;
  }

  @Override
  public final void setValue(String s, int index)
    throws ParameterException
  {
    checkWriteAccess(index);
    value = s;
    if(handler != null)
      handler.stop();
  }

  @Override
  public final String getValue(int index)
    throws ParameterException
  {
    checkReadAccess(index);
    if(handler != null) { handler.start(); }
    return value;
  }
}
