/*
 * Subclass of CBusNetworkException for the MMI incomplete case, so handlers that catch
 * CBusNetworkException also catch it. Each constructor forwards to the matching parent
 * constructor, and the no-argument form uses "MMI Incomplete" as its message.
 */
package com.brinono.cgate.cbus.core;

import unnamed.TagNode;

public class MMIIncompleteException extends CBusNetworkException
{
  private static final long serialVersionUID = 5893782143356686745L;

  public MMIIncompleteException()
  {
    super("MMI Incomplete");
  }

  public MMIIncompleteException(String msg)
  {
    super(msg);
  }

  public MMIIncompleteException(int eventCode, String eventMessage, int responseCode,
                                String responseMessage)
  {
    super(eventCode, eventMessage, responseCode, responseMessage);
  }

  public MMIIncompleteException(TagNode tagNode, int eventCode, String eventMessage,
                                int responseCode, String responseMessage)
  {
    super(tagNode, eventCode, eventMessage, responseCode, responseMessage);
  }

}
