/*
 * Holds one channel of a measurement device. It records incoming readings, keeps the latest one
 * for its Data tag, and reports each reading both to the event bus and to the log. Its state
 * follows the owning device.
 */
package com.brinono.cgate.cbus.app.measurement;

import unnamed.ApplicationHandler2;
import unnamed.CBusObject2;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class Channel extends CBusObject2 {
	public MeasurementDevice device = null;

	public int address;

	public Measurement lastMeasurement = null;

	/* Tag data */
	public StringParameter dataTag;

 	/* Constructor */
	public Channel(MeasurementDevice device, int address) {
		/* Create tags */
		dataTag = new StringParameter("Data", "Most recent measurement data for this channel",
			2, 8,
			new ParameterMethod() {
				@Override 
				public final void start() {
					Measurement last;
					if ((last = lastMeasurement) != null) {					
						dataTag.value = last.toString();
					} else {
						// Placeholder reported before any measurement arrives.
						dataTag.value = "0,0,0,-1";	
					}
				}
			}, "");
		/* Add tags to parameter list */
		parameters.addParameter(dataTag);
		/* Save channel device. */
		this.device = device;
		/* Set this object's scope name. */
		settings.setNumericName(address, device, false);
	}

	@Override
	public final int getState() {
		MeasurementDevice device;
		if ((device = this.device) != null) {
			return device.getState();
		} else {
			// Without a device the channel reports state 4, the same value the application's
			// close() sets.
			return 4;
		}
	}

	/* Event handlers **********************************************************/

	/**
	 * Stores the measurement, broadcasts it and logs it.
	 */
	public final void recordMeasurement(ApplicationHandler2 sourceNetwork, int delta, 
		int unknown, int coarse_maximum, int coarse_minimum, int sourceUnit, 
		CommandContext2 commandContext) {
		String description = null;
		String truth = "data";
		Measurement measurement = new Measurement(delta, unknown, coarse_maximum, coarse_minimum, sourceUnit);
		// Example: value 20, unknown 3 and delta 5 give '20 3 5'.
		String value = Integer.toString(measurement.getValue()) + " " + Integer.toString(unknown) + " " + Integer.toString(delta);

		lastMeasurement = measurement;	

		EventBus.broadcastEntry(true, sourceNetwork.getShortName(), truth, settings, value,
			sourceUnit, commandContext);	
		// This also appends a space to truth; it runs after the broadcast, so the broadcast still
		// received 'data'.
		description = truth += " ";
		description += value;
		description += " sourceUnit=" + Integer.toString(sourceUnit);
		if (commandContext != null) {
			description += commandContext.toLogString();
		}
		// Example log text: '[net] data 20 3 5 sourceUnit=12', followed by the context's log
		// string.
		Log.logEvent(8, 702, settings, "[" + sourceNetwork.getShortName() + "] " + description);
	}
}
