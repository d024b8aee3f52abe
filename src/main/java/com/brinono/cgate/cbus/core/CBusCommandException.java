/*
 * Command failure that carries event and response codes and messages in fields of IGSysException.
 * The four-argument form uses the response message as the exception text.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;

public class CBusCommandException extends IGSysException
{
  private static final long serialVersionUID = 714398889205765992L;

  public CBusCommandException(int eventCode, String eventMessage, int responseCode,
                              String responseMessage)
  {
    super(responseMessage);
    this.eventCode = eventCode;
    this.eventMessage = eventMessage;
    this.responseCode = responseCode;
    this.responseMessage = responseMessage;
  }

  /**
   * The message-only form copies the text into both the event message and the response message,
   * and sets neither code here.
   */
  public CBusCommandException(String errorMessage)
  {
    super(errorMessage);
    eventMessage = errorMessage;
    responseMessage = errorMessage;
  }

}
