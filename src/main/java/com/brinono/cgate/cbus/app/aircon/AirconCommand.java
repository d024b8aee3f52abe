/*
 * Routes the AIRCON command word to its subcommands: each keyword registered here maps to a
 * handler object that parses and runs the rest of the line.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class AirconCommand extends CommandRouter
{

	public AirconCommand()
	{
		super();

		// Access level 3 is required to use this router.
		this.accessControl = new AccessLevel(3);
		this.name = "AIRCON";

		register("refresh", new AirconRefreshCommand());

		register("set_ward_on", new AirconSetWardOnCommand());
		register("set_ward_off", new AirconSetWardOffCommand());

		register("set_zone_hvac_mode", new AirconSetZoneHvacModeCommand());
		register("set_zone_humidity_mode", new AirconSetZoneHumidityModeCommand());

		register("set_hvac_setback_limit", new AirconSetHvacSetbackLimitCommand());
		register("set_hvac_upper_guard_limit", new AirconSetHvacUpperGuardLimitCommand());
		register("set_hvac_lower_guard_limit", new AirconSetHvacLowerGuardLimitCommand());

		register("set_humidity_setback_limit", new AirconSetHumiditySetbackLimitCommand());
		register("set_humidity_upper_guard_limit", new AirconSetHumidityUpperGuardLimitCommand());
		register("set_humidity_lower_guard_limit", new AirconSetHumidityLowerGuardLimitCommand());
	}

}
