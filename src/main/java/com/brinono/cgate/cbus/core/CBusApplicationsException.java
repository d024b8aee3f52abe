/*
 * Checked exception for failures involving applications. The no-argument form uses the class name
 * as its message, and the other forms pass their message and cause straight to Exception.
 */
package com.brinono.cgate.cbus.core;

public class CBusApplicationsException extends Exception
{
  private static final long serialVersionUID = -8037447694171480310L;

  public CBusApplicationsException()
  {
    super("CBusApplicationsException");
  }

  public CBusApplicationsException(String msg)
  {
    super(msg);
  }

  public CBusApplicationsException(String msg, Throwable t)
  {
    super(msg, t);
  }

  public CBusApplicationsException(Throwable t)
  {
    super(t);
  }
}
