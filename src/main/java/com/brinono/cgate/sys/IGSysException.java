package com.brinono.cgate.sys;

import unnamed.Log;
import unnamed.TagNode;

/**
 * A C-Gate system exception carrying event and response codes and messages.
 */

public class IGSysException extends Exception {
	private static final long serialVersionUID = -5286276887061870735L;

	/**
	 * The Event Code.
	 */
	public int eventCode = 0;

	/**
	 * The response code.
	 */
	public int responseCode = 0;

	/**
	 * The event message.
	 */
	public String eventMessage;

	/**
	 * The response message.
	 */
	public String responseMessage;


	public TagNode sig;


	public IGSysException() { super("C-Gate System Exception"); }
	public IGSysException(String s) { super(s); }

	/**
	 * Creates an IGSysException with the given event code, event message, response code and response message.
	 */
	public IGSysException(
			int eventCode,
			String eventMessage,
			int responseCode,
			String responseMessage) {
		// This form leaves sig null.
		this(null, eventCode, eventMessage, responseCode, responseMessage);
	}


	/**
	 * Creates an IGSysException with the given signature, event code, event message, response code and response message.
	 */

	public IGSysException(
			TagNode sig,
			int eventCode,
			String eventMessage,
			int responseCode,
			String responseMessage) {
		// getMessage returns the event message.
		super(eventMessage);
		this.eventCode = eventCode;
		this.eventMessage = eventMessage;
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.sig = sig;
	}


	/**
	 * Logs the event of this exception.
	 */
	public final void report() {
		// Only the event code and event message are logged. The response code and response message
		// are left out.
		Log.logEvent(2, eventCode, sig, eventMessage);
	}
}
