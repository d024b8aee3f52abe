package unnamed;

/**
 * A class to hold the parameters of a serial port.
 */
public final class SerialPortParams extends BaseParams implements Cloneable {
	/**
	 * Static final integer constants for no parity.
	 */
	public static final int PARITY_NONE = 0;
	/**
	 * Static final integer constants for odd parity.
	 */
	public static final int PARITY_ODD = 1;
	/**
	 * Static final integer constants for even parity.
	 */
	public static final int PARITY_EVEN = 2;
	/**
	 * Static final integer constants for mark parity.
	 */
	public static final int PARITY_MARK = 3;
	/**
	 * Static final integer constants for space parity.
	 */
	public static final int PARITY_SPACE = 4;

	/**
	 * Constant for no flow control.
	 */
	public static final int FLOW_NONE = 0;

	/**
	 * Constant for RTS/CTS input flow control.
	 */
	public static final int FLOW_RTS_CTS_IN = 1;

	/**
	 * Constant for RTS/CTS output flow control.
	 */
	public static final int FLOW_RTS_CTS_OUT = 2;

	/**
	 * Constant for XON/XOFF input flow control.
	 */
	public static final int FLOW_XON_XOFF_IN = 4;

	/**
	 * Constant for XON/XOFF output flow control.
	 */
	public static final int FLOW_XON_XOFF_OUT = 8;

	/**
	 * Constant for DSR/DTR input flow control.
	 */
	public static final int FLOW_DSR_DTR_IN = 16;

	/**
	 * Constant for DSR/DTR output flow control.
	 */
	public static final int FLOW_DSR_DTR_OUT = 32;

	/**
	 * Flow control flag with the value 64.
	 */
	public static final int FLOW_BIT_64 = 64;
	/**
	 * The output baud rate.
	 */
	public int outputBaud = 9600;

	/**
	 * The input baud rate.
	 */
	public int inputBaud = 9600;

	/**
	 * Data bits.
	 */
	public int dataBits = 8;

	/**
	 * Parity.
	 */
	public int parity = PARITY_NONE;

	/**
	 * Framing (stop) bits.
	 */
	public double stopBits = 1;

	/**
	 * Output flow control.
	 */
	public int outputFlowControl;

	/**
	 * Input flow control.
	 */
	public int inputFlowControl = FLOW_NONE;

	/**
	 * Byte that starts input flow.
	 */
	public byte flowStartChar;

	/**
	 * Byte that stops input flow.
	 */
	public byte flowStopChar;

	/**
	 * Whether carrier sense is enabled.
	 */
	public boolean carrierSense;

	/**
	 * Whether we catch parity errors.
	 */
	public boolean catchParityErrors;

	/**
	 * Whether we catch framing errors.
	 */
	public boolean catchFramingErrors;

	/**
	 * Whether we catch overrun errors.
	 */
	public boolean catchOverrunErrors;

	/**
	 * Whether we catch break errors.
	 */
	public boolean catchBreaks;

	/**
	 * Whether to enable the receiver.
	 */
	public boolean receiverEnabled;

	/**
	 * Whether to enable the loopback device.
	 */
	public boolean loopbackEnabled;

	/**
	 * Set the default Parameters.
	 */
	public SerialPortParams() {
		// The flow-control fields hold FLOW_* values. These are distinct bits, so they can be
		// combined, for example FLOW_RTS_CTS_IN | FLOW_RTS_CTS_OUT = 3. FLOW_NONE (0) means no
		// bits are set.
		outputFlowControl = FLOW_NONE;
		// 17 and 19 are the ASCII XON (DC1) and XOFF (DC3) codes, used as the start and stop bytes
		// for XON/XOFF flow control.
		flowStartChar = 17;
		flowStopChar = 19;
		carrierSense = false;
		catchFramingErrors = false;
		catchParityErrors = false;
		catchBreaks = false;
		catchOverrunErrors = false;
		receiverEnabled = true;
		loopbackEnabled = false;
	}

	/**
	 * Output the parameters as a string.
	 *
	 * @return the string containing the parameters.
	 */
	public final String toString() {
		// Parity and flow control are printed as raw integers, not names. The flow start and stop
		// bytes are printed as numbers because they are bytes.
		return (
			new StringBuffer(
				"Input Baud=").append(inputBaud).append(
					", Output Baud=").append(outputBaud).append(
						", Character Size=").append(dataBits).append(
							", Parity=").append(parity).append(
								", Framing Bits=").append(stopBits).append(
									", Output Flow Control=").append(outputFlowControl).append(
										", Input Flow Control=").append(inputFlowControl).append(
											", Flow Start=").append(flowStartChar).append(
												", Flow Stop=").append(flowStopChar).append(
													", Carrier Sense=").append(carrierSense ? "On" : "Off").append(
														", Catch Errors: Parity=").append(catchParityErrors ? "On" : "Off").append(
															", Framing=").append(catchFramingErrors ? "On" : "Off").append(
																", Overrun=").append(catchOverrunErrors ? "On" : "Off").append(
																	", Catch Breaks=").append(catchBreaks ? "On" : "Off").append(
																		", Receiver=").append(receiverEnabled ? "On" : "Off").append(
																			", Loopback=").append(loopbackEnabled ? "On" : "Off")).toString();
	}

	/**
	 * Return a clone of this objects.
	 *
	 * @return a clone of this object.
	 */
	public final Object clone() {
		try {
			// Object.clone copies the fields, and every field declared in this class is a
			// primitive, so the copy shares no state from this class. On failure, null is returned
			// after printing the exception.
			return super.clone();
		} catch (CloneNotSupportedException exception) {
			System.out.println(new StringBuffer("SerialPortParams: ").append(exception).toString());
			return null;
		}
	}
}
