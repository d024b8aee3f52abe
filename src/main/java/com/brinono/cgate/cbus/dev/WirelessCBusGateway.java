/*
 * Extends the wireless unit into a bridge to a far-side network, tracking a tunnel path and tunnel
 * flag bits read from unit parameters. setNetwork links a far-side CBusNetwork and points its PCI
 * address at this unit, and shutdown notifies that network and unlinks it. verifyConfig adds
 * loadTunnelPath to the inherited checks, filling tunnelFlags and tunnelPathValues, which
 * formatTunnelPath, getAddresses and copyAddresses then read. Commands are relayed through
 * NetworkRouter with this gateway as the view.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ParameterMethod;
import unnamed.CBusNetworkView;
import unnamed.StringParameter;
import unnamed.NetworkRouter;
import unnamed.CBusCommandPacket;

public class WirelessCBusGateway extends CBusWirelessUnit implements CBusNetworkView {
	
	public CBusNetwork farSideNetwork = null;
	
	public boolean tunnelFlag = false;
	
	/**
	 * Every element starts at 0xff. getAddressCount divides element 0 by 9, and the later elements
	 * hold path addresses.
	 */
	public int[] tunnelPathValues = { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff };
	
	public int tunnelFlags = 0;
	
	public StringParameter tunnelPathStatus = new StringParameter("TunnelPath",
		"The tunneling path for this bridge", 2,
		8, new ParameterMethod() {
			// method for refresh tunnel status
			@Override
			public void start() {
				tunnelPathStatus.value = formatTunnelPath();
			}
		}, "(unknown)");
		
		
	public StringParameter farSideName;
	
	public WirelessCBusGateway(CBusNetwork network, int address, String name, String typ, int slotCount, int groupCount, int changeCount) {
		super(network, address, name, typ, slotCount, groupCount, changeCount);
		// tunnel path
		this.parameters.addParameter(tunnelPathStatus);
		// name of far side network
		farSideName = new StringParameter("FarSide",
			"The name of the network the far side of this bridge", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					farSideName.value = (farSideNetwork != null) ? farSideNetwork.name : "(unknown)";
				}
			}, "(unknown)");
		this.parameters.addParameter(farSideName);
		// Only this constructor sets tunnelFlag, from whether the unit name ends in "F";
		// isConnected returns that flag.
		tunnelFlag = name.endsWith("F");
	}
	
	public WirelessCBusGateway(int address, CBusNetwork network) {
		super(address, network);
		// tunnel path
		this.parameters.addParameter(tunnelPathStatus);
		// name of far side network
		farSideName = new StringParameter("FarSide",
			"The name of the network the far side of this bridge", 2,
			8, new ParameterMethod() {
				@Override
				public void start() {
					farSideName.value = (farSideNetwork != null) ? farSideNetwork.name : "(unknown)";
				}
			}, "(unknown)");
		this.parameters.addParameter(farSideName);
	}
	
	public final boolean setNetwork(CBusNetwork farSide, boolean force) {
		// The link is made whenever force is false; when force is true, it is made only in state
		// 3.
		if (isState(3) || !force) {
			// set the connected network, and configure it's Pci address
			// to be the address we are attached to
			farSideNetwork = farSide;
			farSide.setPciAddress(this.address);
			return true;
		} else
			return false;
	}
	
	public final boolean isConnected() {
		return this.tunnelFlag;
	}
	
	public final CBusNetwork getFarNetwork() {
		return farSideNetwork;
	}
	
	public final String formatTunnelPath() {
		String format = "";
		// Joins elements 1 to 6 with commas and leaves out element 0. The initial array gives
		// 255,255,255,255,255,255.
		for (int i = 1; i < 6; i++)
			format += Integer.toString(tunnelPathValues[i]) + ",";
		format += Integer.toString(tunnelPathValues[6]);
		return format;
	}
	
	public final int[] getAddresses() {
		// Returns the six elements after element 0 without checking the count that getAddressCount
		// derives from it.
		int[] xp = new int[tunnelPathValues.length - 1];
		for (int i = 1; i < tunnelPathValues.length; i++)
			xp[i - 1] = tunnelPathValues[i];
		return xp;
	}
	
	public final void shutdown() {
		if (farSideNetwork != null) {
			farSideNetwork.onShutdown();
		}
		farSideNetwork = null;
	}
	
	public final int getAddressCount() {
		// For example, an element 0 of 18 gives 2 addresses, and the initial 0xff gives 255 / 9 =
		// 28.
		return (tunnelPathValues[0]) / 9;
	}
	
	public final int[] copyAddresses() {
		int plen = getAddressCount();
		if (plen == 0)
			return null;
		int[] elements = new int[plen];
		// The length bound caps the copy at six elements, so with a count of 28 the remaining 22
		// entries of the result stay 0.
		for (int i = 1; i <= plen && i < tunnelPathValues.length; i++)
			elements[i - 1] = tunnelPathValues[i];
		return elements;
	}
	
	public final boolean isTunnelActive() {
		// Tests bit 0 of the flags byte stored by loadTunnelPath; isBridgeReady tests bit 1.
		return ((tunnelFlags & 0x01) != 0) ? true : false;
	}
	
	public final boolean isBridgeReady() {
		return ((tunnelFlags & 0x02) > 0) ? true : false;
	}
	
	@Override
	public final boolean verifyConfig() {
		boolean ok = true;
		ok &= readPartName();
		ok &= readProjectName();
		ok &= syncStatus();
		ok &= loadTunnelPath();
		return ok;
	}
	
	public final boolean loadTunnelPath() {
		// Reads seven parameter values starting at 65. The first goes to tunnelFlags and the next
		// six go to tunnelPathValues[0..5]. A null or short reply returns false and changes
		// neither field.
		int[] bytes = readParameters(65, 7);
		if ((bytes != null) && (bytes.length == 7)) {
			if (tunnelFlags != bytes[0]) {
				tunnelFlags = bytes[0];
				this.recordChange();
			}
			for (int i = 0; i < 6; i++) {
				// Unlike the single call in syncStatus, recordChange runs here once for each
				// changed element.
				if (tunnelPathValues[i] != bytes[i + 1]) {
					this.recordChange();
					tunnelPathValues[i] = bytes[i + 1];
				}
			}
			return true;
		} else
			return false;
	}
	
	public final void relay(int netID, CBusCommandPacket command, int appID) {
		// Hands the command to NetworkRouter with this gateway as the view and the given netID.
		NetworkRouter.routeCommand(this, netID, command);
	}

	public final boolean isBridge() {
		return true;
	}

	public final boolean hasAddresses() {
		return getAddressCount() > 0;
	}

	public final CBusNetwork getParentNetwork() {
		return network;
	}

	public final boolean isRoot() {
		// isBridge is final and returns true, so this always returns false.
		return !isBridge();
	}
}
