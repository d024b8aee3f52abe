/*
 * The temperature measurement of an aircon zone. It adds static plant mode bounds taken from the
 * application's bit index range, and plant type bounds running from plantTypeMin to the HVAC type
 * maximum.
 */
package com.brinono.cgate.cbus.app.aircon;

/**
 * The temperature (HVAC) measurement of a zone, with the plant mode and type limits.
 */
public class TemperatureMeasurement extends BaseMeasurement
{
    public static int minPlantMode = CBusAirConditioningApplication.minBitIndex;
    public static int maxPlantMode = CBusAirConditioningApplication.maxBitIndex;
    public static int minPlantType = plantTypeMin;
    public static int maxPlantType = CBusAirConditioningApplication.maxHvacType;

    public TemperatureMeasurement(String s, AirconZone zone)
    {
        super(s, zone);
    }
}
