/*
 * One measurement record of a channel. getValue joins its two coarse bytes into one number, and
 * toString gives the fields in event order.
 */
package com.brinono.cgate.cbus.app.measurement;

/**
 * One measurement record of a channel. The value is coarse_maximum as the high byte and
 * coarse_minimum as the low byte.
 */
public class Measurement {
	public int delta;
	public int unknown;
	public int coarseMaximum;
	public int coarseMinimum;
	public int sourceUnit;

	public Measurement(int delta, int unknown, int coarseMaximum, int coarseMinimum, int sourceUnit) {
		this.delta = delta;
		this.unknown = unknown;
		this.coarseMaximum = coarseMaximum;
		this.coarseMinimum = coarseMinimum;
		this.sourceUnit = sourceUnit;
	}

	public final int getValue() {
		// For example, coarseMaximum 1 and coarseMinimum 44 give 1*256+44 = 300.
		return coarseMaximum * 256 + coarseMinimum;
	}

	/**
	 * "value,unknown,delta,sourceUnit", in the order of the data event.
	 */
	@Override
	public String toString() {
		return Integer.toString(getValue()) + "," + Integer.toString(unknown) + "," + Integer.toString(delta) + "," + Integer.toString(sourceUnit);
	}
}
