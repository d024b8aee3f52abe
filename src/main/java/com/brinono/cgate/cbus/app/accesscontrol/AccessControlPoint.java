/*
 * One numbered access point inside a zone. It shares the zone's owner and is named by its number
 * under that zone.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.ApplicationHandler;

/**
 * One access point of an access control zone.
 */
public class AccessControlPoint extends ApplicationHandler
{
	public AccessControlZone zone;

	public AccessControlPoint(int point, AccessControlZone zone)
	{
		super(point, zone.owner);
		this.zone = zone;
		settings.setNumericName(point, zone, false);
	}
}
