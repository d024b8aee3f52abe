/*
 * The humidity measurement of an aircon zone. It adds static plant mode bounds taken from the
 * application's bit index range, and plant type bounds running from plantTypeMin to the humidity
 * type maximum.
 */
package com.brinono.cgate.cbus.app.aircon;

/**
 * The humidity measurement of a zone, with the plant mode and type limits.
 */
public class HumidityMeasurement extends BaseMeasurement
{
    public static int minPlantMode = CBusAirConditioningApplication.minBitIndex;
    public static int maxPlantMode = CBusAirConditioningApplication.maxBitIndex;
    public static int minPlantType = plantTypeMin;
    public static int maxPlantType = CBusAirConditioningApplication.maxHumidityType;

    public HumidityMeasurement(String s, AirconZone zone)
    {
        super(s, zone);
    }
}
