/*
 * Represents one channel of a general input unit. It holds the last raw value polled for that
 * channel and exposes it as the RawValue parameter, which ranges from -1 to 255. The channel's
 * address is its zero-based index plus one, and its state follows the parent unit.
 */
package com.brinono.cgate.cbus.dev;

import unnamed.ParameterMethod;
import unnamed.IntegerParameter;
import unnamed.CBusObject;

public class GIUChannel extends CBusObject {
	
	public CBusGeneralInputUnit unit;
	
	public int lastRawValue = -1;
	
	public int channelIndex;
	
	public IntegerParameter rawValueProperty = new IntegerParameter(
		"RawValue",
		"The last raw value polled from the unit",
		2,
		8,
		new ParameterMethod() {
			@Override
			public void start() {
				rawValueProperty.value = lastRawValue;
			}
		},
		0,
		-1,
		255);
		
		
	public GIUChannel(CBusGeneralInputUnit parentUnit, int channelIndex) {
		parameters.addParameter(rawValueProperty);
		unit = parentUnit;
		// Channel index 0 becomes address 1, the same slot that is passed to settings.attach.
		this.address = channelIndex + 1;
		this.settings.attach(channelIndex + 1, parentUnit, true);
	}
	
	@Override
	public final int getState() {
		// Returns state 4 when there is no parent unit.
		return (unit != null) ? unit.getState() : 4;
	}
	
	/**
	 * Stores the polled raw value that RawValue reports and leaves the channel address unchanged.
	 */
	public final void setAddress(int rawValue) {
		lastRawValue = rawValue;
	}
}
