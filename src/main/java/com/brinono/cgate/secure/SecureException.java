/*
 * A checked exception with four constructors: a default message, a message, a message with a
 * cause, or a cause alone.
 */
package com.brinono.cgate.secure;

public class SecureException extends Exception {
	private static final long serialVersionUID = 1762011432393628004L;

	public SecureException() { super("Secure exception"); }
	public SecureException(String s) { super(s); }
	public SecureException(String s, Throwable t) { super(s, t); }
	public SecureException(Throwable t) { super(t); }
}
