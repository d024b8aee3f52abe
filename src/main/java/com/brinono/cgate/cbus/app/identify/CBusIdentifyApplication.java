/*
 * Identify application built on the lighting application. It reports the network's state as its
 * own and always asks the lighting code to create any numbered group that is missing.
 */
package com.brinono.cgate.cbus.app.identify;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;

import unnamed.ParsedArgs;

public class CBusIdentifyApplication extends CBusLightingApplication {

	public CBusIdentifyApplication(CBusNetwork network, int address, String name, String description) {
		super(network, address, name, description);
	}

	@Override
	public final int getState() {
		// Reports the network's current state.
		return network.getState();
	}

	@Override
	public final void handleAddress(String addr, ParsedArgs groups, boolean create, String initial)
		throws AddressParseException {

		// With a null initial level, a missing numbered address always gets a plain group, never
		// an area or a phantom.
		super.handleAddress(addr, groups, true, null); // Force auto-create
	}
}
