/*
 * Network-level failure built on IGSysException. It is made either from a plain message or from
 * event and response codes and messages, optionally tied to a TagNode.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;

import unnamed.TagNode;

public class CBusNetworkException extends IGSysException
{
  private static final long serialVersionUID = -3929103754372400681L;

  /**
   * The no-argument form gives the fixed message "Network Exception".
   */
  public CBusNetworkException()
  {
    super("Network Exception");
  }

  public CBusNetworkException(String msg)
  {
    super(msg);
  }

  public CBusNetworkException(int eventCode, String eventMessage, int responseCode,
                              String responseMessage)
  {
    // Without a node, the four-code form passes null as the TagNode.
    super(null, eventCode, eventMessage, responseCode, responseMessage);
  }

  public CBusNetworkException(TagNode tagNode, int eventCode, String eventMessage,
                              int responseCode, String responseMessage)
  {
    super(tagNode, eventCode, eventMessage, responseCode, responseMessage);
  }

}
